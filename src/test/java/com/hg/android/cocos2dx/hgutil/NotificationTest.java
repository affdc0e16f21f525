/*
 * Checks the system notification backend. queueNotification schedules an RTC_WAKEUP alarm and adds
 * the notification id to the activity's preferences under "alarm". Firing the alarm posts the
 * notification and removes that id again. The @Before step launches the game, keeps the alarm
 * shadow and the preferences, and inits the notes module.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.Harness;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	private Application game;
	private ShadowAlarmManager alarms;
	private SharedPreferences stored;

	@Before
	public void init() throws Exception {
		game = Harness.launch().get();
		alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		stored = game.getPreferences(Context.MODE_PRIVATE);
		NotificationManager.init("com.hg.android.cocos2dx.hgutil.NotificationBackendSystem", "notes", new HashMap<String, String>());
	}

	@Test
	public void aQueuedNotificationIsPostedWhenItsAlarmFires() throws Exception {
		// Read before queueing so the trigger time can be checked: a 60 delay lands at 60000 ms
		// later, so the delay is in seconds.
		long now = ShadowSystem.currentTimeMillis();
		NotificationManager.queueNotification("notes", 60, "Ninja cats", "Come back!", "", false);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(now + 60000, alarm.triggerAtTime);
		// The id is the hashCode of the message text, and the stored list ends each id with a
		// semicolon.
		int id = "Come back!".hashCode();
		assertEquals(id + ";", stored.getString("alarm", null));

		// Sending the alarm's PendingIntent and idling the looper runs the same path a fired alarm
		// would.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowNotificationManager posted = shadowOf((android.app.NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));
		Notification notification = posted.getNotification(id);
		assertEquals("Ninja cats", shadowOf(notification).getContentTitle());
		assertEquals("Come back!", shadowOf(notification).getContentText());
		// The notification uses the application's icon and the default sound, and once it is
		// posted its id leaves the stored list, which becomes empty.
		assertEquals(game.getApplicationInfo().icon, notification.icon);
		assertTrue((notification.defaults & Notification.DEFAULT_SOUND) != 0);
		assertEquals("", stored.getString("alarm", null));
	}

	@Test
	public void theSameTextQueuedTwiceIsOneAlarmAndRemoveAllCancelsEverything() throws Exception {
		NotificationManager.queueNotification("notes", 60, "Ninja cats", "Come back!", "", false);
		NotificationManager.queueNotification("notes", 120, "Ninja cats", "Come back!", "", false);
		NotificationManager.queueNotification("notes", 30, "Ninja cats", "Daily gift", "", false);
		// The id comes from the text, so queueing the same text again replaces its alarm, and
		// three calls leave two alarms.
		assertEquals(2, alarms.getScheduledAlarms().size());

		// Cancels every scheduled alarm and clears the stored id list.
		NotificationManager.removeAllNotifications("notes");
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals("", stored.getString("alarm", null));
	}
}
