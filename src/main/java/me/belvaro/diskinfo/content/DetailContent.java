package me.belvaro.diskinfo.content;

import java.util.HashMap;
import java.util.Map;

import me.belvaro.diskinfo.items.MountLine;
import me.belvaro.diskinfo.mounts.MountData;

/**
 * Detail texts of the mounts in MountData, keyed by mount path; a path mounted twice keeps the
 * later line.
 */
public class DetailContent {

    public static final Map<String, ItemFormatter> itemRegistry = new HashMap<String, ItemFormatter>();

    static {
        for (MountData mount : MountData.mounts) {
            itemRegistry.put(mount.path, new ItemFormatter(mount.line));
        }
    }

    /**
     * The text of one mount's detail screen, a field a line.
     */
    public static class ItemFormatter {
        public final String text;

        public ItemFormatter(MountLine line) {
            text = "Mount point: " + line.mountPoint
                    + "\nSource: " + line.mountSource
                    + "\nFilesystem: " + line.vfsType
                    + "\nDevice: " + line.majorMinor
                    + "\nRoot: " + line.root
                    + "\nOptions: " + line.options
                    + "\nSuper options: " + line.superOptions
                    + "\nOptional fields: " + line.optionalFields
                    + "\nMount ID: " + line.mountId + ", parent ID: " + line.parentId;
        }
    }
}
