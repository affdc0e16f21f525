/*
 * Static helpers that give native code device details, vibration, URL opening and the
 * keep-screen-on flag, using the running Application and Cocos2dxActivity instances.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import com.hg.android.cocos2dx.Application;

import org.cocos2dx.lib.Cocos2dxActivity;

public class CCDevicePlatform {
	
	public static void vibrate(float duration) {
		
		Vibrator v = (Vibrator)Application.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
		// duration is in seconds; it is multiplied to milliseconds and truncated, so 0.25 gives
		// 250 ms and 0.0009 gives 0.
		v.vibrate((long)(duration * 1000.0f));
	}

	public static String getPackageName() {
		return Cocos2dxActivity.getInstance().getPackageName();
	}
	
	public static String getVersionNumber() {
		
		// Returned unchanged when the package manager cannot find this package.
		String version = "1.0.0";  // default (to be used if version number cannot be determined)
		
		try {
			Activity ctx = (Activity)Cocos2dxActivity.getContext();
			version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		
		return version;
	}

	public static String getVendorName() {
		
		return Build.MANUFACTURER;
	}
	
	public static String getDeviceName() {
			
		return Build.MODEL;
	}
	
	public static boolean isVibraSupported() {
		
		Vibrator v = (Vibrator)Application.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
		// hasVibrator exists only from Honeycomb on, so older devices are reported as supporting
		// vibration.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? v.hasVibrator() : true;
	}

	public static void openURL(String urlString) {
		
		Uri uri = Uri.parse(urlString);
		
		try {
			Log.e("cc", "Open URL: " + urlString);
			Cocos2dxActivity.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace(); 
		}
	}
	
	public static void setKeepScreenOn(boolean enable) {
		
		Application.getInstance().setKeepScreenOn(enable);
	}
	
}
