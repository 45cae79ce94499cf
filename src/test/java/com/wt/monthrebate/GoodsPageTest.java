/*
 * Tests the goods page and its spec popup. Picking one value per feature loads that SKU's stock,
 * and the steppers and the quantity dialog keep the amount between 1 and that stock. Adding to the
 * cart then puts a row in the logged-in user's cart. The popup is found as the application's
 * latest popup window, and the value buttons inside it are found by their text through a tree
 * walk, so the tests follow the labels on the goods' specs. Stock and toasts come back
 * asynchronously, so checks on them wait with idleUntil.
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
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.wt.entity.ShoppingCartInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The goods page with its spec popup; goods 101 is 颜色 白色/黑色 × 尺码 M/L, stock 20, 20, 0 and 2. */
@RunWith(RobolectricTestRunner.class)
public class GoodsPageTest extends WithServer {

	private static GoodsInfoActivity open(String goodsId, String price) {
		// Opens a goods page the way the other screens start it, with goodsId and price as string
		// extras.
		Intent intent = new Intent().putExtra("goodsId", goodsId).putExtra("price", price);
		return Robolectric.buildActivity(GoodsInfoActivity.class, intent).setup().get();
	}

	/** Taps 购买 and returns the spec popup's view once it shows. */
	private static View buy(GoodsInfoActivity page) throws Exception {
		page.findViewById(R.id.pRlBuy).performClick();
		// Waits until a popup exists and also holds the price view, so that the popup found is the
		// spec popup.
		idleUntil(() -> popup() != null && popup().findViewById(R.id.mpTvPrice) != null);
		assertTrue(popup().isShown());
		return popup();
	}

	private static View popup() {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Answers null while no popup has been shown.
		return pop == null ? null : pop.getContentView();
	}

