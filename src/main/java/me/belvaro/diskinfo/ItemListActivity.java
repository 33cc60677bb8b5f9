/*
 * Hosts the disk list and sends each row selection either to a detail fragment beside the list or
 * to a separate detail activity. Which one is used depends on whether the inflated layout has a
 * detail container. On creation it may show a permission dialog, writes the default display
 * settings once, and watches the shared preferences. Any preference change sets a flag, and the
 * next resume reloads the list, so changes made in the settings screen show up on return.
 */
package me.belvaro.diskinfo;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.c;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.afollestad.materialdialogs.f;

import me.belvaro.diskinfo.dialogs.PermissionChecker;
import me.belvaro.diskinfo.preferences.LegacyPreferenceActivity;
import me.belvaro.diskinfo.preferences.MyPreferenceActivity;
import me.belvaro.diskinfo.ui.AboutActivity;

/**
 * An activity representing a list of Disks. When the layout has no
 * detail container, touching an item leads to a {@link ItemDetailActivity}
 * representing item details. Otherwise the activity presents the list of
 * items and item details side-by-side using two panes.
 * <p/>
 * The list of items is a {@link ItemListFragment} and the item details
 * (if present) is a {@link DiskDetailFragment}.
 * <p/>
 * This activity also implements the required
 * {@link ItemListFragment.Callbacks} interface
 * to listen for item selections.
 */
public class ItemListActivity extends c implements ItemListFragment.Callbacks {

    /**
     * Whether or not the activity is in two-pane mode.
     */
    private boolean twoPane;

    /**
     * Set by the preference listener and cleared in onResume; true means the list must be rebuilt
     * with the new display settings.
     */
    private boolean prefsChanged = false;

    private SharedPreferences prefs;
    /**
     * Kept in a field because shared preferences hold registered listeners only weakly. An
     * anonymous listener with no other reference could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;

    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) a(toolbar);
    }

    /**
     * The dialog is shown only when the checker reports it is needed and actually builds one; a
     * null dialog is skipped.
     */
    private void showStartupDialog()
    {
        PermissionChecker checker = new PermissionChecker(this);
        if (checker.isNeeded()) {
            f dialog = checker.buildDialog();
            if (dialog != null) dialog.show();
        }
    }

    /**
     * Must run first in onCreate. It sets the content view that the toolbar lookup needs, and it
     * sets twoPane from whether this layout variant includes the detail container. In two-pane
     * mode, rows stay activated on click, so the chosen row stays marked next to its details.
     */
    private void setupLayout()
    {
        setContentView(R.layout.activity_item_list);

        if (findViewById(R.id.item_detail_container) != null) {
            twoPane = true;

            ItemListFragment listFragment =
                    (ItemListFragment) e()
                    .a(R.id.item_list);
            listFragment.setActivateOnItemClick(true);
        }
    }

    private void showAboutDialog()
    {
        startActivity(new Intent(this, AboutActivity.class));
    }

    private void openProFeatures()
    {
        Intent intent = new Intent(this, ProFeaturesActivity.class);
        startActivity(intent);
    }

    /**
     * Callback method from {@link ItemListFragment.Callbacks}
     * indicating that the item at the given position was selected.
     */
    @Override
    public void onItemSelected(int position) {
        // Two-pane example: tapping row 4 replaces the detail fragment in the container with a new
        // one whose arguments are item_position 4 and two_pane 1.
        if (twoPane) {
            // In two-pane mode, show the detail view in this activity by
            // replacing the detail fragment using a fragment transaction.
            Bundle arguments = new Bundle();
            arguments.putInt("item_position", position);
            arguments.putInt("two_pane", 1);

            DiskDetailFragment fragment = new DiskDetailFragment();
            fragment.b(arguments);
            e().a()
                    .b(R.id.item_detail_container, fragment)
                    .b();

        } else {
            // In single-pane mode, simply start the detail activity
            // for the selected item.
            Intent detailIntent = new Intent(this, ItemDetailActivity.class);
            detailIntent.putExtra("item_position", position);
            detailIntent.putExtra("two_pane", 0);

            // The custom slide-left start uses activity options from Jelly Bean on; older versions
            // start with the default transition.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                startActivity(detailIntent, ActivityOptions.makeCustomAnimation(this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle());
            else startActivity(detailIntent); // Old version
        }
    }

    public boolean isTwoPane()
    {
        return twoPane;
    }

    /**
     * Asks the list fragment for a forced reload; the fragment ignores the request while another
     * load is still running.
     */
    public void reloadList()
    {
        ItemListFragment listFragment = (ItemListFragment) e()
                .a(R.id.item_list);

        listFragment.refreshItems();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupLayout();

        setupToolbar();

        showStartupDialog();

        // Passing false applies the defaults from settings_row_display only the first time, so
        // values the user has already changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.settings_row_display, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                prefsChanged = true;
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings opens the preference screen that suits the platform: MyPreferenceActivity from
        // Honeycomb on, LegacyPreferenceActivity before that.
        if (item.getItemId() == R.id.settings)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) startActivity(new Intent(this, MyPreferenceActivity.class));
            else startActivity(new Intent(this, LegacyPreferenceActivity.class));

            prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    prefsChanged = true;
                }
            };
            prefs.registerOnSharedPreferenceChangeListener(prefListener);
            return true;
        } else if (item.getItemId() == R.id.about)
        {
            showAboutDialog();
            return true;
        } else if (item.getItemId() == R.id.pro_features)
        {
            openProFeatures();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before reloading, so a single visit to settings causes exactly one
        // reload.
        if (prefsChanged)
        {
            prefsChanged = false;
            reloadList();
        }
    }
}
