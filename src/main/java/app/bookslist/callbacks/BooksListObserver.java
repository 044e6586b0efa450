/*
 * Merges a freshly loaded list of audiobooks into the fragment's in-memory list, then saves the
 * differences and refreshes the list view. Each incoming book takes one of three paths: it is
 * queued for insertion if it is unknown and not in the unused list, merged into the matching entry
 * of the fragment's list, or merged into the matching entry of the database list passed at
 * construction, which may also put it back into the fragment's list. Books already in the
 * fragment's list that are missing both from the incoming list and from disk are marked as no
 * longer in storage. Updates and inserts go to the audiobook view model. The list is then resorted
 * and the adapter receives either the full list or only the favourites. After handling its first
 * non-null value, the observer detaches itself.
 */
package app.bookslist.callbacks;

import android.util.Log;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.audiobook.model.Audiobook;
import app.audiobook.list.AudiobookListAdapter;

import cz.teldario.ltaudiobookplayer.ui.bookslist.BooksListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class BooksListObserver implements Observer {
    public final BooksListFragment fragment;
    /**
     * Audiobooks as stored in the database, used as a fallback match for incoming books that the
     * fragment's list does not hold.
     */
    public final List audiobooks;

    @Override
    public final void onChanged(Object value) {
        List<Audiobook> audiobookDb = audiobooks;
        List<Audiobook> list = (List<Audiobook>) value;
        if (list != null) {
            ArrayList<Audiobook> updated = new ArrayList<>();
            ArrayList<Audiobook> toAdd = new ArrayList<>();
            boolean changed = false;
            for (Audiobook audiobook : list) {
                LibraryViewModel viewModel = fragment.booksListViewModel;
                // Every match in this method passes the book name, the file URI and the fragment's
                // show-by-folder setting to the view model.
                if (!viewModel.containsBook(audiobook, fragment.getAllAudiobooks(), fragment.getShowAudiobooksByFolder())) {
                    // New audiobook, unless it is in the ignored list
                    if (viewModel.indexOfBook(audiobook.bookName, audiobook.fileURI, fragment.getUnusedAudiobooks(),
                            fragment.getShowAudiobooksByFolder()) < 0) {
                        Log.d("toAdd", audiobook.bookName);
                        toAdd.add(audiobook);
                    }
                    continue;
                }
                int index = viewModel.indexOfBook(audiobook.bookName, audiobook.fileURI, fragment.getAllAudiobooks(),
                        fragment.getShowAudiobooksByFolder());
                if (index >= 0) {
                    // If updateFrom returns false, the book is skipped entirely, so it is neither
                    // saved nor counted as a change.
                    if (!fragment.getAllAudiobooks().get(index).updateFrom(audiobook)) {
                        continue;
                    }
                    updated.add(fragment.getAllAudiobooks().get(index));
                } else {
                    int dbIndex = viewModel.indexOfBook(audiobook.bookName, audiobook.fileURI, audiobookDb,
                            fragment.getShowAudiobooksByFolder());
                    // A book found in neither the fragment's list nor the database list is skipped
                    // here.
                    if (dbIndex < 0 || !audiobookDb.get(dbIndex).updateFrom(audiobook)) {
                        continue;
                    }
                    Audiobook stored = audiobookDb.get(dbIndex);
                    updated.add(stored);
                    // The folder test is a case-insensitive substring match of the folder against
                    // the stored file URI.
                    String path = stored.fileURI;
                    String folder = fragment.audiobookFolder;
                    // Show the stored audiobook again if it lies in the audiobook folder and is visible
                    if (kotlin.text.StringsKt.contains(path, folder, true) && (fragment.getShowHiddenAudiobooks() && !stored.isDeleted
                            || !stored.isHidden && !stored.isDeleted)) {
                        // Deleted books are never re-added; hidden ones come back only when
                        // hidden books are shown.
                        fragment.getAllAudiobooks().add(stored);
                    }
                }
                changed = true;
            }
            fragment.getAllAudiobooks().addAll(toAdd);
            // The size is read after the new books are appended, so the missing-file pass below
            // also covers new and re-added books.
            int size = fragment.getAllAudiobooks().size();
            for (int i = 0; i < size; i++) {
                LibraryViewModel viewModel = fragment.booksListViewModel;
                Audiobook book = fragment.getAllAudiobooks().get(i);
                // Audiobooks missing from the storage whose files are gone lose their flag
                if (viewModel.indexOfBook(book.bookName, book.fileURI, list, fragment.getShowAudiobooksByFolder()) < 0
                        && book.existsInStorage && !new File(book.fileURI).exists()) {
                    book.existsInStorage = false;
                    updated.add(book);
                }
            }
            // Database writes happen only after all merging is done, and any update or insert also
            // marks the list as changed.
            for (Audiobook book : updated) {
                fragment.audiobookViewModel.update(book);
                changed = true;
            }
            for (Audiobook book : toAdd) {
                fragment.audiobookViewModel.insert(book);
                changed = true;
            }
            fragment.loadingProgress.setVisibility(View.GONE);
            // Sorting replaces the fragment's list with a new mutable copy ordered by
            // InStorageFirstComparator. An empty list is left as it is.
            if (!fragment.getAllAudiobooks().isEmpty()) {
                fragment.setAllAudiobooks(CollectionsKt.toMutableList(
                        CollectionsKt.sortedWith(fragment.getAllAudiobooks(), new InStorageFirstComparator<>())));
            }
            if (changed) {
                AudiobookListAdapter adapter = fragment.audiobookListAdapter;
                List<Audiobook> shown;
                // With favourites only, the adapter gets a filtered copy. Otherwise it gets the
                // fragment's own list.
                if (fragment.getFavouritesOnly()) {
                    ArrayList<Audiobook> favorites = new ArrayList<>();
                    for (Audiobook book : fragment.getAllAudiobooks()) {
                        if (book.isFavourite) {
                            favorites.add(book);
                        }
                    }
                    shown = favorites;
                } else {
                    shown = fragment.getAllAudiobooks();
                }
                adapter.setBooks(shown);
                Log.d("booksListViewModel", "UPDATED");
            }
            fragment.updateEmptyState();
            LiveData liveData = fragment.booksListViewModel.audiobookList;
            LifecycleOwner owner = fragment.getViewLifecycleOwner();
            // Only the first result is handled
            liveData.removeObservers(owner);
        }
        // A null emission skips merging and leaves the observer attached, so only a non-empty list
        // is resorted.
        if (list == null && !fragment.getAllAudiobooks().isEmpty()) {
            fragment.setAllAudiobooks(CollectionsKt.toMutableList(
                    CollectionsKt.sortedWith(fragment.getAllAudiobooks(), new InStorageFirstComparator<>())));
        }
        Log.d("booksListViewModel", "END");
    }

    public BooksListObserver(BooksListFragment booksListFragment, List list) {
        fragment = booksListFragment;
        audiobooks = list;
    }
}
