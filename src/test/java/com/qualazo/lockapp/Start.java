/*
 * Runs the app the way a device would, under Robolectric. It registers two fake launchable apps
 * with the package manager, finds this app's launcher activity through its launch intent and
 * builds it through resume. It then prints the title, the button labels, each row's name and lock
 * icon, and the screen opened over the main screen. Other tests call addApps to get the same two
 * apps.
 */
package com.qualazo.lockapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: plays the phone's part (two launchable apps), opens the activity that the manifest's
 * launcher intent names, and prints what the main screen shows and which screen it opened over it.
 * Run it with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * Package names of the two fake apps; their activity names append .Inbox and .Gallery.
	 */
	static final String MAIL = "com.example.mail", PHOTOS = "com.example.photos";

	/**
	 * Registers a ResolveInfo for ACTION_MAIN with CATEGORY_LAUNCHER, the same query loadApps
	 * makes, so the app shows up as a list row.
	 */
	static void addApp(String packageName, String className, String label) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = className;
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		// loadLabel returns nonLocalizedLabel when it is set, so this becomes the row's label.
		info.nonLocalizedLabel = label;
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(main, info);
	}

	static void addApps() {
		addApp(MAIL, MAIL + ".Inbox", "Mail");
		addApp(PHOTOS, PHOTOS + ".Gallery", "Photos");
	}

	@Test
	public void start() throws Exception {
		addApps();
		Context app = RuntimeEnvironment.getApplication();
		// The launch intent names the activity the manifest marks as launcher, so this builds
		// whatever that activity is instead of a fixed class.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity main = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		System.out.println("launcher: " + main.getClass().getSimpleName() + " \"" + main.getTitle() + "\"");
		System.out.println("buttons: [" + ((Button) main.findViewById(R.id.OpenProtect)).getText() + "] ["
				+ ((Button) main.findViewById(R.id.Settings)).getText() + "]");
		ListView list = (ListView) main.findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			// getView with a null convertView inflates a fresh row, whose tag is its ViewHolder.
			ViewHolder row = (ViewHolder) list.getAdapter().getView(i, null, list).getTag();
			System.out.println("row " + i + ": " + row.AppName.getText() + " ["
					+ (shadowOf(row.IsLock.getDrawable()).getCreatedFromResId() == R.drawable.lock ? "lock" : "unlock") + "]");
		}
		// The first activity the main screen started, which is the password screen.
		System.out.println("opened over it: " + shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());
	}
}
