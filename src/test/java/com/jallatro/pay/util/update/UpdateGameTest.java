/*
 * Tests the update check that runs at each launch. UpdateGame.updateSendUrl points at a ServerStub
 * whose JSON answer decides whether a dialog appears. Accepting the dialog enqueues a
 * DownloadManager request and keeps its id and url in the "downloadcomplete" preferences. A
 * download-complete broadcast carrying that id, and no other, starts the package installer.
 */
package com.jallatro.pay.util.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.hg.android.cocos2dx.Harness;
import com.jallatro.ninjaherocats.qq.R;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class UpdateGameTest {

	private ServerStub server;

	@Before
	public void startServer() throws Exception {
		server = new ServerStub();
		// The static field is set before each launch so the check asks this test's stub.
		UpdateGame.updateSendUrl = server.url("/update");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void anUpdateIsShownDownloadedAndInstalledWhenComplete() throws Exception {
		final String apk = server.url("/apk/ninjacats-2.0.apk");
		// "up":true asks for an update, and "url" is the apk the accepted dialog must download.
		server.answer("/update", "{\"up\":true,\"title\":\"2.0\",\"url\":\"" + apk
				+ "\",\"type\":\"1.0\",\"items\":\"12M\",\"name\":\"new levels\"}");
		Harness.launch();
		String request = server.await("/update?", 5000);
		// The first launch asks once, with version=1, empty gid and app, and ope=0.
		assertEquals("/update?pname=com.jallatro.ninjaherocats.qq&version=1&gid=&app=&ope=0", request);
		// The dialog appears only after the answer arrives, so the test waits for it.
		Harness.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog.findViewById(R.id.updateDialog_btn_close));

		final Context context = RuntimeEnvironment.getApplication();
		final SharedPreferences stored = context.getSharedPreferences("downloadcomplete", 0);
		dialog.findViewById(R.id.updateDialog_btn_ok).performClick();
		Harness.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return stored.contains("apkurl");
			}
		});
		// The key is read as stored, spelled "refernece"; -1 marks a missing id.
		long id = stored.getLong("refernece", -1);
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(apk, shadowOf(shadowOf(manager).getRequest(id)).getUri().toString());
		assertEquals(apk, stored.getString("apkurl", null));

		// A completion for another download (id + 1) must start nothing.
		Intent other = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1);
		context.sendBroadcast(other);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The stored id starts an ACTION_VIEW intent typed as an Android package archive.
		context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
	}

	@Test
	public void noUpdateShowsNothingAndEachStartAsksOnce() throws Exception {
		server.answer("/update", "{\"up\":false}");
		Harness.launch();
		// Each launch sends its own check, and both requests are identical.
		Harness.launch();
		Harness.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.requests().size() == 2;
			}
		});
		assertEquals(server.requests().get(0), server.requests().get(1));
		// The pause and idle give a late dialog time to appear before asserting that none was
		// shown.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
