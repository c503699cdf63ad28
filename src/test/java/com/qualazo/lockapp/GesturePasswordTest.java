/*
 * Robolectric tests of recording and checking the gesture password. draw feeds a
 * GestureOverlayView a synthetic one-stroke touch sequence, record drives SetGesturePassword
 * through one stroke and OK, and confirm opens ConfirmPassword the way the main screen does. The
 * tests check what is stored (a "gesture" file in the files directory, plus the length and stroke
 * count in "configure") and which result codes cancel and back return. They also cover the
 * forgotten-password dialog, which answer reuses to type and submit an answer.
 */
package com.qualazo.lockapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GesturePasswordTest {

	/**
	 * An L shape from (100,100) right to (300,100) and then down to (300,300): one stroke about
	 * 400 pixels long, the length the first test expects.
	 */
	static final int[] ELL = { 100, 100, 300, 100, 300, 300 };
	/** The same shape drawn again by hand: an exact copy scores NaN in Android's recognizer. */
	static final int[] ELL_AGAIN = { 100, 100, 310, 105, 305, 300 };
	/**
	 * A straight 400-pixel line, the wrong shape for ELL.
	 */
	static final int[] LINE = { 100, 100, 500, 100 };

	private final SharedPreferences ini = RuntimeEnvironment.getApplication()
			.getSharedPreferences("configure", Context.MODE_PRIVATE);

	/** Draws one stroke through the given corners, 10 pixels a move. */
	static void draw(GestureOverlayView overlay, int... xy) {
		// t advances 10 ms per move, so every event is later than the one before.
		long t = SystemClock.uptimeMillis();
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
		for (int c = 2; c < xy.length; c += 2) {
			// Moves per leg are the leg's length divided by 10, truncated. For ELL's first leg,
			// hypot(200, 0) = 200 gives 20 moves of 10 pixels each, the last one landing on
			// (300,100).
			int steps = (int) Math.hypot(xy[c] - xy[c - 2], xy[c + 1] - xy[c - 1]) / 10;
			// s starts at 1, so each corner is sent once, as the end of one leg, and not again as
			// the start of the next.
			for (int s = 1; s <= steps; s++)
				overlay.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE,
						xy[c - 2] + (xy[c] - xy[c - 2]) * s / steps, xy[c - 1] + (xy[c + 1] - xy[c - 1]) * s / steps, 0));
		}
		// ACTION_UP at the last point ends the stroke.
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP,
				xy[xy.length - 2], xy[xy.length - 1], 0));
	}

	static SetGesturePassword record(int... xy) {
		SetGesturePassword set = Robolectric.setupActivity(SetGesturePassword.class);
		draw((GestureOverlayView) set.findViewById(R.id.GesturePassword), xy);
		// OK saves the drawn gesture; the activity is returned so the caller can check more.
		set.findViewById(R.id.OK).performClick();
		return set;
	}

	static ConfirmPassword confirm() {
		// Empty names, as GestureAppProtect sends them for its own check.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmPassword.class)
				.putExtra("PackageName", "").putExtra("ClassName", "");
		return Robolectric.buildActivity(ConfirmPassword.class, intent).setup().get();
	}

	@Test
	public void recordSavesTheGestureAndASecondReplacesIt() {
		SetGesturePassword set = Robolectric.setupActivity(SetGesturePassword.class);
		// OK starts disabled and is enabled once a gesture has been drawn.
		assertFalse(set.findViewById(R.id.OK).isEnabled());
		draw((GestureOverlayView) set.findViewById(R.id.GesturePassword), ELL);
		assertTrue(set.findViewById(R.id.OK).isEnabled());
		set.findViewById(R.id.OK).performClick();

		File file = new File(set.getFilesDir(), "gesture");
		assertTrue(file.exists());
		// The stored length is within 20 of 400, the sum of the L's two 200-pixel legs.
		assertEquals(400f, ini.getFloat("gestureLength", 0), 20f);
		assertEquals(1, ini.getInt("gestureStrokeNum", 0));
		assertFalse(ini.getBoolean("FirstTimeOpenApp", true));
		assertEquals(set.getString(R.string.setpaswdsuccess), ShadowToast.getTextOfLatestToast());

		// A second record with a 600-pixel line replaces the first: the file keeps one gesture
		// under GesturePassword, about 600 long.
		record(100, 100, 700, 100);
		GestureLibrary lib = GestureLibraries.fromFile(file);
		assertTrue(lib.load());
		assertEquals(1, lib.getGestures("GesturePassword").size());
		assertEquals(600f, lib.getGestures("GesturePassword").get(0).getLength(), 20f);
	}

	@Test
	public void okWaitsForANewGestureAfterACancelledOne() {
		SetGesturePassword set = Robolectric.setupActivity(SetGesturePassword.class);
		GestureOverlayView overlay = (GestureOverlayView) set.findViewById(R.id.GesturePassword);
		draw(overlay, ELL);
		long t = SystemClock.uptimeMillis();
		// A new touch that is then cancelled disables OK again, even though ELL was drawn before
		// it.
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_CANCEL, 100, 100, 0));
		assertFalse(set.findViewById(R.id.OK).isEnabled());
	}

	@Test
	public void cancelOnFirstRunEndsWith1000() {
		SetGesturePassword set = Robolectric.setupActivity(SetGesturePassword.class);
		set.findViewById(R.id.Cancel).performClick();
		// 1000 is the code the main screen treats as no gesture recorded, and it finishes on it.
		assertEquals(1000, shadowOf(set).getResultCode());
		assertTrue(set.isFinishing());
	}

	@Test
	public void confirmPassesTheRecordedGestureOnly() {
		record(ELL);
		ConfirmPassword confirm = confirm();
		// OK with nothing drawn is refused, then LINE is refused as the wrong shape.
		confirm.findViewById(R.id.confirmOK).performClick();
		assertEquals(confirm.getString(R.string.paswdwrong), ShadowToast.getTextOfLatestToast());
		draw((GestureOverlayView) confirm.findViewById(R.id.confirmGesturePassword), LINE);
		confirm.findViewById(R.id.confirmOK).performClick();
		assertEquals(confirm.getString(R.string.paswdwrong), ShadowToast.getTextOfLatestToast());
		assertFalse(confirm.isFinishing());

		// A near copy of ELL passes and finishes the screen.
		draw((GestureOverlayView) confirm.findViewById(R.id.confirmGesturePassword), ELL_AGAIN);
		confirm.findViewById(R.id.confirmOK).performClick();
		assertEquals(confirm.getString(R.string.paswdright), ShadowToast.getTextOfLatestToast());
		assertTrue(confirm.isFinishing());
	}

	@Test
	public void backOnConfirmEndsWith1001() {
		ConfirmPassword confirm = confirm();
		// Back returns 1001, which also closes the main screen.
		confirm.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1001, shadowOf(confirm).getResultCode());
		assertTrue(confirm.isFinishing());
	}

	/** Opens the forgotten-password dialog, types the answer and presses OK. */
	static LinearLayout answer(ConfirmPassword confirm, String answer) {
		// confirmCancel opens the forgotten-password dialog; its label is the findpaswd string
		// when a question is saved.
		confirm.findViewById(R.id.confirmCancel).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		LinearLayout view = (LinearLayout) shadowOf(dlg).getView();
		((EditText) view.getChildAt(3)).setText(answer);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the positive button's work and its toast are done before the
		// caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	@Test
	public void forgottenGestureAsksTheSavedQuestion() {
		ini.edit().putString("ForgetpaswdQ", "猫的名字").putString("ForgetpaswdA", "咪咪").commit();
		ConfirmPassword confirm = confirm();
		assertEquals(confirm.getString(R.string.findpaswd), ((Button) confirm.findViewById(R.id.confirmCancel)).getText());
		LinearLayout view = answer(confirm, "旺财");
		// Child 1 shows the saved question.
		assertEquals("猫的名字", ((EditText) view.getChildAt(1)).getText().toString());
		assertEquals(confirm.getString(R.string.paswdwrong1), ShadowToast.getTextOfLatestToast());
		assertFalse(confirm.isFinishing());

		answer(confirm, "咪咪");
		assertEquals(confirm.getString(R.string.paswdright1), ShadowToast.getTextOfLatestToast());
		assertTrue(confirm.isFinishing());
	}

	@Test
	public void forgottenGesturePassesWhenNoQuestionIsSet() {
		ConfirmPassword confirm = confirm();
		// With no question or answer saved, an empty answer is accepted.
		answer(confirm, "");
		assertTrue(confirm.isFinishing());
	}
}
