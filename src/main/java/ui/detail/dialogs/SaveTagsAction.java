package ui.detail.dialogs;

import android.app.Dialog;

import app.audiobook.util.AudiobookUtils;

import cz.teldario.ltaudiobookplayer.ui.detail.DetailFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import java.util.List;

/**
 * Converts the chosen tags to JSON on the fragment, then closes the dialog.
 */
public final class SaveTagsAction extends Lambda implements Function2 {
    public final DetailFragment fragment;

    public SaveTagsAction(DetailFragment detailFragment) {
        super(2);
        this.fragment = detailFragment;
    }

    /**
     * The untyped entry point casts the second argument to List before delegating.
     */
    @Override
    public Object invoke(Object p1, Object p2) {
        invoke((Dialog) p1, (List) p2);
        return Unit.INSTANCE;
    }

    /**
     * The fragment keeps only the JSON string, not the list passed in.
     */
    public final Unit invoke(Dialog dialog, List list) {
        this.fragment.selectedTags = AudiobookUtils.tagsToJson(list);
        dialog.cancel();
        return Unit.INSTANCE;
    }
}
