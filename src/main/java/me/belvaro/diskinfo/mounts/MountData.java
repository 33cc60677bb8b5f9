package me.belvaro.diskinfo.mounts;

import java.util.ArrayList;
import java.util.List;

import me.belvaro.diskinfo.items.MountLine;
import me.belvaro.diskinfo.proc.MountRegistry;

/**
 * One line of the mount table, /proc/self/mountinfo. The static list is read once, when the class
 * is first used, in file order.
 */
public class MountData {

    public static final List<MountData> mounts = new ArrayList<MountData>();

    static {
        for (MountLine line : MountRegistry.create().getMounts()) {
            mounts.add(new MountData(line));
        }
    }

    /**
     * The mount point.
     */
    public final String path;

    public final MountLine line;

    public MountData(MountLine line) {
        this.line = line;
        this.path = line.mountPoint;
    }

    /**
     * The row text: mount point and filesystem type.
     */
    @Override
    public String toString() {
        return path + " [" + line.vfsType + "]";
    }
}
