/*
 * Receives an activity result that is routed to it by its request code.
 */
package com.hg.android.cocos2dx.hgutil;

import android.content.Intent;

public interface IActivityResultListener {
	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
