/*
 * invoke calls the view model's insert with the book captured at construction and returns Unit at
 * once, so the block finishes in a single step.
 */
package app.audiobook

import app.audiobook.model.Audiobook
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * The block launched in the view model's scope by a Java caller: inserts the book.
 */
class InsertAudiobookCoroutine(private val viewModel: AudiobookViewModel, private val audiobook: Audiobook, completion: Continuation<*>?) : (CoroutineScope, Continuation<*>) -> Any? {
    override fun invoke(scope: CoroutineScope, continuation: Continuation<*>): Any? {
        viewModel.insert(audiobook)
        return Unit
    }
}
