/*
 * Each call starts a new thread at once. The Thread is not returned, so callers cannot join it.
 */
package core.async.task.util

import kotlin.concurrent.thread

/** Runs [block] on a new background thread (database and file work off the main thread). */
fun runOnBackgroundThread(block: () -> Unit) {
    thread { block() }
}
