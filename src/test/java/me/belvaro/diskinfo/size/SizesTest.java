/*
 * Checks how SizeInfo derives free, used and the used percentage from a total, and how it turns
 * impossible values into unknown. It then checks SizeFormatter's choice of unit and its digit
 * grouping.
 */
package me.belvaro.diskinfo.size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * SizeInfo's derived values and SizeFormatter's texts (Robolectric gives the en-US locale).
 */
@RunWith(RobolectricTestRunner.class)
public class SizesTest {

    private static final long GB = 1024L * 1024 * 1024;

    @Test
    public void freeAndUsedDeriveEachOtherFromTheTotal() {
        SizeInfo sizes = new SizeInfo();
        // set takes the total and the free space: 8 - 2 = 6 GB used, and 6 / 8 = 75 percent.
        sizes.set(8 * GB, 2 * GB);
        assertEquals(Long.valueOf(6 * GB), sizes.getUsed());
        assertEquals("75", sizes.getUsedPercent());

        // Setting used recomputes free from the total: 8 - 1 = 7 GB.
        sizes.setUsed(GB);
        assertEquals(Long.valueOf(7 * GB), sizes.getFree());
    }

    @Test
    public void impossibleSizesBecomeUnknown() {
        // A negative total is stored as unknown, and with no total neither free nor a percentage
        // can be given.
        SizeInfo sizes = new SizeInfo(-1L);
        assertNull(sizes.getTotal());
        sizes.setFree(GB);
        assertNull(sizes.getFree());
        assertEquals("?", sizes.getUsedPercent());

        // Free larger than the total, or a negative used, is dropped as unknown.
        sizes.set(GB, 2 * GB);
        assertNull(sizes.getFree());
        assertNull(sizes.getUsed());
        sizes.setUsed(-5L);
        assertNull(sizes.getUsed());

        // A zero total gives "?" rather than a percentage.
        sizes.set(0L, 0L);
        assertEquals("?", sizes.getUsedPercent());
    }

    @Test
    public void sizesUseTheLargestUnitWithOneDecimalBelowAHundred() {
        SizeFormatter formatter = SizeFormatter.getInstance();
        assertEquals("unknown", formatter.formatSize(null));
        assertEquals("1023 B", formatter.formatSize(1023L));
        // 1536 / 1024 = 1.5 KB. Values of a hundred or more, such as 150 MB, drop the decimal, and
        // 2048 GB becomes 2 TB with no ".0".
        assertEquals("1.5 KB", formatter.formatSize(1536L));
        assertEquals("150 MB", formatter.formatSize(150L * 1024 * 1024));
        assertEquals("99.5 GB", formatter.formatSize(995 * GB / 10));
        assertEquals("2 TB", formatter.formatSize(2048 * GB));
        // formatBytes prints the exact byte count with en-US grouping.
        assertEquals("1,234,567 B", formatter.formatBytes(1234567L));
        assertEquals("unknown", formatter.formatBytes(null));
    }

    @Test
    public void infoShowsOnlyTheTotalWhileUsageIsUnknown() {
        // With only the total known, toString leaves out used and free.
        SizeInfo sizes = new SizeInfo(8 * GB);
        assertEquals("Total space: 8 GB", sizes.toString());

        sizes.setFree(2 * GB);
        assertEquals("Used: 6 GB, Free: 2 GB, Total space: 8 GB", sizes.toString());
    }
}
