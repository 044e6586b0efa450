/*
 * Stores an equalizer setting chosen in a player-screen dialog and closes that dialog. While the
 * fragment is attached, the value goes onto the current Audiobook and through
 * AudiobookViewModel.updateEqualizer. Unlike SetEqualizerAction, it sends no player action, so
 * only the saved setting changes here.
 */
package app.player.dialog;

import android.app.Dialog;

import cz.teldario.ltaudiobookplayer.ui.player.PlayerFragment;

import app.audiobook.model.Audiobook;
import app.audiobook.AudiobookViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class SetEqualizerQuietAction extends Lambda implements Function2 {
    public final PlayerFragment fragment;

    public SetEqualizerQuietAction(PlayerFragment fragment) {
        super(2);
        this.fragment = fragment;
    }

    @Override
    public Object invoke(Object dialogArg, Object equalizerArg) {
        invoke((Dialog) dialogArg, (String) equalizerArg);
        return Unit.INSTANCE;
    }

    /**
     * Nothing happens, and the dialog stays open, when getActivity() returns null.
     */
    public final Unit invoke(Dialog dialog, String equalizer) {
        if (fragment.getActivity() != null) {
            // Cancelling comes before the save, so the dialog closes even when no audiobook is
            // loaded.
            dialog.cancel();
            Audiobook audiobook = fragment.audiobook;
            if (audiobook != null) {
                audiobook.equalizer = equalizer;
            }
            Audiobook savedAudiobook = fragment.audiobook;
            if (savedAudiobook != null) {
                AudiobookViewModel viewModel = fragment.audiobookViewModel;
                // The loaded audiobook must carry a non-null id for this unboxing.
                Long id = savedAudiobook.id;
                viewModel.updateEqualizer(id.longValue(), savedAudiobook.equalizer);
            }
        }
        return Unit.INSTANCE;
    }
}
