/*
 * invoke passes the captured book id, position and chapter, in that argument order, to the view
 * model's updateActualPlayTime and returns Unit at once, so the block finishes in one step.
 */
package app.audiobook

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * The block launched in the view model's scope by a Java caller: saves the position inside the chapter and the chapter.
 */
class UpdateActualPlayTimeCoroutine(private val viewModel: AudiobookViewModel, private val bookId: Long, private val actualPlayTime: Long, private val chapter: Int, completion: Continuation<*>?) : (CoroutineScope, Continuation<*>) -> Any? {
    override fun invoke(scope: CoroutineScope, continuation: Continuation<*>): Any? {
        viewModel.updateActualPlayTime(bookId, actualPlayTime, chapter)
        return Unit
    }
}
