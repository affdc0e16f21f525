/*
 * Loads a payment config and an appid from the activity's assets, then picks one APay backend from
 * the SIM value that PubUtils.getIMSI returns and the close flags in that config. pay and
 * payByAlipay share the payCode, payRmb and payTimes fields to turn away rapid repeat requests,
 * show a blocking progress dialog and hand the request to a backend, which calls
 * closeProgressDialog when it reports. getInstance must run first, because config stays null until
 * it does.
 */
package com.jallatro.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;

import com.jallatro.pay.alipay.Alipay;
import com.jallatro.pay.ct189.CT189Pay;
import com.jallatro.pay.mm.MmPay;
import com.jallatro.pay.unicomwopay.UnicomWoPay;
import com.jallatro.pay.util.GetChannel;
import com.jallatro.pay.util.PubUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ObjectInputStream;

public class Payment {

	private static final String TAG = "XOPayment";
	/**
	 * Built once by getInstance; later calls return it unchanged and ignore their Activity and
	 * ctOpenPay arguments.
	 */
	static Payment instance;

	Activity activity;
	APay payInstance;
	APay alipayInstance;
	ProgressDialog mpDialog;
	/**
	 * Stays 0 until init's posted Runnable runs; there the values 1, 2 and 3 select MmPay,
	 * UnicomWoPay and CT189Pay.
	 */
	int imsi = 0;
	boolean simCardReady = true;
	public static Const config;
	public final static String version = "1.1.9";
	public static String appid;
	private static boolean closeMM = false;
	private static boolean closeCT = false;
	private static boolean closeUnicomWo = false;
	private static boolean closeAlipay = false;
	private static boolean debug = false;
	public static String subChannleId = "";
	private static int ctOpenPayType = -1;
	/**
	 * Repeating key that is XORed over the config asset; its length sets the key cycle.
	 */
	private final static byte[] KEYVALUE = "=+@j.&6^)(0-=+6^)@".getBytes();

	private Payment() {
	}

	/**
	 * An exception in any step is only printed, and the partly set up instance stays cached, so
	 * later calls do not retry.
	 */
	public static Payment getInstance(Activity ac, int ctOpenPay) {
		if (instance == null) {
			System.out.println(TAG
					+ "null instance...version:" + Payment.version);
			instance = new Payment();
			instance.activity = ac;
			ctOpenPayType = ctOpenPay;
			try {
				// initConfig must come before init, because init reads the close flags that
				// initConfig sets.
				instance.initConfig();
				instance.init();
				subChannleId = new GetChannel().GetChannelCode(ac);
			} catch (Exception e) {
				System.out.println(TAG + "config init error");
				e.printStackTrace();
			}
		}
		return instance;
	}

