/*
 * Kotlin callback for the detail screen that turns the chosen tags into JSON and stores that
 * string in the DetailFragment's selectedTags. It then cancels the dialog.
 */
package ui.detail.dialogs;

import android.app.Dialog;

import app.audiobook.model.Tag;
import app.audiobook.util.AudiobookUtils;

import cz.teldario.ltaudiobookplayer.ui.detail.DetailFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class SaveTagsAction extends Lambda<Unit> implements Function2<Dialog, List<Tag>, Unit> {
    public final DetailFragment fragment;

    public SaveTagsAction(DetailFragment detailFragment) {
        super(2);
        this.fragment = detailFragment;
    }

    public final Unit invoke(Dialog dialog, List<Tag> tags) {
        // The conversion runs before cancel, so if it throws, the dialog stays open.
        this.fragment.selectedTags = AudiobookUtils.tagsToJson(tags);
        dialog.cancel();
        return Unit.INSTANCE;
    }
}
