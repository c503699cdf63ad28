/*
 * Shows a registration form; on submit it requires a non-empty name and password and matching
 * password fields, then stores the trimmed name and password and a false FirstTimeOpenApp flag in
 * the private "configure" preferences and closes, otherwise showing an error toast.
 */
package com.qualazo.lockapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class Regist extends Activity{
	private EditText edit_reg_name;
	private EditText edit_reg_pwd;
	private EditText edit_reg_pwd2;
	private Button btn_reg_submit;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.regist);
		// Must run before setListener, which dereferences btn_reg_submit and would fail while it
		// is still null.
		findViews();
		setListener();
	}
	private void findViews(){
		edit_reg_name = (EditText) findViewById(R.id.edit_reg_name);
		edit_reg_pwd= (EditText) findViewById(R.id.edit_reg_pwd);
		edit_reg_pwd2= (EditText) findViewById(R.id.edit_reg_pwd2);
		btn_reg_submit=(Button) findViewById(R.id.btn);
		
	}
	
	public void setListener(){
		Log.d("REGIST_SETLISTENER","WUYU"+btn_reg_submit.toString());
		btn_reg_submit.setOnClickListener(new View.OnClickListener(){
			public void onClick (View v){
				regist();
			}
		});
	}
	
	public void regist(){
		if(edit_reg_name.getText()!= null && ! "".equals(edit_reg_name.getText().toString()) &&
				edit_reg_pwd.getText()!= null && !"".equals(edit_reg_pwd.getText().toString()) ){
			// The fields are compared untrimmed, though only trimmed values are stored, so "abc "
			// and "abc" do not match.
			if(edit_reg_pwd.getText().toString().equals(edit_reg_pwd2.getText().toString())){
				SharedPreferences AppIni = getSharedPreferences("configure", Context.MODE_PRIVATE);
				AppIni.edit().putString("name", edit_reg_name.getText().toString().trim()).commit();
				AppIni.edit().putString("code", edit_reg_pwd.getText().toString().trim()).commit();
				// Each edit commits on its own, synchronously, before finish closes the screen.
				AppIni.edit().putBoolean("FirstTimeOpenApp", false).commit();
			    finish();
			}else{
				Toast.makeText(this, R.string.toast_reg_errpwd, Toast.LENGTH_SHORT).show();
			}
			
		}else{
			// Shown when the name or password is empty; the mismatch case uses the shorter toast.
			Toast.makeText(this, R.string.toast_reg_err, Toast.LENGTH_LONG).show();
		}
	}
}
