/*
 * Handles the positive button of the create/edit tag dialog, receiving the dialog and the typed
 * name. The create path and the rename path both first check the name against the fragment's
 * current tags, ignoring case. On a clash they show a short snackbar and leave the dialog open. A
 * new tag is inserted through the tags view model. A rename is first written into every audiobook
 * whose JSON tag list holds the old name, and only then is the tag itself renamed and saved.
 */
package cz.teldario.ltaudiobookplayer.ui.mytags;

import android.app.Dialog;
import android.graphics.Color;

import com.google.android.material.snackbar.Snackbar;

import cz.teldario.ltaudiobookplayer.R;

import app.audiobook.model.Audiobook;
import app.audiobook.model.Tag;
import app.audiobook.util.AudiobookUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import java.util.ArrayList;

public final class EditTagConfirmHandler extends Lambda implements Function2 {

    /**
     * True when opened from the add button; false when opened by a long press on an existing tag,
     * which supplies tag.
     */
    public final boolean isNew;
    public final MyTagsFragment fragment;
    public final Tag tag;

    public EditTagConfirmHandler(boolean isNew, MyTagsFragment fragment, Tag tag) {
        super(2);
        this.isNew = isNew;
        this.fragment = fragment;
        this.tag = tag;
    }

    @Override
    public Object invoke(Object dialogArg, Object textArg) {
        final Dialog dialog = (Dialog) dialogArg;
        final String newName = (String) textArg;
        Snackbar snackbar;
        if (!isNew) {
            if (!MyTagsFragment.hasTagNamed(fragment, newName)) {
                // With a null tag nothing is saved and the dialog stays open.
                if (tag != null) {
                    for (Audiobook audiobook : fragment.audiobooks) {
                        ArrayList<Tag> tagList = (ArrayList<Tag>) kotlin.collections.CollectionsKt.toMutableList(AudiobookUtils.parseTags(audiobook.tags));
                        boolean tagUpdated = false;
                        for (Tag existing : tagList) {
                            // Matches on the old name, because tag.name is only overwritten after
                            // this loop; only the first match in each book is renamed.
                            if (StringsKt.equals(tag.name, existing.name, true)) {
                                existing.name = newName;
                                tagUpdated = true;
                                break;
                            }
                        }

                        if (tagUpdated) {
                            audiobook.tags = AudiobookUtils.tagsToJson(tagList);
                            fragment.audiobookViewModel.updateTags(audiobook.id, audiobook.tags);
                        }
                    }

                    tag.name = newName;
                    fragment.myTagsViewModel.update(tag);
                    dialog.cancel();
                }
            } else {
                snackbar = Snackbar.make(fragment.requireView(), R.string.name_exists, Snackbar.LENGTH_SHORT);
                snackbar.setTextColor(Color.WHITE);
                snackbar.show();
            }
        } else if (!MyTagsFragment.hasTagNamed(fragment, newName)) {
            fragment.myTagsViewModel.insert(new Tag(0, newName));
            dialog.cancel();
        } else {
            snackbar = Snackbar.make(fragment.requireView(), R.string.name_exists, Snackbar.LENGTH_SHORT);
            snackbar.setTextColor(Color.WHITE);
            snackbar.show();
        }
        return Unit.INSTANCE;
    }
}
