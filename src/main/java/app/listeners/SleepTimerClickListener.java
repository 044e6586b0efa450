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
        SettingsFragment fragment = settingsFragment;
        Intrinsics.checkNotNullParameter(fragment, "");
        SleepTimerDialog sleepTimerDialog = new SleepTimerDialog();
        CloseDialogHandler listener = CloseDialogHandler.INSTANCE;
        Intrinsics.checkNotNullParameter(listener, "listener");
        sleepTimerDialog.onCancel = listener;
        HideDialogHandler listener2 = HideDialogHandler.INSTANCE;
        Intrinsics.checkNotNullParameter(listener2, "listener");
        sleepTimerDialog.onConfirm = listener2;
        sleepTimerDialog.show(fragment.getParentFragmentManager(), "SleepTimerDialog");

        return true;
    }

}
