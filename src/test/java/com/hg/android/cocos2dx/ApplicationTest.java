/*
 * Robolectric tests of the game's Application activity and its helpers. The first checks that
 * lifecycle steps, activity results and the back key reach listeners registered with
 * PluginRegistry, in order. The second checks that getDeviceInfo falls back to the Wi-Fi MAC when
 * the telephony device id is missing. The third builds a real certificate with the JDK's keytool
 * and installs it as the package signature. It then checks CheckMd5's digest against one computed
 * independently.
 */
package com.hg.android.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.hg.android.cocos2dx.hgutil.IActivityLifecycleListener;
import com.hg.android.cocos2dx.hgutil.IActivityResultListener;
import com.hg.android.cocos2dx.hgutil.IBackkeyListener;
import com.hg.android.cocos2dx.hgutil.PluginRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

	/**
	 * Records each callback it hears as a short string, so one list comparison checks both which
	 * callbacks arrived and in what order.
	 */
	static class Recorder implements IActivityLifecycleListener, IActivityResultListener, IBackkeyListener {
		final List<String> heard = new ArrayList<String>();
		public void onCreate() { heard.add("create"); }
		public void onStart() { heard.add("start"); }
		public void onRestart() { heard.add("restart"); }
		public void onResume() { heard.add("resume"); }
		public void onPause() { heard.add("pause"); }
		public void onStop() { heard.add("stop"); }
		public void onDestroy() { heard.add("destroy"); }
		public void onActivityResult(int requestCode, int resultCode, Intent data) { heard.add("result " + requestCode + " " + resultCode); }
		/**
		 * Returns false, so the test also shows what onKeyDown reports when the only back-key
		 * listener does not take the key.
		 */
		public boolean onBackPressed() { heard.add("back"); return false; }
	}

	@Test
	public void lifeCycleResultsAndBackKeyReachTheRegisteredListeners() throws Exception {
		Recorder recorder = new Recorder();
		PluginRegistry.registerActivityLifecycleListener(recorder);
		PluginRegistry.registerBackkeyListener(recorder);
		// The returned request code is what routes results to this listener; it is also the handle
		// used to unregister it.
		int code = PluginRegistry.registerActivityResultListener(recorder);
		try {
			ActivityController<Application> game = Harness.launch();
			// A trip to the background and back, which should add pause, stop, restart, start and
			// resume after launch's create, start and resume.
			game.pause().stop().restart().resume();
			game.get().onActivityResult(code, 5, null);
			// A result under a different request code must not reach the recorder, which is why
			// only "result code 5" appears in the expected list.
			game.get().onActivityResult(code + 1, 6, null);
			// The test expects onKeyDown to report the back key as handled even though the
			// recorder returned false.
			assertTrue(game.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			game.pause().stop().destroy();
			assertEquals("[create, start, resume, pause, stop, restart, start, resume, result " + code
					+ " 5, back, pause, stop, destroy]", recorder.heard.toString());
		} finally {
			// Registration goes through static calls, so it outlives this test; the recorder is
			// removed even when an assertion fails. The result listener is removed by its code,
			// not by the object.
			PluginRegistry.unregisterActivityLifecycleListener(recorder);
			PluginRegistry.unregisterBackkeyListener(recorder);
			PluginRegistry.unregisterActivityResultListener(code);
		}
	}

	@Test
	public void deviceInfoFallsBackToTheMacWithoutADeviceId() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(null);
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// The MAC is set on the connection info that WifiManager hands out, which is where
		// getDeviceInfo is expected to read "mac" from.
		shadowOf(wifi.getConnectionInfo()).setMacAddress("00:11:22:33:44:55");
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		shadowOf(tm).setDeviceId("860000000000001");
		JSONObject withId = new JSONObject(Application.getDeviceInfo(context));
		assertEquals("00:11:22:33:44:55", withId.getString("mac"));
		assertEquals("860000000000001", withId.getString("device_id"));

		// Without a device id, device_id is expected to hold the MAC string itself.
		shadowOf(tm).setDeviceId(null);
		JSONObject withoutId = new JSONObject(Application.getDeviceInfo(context));
		assertEquals("00:11:22:33:44:55", withoutId.getString("device_id"));
	}

	@Test
	public void signingDigestIsTheMd5OfTheCertificatesDetailsAndKey() throws Exception {
		File store = File.createTempFile("signing", ".p12");
		// createTempFile leaves an empty file at the path; deleting it lets keytool create a new
		// keystore there instead of trying to read an empty one.
		store.delete();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "app", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Ninja Cats, O=Test",
				"-validity", "1", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret")
				.redirectErrorStream(true).start();
		// A nonzero exit means keytool made no keystore, so the test stops here, before trying to
		// load it.
		assertEquals(0, keytool.waitFor());
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(new FileInputStream(store), "secret".toCharArray());
		X509Certificate cert = (X509Certificate) keyStore.getCertificate("app");
		store.delete();

		Context context = RuntimeEnvironment.getApplication();
		PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
		// The package's signatures are replaced with this one certificate, which getSingInfo is
		// expected to read.
		info.signatures = new Signature[] { new Signature(cert.getEncoded()) };

		// algorithm name, public key text, serial number, subject and key, uppercased
		X509Certificate parsed = (X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509")
				.generateCertificate(new java.io.ByteArrayInputStream(cert.getEncoded()));
		// The input is built from a freshly parsed copy of the certificate, with the same string
		// passed to getSingInfo added at the end before the whole text is uppercased.
		String text = (parsed.getSigAlgName() + parsed.getPublicKey().toString() + parsed.getSerialNumber()
				+ parsed.getSubjectDN() + "iisnglepqsdgetttl").toUpperCase();
		// A signum of 1 keeps the digest positive, and %032x pads it to 32 lowercase hex digits,
		// so a digest with leading zero bytes still matches.
		String expected = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
		assertEquals(expected, new CheckMd5().getSingInfo("iisnglepqsdgetttl", context));
	}
}
