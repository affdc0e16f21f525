// Stand-in for the native game library (libmain.so, the game itself, not rebuilt): Robolectric
// shadows of every class that declares native methods. Each native call is recorded, with its
// arguments, in one list that tests and the launcher read; a native method that returns a value
// returns a plain one (""). robolectric.properties names each shadow.
package stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

public class NativeGame {

	/** One call into the native game: its method name and arguments. */
	public static class Call {
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString() {
			return name + Arrays.deepToString(args);
		}
	}

	private static final List<Call> calls = new ArrayList<Call>();

	static void record(String name, Object... args) {
		synchronized (calls) {
			calls.add(new Call(name, args));
		}
	}

	public static void clear() {
		synchronized (calls) {
			calls.clear();
		}
	}

	/** The calls so far, in order. */
	public static List<Call> calls() {
		synchronized (calls) {
			return new ArrayList<Call>(calls);
		}
	}

	/** The calls of that name so far, in order. */
	public static List<Call> calls(String name) {
		List<Call> named = new ArrayList<Call>();
		for (Call call : calls()) {
			if (call.name.equals(name)) {
				named.add(call);
			}
		}
		return named;
	}

	/**
	 * Robolectric runs this shadow's methods in place of the game activity's native methods, so no
	 * native game code runs: each call is only added to the shared list and the game reacts to
	 * nothing.
	 */
	@Implements(com.hg.android.cocos2dx.Application.class)
	public static class ShadowGameActivity extends ShadowActivity {
		@Implementation
		protected static void paySuccess(String module, String item) {
			record("paySuccess", module, item);
		}

		@Implementation
		protected static void payFail(String module, String item) {
			record("payFail", module, item);
		}
	}

	@Implements(com.hg.android.cocos2dx.hgutil.BillingManager.class)
	public static class ShadowBillingManager {
		@Implementation
		protected static void jniFireOnInAppPurchaseSupported(String moduleIdentifier, boolean supported) {
			record("jniFireOnInAppPurchaseSupported", moduleIdentifier, supported);
		}

		@Implementation
		protected static void jniFireOnReceivedItemInformation(String moduleIdentifier, String itemName, String itemIdentifier, String priceString) {
			record("jniFireOnReceivedItemInformation", moduleIdentifier, itemName, itemIdentifier, priceString);
		}

		@Implementation
		protected static void jniFireOnReceivedItemInformationFinished(String moduleIdentifier) {
			record("jniFireOnReceivedItemInformationFinished", moduleIdentifier);
		}

		@Implementation
		protected static void jniFireOnRestoreTransaction(String moduleIdentifier, String itemIdentifier) {
			record("jniFireOnRestoreTransaction", moduleIdentifier, itemIdentifier);
		}

		@Implementation
		protected static void jniFireOnCompleteTransaction(String moduleIdentifier, String itemIdentifier) {
			record("jniFireOnCompleteTransaction", moduleIdentifier, itemIdentifier);
		}

		@Implementation
		protected static void jniFireOnFailedTransaction(String moduleIdentifier, String itemIdentifier, int error) {
			record("jniFireOnFailedTransaction", moduleIdentifier, itemIdentifier, error);
		}

		@Implementation
		protected static void paySuccess(String moduleIdentifier, String itemIdentifier) {
			record("paySuccess", moduleIdentifier, itemIdentifier);
		}
	}

	/**
	 * The shadowed class is named by a string rather than by a class literal, but it is replaced
	 * the same way, so a dialog button click reaches no native code and is only recorded.
	 */
	@Implements(className = "com.hg.android.cocos2dx.hgutil.DialogManager")
	public static class ShadowDialogManager {
		@Implementation
		protected static void jniFireOnDialogButtonClicked(String identifier, int buttonIndex) {
			record("jniFireOnDialogButtonClicked", identifier, buttonIndex);
		}
	}

	@Implements(com.hg.android.cocos2dx.hgutil.InputManager.class)
	public static class ShadowInputManager {
		@Implementation
		protected static void jniFireOnDeviceConnected(String module, String deviceId, String deviceName, String vendorId, String productId) {
			record("jniFireOnDeviceConnected", module, deviceId, deviceName, vendorId, productId);
		}

		@Implementation
		protected static void jniFireOnDeviceDisconnected(String module, String deviceId) {
			record("jniFireOnDeviceDisconnected", module, deviceId);
		}

		@Implementation
		protected static void jniFireOnButtonPressed(String module, String deviceId, int scanCode, int keyCode) {
			record("jniFireOnButtonPressed", module, deviceId, scanCode, keyCode);
		}

		@Implementation
		protected static void jniFireOnButtonReleased(String module, String deviceId, int scanCode, int keyCode) {
			record("jniFireOnButtonReleased", module, deviceId, scanCode, keyCode);
		}

