/*
 * Schedules local notifications through AlarmManager and displays them when the alarm broadcast
 * comes back to this same class acting as a receiver. queueNotification packs the title, text,
 * sound, launch component and an id (the text's hash) into a broadcast intent, sets an alarm for
 * now plus the delay in seconds, and appends the id to a ";"-separated list in the activity's
 * preferences under "alarm". onReceive builds the system notification from those extras and drops
 * the id from the list. removeAllNotifications uses the list to rebuild matching pending intents,
 * cancel their alarms, clear shown notifications and empty the list.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.hg.android.cocos2dx.Application;

import java.util.Calendar;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class NotificationBackendSystem extends BroadcastReceiver implements NotificationBackend {

	/**
	 * Set in init and used only in log messages.
	 */
	private String moduleIdentifier;

	public static final String ACTION_SHOW_NOTIFICATION = "com.hg.android.cocos2dx.hgext.SHOW_SYSTEM_NOTIFICATION";
	public static final String ACTION_REMOVE_NOTIFICATION = "com.hg.android.cocos2dx.hgext.HIDE_SYSTEM_NOTIFICATION";
	
	/**
	 * Keys for the extras that carry the notification's content from queueNotification to
	 * onReceive, which reads everything it needs from the intent rather than from fields.
	 */
	public static final String EXTRA_TEXT = "com.hg.android.cocos2dx.hgext.NOTI_TEXT";
	public static final String EXTRA_TITLE = "com.hg.android.cocos2dx.hgext.NOTI_TITLE";
	public static final String EXTRA_ACTIVITY_NAME = "com.hg.android.cocos2dx.hgext.NOTI_ACTIVITYNAME";
	public static final String EXTRA_MODULE_ID = "com.hg.android.cocos2dx.hgext.NOTI_MODULE";
	public static final String EXTRA_SOUNDNAME = "com.hg.android.cocos2dx.hgext.NOTI_SOUNDNAME";
	public static final String EXTRA_NOTIFICATION_ID = "com.hg.android.cocos2dx.hgext.NOTI_IDENTIFIER";
	
	@Override
	public void init(String moduleIdentifier, HashMap<String, String> moduleData) {
		
		if (NotificationManager.enableLogs) Log.i(NotificationManager.TAG,"NotificationBackendSystem(" + moduleIdentifier + "): init()");
		
		this.moduleIdentifier = moduleIdentifier;
	}

	@Override
	public void dispose() {
		
		if (NotificationManager.enableLogs) Log.i(NotificationManager.TAG,"NotificationBackendSystem(" + moduleIdentifier + "): dispose()");	
	}
	
	@Override
	public void queueNotification(int delay, String title, String text, String soundName, boolean useDefaultBadge) {
		if (NotificationManager.enableLogs) Log.i(NotificationManager.TAG,"NotificationBackendSystem(" + moduleIdentifier + "): queueNotification()");
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// The delay is in seconds. For example, a delay of 3600 sets the alarm one hour from the
		// current wall-clock time.
		cal.add(Calendar.SECOND, delay);
		
		Context context = Cocos2dxActivity.getInstance();
		
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		// The launch component is stored as a flattened string so it can travel as an extra.
		// buildSystemNotification unflattens it to reopen this activity when the notification is
		// tapped.
		String activityClass = Application.getInstance().getComponentName().flattenToString();
		
		// A null text gives id 0. Equal texts give equal ids, so they share one alarm slot and one
		// shown notification.
		int notificationIdentifier = 0;
		if ( text != null ) {
			notificationIdentifier = text.hashCode();
		}
		
		Intent intent = new Intent(context.getApplicationContext(), NotificationBackendSystem.class);
		intent.putExtra(NotificationBackendSystem.EXTRA_TITLE,title);
		intent.putExtra(NotificationBackendSystem.EXTRA_TEXT,text);
		intent.putExtra(NotificationBackendSystem.EXTRA_SOUNDNAME,soundName);
		intent.putExtra(NotificationBackendSystem.EXTRA_ACTIVITY_NAME,activityClass);
		intent.putExtra(NotificationBackendSystem.EXTRA_MODULE_ID,moduleIdentifier);
		intent.putExtra(NotificationBackendSystem.EXTRA_NOTIFICATION_ID,notificationIdentifier);
		intent.setAction(NotificationBackendSystem.ACTION_SHOW_NOTIFICATION);
		
		// The id is also the request code. Queuing the same text again matches the existing
		// PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras; the new alarm time then
		// replaces the earlier one.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 
															   notificationIdentifier, 
															   intent, 
															   PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Each stored id ends with ";", so the list reads like "123;-45;".
		String identifier = notificationIdentifier + ";";
		SharedPreferences sharedPref = Application.getInstance().getPreferences(Context.MODE_PRIVATE);
		
		//store the notification identifier in the shared preferences so that we can delete the notification later on.
		String preferences = sharedPref.getString("alarm", "");
		// Prefixing ";" makes the check match whole ids only. With the list "1123;" and id 123,
		// ";1123;" does not contain ";123;", so 123 is still appended.
		if ( !(";" + preferences).contains(";" + identifier) ) {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("alarm",preferences + identifier);
			editor.commit();
		}
		
		// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmIntent);
		
	}			
	
	@Override
	public void removeAllNotifications() {
		if (NotificationManager.enableLogs) Log.i(NotificationManager.TAG,"NotificationBackendSystem(" + moduleIdentifier + "): removeAllNotifications(" + moduleIdentifier + ")");
		
		Context context = Cocos2dxActivity.getInstance();
		
		android.app.NotificationManager notiMan = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears every shown notification of the app, not only those from this module.
		notiMan.cancelAll();
		
		SharedPreferences sharedPref = Application.getInstance().getPreferences(Context.MODE_PRIVATE);
		String identifiersString = sharedPref.getString("alarm","");
		// Trailing empty parts are dropped, so "5;17;" splits into "5" and "17". An empty list
		// yields one empty string, which fails to parse and is logged.
		String[] identifiers = identifiersString.split(";");
		
		for( int i = 0; i < identifiers.length;i++ ) {

			try {
				int identifier = Integer.parseInt( identifiers[i] );

				Intent intent = new Intent(context.getApplicationContext(), NotificationBackendSystem.class);
				// PendingIntent matching ignores extras. The request code, action and component
				// are enough to find the alarm set in queueNotification, so the cancel hits the
				// same entry.
				intent.setAction(NotificationBackendSystem.ACTION_SHOW_NOTIFICATION);

				PendingIntent alarmIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 
						identifier, 
						intent, 
						0);

				AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				am.cancel(alarmIntent);

			} catch ( NumberFormatException e ) {
				Log.e(NotificationManager.TAG,"NotificationBackendSystem(" + moduleIdentifier + "): Invalid alarm identifier: " + identifiers[i]);
			}


		}
		
		// The list is emptied even when some entries failed to parse.
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("alarm","");
		editor.commit();

	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (NotificationManager.enableLogs) Log.i(NotificationManager.TAG,"NotificationBackendSystem(" + moduleIdentifier + "): onReceive(" + ((intent == null) ? "null" : intent.getAction()) + ")");
		
	    if (NotificationBackendSystem.ACTION_REMOVE_NOTIFICATION.equals(intent.getAction())) {
	    	if (NotificationManager.enableLogs) Log.i(NotificationManager.TAG,"NotificationBackendSystem(" + moduleIdentifier + "): remove system notification");
	    	// Cancels all shown notifications; no alarm or stored id is touched.
	    	removeSystemNotification(context);

	    } else if (NotificationBackendSystem.ACTION_SHOW_NOTIFICATION.equals(intent.getAction())) {
	    	if (NotificationManager.enableLogs) Log.i(NotificationManager.TAG,"NotificationBackendSystem(" + moduleIdentifier + "): Build System Notification: " + intent.getStringExtra(NotificationBackendSystem.EXTRA_TITLE));
	    	if (NotificationManager.enableLogs) Log.i(NotificationManager.TAG,"NotificationBackendSystem(" + moduleIdentifier + "):    Sound: " + intent.getStringExtra(NotificationBackendSystem.EXTRA_SOUNDNAME));
	    	if (NotificationManager.enableLogs) Log.i(NotificationManager.TAG,"NotificationBackendSystem(" + moduleIdentifier + "):    " + intent.getStringExtra(NotificationBackendSystem.EXTRA_TEXT));
	    	
	    	
	    	String text = intent.getStringExtra(NotificationBackendSystem.EXTRA_TEXT);
			String title = intent.getStringExtra(NotificationBackendSystem.EXTRA_TITLE);
	    	String soundName = intent.getStringExtra(NotificationBackendSystem.EXTRA_SOUNDNAME);
	    	
	    	String activityName = intent.getStringExtra(NotificationBackendSystem.EXTRA_ACTIVITY_NAME);
	    	String moduleId = intent.getStringExtra(NotificationBackendSystem.EXTRA_MODULE_ID);
	    	int notificationIdentifier = intent.getIntExtra(NotificationBackendSystem.EXTRA_NOTIFICATION_ID,0); 
	    	
	    	// A notification is shown only when both text and title are present. The id is still
	    	// removed from the list below either way.
	    	if (text != null && title != null) {
	    		buildSystemNotification(context, moduleId, notificationIdentifier, title, text, soundName,activityName);	
	    	}
	    	
	    	
	    	Activity activity = Application.getInstance();
			// With no activity instance available, the fired id stays in the stored list.
			if ( activity != null ) {
				
				// For example, with the list "5;17;" and id 17, ";5;17;" becomes ";5;" after the
				// replace, and substring(1) stores "5;".
				String identifier = notificationIdentifier + ";";
				SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
				//the alarm has fired, so drop its identifier from the shared preferences.
				String preferences = sharedPref.getString("alarm", "");
				if ( (";" + preferences).contains(";" + identifier) ) {
					// Removes every occurrence of the id in the stored list, matching whole ids only.
					preferences = (";" + preferences).replace(";" + identifier, ";").substring(1);
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString("alarm",preferences);
					editor.commit();
				}
			}
	    }
	}
	
	private void removeSystemNotification(Context context) {
		android.app.NotificationManager notiMan = (android.app.NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notiMan.cancelAll();

	}
	
	private void buildSystemNotification(Context context, final String moduleIdentifier,final int notificationIdentifier, final String title, final String message, final String soundName, final String activity) {
		Context applicationContext = context.getApplicationContext();
		
		android.app.NotificationManager notiMan = (android.app.NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
		
		int icon = applicationContext.getApplicationInfo().icon;
		long when = System.currentTimeMillis();
		Notification sysNot = new Notification(icon, message, when);
		
		// The notification is removed when the user taps it.
		sysNot.flags |= Notification.FLAG_AUTO_CANCEL;		

		// A non-empty sound name is loaded from the app's raw resources by name. Defaults are then
		// set to lights only, so the default sound does not replace the custom one. Otherwise the
		// default sound is added.
		if (soundName != null && !soundName.equals("")) {
			try {
				sysNot.sound = Uri.parse("android.resource://" + applicationContext.getPackageName() + "/raw/" + soundName);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			
			// This is a plain assignment, so it replaces any defaults rather than adding to them.
			sysNot.defaults = Notification.DEFAULT_LIGHTS;
		} else {
			sysNot.defaults |= Notification.DEFAULT_SOUND;
		}

		Intent notIntent = new Intent(Intent.ACTION_MAIN);
		notIntent.setComponent(ComponentName.unflattenFromString(activity));
		notIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		// Every notification uses request code 0 and the same launcher intent, so all of them open
		// the activity in the same way.
		PendingIntent contentIntent = PendingIntent.getActivity(applicationContext, 0, notIntent, 0);

		sysNot.setLatestEventInfo(applicationContext, title, message, contentIntent);

		// Uses the text-hash id, so a new notification with the same text replaces one already
		// shown.
		notiMan.notify(notificationIdentifier,sysNot);
	}	
	

}
