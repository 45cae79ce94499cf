package com.wt.monthrebate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wt.stubserver.ShopServer;
import com.wt.untils.NetUtils;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Starts the stub server for a test and drives the screens a user goes through first. */
final class TestSupport {

	static void startServer() throws Exception {
		int port = ShopServer.start(0);
		NetUtils.URLPIC = "http://localhost:" + port + "/";
		NetUtils.URL = NetUtils.URLPIC + "api.aspx";
	}

	/** Runs the main looper (server replies, Picasso) until done or 10 s. */
	static void idleUntil(Callable<Boolean> done) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	/** Runs the main looper for ms of real time, so that replies that come meanwhile are handled. */
	static void idleFor(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		idleUntil(() -> System.currentTimeMillis() > end);
	}

	/** Drags a finger over the view from (x, y) by (dx, dy) in ten moves. */
	static void drag(View view, int x, int y, int dx, int dy) {
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, x + dx * i / 10, y + dy * i / 10, 0));
		}
	}

	/** Drags a pager one full page to the left, as a finger would. */
	static void swipeLeft(View pager) {
		drag(pager, 310, 200, -450, 0);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Taps the view that opens a popup, then the item in that popup. */
	static void tapInPopup(Activity activity, int openerId, int itemId) {
		activity.findViewById(openerId).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(itemId).performClick();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Registers through RegisterActivity with the first security question, answer "张三". */
	static void register(String phone, String name, String password) throws Exception {
		final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.etPhone, phone);
		type(register, R.id.etUserName, name);
		type(register, R.id.etPassword, password);
		type(register, R.id.etPasswordAgign, password);
		tapInPopup(register, R.id.pRlQuestion, R.id.tvQuestion01);
		type(register, R.id.etAnswer, "张三");
		register.findViewById(R.id.btnAchieve).performClick();
		idleUntil(register::isFinishing);
	}

	static void login(String phone, String password) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.etUserId, phone);
		type(login, R.id.etPassword, password);
		login.findViewById(R.id.tvLogin).performClick();
		idleUntil(login::isFinishing);
	}

	/** Clicks the view and runs the looper until a new toast shows; returns its text. */
	static String toastAfter(Activity activity, int id) throws Exception {
		ShadowToast.reset();
		activity.findViewById(id).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks the view; returns the class name of the activity it started. */
	static String startedBy(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** Adds the address 王五 13900000000 100000 at the wheels' first province, city and district. */
	static void addAddress() throws Exception {
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class,
				new Intent().putExtra("type", "add")).setup().get();
		type(add, R.id.etGuestName, "王五");
		type(add, R.id.etGuestTel, "13900000000");
		type(add, R.id.etGuestPostcode, "100000");
		for (int row : new int[] { R.id.pRlGuestProvince, R.id.pRlGuestCity, R.id.pRlGuestArea }) {
			tapInPopup(add, row, R.id.btnSure);
		}
		type(add, R.id.etGuestAddress, "长安街1号");
		add.findViewById(R.id.tvAdd).performClick();
		idleUntil(add::isFinishing);
	}

	/** Adds one piece to the cart on the goods page; button = featureId * 100000 + valueId * 10. */
	static void addToCart(String goodsId, int button) throws Exception {
		GoodsInfoActivity goods = Robolectric.buildActivity(GoodsInfoActivity.class,
				new Intent().putExtra("goodsId", goodsId).putExtra("price", "0")).setup().get();
		goods.findViewById(R.id.pRlBuy).performClick();
		idleUntil(() -> goods.findViewById(R.id.myView).getVisibility() == View.VISIBLE);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(button).performClick();
		TextView left = (TextView) pop.findViewById(R.id.mpTvLeft);
		idleUntil(() -> left.getText().toString().matches("[1-9][0-9]*件"));
		ShadowToast.reset();
		pop.findViewById(R.id.tvAddToCart).performClick();
		idleUntil(() -> "添加成功，请去购物车确认付款".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Opens the cart tab of a new main screen and waits for its rows. */
	static ActivityController<RebateMainActivity> openCart(int rows) throws Exception {
		ActivityController<RebateMainActivity> main = Robolectric.buildActivity(RebateMainActivity.class).setup();
		main.get().findViewById(R.id.pRLShooppingcart).performClick();
		idleUntil(() -> main.get().findViewById(R.id.lvShoppingcart) != null
				&& ((ListView) main.get().findViewById(R.id.lvShoppingcart)).getCount() == rows);
		return main;
	}

	/** Picks all rows with 全选 and opens ConfirmOrderActivity with 结算. */
	static ConfirmOrderActivity confirmAll(RebateMainActivity main) {
		main.findViewById(R.id.pRlAllPick).performClick();
		main.findViewById(R.id.pRlStatement).performClick();
		return Robolectric.buildActivity(ConfirmOrderActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Drags a pull-to-refresh view down (header) or up (footer) past its threshold. */
	static void pull(View view, boolean down) {
		drag(view, 100, 200, 0, down ? 200 : -200);
	}

	/** The text of a view in row i of a list, after laying the rows out. */
	static String text(ListView list, int i, int id) {
		shadowOf(list).populateItems();
		return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
	}
}
