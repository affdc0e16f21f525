// Stand-in for the Java side of the cocos2d-x engine (org.cocos2dx.lib): the engine and its GL
// renderer are not rebuilt. The activity keeps the running instance and the resource path.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	private static Cocos2dxActivity instance;
	private static String packageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	public static Cocos2dxActivity getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	/** Keeps the package whose resources the engine reads. */
	public static void setPackageName(Activity activity, String name) {
		packageName = name;
	}
}
