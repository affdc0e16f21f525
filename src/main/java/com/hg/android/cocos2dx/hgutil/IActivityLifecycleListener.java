/*
 * Callbacks for each step of the hosting activity's lifecycle, from create to destroy.
 */
package com.hg.android.cocos2dx.hgutil;

public interface IActivityLifecycleListener {
	public void onCreate();
	public void onStart();
	public void onRestart();
	public void onResume();
	public void onPause();
	public void onStop();
	public void onDestroy();
}
