/*
 * Function object over a scope and a continuation. When invoked, it calls updateFavourite with the
 * book id and the flag given at construction and returns Unit. Its effect depends only on those
 * constructor values.
 */
package app.audiobook.player.viewmodel

import app.audiobook.AudiobookViewModel
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * The block launched in the view model's scope by a Java caller: saves the favourite flag.
 */
class FavouriteToggleCoroutine(private val viewModel: AudiobookViewModel, private val bookId: Long, private val favourite: Boolean, completion: Continuation<*>?) : (CoroutineScope, Continuation<*>) -> Any? {
    override fun invoke(scope: CoroutineScope, continuation: Continuation<*>): Any? {
        viewModel.updateFavourite(bookId, favourite)
        return Unit
    }
}
