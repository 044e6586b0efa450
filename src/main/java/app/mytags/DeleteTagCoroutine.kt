/*
 * Function object over a scope and a continuation. Whenever it is invoked, it calls delete on the
 * tags view model with the tag id given at construction, then returns Unit.
 */
package app.mytags

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * The block launched in the view model's scope by a Java caller: deletes the tag.
 */
class DeleteTagCoroutine(private val viewModel: MyTagsViewModel, private val tagId: Long, completion: Continuation<*>?) : (CoroutineScope, Continuation<*>) -> Any? {
    override fun invoke(scope: CoroutineScope, continuation: Continuation<*>): Any? {
        viewModel.delete(tagId)
        return Unit
    }
}
