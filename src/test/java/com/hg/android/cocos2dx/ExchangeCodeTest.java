/*
 * Drives the exchange-code dialog that a purchase request on the main activity opens. openDialog
 * requests the purchase and checks that the code-entry dialog appears. exchange types a code,
 * presses OK, checks that a ProgressDialog is showing while the answer is awaited, then polls the
 * main looper until the expected toast appears. Each test calls Harness.launch first, so the
 * native-call record and the payment state start empty.
 */
package com.hg.android.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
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

	/**
	 * The item id passed to requestPurchase; closing the dialog answers payFail with this id,
	 * while a rewarded code is paid with the _02 id instead.
	 */
	private static final String CDKEY = "com.hg.ninjaherocatsfree.gifs_pack_cdkey_01";

	private Dialog openDialog() {
		Application.requestPurchase("MyBilling", CDKEY);
		// The dialog is shown through the main looper, so the looper is idled before the latest
		// dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("输入兑换码", shadowOf(dialog).getTitle());
		return dialog;
	}

	/** Sends the code, waits for the answer's toast and returns the waiting dialog that OK showed. */
	private Dialog exchange(Dialog dialog, String code, String toast) throws Exception {
		// Cleared so the poll below matches only the toast this exchange raises, not one left from
		// an earlier exchange.
		ShadowToast.reset();
		((EditText) dialog.findViewById(R.id.editeText)).setText(code);
		dialog.findViewById(R.id.btn_OK).performClick();
		// Read right after the click, so the waiting dialog must already be the latest dialog
		// before the answer arrives.
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting instanceof ProgressDialog);
		Harness.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		return waiting;
	}

	@Test
	public void anAddedCodeIsRewardedOnceAndTheWaitingDialogCloses() throws Exception {
		Harness.launch();
		GameClient.getInstance().addExchangeCode("NINJA-2", "2");
		Dialog dialog = openDialog();
		Dialog waiting = exchange(dialog, "NINJA-2", "获得2000金鱼");
		// The code dialog closes some time after the reward toast, so its state is polled rather
		// than asserted at once.
		Harness.idleUntil(() -> !dialog.isShowing());
		assertEquals("paySuccess[MyBilling, com.hg.ninjaherocatsfree.gifs_pack_cdkey_02]", NativeGame.calls().get(0).toString());
		assertTrue(!waiting.isShowing());

		Dialog again = openDialog();
		// A code already used and an empty code each fail with the same toast and hide the waiting
		// dialog, but leave the entry dialog open for another try.
		assertTrue(!exchange(again, "NINJA-2", "领取失败!!").isShowing());
		assertTrue(!exchange(again, "", "领取失败!!").isShowing());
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
