// Stand-in for the device that hosts the app: starts the app under Robolectric and prints what a
// user would see and what went out. It does the host's part and no more: it starts the server
// stand-in on loopback and points every server setting at it, binds the Play store stand-in,
// launches LogActivity, lets the splash time pass and follows the started intent to the game
// activity. Not named like a test, so a plain `mvn test` skips it; the README's start command runs
// it.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.LogActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		ServerStub server = new ServerStub();
		System.setProperty("message.server.url", server.url("/message"));
		System.setProperty("update.server.url", server.url("/update"));
		System.setProperty("mm.errorcode.url", server.url("/errorcode"));
		System.setProperty("rewards.server.url", server.url(""));
		server.answer("/update", "{\"up\":false}");
		server.answer("/message", "{\"result\":0}");

		Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		billing.setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(billing,
				new ComponentName("com.android.vending", "InAppBillingService"),
				new PlayStoreStub(RuntimeEnvironment.getApplication()));

		LogActivity splash = Robolectric.buildActivity(LogActivity.class).setup().get();
		System.out.println("== Splash (LogActivity, layout log)");
		print(splash, splash.getWindow().getDecorView().findViewById(android.R.id.content), "  ");

		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("== After 1.5 s the splash " + (splash.isFinishing() ? "finished" : "stayed")
				+ " and started " + next.getComponent().getClassName());

		Application game = Robolectric.buildActivity(Application.class, next).setup().get();
		System.out.println("== Game activity (Application) view tree");
		print(game, game.getWindow().getDecorView().findViewById(android.R.id.content), "  ");

		server.await("/message?msgid=login_1", 5000);
		server.await("/update", 5000);
		ShadowLooper.idleMainLooper();
		System.out.println("== Calls that reached the native game" + (NativeGame.calls().isEmpty() ? ": none" : ""));
		for (NativeGame.Call call : NativeGame.calls()) {
			System.out.println("  " + call);
		}
		System.out.println("== Requests that reached the server stand-in");
		for (String request : server.requests()) {
			System.out.println("  " + request);
		}
		server.stop();
	}

	private static void print(Activity activity, View view, String indent) {
		String line = indent + view.getClass().getSimpleName();
		if (view.getId() != View.NO_ID) {
			try {
				line += " id/" + activity.getResources().getResourceEntryName(view.getId());
			} catch (Exception e) {
				line += " id " + view.getId();
			}
		}
		if (view instanceof TextView) {
			line += " \"" + ((TextView) view).getText() + "\"";
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(activity, group.getChildAt(i), indent + "  ");
			}
		}
	}
}
