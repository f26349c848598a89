/*
 * Sizes an image view's height from the window width. With the default 510:960 on a window 1080 px
 * wide, the height is 1080 × 510 / 960 = 573.75, truncated to 573 px.
 */
package net.lanranor.util

import android.content.Context
import android.widget.ImageView

object ImageViewUtils {

    /**
     * Sizes the image view to the window width, with its height at the given height-to-width
     * proportion; by default the banner proportion 510:960.
     */
    @JvmOverloads
    fun applyProportion(imageView: ImageView, context: Context, height: Float = 510f, width: Float = 960f) {
        val windowWidth = context.resources.displayMetrics.widthPixels
        // The view must already have layout params, that is, be inflated or added to a parent; the
        // width is left as it was.
        imageView.layoutParams.height = (windowWidth * height / width).toInt()
        // requestLayout makes the new height take effect.
        imageView.requestLayout()
    }
}
