/*
 * A shared, stateless no-argument function that does nothing and returns Unit. It serves as the
 * action of the warning dialog in BaseActivity.
 */
package ru.zenvotia.flashlight2.activities;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DismissHandler extends Lambda<Unit> implements Function0<Unit> {
    public static final DismissHandler INSTANCE = new DismissHandler();

    DismissHandler() {
        super(0);
    }

    public final void doNothing() {
    }

    @Override
    public Unit invoke() {
        doNothing();
        return Unit.INSTANCE;
    }
}
