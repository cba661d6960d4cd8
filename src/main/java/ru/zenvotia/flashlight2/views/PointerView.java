/*
 * Draws the strobes_bk drawable stretched across the view's width, then lays two horizontal
 * gradients over it that darken the left and right halves toward the edges. Measuring uses an
 * off-screen LinearLayout that holds an ImageView with the same background. Its measured height,
 * adjusted for the height spec, becomes the view's height, while the width is the drawable's
 * intrinsic width unless the spec is exact. Drawing uses the drawable's intrinsic height read at
 * construction, not the measured height.
 */
package ru.zenvotia.flashlight2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ru.zenvotia.flashlight2.Logger;
import ru.zenvotia.flashlight2.R;

public class PointerView extends View {
	/**
	 * Cached from the drawable in the constructor; getItemHeight falls back to the drawable only
	 * while this is 0.
	 */
	private int itemHeight = 0;
	private int itemWidth = 0;
    Drawable itemDrawable;
    private LinearLayout container;
    private GradientDrawable leftGradient;
    private GradientDrawable rightGradient;

    /**
     * Three stops running from opaque black to fully transparent. With the two orientations, each
     * gradient is darkest at its outer edge.
     */
    private static final int[] gradientColors = { 0xFF000000, 0x00333333, 0x00333333 };

    public PointerView(Context context) {
        super(context);
        loadDrawable(context);
    }

    public PointerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadDrawable(context);
    }

    public PointerView(Context context, AttributeSet attrs,
                                       int defStyle) {
        super(context, attrs, defStyle);
        loadDrawable(context);
    }

    private int measureHeight(int size, int mode) {
        // Called here as well as in onDraw, so the gradients exist once measuring has run.
        // onMeasure created the container through ensureContainer just before this call.
        ensureGradients();
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int childWidthSpec = MeasureSpec.makeMeasureSpec(size,
                MeasureSpec.UNSPECIFIED);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED);
        container.measure(childWidthSpec, childHeightSpec);
        int height = container.getMeasuredHeight();

        // Example: a content height of 120 gives 120 with AT_MOST 200, 80 with AT_MOST 80, and 120
        // with UNSPECIFIED (or the suggested minimum if that is larger); EXACTLY keeps the spec
        // size.
        if (mode == MeasureSpec.EXACTLY) {
            // We were told how big to be
        } else {
            height = Math.max(height, getSuggestedMinimumHeight());

            if (mode == MeasureSpec.AT_MOST) {
                // Respect the AT_MOST limit of the measure spec
                size = Math.min(height, size);
            } else {
                size = height;
            }
        }

        childWidthSpec = MeasureSpec.makeMeasureSpec(size,
                MeasureSpec.EXACTLY);
        childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED);
        container.measure(childWidthSpec, childHeightSpec);

        return size;
    }

    /**
     * A plain View cannot hold children, so this layout is never added to the hierarchy; it is
     * used only to measure the background image.
     */
    private void ensureContainer() {
        if (container == null) {
            container = new LinearLayout(getContext());
            container.setOrientation(LinearLayout.HORIZONTAL);

            ImageView bk = new ImageView(getContext());
            bk.setBackgroundResource(R.drawable.strobes_bk);

            container.addView(bk);
        }
    }


    @SuppressWarnings("deprecation")
    private void loadDrawable(Context context) {
        itemDrawable = context.getResources().getDrawable(R.drawable.strobes_bk);

        setItemHeight(itemDrawable);
    }

    private void drawItem(Canvas canvas) {
    	Logger.debug("FRT_ getItemHeight()="+getItemHeight());
        itemDrawable.setBounds(0, 0, getWidth(), getItemHeight());

        itemDrawable.draw(canvas);
    }

    private void ensureGradients() {
        if (leftGradient == null) {
            leftGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    gradientColors);
        }

        if (rightGradient == null) {
            rightGradient = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                    gradientColors);
        }
    }

    private void drawGradients(Canvas canvas) {
        // With an odd width such as 101, leftEnd is 50 and rightStart is 51. The gradients then
        // cover 0-50 and 51-101, and the middle column gets neither.
        int leftEnd = getWidth() / 2;
        leftGradient.setBounds(0, 0, leftEnd, getItemHeight());
        leftGradient.draw(canvas);

        int rightStart = getWidth() - leftEnd;
        rightGradient.setBounds(rightStart, 0, getWidth(), getItemHeight());
        rightGradient.draw(canvas);
    }

    private int getItemHeight() {
        if (itemHeight != 0) {
            return itemHeight;
        }

        return itemDrawable.getIntrinsicHeight();
    }


    /**
     * Caches the container's width once it is nonzero. Until then it returns the container's width
     * of 0, or the view's width when no container exists yet.
     */
    private int getItemWidth() {
        if (itemWidth != 0) {
            return itemWidth;
        }

        if (container != null) {
            itemWidth = container.getWidth();

            return itemWidth;
        }

        return getWidth();
    }


    private void setItemHeight(Drawable drawable) {
        itemHeight = drawable.getIntrinsicHeight();
        Logger.debug("FRT_ itemHeight="+itemHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The background is drawn first so the gradients paint over it.
        drawItem(canvas);

        ensureGradients();
        drawGradients(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        ensureContainer();

        heightSize = measureHeight(heightSize, heightMode);

        if (widthMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
        } else {
            // Use the background's own width
            widthSize = itemDrawable.getIntrinsicWidth();

            // AT_MOST caps the intrinsic width at the spec size; UNSPECIFIED leaves it unchanged.
            if (widthMode == MeasureSpec.AT_MOST) {
                widthSize = Math.min(widthSize, MeasureSpec.getSize(widthMeasureSpec));
            }
        }

        setMeasuredDimension(widthSize, heightSize);
    }
}
