/*
 * Scales dp by the display density and rounds the result: 15 dp at density 2.75 is 41.25, which
 * becomes 41 px.
 */
package net.lanranor.util;

import android.content.Context;

public class DpiToPixelConverter {

    /**
     * Converts density-independent pixels to pixels for the screen of the context, rounded to the
     * nearest pixel.
     */
    public static int convert(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
