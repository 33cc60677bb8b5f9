package me.belvaro.diskinfo.util;

import android.content.Context;

import me.belvaro.diskinfo.App;

public class ResourceUtils {

    /**
     * The string from the application's resources, or the fallback before the application exists.
     */
    public static String getString(int resId, String fallback) {
        Context context = App.getContext();
        return context == null ? fallback : context.getString(resId);
    }
}
