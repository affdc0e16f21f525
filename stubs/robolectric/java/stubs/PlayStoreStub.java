// Stand-in for the Play store's in-app billing service (the Play store is not rebuilt): billing is
// supported, there are no products and no owned purchases, and a buy request is not OK, until a
// test's own call gives it products, owned purchases (purchase JSON with its signature) or a
// purchase to answer. Consumed tokens are kept.
package stubs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PlayStoreStub extends IInAppBillingService.Stub {

	private static final int RESULT_OK = 0;
	private static final int RESULT_ITEM_UNAVAILABLE = 4;

	private final Context context;
	private final Map<String, String> products = new LinkedHashMap<String, String>();
	private final ArrayList<String> ownedSkus = new ArrayList<String>();
	private final ArrayList<String> ownedData = new ArrayList<String>();
	private final ArrayList<String> ownedSignatures = new ArrayList<String>();
	private String sellableSku;
	public final List<String> consumedTokens = Collections.synchronizedList(new ArrayList<String>());

	public PlayStoreStub(Context context) {
		this.context = context;
	}

	public void addProduct(String productId, String title, String price) throws Exception {
		products.put(productId, new JSONObject().put("productId", productId).put("title", title).put("price", price).toString());
	}

	public void addOwned(String sku, String purchaseData, String signature) {
		ownedSkus.add(sku);
		ownedData.add(purchaseData);
		ownedSignatures.add(signature);
	}

	/** A buy request for this sku answers OK with a buy intent. */
	public void sell(String sku) {
		sellableSku = sku;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return RESULT_OK;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> asked = skusBundle.getStringArrayList("ITEM_ID_LIST");
		ArrayList<String> details = new ArrayList<String>();
		for (String productId : asked) {
			if (products.containsKey(productId)) {
				details.add(products.get(productId));
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		if (sku.equals(sellableSku)) {
			answer.putInt("RESPONSE_CODE", RESULT_OK);
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, new Intent("buy." + sku), 0));
		} else {
			answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
		}
		return answer;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(ownedSkus));
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(ownedData));
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(ownedSignatures));
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		consumedTokens.add(purchaseToken);
		return RESULT_OK;
	}
}
