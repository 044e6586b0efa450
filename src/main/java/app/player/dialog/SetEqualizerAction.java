/*
 * Applies an equalizer setting chosen in a player-screen dialog, acting only while the fragment is
 * attached. The value is stored on the current Audiobook, persisted through
 * AudiobookViewModel.updateEqualizer, and passed to playback as a SET_EQUALIZER action. Unlike
 * SetEqualizerQuietAction, this callback never touches the dialog, so the dialog stays open after
 * each choice.
 */
package app.player.dialog;

import android.app.Dialog;

import cz.teldario.ltaudiobookplayer.ui.player.PlayerFragment;

import app.audiobook.model.Audiobook;
import app.audiobook.AudiobookViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class SetEqualizerAction extends Lambda implements Function2 {
    public final PlayerFragment fragment;

    public SetEqualizerAction(PlayerFragment fragment) {
        super(2);
        this.fragment = fragment;
    }

    @Override
    public Object invoke(Object dialogArg, Object equalizerArg) {
        invoke((Dialog) dialogArg, (String) equalizerArg);
        return Unit.INSTANCE;
    }

    public final Unit invoke(Dialog dialog, String equalizer) {
        if (this.fragment.getActivity() != null) {
            Audiobook audiobook = fragment.audiobook;
            if (audiobook != null) {
                audiobook.equalizer = equalizer;
            }
            Audiobook savedAudiobook = fragment.audiobook;
            if (savedAudiobook != null) {
                AudiobookViewModel viewModel = fragment.audiobookViewModel;
                Long id = savedAudiobook.id;
                // The value saved is read back from the model, so it is the string just assigned,
                // and a null string is passed on unchanged.
                viewModel.updateEqualizer(id.longValue(), savedAudiobook.equalizer);
            }
            // SET_EQUALIZER is sent whenever getActivity() is non-null, even with no book loaded.
            PlayerFragment.sendPlayerAction(fragment, "cz.teldario.ltaudiobookplayer.action.SET_EQUALIZER", 0L, null, null, 14);
        }
        return Unit.INSTANCE;
    }
}
