/*
 * Wraps a Kotlin no-argument function as a Java Runnable, calling the stored callback each time
 * run executes.
 */
package app.audiobook.util;

import kotlin.jvm.functions.Function0;

public final class CallbackRunnable implements Runnable {

    @Override
    public final void run() {
        this.callback.invoke();
    }

    public CallbackRunnable(Function0 callback) {
        this.callback = callback;
    }


    public final Function0 callback;
}
