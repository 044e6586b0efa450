/*
 * Applies the chosen speed by closing the dialog, storing the speed on the fragment's current
 * audiobook, showing it formatted in the speed text, saving it through the view model in a
 * coroutine and sending the player the speed action. With no activity, the dialog is left open as
 * well. A missing speed text or view model raises an uninitialized-property error after the dialog
 * has closed and the in-memory speed has already changed.
 */
package app.player.dialog;

import android.app.Dialog;
import android.widget.TextView;

import app.audiobook.model.Audiobook;
import app.audiobook.util.AudiobookUtils;
import app.audiobook.AudiobookViewModel;
import app.audiobook.UpdatePlaybackSpeedCoroutine;
import cz.teldario.ltaudiobookplayer.ui.player.PlayerFragment;
import androidx.lifecycle.ViewModelKt;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Handles the user's pick in the playback speed dialog. It gets the dialog and the chosen speed,
 * applies the speed, saves it and tells the player. It does nothing unless the fragment is still
 * attached.
 */
public final class PlaybackSpeedAction extends Lambda implements Function2 {
    public final PlayerFragment fragment;

    public PlaybackSpeedAction(PlayerFragment fragment) {
        super(2);
        this.fragment = fragment;
    }

    @Override
    public Object invoke(Object dialogArg, Object speedArg) {
        Dialog dialog = (Dialog) dialogArg;
        float newSpeed = ((Number) speedArg).floatValue();
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        if (this.fragment.getActivity() != null) {
            dialog.cancel();
            Audiobook currentAudiobook = fragment.audiobook;
            if (currentAudiobook != null) {
                currentAudiobook.speed = newSpeed;
            }
            TextView speedText = fragment.speedTxt;
            if (speedText != null) {
                speedText.setText(AudiobookUtils.formatPlaybackSpeed(newSpeed));
                AudiobookViewModel audiobookViewModel = fragment.audiobookViewModel;
                if (audiobookViewModel != null) {
                    Audiobook idSource = fragment.audiobook;
                    // The id must be present: a null audiobook or id fails the non-null check and
                    // throws, after the speed text has already been updated.
                    Long id = idSource != null ? idSource.id : null;
                    Intrinsics.checkNotNull(id);
                    long audiobookId = id.longValue();
                    Audiobook speedSource = fragment.audiobook;
                    // This is read back from the audiobook, which was set to newSpeed above, so it
                    // equals newSpeed. The 1.0 fallback applies only to a null audiobook, which
                    // the id check has already rejected.
                    float savedSpeed = speedSource == null ? 1.0f : speedSource.speed;
                    // persist the new speed in the view model's coroutine scope
                    BuildersKt.launch(ViewModelKt.getViewModelScope(audiobookViewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UpdatePlaybackSpeedCoroutine(audiobookViewModel, audiobookId, savedSpeed, null));
                    // launch returns without waiting, so this action can reach the player before
                    // the speed is saved.
                    PlayerFragment.sendPlayerAction(fragment, "cz.teldario.ltaudiobookplayer.action.PLAYBACK_SPEED", 0L, null, null, 14);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("audiobookViewModel");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("speedTxt");
                throw null;
            }
        }
        return Unit.INSTANCE;
    }
}
