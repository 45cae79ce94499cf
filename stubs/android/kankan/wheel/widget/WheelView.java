// Stand-in for the android-wheel library's WheelView (no registry serves that library).
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/** 滚轮选择器：当前项居中高亮，上下拖动换项，每次换项通知监听者。 */
public class WheelView extends View {
	private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float itemHeight;
	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	private int visibleItems = 5;
	private float downY;
	private int downItem;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		paint.setTextSize(16 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		itemHeight = 40 * density;
	}

	/** A new adapter starts again at its first item, without telling the listeners. */
	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		currentItem = 0;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}

	/** Moves to index (ignored when out of range); listeners hear it when the index changes. */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : listeners) {
			listener.onChanged(this, old, index);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (visibleItems * itemHeight), heightMeasureSpec));
	}

	private float rowHeight() {
		return getHeight() > 0 ? getHeight() / (float) visibleItems : itemHeight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		float row = rowHeight();
		float centerY = getHeight() / 2f;
		paint.setColor(0x1Ae5185a);
		canvas.drawRect(0, centerY - row / 2, getWidth(), centerY + row / 2, paint);
		float textOffset = (paint.ascent() + paint.descent()) / 2;
		for (int i = currentItem - visibleItems / 2; i <= currentItem + visibleItems / 2; i++) {
			if (i < 0 || i >= adapter.getItemsCount()) {
				continue;
			}
			paint.setColor(i == currentItem ? 0xffe5185a : 0xff999999);
			canvas.drawText(adapter.getItemText(i), getWidth() / 2f, centerY + (i - currentItem) * row - textOffset, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || !isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			downItem = currentItem;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Dragging up by one row brings the next item to the centre.
			int index = downItem + Math.round((downY - event.getY()) / rowHeight());
			setCurrentItem(Math.max(0, Math.min(adapter.getItemsCount() - 1, index)));
			break;
		default:
			break;
		}
		return true;
	}
}
