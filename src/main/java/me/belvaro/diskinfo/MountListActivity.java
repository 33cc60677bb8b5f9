/*
 * Hosts the mount list and sends each selected mount path either to a detail fragment beside the
 * list or to a separate MountDetailActivity. Which one is used is decided once in onCreate, by
 * whether the inflated layout variant contains the mount detail container.
 */
package me.belvaro.diskinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.a.i;

/**
 * An activity representing a list of MountData. When the layout has no
 * detail container, touching an item leads to a {@link MountDetailActivity}
 * representing item details. Otherwise the activity presents the list of
 * items and item details side-by-side using two panes.
 * <p/>
 * The list of items is a {@link MountListFragment} and the item details
 * (if present) is a {@link MountDetailFragment}.
 * <p/>
 * This activity also implements the required
 * {@link MountListFragment.MountListCallbacks} interface
 * to listen for item selections.
 */
public class MountListActivity extends i
        implements MountListFragment.MountListCallbacks {

    /**
     * Whether or not the activity is in two-pane mode.
     */
    private boolean twoPane;

    /**
     * Callback method from {@link MountListFragment.MountListCallbacks}
     * indicating that the item with the given ID was selected.
     */
    @Override
    public void onMountSelected(String id) {
        // Two-pane example: selecting a mount with path P replaces the current detail fragment
        // with a new one whose item_id argument is P.
        if (twoPane) {
            // In two-pane mode, show the detail view in this activity by
            // replacing the detail fragment using a fragment transaction.
            Bundle arguments = new Bundle();
            arguments.putString("item_id", id);
            MountDetailFragment fragment = new MountDetailFragment();
            fragment.b(arguments);
            e().a()
                    .b(R.id.mount_detail_container, fragment)
                    .b();

        } else {
            // In single-pane mode, simply start the detail activity
            // for the selected item ID.
            Intent detailIntent = new Intent(this, MountDetailActivity.class);
            // Single-pane mode uses the same item_id key, which MountDetailActivity copies into
            // its fragment's arguments.
            detailIntent.putExtra("item_id", id);
            startActivity(detailIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mount_list);

        // twoPane stays false unless this view is found, so the check must follow setContentView.
        // In that case the list fragment is looked up by its layout id and is expected to be
        // present.
        if (findViewById(R.id.mount_detail_container) != null) {
            // The detail container view is present only in the two-pane
            // layouts.
            twoPane = true;

            // In two-pane mode, list items should be given the
            // 'activated' state when touched.
            MountListFragment fragment = ((MountListFragment) e()
                    .a(R.id.mount_list));
            fragment.setActivateOnItemClick(true);
        }
    }
}
