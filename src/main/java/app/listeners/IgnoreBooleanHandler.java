/*
 * Singleton callback that takes a Boolean result and discards it. The unboxing call means a null
 * argument throws NullPointerException rather than being ignored.
 */
package app.listeners;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class IgnoreBooleanHandler extends Lambda<Unit> implements Function1<Boolean, Unit> {
    public static final IgnoreBooleanHandler INSTANCE = new IgnoreBooleanHandler();

    public IgnoreBooleanHandler() {
        super(1);
    }

    @Override
    public Unit invoke(Boolean success) {
        success.booleanValue();
        return Unit.INSTANCE;
    }
}
