/*
 * A shared, stateless one-argument Kotlin function that casts its argument to Dialog, cancels it
 * and returns Unit; the tag screen sets it as the delete dialog's negative-button listener.
 */
package cz.teldario.ltaudiobookplayer.ui.mytags;

import android.app.Dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DialogCancelHandler extends Lambda implements Function1 {

    public static final DialogCancelHandler INSTANCE    = new DialogCancelHandler();

    public DialogCancelHandler() {
        super(1);
    }

    @Override
    public Object invoke(Object arg) {
        Dialog dialog = (Dialog) arg;
        dialog.cancel();
        return Unit.INSTANCE;
    }
}
