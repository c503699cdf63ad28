/*
 * Checks that Regist refuses empty or mismatched fields with a toast and stays open. Once the name
 * is given and both passwords match, it stores name and code in "configure", sets FirstTimeOpenApp
 * to false and finishes.
 */
package com.qualazo.lockapp;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistTest {

	/**
	 * JUnit builds a new instance of this class for each test method, so every test gets a fresh
	 * activity.
	 */
	private Regist regist = Robolectric.setupActivity(Regist.class);

	/**
	 * Fills the three fields and presses the register button.
	 */
	private void submit(String name, String pwd, String pwd2) {
		((EditText) regist.findViewById(R.id.edit_reg_name)).setText(name);
		((EditText) regist.findViewById(R.id.edit_reg_pwd)).setText(pwd);
		((EditText) regist.findViewById(R.id.edit_reg_pwd2)).setText(pwd2);
		regist.findViewById(R.id.btn).performClick();
	}

	@Test
	public void registStoresNameAndPasswordOnlyWhenBothAreGivenAndMatch() {
		// All fields empty gives toast_reg_err, and mismatched passwords give toast_reg_errpwd;
		// neither closes the screen.
		submit("", "", "");
		assertEquals(regist.getString(R.string.toast_reg_err), ShadowToast.getTextOfLatestToast());
		submit("tom", "123", "124");
		assertEquals(regist.getString(R.string.toast_reg_errpwd), ShadowToast.getTextOfLatestToast());
		assertFalse(regist.isFinishing());

		submit("tom", "123", "123");
		SharedPreferences ini = regist.getSharedPreferences("configure", Context.MODE_PRIVATE);
		assertEquals("tom", ini.getString("name", ""));
		assertEquals("123", ini.getString("code", ""));
		assertFalse(ini.getBoolean("FirstTimeOpenApp", true));
		assertTrue(regist.isFinishing());
	}
}
