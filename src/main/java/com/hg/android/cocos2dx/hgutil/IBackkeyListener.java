package com.hg.android.cocos2dx.hgutil;

public interface IBackkeyListener {
	/** Returns true when the listener consumed the back key. */
	public boolean onBackPressed();
}
