/*
 * Replaces Toast.makeText in the tests with a version that gives each toast a TextView holding its
 * text, while ShadowToast still records the text for getTextOfLatestToast.
 */
package com.qualazo.lockapp;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Test host stand-in for Android's toast view. Android gives an app that targets SDK below 30 a
 * toast with a text view; Robolectric's Toast shadow gives none, so this one adds a TextView with
 * the text and keeps ShadowToast's text.
 */
@Implements(Toast.class)
public class ShadowToastView extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		// ShadowToast's own makeText runs first, so the text stays readable through ShadowToast.
		Toast toast = ShadowToast.makeText(context, text, duration);
		TextView view = new TextView(context);
		view.setText(text);
		// setView attaches the TextView, so code that looks up the toast's view finds one.
		toast.setView(view);
		return toast;
	}
}
