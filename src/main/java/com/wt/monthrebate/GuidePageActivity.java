/*
 * Shows a swipeable set of four guide images once, then hands off to RebateMainActivity. If the
 * "firstload" preference is already true, onCreate starts the main screen and finishes; otherwise
 * it sets up the ViewPager with ViewPagerAdapter. While the last image is in view the enter button
 * pRlIn appears, and tapping it stores "firstload" as true before IntentJump opens the main
 * screen.
 */
package com.wt.monthrebate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;

import com.wt.adapter.ViewPagerAdapter;
import com.wt.persentlayout.PercentRelativeLayout;
import com.wt.untils.PreferenceUtils;

/**
 * 引导页
 *
 */
public class GuidePageActivity extends Activity implements OnPageChangeListener{

	// 控件
	private ViewPager viewPager;
	private PercentRelativeLayout pRlIn;
	// 成员变量
    private int[] mResIds = {R.drawable.page_guide_01,R.drawable.page_guide_02,R.drawable.page_guide_03,R.drawable.page_guide_04};

	@Override
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		// finish does not end onCreate, so the layout below is still set up on this path.
		if(PreferenceUtils.getBoolean(getApplicationContext(), "firstload")){
			startActivity(new Intent(getApplicationContext(),RebateMainActivity.class));	
			finish();
		}
		
		setContentView(R.layout.activity_guide_page);
		// 初始化控件
        pRlIn = (PercentRelativeLayout) findViewById(R.id.pRlIn);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		
		ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(mResIds,this);
		// 设置监听
		viewPager.setOnPageChangeListener(this);
		// 添加适配器
		viewPager.setAdapter(pagerAdapter);
		
		
	}

	/**
	 * 跳转到下一个界面
	 */
	public void IntentJump(){
		startActivity(new Intent(getApplicationContext(),RebateMainActivity.class));
		finish();
	}
	/**
	 * 插入下一次登录不加载的key
	 */
	private void insertkey(){
		PreferenceUtils.putBoolean(getApplicationContext(), "firstload", true);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {}
	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {
		// position is the leftmost visible page, so with 4 images page 3 shows the button (3 % 100
		// == 3) and pages 0 to 2 hide it; swiping back from page 3 reports 2 and hides it again.
		if ((position % 100) == (mResIds.length - 1)) {
            pRlIn.setVisibility(View.VISIBLE);
            // The click listener is set again on each scroll callback, and each new one replaces
            // the last.
            pRlIn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // 进入下一个界面
                	insertkey();
                	IntentJump();
                }
            });
        } else {
            pRlIn.setVisibility(View.GONE);
        }
	}
	@Override
	public void onPageSelected(int arg0) {
	}
}
