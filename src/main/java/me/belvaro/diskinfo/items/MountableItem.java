/*
 * Base for partitions and logical volumes: it collects their mount points and derives sizes,
 * detail, footer and info from them. addMount takes sizes from the first mount that provides them
 * and falls back to StatFs on the mount path. The display getters prefer the nickname and the
 * mounts' data and return empty strings when there are no mounts. A non-null nickname marks the
 * item loaded, which the loader's filtering relies on.
 */
package me.belvaro.diskinfo.items;

import android.os.Build;
import android.os.StatFs;

import java.util.ArrayList;

import me.belvaro.diskinfo.size.SizeFormatter;

/**
 * Base item representing moutable entry.
 * (eg. physical partition or logical volume)
 */
public class MountableItem extends BaseItem {
	/**
	 * Partition string label.
	 */
	protected String label;
	
	/**
	 * Partition size, taken from the first mount.
	 */
	protected Long totalSize;

    /**
     * Mount points of this item.
     */
    protected ArrayList<MountPoint> mounts = null;

	/**
	 * User friendly name for partition.
	 */
	protected String nickname;

	/**
	 * Whether this volume was loaded.
	 * Not loaded volumes will not be shown if Expert key is not set.
	 */
	protected boolean loaded;

	public MountableItem(String name) {
		super(name);
		label = "";
		nickname = "";
	}

    /**
     * The first mount sets totalSize from its size. Sizes are copied whole when the total is
     * unknown, or only the free value when just that is missing.
     */
    public void addMount(MountPoint mp) {
        if (mounts == null)
            mounts = new ArrayList<MountPoint>();
        mounts.add(mp);
        if (totalSize == null)
            totalSize = mp.size;
        if (getSizes().getTotal() == null) {
        	sizes.set(mp.getSizes().getTotal(), mp.getSizes().getFree());
        } else if (getSizes().getFree() == null) {
        	sizes.setFree(mp.getSizes().getFree());
		}
        // If free space is still unknown, StatFs is queried on the mount path. API 18 and later
        // use byte getters, while older versions multiply block counts by the block size. Any
        // exception is swallowed and the sizes stay as they were.
        if (getSizes().getFree() == null) {
            try {
                StatFs stat = new StatFs(mp.getInfo());
                Long total, avail, blockSize;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    total = stat.getTotalBytes();
                    avail = stat.getAvailableBytes();
                    blockSize = stat.getBlockSizeLong();
                } else {
                    // The counts are widened to long before multiplying: 4,000,000 blocks of 4096
                    // bytes is 16,384,000,000, far beyond the int range.
                    long blocks = stat.getBlockCount();
                    long bsize = stat.getBlockSize();
                    long bfree =  stat.getAvailableBlocks();
                    total = blocks * bsize;
                    avail = bfree * bsize;
                    blockSize = (long) stat.getBlockSize();
                }
            	sizes.setTotal(total);
                sizes.setFree(avail);
            } catch (Exception ignored) {
            }
        }
    }

	public void setLabel(String label) {
		this.label = label;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
		// a set nickname marks the item as loaded
		if (nickname != null) {
			markLoaded();
		}
	}

	@Override
	public String getTitle() {
        // The nickname wins when non-empty; otherwise the item name is used.
        return nickname!=null && nickname.length() > 0 ? nickname : getName();
    }

	@Override
	public String getDetail() {
		// Detail comes from the first mount that is not "/mnt/secure/asec", or from the first
		// mount if every mount is that path.
		if (!hasMounts()) {
			return "";
		}
		for (int j = 0; j < mounts.size(); j++) {
			if (!mounts.get(j).getInfo().equals("/mnt/secure/asec")) {
				return mounts.get(j).getDetail();
			}
		}
		return mounts.get(0).getDetail();
	}

	@Override
	public String getFooter() {
        return hasMounts() ? mounts.get(0).getFooter() : "";
    }

	@Override
	public String getInfo() {
        // Joins the distinct mount paths with ", ". Repeats are detected by substring search on
        // the buffer, so "/data" is not appended after "/data/media".
        String path = "";
        if (hasMounts()) {
            StringBuilder br = new StringBuilder("");
            for (MountPoint mount : mounts) {
                path = mount.getInfo();
                if (br.indexOf(path) == -1) {
                    br.append(path).append(", ");
                }
            }
            // Drops the trailing separator, so "/a, /b, " becomes "/a, /b".
            if (br.length() > 1) {
                br = new StringBuilder(br.substring(0, br.length() - 2));
            }
            path = br.toString();
        }
        return path;
    }

	public String getFormattedSize() {
        // Both null and -1 mean the size is not known and give "unknown".
        return totalSize != null && totalSize != -1 ? SizeFormatter.getInstance().formatSize(totalSize) : "unknown";
    }

    public ArrayList<MountPoint> getMounts() {
        return mounts;
    }

    public boolean isMounted() {
        // True only when there is a mount and the first one is flagged as a root mount.
        return hasMounts() && mounts.get(0).isRoot();
    }

	public String getLabel() {
		return label == null ? "" : label;
	}

	public boolean hasMounts() {
        return mounts != null && mounts.size() > 0;
    }

	public String getNickname() {
		return nickname == null ? "" : nickname;
	}

	public boolean isLoaded() {
		return loaded;
	}

	protected void markLoaded() {
		this.loaded = true;
	}

	@Override
	public String toString() {
		return "MountableItem{" +
				"mounts=" + mounts +
				", label='" + label + '\'' +
				", nickname='" + nickname + '\'' +
				'}' + ", " + super.toString();
	}
}
