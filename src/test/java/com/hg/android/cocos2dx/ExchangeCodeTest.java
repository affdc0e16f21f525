package com.hg.android.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.jallatro.ninjaherocats.qq.R;
import com.pxiaoao.GameClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import stubs.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class ExchangeCodeTest {

	private static final String CDKEY = "com.hg.ninjaherocatsfree.gifs_pack_cdkey_01";

	private Dialog openDialog() {
		Application.requestPurchase("MyBilling", CDKEY);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("输入兑换码", shadowOf(dialog).getTitle());
		return dialog;
	}

	private void exchange(Dialog dialog, String code) {
		((EditText) dialog.findViewById(R.id.editeText)).setText(code);
		dialog.findViewById(R.id.btn_OK).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anAddedCodeIsRewardedOnce() throws Exception {
		Harness.launch();
		GameClient.getInstance().addExchangeCode("NINJA-2", "2");
		Dialog dialog = openDialog();
		exchange(dialog, "NINJA-2");
		assertEquals("paySuccess[MyBilling, com.hg.ninjaherocatsfree.gifs_pack_cdkey_02]", NativeGame.calls().get(0).toString());
		assertEquals("获得2000金鱼", ShadowToast.getTextOfLatestToast());
		assertTrue(!dialog.isShowing());

		Dialog again = openDialog();
		exchange(again, "NINJA-2");
		assertEquals("领取失败!!", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		exchange(again, "");
		assertEquals("领取失败!!", ShadowToast.getTextOfLatestToast());
		assertTrue(again.isShowing());
	}

	@Test
	public void closingTheDialogAnswersPayFail() throws Exception {
		Harness.launch();
		Dialog dialog = openDialog();
		dialog.findViewById(R.id.btn_close).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!dialog.isShowing());
		assertEquals("[payFail[MyBilling, " + CDKEY + "]]", NativeGame.calls().toString());
	}
}
