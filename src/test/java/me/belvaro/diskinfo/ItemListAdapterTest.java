/*
 * Checks under Robolectric how ItemListAdapter maps each item kind to a row view type, which rows
 * are enabled, and what text each row type binds. A fixed list of eight items is rebuilt before
 * every test. The first test reads the view types, switches compact mode on in the default shared
 * preferences and reads them again after updateSettings. The second test inflates rows without a
 * recycled view and reads single TextViews by id.
 */
package me.belvaro.diskinfo;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import me.belvaro.diskinfo.items.BaseItem;
import me.belvaro.diskinfo.items.DeviceItem;
import me.belvaro.diskinfo.items.TextItem;
import me.belvaro.diskinfo.items.MemoryItem;
import me.belvaro.diskinfo.items.MountPoint;
import me.belvaro.diskinfo.items.Partition;
import me.belvaro.diskinfo.items.SeparatorItem;
import me.belvaro.diskinfo.types.DeviceDriver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The disk list's row types and the views each type binds.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemListAdapterTest {

    private static final long GB = 1024L * 1024 * 1024;

    private List<BaseItem> items;

    /**
     * Every partition is 4 GB on mmcblk0 with the MMC driver, and only the name differs, so the
     * row differences come from the state set on each partition afterwards.
     */
    private static Partition partition(String name) {
        return new Partition("", name, 4 * GB, "mmcblk0", DeviceDriver.MMC, 1, 179);
    }

    @Before
    public void makeItems() {
        // mmcblk0p2 gets a mount on /data, mmcblk0p3 joins volume group vg0, and mmcblk0p4 becomes
        // swap with 1 GB free, while mmcblk0p1 stays plain.
        Partition mounted = partition("mmcblk0p2");
        mounted.addMount(new MountPoint("/dev/block/mmcblk0p2", "/data", "ext4", "rw", true));
        Partition lvmMember = partition("mmcblk0p3");
        lvmMember.setLvmVg("vg0");
        Partition swap = partition("mmcblk0p4");
        swap.setSwap(true);
        swap.setFreeSize(GB);
        // The assertions address rows by index into this list, so changing the order or inserting
        // an item shifts every expected type and text.
        items = Arrays.asList(new SeparatorItem("Memory"),
                new DeviceItem("mmcblk0", "mmcblk0", null, null, null, null, null, null, null, null, null, null, null, null),
                new TextItem("LVM is in the Pro version"), partition("mmcblk0p1"), mounted, lvmMember, swap,
                new MemoryItem(8 * GB, 2 * GB));
    }

    private int[] types(ItemListAdapter adapter) {
        int[] types = new int[items.size()];
        for (int i = 0; i < types.length; i++) types[i] = adapter.getItemViewType(i);
        return types;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowTypesFollowTheItemsAndCompactMode() {
        ItemListAdapter adapter = new ItemListAdapter(RuntimeEnvironment.getApplication(), items);
        // By position, the separator and the device share type 0, the text item has 5, the plain
        // partition 2, the mounted partition 1, the LVM member 4, and swap and memory both 1.
        assertArrayEquals(new int[]{0, 0, 5, 2, 1, 4, 1, 1}, types(adapter));
        assertEquals(Arrays.asList(false, false, false, true), Arrays.asList(
                adapter.isEnabled(0), adapter.isEnabled(1), adapter.isEnabled(2), adapter.isEnabled(3)));

        // commit writes synchronously, so updateSettings reads the new value at once.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("compact_mode", true).commit();
        adapter.updateSettings(RuntimeEnvironment.getApplication());
        // Compact mode turns the four rows after the plain partition into type 3, whatever type
        // they had before, and leaves the first four unchanged.
        assertArrayEquals(new int[]{0, 0, 5, 2, 3, 3, 3, 3}, types(adapter));
    }

    @Test
    public void eachRowTypeBindsItsViews() {
        ItemListAdapter adapter = new ItemListAdapter(RuntimeEnvironment.getApplication(), items);

        assertEquals("Memory", text(adapter.getView(0, null, null), R.id.hdr_title));
        assertEquals("LVM is in the Pro version", text(adapter.getView(2, null, null), R.id.text));
        assertEquals("4 GB", text(adapter.getView(3, null, null), R.id.size));
        View mounted = adapter.getView(4, null, null);
        assertEquals("Root mount", text(mounted, R.id.size));
        assertEquals("", text(mounted, R.id.used));
        assertEquals("Hosts volume group vg0", text(adapter.getView(5, null, null), R.id.used));
        View memory = adapter.getView(7, null, null);
        // 8 GB total with 2 GB available gives 8 − 2 = 6 GB used.
        assertEquals("6 GB used", text(memory, R.id.used));
        assertEquals("2 GB free", text(memory, R.id.available));
    }
}
