/*
 * Drives the catalogue screens under Robolectric, from the home grid to ClassifyActivity, then
 * GoodsListActivity, then GoodsInfoActivity. Each step reads, through the activity's shadow, the
 * Intent the previous screen started, and builds the next screen from it. So the extras checked on
 * the way are exactly the ones the next screen receives. Loaded content comes back asynchronously,
 * so every check on it first waits with idleUntil. The names, ids and prices asserted are those
 * the goods shelf is expected to hold.
 */
package com.wt.monthrebate;

import static com.wt.monthrebate.TestSupport.idleUntil;
import static com.wt.monthrebate.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.wt.entity.FirstTypeInfo;
import com.wt.entity.GoodsInfo;
import com.wt.entity.SecondTypeInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Categories, search and the goods list. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest extends WithServer {

	/**
	 * Reads every adapter item, in adapter order, as a label: a GoodsInfo gives its introduce
	 * text, and anything else is cast to SecondTypeInfo and gives its type name. An item of any
	 * other class therefore throws ClassCastException. The same helper serves both the
	 * second-level type grid and the goods grid.
	 */
	private static List<String> names(AdapterView<?> grid) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			names.add(item instanceof GoodsInfo ? ((GoodsInfo) item).getIntroduce() : ((SecondTypeInfo) item).getTypeName());
		}
		return names;
	}

	/** Drags a finger down (dy > 0) or up (dy < 0) over the pull-to-refresh list. */
	private static void pull(Activity a, int dy) {
		// The drag starts at x 100, y 200 and moves only vertically, so a dy of -150 ends at y 50.
		TestSupport.drag(a.findViewById(R.id.pull_refresh_view), 100, 200, 0, dy);
	}

	/**
	 * Only id "1" is marked picked, which matches the lastPick extra of "1" that the empty-view
	 * test sends alongside these types.
	 */
	private static FirstTypeInfo type(String id, String name) {
		FirstTypeInfo t = new FirstTypeInfo();
		t.setTypeId(id);
		t.setTypeName(name);
		t.setIsPick(id.equals("1"));
		return t;
	}

	/**
	 * Clicks the pRlItem view inside the laid-out child, not the AdapterView item. getChildAt
	 * counts only children on screen, so a position that is not laid out gives null and a
	 * NullPointerException.
	 */
	private static void tapType(Activity a, int grid, int position) {
		((AdapterView<?>) a.findViewById(grid)).getChildAt(position).findViewById(R.id.pRlItem).performClick();
	}

	@Test
	public void categoriesLeadToTheGoodsOfATypeAndToAGoodsPage() throws Exception {
		RebateMainActivity main = Robolectric.buildActivity(RebateMainActivity.class).setup().get();
		AdapterView<?> firstTypes = (AdapterView<?>) main.findViewById(R.id.grid);
		// Waits for the three first-level types, which the classify button passes on as
		// ClassifyList.
		idleUntil(() -> firstTypes.getCount() == 3);
		main.findViewById(R.id.pRlTopClassify).performClick();
		ClassifyActivity classify = Robolectric.buildActivity(ClassifyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		AdapterView<?> types = (AdapterView<?>) classify.findViewById(R.id.gdItem);
		idleUntil(() -> types.getCount() == 2);
		assertEquals("服装", text(classify, R.id.tvClassify));
		View strip = classify.findViewById(R.id.gridf);
		// The type strip must not be laid out taller than its grandparent, the area that holds it.
		assertTrue(strip.getHeight() <= ((View) strip.getParent().getParent()).getHeight());
		assertEquals(Arrays.asList("上衣", "裤装"), names(types));

		// Tapping the second first-level type reloads the grid in place. The wait is for "手机" to
		// appear, because the old rows stay until the reply arrives.
		tapType(classify, R.id.gridf, 1);
		idleUntil(() -> names(types).contains("手机"));
		assertEquals("数码", text(classify, R.id.tvClassify));
		assertEquals(Arrays.asList("手机", "耳机"), names(types));
		assertEquals(View.GONE, classify.findViewById(R.id.pRlEmpty).getVisibility());

		tapType(classify, R.id.gdItem, 0);
		Intent list = shadowOf(classify).getNextStartedActivity();
		// The list is requested by second-level type; the keyword route uses "searchInfo" instead.
		assertEquals("secondType", list.getStringExtra("type"));
		GoodsListActivity goodsList = Robolectric.buildActivity(GoodsListActivity.class, list).setup().get();
		AdapterView<?> goods = (AdapterView<?>) goodsList.findViewById(R.id.gradGoods);
		idleUntil(() -> goods.getCount() == 2);
		// When listing by type, the search field shows "类别:" plus the type name, and the search
		// button is hidden.
		assertEquals("类别:手机", text(goodsList, R.id.etSearch));
		assertEquals(View.GONE, goodsList.findViewById(R.id.pRlSearch).getVisibility());
		assertEquals(Arrays.asList("青春版手机", "老人手机"), names(goods));

		// With a null view, performItemClick goes straight to the item-click listener. Position 1
		// is "老人手机", whose id 202 and price 199.00 travel as string extras.
		goods.performItemClick(null, 1, 0);
		Intent page = shadowOf(goodsList).getNextStartedActivity();
		assertEquals(GoodsInfoActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("202", page.getStringExtra("goodsId"));
		assertEquals("199.00", page.getStringExtra("price"));
	}

	@Test
	public void aCategoryWithoutSecondLevelTypesShowsTheEmptyView() throws Exception {
		// Builds the classify screen without the main screen: two first-level types with id 1
		// picked, where the second, "家居", has no second-level types.
		Intent intent = new Intent().putExtra("lastPick", "1")
				.putExtra("ClassifyList", new ArrayList<>(Arrays.asList(type("1", "服装"), type("4", "家居"))));
		ClassifyActivity classify = Robolectric.buildActivity(ClassifyActivity.class, intent).setup().get();
		AdapterView<?> types = (AdapterView<?>) classify.findViewById(R.id.gdItem);
		// Waits for the picked type's two rows first, so that the later count of 0 can only come
		// from the switch.
		idleUntil(() -> types.getCount() == 2);
		tapType(classify, R.id.gridf, 1);
		idleUntil(() -> classify.findViewById(R.id.pRlEmpty).getVisibility() == View.VISIBLE);
		assertEquals("家居", text(classify, R.id.tvClassify));
		assertEquals(0, types.getCount());
	}

	@Test
	public void searchShowsTheGoodsOfEachKeyword() throws Exception {
		SearchGoodsActivity search = Robolectric.buildActivity(SearchGoodsActivity.class).setup().get();
		// The keyword is typed with surrounding spaces, and the started intent carries it trimmed.
		TestSupport.type(search, R.id.etSearch, " 耳机 ");
		search.findViewById(R.id.pRlSearch).performClick();
		Intent list = shadowOf(search).getNextStartedActivity();
		assertEquals("耳机", list.getStringExtra("content"));
		GoodsListActivity goodsList = Robolectric.buildActivity(GoodsListActivity.class, list).setup().get();
		AdapterView<?> goods = (AdapterView<?>) goodsList.findViewById(R.id.gradGoods);
		idleUntil(() -> goods.getCount() == 2);
		assertEquals(Arrays.asList("蓝牙耳机", "有线耳机"), names(goods));

		// A search from the list screen itself replaces the rows of the same grid rather than
		// starting another activity.
		TestSupport.type(goodsList, R.id.etSearch, "手机");
		goodsList.findViewById(R.id.pRlSearch).performClick();
		idleUntil(() -> names(goods).equals(Arrays.asList("青春版手机", "老人手机")));
		assertEquals(View.GONE, goodsList.findViewById(R.id.pRlEmpty).getVisibility());

		TestSupport.type(goodsList, R.id.etSearch, "电视");
		goodsList.findViewById(R.id.pRlSearch).performClick();
		// A keyword with no goods shows the empty view and leaves the grid empty, rather than
		// keeping the previous rows.
		idleUntil(() -> goodsList.findViewById(R.id.pRlEmpty).getVisibility() == View.VISIBLE);
		assertEquals(0, goods.getCount());
	}

	@Test
	public void goodsListLoadsTheNextPageOnPullUpAndReloadsOnPullDown() throws Exception {
		// an empty keyword finds all 13 goods on the shelf, 4 a page
		Intent intent = new Intent().putExtra("type", "searchInfo").putExtra("content", "");
		GoodsListActivity goodsList = Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
		AdapterView<?> goods = (AdapterView<?>) goodsList.findViewById(R.id.gradGoods);
		// The first page holds 4 of the 13 goods.
		idleUntil(() -> goods.getCount() == 4);
		// Pulling up appends page 2, giving 8 rows, with "蓝牙耳机" eighth.
		pull(goodsList, -150);
		idleUntil(() -> goods.getCount() == 8);
		assertEquals("蓝牙耳机", names(goods).get(7));
		// Pulling down reloads from page 1, replacing the rows instead of adding to them, so the
		// count drops back to 4.
		pull(goodsList, 150);
		idleUntil(() -> goods.getCount() == 4);
		assertEquals("纯棉圆领T恤", names(goods).get(0));
	}
}
