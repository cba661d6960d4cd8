/*
 * An AppCompatTextView subclass that adds no behavior. Its three constructors forward unchanged to
 * the parent, covering creation from code, from XML attributes, and with a default style
 * attribute.
 */
package ru.zenvotia.flashlight2.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MyTextView extends AppCompatTextView {
	public MyTextView(@NotNull Context context){
		super(context);
	}

	public MyTextView(@NotNull Context context, @Nullable AttributeSet attributeSet){
		super(context, attributeSet);
	}

	public MyTextView(@NotNull Context context, @Nullable AttributeSet attributeSet, int defStyleAttr){
		super(context, attributeSet, defStyleAttr);
	}
}
