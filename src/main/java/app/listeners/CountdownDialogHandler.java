/*
 * Dialog callback that cancels its dialog and counts down a counter shared through an IntRef. Once
 * the count falls to zero or below, it shows the single-button dialog with the settings fragment's
 * parent fragment manager.
 */
package app.listeners;

import android.app.Dialog;

import app.bookmarks.SingleButtonDialog;
import cz.teldario.ltaudiobookplayer.SettingsActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.IntRef;

public final class CountdownDialogHandler extends Lambda<Unit> implements Function1<Dialog, Unit> {
    public final IntRef counter;
    public final SingleButtonDialog dialogFragment;
    public final SettingsActivity.SettingsFragment settingsFragment;

    public CountdownDialogHandler(IntRef counter, SingleButtonDialog dialogFragment, SettingsActivity.SettingsFragment settingsFragment) {
        super(1);
        this.counter = counter;
        this.dialogFragment = dialogFragment;
        this.settingsFragment = settingsFragment;
    }

    @Override
    public Unit invoke(Dialog dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        dialog.cancel();
        this.counter.element--;
        // Starting at 2, the first call leaves 1 and shows nothing, and the second leaves 0 and
        // shows the dialog. A third call would leave -1 and, because the test is <=, show it
        // again.
        if (this.counter.element <= 0) {
            this.dialogFragment.show(this.settingsFragment.getParentFragmentManager(), "SingleButtonAlertDialog");
        }
        return Unit.INSTANCE;
    }
}
