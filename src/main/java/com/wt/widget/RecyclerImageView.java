/*
 * Plain ImageView subclass whose one constructor only forwards the context and XML attributes, so
 * layouts can inflate it.
 */
package com.wt.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 商品列表中的图片控件
 */
public class RecyclerImageView extends ImageView {

	public RecyclerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
