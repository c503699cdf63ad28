/*
 * Robolectric tests of the main screen and how it works with AppProtectService. They cover which
 * password screen opens first and which result codes close the main screen, how tapping rows
 * writes the lock list into "configure", and how the protect button stops and starts the service.
 * They also check that the watch opens Login over a locked app only, and that the question set
 * through the menu is later asked by ConfirmPassword. Start.addApps supplies two fake launchable
 * apps, and each test starts from a fresh application with empty preferences.
 */
package com.qualazo.lockapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GestureAppProtectTest {

	/**
	 * The same "configure" file the activity uses, read here to check what it saved.
	 */
	private final SharedPreferences ini = RuntimeEnvironment.getApplication()
			.getSharedPreferences("configure", Context.MODE_PRIVATE);
	/**
	 * Shadow of the application, which records the services started and stopped and the activities
	 * started, including those started from the service.
	 */
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	private static GestureAppProtect start() {
		// setupActivity runs create, start and resume, so onCreate has already opened the password
		// screen when this returns.
		return Robolectric.setupActivity(GestureAppProtect.class);
	}

	@Test
	public void startAsksForAGestureAndClosesOn1000Or1001() {
		GestureAppProtect main = start();
		Intent next = shadowOf(main).getNextStartedActivity();
		// With no saved FirstTimeOpenApp, the default of true sends the user to
		// SetGesturePassword.
		assertEquals(SetGesturePassword.class.getName(), next.getComponent().getClassName());
		shadowOf(main).receiveResult(next, 1000, null);
		assertTrue(main.isFinishing());

		ini.edit().putBoolean("FirstTimeOpenApp", false).commit();
		main = start();
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(ConfirmPassword.class.getName(), next.getComponent().getClassName());
		assertEquals("", next.getStringExtra("PackageName"));
		// Any other result, here RESULT_CANCELED, leaves the main screen open.
		shadowOf(main).receiveResult(next, Activity.RESULT_CANCELED, null);
		assertFalse(main.isFinishing());
		main.findViewById(R.id.Settings).performClick();
		assertEquals(SetGesturePassword.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The earlier started intent is reused, since only the result code matters.
		shadowOf(main).receiveResult(next, 1001, null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void tappingARowLocksItAndTheListIsSavedForTheWatch() {
		// Adds Mail and then Photos, so row 0 is Mail and row 1 is Photos.
		Start.addApps();
		// A null view is enough, because onListItemClick uses only the position.
		start().getListView().performItemClick(null, 0, 0);
		assertEquals(Start.MAIL, ini.getString("packagename0", null));
		assertEquals(Start.MAIL + ".Inbox", ini.getString("classname0", null));
		assertEquals("", ini.getString("packagename1", null));
		assertEquals("", ini.getString("classname1", null));
		assertEquals(2, ini.getInt("AppTotal", 0));
		assertEquals(1, ini.getInt("AppProtectNum", 0));

		// A new activity reloads the saved list, so Mail is still locked: tapping Photos makes two
		// locked apps, and tapping Mail again leaves one.
		GestureAppProtect main = start();
		main.getListView().performItemClick(null, 1, 1);
		assertEquals(2, ini.getInt("AppProtectNum", 0));
		main.getListView().performItemClick(null, 0, 0);
		assertEquals("", ini.getString("packagename0", null));
		assertEquals(Start.PHOTOS + ".Gallery", ini.getString("classname1", null));
		assertEquals(1, ini.getInt("AppProtectNum", 0));
	}

	@Test
	public void openProtectStartsTheWatchAndOffStartsItAgainToEnd() {
		Button OpenProtect = (Button) start().findViewById(R.id.OpenProtect);
		OpenProtect.performClick();
		assertTrue(ini.getBoolean("IsProtectOn", false));
		assertEquals("保护已开启", OpenProtect.getText().toString());
		// Turning protection on starts the service without stopping it first.
		assertEquals(AppProtectService.class.getName(), app.getNextStartedService().getComponent().getClassName());

		OpenProtect.performClick();
		assertFalse(ini.getBoolean("IsProtectOn", true));
		// Turning it off stops the service first and then starts it again.
		assertEquals(AppProtectService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		assertEquals(AppProtectService.class.getName(), app.getNextStartedService().getComponent().getClassName());
	}

	/**
	 * Builds a fake running task whose base activity is the given component; setTasks makes the
	 * shadow ActivityManager report such tasks.
	 */
	private static RunningTaskInfo task(String packageName, String className) {
		RunningTaskInfo task = new RunningTaskInfo();
		task.baseActivity = new ComponentName(packageName, className);
		task.numRunning = 1;
		return task;
	}

	@Test
	public void watchBringsUpLoginOverALockedAppOnly() throws Exception {
		Start.addApps();
		GestureAppProtect main = start();
		main.getListView().performItemClick(null, 1, 1);
		main.findViewById(R.id.OpenProtect).performClick();
		// Drops the activities started so far, so the checks below see only what the watch starts.
		app.clearNextStartedActivities();

		ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Arrays.asList(task(Start.MAIL, Start.MAIL + ".Inbox")));
		// The service is built and started by hand. The watch then runs on its own thread, so the
		// test sleeps and polls instead of calling it.
		Robolectric.buildService(AppProtectService.class).create().startCommand(0, 1);
		Thread.sleep(200);
		// Only Mail is running and it is not locked, so no Login starts.
		assertNull(app.getNextStartedActivity());

		shadowOf(am).setTasks(Arrays.asList(task(Start.MAIL, Start.MAIL + ".Inbox"),
				task(Start.PHOTOS, Start.PHOTOS + ".Gallery")));
		Intent login = null;
		// Polls up to 300 times, 10 ms apart (about 3 seconds), for the watch to notice that
		// locked Photos is running.
		for (int i = 0; i < 300 && login == null; i++) {
			Thread.sleep(10);
			login = app.getNextStartedActivity();
		}
		// Login receives the locked app's package and class as extras.
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertEquals(Start.PHOTOS, login.getStringExtra("PackageName"));
		assertEquals(Start.PHOTOS + ".Gallery", login.getStringExtra("ClassName"));
	}

	@Test
	public void watchStartedTwiceStopsWithTheService() throws Exception {
		// Saves protection as on with Mail locked, then starts the service twice and destroys it.
		ini.edit().putBoolean("IsProtectOn", true).putInt("AppTotal", 1)
				.putString("packagename0", Start.MAIL).putString("classname0", Start.MAIL + ".Inbox").commit();
		Robolectric.buildService(AppProtectService.class).create().startCommand(0, 1).startCommand(0, 2).destroy();
		Thread.sleep(100);
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		// Mail is reported running only after destroy. No Login afterwards shows that neither
		// start left a watch running.
		shadowOf(am).setTasks(Arrays.asList(task(Start.MAIL, Start.MAIL + ".Inbox")));
		Thread.sleep(200);
		assertNull(app.getNextStartedActivity());
	}

	@Test
	public void watchEndsTheProcessWhenProtectionIsOff() {
		// With IsProtectOn unset, creating the service ends the process; ShadowProcess records
		// this instead of killing the test run.
		Robolectric.buildService(AppProtectService.class).create();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void menuSetsTheQuestionThatConfirmPasswordAsks() {
		GestureAppProtect main = start();
		// RoboMenu stands in for the system menu, so the menu callbacks can be called directly.
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertEquals(main.getString(R.string.forgetpaswdtitle), menu.getItem(0).getTitle());
		main.onOptionsItemSelected(menu.getItem(0));
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		LinearLayout view = (LinearLayout) shadowOf(dlg).getView();
		((EditText) view.getChildAt(1)).setText("猫的名字");
		((EditText) view.getChildAt(3)).setText("咪咪");
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so work posted by the dialog click has run before the toast is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.getString(R.string.setforgetpaswdsuccess), ShadowToast.getTextOfLatestToast());

		// The question saved through the menu is shown by ConfirmPassword, and the saved answer
		// lets that screen finish.
		ConfirmPassword confirm = GesturePasswordTest.confirm();
		view = GesturePasswordTest.answer(confirm, "咪咪");
		assertEquals("猫的名字", ((EditText) view.getChildAt(1)).getText().toString());
		assertTrue(confirm.isFinishing());
	}
}