		@Implementation
		protected static void jniFireOnAxisChanged(String module, String deviceId, int axis, float value) {
			record("jniFireOnAxisChanged", module, deviceId, axis, value);
		}

		/**
		 * The native game library would work out this vendor id. This stub ignores its three
		 * arguments, records the call and always returns an empty string.
		 */
		@Implementation
		protected static String jniGetNativeVendorId(String module, String deviceName, int sameDeviceCount) {
			record("jniGetNativeVendorId", module, deviceName, sameDeviceCount);
			return "";
		}

		/**
		 * As with the vendor id, any product id asked for comes back as an empty string, whatever
		 * the device name or count passed in.
		 */
		@Implementation
		protected static String jniGetNativeProductId(String module, String deviceName, int sameDeviceCount) {
			record("jniGetNativeProductId", module, deviceName, sameDeviceCount);
			return "";
		}

		@Implementation
		protected static void jniResetKeys(String module) {
			record("jniResetKeys", module);
		}
	}

	@Implements(com.hg.android.cocos2dx.hgutil.InterstitialManager.class)
	public static class ShadowInterstitialManager {
		@Implementation
		protected static void jniFireOnInterstitialReceived(String moduleIdentifier) {
			record("jniFireOnInterstitialReceived", moduleIdentifier);
		}

		@Implementation
		protected static void jniFireOnRewardedInterstitialReceived(String moduleIdentifier, int reward) {
			record("jniFireOnRewardedInterstitialReceived", moduleIdentifier, reward);
		}

		@Implementation
		protected static void jniFireOnRewardedInterstitialFinished(String moduleIdentifier, int reward) {
			record("jniFireOnRewardedInterstitialFinished", moduleIdentifier, reward);
		}

		@Implementation
		protected static void jniFireOnFailedToReceiveInterstitial(String moduleIdentifier, int errorCode) {
			record("jniFireOnFailedToReceiveInterstitial", moduleIdentifier, errorCode);
		}

		@Implementation
		protected static void jniFireOnPresentInterstitial(String moduleIdentifier) {
			record("jniFireOnPresentInterstitial", moduleIdentifier);
		}

		@Implementation
		protected static void jniFireOnInterstitialDismissed(String moduleIdentifier) {
			record("jniFireOnInterstitialDismissed", moduleIdentifier);
		}

		@Implementation
		protected static void jniFireOnLeaveApplication(String moduleIdentifier) {
			record("jniFireOnLeaveApplication", moduleIdentifier);
		}
	}

	@Implements(com.hg.android.cocos2dx.hgutil.MediaPlayerListener.class)
	public static class ShadowMediaPlayerListener {
		/**
		 * These are instance methods, not static ones. The native pointer argument is only
		 * recorded and never used, so no native completion or error handler runs.
		 */
		@Implementation
		protected void nativeOnCompletion(long native_ptr) {
			record("nativeOnCompletion", native_ptr);
		}

		@Implementation
		protected void nativeOnError(long native_ptr, int what, int extra) {
			record("nativeOnError", native_ptr, what, extra);
		}
	}

	@Implements(com.hg.android.cocos2dx.hgutil.SocialGamingManager.class)
	public static class ShadowSocialGamingManager {
		@Implementation
		protected static void IsShowDialog(int value) {
			record("IsShowDialog", value);
		}

		@Implementation
		protected static void jniFireOnLogin(String moduleIdentifier, String username) {
			record("jniFireOnLogin", moduleIdentifier, username);
		}

		@Implementation
		protected static void jniFireOnLoginFailed(String moduleIdentifier) {
			record("jniFireOnLoginFailed", moduleIdentifier);
		}

		@Implementation
		protected static void jniFireOnLogout(String moduleIdentifier) {
			record("jniFireOnLogout", moduleIdentifier);
		}

		@Implementation
		protected static void jniFireOnFailedToSubmitScore(String moduleIdentifier, String category, long value) {
			record("jniFireOnFailedToSubmitScore", moduleIdentifier, category, value);
		}

		@Implementation
		protected static void jniFireOnScoreSubmitted(String moduleIdentifier, String category, long value, boolean broken) {
			record("jniFireOnScoreSubmitted", moduleIdentifier, category, value, broken);
		}

		@Implementation
		protected static void ReceivedScores(String moduleIdentifier, String category, com.hg.android.cocos2dx.hgutil.SocialGamingScore[] scores) {
			record("ReceivedScores", moduleIdentifier, category, scores);
		}

		@Implementation
		protected static void jniFireOnReceivedScores(String moduleIdentifier, String category, com.hg.android.cocos2dx.hgutil.SocialGamingScore[] scores) {
			record("jniFireOnReceivedScores", moduleIdentifier, category, scores);
		}

