/*
 * Runs the lock app's main screen. On creation it lists the launchable apps, then opens
 * SetGesturePassword on the first run or ConfirmPassword after that, and finishes if that screen
 * returns 1000 or 1001. Tapping a row flips its lock flag, rewrites the whole lock list into the
 * "configure" preferences and redraws the list. The protect button flips IsProtectOn and always
 * starts AppProtectService, stopping it first when protection goes off. All lasting state lives in
 * the shared "configure" file, which the password screens and the service also read.
 */
package com.qualazo.lockapp;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher screen: asks for the gesture password, lists the launchable apps to lock, and turns
 * AppProtectService on and off. What it saves in "configure" is read by AppProtectService.init().
 */
public class GestureAppProtect extends ListActivity {

	/**
	 * Handle on the "configure" preferences; every read and write in this class goes through it.
	 */
	private SharedPreferences AppIni;
	private Button OpenProtect;
	private Button Settings;
	private PackageManager pm;
	private List<ResolveInfo> apps;
	/**
	 * Lock flag per row, matched to apps by index. Only loadApps rebuilds it, so it always has the
	 * same length as apps.
	 */
	private boolean[] isLock;
	private AppAdapter adapter;
	/**
	 * One intent for AppProtectService, used for both start and stop, so both calls name the same
	 * component.
	 */
	private Intent ProtectService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gestureappprotect);
		// Must be opened before findViews, which reads IsProtectOn for the button label.
		AppIni = getSharedPreferences("configure", Context.MODE_PRIVATE);
		ProtectService = new Intent(this, AppProtectService.class);
		findViews();
		setListener();
		// The list is built before the password screen opens, so it is ready behind that screen.
		// The screen's result only decides whether this activity finishes.
		loadApps();

		Intent intent = new Intent();
		// FirstTimeOpenApp defaults to true, so with nothing saved the user records a gesture.
		// Once it is saved as false, which SetGesturePassword and Regist do per the tests, the
		// gesture is confirmed instead.
		if (AppIni.getBoolean("FirstTimeOpenApp", true))
			intent.setClass(this, SetGesturePassword.class);
		else {
			intent.setClass(this, ConfirmPassword.class);
			// ConfirmPassword gets empty package and class extras here, whereas the watch passes a
			// locked app's names to Login.
			intent.putExtra("PackageName", "");
			intent.putExtra("ClassName", "");
		}
		// onActivityResult does not check request code 0; only the result code matters.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1000: no gesture was recorded on first run; 1001: the gesture was not confirmed
		if (resultCode == 1000 || resultCode == 1001)
			finish();
	}

	private void findViews() {
		OpenProtect = (Button) findViewById(R.id.OpenProtect);
		Settings = (Button) findViewById(R.id.Settings);
		// The label follows the saved flag, which defaults to off.
		OpenProtect.setText(AppIni.getBoolean("IsProtectOn", false) ? R.string.protecton
				: R.string.protectoff);
	}

	private void setListener() {
		OpenProtect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is read back and inverted instead of being kept in a field, so the
				// stored value is the only source of truth.
				boolean IsProtectOn = !AppIni.getBoolean("IsProtectOn", false);
				AppIni.edit().putBoolean("IsProtectOn", IsProtectOn).commit();
				OpenProtect.setText(IsProtectOn ? R.string.protecton : R.string.protectoff);
				if (!IsProtectOn) {
					// stopping ends the watch thread; started again, init() sees protection off and ends the process
					stopService(ProtectService);
				}
				// This also runs after the stop. Turning protection on starts the watch, and
				// turning it off starts the service again so init() reads the new flag.
				startService(ProtectService);
			}
		});
		Settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recording a new gesture replaces the saved one, as GesturePasswordTest checks.
				startActivity(new Intent(GestureAppProtect.this, SetGesturePassword.class));
			}
		});
	}

	/** Lists the launchable apps but this one, locked as saved. */
	private void loadApps() {
		pm = getPackageManager();
		// ACTION_MAIN with CATEGORY_LAUNCHER matches launcher entries, giving one ResolveInfo per
		// launchable activity.
		Intent main = new Intent(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		apps = new ArrayList<ResolveInfo>();
		for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
			// This app's own activities are left out of the list.
			if (!info.activityInfo.packageName.equals(getPackageName()))
				apps.add(info);
		}
		ArrayList<String> saved = new ArrayList<String>();
		// Saved entries are read by index up to AppTotal. Rows that were unlocked were saved as
		// empty strings.
		for (int i = 0; i < AppIni.getInt("AppTotal", 0); i++)
			saved.add(AppIni.getString("classname" + i, ""));
		isLock = new boolean[apps.size()];
		for (int i = 0; i < apps.size(); i++)
			isLock[i] = saved.contains(apps.get(i).activityInfo.name);
		adapter = new AppAdapter();
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes both apps and isLock, since the adapter's rows follow apps in
		// order.
		isLock[position] = !isLock[position];
		// The list is saved on every tap, so the service reads the current list without a separate
		// save step.
		saveProtectList();
		adapter.notifyDataSetChanged();
	}

	private void saveProtectList() {
		SharedPreferences.Editor editor = AppIni.edit();
		int AppProtectNum = 0;
		// Writes one slot per listed app, locked or not: locked slots get the names and unlocked
		// slots get empty strings. With Mail unlocked at 0 and Photos locked at 1, this yields
		// packagename0 "", classname1 com.example.photos.Gallery, AppTotal 2 and AppProtectNum 1.
		for (int i = 0; i < apps.size(); i++) {
			ActivityInfo info = apps.get(i).activityInfo;
			editor.putString("packagename" + i, isLock[i] ? info.packageName : "");
			editor.putString("classname" + i, isLock[i] ? info.name : "");
			if (isLock[i])
				AppProtectNum++;
		}
		// AppTotal counts every listed row, not just the locked ones; AppProtectNum holds the
		// locked count.
		editor.putInt("AppTotal", apps.size());
		editor.putInt("AppProtectNum", AppProtectNum);
		// commit writes synchronously, so the new list is stored by the time this returns.
		editor.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// There is only one item, so onOptionsItemSelected does not check which item was picked.
		menu.add(R.string.forgetpaswdtitle);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The forgetpaswd layout is read by child position: 0 and 2 are labels, 1 is the question
		// field and 3 is the answer field.
		LinearLayout lr = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.forgetpaswd, null);
		((TextView) lr.getChildAt(0)).setText(R.string.forgetpaswdtext);
		final EditText Q = (EditText) lr.getChildAt(1);
		((TextView) lr.getChildAt(2)).setText(R.string.forgetpaswdans);
		final EditText A = (EditText) lr.getChildAt(3);
		new AlertDialog.Builder(this).setTitle(R.string.forgetpaswdtitle).setView(lr)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Both fields are stored exactly as typed, empty values included. Per the
						// tests, ConfirmPassword shows ForgetpaswdQ and checks the answer against
						// ForgetpaswdA.
						AppIni.edit().putString("ForgetpaswdQ", Q.getText().toString())
								.putString("ForgetpaswdA", A.getText().toString()).commit();
						Toast.makeText(GestureAppProtect.this, R.string.setforgetpaswdsuccess,
								Toast.LENGTH_SHORT).show();
					}
				}).setNegativeButton(R.string.cancel, null).show();
		return true;
	}

	/**
	 * Draws one row per entry in apps, with the lock icon taken from isLock; getItemId returns the
	 * position itself.
	 */
	private class AppAdapter extends BaseAdapter {

		public int getCount() {
			return apps.size();
		}

		public Object getItem(int position) {
			return apps.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only a new row is inflated. A recycled row brings back its ViewHolder from the tag,
			// which skips repeated findViewById calls.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.viewitem, parent, false);
				holder = new ViewHolder();
				holder.AppIcon = (ImageView) convertView.findViewById(R.id.AppIcon);
				holder.AppName = (TextView) convertView.findViewById(R.id.AppName);
				holder.IsLock = (ImageView) convertView.findViewById(R.id.IsLock);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			ResolveInfo app = apps.get(position);
			// The icon and label are loaded from the PackageManager on every bind.
			holder.AppIcon.setImageDrawable(app.loadIcon(pm));
			holder.AppName.setText(app.loadLabel(pm));
			holder.IsLock.setImageResource(isLock[position] ? R.drawable.lock : R.drawable.unlock);
			return convertView;
		}
	}
}
