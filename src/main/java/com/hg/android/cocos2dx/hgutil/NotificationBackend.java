/*
 * A local notification module that queues notifications with a delay, title, text, sound and badge
 * choice, and can clear them all.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

public interface NotificationBackend {
	public void init(String moduleIdentifier, HashMap<String, String> moduleData);
	public void dispose();
	public void queueNotification(int delay, String title, String text, String soundName, boolean useDefaultBadge);
	public void removeAllNotifications();
}
