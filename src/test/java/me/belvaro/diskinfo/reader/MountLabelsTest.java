package me.belvaro.diskinfo.reader;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class MountLabelsTest {

    @Test
    public void patternsComeBeforeTheTable() {
        assertEquals("USB disk 1", MountLabels.labelFor("/mnt/sda1"));
        assertNull(MountLabels.labelFor("/mnt/sda"));
        assertEquals("USB disk A", MountLabels.labelFor("/mnt/usbdrivea"));
        assertEquals("USB disk 2", MountLabels.labelFor("/mnt/USBDISK2"));
        assertEquals("USB disk", MountLabels.labelFor("/mnt/usbdisk"));
        assertEquals("USB disk", MountLabels.labelFor("/storage/usbdrive"));
        assertEquals("SD card", MountLabels.labelFor("/storage/1A2B-3C4D"));
    }

    @Test
    public void tableLookupIgnoresCaseAndUnknownPathsHaveNoLabel() {
        assertEquals("System", MountLabels.labelFor("/System"));
        assertEquals("External SD", MountLabels.labelFor("/storage/extSdCard"));
        assertNull(MountLabels.labelFor("/storage/emulated"));
        assertNull(MountLabels.labelFor(null));
    }
}
