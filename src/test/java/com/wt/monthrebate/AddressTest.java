/*
 * Exercises the delivery address list, the add/edit form with its province, city and district
 * wheels, and the selector that returns an address to the order screen, all under Robolectric
 * against the stub server. Every test starts as a freshly registered, logged-in user; addresses
 * are created by filling the form through save, and list screens are re-resumed with reload so
 * they fetch again. Wheel rows are chosen by dragging the wheel view by a number of row heights,
 * then confirming the popup.
 */
package com.wt.monthrebate;

import static com.wt.monthrebate.TestSupport.idleUntil;
import static com.wt.monthrebate.TestSupport.text;
import static com.wt.monthrebate.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.wt.entity.AddressInfo;
import com.wt.entity.ShoppingCartInfo;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Delivery addresses: the list, the add/edit form with the region wheel, and picking one for an order. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest extends WithServer {

	@Before
	public void setUp() throws Exception {
		// Each test gets its own logged-in account, so no address list carries over between tests.
		TestSupport.register("13800000007", "小七", "secret7");
		TestSupport.login("13800000007", "secret7");
	}

	private static AddAddressActivity form(Intent started) {
		// The intent's type extra selects add mode; an edit intent comes from the list screen
		// itself.
		return Robolectric.buildActivity(AddAddressActivity.class, started).setup().get();
	}

	/** Taps a region row, drags its wheel up by the given rows (the next items) and taps 确定. */
	private static void pick(AddAddressActivity form, int rowId, int wheelId, int rows) {
		form.findViewById(rowId).performClick();
		// The popup is fetched straight after the click and idled before its wheel is measured, so
		// the wheel has a height.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		shadowOf(Looper.getMainLooper()).idle();
		View wheel = menu.findViewById(wheelId);
		// The wheel is taken to show five rows, so one row is a fifth of its height: for a 500 px
		// wheel a row is 100 px, and rows = 2 drags the finger from y = 90 to y = -110.
		float row = wheel.getHeight() / 5f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 90, 0));
		// Dragging up by rows row-heights brings later items to the middle; a negative rows drags
		// down to an earlier item.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 90 - rows * row, 0));
		menu.findViewById(R.id.btnSure).performClick();
	}

	/** Fills and saves the form; p, c, d are wheel rows in province_data.xml's order. */
	private static void save(AddAddressActivity form, String name, int p, int c, int d, String street, boolean isDefault)
			throws Exception {
		type(form, R.id.etGuestName, name);
		// Eleven digits pass the phone check; the postcode is not varied.
		type(form, R.id.etGuestTel, "13912345678");
		type(form, R.id.etGuestPostcode, "510000");
		// Province, city and district are picked in this order because the form refuses a city
		// before a province and a district before a city.
		pick(form, R.id.pRlGuestProvince, R.id.id_province, p);
		pick(form, R.id.pRlGuestCity, R.id.id_city, c);
		pick(form, R.id.pRlGuestArea, R.id.id_district, d);
		type(form, R.id.etGuestAddress, street);
		if (isDefault) {
			// Clicking the switch row makes the new address the default.
			form.findViewById(R.id.pRlSwitch).performClick();
		}
		form.findViewById(R.id.tvAdd).performClick();
		// Saving is asynchronous, and the form finishes once the server has answered.
		idleUntil(form::isFinishing);
	}

	private static void add(String name, int p, int c, int d, String street) throws Exception {
		save(form(new Intent().putExtra("type", "add")), name, p, c, d, street, false);
	}

	/** Resumes a screen again (as on return from another) and waits for its list to hold count rows. */
	private static ListView reload(ActivityController<? extends Activity> screen, int listId, int count) throws Exception {
		// Pausing and resuming stands for coming back from another screen, which makes the list
		// load again.
		screen.pause().resume();
		ListView list = (ListView) screen.get().findViewById(listId);
		idleUntil(() -> list.getCount() == count);
		return list;
	}

	/** The row as the list shows it. */
	private static View row(ListView list, int i) {
		// Idling lets the list lay out its rows; getChildAt counts visible rows, so i equals the
		// item position only while the first item is on screen.
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(i);
	}

	private static boolean ticked(ListView list, int i) {
		// Reads the default flag from the data item, not from the row's view.
		return ((AddressInfo) list.getItemAtPosition(i)).getPick();
	}

	@Test
	public void addressesAddedWithTheWheelShowInTheListAndANewDefaultReplacesTheOld() throws Exception {
		RebateMainActivity main = Robolectric.buildActivity(RebateMainActivity.class).setup().get();
		main.findViewById(R.id.pRLPersonal).performClick();
		// The personal tab loads its content asynchronously, so the address entry may not exist
		// right after the click.
		idleUntil(() -> main.findViewById(R.id.pRlPersonalAddress) != null);
		main.findViewById(R.id.pRlPersonalAddress).performClick();
		// The list screen is built from the intent the main screen actually started.
		ActivityController<PersonalAddressActivity> screen = Robolectric.buildActivity(PersonalAddressActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		PersonalAddressActivity list = screen.get();
		// With no addresses yet the empty view is shown.
		idleUntil(() -> list.findViewById(R.id.pRlEmpty).getVisibility() == View.VISIBLE);

		list.findViewById(R.id.pRlAddAddress).performClick();
		AddAddressActivity form = form(shadowOf(list).getNextStartedActivity());
		assertEquals("添加收货地址", text(form, R.id.tvTitle));
		assertEquals("请选择", text(form, R.id.tvProvince));
		// Wheel rows 1, 1, 2 give 浙江省宁波市鄞州区 in province_data.xml's order.
		save(form, "王五", 1, 1, 2, "中山路1号", false);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		ListView lv = reload(screen, R.id.lvAddress, 1);
		assertEquals(View.GONE, list.findViewById(R.id.pRlEmpty).getVisibility());
		assertEquals("王五", text(row(lv, 0), R.id.tvName));
		assertEquals("13912345678", text(row(lv, 0), R.id.tvPhone));
		assertEquals("浙江省宁波市鄞州区\n(中山路1号)", text(row(lv, 0), R.id.tvAddress));
		// The first address becomes the default although its switch was left off.
		assertTrue(ticked(lv, 0));

		// Rows 0, 0, 0 give 广东省广州市越秀区, and this address is saved as the default.
		save(form(new Intent().putExtra("type", "add")), "赵六", 0, 0, 0, "环市路2号", true);
		lv = reload(screen, R.id.lvAddress, 2);
		assertEquals("广东省广州市越秀区\n(环市路2号)", text(row(lv, 1), R.id.tvAddress));
		// The new default unticks the old one, so only one row is ticked.
		assertFalse(ticked(lv, 0));
		assertTrue(ticked(lv, 1));
	}

	@Test
	public void listTicksAnotherDefaultOpensTheEditorAndDeletesTheDefault() throws Exception {
		add("王五", 1, 1, 2, "中山路1号");
		add("赵六", 0, 0, 0, "环市路2号");
		ActivityController<PersonalAddressActivity> screen = Robolectric.buildActivity(PersonalAddressActivity.class).setup();
		ListView lv = reload(screen, R.id.lvAddress, 2);
		assertTrue(ticked(lv, 0));

		// Ticking row 1 makes it the default on the server; the tick on row 0 is dropped.
		row(lv, 1).findViewById(R.id.pRlPick).performClick();
		idleUntil(() -> ticked(lv, 1));
		assertEquals("已设为默认地址", ShadowToast.getTextOfLatestToast());
		assertFalse(ticked(lv, 0));

		row(lv, 0).findViewById(R.id.pRlEdit).performClick();
		// The edit form is built from the intent the list started, which carries the address's
		// saved fields.
		AddAddressActivity form = form(shadowOf(screen.get()).getNextStartedActivity());
		assertEquals("编辑收货地址", text(form, R.id.tvTitle));
		assertEquals("王五", text(form, R.id.etGuestName));
		assertEquals("13912345678", text(form, R.id.etGuestTel));
		assertEquals("510000", text(form, R.id.etGuestPostcode));
		assertEquals("浙江省", text(form, R.id.tvProvince));
		assertEquals("宁波市", text(form, R.id.tvCity));
		assertEquals("鄞州区", text(form, R.id.tvArea));
		assertEquals("中山路1号", text(form, R.id.etGuestAddress));

		// Reloading after the edit form shows the default set earlier still on row 1.
		ListView shown = reload(screen, R.id.lvAddress, 2);
		assertTrue(ticked(shown, 1));
		row(shown, 1).findViewById(R.id.pRlDelete).performClick();
		// Deleting asks for confirmation in a dialog whose save button performs it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDailogSave).performClick();
		idleUntil(() -> shown.getCount() == 1);
		ListView left = reload(screen, R.id.lvAddress, 1);
		assertEquals("王五", text(row(left, 0), R.id.tvName));
		// Once the default is deleted, the remaining address is ticked.
		assertTrue(ticked(left, 0));

		row(left, 0).findViewById(R.id.pRlDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDailogSave).performClick();
		// Deleting the last address brings back the empty view.
		idleUntil(() -> screen.get().findViewById(R.id.pRlEmpty).getVisibility() == View.VISIBLE);
	}

	@Test
	public void editingMovesTheWheelToTheSavedRegionAndKeepsTheAddressId() throws Exception {
		add("王五", 1, 1, 2, "中山路1号");
		ActivityController<PersonalAddressActivity> screen = Robolectric.buildActivity(PersonalAddressActivity.class).setup();
		ListView lv = reload(screen, R.id.lvAddress, 1);
		// The id is kept to prove below that editing updates this address rather than adding one.
		String id = ((AddressInfo) lv.getItemAtPosition(0)).getId();
		row(lv, 0).findViewById(R.id.pRlEdit).performClick();
		AddAddressActivity form = form(shadowOf(screen.get()).getNextStartedActivity());

		// Dragging one row down moves the district from 鄞州区 to the row before it, 江北区.
		pick(form, R.id.pRlGuestArea, R.id.id_district, -1);
		assertEquals("江北区", text(form, R.id.tvArea));
		// Changing the district clears the street field, so it is typed again.
		assertEquals("", text(form, R.id.etGuestAddress));
		type(form, R.id.etGuestName, "王五一");
		type(form, R.id.etGuestAddress, "江北大道3号");
		form.findViewById(R.id.tvAdd).performClick();
		idleUntil(form::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		lv = reload(screen, R.id.lvAddress, 1);
		// The same id after saving means the address was changed in place.
		assertEquals(id, ((AddressInfo) lv.getItemAtPosition(0)).getId());
		assertEquals("王五一", text(row(lv, 0), R.id.tvName));
		assertEquals("浙江省宁波市江北区\n(江北大道3号)", text(row(lv, 0), R.id.tvAddress));
		// An edited address that was the default stays the default.
		assertTrue(ticked(lv, 0));
	}

	@Test
	public void theFormChecksEachFieldBeforeSending() throws Exception {
		AddAddressActivity form = form(new Intent().putExtra("type", "add"));
		// The city and district rows refuse to open until the rows above them are set.
		form.findViewById(R.id.pRlGuestCity).performClick();
		assertEquals("请先选择省", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.pRlGuestArea).performClick();
		assertEquals("请先选择省市", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.tvAdd).performClick();
		// Name, phone and postcode are checked before anything else on save.
		assertEquals("收货人姓名/联系电话/邮编不能为空", ShadowToast.getTextOfLatestToast());
		type(form, R.id.etGuestName, "王五");
		// Ten digits fail the phone check.
		type(form, R.id.etGuestTel, "1391234567");
		type(form, R.id.etGuestPostcode, "315000");
		form.findViewById(R.id.tvAdd).performClick();
		assertEquals("联系电话填写错误", ShadowToast.getTextOfLatestToast());
		type(form, R.id.etGuestTel, "13912345678");
		form.findViewById(R.id.tvAdd).performClick();
		// With no region picked, the region check follows the phone check.
		assertEquals("请完整填写省市区", ShadowToast.getTextOfLatestToast());
		pick(form, R.id.pRlGuestProvince, R.id.id_province, 0);
		form.findViewById(R.id.pRlGuestArea).performClick();
		// A province alone still keeps the district row closed until a city is picked.
		assertEquals("请先选择市", ShadowToast.getTextOfLatestToast());
		pick(form, R.id.pRlGuestCity, R.id.id_city, 0);
		form.findViewById(R.id.tvAdd).performClick();
		// Province and city are not enough; the district is still missing.
		assertEquals("请完整填写省市区", ShadowToast.getTextOfLatestToast());
		pick(form, R.id.pRlGuestArea, R.id.id_district, 0);
		form.findViewById(R.id.tvAdd).performClick();
		// The street is checked last, and the form stays open through every refusal.
		assertEquals("请填写详细地址", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	@Test
	public void aNewProvinceResetsCityAndDistrict() throws Exception {
		AddAddressActivity form = form(new Intent().putExtra("type", "add"));
		pick(form, R.id.pRlGuestProvince, R.id.id_province, 0);
		pick(form, R.id.pRlGuestCity, R.id.id_city, 1);
		// Province row 0, city row 1, district row 2 give 广东省深圳市南山区.
		pick(form, R.id.pRlGuestArea, R.id.id_district, 2);
		type(form, R.id.etGuestAddress, "深南大道4号");
		assertEquals("广东省深圳市南山区", text(form, R.id.tvProvince) + text(form, R.id.tvCity) + text(form, R.id.tvArea));

		// Picking another province resets city, district and the street field.
		pick(form, R.id.pRlGuestProvince, R.id.id_province, 1);
		assertEquals("浙江省", text(form, R.id.tvProvince));
		assertEquals("请选择", text(form, R.id.tvCity));
		assertEquals("请选择", text(form, R.id.tvArea));
		assertEquals("", text(form, R.id.etGuestAddress));
		pick(form, R.id.pRlGuestCity, R.id.id_city, 0);
		pick(form, R.id.pRlGuestArea, R.id.id_district, 0);
		// After the reset the city and district wheels start from Zhejiang's own lists.
		assertEquals("杭州市上城区", text(form, R.id.tvCity) + text(form, R.id.tvArea));
	}

	@Test
	public void theOrderScreenTakesTheAddressPickedOrAddedInTheSelector() throws Exception {
		add("王五", 1, 1, 2, "中山路1号");
		add("赵六", 0, 0, 0, "环市路2号");
		ConfirmOrderActivity order = Robolectric.buildActivity(ConfirmOrderActivity.class,
				new Intent().putExtra("mDatas", new ArrayList<ShoppingCartInfo>())).setup().get();
		// The order screen loads the default address, the first one added, asynchronously.
		idleUntil(() -> text(order, R.id.tvName).equals("王五"));

		order.findViewById(R.id.pRlReseatAddress).performClick();
		// The selector is started for a result, and its intent is reused below to hand the result
		// back.
		IntentForResult started = shadowOf(order).getNextStartedActivityForResult();
		ActivityController<SelectAddressActivity> screen = Robolectric.buildActivity(SelectAddressActivity.class,
				started.intent).setup();
		SelectAddressActivity select = screen.get();
		ListView lv = (ListView) select.findViewById(R.id.lvSelectAddress);
		idleUntil(() -> lv.getCount() == 2);
		// The selector starts with the current default ticked.
		assertTrue(ticked(lv, 0));

		select.findViewById(R.id.tvAdd).performClick();
		save(form(shadowOf(select).getNextStartedActivity()), "孙七", 2, 1, 0, "观前街5号", false);
		// Resuming the selector after the add form reloads it with the new third address.
		ListView shown = reload(screen, R.id.lvSelectAddress, 3);
		assertEquals("孙七", text(row(shown, 2), R.id.tvName));
		// Adding an address from the selector does not move the tick.
		assertTrue(ticked(shown, 0));

		// Tapping a row ticks it in place of the previous one.
		row(shown, 2).findViewById(R.id.pLlItem).performClick();
		assertTrue(ticked(shown, 2));
		assertFalse(ticked(shown, 0));
		select.findViewById(R.id.pRlSure).performClick();
		assertTrue(select.isFinishing());
		// The selector finishes with result code 101 when 确定 is tapped.
		assertEquals(101, shadowOf(select).getResultCode());
		// The result is handed back by hand, since the two activities were built separately.
		shadowOf(order).receiveResult(started.intent, 101, shadowOf(select).getResultIntent());
		assertEquals("孙七", text(order, R.id.tvName));
		assertEquals("13912345678", text(order, R.id.tvPhone));
		assertEquals("江苏省苏州市姑苏区\n(观前街5号)", text(order, R.id.tvAddress));
	}
}
