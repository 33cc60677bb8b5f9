/*
 * Reads five boolean display flags from the default shared preferences once, when the object is
 * built, and exposes them as public fields and getters. The preference keys come from string
 * resources, and a missing value reads as false. A null context skips loading entirely, so every
 * flag stays false. load() is the only way to get an instance, and it always returns a new
 * snapshot.
 */
package me.belvaro.diskinfo.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import me.belvaro.diskinfo.R;

public class DisplayPrefs {

    public boolean showPath;
    public boolean showName;
    public boolean showFs;
    public boolean compactMode;
    public boolean expertMode;

    private Context context;

    private DisplayPrefs(Context context) {
        this.context = context;

        if (context != null) {
            this.loadPreferences();
        }
    }

    public static DisplayPrefs load(Context context) {
        return new DisplayPrefs(context);
    }

    /**
     * Any failure is logged and loading stops there: flags read before the failure keep their
     * loaded values, and the rest stay false.
     */
    private void loadPreferences() {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            Resources resources = context.getResources();

            // The same resource strings must name the keys the settings screens write, or these
            // reads fall back to false.
            this.showPath = prefs.getBoolean(resources.getString(R.string.show_path), false);
            this.showName = prefs.getBoolean(resources.getString(R.string.show_name), false);
            this.showFs = prefs.getBoolean(resources.getString(R.string.show_fs), false);
            this.compactMode = prefs.getBoolean(resources.getString(R.string.compact_mode), false);
            this.expertMode = prefs.getBoolean(resources.getString(R.string.expert_mode), false);
        } catch (Exception e) {
            Log.e("Preferences", e.getMessage());
        }
    }

    public boolean isExpertMode() {
        return expertMode;
    }

    public boolean isShowPath() {
        return showPath;
    }

    public boolean isShowFs() {
        return showFs;
    }

    public boolean isCompactMode() {
        return compactMode;
    }

    public boolean isShowName() {
        return showName;
    }

}
