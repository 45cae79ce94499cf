/*
 * Tests the main screen's home tab: the advert carousel and its points, the first-level type grid,
 * recommended goods paged by category, and the screens its items and buttons start. Test data
 * lives in ShopServer's static ads and goods lists, which the tests change before or during a run
 * to shape the replies. The carousel steps on the main looper's clock, so the tests advance that
 * clock with idleFor and compare the pager's current item before and after.
 */
package com.wt.monthrebate;

import static com.wt.monthrebate.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.wt.entity.FirstTypeGoodsInfo;
import com.wt.entity.FirstTypeInfo;
import com.wt.stubserver.ShopServer;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest extends WithServer {

	private static void idle(long ms) {
		// Advances the main looper's clock by ms and runs every task that falls due, such as
		// carousel steps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The advert carousel of a fresh main screen, once its adverts have come. */
	private static ViewPager carousel(RebateMainActivity main) throws Exception {
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		idleUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		return pager;
	}

	/** The index of the lit point under the carousel; -1 when none is lit. */
	private static int litPoint(RebateMainActivity main) {
		ViewGroup points = (ViewGroup) main.findViewById(R.id.ll_points);
		int lit = -1;
		// Fails as soon as a second point is found enabled, so a valid answer always means exactly
		// one lit point or none.
		for (int i = 0; i < points.getChildCount(); i++) {
			if (points.getChildAt(i).isEnabled()) {
				assertEquals(-1, lit);
				lit = i;
			}
		}
		return lit;
	}

	private static void ads(int n) {
		// Replaces the adverts with n entries whose pictures cycle through ad1, ad2 and ad3;
		// ads(4) uses ad1, ad2, ad3 and then ad1 again.
		ShopServer.ads.clear();
		for (int i = 0; i < n; i++) {
			ShopServer.ads.add(new String[] { "ad", "pic/ad" + (i % 3 + 1) + ".png" });
		}
	}

	/** Scrolls the home tab to its bottom and lifts the finger there. */
	private static void scrollToBottom(RebateMainActivity main) {
		View scrollView = main.findViewById(R.id.scrollView);
		// Scrolls so that the content's bottom meets the view's bottom. The ACTION_UP sent after
		// it is the finger lift at which the tab checks for more goods.
		scrollView.scrollTo(0, main.findViewById(R.id.ll).getHeight() - scrollView.getHeight());
		scrollView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	private static String name(AdapterView<?> goods, int i) {
		return ((FirstTypeGoodsInfo) goods.getItemAtPosition(i)).getIntroduce();
	}

	@Test
	public void homeTabShowsTheMallAndOpensItsScreens() throws Exception {
		RebateMainActivity main = Robolectric.buildActivity(RebateMainActivity.class).setup().get();
		AdapterView<?> types = (AdapterView<?>) main.findViewById(R.id.grid);
		AdapterView<?> recommended = (AdapterView<?>) main.findViewById(R.id.gdItem);
		AdapterView<?> newest = (AdapterView<?>) main.findViewById(R.id.gallery);
		ViewPager pager = carousel(main);
		idleUntil(() -> types.getCount() == 3 && recommended.getCount() == 4 && newest.getCount() > 0);
		assertTrue(types.getHeight() <= ((View) types.getParent().getParent()).getHeight());
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.ll_points)).getChildCount());
		// The pager starts on a multiple of the advert count, here 3, so it shows the first advert
		// with point 0 lit.
		int start = pager.getCurrentItem();
		assertEquals(0, start % 3);
		assertEquals(0, litPoint(main));
		// One 2000 ms interval moves the pager by exactly one item and lights point 1.
		idle(2000);
		assertEquals(start + 1, pager.getCurrentItem());
		assertEquals(1, litPoint(main));

		// The newest gallery's selected item opens goods 103 at 129.00.
		newest.performItemClick(null, newest.getSelectedItemPosition(), 0);
		Intent goods = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodsInfoActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("103", goods.getStringExtra("goodsId"));
		assertEquals("129.00", goods.getStringExtra("price"));
		recommended.performItemClick(null, 1, 0);
		goods = shadowOf(main).getNextStartedActivity();
		assertEquals("102", goods.getStringExtra("goodsId"));
		assertEquals("99.00", goods.getStringExtra("price"));

		main.findViewById(R.id.pRlTopClassify).performClick();
		Intent classify = shadowOf(main).getNextStartedActivity();
		assertEquals(ClassifyActivity.class.getName(), classify.getComponent().getClassName());
		// The classify intent carries the picked first type as lastPick and all three types as
		// ClassifyList.
		assertEquals("1", classify.getStringExtra("lastPick"));
		assertEquals(3, ((List<?>) classify.getSerializableExtra("ClassifyList")).size());
		main.findViewById(R.id.pRlTopSearch).performClick();
		assertEquals(SearchGoodsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void recommendedGoodsPageByCategoryAndShowTheEmptyView() throws Exception {
		RebateMainActivity main = Robolectric.buildActivity(RebateMainActivity.class).setup().get();
		AdapterView<?> types = (AdapterView<?>) main.findViewById(R.id.grid);
		AdapterView<?> recommended = (AdapterView<?>) main.findViewById(R.id.gdItem);
		idleUntil(() -> types.getCount() == 3 && recommended.getCount() == 4);
		// page 2 of the start-up category holds its fifth goods
		scrollToBottom(main);
		idleUntil(() -> recommended.getCount() == 5);
		assertEquals("休闲短裤", name(recommended, 4));
		// page 3 is "false": the list stays, and no later page is asked for even once there is one
		scrollToBottom(main);
		// After page 3 answers "false", adding goods does not bring a further request, so the
		// count stays at 5.
		idle(1000);
		for (int i = 0; i < 8; i++) {
			// Eight new recommended goods in sub-type 11 would fill another page if one were ever
			// requested.
			ShopServer.Goods g = new ShopServer.Goods();
			g.id = "90" + i;
			g.sub = "11";
			g.name = "新款" + i;
			g.pic = "pic/g1.png";
			g.price = "10.00";
			g.tj = true;
			ShopServer.goods.put(g.id, g);
		}
		scrollToBottom(main);
		idle(1000);
		assertEquals(5, recommended.getCount());
		assertEquals(View.GONE, main.findViewById(R.id.pRlEmpty).getVisibility());

		// a category without recommended goods shows the empty view
		for (String id : new String[] { "301", "302", "303" }) {
			// Clearing tj on goods 301, 302 and 303 leaves the third category with no recommended
			// goods.
			ShopServer.goods.get(id).tj = false;
		}
		types.getChildAt(2).findViewById(R.id.pRlItem).performClick();
		idleUntil(() -> recommended.getCount() == 0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.pRlEmpty).getVisibility());
		// The tapped type becomes the picked one even though its list is empty.
		assertTrue(((FirstTypeInfo) types.getItemAtPosition(2)).getIsPick());

		// switching back starts again at page 1, and load-more works again
		types.getChildAt(0).findViewById(R.id.pRlItem).performClick();
		idleUntil(() -> recommended.getCount() == 4);
		assertEquals(View.GONE, main.findViewById(R.id.pRlEmpty).getVisibility());
		scrollToBottom(main);
		// Page 2 of the first category now has four rows because of the added goods, giving 8,
		// while "休闲短裤" is still fifth.
		idleUntil(() -> recommended.getCount() == 8);
		assertEquals("休闲短裤", name(recommended, 4));
	}

	@Test
	public void carouselStartsOnTheFirstAdvertForAnyCount() throws Exception {
		ads(4);
		// logged in, the home tab comes after the silent login, so the adverts come once the
		// pager is on the screen, as on a phone
		TestSupport.register("13800000003", "小张", "secret3");
		TestSupport.login("13800000003", "secret3");
		RebateMainActivity main = Robolectric.buildActivity(RebateMainActivity.class).setup().get();
		ViewPager pager = carousel(main);
		int start = pager.getCurrentItem();
		// With four adverts, the start must be a positive multiple of 4, on the first advert.
		assertTrue(start > 0);
		assertEquals(0, start % 4);
		assertEquals(0, litPoint(main));
		idle(2000);
		assertEquals(1, pager.getCurrentItem() % 4);
		assertEquals(1, litPoint(main));
	}

	@Test
	public void carouselWithOneAdvertMovesOn() throws Exception {
		ads(1);
		RebateMainActivity main = Robolectric.buildActivity(RebateMainActivity.class).setup().get();
		ViewPager pager = carousel(main);
		int start = pager.getCurrentItem();
		idle(4000);
		// With one advert the pager still steps: two intervals move it two items, and the only
		// point stays lit.
		assertEquals(start + 2, pager.getCurrentItem());
		assertEquals(0, litPoint(main));
	}

	@Test
	public void leavingAndComingBackKeepsOneCarouselChain() throws Exception {
		ActivityController<RebateMainActivity> controller = Robolectric.buildActivity(RebateMainActivity.class).setup();
		ViewPager pager = carousel(controller.get());
		idle(2000);
		// Pause and resume must not start a second timer. After resume, each 2000 ms moves exactly
		// one item, where two timers would move two.
		controller.pause().resume();
		int now = pager.getCurrentItem();
		idle(2000);
		assertEquals(now + 1, pager.getCurrentItem());
		idle(2000);
		assertEquals(now + 2, pager.getCurrentItem());
	}
}
