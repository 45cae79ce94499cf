package com.wt.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形下载进度（0~100）
 */
public class CircleProgressView extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private int mProgress;

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, stroke = Math.min(cx, cy) / 8;
		float r = Math.min(cx, cy) - stroke;
		mRect.set(cx - r, cy - r, cx + r, cy + r);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(0xffdddddd);
		canvas.drawCircle(cx, cy, r, mPaint);
		mPaint.setColor(0xffe5185a);
		canvas.drawArc(mRect, -90, mProgress * 3.6f, false, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(r / 2);
		canvas.drawText(mProgress + "%", cx, cy - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
	}
}
