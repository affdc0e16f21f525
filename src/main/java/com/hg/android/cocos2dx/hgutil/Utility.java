package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hg.android.cocos2dx.Application;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Utility {
	/**
	 * Returns a Boolean property value.
	 */
	public static boolean getBooleanProperty(String key, HashMap data, boolean tryAndroidPrefix, boolean defaultValue) {
		String stringValue = getStringProperty(key, data, tryAndroidPrefix, null);
		boolean value = defaultValue;
		if (stringValue != null) {
			try {
				value = Boolean.parseBoolean(stringValue);
			} catch (NumberFormatException exc) {
			}
		}
		return value;
	}
	
	/**
	 * Returns a float property value.
	 */
	public static float getFloatProperty(String key, HashMap data, boolean tryAndroidPrefix, float defaultValue) {
		String stringValue = getStringProperty(key, data, tryAndroidPrefix, null);
		float value = defaultValue;
		if (stringValue != null) {
			try {
				value = Float.parseFloat(stringValue);
			} catch (NumberFormatException exc) {
			}
		}
		return value;
	}
	
	/**
	 * Returns an integer property value.
	 */
	public static int getIntegerProperty(String key, HashMap data, boolean tryAndroidPrefix, int defaultValue) {
		String stringValue = getStringProperty(key, data, tryAndroidPrefix, null);
		int value = defaultValue;
		if (stringValue != null) {
			try {
				value = Integer.parseInt(stringValue);
			} catch (NumberFormatException exc) {
			}
		}
		return value;
	}

	/**
	 * Returns an string property value.
	 */
	public static String getStringProperty(String key, HashMap data, boolean tryAndroidPrefix, String defaultValue) {
		String value = tryAndroidPrefix ? (String) data.get("android." + key) : null;
		if (value == null) {
			value = (String) data.get(key);
		}
		return value != null ? value : defaultValue;
	}
	
    /**
     * Returns a unique ident for the player on the device. On a new
     * call, this uses Java UUID to generate the ID, but will be
     * saved. On consecutive calls it will be read from SharedPrefs.
     */
    public static String getUuid() {
        Context context = Cocos2dxActivity.getContext();
        SharedPreferences settings = context.getSharedPreferences("options", Context.MODE_PRIVATE);
        String uuid = settings.getString("UniqueIdent", null);
        if(uuid == null) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("UniqueIdent", uuid);
            editor.commit();
        }
        return uuid;
    }
    
    public static boolean isUiThread() {
    	return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
    
    static public void openRateMe() {
    	String applicationName = Cocos2dxActivity.getContext().getApplicationInfo().packageName;
    	final Uri uri = Uri.parse("market://details?id=" + applicationName);
    	Cocos2dxActivity.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
    
	/**
	 * Opens the provided URL in a WebView.
	 */
	static public void openWebViewForUrl(final String title, final String url, final String closeButtonText) {
		final Activity activity = Cocos2dxActivity.getInstance();
		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				AlertDialog.Builder myBuilder = new AlertDialog.Builder(activity);
				myBuilder.setTitle(title);
				WebView myWebView = new WebView(activity);
				myWebView.loadUrl(url);
				myWebView.setWebViewClient(new WebViewClient() {
					
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}
				});
				myBuilder.setView(myWebView);
				myBuilder.setNegativeButton(closeButtonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				myBuilder.show();
			}
		});
	}
	
	/**
	 * A native dialog for sharing text or images. If you provide
	 * an imagePath then you should provide some text content as well.
	 *
	 * @param subject Subject description of the message (eg. email).
	 * @param text The text to share.
	 * @param imagePath Path to picture which should be shared with text.
	 */
	public static void share(String subject, String text, String imagePath) {
		if (subject != null || text != null || imagePath != null) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
	
			if (imagePath != null) {
				File file = new File(imagePath);
				shareIntent.setType("image/*");
				Uri origImage = Uri.fromFile(file);
				shareIntent.putExtra(Intent.EXTRA_STREAM, origImage);
			} else {
				shareIntent.setType("text/plain");
			}
			if (subject != null) {
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			}
			if (text != null) {
				shareIntent.putExtra(Intent.EXTRA_TEXT, text);
			}
			Application.getInstance().startActivity(Intent.createChooser(shareIntent, null));
		}
	}
}
