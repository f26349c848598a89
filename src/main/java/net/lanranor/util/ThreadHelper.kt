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
