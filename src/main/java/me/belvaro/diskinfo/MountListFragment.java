/*
 * Lists the entries of the static MountData.mounts list and reports the path of the tapped mount
 * to the host activity. Row positions index that list directly, so the adapter and the list must
 * stay in step. The activated row is kept across re-creation through the saved state, and a no-op
 * callback replaces the host once it is let go.
 */
package me.belvaro.diskinfo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.a.u;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import me.belvaro.diskinfo.mounts.MountData;

/**
 * A list fragment representing a list of MountData. This fragment
 * also supports two-pane layouts by allowing list items to be given an
 * 'activated' state upon selection. This helps indicate which item is
 * currently being viewed in a {@link MountDetailFragment}.
 * <p/>
 * Activities containing this fragment MUST implement the {@link MountListCallbacks}
 * interface.
 */
public class MountListFragment extends u {

    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    /**
     * The fragment's current callback object, which is notified of list item
     * clicks.
     */
    private MountListCallbacks callbacks = sDummyCallbacks;

    /**
     * The current activated item position.
     */
    private int activatedPosition = ListView.INVALID_POSITION;

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface MountListCallbacks {
        /**
         * Callback for when an item has been selected.
         */
        public void onMountSelected(String id);
    }

    /**
     * A dummy implementation of the {@link MountListCallbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static MountListCallbacks sDummyCallbacks = new MountListCallbacks() {
        @Override
        public void onMountSelected(String id) {
        }
    };

    /**
     * INVALID_POSITION unchecks the row that was activated before; any other value checks the
     * given row. The stored position is what the save-state method writes out.
     */
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            Z().setItemChecked(activatedPosition, false);
        } else {
            Z().setItemChecked(position, true);
        }

        activatedPosition = position;
    }

    /**
     * Throws IllegalStateException when the host lacks MountListCallbacks, so a wrong host fails
     * right away instead of on the first tap.
     */
    @Override
    public void a(Activity activity) {
        super.a(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof MountListCallbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        callbacks = (MountListCallbacks) activity;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        // Restore the previously serialized activated item position.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }
    }

    @Override
    public void a(ListView lv, View v, int position, long id) {
        // The row position indexes MountData.mounts directly, the same list the adapter shows, and
        // that mount's path becomes the ID passed on.
        super.a(lv, v, position, id);

        // Notify the active callbacks interface (the activity, if the
        // fragment is attached to one) that an item has been selected.
        callbacks.onMountSelected(MountData.mounts.get(position).path);
    }

    @Override
    public void f(Bundle savedInstanceState) {
        super.f(savedInstanceState);

        // The adapter wraps MountData.mounts itself. Each row shows the mount's toString text in
        // the activated-style row layout, which highlights the checked row.
        a(new ArrayAdapter<MountData>(
                e(),
                android.R.layout.simple_list_item_activated_1,
                android.R.id.text1,
                MountData.mounts));
    }

    /**
     * MountListActivity turns this on only in two-pane mode, so the chosen row stays highlighted
     * next to its details.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically
        // give items the 'activated' state when touched.
        Z().setChoiceMode(activateOnItemClick
                ? ListView.CHOICE_MODE_SINGLE
                : ListView.CHOICE_MODE_NONE);
    }

    @Override
    public void j(Bundle outState) {
        super.j(outState);
        // Only a real activated row is saved; it is restored from the same key when the view is
        // set up again.
        if (activatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, activatedPosition);
        }
    }

    @Override
    public void t() {
        super.t();

        // Reset the active callbacks interface to the dummy implementation.
        callbacks = sDummyCallbacks;
    }
}
