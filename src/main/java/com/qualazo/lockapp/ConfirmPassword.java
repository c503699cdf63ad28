/*
 * Checks a drawn gesture against the saved gesture password. The caller passes PackageName and
 * ClassName as extras; an empty PackageName turns the Cancel button into a forgot-password path.
 * GesturesProcessor stores each finished gesture and enables OK. OK loads the gesture library from
 * the "gesture" file in the app's files directory and accepts the gesture only if the best
 * prediction scores above 5, the stroke count matches the saved count, and the length is within
 * 20% of the saved length. Cancel with a package, or the Back key, restarts that package and shows
 * the home screen.
 */
package com.qualazo.lockapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class ConfirmPassword extends Activity {

	private GestureLibrary lib;

	private String gesName = "GesturePassword";
	private ActivityManager mActivityManager;
	private String packageName;
	private String className;
	private Intent i;
	private GestureOverlayView overlay;
	private Gesture ges;
	private Button OK;
	private Button Cancel;
	private float gestureLength;
	private int gestureStrokeNum;
	/**
	 * Relative length tolerance. Example: saved length 1000, drawn 850 gives 150/1000 = 0.15 and
	 * passes; drawn 750 gives 0.25 and fails.
	 */
	private final float LENGTHTOLERANCE = 0.2f;
	/**
	 * The top prediction's score must be strictly above this for a match.
	 */
	private final float SCORETOLERANCE = 5.0f;
	/**
	 * Set true only by a successful OK check; on success the screen finishes, so it is never
	 * reset.
	 */
	private boolean isPasswordRight;
	private String Astr;
	private String Qstr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirmpassword);
		i = getIntent();
		isPasswordRight = false;
		// Extras are required here, and PackageName must be non-null, because it is compared with
		// "" below.
		Bundle extras = ConfirmPassword.this.getIntent().getExtras();
		packageName = extras.getString("PackageName");
		className = extras.getString("ClassName");
		mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		OK = (Button) findViewById(R.id.confirmOK);
		Cancel = (Button) findViewById(R.id.confirmCancel);
		overlay = (GestureOverlayView) findViewById(R.id.confirmGesturePassword);
		// An empty PackageName means no protected app is waiting, so Cancel offers password
		// recovery instead of leaving.
		if (packageName.equals(""))
			Cancel.setText(R.string.findpaswd);
		// Saved length and stroke count are read before any check so the OK handler can compare
		// against them.
		loadGesLenAndStrokenum();
		overlay.addOnGestureListener(new GesturesProcessor());
		OK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without the gesture file, pressing OK does nothing and shows no toast.
				File file = new File(getFilesDir(), "gesture");
				if (file.exists()) {
					try {
						lib = GestureLibraries.fromFile(file);
						// If the library fails to load, the handler returns silently without
						// showing a toast.
						if (!lib.load())
							return;

						// Any exception thrown while recognizing is printed, and the flow falls
						// through to the wrong-password toast.
						ArrayList<Prediction> predictions = lib.recognize(ges);
						if (predictions.size() > 0) {
							Prediction prediction = predictions.get(0);
							float geslen = ges.getLength();

							// If no length was saved, gestureLength is 0 and the ratio is infinite
							// or NaN. Both compare false, so every gesture is rejected.
							if ((Math.abs(geslen - gestureLength) / gestureLength < LENGTHTOLERANCE)
									&& (ges.getStrokesCount() == gestureStrokeNum)
									&& (prediction.score > SCORETOLERANCE)) {
								isPasswordRight = true;

							}

						}
					} catch (Exception e) {

						e.printStackTrace();

					}

					if (isPasswordRight){
						
						// The toast's default text view is placed beside an image inside a
						// horizontal layout, giving an icon plus the message.
						ImageView mView = new ImageView(ConfirmPassword.this);
						TextView mTextView = new TextView(ConfirmPassword.this);
						LinearLayout lay = new LinearLayout(ConfirmPassword.this);
						mTextView.setText(R.string.paswdright); 
						Toast toast = Toast.makeText(ConfirmPassword.this, mTextView.getText(), Toast.LENGTH_SHORT);
						View textView = toast.getView();
						lay.setOrientation(android.widget.LinearLayout.HORIZONTAL);
						mView.setImageResource(R.drawable.facewink);
						lay.addView(mView);
						lay.addView(textView);
						toast.setView(lay);
						toast.show();
						// Success only closes this screen; the protected app below it becomes
						// visible again.
						finish();
						return;
					}
					else{
						ImageView mView = new ImageView(ConfirmPassword.this);
						TextView mTextView = new TextView(ConfirmPassword.this);
						LinearLayout lay = new LinearLayout(ConfirmPassword.this);
						mTextView.setText(R.string.paswdwrong); 
						Toast toast = Toast.makeText(ConfirmPassword.this, mTextView.getText(), Toast.LENGTH_SHORT);
						View textView = toast.getView();
						lay.setOrientation(android.widget.LinearLayout.HORIZONTAL);
						mView.setImageResource(R.drawable.facedevilgrin);
						lay.addView(mView);
						lay.addView(textView);
						toast.setView(lay);
						toast.show();
					}
				}

			}
		});

		Cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Leaving a lock: the waiting package is restarted, the home screen is shown, and
				// result 1001 is returned before finishing.
				if (!packageName.equals("")) {
					mActivityManager
							.restartPackage(ConfirmPassword.this.packageName);
					Intent backhome = new Intent(Intent.ACTION_MAIN);
					backhome.addCategory(Intent.CATEGORY_HOME);
					backhome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(backhome);
					setResult(1001, i);
					finish();
				} else {
					// Password recovery uses the question and answer saved under "ForgetpaswdQ"
					// and "ForgetpaswdA".
					SharedPreferences AppIni = getSharedPreferences(
							"configure", Context.MODE_PRIVATE);
					Qstr = AppIni.getString("ForgetpaswdQ", "");
					Astr = AppIni.getString("ForgetpaswdA", "");
					View DialogView = LayoutInflater.from(
							ConfirmPassword.this).inflate(
							R.layout.forgetpaswd, null);
					// Relies on the forgetpaswd layout having exactly these four children in this
					// order: text, question field, text, answer field.
					LinearLayout lr = (LinearLayout) DialogView;
					TextView tv1 = (TextView) lr.getChildAt(0);
					final EditText Q = (EditText) lr.getChildAt(1);
					TextView tv2 = (TextView) lr.getChildAt(2);
					final EditText A = (EditText) lr.getChildAt(3);
					tv1.setText(R.string.forgetpaswdtext1);
					tv2.setText(R.string.forgetpaswdans1);
					
					// When neither a question nor an answer is saved, the question field shows a
					// notice and the answer field is emptied.
					if (Qstr.equals("") && Astr.equals("")) {
						Q.setText(R.string.noforgetpaswd1);
						A.setText(Astr);
					} else
						Q.setText(Qstr);
					AlertDialog dlg = new AlertDialog.Builder(
							ConfirmPassword.this)
							.setTitle(R.string.forgetpaswdtitle1)
							.setIcon(R.drawable.facewink)
							.setView(DialogView)

							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											
											// With no saved question and answer, OK counts as
											// success and the screen closes without checking the
											// answer field.
											if (Qstr.equals("") && Astr.equals("")){
												ImageView mView = new ImageView(ConfirmPassword.this);
												TextView mTextView = new TextView(ConfirmPassword.this);
												LinearLayout lay = new LinearLayout(ConfirmPassword.this);
												mTextView.setText(R.string.paswdright1); 
												Toast toast = Toast.makeText(ConfirmPassword.this, mTextView.getText(), Toast.LENGTH_SHORT);
												View textView = toast.getView();
												lay.setOrientation(android.widget.LinearLayout.HORIZONTAL);
												mView.setImageResource(R.drawable.facewink);
												lay.addView(mView);
												lay.addView(textView);
												toast.setView(lay);
												toast.show();
												finish();
											}
											else if (A.getText().toString().equals(Astr)) {
												ImageView mView = new ImageView(ConfirmPassword.this);
												TextView mTextView = new TextView(ConfirmPassword.this);
												LinearLayout lay = new LinearLayout(ConfirmPassword.this);
												mTextView.setText(R.string.paswdright1); 
												Toast toast = Toast.makeText(ConfirmPassword.this, mTextView.getText(), Toast.LENGTH_SHORT);
												View textView = toast.getView();
												lay.setOrientation(android.widget.LinearLayout.HORIZONTAL);
												mView.setImageResource(R.drawable.facewink);
												lay.addView(mView);
												lay.addView(textView);
												toast.setView(lay);
												toast.show();
												finish();
											} else{
												ImageView mView = new ImageView(ConfirmPassword.this);
												TextView mTextView = new TextView(ConfirmPassword.this);
												LinearLayout lay = new LinearLayout(ConfirmPassword.this);
												mTextView.setText(R.string.paswdwrong1); 
												Toast toast = Toast.makeText(ConfirmPassword.this, mTextView.getText(), Toast.LENGTH_SHORT);
												View textView = toast.getView();
												lay.setOrientation(android.widget.LinearLayout.HORIZONTAL);
												mView.setImageResource(R.drawable.facedevilgrin);
												lay.addView(mView);
												lay.addView(textView);
												toast.setView(lay);
												toast.show();
											}

										}
									})
							.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).create();
					dlg.show();

				}
			}
		});
		
		// Shows the opening prompt as the same icon-plus-text toast, using LENGTH_LONG.
		ImageView mView = new ImageView(ConfirmPassword.this);
		TextView mTextView = new TextView(ConfirmPassword.this);
		LinearLayout lay = new LinearLayout(ConfirmPassword.this);
		mTextView.setText(R.string.inputpasswd); 
		Toast toast = Toast.makeText(ConfirmPassword.this, mTextView.getText(), Toast.LENGTH_LONG);
		View textView = toast.getView();
		lay.setOrientation(android.widget.LinearLayout.HORIZONTAL);
		mView.setImageResource(R.drawable.faceglasses);
		lay.addView(mView);
		lay.addView(textView);
		toast.setView(lay);
		toast.show();
		
		

	}

	/**
	 * 载入手势的长度和笔画数
	 */
	protected void loadGesLenAndStrokenum() {
		SharedPreferences AppIni = getSharedPreferences("configure",
				MODE_PRIVATE);
		// Both values default to 0 when never saved; a stroke count of 0 cannot match a drawn
		// gesture.
		gestureLength = AppIni.getFloat("gestureLength", 0);
		gestureStrokeNum = AppIni.getInt("gestureStrokeNum", 0);
	}

	/**
	 * With a package, this restarts it and goes home but leaves this screen open; the Back handler
	 * finishes it afterwards. Without a package, it returns result 1001 and finishes.
	 */
	protected void backHome() {
		if (!packageName.equals("")) {
			mActivityManager.restartPackage(packageName);
			Intent backhome = new Intent(Intent.ACTION_MAIN);
			backhome.addCategory(Intent.CATEGORY_HOME);
			backhome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(backhome);
		} else {
			setResult(1001, i);
			finish();
		}
	}

	/**
	 * Keeps ges in step with the overlay: cleared when drawing starts, set when it ends, so OK
	 * always uses the latest gesture.
	 */
	private class GesturesProcessor implements
			GestureOverlayView.OnGestureListener {
		public void onGestureStarted(GestureOverlayView overlay,
				MotionEvent event) {
			ges = null;
		}

		public void onGesture(GestureOverlayView overlay, MotionEvent event) {
		}

		public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
			ges = overlay.getGesture();
			if (ges != null) {
				// OK is only ever enabled here, once a non-null gesture exists.
				OK.setEnabled(true);
			}
		}

		public void onGestureCancelled(GestureOverlayView overlay,
				MotionEvent event) {
		}
	}

	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back runs the same exit as backHome and then finishes; the key event is still passed
			// on to the default handling.
			backHome();
			finish();
			break;
		}

		return super.onKeyDown(keyCode, event);

	}

}
