package com.wt.monthrebate;

import static com.wt.monthrebate.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

import android.widget.AdapterView;
import android.widget.TextView;

import com.wt.entity.FirstTypeGoodsInfo;
import com.wt.entity.FirstTypeInfo;
import com.wt.entity.LastGoodsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerStartTest extends WithServer {

	@Test
	public void homeTabShowsTheServersCatalogueAndPersonalTabTheUser() throws Exception {
		RebateMainActivity main = Robolectric.buildActivity(RebateMainActivity.class).setup().get();
		final AdapterView<?> types = (AdapterView<?>) main.findViewById(R.id.grid);
		final AdapterView<?> recommended = (AdapterView<?>) main.findViewById(R.id.gdItem);
		final AdapterView<?> newest = (AdapterView<?>) main.findViewById(R.id.gallery);
		idleUntil(() -> types.getCount() == 3 && recommended.getCount() > 0 && newest.getCount() > 0);
		assertEquals("服装", ((FirstTypeInfo) types.getItemAtPosition(0)).getTypeName());
		assertEquals("食品", ((FirstTypeInfo) types.getItemAtPosition(2)).getTypeName());
		assertEquals("纯棉圆领T恤", ((FirstTypeGoodsInfo) recommended.getItemAtPosition(0)).getIntroduce());
		assertEquals("纯棉圆领T恤", ((LastGoodsInfo) newest.getItemAtPosition(0)).getName());

		TestSupport.register("13800000001", "小红", "secret1");
		TestSupport.login("13800000001", "secret1");
		main.findViewById(R.id.pRLPersonal).performClick();
		idleUntil(() -> main.findViewById(R.id.tvName) != null
				&& ((TextView) main.findViewById(R.id.tvName)).getText().toString().equals("小红"));
		assertEquals("1000.00", ((TextView) main.findViewById(R.id.tvAmount)).getText().toString());
	}
}
