package ru.zenvotia.flashlight2.wheel.wheel.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the item views a WheelView shows.
 */
public abstract class AbstractWheelAdapter {
	public abstract int itemCount();

	/**
	 * Returns the view for the item at index; convertView, when not null, is an earlier item view
	 * that may be reused.
	 */
	public abstract View itemView(int index, View convertView, ViewGroup parent);
}
