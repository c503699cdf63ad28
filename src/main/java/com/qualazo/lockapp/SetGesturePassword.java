/*
 * Lets the user draw a gesture and store it as the only gesture under one name in a "gesture"
 * library file inside the app's private files directory. The overlay listener sets ges to null and
 * disables OK when a stroke starts, then stores the finished gesture and enables OK. The OK
 * handler writes the gesture's length and stroke count to the "configure" preferences, saves the
 * library, and on success sets FirstTimeOpenApp to false. Cancel and the back key finish the
 * activity and return result code 1000 with the launching intent while FirstTimeOpenApp is still
 * true or unset.
 */
package com.qualazo.lockapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

public class SetGesturePassword  extends Activity{
    
	private GestureOverlayView overlay;
	/**
	 * Last completed gesture, shared between the overlay listener and the OK handler; OK is
	 * enabled only after onGestureEnded has stored a non-null value here.
	 */
	private Gesture ges; 
	private TextView title;
	private Button OK;
	private Button Cancel;
	/**
	 * Library entry name; the replace path removes every gesture stored under it before adding, so
	 * one gesture is kept per save.
	 */
	private String gesName="GesturePassword";
	private GestureLibrary lib;
	private Intent i;
          
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changepassword);
        
        // 获取控件
        title=(TextView)findViewById(R.id.Title);
        title.setFocusable(true);//改变焦点至标题
        
        OK = (Button) findViewById(R.id.OK);
        Cancel = (Button) findViewById(R.id.Cancel); 
        
        overlay = (GestureOverlayView)findViewById(R.id.GesturePassword);
        // The listener drives both ges and OK's enabled state, so OK stays disabled until a first
        // gesture is finished.
        overlay.addOnGestureListener(new GesturesProcessor());  
        
        //确认按钮初始为不可用
        OK.setEnabled(false);     
    
        /********************显示用户提示信息*****************/
    	title.setText(R.string.texttitle);
    	//显示欢迎信息
    	ImageView mView= new ImageView(this);
    	TextView mTextView = new TextView(this);
        LinearLayout lay = new LinearLayout(this);
        mTextView.setText(R.string.welcomeyou);
        Toast toast =Toast.makeText(this, mTextView.getText(), Toast.LENGTH_LONG);
        View textView = toast.getView();
        lay.setOrientation(LinearLayout.HORIZONTAL);
        mView.setImageResource(R.drawable.facesmilebig);
        lay.addView(mView);
        lay.addView(textView);       
        toast.setView(lay);
        toast.show();    		        	   
	    
        //定义“确定”按钮的事件处理代码--监听        
        OK.setOnClickListener(new View.OnClickListener() {								
			@Override
			public void onClick(View v) {
				// Runs before any file work, so the preferences get the length and stroke count
				// even when the library save below fails.
				saveGesLenAndStrokenum(ges.getLength(), ges.getStrokesCount());//保存当前输入手势的相关信息	
				
				final File file=new File(getFilesDir(),"gesture");
				// New-file path: the empty file has nothing to load, so the gesture is added and
				// saved directly; if createNewFile throws, control falls through to the
				// load-and-replace path.
				if(!file.exists()){
					try {
						file.createNewFile();
                       //将手势密码保存至文件
						lib=GestureLibraries.fromFile(file);
						lib.addGesture(gesName, ges);
						if(lib.save()){
							OK.setEnabled(false);
				        	showImgToast();//显示设置成功提示
				        	SharedPreferences AppIni=getSharedPreferences("configure",MODE_PRIVATE);
				        	AppIni.edit().putBoolean("FirstTimeOpenApp",false).commit();	
							}
						// Leaves whether or not save succeeded, so the replace path below runs
						// only for an existing file or a failed creation.
						return;
					} catch (IOException e1) {
						
					}
				}
				// 文件已存在或创建失败时，加载已有手势库并替换手势
				try {								
					lib=GestureLibraries.fromFile(file);
					// If loading fails, nothing is added or saved and the click has no visible
					// effect.
					if(lib.load()){							
						Set<String> en=lib.getGestureEntries();
						if(en.contains(gesName)){
							ArrayList<Gesture> al=lib.getGestures(gesName);
							// Removes each stored gesture under gesName; with two earlier entries,
							// both go and the new one becomes the only entry.
							for(int i=0;i<al.size();i++){
								lib.removeGesture(gesName, al.get(i));
							}
						}								
																
			        lib.addGesture(gesName, ges);
			        if(lib.save()){
			        	OK.setEnabled(false);
			        	showImgToast();//显示设置成功提示
			        	SharedPreferences AppIni=getSharedPreferences("configure",MODE_PRIVATE);
			        	boolean FirstTimeOpenApp=AppIni.getBoolean("FirstTimeOpenApp", true);
			        	// The flag is written only when it is still true, so a later re-save
			        	// leaves the preferences untouched.
			        	if(FirstTimeOpenApp){
			        		AppIni.edit().putBoolean("FirstTimeOpenApp",false).commit();		
			        	}						
							}
					}
				 } catch (Exception e) {         
		             e.printStackTrace();          
		         } 					          
			}
		});
        
        //定义“取消”按钮的事件处理代码--监听
        Cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				SharedPreferences AppIni=getSharedPreferences("configure",MODE_PRIVATE);//创建或访问SharedPreferences，调整写入和读取等的权限
		    	boolean FirstTimeOpenApp=AppIni.getBoolean("FirstTimeOpenApp", true);//判断是否是第一次打开本应用
		    	// A missing key reads as true, so a first-run user who cancels gets result code
		    	// 1000 and stays flagged as first run.
		    	if(FirstTimeOpenApp){
		    		//第一次打开本应用,返回结果码1000
		    			AppIni.edit().putBoolean("FirstTimeOpenApp",true).commit();		    		
		    			i=getIntent();
		    			setResult(1000, i);//在startActivityForResult()中跳转时才用，setResult()与onActivityResult()通信
		    			finish();
		    	}else{
		    		finish();    	
		    	}
				
			}
		});
    }
    
    
    //手势监听
    private class GesturesProcessor implements GestureOverlayView.OnGestureListener{

		//手势开始时调用的函数
		@Override
		public void onGestureStarted(GestureOverlayView overlay,
				MotionEvent event) {
			// ges is reset at the start of each gesture and set again in onGestureEnded;
			// OK waits for it.
			ges=null;
			// Clearing ges here keeps a half-drawn stroke from being confirmed with OK.
			OK.setEnabled(false);
		}

		@Override
		public void onGesture(GestureOverlayView overlay, MotionEvent event) {
		}
		
		@Override
		public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
			// The overlay may return null; OK then stays disabled from onGestureStarted.
			ges=overlay.getGesture();
			if(ges!=null){
				OK.setEnabled(true);							
			}
			
		}

		@Override
		public void onGestureCancelled(GestureOverlayView overlay,
				MotionEvent event) {
			
		}							
    }
    
    /**
	 * 返回键----可离开本窗口
	 */
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event){
		//返回键
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Same first-run check and result code as the Cancel button.
			SharedPreferences AppIni=getSharedPreferences("configure",MODE_PRIVATE);//创建或访问SharedPreferences，调整写入和读取等的权限
	    	boolean FirstTimeOpenApp=AppIni.getBoolean("FirstTimeOpenApp", true);//判断是否是第一次打开本应用
	    	if(FirstTimeOpenApp){
	    		//第一次打开本应用,返回结果码1000		    		
	    			AppIni.edit().putBoolean("FirstTimeOpenApp",true).commit();		    		
	    			i=getIntent();
	    			setResult(1000, i);//在startActivityForResult()中跳转时才用，setResult()与onActivityResult()通信
	    			finish();
	    	}else{
	    		finish();     	
	    	}
		}	
		// Reached after the back-key handling too, so the key event always goes on to the
		// superclass.
		return super.onKeyDown(keyCode, event);		
	}
	//当保存完成后显示toast提示信息
    public void showImgToast()
	{
        // Takes the standard toast's own view and places it next to an icon in a horizontal
        // layout, keeping the default text styling.
        ImageView mView= new ImageView(this);
        TextView mTextView = new TextView(this);
        LinearLayout lay = new LinearLayout(this);
        mTextView.setText(R.string.setpaswdsuccess);
        Toast toast =Toast.makeText(this, mTextView.getText(), Toast.LENGTH_LONG);
        View textView = toast.getView();
        lay.setOrientation(LinearLayout.HORIZONTAL);
        mView.setImageResource(R.drawable.facesmile);
        lay.addView(mView);
        lay.addView(textView);       
        toast.setView(lay);
        toast.show();
	}
    
	//保存当前输入手势的相关信息        

	protected void saveGesLenAndStrokenum(float length, int strokesnum) {
		SharedPreferences AppIni=getSharedPreferences("configure",MODE_PRIVATE);//创建或访问SharedPreferences，调整写入和读取等的权限
    	// Two separate edits, each committed on its own; a failure between them can leave only the
    	// length written.
    	AppIni.edit().putFloat("gestureLength", length).commit();
    	AppIni.edit().putInt("gestureStrokeNum", strokesnum).commit();
	}
	//显示提示信息
	public void showInfo(int toasttitle, int info) 
    { 
        // The positive button's listener is empty, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(this) 
        	.setTitle(toasttitle) 
            .setMessage(info) 
            .setIcon(R.drawable.faceangel)  
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
            { 
                public void onClick(DialogInterface dialog, int which) 
                { } 
            }) 
            .show(); 
    } 		
}
