/*
 * Shows the user's tags in a list and lets the user create, rename, delete and select them. Tags
 * and audiobooks arrive through LiveData from two fragment-scoped view models, and their observers
 * are bound to the view lifecycle. A click or menu click opens a delete dialog, a long press opens
 * an edit dialog, and the add button opens a create dialog. A dialog requested while the fragment
 * is not resumed is queued in pendingDialogs and shown by onResume. Deleting or renaming a tag
 * also rewrites the JSON tag string of each audiobook that holds it, matched by name ignoring
 * case.
 */
package cz.teldario.ltaudiobookplayer.ui.mytags;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.R;

import app.audiobook.AudiobookViewModel;
import app.audiobook.list.TagAdapter;
import app.audiobook.model.Audiobook;
import app.audiobook.model.Tag;
import app.audiobook.util.AudiobookUtils;
import app.bookmarks.AlertDialogFragment;
import app.bookmarks.EditTextDialogFragment;
import app.listener.AdapterItemListener;
import app.mytags.MyTagsObserver;
import app.mytags.MyTagsViewModel;
import app.mytags.TagListObserver;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MyTagsFragment extends Fragment implements AdapterItemListener, View.OnClickListener {

    public static final int defaultIndex = 0;

    /**
     * Tags in row order; the item callbacks index this list directly by adapter position, and
     * hasTagNamed scans it for duplicates.
     */
    public List<Tag>    tagList    = new ArrayList<>();
    public List<Audiobook> audiobooks = new ArrayList<Audiobook>();
    /**
     * Tags toggled on and off by onItemValueChanged; onResume hands this same list object to the
     * adapter.
     */
    public List<Tag> selectedTags = new ArrayList<>();
    /**
     * Dialog fragments created while the fragment was not resumed, waiting for onResume to show
     * them.
     */
    public final List<Object> pendingDialogs = new ArrayList<Object>();

    public MyTagsViewModel myTagsViewModel;
    public AudiobookViewModel audiobookViewModel;

    public RecyclerView recyclerView;

    public TagAdapter tagListAdapter;
    public FloatingActionButton addButton;
    public TextView emptyTagListView;

    /**
     * True between onResume and onPause; it decides whether a dialog is shown at once or queued.
     */
    public boolean isResumed;

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public MyTagsFragment() {
    }

    // Whether any existing tag has this name, ignoring case.
    public static final boolean hasTagNamed(MyTagsFragment fragment, String name) {
        // The loop has no early exit and visits every tag. An empty tagList yields false, so any
        // name is accepted.
        boolean exists = false;
        for (Tag tag : fragment.tagList) {
            if (StringsKt.equals(tag.name, name, true)) {
                exists = true;
            }
        }
        return exists;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Passing this scopes both view models to this fragment rather than to its activity.
        myTagsViewModel = new ViewModelProvider(this).get(MyTagsViewModel.class);

        audiobookViewModel = new ViewModelProvider(this).get(AudiobookViewModel.class);

        View root = inflater.inflate(R.layout.fragment_my_tags, container, false);

        recyclerView = root.findViewById(R.id.tagList);
        emptyTagListView = root.findViewById(R.id.emptyTagList);
        addButton = root.findViewById(R.id.addTag);

        tagListAdapter = new TagAdapter(requireContext());

        addButton.setOnClickListener(this);
        // Registers this fragment for the adapter's item callbacks in the menu region below.
        tagListAdapter.clickListener = this;

        recyclerView.setAdapter(this.tagListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        // Attach an observer on the LiveData field of tag.
        myTagsViewModel.tags.observe(getViewLifecycleOwner(), new TagListObserver(this));

        // Attach an observer on the LiveData field of audiobooks
        audiobookViewModel.audiobooks.observe(getViewLifecycleOwner(), new MyTagsObserver(this));

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued dialogs that were never shown, so they are not kept after the fragment is
        // destroyed.
        pendingDialogs.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        viewCache.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Requests to show a dialog that arrive while paused then go into pendingDialogs instead
        // of to the fragment manager.
        isResumed = false;
    }

    @Override
    public void onItemValueChanged(@NonNull View view, @NonNull Object item, int position) {
        // An audiobook item opens its detail screen only when the host is MainActivity; under any
        // other host the tap is ignored.
        if (item instanceof Audiobook) {
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof MainActivity) {
                ((MainActivity) activity).openAudiobookDetail((Audiobook) item, false);
            }
        }
        if (item instanceof Tag) {
            // Toggles selection, where a result of -1 means the tag is absent. With selectedTags
            // [A], tapping A empties the list and tapping B makes it [A, B].
            int index = AudiobookUtils.indexOfTag(((Tag) item), selectedTags);
            if (index > -1) {
                selectedTags.remove(index);
            } else {
                selectedTags.add((Tag) item);
            }

            recyclerView.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only an empty adapter is given the lists, and it receives the fragment's own list
        // objects, not copies.
        if (tagListAdapter.getItemCount() <= 0) {
            tagListAdapter.tags = tagList;
            tagListAdapter.notifyDataSetChanged();
            tagListAdapter.selectedTags = selectedTags;
            tagListAdapter.notifyDataSetChanged();
        }

        isResumed = true;

        for (Object dialog : pendingDialogs) {
            if (dialog instanceof EditTextDialogFragment) {
                ((EditTextDialogFragment) dialog).show(getParentFragmentManager(), "EditTextAlertDialog");
            }
            if (dialog instanceof AlertDialogFragment) {
                ((AlertDialogFragment) dialog).show(getParentFragmentManager(), "CustomAlertDialog");
            }
        }
        // Each queued dialog is shown once, not again on every resume.
        pendingDialogs.clear();
    }

    public final void showDeleteTagDialog(@NonNull final Tag tag) {
        String title = tag.name;
        String message = getString(R.string.delete_text);
        String posString = getString(R.string.delete_button);
        String negString = getString(R.string.cancel_button);

        Bundle args = new Bundle();
        args.putString("KEY_TITLE", title);
        args.putString("KEY_MESSAGE", message);
        args.putString("KEY_POSITIVE_TEXT", posString);
        args.putString("KEY_NEGATIVE_TEXT", negString);
        AlertDialogFragment alertDialog = new AlertDialogFragment();
        alertDialog.setArguments(args);

        alertDialog.setNegativeListener(DialogCancelHandler.INSTANCE);
        alertDialog.setPositiveListener(new Function1() {
            @Override
            public Object invoke(Object arg) {
                Dialog dialog = (Dialog) arg;
                // Deletes the tag row by id first, then strips the tag from each audiobook by
                // name, ignoring case.
                myTagsViewModel.delete(tag.tagId);
                for (Audiobook audiobook : audiobooks) {
                    ArrayList<Tag> tags = (ArrayList<Tag>) kotlin.collections.CollectionsKt.toMutableList(AudiobookUtils.parseTags(audiobook.tags));
                    boolean tagDeleted = false;
                    int index = 0;
                    // index counts positions up to the first match; when nothing matches, tagIndex
                    // stays -1 and is never used.
                    Iterator iterator = tags.iterator();
                    int tagIndex = -1;
                    while (iterator.hasNext()) {
                        Tag existing = (Tag) iterator.next();
                        if (StringsKt.equals(tag.name, existing.name, true)) {
                            tagIndex = index;
                            tagDeleted = true;
                            break;
                        }
                        index = index + 1;
                    }
                    if (tagDeleted) {
                        // The removal runs only after the loop has broken out, not through
                        // list.remove while iterating, which would throw
                        // ConcurrentModificationException. Example: with tags [Fantasy, Sci-Fi],
                        // deleting sci-fi gives tagIndex 1 and leaves [Fantasy] to serialize.
                        tags.remove(tagIndex);
                        audiobook.tags = AudiobookUtils.tagsToJson(tags);
                        audiobookViewModel.updateTags(audiobook.id, audiobook.tags);
                    }
                }

                // Only books that held the tag are written back; the dialog closes once every book
                // has been handled.
                dialog.cancel();
                return Unit.INSTANCE;
            }
        });

        // Shown at once while resumed; otherwise queued and shown by the next onResume.
        if (isResumed) {
            alertDialog.show(getParentFragmentManager(), "CustomAlertDialog");
        } else {
            pendingDialogs.add(alertDialog);
        }
    }

    public final void showEditTagDialog(boolean isNew, Tag tag) {
        String title = getString(isNew ? R.string.new_tag_create : R.string.edit_tag);
        String subtitle = "";
        String value = tag != null ? tag.name : null;
        String posString = getString(isNew ? R.string.create_button : R.string.edit_button);
        String negString = getString(R.string.cancel_button);

        Bundle args = new Bundle();
        args.putString("KEY_TITLE", title);
        args.putString("KEY_SUBTITLE", subtitle);
        // A null tag, as with the add button, leaves the text field empty.
        args.putString("KEY_EDIT_TEXT_VALUE", value != null ? value : "");
        args.putString("KEY_POSITIVE_TEXT", posString);
        args.putString("KEY_NEGATIVE_TEXT", negString);
        args.putBoolean("KEY_MULTILINE", false);
        EditTextDialogFragment editDialog = new EditTextDialogFragment();
        editDialog.setArguments(args);
        editDialog.setCancelListener(EditDialogCancelHandler.INSTANCE);
        editDialog.setNegativeListener(EditDialogNegativeHandler.INSTANCE);
        // The confirm handler keeps isNew, this fragment and tag, and checks the typed name
        // against tagList when pressed.
        editDialog.setPositiveListener(new EditTagConfirmHandler(isNew, this, tag));

        if (isResumed) {
            editDialog.show(getParentFragmentManager(), "EditTextAlertDialog");
        } else {
            pendingDialogs.add(editDialog);
        }
    }

    // region -- click events callbacks

    @Override
    public void onClick(View view) {
        // A null view yields a null id and is ignored; only the add button opens the create
        // dialog.
        Integer id = view != null ? view.getId() : null;
        if (id != null && id == R.id.addTag) {
            showEditTagDialog(true, null);
        }
    }

    // endregion

    // region -- menu click events callbacks

    @Override
    public void onItemClick(@NonNull View view, int position) {
        // position indexes tagList directly, so it must be below tagList.size() or get throws.
        showDeleteTagDialog(tagList.get(position));
    }

    @Override
    public void onItemLongClick(@NonNull View view, int position) {
        // A long press edits the existing tag, while the short click and the menu click both offer
        // deletion.
        showEditTagDialog(false, tagList.get(position));
    }

    @Override
    public void onItemMenuClick(@NonNull View view, int position) {
        showDeleteTagDialog(tagList.get(position));
    }

}
