package ru.zenvotia.flashlight2.wheel.wheel;

/**
 * Told when the wheel starts moving under a drag and when it has settled again.
 */
public interface WheelScrollListener {
	public void onScrollingStarted(WheelView wheel);
	public void onScrollingFinished(WheelView wheel);
}
