/*
 * Checks the cold-start path. The splash activity shows its logo image, then starts the game
 * activity after a delay and finishes. The started game builds its GL surface and posts a login
 * message to the server. The message server address is read from a system property, so the test
 * points that property at a local ServerStub and resets it to a port-9 address afterwards.
 */
package com.hg.android.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.jallatro.ninjaherocats.qq.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void splashStartsTheGameWhichPostsLogin() throws Exception {
		ServerStub server = new ServerStub();
		System.setProperty("message.server.url", server.url("/message"));
		try {
			LogActivity splash = Robolectric.buildActivity(LogActivity.class).setup().get();
			assertTrue(splash.logview instanceof ImageView);
			assertEquals(R.id.startlogo, splash.logview.getId());

			// Nothing has started at 1400 ms, and the game must have started after another 200 ms,
			// so the splash delay lies above 1400 ms and at most 1600 ms.
			ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
			assertEquals(null, shadowOf(splash).peekNextStartedActivity());
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			Intent started = shadowOf(splash).getNextStartedActivity();
			assertEquals(Application.class.getName(), started.getComponent().getClassName());
			assertTrue(splash.isFinishing());

			// The game is built from the intent the splash started, so the login is posted from a
			// real launch path.
			ActivityController<Application> game = Robolectric.buildActivity(Application.class, started).setup();
			assertNotNull(game.get().findViewById(R.id.gl_surfaceview));
			assertNotNull(server.await("/message?msgid=login_1", 5000));
		} finally {
			System.setProperty("message.server.url", "http://127.0.0.1:9/message");
			server.stop();
		}
	}
}
