package app.bookmarks;

import android.app.Dialog;

import com.google.android.material.snackbar.Snackbar;

import java.util.Iterator;
import java.util.List;

import app.audiobook.list.TagListAdapter;
import app.audiobook.model.Tag;
import app.mytags.MyTagsViewModel;

import cz.teldario.ltaudiobookplayer.R;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

public final class CreateTagAction extends Lambda implements kotlin.jvm.functions.Function2<Dialog, String, Unit> {
    public final TagListDialog parent;

    public CreateTagAction(TagListDialog tagListDialog) {
        super(2);
        this.parent = tagListDialog;
    }

    @Override
    public Unit f(Dialog dialog, String textValue) {
        boolean found;
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        Intrinsics.checkNotNullParameter(textValue, "textValue");
        List<Tag> list = this.parent.allTags;
        boolean nameExists = false;
        if (!list.isEmpty()) {
            Iterator<Tag> it = list.iterator();
            while (true) {
                if (!it.hasNext()) {
                    found = false;
                    break;
                } else if (d.c.a.c.a.v0(it.next().name, textValue, true)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                Snackbar.j(this.parent.B0(), R.string.name_exists, -1).l();
                nameExists = true;
            }
        }
        if (!nameExists) {
            MyTagsViewModel myTagsViewModel = this.parent.myTagsViewModel;
            if (myTagsViewModel != null) {
                myTagsViewModel.insert(new Tag(0L, textValue));
                TagListDialog tagListDialog = this.parent;
                TagListAdapter tagListAdapter = tagListDialog.tagListAdapter;
                if (tagListAdapter != null) {
                    tagListDialog.selectedTags = kotlin.collections.CollectionsKt.toMutableList(tagListAdapter.selectedTags);
                    dialog.cancel();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("tagListAdapter");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("myTagsViewModel");
                throw null;
            }
        }
        return Unit.INSTANCE;
    }
}
