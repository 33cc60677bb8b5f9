/*
 * Represents one mount, taking its detail from the mount point and its nickname from MountLabels
 * for the mount's source. Its summary always gives the title and sizes; the source and detail are
 * added only in verbose mode.
 */
package me.belvaro.diskinfo.items;

import me.belvaro.diskinfo.reader.MountLabels;

public class UbiMountItem extends MountableItem {

	protected boolean verbose; 
	public UbiMountItem(MountPoint mountPoint) {
		super(mountPoint.getDetail());
		addMount(mountPoint);
		// Relies on addMount having run just above, since getDeviceName reads the first mount.
		setNickname(MountLabels.labelFor(this.getDeviceName()));
	}

	/**
	 * The source of the one mount this item was built from.
	 */
	public String getDeviceName() {
		return mounts.get(0).getMountSource();
	}

	@Override
	public String getSummary() {
		StringBuilder sb = new StringBuilder();
		sb.append(" * ").append(this.getTitle());
		if (verbose) {
			sb.append(" (").append(getDeviceName()).append(")");
			sb.append(" [").append(this.getDetail()).append("]");
		}
		// Sizes go on a second line, indented three spaces to sit under the title.
		sb.append("\n   ").append(this.sizes.toString());
		return sb.toString();
	}
}
