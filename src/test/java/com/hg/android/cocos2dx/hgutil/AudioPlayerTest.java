/*
 * Runs the MediaPlayer-based audio player through load, play, completion, replay and release, and
 * reads the completion callback from the native-call record.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.hg.android.cocos2dx.Harness;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

	@Test
	public void aLoadedSoundPlaysToItsEndAndIsReleased() throws Exception {
		Harness.launch();
		// Gives every data source a 1500 ms duration, which getDuration reports as 1.5 seconds and
		// which the looper must advance through for playback to complete.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1500, 0));
		int id = AudioPlayerWithMediaPlayer.load("sounds/silence.wav");
		assertTrue(id > 0);
		// A missing asset yields -1 instead of an id.
		assertEquals(-1, AudioPlayerWithMediaPlayer.load("sounds/missing.wav"));

		assertTrue(AudioPlayerWithMediaPlayer.play(42L, id, false, 1f, 1f));
		assertEquals(1.5f, AudioPlayerWithMediaPlayer.getDuration(id), 0);
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		// The completion callback carries the value passed as play's first argument, here 42.
		assertEquals("[nativeOnCompletion[42]]", NativeGame.calls().toString());

		MediaPlayer first = AudioPlayerWithMediaPlayer.activePlayers.get(id).player;
		assertTrue(AudioPlayerWithMediaPlayer.play(43L, id, false, 1f, 1f));
		// Playing the same id again releases the earlier player, which leaves it in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

		AudioPlayerWithMediaPlayer.release(id);
		// Once the id is released, play returns false for it.
		assertFalse(AudioPlayerWithMediaPlayer.play(44L, id, false, 1f, 1f));
	}
}
