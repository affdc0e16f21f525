// Stand-in for China Mobile's MM billing SDK (mm.purchasesdk): the carrier's billing service is
// not rebuilt. Every order answers unpaid (401, cancelled by the user) through the listener the
// caller gave; only a test's own call to answerNextOrder makes the next order answer otherwise.
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class Purchase {

	public static final int INIT_OK = 100;
	public static final int ORDER_CANCELLED = 401;

	private static Purchase instance;
	private static int nextOrderCode = ORDER_CANCELLED;

	private String appId;

	public static synchronized Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	/** For tests: the code that the next order answers (102, 104 or 1001 are paid). */
	public static void answerNextOrder(int code) {
		nextOrderCode = code;
	}

	public void setAppInfo(String appId, String appKey, int authType) {
		this.appId = appId;
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	public String order(Context context, String payCode, int count, String userData, boolean nextCycle,
			OnPurchaseListener listener) {
		int code = nextOrderCode;
		nextOrderCode = ORDER_CANCELLED;
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("Paycode", payCode);
		result.put("UserData", userData);
		listener.onBillingFinish(code, result);
		return null;
	}

	public static String getReason(int code) {
		return code == ORDER_CANCELLED ? "用户取消" : "计费失败(" + code + ")";
	}
}
