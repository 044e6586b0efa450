package app.bookmarks;

import android.app.Dialog;

import com.google.android.material.snackbar.Snackbar;

import java.util.Iterator;
import java.util.List;

import app.audiobook.list.TagListAdapter;
import app.audiobook.model.Tag;
import app.mytags.MyTagsViewModel;

import cz.teldario.ltaudiobookplayer.R;

import i.h_2;
import i.l.b.f_2;
import i.l.b.e_2;

public final class CreateTagAction extends f_2 implements i.l.a.p<Dialog, String, h_2> {
    public final TagListDialog parent;

    public CreateTagAction(TagListDialog tagListDialog) {
        super(2);
        this.parent = tagListDialog;
    }

    @Override
    public h_2 f(Dialog dialog, String textValue) {
        boolean found;
        e_2.e(dialog, "dialog");
        e_2.e(textValue, "textValue");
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
                    tagListDialog.selectedTags = i.i.c_2.l(tagListAdapter.selectedTags);
                    dialog.cancel();
                } else {
                    e_2.j("tagListAdapter");
                    throw null;
                }
            } else {
                e_2.j("myTagsViewModel");
                throw null;
            }
        }
        return h_2.a;
    }
}
