/*
 * Hosts the disk detail fragment on its own screen for single-pane layouts. It copies the chosen
 * row position from the launching intent into the fragment's arguments and marks the fragment as
 * not two-pane. Both leaving and navigating up play the slide-right transition.
 */
package me.belvaro.diskinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.a.x;
import android.support.v7.app.c;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * An activity representing a single Disk detail screen, used when
 * the list activity is not in two-pane mode.
 * <p/>
 * This activity is mostly just a 'shell' activity containing nothing
 * more than a {@link DiskDetailFragment}.
 */
public class ItemDetailActivity extends c {

    /**
     * The Up arrow is enabled only when the layout contains a toolbar; layouts without one skip
     * both calls.
     */
    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            a(toolbar);

            android.support.v7.app.a ab = f();
            if (ab != null) ab.a(true);
        }
    }

    /**
     * Overriding finish makes the back button and every other finish path use the same
     * slide-out-right transition as navigateUp. This mirrors the slide-left used when the list
     * opened this screen.
     */
    @Override
    public void finish()
    {
        super.finish();

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    /**
     * Returns to the list activity instead of simply finishing, then applies the slide-right
     * transition.
     */
    public void navigateUp() {
        Intent upIntent = new Intent(this, ItemListActivity.class);

        x.b(this, upIntent); // Bring up Activity from stack
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        setupToolbar();

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            // A missing extra becomes -1, and the fragment receives that value unchanged as the
            // position.
            arguments.putInt("item_position",
                    getIntent().getIntExtra("item_position", -1));
            arguments.putInt("two_pane", 0);

            DiskDetailFragment fragment = new DiskDetailFragment();
            fragment.b(arguments);
            e().a()
                    .a(R.id.detail_container, fragment)
                    .b();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This ID represents the Home or Up button.
                navigateUp();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
