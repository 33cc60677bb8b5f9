/*
 * Feeds sample df output to DfReader.parseLines and checks the mount path, total, free and block
 * size of each MountPoint it returns. Three tests install a StatFs shadow whose constructor always
 * throws, so the sizes must come from df's own columns. The last test lets Robolectric's StatFs
 * answer for one path, to show that its figures replace df's.
 */
package me.belvaro.diskinfo.reader;

import android.os.StatFs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import me.belvaro.diskinfo.items.MountPoint;

import static org.junit.Assert.assertEquals;

/**
 * df's three output formats. Sizes come from StatFs where it answers, from df's columns where it
 * throws, as it does on a device for a path the app may not read.
 */
@RunWith(RobolectricTestRunner.class)
public class DfReaderTest {

    private static final long K = 1024;
    /**
     * Units for df's suffixes and kilobyte columns: K is 1024 bytes, M is 1024 K.
     */
    private static final long M = 1024 * K;

    /** A device's StatFs that cannot read any path. */
    @Implements(StatFs.class)
    public static class UnreadableStatFs {
        /**
         * Throwing from the constructor makes every new StatFs fail, as it does on a device for a
         * path the app may not read.
         */
        @Implementation
        protected void __constructor__(String path) {
            throw new IllegalArgumentException("Invalid path: " + path);
        }
    }

    private static List<MountPoint> parse(String output) throws Exception {
        return new DfReader().parseLines(new BufferedReader(new StringReader(output)));
    }

    /**
     * getSize is the block size; -1 means df gave none.
     */
    private static void assertMount(MountPoint mount, String path, long total, long free, long blockSize) {
        assertEquals(path, mount.getMountPath());
        assertEquals(path, Long.valueOf(total), mount.getSizes().getTotal());
        assertEquals(path, Long.valueOf(free), mount.getSizes().getFree());
        assertEquals(path, Long.valueOf(blockSize), mount.getSize());
    }

    @Test
    @Config(shadows = UnreadableStatFs.class)
    public void toolboxFormatReadsSizesWithUnitsAndTheBlockSize() throws Exception {
        // Used is not needed, because free comes straight from the Free column: /dev has equal
        // total and free although 32 K are in use.
        List<MountPoint> mounts = parse("Filesystem             Size   Used   Free   Blksize\n"
                + "/dev                   483.5M 32.0K  483.5M 4096\n"
                + "/system                1.5G   1.2G   300.0M 4096\n");

        assertEquals(2, mounts.size());
        assertMount(mounts.get(0), "/dev", (long) (483.5 * M), (long) (483.5 * M), 4096);
        // 1.5G is 1536 M; 300.0M is the free space.
        assertMount(mounts.get(1), "/system", 1536 * M, 300 * M, 4096);
    }

    @Test
    @Config(shadows = UnreadableStatFs.class)
    public void oldFormatHasNoHeaderAndPutsTheBlockSizeInBrackets() throws Exception {
        // Each figure carries a K suffix, so 483816K is 483816 * 1024 bytes.
        List<MountPoint> mounts = parse("/dev: 483816K total, 32K used, 483784K available (block size 4096)\n");

        assertMount(mounts.get(0), "/dev", 483816 * K, 483784 * K, 4096);
    }

    @Test
    @Config(shadows = UnreadableStatFs.class)
    public void coreutilsFormatCountsKilobytesAndJoinsAWrappedFilesystemName() throws Exception {
        // Coreutils gives plain kilobyte counts and no block size, hence -1. A name too long for
        // its column pushes the figures onto the next line, which must be joined to it so /system
        // still gets 2064208 K total and 769812 K available.
        List<MountPoint> mounts = parse("Filesystem           1K-blocks      Used Available Use% Mounted on\n"
                + "tmpfs                   495488        32    495456   0% /dev\n"
                + "/dev/block/mapper/a-very-long-volume-name\n"
                + "                        2064208   1294396    769812  63% /system\n");

        assertEquals(2, mounts.size());
        assertMount(mounts.get(0), "/dev", 495488 * K, 495456 * K, -1);
        assertMount(mounts.get(1), "/system", 2064208 * K, 769812 * K, -1);
    }

    @Test
    public void statFsSizesWinOverDfColumns() throws Exception {
        // Robolectric's StatFs reports 4096-byte blocks here: 1000 in all, 500 free, 400
        // available.
        ShadowStatFs.registerStats("/system", 1000, 500, 400);

        List<MountPoint> mounts = parse("Filesystem             Size   Used   Free   Blksize\n"
                + "/system                1.5G   1.2G   300.0M 4096\n");

        // Free is taken from the available blocks, 400 * 4096, not from the 500 free blocks. Total
        // is 1000 * 4096 = 4096000 rather than df's 1.5G.
        assertMount(mounts.get(0), "/system", 1000 * 4096, 400 * 4096, 4096);
    }
}
