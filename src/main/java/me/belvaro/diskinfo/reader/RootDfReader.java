/*
 * Converts the mount lines of a MountRegistry into MountPoint items, skipping pseudo filesystems.
 * Mounts flagged isRootOpt are marked as root mounts. If setRootEnabled(true) was called before
 * loadItems, each root mount also gets its total and free sizes from a df run through su for that
 * one path.
 */
package me.belvaro.diskinfo.reader;

import java.util.ArrayList;
import java.util.List;

import me.belvaro.diskinfo.items.MountLine;
import me.belvaro.diskinfo.items.MountPoint;
import me.belvaro.diskinfo.proc.MountRegistry;

public class RootDfReader extends BaseReader {
    
    private boolean rootEnabled = false;

    /**
     * Returns null for pseudo lines, which loadItems then leaves out.
     */
    private MountPoint toItem(MountLine mountLine) {
        MountPoint mountPoint = null;
        if (!mountLine.isPseudo) {
            mountPoint = new MountPoint(mountLine.mountSource, mountLine.mountPoint, mountLine.vfsType, mountLine.label, mountLine.isRootOpt);
            if (mountLine.isRootOpt) {
                this.fillRootInfo(mountPoint);
            }
        }
        return mountPoint;
    }
    
    private void fillRootInfo(MountPoint mountPoint) {
        mountPoint.setRootMount(true);
        if (this.rootEnabled) {
            ArrayList<MountPoint> mountPointInfos = new DfReader(mountPoint.getMountPath(), true).read();
            // When df fails or returns anything other than exactly one row, the sizes set by the
            // constructor stay unchanged.
            if (mountPointInfos == null || mountPointInfos.size() !=1) {
                return;
            } else {
                mountPoint.setTotalSize(mountPointInfos.get(0).getSizes().getTotal());
                mountPoint.setFreeSize(mountPointInfos.get(0).getSizes().getFree());
            }
        }
    }

    public List<MountPoint> loadItems(MountRegistry registry) {
        ArrayList<MountPoint> retval = new ArrayList<MountPoint>();
        for (MountLine mountLine : registry.getMounts()) {
            MountPoint item = this.toItem(mountLine);
            if (item != null) {
                retval.add(item);
            }
        }
        return retval;
    }

    public void setRootEnabled(boolean aRootEnabled) {
        this.rootEnabled = aRootEnabled;
    }
}