		@Implementation
		protected static void jniFireOnFailedToReceiveScores(String moduleIdentifier, String category) {
			record("jniFireOnFailedToReceiveScores", moduleIdentifier, category);
		}

		@Implementation
		protected static void jniFireOnFailedToSubmitAchievement(String moduleIdentifier, String achievement) {
			record("jniFireOnFailedToSubmitAchievement", moduleIdentifier, achievement);
		}

		@Implementation
		protected static void jniFireOnAchievementSubmitted(String moduleIdentifier, String achievement) {
			record("jniFireOnAchievementSubmitted", moduleIdentifier, achievement);
		}

		@Implementation
		protected static void jniFireOnAchievementEarned(String moduleIdentifier, String achievement) {
			record("jniFireOnAchievementEarned", moduleIdentifier, achievement);
		}

		@Implementation
		protected static void jniFireOnFailedToReceiveAchievements(String moduleIdentifier) {
			record("jniFireOnFailedToReceiveAchievements", moduleIdentifier);
		}

		@Implementation
		protected static void jniFireOnReceivedAchievements(String moduleIdentifier, com.hg.android.cocos2dx.hgutil.SocialGamingAchievement[] achievements) {
			record("jniFireOnReceivedAchievements", moduleIdentifier, achievements);
		}

		@Implementation
		protected static void jniCreatePlayer(String playerId, String username, String url) {
			record("jniCreatePlayer", playerId, username, url);
		}

		@Implementation
		protected static void jniFireOnAvatarLoaded(String moduleIdentifier, String player, byte[] image) {
			record("jniFireOnAvatarLoaded", moduleIdentifier, player, image);
		}

		@Implementation
		protected static void jniFireOnClosedUI(String moduleIdentifier) {
			record("jniFireOnClosedUI", moduleIdentifier);
		}

		@Implementation
		protected static void jniFireOnFailedToSendRequest(String moduleIdentifier, boolean canceled) {
			record("jniFireOnFailedToSendRequest", moduleIdentifier, canceled);
		}

		@Implementation
		protected static void jniFireOnRequestSent(String moduleIdentifier) {
			record("jniFireOnRequestSent", moduleIdentifier);
		}

		@Implementation
		protected static void jniFireOnFailedToAcceptRequest(String moduleIdentifier, String request) {
			record("jniFireOnFailedToAcceptRequest", moduleIdentifier, request);
		}

		@Implementation
		protected static void jnifireOnRequestAccepted(String moduleIdentifier, String request) {
			record("jnifireOnRequestAccepted", moduleIdentifier, request);
		}

		@Implementation
		protected static void jniFireOnFailedToDismissRequest(String moduleIdentifier, String request) {
			record("jniFireOnFailedToDismissRequest", moduleIdentifier, request);
		}

		@Implementation
		protected static void jniFireOnRequestDismissed(String moduleIdentifier, String request) {
			record("jniFireOnRequestDismissed", moduleIdentifier, request);
		}

		@Implementation
		protected static void jniFireOnFailedToReceiveRequests(String moduleIdentifier) {
			record("jniFireOnFailedToReceiveRequests", moduleIdentifier);
		}

		@Implementation
		protected static void jniFireOnReceivedRequests(String moduleIdentifier, String[] requests) {
			record("jniFireOnReceivedRequests", moduleIdentifier, requests);
		}

		@Implementation
		protected static void jniFireOnRequestReceived(String moduleIdentifier, String request) {
			record("jniFireOnRequestReceived", moduleIdentifier, request);
		}

		@Implementation
		protected static void jniFireOnRequestRemoved(String moduleIdentifier, String request) {
			record("jniFireOnRequestRemoved", moduleIdentifier, request);
		}

		@Implementation
		protected static void jniFireOnRequestsSelected(String moduleIdentifier, String[] requests, boolean accepted) {
			record("jniFireOnRequestsSelected", moduleIdentifier, requests, accepted);
		}

		@Implementation
		protected static void jniCreateNativeRequest(String moduleIdentifier, String requestIdentifier, String sender, String receiver, int type, byte[] data, boolean consumed) {
			record("jniCreateNativeRequest", moduleIdentifier, requestIdentifier, sender, receiver, type, data, consumed);
		}
	}

	@Implements(com.hg.android.cocos2dx.hgutil.VirtualCurrencyManager.class)
	public static class ShadowVirtualCurrencyManager {
		@Implementation
		protected static void jniFireOnCoinsEarned(String synonym, int value) {
			record("jniFireOnCoinsEarned", synonym, value);
		}

		@Implementation
		protected static void jniFireOnOfferwallClosed(String synonym) {
			record("jniFireOnOfferwallClosed", synonym);
		}
	}
}