	/**
	 * Decodes the asset byte by byte into baos, deserializes the result as a Const and reads the
	 * appid; any failure is caught here, leaving config, appid and the flags as they were.
	 */
	private void initConfig() throws Exception {
		try {
			int pos = 0;
			int bufferLength = 1024;
			int keyLen = KEYVALUE.length;

			byte[] buffer = new byte[bufferLength];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataInputStream encryptdis = new DataInputStream(instance.activity
					.getAssets().open("xo.const.bin2"));
			int len = 0;
			// The config asset is XOR-encoded with a repeating key
			while ((len = encryptdis.read(buffer)) != -1) {
				for (int i = 0; i < len; i++) {
					buffer[i] = (byte) (buffer[i] ^ KEYVALUE[pos]);
					// pos carries over between 1024-byte reads, so byte 1030 of the asset is XORed
					// with KEYVALUE[1030 % keyLen], not with a key restarted at each read.
					pos++;
					if (pos == keyLen)
						pos = 0;
					baos.write(buffer[i]);
				}
			}
			encryptdis.close();

			ByteArrayInputStream bais = new ByteArrayInputStream(baos
					.toByteArray());
			ObjectInputStream encryptois = new ObjectInputStream(bais);
			Payment.config = (Const) encryptois.readObject();
			baos.close();
			encryptois.close();

			DataInputStream appidStream = new DataInputStream(instance.activity
					.getAssets().open("xo.appid"));
			byte[] appidBuffer = new byte[bufferLength];
			// A single read of at most 1024 bytes; for an empty asset it returns -1, the String
			// constructor throws, and the catch leaves appid and the flags unset.
			int appidLen = appidStream.read(appidBuffer);
			Payment.appid = new String(appidBuffer, 0, appidLen);
			appidStream.close();

			System.out.println(TAG + "config init getGameName:"
					+ Payment.config.getGameName());
			System.out.println(TAG + "config init getAppid:"
					+ Payment.appid);

			// Copied into statics so that init and the static getters work without touching
			// config.
			Payment.closeMM = Payment.config.isCloseMM();
			Payment.closeCT = Payment.config.isCloseCT189();
			Payment.closeUnicomWo = Payment.config.isCloseUnicomWo();
			Payment.closeAlipay = Payment.config.isCloseAlipay();
			Payment.debug = Payment.config.isDebug();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {

		// The Handler binds to the calling thread's Looper, so the Runnable runs after getInstance
		// has returned; until then payInstance is null and pay reports code 2.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				Payment.this.imsi = PubUtils.getIMSI(activity);
				Payment.this.simCardReady = PubUtils.simCardReady(activity);
				System.out.println(Payment.TAG
						+ "init instance imsi :" + Payment.this.imsi
						+ ",simcardReady" + Payment.this.simCardReady);
				System.out.println(Payment.TAG + "mm=" + Payment.closeMM);
				// Only one carrier backend is chosen; Alipay is the fallback when no open carrier
				// matches, and alipayInstance is created separately below.
				if (Payment.this.imsi == 1 && !Payment.closeMM) {
					initMM();
				} else if (imsi == 2 && !Payment.closeUnicomWo) {
					initUnionComWO();
				} else if (imsi == 3 && !Payment.closeCT) {
					initCt189();
				} else if (!Payment.closeAlipay) {
					initAlipayForSDK();
				}
				if (!Payment.closeAlipay) {
					initAlipay();
				}
			}
		});
	}

	private void initAlipayForSDK() {
		payInstance = new Alipay(activity, Payment.instance);
	}

	/**
	 * Idempotent: an existing alipayInstance is kept.
	 */
	public void initAlipay() {
		if (alipayInstance == null) {
			alipayInstance = new Alipay(activity, Payment.instance);
		}
	}

	public void initMM() {
		payInstance = new MmPay(activity, Payment.instance);
	}

	public void initCt189() {
		payInstance = new CT189Pay(activity, Payment.instance);
	}

	public void initUnionComWO() {
		payInstance = new UnicomWoPay(activity, Payment.instance);
	}

	/**
	 * Reports code 2 when no backend exists and code 3 when throttled; throttling is skipped when
	 * imsi is 1. With the default 1000 ms intervals, a repeat of the same codeType and rmb sent
	 * 500 ms after the last accepted call gets code 3, and one sent 1000 ms after goes through.
	 */
	public void pay(int payNumber, int rmb, String codeType, String xo,
			PayCallback payCallback) {
		long nowTimes = System.currentTimeMillis();
		if (payInstance == null) {
			payCallback.payResult(payNumber, 2, "计费对象获取失败！");
		} else if (imsi != 1 && payCode.equals(codeType) && payRmb == rmb
				&& nowTimes - payTimes < payTimeInterval30s) {
			payCallback.payResult(payNumber, 3, "计费失败,时间间隔小于"
					+ payTimeInterval30sShow + "！");
		} else if (imsi != 1
				&& (!payCode.equals(codeType) || payRmb != rmb)
				&& nowTimes - payTimes < payTimeInterval5s) {
			payCallback.payResult(payNumber, 3, "计费失败,时间间隔小于"
					+ payTimeInterval5sShow + "！");
		} else {
			showProcessDialog();
			// xo must not be null; an empty xo is replaced by appid.
			if (xo.equals(""))
				xo = appid;
			payCode = codeType;
			payRmb = rmb;
			// The timestamp is taken when the request is sent, not when it succeeds.
			updatePayTimes(nowTimes);
			payInstance.pay(payNumber, rmb, codeType, xo, appid, payCallback);
		}
	}

	/**
	 * The same throttle as pay, applied whatever the imsi value and sent to alipayInstance.
	 * Reaching the third branch with the same code and rmb means the first interval has passed; a
	 * different code or amount must wait for the second interval.
	 */
	public void payByAlipay(int payNumber, int rmb, String codeType, String xo,
			PayCallback payCallback) {
		long nowTimes = System.currentTimeMillis();
		if (alipayInstance == null)
			payCallback.payResult(payNumber, 2, "计费对象获取失败！");
		else if (payCode.equals(codeType) && payRmb == rmb
				&& nowTimes - payTimes < payTimeInterval30s)
			payCallback.payResult(payNumber, 3, "计费失败,时间间隔小于"
					+ payTimeInterval30sShow + "！");
		else if ((payCode.equals(codeType) && payRmb == rmb)
				|| nowTimes - payTimes >= payTimeInterval5s) {
			showProcessDialog();
			if (xo.equals(""))
				xo = appid;
			payCode = codeType;
			payRmb = rmb;
			updatePayTimes(nowTimes);
			alipayInstance.pay(payNumber, rmb, codeType, xo, appid, payCallback);
		} else {
			payCallback.payResult(payNumber, 3, "计费失败,时间间隔小于"
					+ payTimeInterval5sShow + "！");
		}
	}

	/**
	 * Shared by pay and payByAlipay, so a request accepted on either path throttles the other.
	 */
	private long payTimes = 0;

	/**
	 * Only this interval has a setter; both default to 1000 ms.
	 */
	private long payTimeInterval30s = 1000;
	private String payTimeInterval30sShow = "1秒";

	private String payCode = "";
	private int payRmb = 0;
	private long payTimeInterval5s = 1000;
	private String payTimeInterval5sShow = "1秒";

	public void updatePayTimes(long time) {
		payTimes = time;
	}

	/**
	 * The dialog cannot be cancelled by the user, so every backend result path must call
	 * closeProgressDialog.
	 */
	void showProcessDialog() {
		if (mpDialog == null)
			mpDialog = new ProgressDialog(activity);
		mpDialog.setTitle("等待");
		mpDialog.setMessage("正在支付...");
		mpDialog.setCancelable(false);
		mpDialog.show();
	}

	public void closeProgressDialog() {
		if (mpDialog != null && mpDialog.isShowing())
			mpDialog.dismiss();
		// Cleared so that the next showProcessDialog builds a fresh dialog.
		mpDialog = null;
	}

	public static boolean isDebug() {
		return Payment.debug;
	}

	public static void setDebug(boolean debug) {
		Payment.debug = debug;
	}

	/**
	 * Needs config loaded by getInstance; when loading failed, config is null and this throws
	 * NullPointerException.
	 */
	public static String getGameID() {
		return Payment.config.GameId;
	}

	public static String getAppid() {
		return Payment.appid;
	}

	public static void setCloseAlipay(boolean closeAlipay) {
	}

	/**
	 * Forwards to the selected backend, so init's Runnable must already have run.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		payInstance.onActivityResult(requestCode, resultCode, data);
	}

	public void setPayTimeInterval30s(long timeInterval) {
		payTimeInterval30s = timeInterval;
	}
}
