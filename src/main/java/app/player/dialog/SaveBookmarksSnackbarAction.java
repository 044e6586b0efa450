/*
 * Saves bookmarks edited in a player-screen dialog. The text goes onto the fragment's current
 * Audiobook and is persisted by launching an UpdateBookmarksCoroutine in the view model's scope.
 * The dialog is then cancelled and a short success snackbar appears on the fragment's view. The
 * untyped invoke casts Kotlin's two arguments and forwards them to the typed overload.
 */
package app.player.dialog;

import android.app.Dialog;

import com.google.android.material.snackbar.Snackbar;

import cz.teldario.ltaudiobookplayer.R;
import cz.teldario.ltaudiobookplayer.ui.player.PlayerFragment;

import app.audiobook.model.Audiobook;
import app.audiobook.AudiobookViewModel;
import app.audiobook.UpdateBookmarksCoroutine;

import androidx.lifecycle.ViewModelKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class SaveBookmarksSnackbarAction extends Lambda implements Function2 {
    public final PlayerFragment fragment;

    public SaveBookmarksSnackbarAction(PlayerFragment playerFragment) {
        super(2);
        this.fragment = playerFragment;
    }

    @Override
    public Object invoke(Object dialogArg, Object bookmarksArg) {
        invoke((Dialog) dialogArg, (String) bookmarksArg);
        return Unit.INSTANCE;
    }

    public final Unit invoke(Dialog dialog, String bookmarks) {
        Audiobook audiobook = this.fragment.audiobook;
        if (audiobook != null) {
            audiobook.bookmarks = bookmarks;
        }
        AudiobookViewModel viewModel = this.fragment.audiobookViewModel;
        Audiobook idSource = this.fragment.audiobook;
        // The fragment must hold an audiobook here, because the id is unboxed on the next line and
        // a null id throws NullPointerException.
        Long id = idSource != null ? idSource.id : null;
        long audiobookId = id.longValue();
        Audiobook bookmarksSource = this.fragment.audiobook;
        String savedBookmarks = bookmarksSource != null ? bookmarksSource.bookmarks : null;
        // A null value is saved as an empty string.
        if (savedBookmarks == null) {
            savedBookmarks = "";
        }
        // The launch returns at once, so the dialog closes and the snackbar shows without waiting
        // for the save to finish.
        BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UpdateBookmarksCoroutine(viewModel, audiobookId, savedBookmarks, null));
        dialog.cancel();
        Snackbar snackbar = Snackbar.make(this.fragment.requireView(), R.string.successfully_saved, Snackbar.LENGTH_SHORT);
        snackbar.setDuration(Snackbar.LENGTH_SHORT);
        snackbar.show();
        return Unit.INSTANCE;
    }
}
