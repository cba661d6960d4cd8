package ru.zenvotia.flashlight2.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import ru.zenvotia.flashlight2.R;

/**
 * The on/off button. A click flips its state and tells the listener: onSelected when it becomes
 * clicked, onReset when it is released. It shows toggle_on while clicked and toggle_off otherwise.
 */
public class RecordButton3 extends AppCompatImageView {
	private ViewListener listener;
	private boolean clicked;

	public RecordButton3(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setForceClicked(false);
	}

	public void setOnButtonClickListener(ViewListener listener) {
		this.listener = listener;
	}

	public boolean isClicked() {
		return clicked;
	}

	public boolean isForceClicked() {
		return clicked;
	}

	/**
	 * Shows the given state without telling the listener.
	 */
	public void setForceClicked(boolean clicked) {
		this.clicked = clicked;
		setImageResource(clicked ? R.drawable.toggle_on : R.drawable.toggle_off);
	}

	@Override
	public boolean performClick() {
		setForceClicked(!clicked);
		if (listener != null) {
			if (clicked) {
				listener.onSelected();
			} else {
				listener.onReset();
			}
		}
		super.performClick();
		return true;
	}
}
