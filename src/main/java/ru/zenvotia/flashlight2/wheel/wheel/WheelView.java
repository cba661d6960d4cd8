package ru.zenvotia.flashlight2.wheel.wheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

import ru.zenvotia.flashlight2.wheel.wheel.adapters.AbstractWheelAdapter;

/**
 * Shows the adapter's item views side by side (or stacked when vertical), centred on the current
 * item. A drag moves them; on release they settle on the item nearest the centre, which becomes
 * the current item. A quick flick shorter than half an item still moves one item on.
 */
public class WheelView extends ViewGroup {
	private static final int SETTLE_MS = 400;
	/** Flick speed, in dp per second, that moves one item even after a short drag. */
	private static final int FLICK_DP = 400;

	private AbstractWheelAdapter viewAdapter;
	private int currentItem;
	private boolean cyclic;
	private boolean vertical;
	private Interpolator interpolator;
	private final List<WheelChangeListener> changingListeners = new ArrayList<>();
	private final List<WheelScrollListener> scrollingListeners = new ArrayList<>();

	/** Distance the items are moved from the current item, in px along the axis. */
	private float offset;
	private float lastPos;
	private boolean scrolling;
	private VelocityTracker velocityTracker;
	private ValueAnimator animator;
	/** Item index bound to the middle child; MIN_VALUE forces a rebind. */
	private int boundCenter = Integer.MIN_VALUE;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbstractWheelAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setViewAdapter(AbstractWheelAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		removeAllViews();
		boundCenter = Integer.MIN_VALUE;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * When cyclic the index wraps past either end (with 11 items, 11 gives 0 and -1 gives 10).
	 * A changed value is reported to the changing listeners.
	 */
	public void setCurrentItem(int index) {
		int count = viewAdapter == null ? 0 : viewAdapter.itemCount();
		if (cyclic && count > 0) {
			index = (index % count + count) % count;
		}
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		requestLayout();
		for (WheelChangeListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	public void addChangingListener(WheelChangeListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(WheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public boolean isCyclic() {
		return cyclic;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		boundCenter = Integer.MIN_VALUE;
		requestLayout();
	}

	public boolean isVertical() {
		return vertical;
	}

	public void setVertical(boolean vertical) {
		this.vertical = vertical;
		requestLayout();
	}

	public Interpolator getInterpolator() {
		return interpolator;
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	/**
	 * The size of one item along the axis: the item view's layout size, else its measured size.
	 */
	private int itemSize() {
		if (getChildCount() == 0) {
			return 0;
		}
		View child = getChildAt(0);
		int size = vertical ? child.getLayoutParams().height : child.getLayoutParams().width;
		if (size > 0) {
			return size;
		}
		return vertical ? child.getMeasuredHeight() : child.getMeasuredWidth();
	}

	/** Whole items the drag has moved past, rounded to the nearest. */
	private int shift() {
		int size = itemSize();
		return size == 0 ? 0 : Math.round(-offset / size);
	}

	/**
	 * Keeps enough children to cover the wheel's length and binds them to the items around the
	 * one nearest the centre.
	 */
	private void fill(int widthMeasureSpec, int heightMeasureSpec) {
		int count = viewAdapter == null ? 0 : viewAdapter.itemCount();
		if (count == 0) {
			return;
		}
		if (getChildCount() == 0) {
			addItem(viewAdapter.itemView(currentItem, null, this), 0);
			measureChild(getChildAt(0), widthMeasureSpec, heightMeasureSpec);
		}
		int size = itemSize();
		int length = MeasureSpec.getSize(vertical ? heightMeasureSpec : widthMeasureSpec);
		int needed = 2 * (size > 0 ? length / size / 2 + 1 : 0) + 1;
		while (getChildCount() < needed) {
			addItem(viewAdapter.itemView(0, null, this), getChildCount());
			boundCenter = Integer.MIN_VALUE;
		}
		int center = currentItem + shift();
		if (center == boundCenter) {
			return;
		}
		boundCenter = center;
		int radius = getChildCount() / 2;
		for (int i = 0; i < getChildCount(); i++) {
			int index = center + i - radius;
			if (cyclic) {
				index = (index % count + count) % count;
			}
			View child = getChildAt(i);
			boolean shown = index >= 0 && index < count;
			child.setVisibility(shown ? VISIBLE : INVISIBLE);
			if (shown) {
				View view = viewAdapter.itemView(index, child, this);
				if (view != child) {
					removeViewInLayout(child);
					addItem(view, i);
				}
			}
		}
	}

	private void addItem(View view, int index) {
		LayoutParams params = view.getLayoutParams();
		addViewInLayout(view, index, params != null ? params : generateDefaultLayoutParams(), true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		fill(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int thickness = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			thickness = Math.max(thickness, vertical ? child.getMeasuredWidth() : child.getMeasuredHeight());
		}
		int size = itemSize();
		if (vertical) {
			setMeasuredDimension(resolveSize(thickness, widthMeasureSpec), getDefaultSize(size, heightMeasureSpec));
		} else {
			setMeasuredDimension(getDefaultSize(size, widthMeasureSpec), resolveSize(thickness, heightMeasureSpec));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int size = itemSize();
		int radius = getChildCount() / 2;
		// Start of the middle child: centred, then moved by what is left of the drag after whole items.
		int start = Math.round(((vertical ? b - t : r - l) - size) / 2f + offset + shift() * size);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int s = start + (i - radius) * size;
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (vertical) {
				int x = (r - l - w) / 2;
				child.layout(x, s, x + w, s + h);
			} else {
				int y = (b - t - h) / 2;
				child.layout(s, y, s + w, y + h);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return false;
		}
		float pos = vertical ? event.getY() : event.getX();
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A touch during the settle finishes it at once.
				if (animator != null) {
					animator.end();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!scrolling) {
					scrolling = true;
					for (WheelScrollListener listener : scrollingListeners) {
						listener.onScrollingStarted(this);
					}
				}
				offset += pos - lastPos;
				requestLayout();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = vertical ? velocityTracker.getYVelocity() : velocityTracker.getXVelocity();
				velocityTracker.recycle();
				velocityTracker = null;
				if (scrolling) {
					settle(velocity);
				}
				break;
		}
		lastPos = pos;
		return true;
	}

	/**
	 * Animates the items onto the one nearest the centre, then makes it current.
	 */
	private void settle(float velocity) {
		int size = itemSize();
		int steps = shift();
		if (steps == 0 && Math.abs(velocity) > FLICK_DP * getResources().getDisplayMetrics().density) {
			steps = velocity < 0 ? 1 : -1;
		}
		if (!cyclic) {
			steps = Math.max(-currentItem, Math.min(steps, viewAdapter.itemCount() - 1 - currentItem));
		}
		final int target = currentItem + steps;
		animator = ValueAnimator.ofFloat(offset, -steps * size);
		animator.setInterpolator(interpolator);
		animator.setDuration(SETTLE_MS);
		animator.addUpdateListener(a -> {
			offset = (float) a.getAnimatedValue();
			requestLayout();
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator a) {
				animator = null;
				offset = 0;
				scrolling = false;
				setCurrentItem(target);
				requestLayout();
				for (WheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(WheelView.this);
				}
			}
		});
		animator.start();
	}
}
