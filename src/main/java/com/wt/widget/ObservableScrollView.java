package com.wt.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.wt.myinterface.ObservableScrollViewListener;

/**
 * 可监听滚动的 ScrollView
 */
public class ObservableScrollView extends ScrollView {
	private ObservableScrollViewListener scrollViewListener;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ObservableScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
