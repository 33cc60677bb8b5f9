/*
 * Checks the text SummaryFormatter builds for a list row from a partition holding one mounted
 * filesystem. Every formatter is built after the default shared preferences are wiped and only the
 * named switches are set to true. That way each assertion sees exactly the settings it passes and
 * nothing left from an earlier call. format then turns the row into a plain string for comparison.
 */
package me.belvaro.diskinfo;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.belvaro.diskinfo.items.BaseItem;
import me.belvaro.diskinfo.items.MemoryItem;
import me.belvaro.diskinfo.items.MountPoint;
import me.belvaro.diskinfo.items.Partition;
import me.belvaro.diskinfo.preferences.DisplayPrefs;
import me.belvaro.diskinfo.types.DeviceDriver;

import static org.junit.Assert.assertEquals;

/**
 * A list row's text under each display setting.
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryFormatterTest {

    private static final long GB = 1024L * 1024 * 1024;

    private Partition partition;

    @Before
    public void mountPartition() {
        partition = new Partition("userdata", "mmcblk0p5", 8 * GB, "mmcblk0", DeviceDriver.MMC, 5, 179);
        MountPoint mount = new MountPoint("/dev/block/mmcblk0p5", "/data", "ext4", "rw", true);
        // Total 8 GB with 2 GB free, so 6 GB is used: the source of the 75 % and the "2/8 GB"
        // checked in compact mode.
        mount.setSizes(8 * GB, 2 * GB);
        partition.addMount(mount);
    }

    private static SummaryFormatter formatter(String... settings) {
        // Clearing first means a switch set by an earlier call is off again unless it is passed
        // here.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear();
        for (String setting : settings) editor.putBoolean(setting, true);
        // commit writes synchronously, so the values are stored before DisplayPrefs.load reads
        // them on the next line.
        editor.commit();
        return SummaryFormatter.create(DisplayPrefs.load(RuntimeEnvironment.getApplication()));
    }

    private static String format(BaseItem item, String... settings) {
        return formatter(settings).format(item).toString();
    }

    @Test
    public void eachSettingAddsItsPartToTheRow() {
        assertEquals("userdata", format(partition));
        assertEquals("userdata (/data)", format(partition, "show_path"));
        assertEquals("userdata mmcblk0p5", format(partition, "show_name"));
        assertEquals("userdata [ext4]", format(partition, "show_fs"));

        // A second name and the swap flag are set so the row shows the order of every part once
        // all three switches are on.
        partition.name2 = "f2fs";
        partition.setSwap(true);
        assertEquals("userdata mmcblk0p5 [Swap] (/data) [ext4 (f2fs)]", format(partition, "show_path", "show_name", "show_fs"));
        // A memory item shows only its title when no switches are set.
        assertEquals("RAM", format(new MemoryItem(8 * GB, 2 * GB)));
    }

    @Test
    public void compactModeShowsFreeBeforeTheTotal() {
        assertEquals("8 GB", formatter().formatSize(partition).toString());

        SummaryFormatter compact = formatter("compact_mode");
        // Compact mode puts free before total; trim drops any padding around the text.
        assertEquals("f: 2/8 GB", compact.formatSize(partition).toString().trim());
        // The used share: 6 of 8 GB is 75.
        assertEquals("75 %", compact.percentText(partition));
    }
}
