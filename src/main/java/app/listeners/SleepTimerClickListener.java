/*
 * Opens the sleep timer dialog from settings, with its cancel callback set to the shared
 * CloseDialogHandler and its confirm callback to the shared HideDialogHandler.
 */
package app.listeners;

import androidx.preference.Preference;

import app.bookmarks.SleepTimerDialog;
import cz.teldario.ltaudiobookplayer.SettingsActivity.SettingsFragment;
import kotlin.jvm.internal.Intrinsics;

public final class SleepTimerClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment settingsFragment;

    public SleepTimerClickListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intrinsics.checkNotNullParameter(settingsFragment, "");
        SleepTimerDialog sleepTimerDialog = new SleepTimerDialog();
        CloseDialogHandler cancelListener = CloseDialogHandler.INSTANCE;
        Intrinsics.checkNotNullParameter(cancelListener, "listener");
        // Both callbacks are assigned as fields before show, so they are in place before the
        // dialog can first react.
        sleepTimerDialog.onCancel = cancelListener;
        HideDialogHandler confirmListener = HideDialogHandler.INSTANCE;
        Intrinsics.checkNotNullParameter(confirmListener, "listener");
        sleepTimerDialog.onConfirm = confirmListener;
        sleepTimerDialog.show(settingsFragment.getParentFragmentManager(), "SleepTimerDialog");

        return true;
    }

}
