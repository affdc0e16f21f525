package com.jallatro.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.alipay.sdk.app.PayTask;
import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.Harness;
import com.jallatro.singlegamepay.PaySdk;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.egame.terminal.paysdk.EgamePay;
import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.NativeGame;
import stubs.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	/**
	 * Reports show this item as itemid=shop_4 with price=200.
	 */
	private static final String FISH = "com.hg.ninjaherocatsfree.fish_pack_01";

	private ServerStub server;

	@Before
	public void startServer() throws Exception {
		server = new ServerStub();
		// Set before each launch so status reports reach this test's stub; stopServer points it at
		// a local address again.
		System.setProperty("message.server.url", server.url("/message"));
	}

	@After
	public void stopServer() {
		System.setProperty("message.server.url", "http://127.0.0.1:9/message");
		server.stop();
	}

	private void simOf(String imsi) {
		// Sets the subscriber id through Robolectric's TelephonyManager shadow.
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
	}

	@Test
	public void unpaidOrderAnswersPayFailAndReportsStatus1() throws Exception {
		Harness.launch();
		// With no answer set, PayTask answers 6001, so the order fails and status=1 is reported.
		Application.requestPurchase("MyBilling", FISH);
		assertEquals("payFail[MyBilling, " + FISH + "]", Harness.awaitNative("payFail").toString());
		assertNotNull(server.await("msgid=1&itemid=shop_4&price=200&status=1", 5000));
	}

	@Test
	public void paidOrderAnswersPaySuccessAndReportsStatus0() throws Exception {
		Harness.launch();
		// 9000 makes only this order paid, and status=0 is reported.
		PayTask.answerNextOrder("9000");
		Application.requestPurchase("MyBilling", FISH);
		assertEquals("paySuccess[MyBilling, " + FISH + "]", Harness.awaitNative("paySuccess").toString());
		assertNotNull(server.await("msgid=1&itemid=shop_4&price=200&status=0", 5000));
	}

	@Test
	public void aSecondRequestWithinTwoSecondsFailsAtOnce() throws Exception {
		Harness.launch();
		Application.requestPurchase("MyBilling", FISH);
		Application.requestPurchase("MyBilling", "com.hg.ninjaherocatsfree.revive_pack");
		// The second request fails before the first is answered, so the only recorded call is its
		// payFail.
		assertEquals("[payFail[MyBilling, com.hg.ninjaherocatsfree.revive_pack]]", NativeGame.calls().toString());
	}

	@Test
	public void paymentRefusesTheSameOrderWithinItsIntervalWithCode3() throws Exception {
		Harness.launch();
		final List<String> answers = new ArrayList<String>();
		PayCallback callback = new PayCallback() {
			public void payResult(int payNumber, int code, String msg) {
				answers.add(code + " " + msg);
			}
		};
		PaySdk.showPaySDK("", 200, "fish_pack_01", callback);
		PaySdk.showPaySDK("", 200, "fish_pack_01", callback);
		// The repeat is refused with code 3 at once, before the first order has answered.
		assertEquals("[3 计费失败,时间间隔小于1秒！]", answers.toString());
		Harness.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return answers.size() == 2;
			}
		});
		// The first order answers later with code 1, as a cancelled order.
		assertEquals("1 订购取消", answers.get(1));
	}

	@Test
	public void carrierChannelWithoutAProductForThePriceFailsWithCode2() throws Exception {
		simOf("460030123456789");
		Harness.launch();
		// A fresh Const holds no product code for 200, so the order fails at once with code 2.
		Payment.config = new Const();
		final List<String> answers = new ArrayList<String>();
		PaySdk.showPaySDK("", 200, "fish_pack_01", new PayCallback() {
			public void payResult(int payNumber, int code, String msg) {
				answers.add(code + " " + msg);
			}
		});
		assertEquals("[2 计费代码获取失败！]", answers.toString());
	}

	@Test
	public void telecomOrderIsPaidAndReportedWithItsKey() throws Exception {
		simOf("460030123456789");
		Harness.launch();
		Const config = new Const();
		config.ct189ProductCodes.put(200, "TOOL_FISH1");
		config.ct189PayClientNotifyUrl = server.url("/ct189");
		config.ct189PayAppKey = "ctkey";
		Payment.config = config;
		// Only the next Egame order answers paySuccess.
		EgamePay.answerNextOrderPaid();
		Application.requestPurchase("MyBilling", FISH);
		assertEquals("paySuccess[MyBilling, " + FISH + "]", Harness.awaitNative("paySuccess").toString());

		// The prefix gives the recorded path and query a scheme and host so Uri can read the query
		// parameters.
		Uri report = Uri.parse("http://x" + server.await("/ct189?", 5000));
		assertEquals("200", report.getQueryParameter("amount"));
		assertEquals("TOOL_FISH1", report.getQueryParameter("code"));
		assertEquals("2", report.getQueryParameter("status"));
		// The key is the MD5 of amount, code, status, orderid, userid, appid and the app key
		// joined in that order, e.g. "200" + "TOOL_FISH1" + "2" + …, compared as 32 zero-padded
		// hex digits.
		String signed = "200TOOL_FISH12" + report.getQueryParameter("orderid") + report.getQueryParameter("userid")
				+ report.getQueryParameter("appid") + "ctkey";
		assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8")))),
				report.getQueryParameter("key"));
	}

	@Test
	public void chinaMobileOrderIsPaidAndReportedToTheErrorCodeServer() throws Exception {
		simOf("460001234567890");
		// Set before launch so the China Mobile result report reaches this stub; it is reset at
		// 412.
		System.setProperty("mm.errorcode.url", server.url("/errorcode"));
		Harness.launch();
		Const config = new Const();
		config.mmProductCodes.put(200, "30000800000101");
		Payment.config = config;
		Purchase.answerNextOrder(102);
		Application.requestPurchase("MyBilling", FISH);
		assertEquals("paySuccess[MyBilling, " + FISH + "]", Harness.awaitNative("paySuccess").toString());
		// The report carries the answered code 102 with status=2 for the paid order.
		assertNotNull(server.await("/errorcode?amount=200&code=102&status=2&", 5000));
		System.setProperty("mm.errorcode.url", "http://127.0.0.1:9/errorcode");
	}
}
