package app.bookslist.callbacks;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelKt;

import app.audiobook.AudiobookViewModel;
import app.audiobook.InsertAudiobookCoroutine;
import app.audiobook.model.Audiobook;
import app.audiobook.list.AudiobookListAdapter;

import cz.teldario.ltaudiobookplayer.ui.bookslist.BooksListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import app.util.context.StringUtils;

/**
 * Merges one storage scan into the fragment's list; `audiobooks` is the stored list, used to match
 * books the fragment is not currently showing.
 */
public final class BooksListObserver implements Observer {
    public final BooksListFragment fragment;
    public final List audiobooks;

    @Override
    public final void onChanged(Object obj) {
        BooksListFragment booksListFragment = fragment;
        List<Audiobook> audiobookDb = audiobooks;
        List<Audiobook> list = (List<Audiobook>) obj;
        if (list != null) {
            ArrayList<Audiobook> updated = new ArrayList<>();
            ArrayList<Audiobook> toAdd = new ArrayList<>();
            boolean changed = false;
            for (Audiobook audiobook : list) {
                LibraryViewModel viewModel = booksListFragment.booksListViewModel;
                // A book that is not yet known goes to toAdd unless it is in ignoredAudiobooks,
                // and is never passed to updateFrom here.
                if (!viewModel.isKnown(audiobook, booksListFragment.audiobooks, booksListFragment.compareMode)) {
                    // New audiobook, unless it is in the ignored list
                    if (viewModel.findIndex(audiobook.name, audiobook.path, booksListFragment.ignoredAudiobooks,
                            booksListFragment.compareMode) < 0) {
                        Log.d("toAdd", audiobook.name);
                        toAdd.add(audiobook);
                    }
                    continue;
                }
                int index = viewModel.findIndex(audiobook.name, audiobook.path, booksListFragment.audiobooks,
                        booksListFragment.compareMode);
                if (index >= 0) {
                    // updateFrom returning false means nothing changed, so the book is neither
                    // persisted nor counted as a change.
                    if (!booksListFragment.audiobooks.get(index).updateFrom(audiobook)) {
                        continue;
                    }
                    updated.add(booksListFragment.audiobooks.get(index));
                } else {
                    int dbIndex = viewModel.findIndex(audiobook.name, audiobook.path, audiobookDb,
                            booksListFragment.compareMode);
                    // A known book found in neither the shown list nor the stored list is skipped.
                    if (dbIndex < 0 || !audiobookDb.get(dbIndex).updateFrom(audiobook)) {
                        continue;
                    }
                    Audiobook stored = audiobookDb.get(dbIndex);
                    updated.add(stored);
                    String path = stored.path;
                    String folder = booksListFragment.audiobookFolder;
                    // Show the stored audiobook again if it lies in the audiobook folder and is visible
                    if (kotlin.text.StringsKt.contains(path, folder, true) && (booksListFragment.showFinished && !stored.hidden
                            || !stored.finished && !stored.hidden)) {
                        // Hidden books are never re-added; finished ones come back only when
                        // showFinished is set.
                        booksListFragment.audiobooks.add(stored);
                    }
                }
                changed = true;
            }
            // New books join the list only after the loop, so the matching above sees the list as
            // it was before this scan.
            booksListFragment.audiobooks.addAll(toAdd);
            // The size is taken after addAll, so the sweep also covers the new books; they are in
            // `list`, so they keep their flag.
            int size = booksListFragment.audiobooks.size();
            for (int i = 0; i < size; i++) {
                LibraryViewModel viewModel = booksListFragment.booksListViewModel;
                Audiobook book = booksListFragment.audiobooks.get(i);
                // Audiobooks missing from the storage whose files are gone lose their flag
                if (viewModel.findIndex(book.name, book.path, list, booksListFragment.compareMode) < 0
                        && book.isSynced && !new File(book.path).exists()) {
                    book.isSynced = false;
                    updated.add(book);
                }
            }
            // A book can be in updated without changed being set in the first loop; this loop sets
            // it.
            for (Audiobook book : updated) {
                AudiobookViewModel audiobookViewModel = booksListFragment.audiobookViewModel;
                audiobookViewModel.update(book);
                changed = true;
            }
            for (Audiobook book : toAdd) {
                AudiobookViewModel audiobookViewModel = booksListFragment.audiobookViewModel;
                // Each insert runs asynchronously, so it may not be finished when the adapter is
                // refreshed below.
                StringUtils.launch(ViewModelKt.getViewModelScope(audiobookViewModel), null, null,
                        new InsertAudiobookCoroutine(audiobookViewModel, book, null), 3, null);
                changed = true;
            }
            LinearLayout loadingProgress = booksListFragment.loadingProgress;
            // The spinner is hidden even when nothing changed.
            loadingProgress.setVisibility(View.GONE);
            if (!booksListFragment.audiobooks.isEmpty()) {
                // Sorting swaps in a new list object, so anything still holding the old reference
                // keeps the old order.
                booksListFragment.audiobooks = CollectionsKt.toMutableList(
                        CollectionsKt.sortedWith(booksListFragment.audiobooks, new WeightOrderComparator<>()));
            }
            if (changed) {
                AudiobookListAdapter adapter = booksListFragment.audiobookListAdapter;
                List<Audiobook> shown;
                if (booksListFragment.showFavoritesOnly) {
                    // The favorites filter is a new list, so the adapter does not share the
                    // fragment's list in this mode.
                    ArrayList<Audiobook> favorites = new ArrayList<>();
                    for (Audiobook book : booksListFragment.audiobooks) {
                        if (book.favorite) {
                            favorites.add(book);
                        }
                    }
                    shown = favorites;
                } else {
                    shown = booksListFragment.audiobooks;
                }
                adapter.updateList(shown);
                Log.d("booksListViewModel", "UPDATED");
            }
            booksListFragment.updateListState();
            LiveData liveData = booksListFragment.booksListViewModel.audiobooksLiveData;
            LifecycleOwner owner = booksListFragment.getViewLifecycleOwner();
            // Only the first result is handled
            liveData.removeObservers(owner);
        }
        // A null emission only reorders the list: nothing is persisted, the adapter is not
        // refreshed, and observers stay registered.
        if (list == null && !booksListFragment.audiobooks.isEmpty()) {
            booksListFragment.audiobooks = CollectionsKt.toMutableList(
                    CollectionsKt.sortedWith(booksListFragment.audiobooks, new DescendingWeightComparator<>()));
        }
        Log.d("booksListViewModel", "END");
    }

    public BooksListObserver(BooksListFragment booksListFragment, List list) {
        fragment = booksListFragment;
        audiobooks = list;
    }
}
