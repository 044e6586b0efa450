package app.player.dialog;

import android.app.Dialog;

import cz.teldario.ltaudiobookplayer.ui.player.PlayerFragment;

import app.audiobook.model.Audiobook;
import app.audiobook.AudiobookViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Stores the chosen equalizer, saves it, and tells the player.
 */
public final class SetEqualizerAction extends Lambda implements Function2 {
    public final PlayerFragment fragment;

    public SetEqualizerAction(PlayerFragment playerFragment) {
        super(2);
        this.fragment = playerFragment;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        invoke((Dialog) p1, (String) p2);
        return Unit.INSTANCE;
    }

    /**
     * This does not cancel the dialog, unlike SetEqualizerQuietAction.
     */
    public final Unit invoke(Dialog dialog, String equalizer) {
        if (this.fragment.getActivity() != null) {
            PlayerFragment playerFragment = this.fragment;
            Audiobook audiobook = playerFragment.audiobook;
            if (audiobook != null) {
                audiobook.equalizer = equalizer;
            }
            // The saved value is read back from the book, so it matches what was just set.
            Audiobook savedAudiobook = playerFragment.audiobook;
            if (savedAudiobook != null) {
                AudiobookViewModel viewModel = playerFragment.audiobookViewModel;
                Long id = savedAudiobook.id;
                viewModel.updateEqualizer(id.longValue(), savedAudiobook.equalizer);
            }
            // SET_EQUALIZER is sent whenever getActivity() is non-null, even with no book loaded.
            PlayerFragment.sendPlayerAction(playerFragment, "cz.teldario.ltaudiobookplayer.action.SET_EQUALIZER", 0L, null, null, 14);
        }
        return Unit.INSTANCE;
    }
}
