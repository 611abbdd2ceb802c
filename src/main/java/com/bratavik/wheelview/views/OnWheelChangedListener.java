package com.bratavik.wheelview.views;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever the current wheel item changes, while scrolling
 * too.
 */
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when the current item changed
	 * @param wheel the wheel view whose state has changed
	 * @param oldValue the old value of the current item
	 * @param newValue the new value of the current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
