package app.player.dialog;

import android.app.Dialog;

import cz.teldario.ltaudiobookplayer.ui.player.PlayerFragment;

import app.audiobook.model.Audiobook;
import app.audiobook.AudiobookViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Switches the player to the chosen chapter and stores it on the book.
 */
public final class SetChapterAction extends Lambda implements Function2 {
    public final PlayerFragment fragment;

    public SetChapterAction(PlayerFragment playerFragment) {
        super(2);
        this.fragment = playerFragment;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        // The chapter arrives as any Number and is narrowed to int.
        invoke((Dialog) p1, ((Number) p2).intValue());
        return Unit.INSTANCE;
    }

    /**
     * Nothing happens, and the dialog stays open, when getActivity() returns null.
     */
    public final Unit invoke(Dialog dialog, int chapter) {
        if (this.fragment.getActivity() != null) {
            PlayerFragment playerFragment = this.fragment;
            dialog.cancel();
            Audiobook audiobook = playerFragment.audiobook;
            if (audiobook != null) {
                // The chapter is kept through setRating, and file size is reset to 0.
                audiobook.rating = chapter;
            }
            if (audiobook != null) {
                audiobook.fileSize = 0L;
            }
            if (audiobook != null) {
                AudiobookViewModel viewModel = playerFragment.audiobookViewModel;
                Long id = audiobook.id;
                long audiobookId = id.longValue();
                int rating = audiobook.rating;
                // The stored values are passed to updateActualPlayTime with 0L as the
                // second value.
                viewModel.updateActualPlayTime(audiobookId, 0L, rating);
            }
            // The player action is sent even when no book is loaded.
            PlayerFragment.sendPlayerAction(playerFragment, "cz.teldario.ltaudiobookplayer.action.SET_CHAPTER", 0L, chapter, null, 10);
        }
        return Unit.INSTANCE;
    }
}
