package com.hg.android.cocos2dx.hgutil;

import android.media.MediaPlayer;
import android.util.Log;

public class MediaPlayerListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	
	/** Holds the pointer to the JNI event listener. */
	private long native_ptr = 0;
	
	/**
	 * Initializes a listener for playback completion and error events.
	 * 
	 * @param ptr pointer to the native listener
	 */
	public MediaPlayerListener(long ptr) {
		native_ptr = ptr;
	}

	/**
	 * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.
	 * media.MediaPlayer)
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		this.nativeOnCompletion(native_ptr);
	}
	
	/**
	 * Calls the internal onCompletion method of the native instance.
	 * 
	 * @param native_ptr
	 */
	private native void nativeOnCompletion(long native_ptr);

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.media.MediaPlayer.OnErrorListener#onError(android.media.
	 * MediaPlayer, int, int)
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e("HGSound", "MediaPlayer error #" + what + " (" + extra + ")");
		
		this.nativeOnError(native_ptr, what, extra);
		return true;
	}

	/**
	 * Calls the internal onError method of the native instance.
	 * 
	 * @param native_ptr
	 * @param what
	 * @param extra
	 */
	private native void nativeOnError(long native_ptr, int what, int extra);

}
