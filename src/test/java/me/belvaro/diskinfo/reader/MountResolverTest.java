/*
 * Builds a small device setup, runs MountResolver over it and checks where each mount ended up.
 * Partitions come from /proc/partitions-style text. The shared MountRegistry is emptied and
 * refilled with the fixed mount table, so RootDfReader turns only these lines into MountPoints.
 * The resolver also gets df sizes, one logical volume keyed by its device path, and a crypto
 * answer of not encrypted. After setMountSource, resolveMounts attaches each mount to a partition
 * or logical volume, or files it under tmpfs or UBI.
 */
package me.belvaro.diskinfo.reader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.belvaro.diskinfo.items.LogicalVolume;
import me.belvaro.diskinfo.items.MountLine;
import me.belvaro.diskinfo.items.MountPoint;
import me.belvaro.diskinfo.items.MountableItem;
import me.belvaro.diskinfo.items.Partition;
import me.belvaro.diskinfo.proc.MountRegistry;

import static org.junit.Assert.assertEquals;

/**
 * Mounts of a mount table given as text, resolved to partitions, logical volumes and lists.
 */
@RunWith(RobolectricTestRunner.class)
public class MountResolverTest {

    private static final long MB = 1024L * 1024;

    /**
     * One line per mount in mountinfo form; the registry gets them in this order, which is also
     * the order they show on a partition.
     */
    private static final String[] MOUNT_TABLE = {
            "20 1 179:1 / /system ro,relatime - ext4 /dev/block/mmcblk0p1 ro",
            "30 1 179:65 / /mnt/media_rw/1234-ABCD rw,nosuid - vfat /dev/block/vold/public:179,65 rw",
            // Under the fuse mount at the same path: each of the two is attached once.
            "34 1 179:65 / /storage/1234-ABCD rw,nosuid - vfat /dev/block/vold/public:179,65 rw",
            "31 1 0:40 / /storage/1234-ABCD rw,nosuid - fuse /dev/fuse rw,user_id=1023",
            "32 1 0:41 / /storage/emulated/1234 rw - sdcardfs /mnt/media_rw/1234-ABCD rw",
            "33 1 0:33 / /mnt/secure/asec rw - vfat /dev/block/vold/179:65 rw",
            "40 1 0:50 / /dev rw - tmpfs tmpfs rw",
            "41 1 0:15 / /cache rw - ubifs /dev/ubi0_1 rw",
            "42 1 254:1 / /data rw - ext4 /dev/vg0/lv0 rw"};

    /**
     * With no encryption and no disk or block names, no mount is mapped through an encrypted
     * device.
     */
    private static final CryptoInfo NOT_ENCRYPTED = new CryptoInfo() {
        public boolean isEncrypted() { return false; }
        public String getDiskName() { return null; }
        public String getBlockName() { return null; }
    };

    private Map<String, Partition> partitions = new HashMap<String, Partition>();
    /**
     * /data, mounted from /dev/vg0/lv0, is expected to land on this volume.
     */
    private LogicalVolume logicalVolume = new LogicalVolume(new String[]{"lv0", "vg0", "-wi-ao"});
    private MountResolver resolver;

    @Before
    public void resolve() throws Exception {
        String table = "major minor  #blocks  name\n"
                + " 179        0   15267840 mmcblk0\n"
                + " 179        1    1048576 mmcblk0p1\n"
                + " 179       64   31166976 mmcblk1\n"
                + " 179       65   31162880 mmcblk1p1\n";
        // A disk with partitions is held back, so only mmcblk0p1 and mmcblk1p1 end up in the map,
        // keyed by name.
        for (Partition partition : new PartitionsReader(false).parseReader(new StringReader(table))) {
            partitions.put(partition.getName(), partition);
        }
        MountRegistry registry = MountRegistry.create();
        // Both the mount list and the per-path cache are emptied, so only this table is seen,
        // whatever create() held before.
        registry.getMounts().clear();
        registry.getMountCache().clear();
        for (String text : MOUNT_TABLE) {
            MountLine line = new MountLine(text);
            registry.getMounts().add(line);
            // The cache is keyed by mount point, so the fuse line at /storage/1234-ABCD replaces
            // the vfat line put there before it.
            registry.getMountCache().put(line.mountPoint, line);
        }
        // Turns each of the registry's mount lines into a MountPoint.
        List<MountPoint> mounts = new RootDfReader().loadItems(registry);
        // Not in the mount table: found by the major:minor of its vold source.
        mounts.add(new MountPoint("/dev/block/vold/179:65", "/mnt/sdcard", "vfat", "rw", false));
        // Only /system has df sizes: 1024 MB total, 400 MB free, 4096-byte blocks.
        List<MountPoint> df = Collections.singletonList(new MountPoint("/system", 1024 * MB, 400 * MB, 4096L));

        resolver = new MountResolver(mounts, df, partitions,
                Collections.singletonMap(logicalVolume.getDevicePath(), logicalVolume), NOT_ENCRYPTED);
        // Set before resolveMounts, which then runs with this registry as its mount source.
        resolver.setMountSource(registry);
        resolver.resolveMounts();
    }

    private static List<String> paths(MountableItem item) {
        List<String> paths = new ArrayList<String>();
        for (MountPoint mount : item.getMounts()) paths.add(mount.getMountPath());
        return paths;
    }

    @Test
    public void mountsReachTheirPartitionByDeviceNumberVoldMediaRwAndFusePath() {
        assertEquals(Collections.singletonList("/system"), paths(partitions.get("mmcblk0p1")));
        // mmcblk1p1 collects six mounts in table order, with the added /mnt/sdcard last. The vfat
        // mounts match by 179:65 and the fuse mount by sharing the vfat path. The sdcardfs mount
        // matches by its /mnt/media_rw source, and the asec and sdcard mounts by the 179:65 in
        // their vold source.
        assertEquals(java.util.Arrays.asList("/mnt/media_rw/1234-ABCD", "/storage/1234-ABCD", "/storage/1234-ABCD",
                        "/storage/emulated/1234", "/mnt/secure/asec", "/mnt/sdcard"),
                paths(partitions.get("mmcblk1p1")));
    }

    @Test
    public void tmpfsUbiAndLogicalVolumeMountsGoToTheirOwnPlaces() {
        // tmpfs mounts are kept apart from partitions, and /dev is the only one.
        assertEquals("/dev", resolver.getTmpfsMounts().get(0).getMountPath());
        assertEquals(1, resolver.getTmpfsMounts().size());
        // For a UBI mount, getInfo gives its mount path.
        assertEquals("/cache", resolver.getUbiMounts().get(0).getInfo());
        assertEquals(1, resolver.getUbiMounts().size());
        assertEquals(Collections.singletonList("/data"), paths(logicalVolume));
    }

    @Test
    public void dfSizesAndBlockSizeReachTheMountedPartition() {
        Partition system = partitions.get("mmcblk0p1");

        assertEquals(Long.valueOf(1024 * MB), system.getSizes().getTotal());
        assertEquals(Long.valueOf(400 * MB), system.getSizes().getFree());
        // The formatted size is df's 4096-byte block size, not the total.
        assertEquals("4 KB", system.getFormattedSize());
    }
}
