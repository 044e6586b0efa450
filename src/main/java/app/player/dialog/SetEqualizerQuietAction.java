package app.player.dialog;

import android.app.Dialog;

import cz.teldario.ltaudiobookplayer.ui.player.PlayerFragment;

import app.audiobook.model.Audiobook;
import app.audiobook.AudiobookViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Like SetEqualizerAction, but it cancels the dialog and sends no player action.
 */
public final class SetEqualizerQuietAction extends Lambda implements Function2 {
    public final PlayerFragment fragment;

    public SetEqualizerQuietAction(PlayerFragment playerFragment) {
        super(2);
        this.fragment = playerFragment;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        invoke((Dialog) p1, (String) p2);
        return Unit.INSTANCE;
    }

    /**
     * Nothing happens, and the dialog stays open, when getActivity() returns null.
     */
    public final Unit invoke(Dialog dialog, String equalizer) {
        PlayerFragment playerFragment = this.fragment;
        if (playerFragment.getActivity() != null) {
            dialog.cancel();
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
        }
        return Unit.INSTANCE;
    }
}
