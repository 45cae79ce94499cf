/*
 * Robolectric tests of the order screens: each test registers and logs in a user, saves an
 * address, and places unpaid orders through the cart and the confirm screen. The tests then drive
 * MyOrderActivity, OrderInfoActivity and LogisticsActivity. ShopServer.ship moves an order to the
 * shipped state on the server, so each test can follow an order from 未付款 through 待发货 and 待收货 to 完成
 * or to a finished detail screen. The row and confirmDialog helpers are shared with the tests. The
 * main field carries one cart screen across order() calls within a test.
 */
package com.wt.monthrebate;

import static com.wt.monthrebate.TestSupport.idleUntil;
import static com.wt.monthrebate.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.wt.entity.OrderInfo;
import com.wt.stubserver.ShopServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest extends WithServer {
	/**
	 * Null until the first order() call opens the cart; later calls reuse this main screen.
	 */
	private ActivityController<RebateMainActivity> main;

	@Before
	public void setUp() throws Exception {
		TestSupport.register("13800000006", "小刚", "secret6");
		TestSupport.login("13800000006", "secret6");
		// The address is needed before ordering, since order() waits for pLlAddress to become
		// visible on the confirm screen.
		TestSupport.addAddress();
	}

	/** Orders one piece of a goods through the cart and leaves the order unpaid. */
	private void order(String goodsId, int button) throws Exception {
		// button is passed unchanged to TestSupport.addToCart.
		TestSupport.addToCart(goodsId, button);
		if (main == null) {
			main = TestSupport.openCart(1);
		} else {
			// pause/resume makes the existing cart reload; waiting for exactly one line relies on
			// the previous order having taken its goods out of the cart.
			main.pause().resume();
			idleUntil(() -> ((ListView) main.get().findViewById(R.id.lvShoppingcart)).getCount() == 1);
		}
		ConfirmOrderActivity confirm = TestSupport.confirmAll(main.get());
		idleUntil(() -> confirm.findViewById(R.id.pLlAddress).getVisibility() == View.VISIBLE);
		// The current dialog is noted and toasts are cleared so the wait below can tell a new
		// dialog or a new toast from old ones.
		Dialog before = ShadowDialog.getLatestDialog();
		ShadowToast.reset();
		confirm.findViewById(R.id.tvConfirmSure).performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() != before || ShadowToast.shownToastCount() > 0);
		// A new dialog is the payment prompt; cancelling it leaves the order unpaid. Otherwise a
		// toast came, and the started activity is consumed so later getNextStartedActivity calls
		// do not see it.
		if (ShadowDialog.getLatestDialog() != before) {
			ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogCancle).performClick();
		} else {
			shadowOf(confirm).getNextStartedActivity();
		}
	}

	/** Row 2g of the list is order g's month header, row 2g+1 its only line. */
	static View row(ExpandableListView list, int row) {
		// populateItems lays out the children so getChildAt works. Child indexes count from the
		// first visible row, hence the subtraction: row 9 with first visible position 6 is child
		// 3.
		shadowOf(list).populateItems();
		return list.getChildAt(row - list.getFirstVisiblePosition());
	}

	/** Waits for the order dialog with this title and taps its 确定. */
	static void confirmDialog(String title) throws Exception {
		// getText returns a CharSequence, so the title is compared with contentEquals; the wait
		// ends only when the dialog is also showing.
		idleUntil(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			TextView shows = (TextView) dialog.findViewById(R.id.tvDialogTitle);
			return dialog.isShowing() && shows != null && title.contentEquals(shows.getText());
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDailogSave).performClick();
	}

	@Test
	public void tabsPayReceiveAndLoadMore() throws Exception {
		// Five orders are placed. The first load shows 4 groups and the pull-up adds the fifth.
		// Row 0 shows 有线耳机 at 39.00, which is goods 204, the last one ordered, so the newest order
		// comes first.
		order("201", 400010);
		order("303", 500010);
		order("302", 600010);
		order("301", 500010);
		order("204", 100010);
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) orders.findViewById(R.id.expandableListView);
		idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 4);
		// The month header is built from today's date in the same yyyy年MM月 pattern, since every
		// order was placed during the test.
		assertEquals(new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(new Date()), text(row(list, 0), R.id.tvDate));
		assertEquals("未付款", text(row(list, 0), R.id.tvState));
		assertEquals("有线耳机 颜色:白色", text(row(list, 1), R.id.tvContent));
		assertEquals("共计:  ￥39.00", text(row(list, 1), R.id.tvSumPrice));

		// The list is scrolled to its end before the pull; here pull with false loads the next
		// page (4 → 5 groups), and later pull with true reloads from the start.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		TestSupport.pull(orders.findViewById(R.id.pull_refresh_view), false);
		idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 5);
		// Row 9 is group 4's line (2·4+1), the oldest order. Paying for it is refused with the
		// quota toast, and IncreaseAmountActivity is started.
		row(list, 9).findViewById(R.id.tvSure).performClick();
		idleUntil(() -> "额度不足，请提升额度!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(IncreaseAmountActivity.class.getName(),
				shadowOf(orders).getNextStartedActivity().getComponent().getClassName());

		// Row 1 is group 0's line, the order of goods 204.
		row(list, 1).findViewById(R.id.tvSure).performClick();
		confirmDialog("确认付款？");
		idleUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("待发货", text(row(list, 0), R.id.tvState));
		// The id is read before shipping, because after the later tab switch it is used to find
		// the same order in the detail intent.
		String id = ((OrderInfo) list.getExpandableListAdapter().getGroup(0)).getId();
		assertTrue(ShopServer.ship(id));
		TestSupport.pull(orders.findViewById(R.id.pull_refresh_view), true);
		// After the refresh the list again holds one page of 4 groups, and the paid order at the
		// top now shows 待收货.
		idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 4
				&& text(row(list, 0), R.id.tvState).equals("待收货"));
		assertEquals(4, list.getExpandableListAdapter().getGroupCount());
		row(list, 1).findViewById(R.id.tvSure).performClick();
		confirmDialog("确认收货？");
		// Confirming receipt drops the order from this tab, so the count falls from 4 to 3.
		idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 3);
		assertEquals("确认收货，详情查看已完成订单", ShadowToast.getTextOfLatestToast());

		// pRlItemunPick switches to the tab where the received order appears alone, marked 完成.
		orders.findViewById(R.id.pRlItemunPick).performClick();
		idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals("完成", text(row(list, 0), R.id.tvState));
		// Clicking a line row opens the detail screen; its intent carries the whole OrderInfo as
		// the Serializable extra orderInfo.
		list.performItemClick(row(list, 1), 1, 0);
		Intent detail = shadowOf(orders).getNextStartedActivity();
		assertEquals(id, ((OrderInfo) detail.getSerializableExtra("orderInfo")).getId());
	}

	@Test
	public void lateRepliesAddNoRowAndNoDialogAfterLeaving() throws Exception {
		order("204", 100010);
		ActivityController<MyOrderActivity> orders;
		// the server answers only after a second load has begun
		synchronized (ShopServer.class) {
			orders = Robolectric.buildActivity(MyOrderActivity.class).setup();
			// The tab tap starts a second load while the first is still unanswered.
			orders.get().findViewById(R.id.pRlItemPick).performClick();
		}
		ExpandableListView list = (ExpandableListView) orders.get().findViewById(R.id.expandableListView);
		idleUntil(() -> list.getExpandableListAdapter().getGroupCount() > 0);
		TestSupport.idleFor(500);
		// After both replies arrive, exactly one group must be present: the two loads must not add
		// the same order twice.
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());

		Dialog before = ShadowDialog.getLatestDialog();
		// The pay tap is followed at once by Back, so the reply arrives after the screen has left
		// and must not open a dialog.
		row(list, 1).findViewById(R.id.tvSure).performClick();
		orders.get().findViewById(R.id.pRlBack).performClick();
		TestSupport.idleFor(1000);
		assertEquals(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void detailPaysShowsLogisticsAndConfirmsReceipt() throws Exception {
		order("204", 100010);
		ActivityController<MyOrderActivity> orders = Robolectric.buildActivity(MyOrderActivity.class).setup();
		ExpandableListView list = (ExpandableListView) orders.get().findViewById(R.id.expandableListView);
		idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 1);
		list.performItemClick(row(list, 1), 1, 0);
		Intent intent = shadowOf(orders.get()).getNextStartedActivity();
		OrderInfoActivity detail = Robolectric.buildActivity(OrderInfoActivity.class, intent).setup().get();
		OrderInfo order = (OrderInfo) intent.getSerializableExtra("orderInfo");
		// The order number must have at least 15 digits, and the date must follow the yyyy-MM-dd
		// HH:mm:ss pattern.
		assertTrue(text(detail, R.id.tvOrderNum).matches("订单编号:\\d{15,}"));
		assertTrue(text(detail, R.id.tvDate).matches("订单日期:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("未付款", text(detail, R.id.tvState));
		// The detail screen formats the sum with one decimal (39.0), unlike the list row's 39.00.
		assertEquals("合计  :￥39.0", text(detail, R.id.tvSumPrice));
		// The logistics row is hidden while the order is unpaid; it becomes visible after payment.
		assertEquals(View.GONE, detail.findViewById(R.id.pRlLogic).getVisibility());
		ListView lines = (ListView) detail.findViewById(R.id.lvOrderInfo);
		idleUntil(() -> lines.getCount() == 1);
		assertEquals("有线耳机", TestSupport.text(lines, 0, R.id.tvIntroduce));
		assertEquals("颜色:白色", TestSupport.text(lines, 0, R.id.tvType));
		assertEquals("￥ 39.0", TestSupport.text(lines, 0, R.id.tvPrice));
		assertEquals("X1", TestSupport.text(lines, 0, R.id.tvCount));
		lines.performItemClick(lines.getChildAt(0), 0, 0);
		// Tapping the order line opens the goods screen with the line's goodsId.
		assertEquals("204", shadowOf(detail).getNextStartedActivity().getStringExtra("goodsId"));

		detail.findViewById(R.id.tvSure).performClick();
		confirmDialog("确认付款？");
		idleUntil(() -> text(detail, R.id.tvState).equals("待发货"));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.pRlLogic).getVisibility());
		detail.findViewById(R.id.tvSure).performClick();
		// After payment, tvSure shows no new dialog, so the latest dialog is still the dismissed
		// payment prompt.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		detail.findViewById(R.id.pRlLogic).performClick();
		LogisticsActivity logistics = Robolectric.buildActivity(LogisticsActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		// Before shipping, the receiver fields are filled while the carrier number, carrier name
		// and time show ***.
		idleUntil(() -> text(logistics, R.id.tvName).equals("王五"));
		assertEquals("***", text(logistics, R.id.tvLogisNum));
		assertEquals("***", text(logistics, R.id.tvLogisName));
		assertEquals("***", text(logistics, R.id.tvTime));
		assertEquals("13900000000", text(logistics, R.id.tvTel));
		assertEquals("100000", text(logistics, R.id.tvCode));
		assertEquals("广东省广州市越秀区长安街1号", text(logistics, R.id.tvAddress));
		assertEquals(order.getOrderNum(), text(logistics, R.id.tvOrderNum));

		assertTrue(ShopServer.ship(order.getId()));
		// pause/resume makes the order list reload and pick up the shipped state set on the
		// server.
		orders.pause().resume();
		idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 1
				&& text(row(list, 0), R.id.tvState).equals("待收货"));
		list.performItemClick(row(list, 1), 1, 0);
		OrderInfoActivity shipped = Robolectric.buildActivity(OrderInfoActivity.class,
				shadowOf(orders.get()).getNextStartedActivity()).setup().get();
		assertEquals("确认收货", text(shipped, R.id.tvSure));
		shipped.findViewById(R.id.pRlLogic).performClick();
		LogisticsActivity sent = Robolectric.buildActivity(LogisticsActivity.class,
				shadowOf(shipped).getNextStartedActivity()).setup().get();
		idleUntil(() -> text(sent, R.id.tvLogisName).equals("顺丰速运"));
		// Once shipped, the carrier is 顺丰速运, with a number of SF plus 9 digits and a timestamp.
		assertTrue(text(sent, R.id.tvLogisNum).matches("SF\\d{9}"));
		assertTrue(text(sent, R.id.tvTime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		shipped.findViewById(R.id.tvSure).performClick();
		confirmDialog("确认收货？");
		// Confirming receipt from the detail screen finishes it.
		idleUntil(shipped::isFinishing);
	}
}
