/*
 * Wraps a no-argument function that each onLoaded call runs directly on the caller's thread.
 */
package net.lanranor.contentmanager

/**
 * Holds what to run once a subevent's config and menu have arrived.
 */
class SubeventBroadcastListener(private val function: () -> Unit) {

    fun onLoaded() {
        function()
    }
}
