/*
 * A callback pair, one for a selection and one for a reset.
 */
package ru.zenvotia.flashlight2.views;

public interface ViewListener {
	public void onSelected();
	public void onReset();
}
