/*
 * Supplies the fold step for merging coroutine contexts. An added element replaces any element
 * with the same key, and the continuation interceptor is moved to the end.
 */
package app.util.context

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.Lambda

class ContextFolder {

    // Adds an element to an accumulated context, keeping the continuation interceptor last
    object PlusOperation : Lambda<CoroutineContext>(2), (CoroutineContext, CoroutineContext.Element) -> CoroutineContext {
        override fun invoke(acc: CoroutineContext, element: CoroutineContext.Element): CoroutineContext {
            val minusKey = acc.minusKey(element.key)
            // If nothing remains once the key is removed, the element alone is the result.
            if (minusKey == EmptyCoroutineContext) return element

            val interceptor = minusKey[ContinuationInterceptor]
            return if (interceptor == null) {
                minusKey + element
            } else {
                val left = minusKey.minusKey(ContinuationInterceptor)
                // For example, acc = Job + Dispatcher and element = Name gives left = Job and the
                // result Job + Name + Dispatcher.
                if (left == EmptyCoroutineContext) element + interceptor else left + element + interceptor
            }
        }
    }
}
