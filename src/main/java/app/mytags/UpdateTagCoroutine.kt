/*
 * Function object over a scope and a continuation that passes the tag given at construction to the
 * view model's update and returns Unit. The tag is held by reference, so changes made to it before
 * invoke are what gets saved.
 */
package app.mytags

import app.audiobook.model.Tag
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * The block launched in the view model's scope by a Java caller: saves the renamed tag.
 */
class UpdateTagCoroutine(private val viewModel: MyTagsViewModel, private val tag: Tag, completion: Continuation<*>?) : (CoroutineScope, Continuation<*>) -> Any? {
    override fun invoke(scope: CoroutineScope, continuation: Continuation<*>): Any? {
        viewModel.update(tag)
        return Unit
    }
}
