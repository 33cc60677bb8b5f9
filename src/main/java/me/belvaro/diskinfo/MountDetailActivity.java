/*
 * Shows one mount's details on its own screen when the mount list has no detail pane. It passes
 * the mount identifier from the launching intent to a new detail fragment, and Up returns to the
 * mount list activity.
 */
package me.belvaro.diskinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.a.x;
import android.support.v7.app.c;
import android.view.MenuItem;

/**
 * An activity representing a single MountData detail screen, used when
 * the mount list activity is not in two-pane mode.
 * <p/>
 * This activity is mostly just a 'shell' activity containing nothing
 * more than a {@link MountDetailFragment}.
 */
public class MountDetailActivity extends c {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain mount_detail_container, which receives the fragment below.
        setContentView(R.layout.activity_mount_detail);

        // Show the Up button in the action bar.
        android.support.v7.app.a ab = f();
        if (ab != null) ab.a(true);

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            // The identifier is the mount path chosen in MountListFragment; a missing extra passes
            // null through.
            arguments.putString("item_id",
                    getIntent().getStringExtra("item_id"));
            MountDetailFragment fragment = new MountDetailFragment();
            fragment.b(arguments);
            e().a()
                    .a(R.id.mount_detail_container, fragment)
                    .b();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // This ID represents the Home or Up button.
            x.b(this, new Intent(this, MountListActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
