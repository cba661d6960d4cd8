package ru.zenvotia.flashlight2.wheel.wheel;

/**
 * Told when the wheel's current item changes.
 */
public interface WheelChangeListener {
	public void onChanged(WheelView wheel, int oldValue, int newValue);
}
