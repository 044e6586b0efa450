/*
 * Handles the confirm action of a create-tag text dialog owned by a tag list dialog. It compares
 * the entered text, ignoring case, against every existing tag name; on a match it shows a short
 * snackbar and leaves the dialog open. Otherwise it inserts a new tag through the parent's view
 * model, copies the adapter's current selection into the parent's selected tags, and cancels the
 * dialog. It reads and writes the parent's fields, so the parent's view model and adapter must be
 * set before the user confirms.
 */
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

public final class CreateTagAction extends Lambda<Unit> implements kotlin.jvm.functions.Function2<Dialog, String, Unit> {
    public final TagListDialog parent;

    public CreateTagAction(TagListDialog tagListDialog) {
        // The 2 passed to the base is the function's arity, matching the two invoke parameters.
        super(2);
        this.parent = tagListDialog;
    }

    @Override
    public Unit invoke(Dialog dialog, String textValue) {
        boolean found;
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        Intrinsics.checkNotNullParameter(textValue, "textValue");
        List<Tag> allTags = this.parent.allTags;
        boolean nameExists = false;
        // An empty tag list skips the search, so any name is accepted.
        if (!allTags.isEmpty()) {
            Iterator<Tag> it = allTags.iterator();
            while (true) {
                if (!it.hasNext()) {
                    found = false;
                    break;
                } else if (kotlin.text.StringsKt.equals(it.next().name, textValue, true)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                Snackbar.make(this.parent.requireView(), R.string.name_exists, Snackbar.LENGTH_SHORT).show();
                nameExists = true;
            }
        }
        if (!nameExists) {
            MyTagsViewModel myTagsViewModel = this.parent.viewModel;
            if (myTagsViewModel != null) {
                // The new tag is built with id 0 and the entered text as given; the insert is
                // issued before the selection is copied and the dialog closes.
                myTagsViewModel.insert(new Tag(0L, textValue));
                TagListDialog tagListDialog = this.parent;
                TagListAdapter tagListAdapter = tagListDialog.tagListAdapter;
                if (tagListAdapter != null) {
                    // The selection is copied into a new mutable list, so later changes in the
                    // adapter do not alter the parent's selectedTags.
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
