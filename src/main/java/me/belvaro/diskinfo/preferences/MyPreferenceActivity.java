/*
 * Settings screen that inflates a layout containing a toolbar, wires that toolbar up when it is
 * present, and then places a SettingsFragment into the content frame.
 */
package me.belvaro.diskinfo.preferences;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.c;
import android.support.v7.widget.Toolbar;

import me.belvaro.diskinfo.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyPreferenceActivity extends c {
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A layout without a toolbar view skips all toolbar and title setup rather than failing.
        if (toolbar != null) {
            a(toolbar);

            android.support.v7.app.a actionBar = f();
            if (actionBar != null) {
                actionBar.a(true);
                actionBar.a(R.string.settings);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_with_actionbar);

        // Must run after setContentView, since findViewById looks the toolbar up in the inflated
        // layout.
        setupToolbar();

        // replace() leaves the frame holding exactly one settings fragment.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, new SettingsFragment()).commit();
    }

}
