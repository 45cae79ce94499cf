/*
 * Runs the shopping cart on the main screen and the order confirmation, payment and selection
 * flows under Robolectric against the stub ShopServer, whose goods and SKUs the tests change
 * directly to bring about server-side errors. Each test starts as a freshly registered, logged-in
 * user; goods go into the cart through TestSupport.addToCart, the cart tab is opened with openCart
 * and the whole cart is sent to confirmation with confirmAll. Asynchronous results are awaited
 * with idleUntil on a toast, a dialog, a row count or a text.
 */
package com.wt.monthrebate;

import static com.wt.monthrebate.TestSupport.addToCart;
import static com.wt.monthrebate.TestSupport.idleUntil;
import static com.wt.monthrebate.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wt.stubserver.ShopServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Totals shown below come from the stub's prices: 有线耳机 (204) at 39.0, 303 at 4.5 and 302 at 35.0,
 * as the sums 43.5, 39.5 and 79.0 bear out.
 */
@RunWith(RobolectricTestRunner.class)
public class CartAndConfirmOrderTest extends WithServer {

	@Before
	public void setUp() throws Exception {
		TestSupport.register("13800000005", "小明", "secret5");
		TestSupport.login("13800000005", "secret5");
	}

	static void toast(String text) throws Exception {
		// Waits until the latest toast has this exact text, for toasts shown after a server reply.
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Submits the order and waits for the 确认付款 dialog. */
	static Dialog submit(ConfirmOrderActivity confirm) throws Exception {
		// The previous dialog is remembered so the wait can tell when a new one has appeared.
		Dialog before = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.tvConfirmSure).performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() != before);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void cartTotalsPickedRowsAndConfirmPaysFromCredit() throws Exception {
		TestSupport.addAddress();
		addToCart("204", 100010);
		addToCart("303", 500010);
		ActivityController<RebateMainActivity> controller = TestSupport.openCart(2);
		RebateMainActivity main = controller.get();
		ListView cart = (ListView) main.findViewById(R.id.lvShoppingcart);
		assertEquals("有线耳机", text(cart, 0, R.id.tvIntroduce));
		assertEquals("颜色:白色", text(cart, 0, R.id.tvType));
		assertEquals("￥ 39.0", text(cart, 0, R.id.tvPrice));
		assertEquals("X1", text(cart, 0, R.id.tvAmount));
		// Only the second row is ticked, so the cart total is its 4.5 alone.
		cart.getChildAt(1).findViewById(R.id.pRlPick).performClick();
		assertEquals("合计: ￥4.5", text(main, R.id.tvAllSum));

		// The order covers both rows: 39.0 + 4.5 gives the 43.5 on the confirmation screen.
		ConfirmOrderActivity confirm = TestSupport.confirmAll(main);
		idleUntil(() -> confirm.findViewById(R.id.pLlAddress).getVisibility() == View.VISIBLE);
		assertEquals("王五", text(confirm, R.id.tvName));
		assertEquals("广东省广州市越秀区长安街1号", text(confirm, R.id.tvAddress));
		assertEquals("合计: ￥43.5", text(confirm, R.id.tvConfirmPrice));
		// Confirming the payment dialog pays from credit and moves on to the success screen.
		submit(confirm).findViewById(R.id.btnDailogSave).performClick();
		idleUntil(confirm::isFinishing);
		Intent done = shadowOf(confirm).getNextStartedActivity();
		// A fresh success screen is built from the same intent for each button, and each button
		// closes it.
		for (int button : new int[] { R.id.pRlAchieve, R.id.pRlBack }) {
			PayforAchieveActivity paid = Robolectric.buildActivity(PayforAchieveActivity.class, done).setup().get();
			// The success screen shows the sum with two decimals, 43.50.
			assertEquals("¥ 43.50", text(paid, R.id.tvSum));
			paid.findViewById(button).performClick();
			assertTrue(paid.isFinishing());
		}

		main.findViewById(R.id.pRLPersonal).performClick();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.content);
		// The personal tab shows credit left: 956.50 plus the 43.50 just paid makes 1000.
		idleUntil(() -> tabs.getChildCount() == 3
				&& ((TextView) tabs.getChildAt(2).findViewById(R.id.tvAmount)).getText().toString().equals("956.50"));
		addToCart("302", 600010);
		controller.pause().resume();
		idleUntil(() -> cart.getCount() == 1);
		TestSupport.confirmAll(main).findViewById(R.id.tvConfirmSure).performClick();
		// A second purchase in the same month is refused after one has been paid.
		toast("本月已付款，暂时无法购买");
	}

	@Test
	public void cartEditsWithinStockDeletesAndReloads() throws Exception {
		addToCart("204", 100010);
		addToCart("303", 500010);
		addToCart("302", 600010);
		ActivityController<RebateMainActivity> controller = TestSupport.openCart(3);
		RebateMainActivity main = controller.get();
		ListView cart = (ListView) main.findViewById(R.id.lvShoppingcart);
		main.findViewById(R.id.pRlStatement).performClick();
		// With nothing ticked, both statement and delete refuse.
		assertEquals("请至少选择一项", ShadowToast.getTextOfLatestToast());
		// Resetting the shadow makes the next assertion see only the toast from the delete click.
		ShadowToast.reset();
		main.findViewById(R.id.tvDelete).performClick();
		assertEquals("请至少选择一项", ShadowToast.getTextOfLatestToast());

		// The text is discarded; the call comes before getChildAt so row 0 is laid out.
		text(cart, 0, R.id.tvAmount);
		cart.getChildAt(0).findViewById(R.id.pRlEdit).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		// The edit dialog shows the SKU's stock of 30.
		assertEquals("(剩余量:30)", ((TextView) edit.findViewById(R.id.tvLeftnum)).getText().toString());
		((TextView) edit.findViewById(R.id.etAmount)).setText("31");
		edit.findViewById(R.id.btnDailogSave).performClick();
		// 31 is over the stock of 30, so saving is refused, the field is reset to 1, the dialog
		// stays open and the row keeps X1.
		assertEquals("库存不足。", ShadowToast.getTextOfLatestToast());
		assertEquals("1", ((TextView) edit.findViewById(R.id.etAmount)).getText().toString());
		assertTrue(edit.isShowing());
		assertEquals("X1", text(cart, 0, R.id.tvAmount));
		((TextView) edit.findViewById(R.id.etAmount)).setText("");
		edit.findViewById(R.id.pRlMinus).performClick();
		// Minus on an empty field reports that the count must be above zero.
		assertEquals("个数应大于0", ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.pRlPlus).performClick();
		// Plus on an empty field starts from 1.
		assertEquals("1", ((TextView) edit.findViewById(R.id.etAmount)).getText().toString());
		((TextView) edit.findViewById(R.id.etAmount)).setText("3");
		edit.findViewById(R.id.btnDailogSave).performClick();
		idleUntil(() -> text(cart, 0, R.id.tvAmount).equals("X3"));
		// Three at 39.0 gives a subtotal of 117.0.
		assertEquals("小计 : ￥117.0", text(cart, 0, R.id.tvSum));

		cart.getChildAt(2).findViewById(R.id.pRlDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDailogSave).performClick();
		// The success toast carries the server's result appended to the text.
		toast("删除成功true");
		assertEquals(2, cart.getCount());
		text(cart, 0, R.id.tvAmount);
		cart.getChildAt(0).findViewById(R.id.pRlPick).performClick();
		// Ticking the edited row gives the total 117.0.
		assertEquals("合计: ￥117.0", text(main, R.id.tvAllSum));
		main.findViewById(R.id.tvDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDailogSave).performClick();
		idleUntil(() -> cart.getCount() == 1);
		assertEquals("绿茶饮料", text(cart, 0, R.id.tvIntroduce));
		// After the ticked row is deleted the total drops back to 0.0.
		assertEquals("合计: ￥0.0", text(main, R.id.tvAllSum));

		addToCart("302", 600010);
		// Pulling the list reloads it from the server and shows the item added meanwhile.
		TestSupport.pull(main.findViewById(R.id.pullTofresh), false);
		idleUntil(() -> cart.getCount() == 2);
		main.findViewById(R.id.pRlAllPick).performClick();
		main.findViewById(R.id.tvDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDailogSave).performClick();
		// The empty view sits under the list's grandparent, not in the list itself.
		View empty = ((View) cart.getParent().getParent()).findViewById(R.id.pRlEmpty);
		idleUntil(() -> empty.getVisibility() == View.VISIBLE);
		addToCart("204", 100010);
		TestSupport.pull(main.findViewById(R.id.pullTofresh), true);
		idleUntil(() -> cart.getCount() == 1);
		// Reloading a non-empty cart hides the empty view again.
		assertEquals(View.GONE, empty.getVisibility());
		// two loads at once: the cart shows its row once
		controller.pause().resume();
		TestSupport.pull(main.findViewById(R.id.pullTofresh), true);
		idleUntil(() -> cart.getCount() > 0);
		// Waiting a further half second lets a second load finish, so a doubled row would show in
		// the count.
		TestSupport.idleFor(500);
		assertEquals(1, cart.getCount());
	}

	@Test
	public void scOrderErrorsMarkTheirRowsAndANewPriceGoesThrough() throws Exception {
		TestSupport.addAddress();
		addToCart("204", 100010);
		addToCart("303", 500010);
		addToCart("302", 600010);
		ActivityController<RebateMainActivity> controller = TestSupport.openCart(3);
		ConfirmOrderActivity confirm = TestSupport.confirmAll(controller.get());
		ListView rows = (ListView) confirm.findViewById(R.id.lvOrderInfo);
		idleUntil(() -> confirm.findViewById(R.id.pLlAddress).getVisibility() == View.VISIBLE);
		// Taking 204 off the shelf on the stub server makes the next order attempt fail for that
		// row.
		ShopServer.goods.get("204").onShelf = false;
		confirm.findViewById(R.id.tvConfirmSure).performClick();
		idleUntil(() -> text(rows, 0, R.id.tvStatement).equals("商品已经下架"));
		// Only the failing row shows a statement.
		assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.tvStatement).getVisibility());
		// Without 204's 39.0, the other two rows give 4.5 + 35.0 = 39.5.
		assertEquals("合计: ￥39.5", text(confirm, R.id.tvConfirmPrice));
		// confirmed again and left at once: the goods still on sale are ordered, and no dialog shows
		Dialog before = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.tvConfirmSure).performClick();
		confirm.findViewById(R.id.pRlBack).performClick();
		assertTrue(confirm.isFinishing());
		// The ordered rows leave the list, and the dialog check below shows no payment dialog
		// opened.
		idleUntil(() -> rows.getCount() == 0);
		assertEquals(before, ShadowDialog.getLatestDialog());
		controller.pause().resume();
		// Only 204, which was not ordered, stays in the cart.
		idleUntil(() -> ((ListView) controller.get().findViewById(R.id.lvShoppingcart)).getCount() == 1);

		ShopServer.goods.get("204").onShelf = true;
		addToCart("303", 500010);
		addToCart("302", 600010);
		ShopServer.goods.get("303").skus.get(0).price = 5;
		// A new price for 303 and no stock for 302 each make a confirm attempt fail.
		ShopServer.goods.get("302").skus.get(0).stock = 0;
		controller.pause().resume();
		idleUntil(() -> ((ListView) controller.get().findViewById(R.id.lvShoppingcart)).getCount() == 3);
		ConfirmOrderActivity again = TestSupport.confirmAll(controller.get());
		ListView rows2 = (ListView) again.findViewById(R.id.lvOrderInfo);
		idleUntil(() -> again.findViewById(R.id.pLlAddress).getVisibility() == View.VISIBLE);
		again.findViewById(R.id.tvConfirmSure).performClick();
		idleUntil(() -> text(rows2, 1, R.id.tvStatement).equals("商品价格变动"));
		// The row is marked and its price updated to the server's 5.0.
		assertEquals("￥ 5.0", text(rows2, 1, R.id.tvPrice));
		// With the new price the total is 39.0 + 5.0 + 35.0 = 79.0.
		assertEquals("合计: ￥79.0", text(again, R.id.tvConfirmPrice));
		again.findViewById(R.id.tvConfirmSure).performClick();
		// The next confirm reports the empty stock of 302 on its row.
		idleUntil(() -> text(rows2, 2, R.id.tvStatement).equals("库存不足，剩余库存（0）"));
		// The total is unchanged, since the row short of stock is still counted.
		assertEquals("合计: ￥79.0", text(again, R.id.tvConfirmPrice));

		ShopServer.goods.get("302").skus.get(0).stock = 20;
		// With stock restored the order goes through; cancelling the payment dialog leaves it to
		// be paid from the orders list and clears the rows.
		submit(again).findViewById(R.id.btnDialogCancle).performClick();
		assertEquals("请去我的订单中付款！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows2.getCount());
	}

	@Test
	public void noAddressUntilOneIsChosenAndShortCreditOpensIncreaseAmount() throws Exception {
		addToCart("201", 400010);
		ActivityController<RebateMainActivity> controller = TestSupport.openCart(1);
		ConfirmOrderActivity confirm = TestSupport.confirmAll(controller.get());
		// With no saved address the no-address section is shown.
		idleUntil(() -> confirm.findViewById(R.id.pLlnoAddress).getVisibility() == View.VISIBLE);
		confirm.findViewById(R.id.tvConfirmSure).performClick();
		// Confirming without an address is refused before any order is sent.
		assertEquals("未选择收货地址，请点击选择收货地址", ShadowToast.getTextOfLatestToast());

		TestSupport.addAddress();
		confirm.findViewById(R.id.pRlReseatAddress).performClick();
		Intent pick = shadowOf(confirm).getNextStartedActivity();
		// The selector is told no address is chosen yet with the value none.
		assertEquals("none", pick.getStringExtra("addressID"));
		SelectAddressActivity select = Robolectric.buildActivity(SelectAddressActivity.class, pick).setup().get();
		ListView addresses = (ListView) select.findViewById(R.id.lvSelectAddress);
		idleUntil(() -> addresses.getCount() == 1);
		// The text is discarded; the call comes before getChildAt so row 0 is laid out.
		text(addresses, 0, R.id.tvName);
		addresses.getChildAt(0).findViewById(R.id.pLlItem).performClick();
		select.findViewById(R.id.pRlSure).performClick();
		assertTrue(select.isFinishing());
		// The selector's result is handed back by hand, since the activities were built
		// separately.
		shadowOf(confirm).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.pLlAddress).getVisibility());
		assertEquals("王五", text(confirm, R.id.tvName));

		confirm.findViewById(R.id.tvConfirmSure).performClick();
		// When credit is short, the order screen shows a toast and opens IncreaseAmountActivity.
		toast("额度不足，请提升额度!");
		assertEquals(IncreaseAmountActivity.class.getName(),
				shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
	}
}
