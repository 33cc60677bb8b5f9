/*
 * Shows the disk items and reports the tapped row position to the host activity. Items come from a
 * background task that refills the list shared through App. When the view is set up, a non-empty
 * cached list is reused; otherwise an unforced load starts, while refresh requests start forced
 * loads. The static sLoading flag lets only one load run at a time, and the task's fragment
 * reference is dropped and re-attached so results reach the current instance. Each finished load
 * updates the share intent and the adapter, and in two-pane mode it selects a row so the detail
 * pane follows.
 */
package me.belvaro.diskinfo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.a.u;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;

import com.afollestad.materialdialogs.f;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.belvaro.diskinfo.items.BaseItem;
import me.belvaro.diskinfo.items.ItemsLoader;
import me.belvaro.diskinfo.items.TextItem;
import me.belvaro.diskinfo.items.MemoryItem;
import me.belvaro.diskinfo.reader.DiskUtils;
import me.belvaro.diskinfo.tools.Stopwatch;
import me.belvaro.diskinfo.util.DebugLog;

/**
 * A list fragment representing a list of Disks. This fragment
 * also supports two-pane layouts by allowing list items to be given an
 * 'activated' state upon selection. This helps indicate which item is
 * currently being viewed in a {@link DiskDetailFragment}.
 * <p/>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class ItemListFragment extends u {

    /**
     * The task that is running or was last started. It is kept so a re-created fragment can
     * re-attach to it instead of starting another load.
     */
    private LoadItemsTask loadTask = null;
    /**
     * Refers to the list shared through App, so the adapter and the share intent see the same
     * contents after each load.
     */
    private List<BaseItem> items = null;
    private MenuItem refreshItem;

    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    /**
     * Static, so the last clicked row survives fragment re-creation. It is reset to -1 in f and
     * used to restore the two-pane selection after a reload.
     */
    private static int sSelectedPosition = -1;

    /**
     * Static guard, set in the task's pre-execute step and cleared at the end of onItemsLoaded, or
     * when the result is dropped; refreshItems does nothing while it is true.
     */
    private static boolean sLoading = false;

    /**
     * Localized header strings, memory figures and the pro flag handed to ItemsLoader.init;
     * rebuilt before every load.
     */
    private Map<String, String> details;

    private Stopwatch stopwatch;

    private ImageView refreshButton;

    private ShareActionProvider shareProvider;

    /**
     * The fragment's current callback object, which is notified of list item
     * clicks.
     */
    private Callbacks callbacks = sDummyCallbacks;

    /**
     * The current activated item position.
     */
    private int activatedPosition = ListView.INVALID_POSITION;

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        public void onItemSelected(int position);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(int position) {
        }
    };

    /**
     * A static nested class, so it holds no implicit fragment reference. Its explicit fragment
     * field is cleared by detach and set again by attach, which lets a load started by one
     * fragment instance deliver to its replacement.
     */
    private static class LoadItemsTask extends AsyncTask
    {
        ItemListFragment fragment = null;
        boolean forceRefresh = false;

        public boolean partitionsUnavailable = false;

        Map<String, String> details;
        private Context appContext;

        private LoadItemsTask(Map<String, String> details, Context context, ItemListFragment fragment, boolean forceRefresh)
        {
            this.details = details;
            this.appContext = context;
            this.fragment = fragment;
            this.forceRefresh = forceRefresh;
        }

        protected ArrayList<BaseItem> loadItems(Void... voids)
        {
            ArrayList<BaseItem> result = null;

            ItemsLoader.init(details, appContext);
            result = ItemsLoader.loadItems();

            // onItemsLoaded shows the permission-denied dialog when this is true.
            partitionsUnavailable = ItemsLoader.isPartitionsUnavailable();

            return result;
        }

        void detach() { fragment = null; }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadItems((Void[]) objects);
        }

        /**
         * Runs on the main thread after the load; a result that arrives while no fragment is
         * attached is dropped, and the next refresh is allowed.
         */
        protected void deliverResult(ArrayList<BaseItem> result)
        {
            if (fragment != null) fragment.onItemsLoaded(result, partitionsUnavailable, forceRefresh);
            else sLoading = false;
        }

        void attach(ItemListFragment fragment) { this.fragment = fragment; }

        @Override
        protected void onPostExecute(Object result) {
            deliverResult((ArrayList<BaseItem>) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the background work begins, so a second refresh request made in the
            // meantime is ignored.
            sLoading = true;
        }
    }

    /**
     * Checks the row, scrolls to it and simulates a click on it. On a forced refresh the activity
     * is also told directly: in two-pane mode the click handler skips a position equal to the last
     * selection, and the detail pane would otherwise keep showing data from before the reload.
     */
    private void selectItem(ListView list, int position, boolean forceRefresh)
    {
        setActivatedPosition(position);
        list.performItemClick(list.getAdapter().getView(position, null, null), position, position);

        if (forceRefresh && items != null) callbacks.onItemSelected(position);
    }

    private void onItemsLoaded(ArrayList<BaseItem> data, boolean partitionsUnavailable, boolean forceRefresh)
    {
        try {
            DebugLog.log("ItemListFragment", "[LI] master " + stopwatch.elapsedMillis());

            // Only an unforced load on API 26 or later can show this dialog, so manual refreshes
            // never repeat it.
            if (!forceRefresh && partitionsUnavailable && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                new f.a(e())
                        .a(R.string.oreo_permission_denied_title)
                        .c(R.string.oreo_permission_denied_error)
                        .d(R.string.ok)
                        .c();
            }

            // The shared list is refilled in place instead of being replaced, so an adapter
            // already wrapping this same list object sees the new rows after notifyDataSetChanged.
            if (items == null) items = App.getItems();

            items.clear();
            items.addAll(data);

            updateShareIntent();

            // The first load creates the adapter. Later loads reload the row display settings
            // first, so preference changes take effect in the redrawn rows.
            if (Z().getAdapter() == null) a(new ItemListAdapter(e(), items));
            else {
                ItemListAdapter adapter = (ItemListAdapter) aa();
                if (adapter != null) {
                    adapter.updateSettings(e().getApplicationContext());
                    adapter.notifyDataSetChanged();
                }
            }

            if (((ItemListActivity) e()).isTwoPane()) {
                ListView list = Z();
                if (list != null) {
                    int position = -1;

                    // Row choice: the remembered row if it still exists; otherwise row 3 when row
                    // 1 is a TextItem and there are more than 3 rows; otherwise row 1. With 5
                    // rows, row 1 a TextItem and nothing remembered, row 3 is chosen; with 2
                    // rows, row 1 is chosen. With one row or none, the position stays -1.
                    if (sSelectedPosition != -1 && sSelectedPosition < items.size()) position = sSelectedPosition;
                    else if (list.getCount() > 1)
                    {
                        if (list.getItemAtPosition(1) instanceof TextItem && list.getCount() > 3) position = 3;
                        else position = 1;
                    }

                    selectItem(list, position, forceRefresh);
                }
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (IndexOutOfBoundsException ex)
        {
            ex.printStackTrace();
        }

        // Cleared after the try block, so a load whose result handling threw still allows the next
        // refresh.
        sLoading = false;
    }

    /**
     * The keys are the names passed to ItemsLoader.init. Memory sizes are stored as decimal
     * strings, and proVersion is "true" only when the package name equals the pro package.
     * Rebuilding the map each time keeps the memory figures current.
     */
    private void fillDetails()
    {
        details = new HashMap<String, String>();
        details.put("hdrInternalStorage", a(R.string.hdr_internal_storage));
        details.put("hdrExternalStorage", a(R.string.hdr_external_storage));
        details.put("hdrUSBDrive", a(R.string.hdr_usb_drive));
        details.put("hdrSDCard", a(R.string.hdr_sd_card));
        details.put("hdrMemory", a(R.string.hdr_memory));
        details.put("hdrTmpfs", a(R.string.hdr_tmpfs));
        details.put("hdrLVs", a(R.string.hdr_lvs));
        details.put("hdrLVM", a(R.string.hdr_lvm));
        details.put("lvmMessage", a(R.string.lvm_message));

        MemoryItem memoryItem = DiskUtils.readSystemMemory(e());
        details.put("memTotal", String.valueOf(memoryItem.getSizes().getTotal()));
        details.put("memFree", String.valueOf(memoryItem.getSizes().getFree()));
        details.put("proVersion", e().getPackageName().equals("me.belvaro.diskinfo.pro") ? "true" : "false");
    }

    /**
     * Called after each load and again when the share provider is created, so whichever happens
     * last puts the current list into the intent. Before the menu exists, the intent reaches
     * nothing.
     */
    private void updateShareIntent()
    {
        ShareHelper helper = new ShareHelper(items);

        if (shareProvider != null) shareProvider.setShareIntent(helper.createIntent());
    }

    @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
    private void startRefreshAnimation()
    {
        // The same condition guards creating refreshButton in the menu code, so the button is set
        // whenever this branch runs.
        if (refreshItem != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            Animation refreshAnimation = AnimationUtils.loadAnimation(e(), R.anim.rotate);
            refreshButton.startAnimation(refreshAnimation);
        }
    }

    /**
     * INVALID_POSITION unchecks the row that was activated before; any other value checks the new
     * row and, from Froyo on, scrolls it into view. The stored value is what gets saved with the
     * instance state.
     */
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            Z().setItemChecked(activatedPosition, false);
        } else {
            Z().setItemChecked(position, true);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
                Z().smoothScrollToPosition(position);
        }

        activatedPosition = position;
    }

    /**
     * Throws IllegalStateException when the host lacks Callbacks, so a wrong host fails right away
     * instead of at the first click.
     */
    @Override
    public void a(Activity activity) {
        super.a(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        callbacks = (Callbacks) activity;
    }

    private void setupShareProvider(Menu menu)
    {
        MenuItem menuItem = menu.findItem(R.id.share);

        shareProvider = (ShareActionProvider) android.support.v4.g.g.a(menuItem);
        if (shareProvider != null) {
            updateShareIntent();

            shareProvider.setOnShareTargetSelectedListener(new ShareActionProvider.a() {
                @Override
                public boolean a(ShareActionProvider shareActionProvider, Intent intent) {
                    // Called on every share target select

                    return false;
                }
            });
        }
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.list, menu);

        // The pro_features entry stays visible only when the package name is exactly the base
        // package; the pro package and any other name hide it.
        if (!e().getPackageName().equals("me.belvaro.diskinfo"))
        {
            MenuItem menuItem = menu.findItem(R.id.pro_features);
            if (menuItem != null) menuItem.setVisible(false);
        }

        refreshItem = menu.findItem(R.id.refresh);

        // From API 11 the refresh entry shows a rotating image. Tapping the image goes through the
        // menu item handler below, which calls refreshItems.
        if (refreshItem != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            refreshItem.setActionView(R.layout.rotating_refresh);
            refreshButton =  (ImageView) refreshItem.getActionView().findViewById(R.id.refreshButton);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    a(refreshItem);
                }
            });
        }

        setupShareProvider(menu);

        super.a(menu, inflater);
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

    /**
     * Single-pane mode forwards every click. Two-pane mode forwards only a change of row, so
     * tapping the row already shown does not rebuild the detail fragment. Nothing is forwarded
     * while items is null.
     */
    @Override
    public void a(ListView lv, View v, int position, long id) {
        super.a(lv, v, position, id);

        if (!(((ItemListActivity) e()).isTwoPane()) || sSelectedPosition != position)
        {
            // Notify the active callbacks interface (the activity, if the
            // fragment is attached to one) that an item has been selected.
            if (items != null) callbacks.onItemSelected(position);

            sSelectedPosition = position;
        }
    }

    @Override
    public boolean a(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.refresh)
        {
            refreshItems();
            return true;
        } else return super.a(item);
    }

    /**
     * Forced load used by the refresh action and by the activity after settings change. It
     * restarts the timer and rebuilds the details map, so the loader sees current strings and
     * memory figures.
     */
    public void refreshItems()
    {
        if (!sLoading)
        {
            startRefreshAnimation();

            fillDetails();

            stopwatch = Stopwatch.start();

            loadTask = new LoadItemsTask(details, e().getApplicationContext(), this, true);
            loadTask.execute(new Void[0]);
        }
    }

    @Override
    public void f(Bundle savedInstanceState) {
        super.f(savedInstanceState);
        b(true);
        // Clears the remembered row, so a new instance starts with the default two-pane choice.
        sSelectedPosition = -1;
    }

    @Override
    public void h(Bundle savedInstanceState) {
        super.h(savedInstanceState);

        ListView list = Z();
        if (list != null) {
            list.setDrawSelectorOnTop(true);
            list.setClipToPadding(false);
            list.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            list.setCacheColorHint(0);
        }

        items = App.peekItems();

        updateShareIntent();

        fillDetails();

        // A task still held from an earlier instance is re-attached so its result reaches this
        // fragment. Otherwise, cached non-empty items are shown directly, and an empty or null
        // list starts an unforced load.
        if (loadTask == null)
        {
            if (items != null && items.size() != 0)
            {
                if (Z().getAdapter() == null) a(new ItemListAdapter(e(), items));
            }
            else
            {
                stopwatch = Stopwatch.start();

                loadTask = new LoadItemsTask(details, e().getApplicationContext(), this, false);
                loadTask.execute(new Void[0]);
            }
        } else loadTask.attach(this);

        c(true);
    }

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
        // Only a real activated row is saved; the view setup method restores it from the same key.
        if (activatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, activatedPosition);
        }
    }

    @Override
    public void t() {
        super.t();

        // Detaching means a load that finishes later does not touch this fragment, and the dummy
        // callbacks ignore any later selection.
        if (loadTask != null) loadTask.detach();

        // Reset the active callbacks interface to the dummy implementation.
        callbacks = sDummyCallbacks;
    }
}
