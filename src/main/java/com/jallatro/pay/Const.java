package com.jallatro.pay;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The pay configuration that Payment reads from its asset: the game, which channels are closed,
 * the channels' ids, keys and notify URLs, and each channel's product for a price (in fen).
 */
public class Const implements Serializable {

	private static final long serialVersionUID = 1L;

	public String GameId;
	public String gameName;
	public boolean closeMM;
	public boolean closeCT189;
	public boolean closeUnicomWo;
	public boolean closeAlipay;
	public boolean debug;
	public String mmAppId;
	public String mmAppKey;
	public String ct189PayClientNotifyUrl;
	public String ct189PayAppKey;
	public String unicomWoPayClientNotifyUrl;
	public String unicomWoPayAppKey;
	public HashMap<Integer, String> mmProductCodes = new HashMap<Integer, String>();
	public HashMap<Integer, String> ct189ProductCodes = new HashMap<Integer, String>();
	public HashMap<Integer, String> unicomWoProductNums = new HashMap<Integer, String>();
	public HashMap<Integer, String> unicomWoProductNames = new HashMap<Integer, String>();

	public String getGameName() {
		return gameName;
	}

	public boolean isCloseMM() {
		return closeMM;
	}

	public boolean isCloseCT189() {
		return closeCT189;
	}

	public boolean isCloseUnicomWo() {
		return closeUnicomWo;
	}

	public boolean isCloseAlipay() {
		return closeAlipay;
	}

	public boolean isDebug() {
		return debug;
	}

	public String getMMAPPID() {
		return mmAppId;
	}

	public String getMMAPPKEY() {
		return mmAppKey;
	}

	public String getCT189PayClientNotifyUrl() {
		return ct189PayClientNotifyUrl;
	}

	public String getCT189PayAppKey() {
		return ct189PayAppKey;
	}

	public String getUnicomWoPayClientNotifyUrl() {
		return unicomWoPayClientNotifyUrl;
	}

	public String getUnicomWoPayAppKey() {
		return unicomWoPayAppKey;
	}

	/** The products are keyed by price alone; codeType is not part of the key. */
	public String getMMProductCode(int rmb, String codeType) {
		return mmProductCodes.get(rmb);
	}

	public String getCT189ProductCode(int rmb, String codeType) {
		return ct189ProductCodes.get(rmb);
	}

	public String getUnicomWoProductNum(int rmb, String codeType) {
		return unicomWoProductNums.get(rmb);
	}

	public String getUnicomWoProductName(int rmb, String codeType) {
		return unicomWoProductNames.get(rmb);
	}
}
