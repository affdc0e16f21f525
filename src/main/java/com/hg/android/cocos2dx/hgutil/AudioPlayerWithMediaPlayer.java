/*
 * Plays asset audio through MediaPlayer, keyed by integer ids in a static map. load opens the
 * asset's file descriptor and returns a new id, or -1 when the asset cannot be opened. play builds
 * a new MediaPlayer for that id whose completion and error callbacks go to a MediaPlayerListener
 * made from a native pointer. release drops the id and closes the descriptor.
 */
package com.hg.android.cocos2dx.hgutil;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.hg.android.cocos2dx.Application;

import java.io.IOException;
import java.util.HashMap;

public class AudioPlayerWithMediaPlayer {

	static HashMap<Integer, PlayerData> activePlayers = new HashMap<Integer, PlayerData>();
	/**
	 * Ids come from pre-increment, so the first is 1, and a failed load still uses one up: loads
	 * that succeed, fail and succeed return 1, -1 and 3.
	 */
	static int nextPlayerID = 0;

	static class PlayerData {
		int playerID;
		MediaPlayer player;
		AssetFileDescriptor fileDescriptor;
		/**
		 * Pointer given to the latest play for this id; that play's listener reports to it.
		 */
		long nativePtr;
	}

	static int load(String filepath)
	{
		int rc = -1;
		PlayerData pd = new PlayerData();
		pd.playerID = ++nextPlayerID;
		pd.fileDescriptor = null;

		try {
			pd.fileDescriptor = Application.getInstance().getAssets().openFd(filepath);
		} catch (IOException e) {
			pd.fileDescriptor = null;
		}

		// Only entries whose asset opened are stored, so every stored entry has a non-null
		// descriptor.
		if (pd.fileDescriptor != null) {
			rc = pd.playerID;
			activePlayers.put(pd.playerID, pd);
		}

		return rc;
	}

	static boolean play(final long ptr, int playerID, boolean looping, float volume_left, float volume_right) {
		boolean rc = false;
		PlayerData pd = activePlayers.get(playerID);
		if (pd != null) {
			// The MediaPlayer is made here, not in load, so stop, pause, resume and setVolume do
			// nothing before the first play. A replay releases the player of the play before.
			if (pd.player != null) {
				pd.player.setOnCompletionListener(null);
				pd.player.setOnErrorListener(null);
				pd.player.release();
			}
			pd.player = new MediaPlayer();
			pd.nativePtr = ptr;
			MediaPlayerListener l = new MediaPlayerListener(ptr);
			pd.player.setOnCompletionListener(l);
			pd.player.setOnErrorListener(l);
			pd.player.setLooping(looping);
			try {
				// Offset and length are passed because the descriptor can point into a larger file
				// that holds the asset.
				pd.player.setDataSource(pd.fileDescriptor.getFileDescriptor()
						, pd.fileDescriptor.getStartOffset()
						, pd.fileDescriptor.getLength());
				// prepare is synchronous, so start can follow at once; a failure here returns
				// false but leaves the new player in the entry.
				pd.player.prepare();
				pd.player.setVolume(volume_left, volume_right);
				pd.player.start();
				rc = true;				
			}
			catch (Exception e) {
			}
		}
		return rc;
	}

	static void stop(int playerID) {
		try {
			PlayerData pd = activePlayers.get(playerID);
			if (pd != null && pd.player != null) {
				pd.player.stop();
			}			
		}
		catch (Exception e) {}
	}

	static void pause(int playerID) {
		try {
			PlayerData pd = activePlayers.get(playerID);
			if (pd != null && pd.player != null) {
				pd.player.pause();
			}
		}
		catch (Exception e) {}
	}

	static void resume(int playerID) {
		try {
			PlayerData pd = activePlayers.get(playerID);
			if (pd != null && pd.player != null) {
				pd.player.start();
			}
		}
		catch (Exception e) {}
	}

	static float getDuration(int playerID) {
		try {
			PlayerData pd = activePlayers.get(playerID);
			if (pd != null && pd.player != null) {
				// MediaPlayer reports milliseconds; 2500 becomes 2.5 seconds. An unknown id, an id
				// never played or a thrown exception gives 0.
				return pd.player.getDuration() / 1000.0f;
			}
		}
		catch (Exception e) {}

		return 0;
	}

	static void setVolume(int playerID, float volume_left, float volume_right) {
		// Unlike the calls above, this one has no try/catch, so an exception from the player
		// reaches the caller.
		PlayerData pd = activePlayers.get(playerID);
		if (pd != null && pd.player != null) {
			pd.player.setVolume(volume_left, volume_right);
		}
	}

	/**
	 * Removes the entry and closes its asset, whether or not it was ever played.
	 */
	static void release(int playerID) {
		// The entry is removed first, so later calls with this id do nothing.
		PlayerData pd = activePlayers.remove(playerID);
		if (pd != null && pd.player != null) {
			pd.player.setOnCompletionListener(null);
			pd.player.setOnErrorListener(null);
			pd.player.release();
		}
		if (pd != null) {
			try {
				pd.fileDescriptor.close();
			} catch (IOException e) {
			}
		}
	}
}
