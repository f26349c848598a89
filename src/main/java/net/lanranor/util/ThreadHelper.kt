/*
 * Runs work off the calling thread on one shared cached thread pool, which reuses idle threads and
 * starts new ones without a limit, so tasks run concurrently in no set order.
 */
package net.lanranor.util

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool()

/**
 * Runs the task on a background thread; Java callers pass a void lambda.
 */
fun runOnBackground(task: Runnable) {
    backgroundExecutor.execute(task)
}

/**
 * The same for Java callers whose lambda returns null (EntryAdapter's like).
 */
fun runOnBackground(task: () -> Unit) {
    backgroundExecutor.execute(task)
}