	/**
	 * Depth-first search for a Button whose trimmed text equals name. It returns the first match
	 * in child order, or null when there is none, in which case a caller's click throws
	 * NullPointerException.
	 */
	private static Button value(View v, String name) {
		if (v instanceof Button && ((Button) v).getText().toString().trim().equals(name)) {
			return (Button) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = value(((ViewGroup) v).getChildAt(i), name);
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	/** Picks one value per feature and waits for the SKU's stock. */
	private static void pick(View popup, String colour, String size, String left) throws Exception {
		value(popup, colour).performClick();
		value(popup, size).performClick();
		// Stock shows as the count plus "件", for example "2件" for 黑色 with L.
		idleUntil(() -> text(popup, R.id.mpTvLeft).equals(left));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void aPickedSkuGoesIntoTheCartWithinItsStock() throws Exception {
		TestSupport.register("13800000004", "小李", "secret4");
		TestSupport.login("13800000004", "secret4");
		GoodsInfoActivity page = open("101", "59.00");
		// The page's web view loads a page with the goods id in its query string.
		assertEquals("http://www.mall.example/Goods.aspx?goodsid=101", shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
		View popup = buy(page);
		assertEquals("¥ 59.00", text(popup, R.id.mpTvPrice));
		// laid out as the popup's window does: the screen's width, at most its height
		DisplayMetrics screen = page.getResources().getDisplayMetrics();
		popup.measure(MeasureSpec.makeMeasureSpec(screen.widthPixels, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(screen.heightPixels, MeasureSpec.AT_MOST));
		popup.layout(0, 0, popup.getMeasuredWidth(), popup.getMeasuredHeight());
		// The add button and the stepper's row must both end within the screen height, so that
		// they are reachable on a 640dp-high screen.
		assertTrue(popup.findViewById(R.id.tvAddToCart).getBottom() <= screen.heightPixels);
		assertTrue(((View) popup.findViewById(R.id.mpRlPlus).getParent()).getBottom() <= screen.heightPixels);
		for (String name : new String[] { "白色", "黑色", "M", "L" }) {
			// Each value button must be visible with a nonzero height after this layout.
			assertTrue(value(popup, name).isShown() && value(popup, name).getHeight() > 0);
		}
		pick(popup, "黑色", "L", "2件");
		assertEquals(View.VISIBLE, popup.findViewById(R.id.mpRlItem).getVisibility());
		// Two taps on plus reach 2, the stock of 黑色 L. Two taps on minus then stop at 1, the lower
		// bound, and the last plus leaves 2 for the cart.
		popup.findViewById(R.id.mpRlPlus).performClick();
		popup.findViewById(R.id.mpRlPlus).performClick();
		assertEquals("2", text(popup, R.id.mpTvAmount));
		popup.findViewById(R.id.mpRlMinus).performClick();
		popup.findViewById(R.id.mpRlMinus).performClick();
		assertEquals("1", text(popup, R.id.mpTvAmount));
		popup.findViewById(R.id.mpRlPlus).performClick();

		popup.findViewById(R.id.tvAddToCart).performClick();
		idleUntil(() -> "添加成功，请去购物车确认付款".equals(ShadowToast.getTextOfLatestToast()));
		// A successful add closes the popup.
		assertFalse(popup.isShown());

		// The cart tab of a fresh main screen lists a single row: the goods just added, with
		// amount 2.
		RebateMainActivity main = Robolectric.buildActivity(RebateMainActivity.class).setup().get();
		main.findViewById(R.id.pRLShooppingcart).performClick();
		idleUntil(() -> main.findViewById(R.id.lvShoppingcart) != null
				&& ((AdapterView<?>) main.findViewById(R.id.lvShoppingcart)).getCount() == 1);
		ShoppingCartInfo row = (ShoppingCartInfo) ((AdapterView<?>) main.findViewById(R.id.lvShoppingcart)).getItemAtPosition(0);
		assertEquals("纯棉圆领T恤", row.getContent());
		assertEquals(2, row.getAmount());
	}

	@Test
	public void theQuantityDialogWorksOnItsFieldUntilSaved() throws Exception {
		View popup = buy(open("101", "59.00"));
		// 白色 with M has 20 in stock.
		pick(popup, "白色", "M", "20件");
		// Tapping the amount opens a dialog with its own field, which starts at the current amount
		// of 1.
		popup.findViewById(R.id.mpTvAmount).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.pRlPlus).performClick();
		assertEquals("2", ((EditText) dialog.findViewById(R.id.etAmount)).getText().toString());
		// Cancel discards the dialog's 2. The popup's own plus then takes 1 to 2, which shows the
		// dialog never wrote to the popup.
		dialog.findViewById(R.id.btnDialogCancle).performClick();
		popup.findViewById(R.id.mpRlPlus).performClick();
		assertEquals("2", text(popup, R.id.mpTvAmount));

		popup.findViewById(R.id.mpTvAmount).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		EditText field = (EditText) again.findViewById(R.id.etAmount);
		field.setText("19");
		// From 19, the first plus gives 20, and the second is refused with "库存不足", keeping 20.
		again.findViewById(R.id.pRlPlus).performClick();
		again.findViewById(R.id.pRlPlus).performClick();
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		assertEquals("20", field.getText().toString());
		field.setText("21");
		// Saving 21 is refused with "超出库存" and the dialog stays open; an empty field is not saved
		// either.
		again.findViewById(R.id.btnDailogSave).performClick();
		assertEquals("超出库存", ShadowToast.getTextOfLatestToast());
		assertTrue(again.isShowing());
		field.setText("");
		again.findViewById(R.id.btnDailogSave).performClick();
		assertTrue(again.isShowing());
		// Minus on an empty field warns "个数应大于0", and plus on it gives 1.
		again.findViewById(R.id.pRlMinus).performClick();
		assertEquals("个数应大于0", ShadowToast.getTextOfLatestToast());
		again.findViewById(R.id.pRlPlus).performClick();
		assertEquals("1", field.getText().toString());
		field.setText("21");
		// Minus on 21 gives 20, which is within stock. Saving it closes the dialog and sets the
		// popup's amount.
		again.findViewById(R.id.pRlMinus).performClick();
		again.findViewById(R.id.btnDailogSave).performClick();
		assertFalse(again.isShowing());
		assertEquals("20", text(popup, R.id.mpTvAmount));
	}

	@Test
	public void aValueIdAbove99FindsItsSku() throws Exception {
		View popup = buy(open("105", "69.00"));
		// A single tap on "卡其" is enough to load a stock of 10 for goods 105.
		value(popup, "卡其").performClick();
		idleUntil(() -> text(popup, R.id.mpTvLeft).equals("10件"));
	}

	@Test
	public void soldOutGoodsAndSpecsWithoutStockRefuseTheCart() throws Exception {
		open("106", "89.00").findViewById(R.id.pRlBuy).performClick();
		// Goods 106 is sold out: tapping 购买 shows "缺货中，请耐心等待", and no popup opens at all.
		idleUntil(() -> "缺货中，请耐心等待".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, popup());

		GoodsInfoActivity page = open("101", "59.00");
		View popup = buy(page);
		// one pick on a fresh popup, so only one getSKUdata reply can arrive
		pick(popup, "黑色", "M", "0件");
		// This SKU keeps the page's price of 59.00.
		assertEquals("¥ 59.00", text(popup, R.id.mpTvPrice));
		popup.findViewById(R.id.tvAddToCart).performClick();
		// When logged out, adding even this zero-stock SKU leads to LoginActivity rather than to
		// the stock message.
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		TestSupport.register("13800000005", "小王", "secret5");
		TestSupport.login("13800000005", "secret5");
		popup.findViewById(R.id.tvAddToCart).performClick();
		// Once logged in, the zero-stock SKU is refused with "该商品无库存", and the popup stays open.
		assertEquals("该商品无库存", ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isShown());
	}
}
