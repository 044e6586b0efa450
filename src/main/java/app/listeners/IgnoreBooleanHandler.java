package app.listeners;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * No-op completion callback. The unboxing still throws on a null or non-Boolean argument.
 */
public final class IgnoreBooleanHandler extends Lambda implements Function1 {
    public static final IgnoreBooleanHandler INSTANCE = new IgnoreBooleanHandler();

    public IgnoreBooleanHandler() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        ((Boolean) obj).booleanValue();
        return Unit.INSTANCE;
    }
}
