package com.wt.monthrebate;

import static com.wt.monthrebate.TestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.wt.entity.FirstTypeGoodsInfo;
import com.wt.entity.FirstTypeInfo;
import com.wt.entity.LastGoodsInfo;
import com.wt.stubserver.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (not a test: run it by name, mvn test -Dtest=RunApp). Robolectric is the app's host:
 * it starts the stub server on the port of server_url, launches the guide, pages through it, taps
 * enter and prints what the main screen's home tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		ShopServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
		try {
			GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			for (int page = 0; page < 3; page++) {
				TestSupport.swipeLeft(guide.findViewById(R.id.viewPager));
			}
			shadowOf(Looper.getMainLooper()).idle();
			guide.findViewById(R.id.pRlIn).performClick();
			Intent next = shadowOf(guide).getNextStartedActivity();
			RebateMainActivity main = Robolectric.buildActivity(RebateMainActivity.class, next).setup().get();
			final AdapterView<?> types = (AdapterView<?>) main.findViewById(R.id.grid);
			final AdapterView<?> goods = (AdapterView<?>) main.findViewById(R.id.gdItem);
			final AdapterView<?> newest = (AdapterView<?>) main.findViewById(R.id.gallery);
			final ViewGroup adverts = (ViewGroup) main.findViewById(R.id.ll_points);
			idleUntil(() -> types.getCount() > 0 && goods.getCount() > 0 && newest.getCount() > 0 && adverts.getChildCount() > 0);

			System.out.println("Home tab of " + main.getString(R.string.app_name) + " (" + main.getString(R.string.server_url) + ")");
			System.out.println("Adverts: " + adverts.getChildCount());
			System.out.print("Newest:");
			// the gallery repeats its goods without end
			for (int i = 0; i == 0 || newest.getItemAtPosition(i) != newest.getItemAtPosition(0); i++) {
				LastGoodsInfo item = (LastGoodsInfo) newest.getItemAtPosition(i);
				System.out.print("  " + item.getName() + " ￥" + item.getPrice());
			}
			System.out.print("\nCategories:");
			for (int i = 0; i < types.getCount(); i++) {
				FirstTypeInfo type = (FirstTypeInfo) types.getItemAtPosition(i);
				System.out.print("  " + type.getTypeName() + (type.getIsPick() ? " (picked)" : ""));
			}
			System.out.print("\nRecommended:");
			for (int i = 0; i < goods.getCount(); i++) {
				FirstTypeGoodsInfo item = (FirstTypeGoodsInfo) goods.getItemAtPosition(i);
				System.out.print("  " + item.getIntroduce() + " ￥" + item.getPrice());
			}
			System.out.println();
		} finally {
			ShopServer.stop();
		}
	}
}
