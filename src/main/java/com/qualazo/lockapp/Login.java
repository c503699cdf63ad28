/*
 * Text password lock screen that AppProtectService starts with the protected app's PackageName and
 * ClassName as extras. The login button compares the entered name and password, both trimmed, with
 * "name" and "code" in the "configure" preferences; a match closes the screen and uncovers the
 * app. If no name is stored yet, Regist is opened on top so an account can be created first. The
 * remembered user name is kept separately in the "pref" preferences and is saved or cleared each
 * time the screen stops. Back is swallowed, so the screen can only be closed by a correct login.
 */
package com.qualazo.lockapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Login extends Activity {
	public SQLiteDatabase db;
	private ActivityManager mActivityManager;

	private String packageName;

	private Intent i;
	private int quittime = 0;

	private EditText edit_name;
	private EditText edit_pwd;
	private ImageButton btn_changeP;
	private CheckBox check_login_rememb;
	private ImageButton btn_login;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		Bundle extras = Login.this.getIntent().getExtras();
		// PackageName is required: it is logged here and compared with "" in backHome.
		packageName = extras.getString("PackageName");
		Log.i("Login packageName is",packageName);
		mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		i = getIntent();
		// Views must be looked up before setListener and setDefaultName, which both use them.
		getViews();
		setListener();
		setDefaultName();
		InitDatabase();
		// Runs last, so when no name is registered, Regist opens above this already prepared login
		// screen.
		GotoRegist();
		Log.i("Loginis",packageName);

	}

	public void GotoRegist() {
		SharedPreferences AppIni = getSharedPreferences("configure",
				Context.MODE_PRIVATE);
		if ("".equals(AppIni.getString("name", ""))) {
			Intent intent = new Intent();
			intent.setClass(Login.this, Regist.class);
			startActivity(intent);
		}
	}

	public void getViews() {
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		btn_login = (ImageButton) findViewById(R.id.btn_login);
		btn_changeP = (ImageButton) findViewById(R.id.btn_changeP);
		check_login_rememb = (CheckBox) findViewById(R.id.check_login_rememb);
	}

	/**
	 * Both the name and the password must equal the stored values after trimming; e.g. " admin "
	 * matches "admin". If either differs, the result is false.
	 */
	public boolean check() {
		SharedPreferences AppIni = getSharedPreferences("configure",
				Context.MODE_PRIVATE);
		if (!AppIni.getString("name", "").equals(
				edit_name.getText().toString().trim())
				|| !AppIni.getString("code", "").equals(
						edit_pwd.getText().toString().trim())) {
			return false;
		} else
			return true;

	}

	public void setListener() {
		btn_changeP.setOnClickListener(Listener_changeP);

		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (check()) {
					ImageView mView = new ImageView(Login.this);
					TextView mTextView = new TextView(Login.this);
					LinearLayout lay = new LinearLayout(Login.this);
					mTextView.setText(R.string.paswdright); 
					Toast toast = Toast.makeText(Login.this, mTextView.getText(), Toast.LENGTH_SHORT);
					View textView = toast.getView();
					lay.setOrientation(android.widget.LinearLayout.HORIZONTAL);
					mView.setImageResource(R.drawable.facewink);
					lay.addView(mView);
					lay.addView(textView);
					toast.setView(lay);
					toast.show();
					// On success the screen finishes, revealing the protected app that started it.
					finish();

				} else
					Toast.makeText(Login.this, R.string.loginfailed,
							Toast.LENGTH_SHORT).show();
			}
		});

	}

	private android.view.View.OnClickListener Listener_changeP = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(Login.this, ChangePWD.class);
			startActivity(intent);

		}
	};

	/**
	 * Reads from the "pref" file, not "configure". When a remembered name exists, focus jumps to
	 * the password field.
	 */
	public void setDefaultName() {
		SharedPreferences preference = getSharedPreferences("pref",
				Context.MODE_PRIVATE);

		String name = preference.getString("name", "");

		edit_name.setText(name);
		if (!"".equals(name)) {
			edit_pwd.requestFocus();
		}
	}
	public void InitDatabase(){
	}
	

	/**
	 * Runs whenever the screen stops. Unchecking the box overwrites the remembered name with "",
	 * so it is gone on the next launch.
	 */
	protected void onStop() {
		super.onStop();
		SharedPreferences preference = getSharedPreferences("pref",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		if (check_login_rememb.isChecked())
			editor.putString("name", edit_name.getText().toString());
		else
			editor.putString("name", "");
		editor.commit();
	}

	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// the back key is swallowed so the lock screen cannot be dismissed
			return false;
		}

		return super.onKeyDown(keyCode, event);

	}

	/**
	 * With a package, restarts it and shows the home screen without finishing; with an empty
	 * package, returns result 1001 and finishes.
	 */
	protected void backHome() {
		Log.i("aaa","packageName is " +packageName);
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

}
