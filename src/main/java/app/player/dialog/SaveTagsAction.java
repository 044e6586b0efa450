/*
 * Saves the tags chosen in the player's tag dialog. The list is turned into JSON on the current
 * audiobook and written through the view model's updateTags; then the dialog closes and a short
 * success snackbar appears. A missing view model raises an uninitialized-property error after the
 * in-memory tags have changed, and the dialog stays open.
 */
package app.player.dialog;

import android.app.Dialog;

import com.google.android.material.snackbar.Snackbar;

import app.audiobook.model.Audiobook;
import app.audiobook.util.AudiobookUtils;
import app.audiobook.AudiobookViewModel;
import cz.teldario.ltaudiobookplayer.R;
import cz.teldario.ltaudiobookplayer.ui.player.PlayerFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class SaveTagsAction extends Lambda implements Function2 {
    public final PlayerFragment fragment;

    public SaveTagsAction(PlayerFragment fragment) {
        super(2);
        this.fragment = fragment;
    }

    @Override
    public Object invoke(Object dialogArg, Object tagsArg) {
        Dialog dialog = (Dialog) dialogArg;
        List tagList = (List) tagsArg;
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        Intrinsics.checkNotNullParameter(tagList, "tagList");
        Audiobook currentAudiobook = this.fragment.audiobook;
        if (currentAudiobook != null) {
            currentAudiobook.tags = AudiobookUtils.tagsToJson(tagList);
        }
        AudiobookViewModel audiobookViewModel = fragment.audiobookViewModel;
        if (audiobookViewModel != null) {
            Audiobook idSource = fragment.audiobook;
            Long id = idSource != null ? idSource.id : null;
            // A null audiobook or id fails this non-null check and throws before anything is saved
            // or the dialog closes.
            Intrinsics.checkNotNull(id);
            long audiobookId = id.longValue();
            Audiobook tagsSource = this.fragment.audiobook;
            // updateTags receives the JSON stored just above; the empty string is used only when
            // the audiobook or its tags field is null.
            String tagsText = "";
            if (tagsSource != null) {
                String savedTags = tagsSource.tags;
                if (savedTags != null) {
                    tagsText = savedTags;
                }
            }
            audiobookViewModel.updateTags(audiobookId, tagsText);
            dialog.cancel();
            // requireView throws if the fragment has no view, and by this point the tags are
            // already saved and the dialog closed.
            Snackbar snackbar = Snackbar.make(this.fragment.requireView(), R.string.successfully_saved, Snackbar.LENGTH_SHORT);
            snackbar.setDuration(Snackbar.LENGTH_SHORT);
            snackbar.show();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("audiobookViewModel");
            throw null;
        }
        return Unit.INSTANCE;
    }
}
