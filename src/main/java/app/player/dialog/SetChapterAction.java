/*
 * Handles a chapter picked in a player-screen dialog, acting only while the fragment is attached.
 * The dialog is closed and the current Audiobook is moved to the start of the chosen chapter.
 * Chapter and position are saved through the AudiobookViewModel, and a SET_CHAPTER action goes out
 * through PlayerFragment.sendPlayerAction.
 */
package app.player.dialog;

import android.app.Dialog;

import cz.teldario.ltaudiobookplayer.ui.player.PlayerFragment;

import app.audiobook.model.Audiobook;
import app.audiobook.AudiobookViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class SetChapterAction extends Lambda implements Function2 {
    public final PlayerFragment fragment;

    public SetChapterAction(PlayerFragment fragment) {
        super(2);
        this.fragment = fragment;
    }

    @Override
    public Object invoke(Object dialogArg, Object chapterArg) {
        // The chapter arrives boxed; going through Number accepts any numeric box and truncates it
        // to int.
        invoke((Dialog) dialogArg, ((Number) chapterArg).intValue());
        return Unit.INSTANCE;
    }

    /**
     * Nothing happens, and the dialog stays open, when getActivity() returns null.
     */
    public final Unit invoke(Dialog dialog, int chapter) {
        if (this.fragment.getActivity() != null) {
            dialog.cancel();
            Audiobook audiobook = fragment.audiobook;
            if (audiobook != null) {
                // The chapter is kept in actualPlayChapter, and actualPlayTime is reset to 0.
                audiobook.actualPlayChapter = chapter;
            }
            if (audiobook != null) {
                audiobook.actualPlayTime = 0L;
            }
            if (audiobook != null) {
                AudiobookViewModel viewModel = fragment.audiobookViewModel;
                Long id = audiobook.id;
                // The loaded audiobook must carry a non-null id for this unboxing.
                long audiobookId = id.longValue();
                int savedChapter = audiobook.actualPlayChapter;
                // The stored values are passed to updateActualPlayTime with 0L as the
                // second value.
                viewModel.updateActualPlayTime(audiobookId, 0L, savedChapter);
            }
            // Sent even with no audiobook loaded, and it uses the chapter argument rather than the
            // stored one. For example, chapter 3 goes out as 3 with position 0.
            PlayerFragment.sendPlayerAction(fragment, "cz.teldario.ltaudiobookplayer.action.SET_CHAPTER", 0L, chapter, null, 10);
        }
        return Unit.INSTANCE;
    }
}
