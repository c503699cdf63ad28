/*
 * Robolectric tests of the text-password screens. They cover Login opened the way the watch opens
 * it over a locked app, Regist opened from Login when no name is saved, ChangePWD replacing the
 * saved code, and TitleView built in code. Tests that need a user save name and code in
 * "configure" first, then check toasts, whether the screen finished and what the preferences hold
 * afterwards.
 */
package com.qualazo.lockapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TextPasswordTest {

	private final SharedPreferences ini = RuntimeEnvironment.getApplication()
			.getSharedPreferences("configure", Context.MODE_PRIVATE);

	/** Opens Login as AppProtectService opens it over a locked app. */
	static ActivityController<Login> login() {
		// The extras name the locked app, just as the watch passes them.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Login.class)
				.putExtra("PackageName", "com.example.mail").putExtra("ClassName", "com.example.mail.Inbox");
		return Robolectric.buildActivity(Login.class, intent).setup();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Saves user tom with password 123 under the keys Regist writes.
	 */
	private void saveUser() {
		ini.edit().putString("name", "tom").putString("code", "123").commit();
	}

	@Test
	public void loginPassesTheRightPairAndBackCannotDismissIt() {
		saveUser();
		Login login = login().get();
		type(login, R.id.edit_name, "tom");
		type(login, R.id.edit_pwd, "124");
		// A wrong password shows loginfailed and keeps the screen up.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.loginfailed), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		// Back is sent as a key down and up through dispatchKeyEvent; the screen stays open, so
		// back cannot skip the check.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(login.isFinishing());

		// The right pair shows paswdright and finishes the screen.
		type(login, R.id.edit_pwd, "123");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.paswdright), ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginRemembersTheNameOnlyWhenTicked() {
		saveUser();
		ActivityController<Login> first = login();
		type(first.get(), R.id.edit_name, "tom");
		((CheckBox) first.get().findViewById(R.id.check_login_rememb)).setChecked(true);
		first.pause().stop();
		ActivityController<Login> second = login();
		assertEquals("tom", ((EditText) second.get().findViewById(R.id.edit_name)).getText().toString());
		// The box was not ticked on the second screen, so after it stops the third screen starts
		// with an empty name.
		second.pause().stop();
		assertEquals("", ((EditText) login().get().findViewById(R.id.edit_name)).getText().toString());
	}

	@Test
	public void loginOpensRegistOnlyWhenNoNameIsSaved() {
		// With no saved name, Login opens Regist straight away; with one saved, it opens nothing.
		Intent next = shadowOf(login().get()).getNextStartedActivity();
		assertEquals(Regist.class.getName(), next.getComponent().getClassName());
		saveUser();
		assertNull(shadowOf(login().get()).getNextStartedActivity());
	}

	private ChangePWD change(String oldPwd, String newPwd, String cofPwd) {
		ChangePWD change = Robolectric.setupActivity(ChangePWD.class);
		type(change, R.id.edit_cha_oldPWD, oldPwd);
		type(change, R.id.edit_cha_newPWD, newPwd);
		type(change, R.id.edit_cha_cofPWD, cofPwd);
		// rightbutton submits the change, and leftbutton cancels.
		change.findViewById(R.id.rightbutton).performClick();
		return change;
	}

	@Test
	public void changeButtonOpensChangePWDWhichStoresTheNewPassword() {
		saveUser();
		Login login = login().get();
		login.findViewById(R.id.btn_changeP).performClick();
		assertEquals(ChangePWD.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		// All fields empty gives toast_cha_blank.
		ChangePWD change = change("", "", "");
		assertEquals("修改密码", ((TextView) change.findViewById(R.id.title)).getText().toString());
		assertEquals("取消", ((Button) change.findViewById(R.id.leftbutton)).getText().toString());
		assertEquals("修改", ((Button) change.findViewById(R.id.rightbutton)).getText().toString());
		assertEquals(change.getString(R.string.toast_cha_blank), ShadowToast.getTextOfLatestToast());
		// When the new and confirm passwords differ, the toast is toast_reg_errpwd.
		change("123", "456", "457");
		assertEquals(change.getString(R.string.toast_reg_errpwd), ShadowToast.getTextOfLatestToast());
		// A wrong old password gives loginfailed, the screen stays open and the code stays 123.
		change = change("999", "456", "456");
		assertEquals(change.getString(R.string.loginfailed), ShadowToast.getTextOfLatestToast());
		assertFalse(change.isFinishing());
		assertEquals("123", ini.getString("code", ""));

		// The right old password and two matching new ones store 456 and close the screen.
		change = change("123", "456", "456");
		assertEquals("456", ini.getString("code", ""));
		assertEquals(change.getString(R.string.changeSucc), ShadowToast.getTextOfLatestToast());
		assertTrue(change.isFinishing());

		// Cancel on a fresh screen closes it without changing anything.
		change = Robolectric.setupActivity(ChangePWD.class);
		change.findViewById(R.id.leftbutton).performClick();
		assertTrue(change.isFinishing());
	}

	@Test
	public void titleViewMadeInCodeTakesItsTitle() {
		// A TitleView built in code, not from a layout, still holds a view with id title that
		// takes the given title.
		TitleView title = new TitleView(RuntimeEnvironment.getApplication());
		title.setTitle("修改密码");
		assertEquals("修改密码", ((TextView) title.findViewById(R.id.title)).getText().toString());
	}
}
