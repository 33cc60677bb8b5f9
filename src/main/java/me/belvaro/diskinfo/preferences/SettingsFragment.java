/*
 * Fragment version of the settings screen, shown by MyPreferenceActivity. It loads the same three
 * preference XML resources in the same order as LegacyPreferenceActivity.
 */
package me.belvaro.diskinfo.preferences;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import me.belvaro.diskinfo.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_row_display);
        addPreferencesFromResource(R.xml.settings_compact_mode);
        addPreferencesFromResource(R.xml.settings_filter);
    }
}
