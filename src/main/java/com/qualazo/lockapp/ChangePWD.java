/*
 * Lets the user change the stored text password. The title bar's right button calls changeP, which
 * first runs check to confirm that the fields are filled and that the new entry matches the
 * confirmation. It then compares the old entry with "code" in the "configure" preferences and
 * writes the new value only on a match. The left button closes the screen without saving.
 */
package com.qualazo.lockapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class ChangePWD extends Activity {

	private EditText edit_cha_oldPWD;
	private EditText edit_cha_newPWD;
	private EditText edit_cha_cofPWD;
	TitleView titleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepwd);
		findViews();
		setListener();
	}

	public void findViews() {
		edit_cha_oldPWD = (EditText) findViewById(R.id.edit_cha_oldPWD);
		edit_cha_newPWD = (EditText) findViewById(R.id.edit_cha_newPWD);
		edit_cha_cofPWD = (EditText) findViewById(R.id.edit_cha_cofPWD);
		// The title bar lives in the layout; setListener depends on this lookup having run first.
		titleView = (TitleView) findViewById(R.id.titleview);

	}

	/**
	 * Returns true only when the old and new fields are non-empty and the new password equals the
	 * confirmation. Either failure shows a toast and moves focus to the field to fix. The
	 * comparison here is untrimmed, so "abc " and "abc" do not match.
	 */
	public boolean check() {
		if (edit_cha_newPWD.getText().toString() != null
				&& !"".equals(edit_cha_newPWD.getText().toString())
				&& edit_cha_oldPWD.getText().toString() != null
				&& !"".equals(edit_cha_oldPWD.getText().toString())) {
			if (edit_cha_newPWD.getText().toString()
					.equals(edit_cha_cofPWD.getText().toString()))
				return true;
			else {
				Toast.makeText(this, R.string.toast_reg_errpwd, Toast.LENGTH_LONG).show();
				edit_cha_newPWD.requestFocus();
				return false;
			}
		} else {
			Toast.makeText(this, R.string.toast_cha_blank, Toast.LENGTH_LONG).show();
			edit_cha_oldPWD.requestFocus();
			return false;
		}

	}

	public void changeP() {
		if (check()) {
			SharedPreferences AppIni = getSharedPreferences("configure",
					Context.MODE_PRIVATE);

			// The old entry is trimmed before the comparison, so " 1234" matches a stored "1234".
			// A mismatch stops before anything is written.
			if (!AppIni.getString("code", "").equals(
					edit_cha_oldPWD.getText().toString().trim())) {
				Toast.makeText(this, R.string.loginfailed, Toast.LENGTH_LONG).show();
				edit_cha_oldPWD.requestFocus();
				return;
			}

			// The new value is trimmed before saving, e.g. "abc " is stored as "abc". commit
			// writes synchronously before the screen finishes.
			AppIni.edit().putString("code", edit_cha_newPWD.getText().toString().trim())
					.commit();
			Toast.makeText(this, R.string.changeSucc, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private android.view.View.OnClickListener Listener_cancel = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	private android.view.View.OnClickListener Listener_submit = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			changeP();
		}
	};

	/**
	 * Must run after findViews, because titleView is null until then.
	 */
	private void setListener() {

		titleView.setLeftButton("取消", Listener_cancel);
		titleView.setRightButton("修改", Listener_submit);
		titleView.setTitle("修改密码");

	}
}
