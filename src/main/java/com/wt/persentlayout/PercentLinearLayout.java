package com.wt.persentlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 子控件可按父布局的百分比设置宽高和边距的 LinearLayout
 */
public class PercentLinearLayout extends LinearLayout {

	public PercentLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		PercentLayoutHelper.adjustChildren(this, widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public static class LayoutParams extends LinearLayout.LayoutParams implements PercentLayoutHelper.PercentParams {
		private final float[] mPercents;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			mPercents = PercentLayoutHelper.read(c, attrs);
		}

		@Override
		public float[] getPercents() {
			return mPercents;
		}

		@Override
		protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
			PercentLayoutHelper.setBaseAttributes(this, a, widthAttr, heightAttr);
		}
	}
}
