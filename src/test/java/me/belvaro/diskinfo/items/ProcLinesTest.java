/*
 * Parses single lines of the kernel's mount table and swap list into MountLine and SwapEntry. It
 * checks that a malformed line throws ParseError from the constructor rather than yielding a
 * partly filled object. Mount lines have a variable run of optional fields ended by a lone "-",
 * after which come the filesystem type, the source and the superblock options.
 */
package me.belvaro.diskinfo.items;

import org.junit.Test;

import me.belvaro.diskinfo.exceptions.ParseError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Lines of /proc/self/mountinfo and /proc/swaps.
 */
public class ProcLinesTest {

    @Test
    public void mountLineWithOptionalFields() throws Exception {
        // Fields in order: mount id, parent id, major:minor, root, mount point, mount options,
        // optional fields, "-", type, source, super options.
        MountLine line = new MountLine("88 78 179:66 / /mnt/media_rw/sdcard1 rw,nosuid,nodev,relatime"
                + " shared:66 master:65 - vfat /dev/block/vold/179:66 rw,uid=1023,gid=1023,fmask=0007");

        assertEquals(88, line.mountId);
        assertEquals(78, line.parentId);
        assertEquals(179, line.major);
        assertEquals(66, line.minor);
        assertEquals("/mnt/media_rw/sdcard1", line.mountPoint);
        // label holds only the first of the mount options.
        assertEquals("rw", line.label);
        // The optional fields are kept as one string, joined by a space.
        assertEquals("shared:66 master:65", line.optionalFields);
        assertEquals("vfat", line.vfsType);
        assertEquals("/dev/block/vold/179:66", line.mountSource);
        assertEquals("rw,uid=1023,gid=1023,fmask=0007", line.superOptions);
        assertFalse(line.isPseudo);
        assertFalse(line.isRootOpt);
    }

    @Test
    public void mountLineWithoutOptionalFieldsPseudoFilesystemsAndRootOptions() throws Exception {
        MountLine proc = new MountLine("22 28 0:21 / /proc rw,relatime - proc proc rw");
        // With nothing between the mount options and "-", the optional fields are an empty string,
        // not null.
        assertEquals("", proc.optionalFields);
        assertEquals("proc", proc.vfsType);
        assertTrue(proc.isPseudo);

        // isRootOpt is true for a fuse mount with user_id=0 and for a read-write vfat mount with
        // zero masks, and false for a read-only vfat mount with uid=1000.
        assertTrue(new MountLine("30 28 0:30 / /storage/emulated rw - fuse /dev/fuse rw,user_id=0,group_id=0").isRootOpt);
        assertTrue(new MountLine("31 28 8:1 / /mnt/usb rw - vfat /dev/sda1 rw,fmask=0000,dmask=0000").isRootOpt);
        assertFalse(new MountLine("32 28 8:1 / /mnt/usb ro - vfat /dev/sda1 ro,uid=1000").isRootOpt);
    }

    @Test
    public void malformedMountLinesAreRejected() {
        // Rejected in turn: an empty line, too few fields, no "-" separator, a major:minor that is
        // not numeric, and nothing after the type.
        for (String text : new String[]{"", "garbage line",
                "22 28 0:21 / /proc rw,relatime proc proc rw",
                "22 28 zero / /proc rw,relatime - proc proc rw",
                "22 28 0:21 / /proc rw,relatime - proc"}) {
            try {
                new MountLine(text);
                fail(text);
            } catch (ParseError expected) {
            }
        }
    }

    @Test
    public void swapLinesParseAndTheHeaderIsRejected() throws Exception {
        // Columns may be split by any mix of spaces and tabs; the total here is read as 524284.
        SwapEntry swap = new SwapEntry("/dev/block/zram0                        partition\t524284\t\t1024\t\t-2");
        assertEquals("/dev/block/zram0", swap.getDevice());
        assertEquals("partition", swap.getType());
        assertEquals(524284, swap.getTotal());

        // The header fails because its size column is text; the short line lacks the used and
        // priority columns.
        for (String text : new String[]{"Filename\t\t\t\tType\t\tSize\t\tUsed\t\tPriority", "/swapfile file 1024"}) {
            try {
                new SwapEntry(text);
                fail(text);
            } catch (ParseError expected) {
            }
        }
    }
}
