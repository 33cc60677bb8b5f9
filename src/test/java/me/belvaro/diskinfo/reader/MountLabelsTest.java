/*
 * Checks how MountLabels maps a mount path to a readable name, first by path patterns and then by
 * a fixed table, and how DiskUtils uses that name to title a partition.
 */
package me.belvaro.diskinfo.reader;

import org.junit.Test;

import java.util.Collections;

import me.belvaro.diskinfo.items.MountPoint;
import me.belvaro.diskinfo.items.Partition;
import me.belvaro.diskinfo.types.DeviceDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MountLabelsTest {

    @Test
    public void patternsComeBeforeTheTable() {
        // A number after sda becomes the disk number; bare sda matches nothing.
        assertEquals("USB disk 1", MountLabels.labelFor("/mnt/sda1"));
        assertNull(MountLabels.labelFor("/mnt/sda"));
        // A trailing letter is shown upper-case and matching ignores case; without a suffix the
        // label is plain "USB disk".
        assertEquals("USB disk A", MountLabels.labelFor("/mnt/usbdrivea"));
        assertEquals("USB disk 2", MountLabels.labelFor("/mnt/USBDISK2"));
        assertEquals("USB disk", MountLabels.labelFor("/mnt/usbdisk"));
        assertEquals("USB disk", MountLabels.labelFor("/storage/usbdrive"));
        // A path ending in an XXXX-XXXX name is taken as an SD card.
        assertEquals("SD card", MountLabels.labelFor("/storage/1A2B-3C4D"));
    }

    @Test
    public void tableLookupIgnoresCaseAndUnknownPathsHaveNoLabel() {
        assertEquals("System", MountLabels.labelFor("/System"));
        assertEquals("External SD", MountLabels.labelFor("/storage/extSdCard"));
        // Paths outside both the patterns and the table give null, as does null itself.
        assertNull(MountLabels.labelFor("/storage/emulated"));
        assertNull(MountLabels.labelFor(null));
    }

    @Test
    public void mountLabelLoadsAPartitionAlsoWithoutExpertMode() {
        Partition partition = new Partition("", "mmcblk0p18", 1L << 30, "mmcblk0", DeviceDriver.MMC, 18, 179);
        partition.addMount(new MountPoint("/system", 1L << 30, 1L << 20, 4096L));

        // false turns expert mode off, yet the label still applies.
        DiskUtils.appendMountLabelsToPartitions(Collections.singletonList(partition), false);

        assertTrue(partition.isLoaded());
        // Because the partition's name is empty, the label becomes its title.
        assertEquals("System", partition.getTitle());
    }
}
