/*
 * Drives the app's activities under Robolectric, one test per user task: the disk list, detail
 * screens, the two-pane layout, refresh, share, settings, about, pro features, the permission
 * dialog and the mount list. Before each test the memory figures are set to 8 GB total and 2 GB
 * available, AsyncTask work runs inline, and App.getItems() is emptied, so a test sees only the
 * items it adds itself. The helpers start an activity and then idle the main looper so the loaded
 * rows are present. Others read a row's texts by walking its view tree, or take the intent an
 * activity started and build the next activity from it.
 */
package me.belvaro.diskinfo;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import me.belvaro.diskinfo.items.DeviceItem;
import me.belvaro.diskinfo.items.KernelSettings;
import me.belvaro.diskinfo.items.Partition;
import me.belvaro.diskinfo.items.SwapEntry;
import me.belvaro.diskinfo.items.SeparatorItem;
import me.belvaro.diskinfo.mounts.MountData;
import me.belvaro.diskinfo.preferences.LegacyPreferenceActivity;
import me.belvaro.diskinfo.preferences.MyPreferenceActivity;
import me.belvaro.diskinfo.proc.SwapRegistry;
import me.belvaro.diskinfo.types.DeviceDriver;
import me.belvaro.diskinfo.ui.AboutActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test a job, each through the app's activities as a user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * 1024³ = 1,073,741,824, which is the byte count the swap header is expected to print for 1
     * GB.
     */
    private static final long GB = 1024L * 1024 * 1024;

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // With these figures the RAM row reads 8 GB total, 8 − 2 = 6 GB used and 2 GB free.
        setMemory(8 * GB, 2 * GB);
        // Background tasks run on the calling thread as they are submitted, so a load has finished
        // once the main looper has been idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Tests that add items do so before starting the list, and this clear keeps one test's
        // items out of the next.
        App.getItems().clear();
    }

    /**
     * The ActivityManager shadow answers later memory queries with this object, so calling this
     * again changes what the next list load shows.
     */
    private void setMemory(long total, long available) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = total;
        memory.availMem = available;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    /**
     * setup() runs the activity through create, start and resume, and idling the looper afterwards
     * runs the main-thread work queued during startup.
     */
    private ItemListActivity startList() {
        ItemListActivity activity = Robolectric.buildActivity(ItemListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private ListView list(ItemListActivity activity) {
        return ((ItemListFragment) activity.e().a(R.id.item_list)).Z();
    }

    /** The texts of a row, or of any view, joined by " | ". */
    private static String texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return String.join(" | ", texts);
    }

    /**
     * Collects depth-first in child order and skips empty TextViews. Visibility is not checked, so
     * texts of hidden views are included too.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * Asks the adapter for a fresh view with no recycled view, so the result reflects the
     * adapter's data rather than which rows happen to be laid out.
     */
    private static String row(ListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list));
    }

    private static TextView findText(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text also matches.
        // The first match found depth-first wins, and null means the text is absent.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps a text as a finger would: the tap goes to the nearest view around it that takes clicks. */
    private static void tapText(View page, String text) {
        // The text must be present and some ancestor must have a click listener, or the upward
        // walk below ends in an exception that fails the test.
        View view = findText(page, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    private <T extends Activity> T startNext(Activity from, Class<T> type) {
        // This takes the next queued intent, so a second call sees the activity started after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The new activity is built from the very intent that was sent, so its extras reach the
        // started screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a row of the list and returns the detail screen it opens. */
    private ItemDetailActivity tapRow(int position) {
        ItemListActivity listActivity = startList();
        ListView list = list(listActivity);
        // The position is passed as both the position and the row id.
        list.performItemClick(list.getChildAt(position), position, position);
        ItemDetailActivity detail = startNext(listActivity, ItemDetailActivity.class);
        // The detail's rows may be filled by work posted during setup, so the looper is idled
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    private static ListView detailRows(ItemDetailActivity detail) {
        return ((DiskDetailFragment) detail.e().a(R.id.detail_container)).Z();
    }

    /** Refreshes the list after the free memory changed and returns the RAM row. */
    private String refreshedRamRow(ItemListActivity activity) {
        // Raising the available memory to 4 GB makes the reloaded row read 4 GB used and 4 GB
        // free, which is distinguishable from the initial 6 and 2.
        setMemory(8 * GB, 4 * GB);
        shadowOf(activity).clickMenuItem(R.id.refresh);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 is the Memory header, so the RAM row is at index 1.
        return row(list(activity), 1);
    }

    private String nextStartedUri(Activity from) {
        // Like startNext, this takes one intent off the queue.
        return shadowOf(from).getNextStartedActivity().getDataString();
    }

    @Test
    public void diskListLoadsInTheBackgroundWithTheMemorySection() {
        ListView list = list(startList());

        // With no items added, the list holds only the Memory header and the RAM row.
        assertEquals(2, list.getCount());
        assertEquals("Memory", row(list, 0));
        assertEquals("RAM | 8 GB | 6 GB used | 2 GB free", row(list, 1));
    }

    @Test
    public void tappedSwapRowOpensItsDetailWithSwapAndKernelRows() throws Exception {
        SwapRegistry swaps = SwapRegistry.create();
        // The fields are separated by tabs, which SwapEntry turns into spaces before splitting.
        // This yields five fields: device, type, 1048572, 0 and -2.
        swaps.getSwaps().add(new SwapEntry("/dev/block/zram0\tpartition\t1048572\t0\t-2"));
        App.getItems().addAll(Arrays.asList(new SeparatorItem("Memory"), new KernelSettings(4 * GB, 3 * GB, swaps)));
        ItemDetailActivity detail = tapRow(1);
        ListView rows = detailRows(detail);

        assertEquals("Swap", detail.getActionBar().getTitle());
        String header = row(rows, 0);
        // The expected figures follow from 4 GB and 3 GB: 4 − 3 = 1 GB used, which is 1/4 = 25%,
        // with 3 GB free.
        assertTrue(header, header.startsWith("Swap | 25% | used | used | 1 GB | (1,073,741,824 B) | free | 3 GB"));
        assertEquals("Swap partition | /dev/block/zram0", row(rows, 1));
        // The expected swappiness comes from this machine's /proc, so the assertion holds on any
        // host.
        assertEquals("Swappiness | " + Files.readAllLines(Paths.get("/proc/sys/vm/swappiness")).get(0), row(rows, 2));
    }

    @Test
    public void tappedPartitionOpensItsDetailAlsoWhenItsDeviceHasNoTitle() {
        // The device is built with every argument null, to check that a device without a title
        // still lets the detail open.
        Partition partition = new Partition("", "sda1", GB, "sda", DeviceDriver.SD, 1, 8);
        partition.setDevice(new DeviceItem(null, null, null, null, null, null, null, null, null, null, null, null, null, null));
        App.getItems().addAll(Arrays.asList(new SeparatorItem("USB drive"), partition));
        ListView rows = detailRows(tapRow(1));

        List<String> shown = new ArrayList<String>();
        // The loop starts at 1, skipping the header row, and the last row shows only its "Device"
        // label because the device has no title.
        for (int i = 1; i < rows.getCount(); i++) shown.add(row(rows, i));
        assertEquals(Arrays.asList("Total | 1 GB", "Name | sda1", "Partition number | 1", "Partition type | SD", "Device"), shown);
    }

    @Test
    @Config(qualifiers = "w1000dp-h700dp")
    public void largeScreenOpensTheDetailBesideTheList() {
        ItemListActivity activity = startList();

        assertTrue(activity.isTwoPane());
        View detail = activity.findViewById(R.id.item_detail_container);
        assertTrue(texts(detail), texts(detail).startsWith("RAM | 75% | used"));
    }

    @Test
    public void refreshLoadsTheListAgain() {
        assertEquals("RAM | 8 GB | 4 GB used | 4 GB free", refreshedRamRow(startList()));
    }

    @Test
    public void refreshWorksAgainAfterTheListClosedDuringALoad() {
        ActivityController<ItemListActivity> closed = Robolectric.buildActivity(ItemListActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The refresh's main-thread work is left pending until after destroy, so it completes for
        // an activity that has already closed.
        shadowOf(closed.get()).clickMenuItem(R.id.refresh);
        closed.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // A list started later must still refresh and show the new 4 GB / 4 GB figures.
        assertEquals("RAM | 8 GB | 4 GB used | 4 GB free", refreshedRamRow(startList()));
    }

    @Test
    public void shareSendsEveryItemsSummaryWithTheVersionInTheSubject() {
        ItemListActivity activity = startList();

        shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.share, 0);

        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does, so the
        // subject and text are read from the inner intent.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("DiskInfo :: 1.0", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("--------------------------\n Memory\n--------------------------\n"
                        + " * RAM\n   Used: 6 GB, Free: 2 GB, Total space: 8 GB\n",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void settingsShowTheThreeScreensAndAChangeReloadsTheListOnReturn() {
        // The controller is kept so the list can be paused and stopped while settings is open, and
        // later brought back as a user returning would.
        ActivityController<ItemListActivity> listController = Robolectric.buildActivity(ItemListActivity.class).setup();
        ItemListActivity listActivity = listController.get();
        shadowOf(listActivity).clickMenuItem(R.id.settings);
        listController.pause().stop();

        MyPreferenceActivity settings = startNext(listActivity, MyPreferenceActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
        for (String key : new String[]{"show_path", "compact_mode", "expert_mode"}) {
            assertNotNull(key, fragment.findPreference(key));
        }
        // The legacy settings activity is built separately, because the fragment screen has no
        // mem_from_meminfo preference.
        @SuppressWarnings("deprecation")
        PreferenceActivity legacy = Robolectric.buildActivity(LegacyPreferenceActivity.class).setup().get();
        assertNotNull(legacy.findPreference("mem_from_meminfo"));

        ((CheckBoxPreference) fragment.findPreference("compact_mode")).setChecked(true);
        settings.finish();
        // Coming back to the list after the compact_mode change must reload it, giving the compact
        // RAM row "f: 2/8 GB | 75 %".
        listController.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("RAM | f: 2/8 GB | 75 %", row(list(listActivity), 1));
    }

    @Test
    public void aboutPageShowsItsItemsAndTheChangelog() {
        ItemListActivity listActivity = startList();
        shadowOf(listActivity).clickMenuItem(R.id.about);
        AboutActivity about = startNext(listActivity, AboutActivity.class);
        View page = about.findViewById(android.R.id.content);

        String shown = texts(page);
        assertTrue(shown, shown.startsWith("DiskInfo | Version 1.0 | Changelog | Rate us on the Play Store | Copyright © "
                + Calendar.getInstance().get(Calendar.YEAR) + " | Translations | English: Sample Apps"));

        tapText(page, "Rate us on the Play Store");
        assertEquals("https://play.google.com/store/apps/details?id=me.belvaro.diskinfo", nextStartedUri(about));

        tapText(page, "Changelog");
        ShadowAlertDialog changelog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Changelog", changelog.getTitle());
        // The message is compared with the changelog string resource itself rather than a copy of
        // its text.
        assertEquals(app.getString(R.string.changelog), changelog.getMessage().toString());
    }

    @Test
    public void proFeaturesLinkToTheProAppsStoreListing() {
        ItemListActivity listActivity = startList();
        assertTrue(shadowOf(listActivity).getOptionsMenu().findItem(R.id.pro_features).isVisible());
        shadowOf(listActivity).clickMenuItem(R.id.pro_features);
        ProFeaturesActivity pro = startNext(listActivity, ProFeaturesActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        // The button and the get_pro menu item must both open the same market URI; each check
        // consumes one started intent.
        pro.findViewById(R.id.button).performClick();
        assertEquals("market://details?id=me.belvaro.diskinfo.pro", nextStartedUri(pro));
        shadowOf(pro).clickMenuItem(R.id.get_pro);
        assertEquals("market://details?id=me.belvaro.diskinfo.pro", nextStartedUri(pro));
    }

    @Test
    public void startupDialogAsksForTheStoragePermissionUntilItIsGranted() {
        ItemListActivity activity = startList();
        // The storage permission starts out ungranted here, so the first start shows the dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Storage access", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // reset clears the latest dialog, so the null check below only sees a dialog from the
        // second start.
        ShadowDialog.reset();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        startList();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void mountListShowsTheMountTableAndATappedMountsDetail() {
        MountListActivity mountList = Robolectric.buildActivity(MountListActivity.class).setup().get();
        ListView list = ((MountListFragment) mountList.e().a(R.id.mount_list)).Z();
        // MountData.mounts is read from this machine's mount table, and the expected row and
        // detail texts are built from the same data, so the test passes on any host.
        MountData first = MountData.mounts.get(0);
        assertEquals(MountData.mounts.size(), list.getCount());
        assertEquals(first.path + " [" + first.line.vfsType + "]", row(list, 0));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        MountDetailActivity detail = startNext(mountList, MountDetailActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        String text = ((TextView) detail.findViewById(R.id.mount_detail)).getText().toString();

        // The detail is checked only up to its first three lines: mount point, source and
        // filesystem.
        assertTrue(text, text.startsWith("Mount point: " + first.path + "\nSource: " + first.line.mountSource
                + "\nFilesystem: " + first.line.vfsType));
    }
}
