/*
 * Receives the activity's key presses, key releases and generic motion events, such as joystick or
 * controller input.
 */
package com.hg.android.cocos2dx.hgutil;

import android.view.KeyEvent;
import android.view.MotionEvent;

public interface IInputListener {
	public void onKeyDown(int keyCode, KeyEvent event);
	public void onKeyUp(int keyCode, KeyEvent event);
	public void onGenericMotionEvent(MotionEvent event);
}
