/*
 * Gives a mount point path a readable label. labelFor lowercases the path and tries patterns for
 * "/sda" disks, USB drive paths and "/storage/XXXX-XXXX" volume IDs. If none gives a label, it
 * looks the path up in a fixed static table. A null result means no label is known.
 */
package me.belvaro.diskinfo.reader;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MountLabels {
    
    /**
     * Keys must be lower case because labelFor lowercases before lookup; "/storage/extSdCard"
     * therefore matches "/storage/extsdcard".
     */
    private static final Map<String, String> labels;

    static {
        // Known mount point labels
        labels = new HashMap<String, String>();
        labels.put("/system", "System");
        labels.put("/data", "Data");
        labels.put("/sdcard", "SD card");
        labels.put("/mnt/sdcard", "SD card");
        labels.put("/mnt/sdcard1", "SD card 1");
        labels.put("/mnt/sdcard2", "SD card 2");
        labels.put("/storage/sdcard0", "SD card");
        labels.put("/storage/sdcard1", "SD card");
        labels.put("/storage/sdcard2", "SD card 2");
        labels.put("/storage/removable/sdcard0", "SD card");
        labels.put("/storage/removable/sdcard1", "SD card");
        labels.put("/storage/removable/sdcard2", "SD card");
        labels.put("/storage/extsdcard", "External SD");
        labels.put("/mnt/extsdcard", "External SD");
        labels.put("/mnt/extsd", "External SD");
        labels.put("/storage/ext_sd", "External SD");
        labels.put("/mnt/sdcard/external_sd", "External SD");
        labels.put("/mnt/emmc", "SD card");
        labels.put("/mnt/sdcard/_externalsd", "External SD");
        labels.put("/removable/microsd", "Micro SD");
        labels.put("/removable/sd", "External SD");
        labels.put("/storage/microsd", "External SD");
        labels.put("/storage/external_sd", "External SD");
        labels.put("/mnt/media_rw/external_sd", "External SD");        
        labels.put("/mnt/external_sd", "External SD");
        labels.put("/mnt/external_sd", "External SD");
        labels.put("/sdcard/external_sd", "External SD");
        labels.put("/mnt/sdcard-ext", "External SD");
        labels.put("/cache", "Cache");
        labels.put("/mnt/cache", "Cache");
        //sd-ext labels
        labels.put("/data/sdext", "External SD");
        labels.put("/data/sdext2", "External SD");
        labels.put("/data/sdext3", "External SD");
        labels.put("/data/sdext4", "External SD");
        labels.put("/sd-ext", "External SD");
        labels.put("/sd-ext2", "External SD");
        labels.put("/sd-ext3", "External SD");
        labels.put("/sd-ext4", "External SD");
        labels.put("/system/sd", "External SD");
        //USB disk labels
        labels.put("/mnt/usbdisk", "USB disk");
        labels.put("/mnt/usbdrive", "USB disk");

    }

    /**
     * A null argument makes toLowerCase throw, and the empty catch turns that, like any other
     * exception, into a null result.
     */
    public static String labelFor(String forMountPoint) {
        String labelString = null;
        try {
            forMountPoint = forMountPoint.toLowerCase();
            // "/mnt/usb/sda1" gives "USB disk 1". A "/sda" path with no digits after it leaves the
            // label null, so the table is still consulted.
            if (forMountPoint.contains("/sda")) {
                Pattern p = Pattern.compile("/sda(\\d+)");
                Matcher m = p.matcher(forMountPoint);
                if (m.find()) {
                    labelString = "USB disk "+m.group(1);
                }
            } else if (forMountPoint.contains("/usbd")) {
                // "/mnt/usbdisk2" gives "USB disk 2" and "/mnt/usbdrivea" gives "USB disk A". A
                // bare "/mnt/usbdisk" stays "USB disk" from this branch, so its table entry is
                // never read.
                Pattern p = Pattern.compile("/usbd(?:isk|rive)(\\d+|[a-z])");
                Matcher m = p.matcher(forMountPoint);
                labelString = "USB disk";
                if (m.find()) {
                    labelString = "USB disk "+m.group(1).toUpperCase();
                }
            } else if (forMountPoint.startsWith("/storage")) {
                // Matches volume-ID directories such as "/storage/1a2b-3c4d" anywhere in the path,
                // since find is used. The path is already lower case here.
                if (Pattern.compile("/storage/[0-9a-fA-F]+-[0-9a-fA-F]+").matcher(forMountPoint).find()) {
                    labelString = "SD card";
                }
            }
            // The table is used only when no pattern produced a label.
            if ((labelString == null) && MountLabels.labels.containsKey(forMountPoint)) {
                labelString = MountLabels.labels.get(forMountPoint);
            }
        } catch (Exception e) {
            
        }
        return labelString;
    }
}
