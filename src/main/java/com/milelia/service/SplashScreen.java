/*
 * Shows a launch screen for half a second and stores in the "pre" preferences whether this app's
 * signature matches the license package. It then opens TabWidgetController on its status tab and
 * finishes itself.
 */
package com.milelia.service;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

/*
 * SplashScreen class that handles the splash screen actions that is shown when the app launches.
 */
public class SplashScreen extends Activity {

	SharedPreferences prefSettings;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		prefSettings = getSharedPreferences("pre",
				MODE_PRIVATE);

		new Handler().postDelayed(mRunnable, 500);
	}

	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			PackageManager pkgMgr = getApplicationContext()
					.getPackageManager();
			// Demo_Pref becomes false only on SIGNATURE_MATCH; any other result, including the
			// license package not being installed, sets it to true.
			int sigMatch = pkgMgr.checkSignatures(getApplicationContext()
					.getPackageName(), "com.milelia.service.license");
			if (sigMatch == PackageManager.SIGNATURE_MATCH) {
				SharedPreferences.Editor prefEditor = prefSettings.edit();
		        prefEditor.putBoolean("Demo_Pref", false);
		        prefEditor.commit();
			} else {
				SharedPreferences.Editor prefEditor = prefSettings.edit();
		        prefEditor.putBoolean("Demo_Pref", true);
		        prefEditor.commit();
			}
			Intent mIntent = new Intent();
			mIntent.putExtra("tabType", "status");
			mIntent.setClassName("com.milelia.service",
					TabWidgetController.class.getName());
			startActivity(mIntent);
			// Finishing removes the splash from the back stack, so Back from the tabs does not
			// return to it.
			SplashScreen.this.finish();
		}
	};
}
