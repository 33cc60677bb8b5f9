package me.belvaro.diskinfo.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store listing of the pro app; the purchase happens there, not in this app.
 */
public class ProUpgrader {

    private static final String PRO_PACKAGE = "me.belvaro.diskinfo.pro";

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PRO_PACKAGE)));
    }
}
