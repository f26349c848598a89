/*
 * Opens a link in whatever app handles ACTION_VIEW for it, starting that app from the application
 * context.
 */
package net.lanranor.util

import android.content.Intent
import android.net.Uri
import net.lanranor.AppgradeApplication

class Chrome {
    companion object {
        /**
         * Opens the address in the browser; an address without a scheme is taken as http.
         */
        fun open(url: String?) {
            if (url.isNullOrBlank()) {
                return
            }
            var address = url.trim()
            if (!address.contains("://") && !address.startsWith("mailto:") && !address.startsWith("tel:")) {
                address = "http://$address"
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(address))
            // NEW_TASK is required because the application context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            AppgradeApplication.getContext().startActivity(intent)
        }
    }
}
