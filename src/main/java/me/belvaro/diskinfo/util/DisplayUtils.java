package me.belvaro.diskinfo.util;

import android.content.res.Resources;

public class DisplayUtils {

    /**
     * Density-independent pixels in pixels of this screen.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
