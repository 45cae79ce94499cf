// Stand-in for the android-wheel library's ArrayWheelAdapter (no registry serves that library).
package kankan.wheel.widget.adapters;

import android.content.Context;

/** The items a WheelView shows, from an array. */
public class ArrayWheelAdapter<T> {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public String getItemText(int index) {
		return String.valueOf(items[index]);
	}
}
