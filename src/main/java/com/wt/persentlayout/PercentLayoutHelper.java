package com.wt.persentlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;

import com.wt.monthrebate.R;

/**
 * 百分比布局的公共部分：读取 PercentLayout_Layout 属性，测量前按父布局尺寸设置子控件的宽高和边距
 */
class PercentLayoutHelper {
	/** 带百分比的 LayoutParams；数组依次为宽、高、左、上、右、下边距，未设置为 -1 */
	interface PercentParams {
		float[] getPercents();
	}

	private static final int[] ATTRS = { R.styleable.PercentLayout_Layout_layout_widthPercent,
			R.styleable.PercentLayout_Layout_layout_heightPercent,
			R.styleable.PercentLayout_Layout_layout_marginLeftPercent,
			R.styleable.PercentLayout_Layout_layout_marginTopPercent,
			R.styleable.PercentLayout_Layout_layout_marginRightPercent,
			R.styleable.PercentLayout_Layout_layout_marginBottomPercent };

	/** 读取百分比属性，一个都没有时返回 null */
	static float[] read(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PercentLayout_Layout);
		float[] p = new float[ATTRS.length];
		boolean any = false;
		for (int i = 0; i < p.length; i++) {
			p[i] = a.getFraction(ATTRS[i], 1, 1, -1f);
			any |= p[i] >= 0;
		}
		a.recycle();
		return any ? p : null;
	}

	/** XML 里有百分比时可以省略 layout_width / layout_height */
	static void setBaseAttributes(ViewGroup.LayoutParams lp, TypedArray a, int widthAttr, int heightAttr) {
		lp.width = a.getLayoutDimension(widthAttr, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.height = a.getLayoutDimension(heightAttr, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** 在父布局 onMeasure 之前调用 */
	static void adjustChildren(ViewGroup host, int widthMeasureSpec, int heightMeasureSpec) {
		int w = View.MeasureSpec.getSize(widthMeasureSpec) - host.getPaddingLeft() - host.getPaddingRight();
		int h = View.MeasureSpec.getSize(heightMeasureSpec) - host.getPaddingTop() - host.getPaddingBottom();
		for (int i = 0; i < host.getChildCount(); i++) {
			ViewGroup.LayoutParams lp = host.getChildAt(i).getLayoutParams();
			float[] p = lp instanceof PercentParams ? ((PercentParams) lp).getPercents() : null;
			if (p == null) {
				continue;
			}
			if (p[0] >= 0) {
				lp.width = (int) (w * p[0]);
			}
			if (p[1] >= 0) {
				lp.height = (int) (h * p[1]);
			}
			MarginLayoutParams m = (MarginLayoutParams) lp;
			if (p[2] >= 0) {
				m.leftMargin = (int) (w * p[2]);
			}
			if (p[3] >= 0) {
				m.topMargin = (int) (h * p[3]);
			}
			if (p[4] >= 0) {
				m.rightMargin = (int) (w * p[4]);
			}
			if (p[5] >= 0) {
				m.bottomMargin = (int) (h * p[5]);
			}
		}
	}
}
