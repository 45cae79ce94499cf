/*
 * Tests the credit screens of a logged-in user: the amount history, and the top-up screen with its
 * payment popup, its result toasts and its back answer. Before each test, setUp registers and logs
 * in one user, so every screen here runs with that user's stored userid and keyvalue. Screens are
 * reached by tapping rows on the main screen's personal tab and building the activity from the
 * intent that tap started. The post helper sends actions straight over HTTP, with the same secret
 * pair the app uses, to create an address, a cart row and an order without going through their
 * screens.
 */
package com.wt.monthrebate;

import static com.wt.monthrebate.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.wt.untils.NetUtils;
import com.wt.untils.PreferenceUtils;
import com.wt.untils.Untils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreditTest extends WithServer {

	@Before
	public void setUp() throws Exception {
		// The later post calls read the userid and keyvalue preferences, and these need this login
		// to exist.
		TestSupport.register("13800000008", "小明", "secret8");
		TestSupport.login("13800000008", "secret8");
	}

	@Test
	public void historyIsEmptyUntilAnOrderIsPaid() throws Exception {
		RebateMainActivity main = mainScreen();
		AmountHistoryActivity history = Robolectric.buildActivity(AmountHistoryActivity.class, fromPersonalTab(main, R.id.pRlAmount)).setup().get();
		// Before any order is paid, the history screen shows the "暂无数据！" toast and the empty view.
		idleUntil(() -> "暂无数据！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, history.findViewById(R.id.pRlEmpty).getVisibility());

		// Creates a payable order directly: a default address, one cart row for goods 101 with SKU
		// 1011 at 59.00, and then an order built from that cart row and that address.
		post("addGoodsAddress", "addreName", "小明", "addrePhone", "13800000008", "addStreet", "一号",
				"addreProvince", "北京市", "addreArea", "北京市", "addreRegion", "东城区", "addCode", "100000", "isMoRen", "1");
		post("addCar", "goodsId", "101", "skuID", "1011", "num", "1", "allPrice", "59.00");
		// The user registered in setUp has only the row just added, so index 0 is that row.
		String carId = post("getAllCar").getJSONArray("data").getJSONObject(0).getString("CarId");
		String addressId = post("getaddressOne").getJSONObject("data").getString("addressID");
		String orderId = post("scOrder", "addressId", addressId, "carIds", carId, "allPrice", "59.00").getString("data");

		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		// An order row's pay view is found by its tag, built as "0-", then the order id, then the
		// total. An order id of 7 would give "0-7-59.00".
		String tag = "0-" + orderId + "-59.00";
		idleUntil(() -> orders.findViewById(R.id.expandableListView).findViewWithTag(tag) != null);
		orders.findViewById(R.id.expandableListView).findViewWithTag(tag).performClick();
		// Paying opens a dialog whose save button confirms the payment, and success shows the
		// "支付成功" toast.
		idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnDailogSave) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDailogSave).performClick();
		idleUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));

		// A fresh history screen is built so that it loads again after the payment.
		history = Robolectric.buildActivity(AmountHistoryActivity.class, fromPersonalTab(main, R.id.pRlAmount)).setup().get();
		ListView list = (ListView) history.findViewById(R.id.lvAmountHis);
		// Expects exactly one row for the one payment.
		idleUntil(() -> list.getChildCount() == 1);
		assertEquals(View.GONE, history.findViewById(R.id.pRlEmpty).getVisibility());
		View row = list.getChildAt(0);
		assertEquals("消费", ((TextView) row.findViewById(R.id.tvType)).getText().toString());
		TextView money = (TextView) row.findViewById(R.id.tvMoney);
		assertEquals("59.00元", money.getText().toString());
		// A payment shows as "消费", with the amount plus "元" in #61c4f4 and a time to the minute,
		// in the form 2024-01-31 09:05.
		assertEquals(Color.parseColor("#61c4f4"), money.getCurrentTextColor());
		assertTrue(((TextView) row.findViewById(R.id.tvTime)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
	}

	@Test
	public void topUpGoesThroughAlipayAndShowsItsAnswer() throws Exception {
		RebateMainActivity main = mainScreen();
		IncreaseAmountActivity top = Robolectric.buildActivity(IncreaseAmountActivity.class, fromPersonalTab(main, R.id.pRlIncreaseAmount)).setup().get();
		GridView grid = (GridView) top.findViewById(R.id.gdItem);
		idleUntil(() -> grid.getChildCount() == 3);
		assertEquals("小明", ((TextView) top.findViewById(R.id.tvName)).getText().toString());
		assertEquals("当前额度:1000.00", ((TextView) top.findViewById(R.id.tvIncreaseAmount)).getText().toString());
		ImageView head = (ImageView) top.findViewById(R.id.ivHead);
		// The head image loads asynchronously, so the test waits until the decoded bitmap is 16
		// pixels wide, the width expected of the served picture.
		idleUntil(() -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 16);
		assertEquals("1000元", ((TextView) grid.getChildAt(1).findViewById(R.id.tvAmount)).getText().toString());

		// Tapping the second choice, "1000元", shows the payment popup; its mtvSure view starts a
		// payment.
		grid.getChildAt(1).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		View sure = pop.getContentView().findViewById(R.id.mtvSure);
		// The first payment, made with no status set, ends in "支付失败". Each setNextResultStatus
		// then sets the next payment's answer: "8000" gives "支付结果确认中" and keeps the screen open,
		// while "9000" gives "支付成功" and finishes the screen.
		sure.performClick();
		idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		PayTask.setNextResultStatus("8000");
		sure.performClick();
		idleUntil(() -> "支付结果确认中".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(top.isFinishing());
		PayTask.setNextResultStatus("9000");
		sure.performClick();
		idleUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(top.isFinishing());
	}

	@Test
	public void anAmountPickedAgainAfterComingBackIsHighlightedAndBackAnswers102() throws Exception {
		// The controller is kept so the test can drive pause and resume on this instance.
		ActivityController<IncreaseAmountActivity> controller = Robolectric.buildActivity(IncreaseAmountActivity.class).setup();
		IncreaseAmountActivity top = controller.get();
		GridView grid = (GridView) top.findViewById(R.id.gdItem);
		idleUntil(() -> grid.getChildCount() == 3);
		grid.getChildAt(1).performClick();
		// Keeps the adapter from before the pause, to tell whether resume builds a new one.
		Object before = grid.getAdapter();
		// Pausing and resuming closes the popup and reloads the amount choices.
		controller.pause().resume();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// Waits for a new adapter with three children, so the next tap lands on the reloaded grid
		// rather than on stale views.
		idleUntil(() -> grid.getAdapter() != before && grid.getChildCount() == 3);
		grid.getChildAt(1).performClick();
		// After the reload, the picked choice's text turns white and the popup shows again.
		idleUntil(() -> ((TextView) grid.getChildAt(1).findViewById(R.id.tvAmount)).getCurrentTextColor() == Color.WHITE);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		top.findViewById(R.id.pRlBack).performClick();
		// Back answers result code 102 to the caller and finishes the screen.
		assertEquals(102, shadowOf(top).getResultCode());
		assertTrue(top.isFinishing());
	}

	/** The main screen, its update offer ignored. */
	private static RebateMainActivity mainScreen() throws Exception {
		RebateMainActivity main = Robolectric.buildActivity(RebateMainActivity.class).setup().get();
		// The main screen offers an update in a dialog; tapping its ignore button dismisses it
		// before the tests go on.
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDIgnore).performClick();
		return main;
	}

	/** Taps the personal tab, then one of its rows; answers the screen it starts. */
	private static Intent fromPersonalTab(RebateMainActivity main, int row) throws Exception {
		main.findViewById(R.id.pRLPersonal).performClick();
		// The personal tab's rows exist and show only after the tab is opened, so the test waits
		// for the row to be present and visible before clicking it.
		idleUntil(() -> main.findViewById(row) != null && main.findViewById(row).isShown());
		main.findViewById(row).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** An action as the app sends it, with the logged-in user's secret pair. */
	private static JSONObject post(String action, String... kv) throws Exception {
		// Untils.getScret turns the stored keyvalue into the two values sent as secretOne and
		// secretTwo, used at index 0 and 1.
		List<String> secret = Untils.getScret(PreferenceUtils.getString(RuntimeEnvironment.getApplication(), "keyvalue"));
		// Only the values in kv are URL-encoded below; the action, the secrets and the userId go
		// into the form as they are.
		StringBuilder form = new StringBuilder("action=" + action + "&secretOne=" + secret.get(0) + "&secretTwo="
				+ secret.get(1) + "&userId=" + PreferenceUtils.getString(RuntimeEnvironment.getApplication(), "userid"));
		// kv holds name and value pairs in turn. An odd count throws
		// ArrayIndexOutOfBoundsException when reading the last value.
		for (int i = 0; i < kv.length; i += 2) {
			form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(NetUtils.URL).openConnection();
		// With setDoOutput set, HttpURLConnection sends a POST carrying the form as its body.
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		// The "\A" delimiter makes Scanner read the whole body as one token. An empty body makes
		// next throw NoSuchElementException.
		JSONObject reply = new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
		// Any reply whose result is not "true" fails the test, with the full reply as the message.
		assertEquals(reply.toString(), "true", reply.getString("result"));
		return reply;
	}
}
