/*
 * Tests the first-run guide: it has four pages, and the enter button shows only on the last one.
 * Entering stores the firstload flag and opens the main screen. A second launch, with the flag
 * set, goes straight to the main screen and finishes.
 */
package com.wt.monthrebate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.wt.untils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuidePageActivityTest {

	@Test
	public void guideLeadsToMainScreenOnceThenIsSkipped() {
		GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
		View enter = guide.findViewById(R.id.pRlIn);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(View.GONE, enter.getVisibility());

		// Idling before and after paging lets pending layout and page-change callbacks run. The
		// enter button appears only once the swipe from page 2 reaches the last page, index 3.
		shadowOf(Looper.getMainLooper()).idle();
		pager.setCurrentItem(2, false);
		TestSupport.swipeLeft(pager);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();
		// firstload becomes true on entering, and this flag is what makes the second guide below
		// finish at once.
		assertTrue(PreferenceUtils.getBoolean(RuntimeEnvironment.getApplication(), "firstload"));
		Intent started = shadowOf(guide).getNextStartedActivity();
		assertEquals(RebateMainActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(guide.isFinishing());
		RebateMainActivity main = Robolectric.buildActivity(RebateMainActivity.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.pRlTopClassify).isShown());

		GuidePageActivity again = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
		assertEquals(RebateMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}
}
