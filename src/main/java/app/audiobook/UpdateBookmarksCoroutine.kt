/*
 * invoke hands the captured book id and bookmarks string to the view model's updateBookmarks and
 * returns Unit at once, so the block completes in a single step.
 */
package app.audiobook

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * The block launched in the view model's scope by a Java caller: saves the bookmarks JSON.
 */
class UpdateBookmarksCoroutine(private val viewModel: AudiobookViewModel, private val bookId: Long, private val bookmarks: String, completion: Continuation<*>?) : (CoroutineScope, Continuation<*>) -> Any? {
    override fun invoke(scope: CoroutineScope, continuation: Continuation<*>): Any? {
        viewModel.updateBookmarks(bookId, bookmarks)
        return Unit
    }
}
