/*
 * An input module that is set up with its properties and then advanced through update.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

public interface InputBackend {
	public void init(String moduleIdentifier, HashMap<String, String> properties);
	public void dispose();
	public void update();
}
