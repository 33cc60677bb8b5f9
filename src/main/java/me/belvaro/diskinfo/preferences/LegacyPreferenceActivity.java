/*
 * Builds the settings screen by adding three preference XML resources in a fixed order: row
 * display, compact mode, then filter. SettingsFragment uses the same order.
 */
package me.belvaro.diskinfo.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import me.belvaro.diskinfo.R;

public class LegacyPreferenceActivity extends PreferenceActivity {
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_row_display);
        addPreferencesFromResource(R.xml.settings_compact_mode);
        addPreferencesFromResource(R.xml.settings_filter);
    }
}
