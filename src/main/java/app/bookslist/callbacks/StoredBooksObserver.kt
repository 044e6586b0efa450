/*
 * Observer of the stored audiobook list that drives the books list fragment. The first non-null
 * delivery checks each book's file on disk and corrects its storage and deleted flags. It writes
 * the changed books back through the view model, splits the books under the audiobook folder into
 * allAudiobooks and unusedAudiobooks, then sorts and shows them. Later deliveries copy changed
 * fields into matching entries of allAudiobooks and redraw only if something changed. Every
 * delivery checks whether to show the progress view, and the first one also subscribes
 * BooksListObserver to the scan result.
 */
package app.bookslist.callbacks

import android.view.View
import androidx.lifecycle.Observer
import app.audiobook.model.Audiobook
import cz.teldario.ltaudiobookplayer.ui.bookslist.BooksListFragment
import java.io.File

/**
 * Syncs stored audiobooks with the files on disk on the first delivery, then on later deliveries
 * copies changed metadata into the fragment's in-memory list.
 */
class StoredBooksObserver(private val fragment: BooksListFragment): Observer<List<Audiobook>?> {
    // The view's scan result is observed once, on the first delivery, not again on each later one.
    private var scanObserved = false

    /**
     * Which branch runs depends on the fragment's booksLoaded flag, not on this observer. A new
     * observer attached to the same fragment therefore takes the patch path.
     */
    override fun onChanged(books: List<Audiobook>?) {
        // A null list leaves the fragment's lists and booksLoaded untouched. Only the progress
        // check and the one-time scan subscription below still run.
        if (books != null) {
            // Settings are re-read on every delivery, so the folder filter and view mode follow
            // preference changes made since the last one.
            fragment.audiobookFolder = fragment.settings.getString("audiobook_folder_key", "") as String
            fragment.showHiddenAudiobooks = fragment.settings.getBoolean("show_hidden_audiobook", false)
            fragment.showAudiobooksByFolder = fragment.settings
                .getBoolean("show_audiobooks_by_folder", false)
            // The first delivery rebuilds both lists from scratch; later deliveries only patch
            // rows already in allAudiobooks.
            if (!fragment.booksLoaded) {
                // Changed books are collected here and written after the loop, so the database
                // updates start only once both lists are filled.
                val updatedAudiobooks: MutableList<Audiobook> = ArrayList()
                fragment.allAudiobooks.clear()
                fragment.unusedAudiobooks.clear()
                for (audiobook in books) {
                    var modified = false
                    val audiobookFile: File = File(audiobook.fileURI)
                    // If the file exists, the book is marked existsInStorage and its isDeleted flag is
                    // cleared; if the file is missing, it only loses existsInStorage. Only books whose flags
                    // actually changed are queued for a database write.
                    if (audiobookFile.exists()) {
                        if (!audiobook.existsInStorage) {
                            audiobook.existsInStorage = true
                            modified = true
                        }
                        if (audiobook.isDeleted) {
                            audiobook.isDeleted = false
                            modified = true
                        }
                    } else if (audiobook.existsInStorage) {
                        audiobook.existsInStorage = false
                        modified = true
                    }
                    // Example: a book with existsInStorage false and isDeleted true whose file
                    // exists gets both flags flipped and is queued once. A book already marked in
                    // storage whose file exists is not queued.
                    if (modified) {
                        updatedAudiobooks.add(audiobook)
                    }
                    // Books whose path doesn't contain the audiobook folder (ignoring case) go
                    // into neither list.
                    if (audiobook.fileURI
                            .contains(fragment.audiobookFolder, true)
                    ) {
                        // When hidden books are shown, only deletion keeps a book off the list;
                        // otherwise hidden or deleted books go to unusedAudiobooks.
                        if (fragment.showHiddenAudiobooks && !audiobook.isDeleted) {
                            fragment.allAudiobooks.add(audiobook)
                        } else {
                            // Reached when hidden books are not shown or the book is deleted. A
                            // deleted book always lands in unusedAudiobooks, while a hidden one
                            // lands there only when hidden books are not shown.
                            if (!audiobook.isHidden && !audiobook.isDeleted) {
                                fragment.allAudiobooks.add(audiobook)
                            } else {
                                fragment.unusedAudiobooks.add(audiobook)
                            }
                        }
                    }
                }

                // Update the updated audiobooks
                for (audiobook in updatedAudiobooks) {
                    // One update call per changed book. The flags were already changed on the same
                    // objects that now sit in the fragment's lists.
                    fragment.audiobookViewModel.update(audiobook)
                }
                // Kotlin's sortedWith is stable, so books in storage move ahead of missing ones
                // while each group keeps its order. The result is a new mutable list assigned back
                // to allAudiobooks.
                if (!fragment.allAudiobooks.isEmpty()) {
                    fragment.allAudiobooks = fragment.allAudiobooks
                        .sortedWith(InStorageFirstComparator<Audiobook>())
                        .toMutableList()
                }

                // With favouritesOnly set, the adapter gets a filtered list, while allAudiobooks
                // itself keeps the non-favourites.
                fragment.audiobookListAdapter.setBooks(if (fragment.favouritesOnly) {
                    fragment.allAudiobooks.filter { it.isFavourite }
                } else {
                    fragment.allAudiobooks
                })
                fragment.updateEmptyState()
            } else {
                // One flag covers the whole delivery, so any field change in any row leads to a
                // single sort and adapter update after the loop.
                var modified: Boolean = false
                for (audiobook in books) {
                    // A negative index means the book isn't in allAudiobooks, and its changes are
                    // ignored here.
                    val rowNum: Int = fragment.booksListViewModel
                        .indexOfBook(
                            audiobook.bookName,
                            audiobook.fileURI,
                            fragment.allAudiobooks,
                            fragment.showAudiobooksByFolder
                        )
                    // Matching rows are patched in place on the list's own objects. This path
                    // never adds rows or moves books between allAudiobooks and unusedAudiobooks,
                    // and it does not copy existsInStorage, isHidden or isDeleted.
                    if (rowNum >= 0) {
                        // Text fields are compared ignoring case, so a change in letter case alone
                        // is not copied; review stars and the favourite and playing-now flags are compared exactly.
                        if (!fragment.allAudiobooks[rowNum].bookAuthor
                                .equals(audiobook.bookAuthor, true)
                        ) {
                            fragment.allAudiobooks[rowNum].bookAuthor = audiobook.bookAuthor
                            modified = true
                        }
                        if (!fragment.allAudiobooks[rowNum].bookGenre
                                .equals(audiobook.bookGenre, true)
                        ) {
                            fragment.allAudiobooks[rowNum].bookGenre = audiobook.bookGenre
                            modified = true
                        }
                        if (!fragment.allAudiobooks[rowNum].bookReview
                                .equals(audiobook.bookReview, true)
                        ) {
                            fragment.allAudiobooks[rowNum].bookReview = audiobook.bookReview
                            modified = true
                        }
                        if (fragment.allAudiobooks[rowNum].bookReviewStars != audiobook.bookReviewStars) {
                            fragment.allAudiobooks[rowNum].bookReviewStars = audiobook.bookReviewStars
                            modified = true
                        }
                        // Example: a book favourited elsewhere arrives with isFavourite true. The
                        // row flips, modified becomes true, and with favouritesOnly on, the book
                        // appears in the filtered list after the refresh below.
                        if (fragment.allAudiobooks[rowNum].isFavourite != audiobook.isFavourite) {
                            fragment.allAudiobooks[rowNum].isFavourite = audiobook.isFavourite
                            modified = true
                        }
                        if (fragment.allAudiobooks[rowNum].isPlayingNow != audiobook.isPlayingNow) {
                            fragment.allAudiobooks[rowNum].isPlayingNow = audiobook.isPlayingNow
                            modified = true
                        }
                        if (!fragment.allAudiobooks[rowNum].tags
                                .equals(audiobook.tags, true)
                        ) {
                            fragment.allAudiobooks[rowNum].tags = audiobook.tags
                            modified = true
                        }
                        if (!fragment.allAudiobooks[rowNum].bookmarks
                                .equals(audiobook.bookmarks, true)
                        ) {
                            fragment.allAudiobooks[rowNum].bookmarks = audiobook.bookmarks
                            modified = true
                        }
                        if (!fragment.allAudiobooks[rowNum].bookFolderName
                                .equals(audiobook.bookFolderName, true)
                        ) {
                            fragment.allAudiobooks[rowNum].bookFolderName = audiobook.bookFolderName
                            modified = true
                        }
                    }
                }
                // The adapter is refreshed only when some field actually changed, which avoids a
                // redraw when the update doesn't touch the shown rows.
                if (modified) {
                    if (!fragment.allAudiobooks.isEmpty()) {
                        fragment.allAudiobooks = fragment.allAudiobooks
                            .sortedWith(InStorageFirstComparator<Audiobook>()).toMutableList()
                    }
                    fragment.audiobookListAdapter.setBooks(if (fragment.favouritesOnly) {
                        fragment.allAudiobooks.filter { it.isFavourite }
                    } else {
                        fragment.allAudiobooks
                    })
                    fragment.updateEmptyState()
                }
            }
            // Set after either branch, so every later delivery takes the patch path.
            fragment.booksLoaded = true
        }
        // This runs for null deliveries too. This observer only ever makes the progress view
        // visible and never hides it.
        if (fragment.allAudiobooks.size == 0) {
            fragment.loadingProgress.visibility = View.VISIBLE
        }

        // The scan subscription is tied to the fragment's view lifecycle, and scanObserved makes
        // it happen once per observer instance. BooksListObserver receives the list from this
        // first delivery, which may be null.
        if (!scanObserved) {
            scanObserved = true
            fragment.booksListViewModel.audiobookList.observe(
                fragment.viewLifecycleOwner,
                BooksListObserver(fragment, books)
            )
        }
    }
}
