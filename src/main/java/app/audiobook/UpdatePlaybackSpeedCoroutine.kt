/*
 * invoke hands the captured book id and speed to the view model's updatePlaybackSpeed and returns
 * Unit at once, so the block completes in a single step.
 */
package app.audiobook

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * The block launched in the view model's scope by a Java caller: saves the playback speed.
 */
class UpdatePlaybackSpeedCoroutine(private val viewModel: AudiobookViewModel, private val bookId: Long, private val speed: Float, completion: Continuation<*>?) : (CoroutineScope, Continuation<*>) -> Any? {
    override fun invoke(scope: CoroutineScope, continuation: Continuation<*>): Any? {
        viewModel.updatePlaybackSpeed(bookId, speed)
        return Unit
    }
}
