/*
 * Parses a fixed /proc/partitions listing with PartitionsReader. It checks which lines become
 * Partitions, and each one's disk name, driver type, size, number and device numbers. A whole MMC
 * or SD disk is left out when it has partitions and listed on its own when it has none.
 * Device-mapper, ZRAM and unknown majors are kept under fixed disk names, and the loop device is
 * dropped.
 */
package me.belvaro.diskinfo.reader;

import org.junit.Test;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.belvaro.diskinfo.items.Partition;
import me.belvaro.diskinfo.types.DeviceDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class PartitionsReaderTest {

    /**
     * The header and the blank line after it carry no partition; sizes are counted in 1 K blocks.
     */
    private static final String PARTITIONS = "major minor  #blocks  name\n"
            + "\n"
            + " 179        0   15267840 mmcblk0\n"
            + " 179        1      65536 mmcblk0p1\n"
            + " 179       32       4096 mmcblk0boot0\n"
            + " 179       48        512 mmcblk0rpmb\n"
            + " 179       64   31166976 mmcblk1\n"
            + "   8        0   31166976 sda\n"
            + "   8        1   31162880 sda1\n"
            + "   8       16    1000000 sdb\n"
            + " 254        0     102400 dm-0\n"
            + "   7        0       1024 loop0\n"
            + " 253        0     524288 zram0\n"
            + "   1        0       4096 ram0\n";

    private static Map<String, Partition> read() throws Exception {
        List<Partition> partitions = new PartitionsReader(false).parseReader(new StringReader(PARTITIONS));
        Map<String, Partition> byName = new HashMap<String, Partition>();
        for (Partition partition : partitions) byName.put(partition.getName(), partition);
        // Equal sizes show that no two Partitions share a name, since the map would fold them into
        // one.
        assertEquals(partitions.size(), byName.size());
        return byName;
    }

    private static void assertPartition(Partition partition, String deviceName, DeviceDriver type) {
        // The partition's name labels each assertion's failure.
        assertEquals(partition.getName(), deviceName, partition.getDeviceName());
        assertEquals(partition.getName(), type, partition.getType());
    }

    @Test
    public void mmcPartitionsBootAndRpmbGroupUnderTheirDiskWhichIsHeldBack() throws Exception {
        Map<String, Partition> partitions = read();

        assertPartition(partitions.get("mmcblk0p1"), "mmcblk0", DeviceDriver.MMC);
        // 65536 blocks of 1 K each is 64 MB in bytes.
        assertEquals(Long.valueOf(65536L * 1024), partitions.get("mmcblk0p1").getSizes().getTotal());
        // The number is the digits after "p"; the device numbers read as "major:minor".
        assertEquals(Integer.valueOf(1), partitions.get("mmcblk0p1").getNumber());
        assertEquals("179:1", partitions.get("mmcblk0p1").getMajorMinor());
        assertPartition(partitions.get("mmcblk0boot0"), "mmcblk0", DeviceDriver.MMC);
        assertPartition(partitions.get("mmcblk0rpmb"), "mmcblk0", DeviceDriver.MMC);
        // mmcblk0 is held back because its partitions are listed; boot0 and rpmb still group under
        // it.
        assertFalse(partitions.containsKey("mmcblk0"));
        // A whole disk without partitions, such as an SD card, is listed as its own partition.
        assertPartition(partitions.get("mmcblk1"), "mmcblk1", DeviceDriver.MMC);
    }

    @Test
    public void sdDisksShowOnlyWithoutPartitions() throws Exception {
        Map<String, Partition> partitions = read();

        assertPartition(partitions.get("sda1"), "sda", DeviceDriver.SD);
        assertFalse(partitions.containsKey("sda"));
        assertPartition(partitions.get("sdb"), "sdb", DeviceDriver.SD);
    }

    @Test
    public void deviceMapperZramAndUnknownMajorsAreKeptAndLoopIsSkipped() throws Exception {
        Map<String, Partition> partitions = read();

        // dm-0, zram0 and ram0 each get a fixed disk name and type; loop0 is dropped.
        assertPartition(partitions.get("dm-0"), "device-mapper", DeviceDriver.DM);
        assertPartition(partitions.get("zram0"), "ZRAM", DeviceDriver.ZRAM);
        assertPartition(partitions.get("ram0"), "unknown", DeviceDriver.UNKNOWN);
        assertFalse(partitions.containsKey("loop0"));
        // Twelve lines, less mmcblk0, sda and loop0, leave nine.
        assertEquals(9, partitions.size());
    }
}
