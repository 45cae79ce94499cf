// Stand-in for the android-wheel library's OnWheelChangedListener (no registry serves that library).
package kankan.wheel.widget;

/** Hears each change of a wheel's current item. */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
