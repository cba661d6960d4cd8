/*
 * A SwitchCompat subclass that adds no behavior. Its three constructors pass straight to the
 * matching SwitchCompat constructors, so it can be built in code, from XML attributes, or with a
 * default style attribute.
 */
package ru.zenvotia.flashlight2.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MySwitchCompat extends SwitchCompat {
    public MySwitchCompat(@NotNull Context context){
        super(context);
    }

    public MySwitchCompat(@NotNull Context context, @Nullable AttributeSet attributeSet){
        super(context, attributeSet);
    }

    public MySwitchCompat(@NotNull Context context, @Nullable AttributeSet attributeSet, int defStyleAttr){
        super(context, attributeSet, defStyleAttr);
    }
}
