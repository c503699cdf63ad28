/*
 * Reads the lock settings from the "configure" preferences and then runs a background thread that
 * polls the running tasks about every 10 ms. When a task whose base activity class is in the
 * protected list has running activities and no lock is pending, the thread starts the Login
 * activity with the package and class name as extras. It then remembers that class as the one
 * waiting to be unlocked. The lockFlag and protectClassName pair keeps that same app from starting
 * Login again until its task has no running activities or the class is no longer protected. init
 * runs from onCreate and must come before onStart, because the thread uses the lists, the
 * ActivityManager and the prepared intent.
 */
package com.qualazo.lockapp;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppProtectService extends Service {

	private SharedPreferences AppIni;

	private boolean IsProtectOn;
	private int AppProtectNum;
	private int AppTotal;
	/**
	 * Entry i of this list and entry i of arylistProtectTaskPkg come from the same preference
	 * index, so the two lists always have the same length.
	 */
	private ArrayList<String> arylistProtectClass;

	private ArrayList<String> arylistProtectTaskPkg;
	private ArrayList<String> lockFlags;
	public static ActivityManager mActivityManager;
	/**
	 * Maximum number of tasks asked for in each poll; tasks beyond these are never checked.
	 */
	private int intGetTaskCounter = 15;
	private List<RunningTaskInfo> mRunningTasks;
	private String packageName, className;
	/**
	 * Filled with every base class name in each poll and cleared at the end of that poll, so it
	 * never grows across polls.
	 */
	private ArrayList<String> aryRunningClass;

	private Intent Turn2Login;

	/**
	 * True once Login has been started for protectClassName; while true, no further Login is
	 * started for any task.
	 */
	private boolean lockFlag;
	private String protectClassName;
	private Bundle bundle;
	/**
	 * Volatile so that the worker loop sees the null written by onDestroy and ends.
	 */
	private volatile Thread watchThread;

	public void init() {

		AppIni = getSharedPreferences("configure", Context.MODE_PRIVATE);

		IsProtectOn = AppIni.getBoolean("IsProtectOn", false);
		// When protection is switched off in the preferences, the process ends itself instead of
		// watching tasks.
		if (!IsProtectOn) {
			android.os.Process.killProcess(android.os.Process.myPid());
			stopSelf();
		}
		AppProtectNum = AppIni.getInt("AppProtectNum", 0);

		AppTotal = AppIni.getInt("AppTotal", 0);

		arylistProtectClass = new ArrayList<String>();

		arylistProtectTaskPkg = new ArrayList<String>();
		lockFlags = new ArrayList<String>();
		String packgName;
		String classname;
		// Keys are numbered from 0, e.g. "packagename0"/"classname0". Pairs with an empty package
		// or class are skipped, so list positions can shift: if index 1 is empty, index 2's pair
		// lands at position 1.
		for (int i = 0; i < AppTotal; i++) {
			packgName = AppIni.getString("packagename" + i, "");

			classname = AppIni.getString("classname" + i, "");
			if (packgName.length() > 0 && classname.length() > 0) {

				arylistProtectTaskPkg.add(packgName);
				arylistProtectClass.add(classname);
				lockFlags.add("unlock");

			}

			Log.i("AppProtectService init", packgName + " " + classname);

		}

		mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		// FLAG_ACTIVITY_NEW_TASK is needed because a service has no task of its own to start an
		// activity into.
		Turn2Login = new Intent();
		Turn2Login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Turn2Login.setClassName("com.qualazo.lockapp",
				"com.qualazo.lockapp.Login");

		packageName = new String();
		className = new String();
		protectClassName = new String();
		aryRunningClass = new ArrayList<String>();
		lockFlag = false;
		// One bundle is reused for every launch; each launch overwrites both keys before the
		// extras are copied into the intent.
		bundle = new Bundle();

	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public void onCreate() {

		init();

	}

	public void onDestroy() {

		watchThread = null;
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startid) {

		// Repeated start requests while a watcher exists are ignored, so only one polling thread
		// runs.
		if (watchThread != null)
			return;
		watchThread = new Thread(new Runnable() {

			@Override
			public void run() {

				// The loop keeps going only while the field still points at this thread; after
				// onDestroy clears it, the loop ends at the next check.
				while (watchThread == Thread.currentThread()) {
					mRunningTasks = mActivityManager.getRunningTasks(intGetTaskCounter);

					for (RunningTaskInfo amTask : mRunningTasks) {

						className = amTask.baseActivity.getClassName();

						aryRunningClass.add(className);

					}

					for (RunningTaskInfo amTask : mRunningTasks) {
						packageName = amTask.baseActivity.getPackageName();
						className = amTask.baseActivity.getClassName();
						// Releases a pending lock. If the locked class is still protected, the
						// lock clears only when a task with that class reports numRunning 0. If
						// the class was removed from the list, the lock clears at once.
						if (protectClassName.length() != 0) {
							if (arylistProtectClass.contains(protectClassName)) {
								if (protectClassName.equals(className)
										&& amTask.numRunning == 0)
									lockFlag = false;

							} else
								lockFlag = false;

						}
						// Example: the class is protected, its task has numRunning 2 and lockFlag
						// is false, so Login starts. The break limits this to one launch per poll.
						if (arylistProtectClass.contains(className)
								&& amTask.numRunning != 0 && !lockFlag) {
							bundle.putString("PackageName", packageName);
							bundle.putString("ClassName", className);
							Turn2Login.putExtras(bundle);
							startActivity(Turn2Login);
							lockFlag = true;
							protectClassName = className;
							break;
						}
					}
					aryRunningClass.clear();
					try {
						// A short pause between polls; an interruption is caught and the loop
						// continues.
						Thread.sleep(10);
					} catch (Exception ex) {

						ex.getStackTrace();
					}

				}

			}
		});
		watchThread.start();
	}
}
