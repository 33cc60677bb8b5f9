package me.belvaro.diskinfo.items;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import me.belvaro.diskinfo.exceptions.ParseError;
import me.belvaro.diskinfo.util.StringUtils;

/**
 * Represents mountinfo line.
 *
 * Optional fields up to the "-" separator can be missing.
 *
 * Moreover this class extracts the device major/minor ID
 * and takes the first mount option as label.
 *
 * Example mountinfo line:
 * 27 25 179:66 /vfat/sdcard1-opt /mnt/media/vfat/sdcard1-opt rw,nosuid,nodev,relatime
 * discard,iocharset=iso8859-1,shortname=mixed,uid=1023,gid=1023,fmask=0007,dmask=0007
 * allow_utime=0020,codepage=cp437,fskit_taskd=fskit_taskd rw,uid=1019,gid=1019
 */
public class MountLine {

	private static final String[] pseudoFsTypes =
			{"rootfs", "none", "proc", "sysfs", "debugfs", "devpts", "selinuxfs", "/sys/kernel/debug", "cgroup"};

	/**
	 * Matching is exact and case-sensitive against vfsType, the field after the separator.
	 */
	private static final Set<String> pseudoFsSet = new HashSet<String>(Arrays.asList(pseudoFsTypes));

	/**
	 * mount ID: a unique ID for the mount (maybe reused after umount)
	 *
	 * (Mount ID) e.g. 17
	 */
	public int mountId;

	/**
	 * parent ID: the parent ID. The parent ID of a root is itself. The parent is the
	 * mount point of the filesystem in the directory that is not covered by other mounts.
	 *
	 * (Parent ID) e.g. 28
	 */
	public int parentId;

	/**
	 * major:minor of the device - major and minor device ID
	 *
	 * e.g. 8:16
	 */
	public String majorMinor;

	/**
	 * Major device ID
	 */
	public int major;

	/**
	 * Minor device ID
	 */
	public int minor;
	/**
	 * root of the mount within the filesystem
	 *
	 * e.g. /
	 */
	public String root;

	/**
	 * per-mount options
	 *
	 * e.g. rw,nosuid,dev,noexec,relatime,uid=1000,gid=1015,fmask=0007,
	 *      	   allow_utime=0020,codepage=cp437
	 */
	public String options;

	/**
	 * non-standard optional fields
	 */
	public String optionalFields;

	/**
	 * mount point relative to the process's root
	 *
	 * e.g. /mnt/sdcard
	 */
	public String mountPoint;

	/**
	 * mount source: filesystem-specific information
	 *
	 * e.g. SDCARD
	 */
	public String mountSource;

	/**
	 * per-superblock options
	 *
	 * e.g. rw, uid=1000,gid=1015,fmask=0006,dmask=0006,fsgid=1015,fskit_taskd=fskit_taskd
	 */
	public String superOptions;

	/**
	 * Flag denoting whether the filesystem is pseudo - e.g., is proc, selinuxfs, cgroup filesystem. 
	 */
	public boolean isPseudo;

	/**
	 * Whether the super options denote root ownership.
	 */
	public boolean isRootOpt;

	/**
	 * filesystem type
	 *
	 * e.g. vfat
	 */
	public String vfsType;

	/**
	 * First of the per-mount options.
	 */
	public String label;

	public MountLine(String str) throws ParseError {
		if (!parse(str)) {
			throw new ParseError("Failed to parse " + this.getClass().getSimpleName() + ": " + str);
		}
	}

	/**
	 * Main parsing procedure.
	 *
	 * @param str
	 * @return
	 */
	public boolean parse(String str) {
		// Fields are positional; a line shorter than the required fields fails through the caught
		// IndexOutOfBoundsException.
		String[] split = StringUtils.split(str);
		boolean parsedOk = true;

		try {
			mountId = Integer.parseInt(split[0]);
			parentId = Integer.parseInt(split[1]);
			majorMinor = split[2];
			// A device field without a colon or with non-numeric parts fails the whole line with a
			// NumberFormatException.
			parseMajorMinor(majorMinor);
			root = split[3];
			mountPoint = split[4];
			options = split[5];
			label = firstField(options);

			int hyphen = parseOptionalFields(split);

			vfsType = split[hyphen + 1];
			mountSource = split[hyphen + 2];
			superOptions = split[hyphen + 3];
			isPseudo = isPseudoFs();
			isRootOpt = isRootOption();

		} catch (NumberFormatException | IndexOutOfBoundsException | NullPointerException e) {
			parsedOk = false;
		}

		return parsedOk;
	}

	/**
	 * Parses optional fields up to the "-" separator and returns the separator index.
	 *
	 * mount ID parent ID major:minor root mount point   mount options optional fields  - fstype  mount source super options
	 *
	 * 88 78 179:66 / /mnt/uv0/sdcard1-opt rw,nosuid,nodev,relatime
	 * shared:66 master:65 discard,iocharset=iso8859-1,shortname=mixed,uid=1023,gid=1023,fmask=0007,dmask=0007
	 * allow_utime=0020,codepage=cp437,fskit_taskd=fskit_taskd rw,uid=1019,gid=1019
	 *
	 * @param split
	 * @return
	 */
	private int parseOptionalFields(String[] split) {
		// Optional fields start at index 6. With no optional fields the separator sits at index 6,
		// e.g. "... rw,relatime - ext4 ...".
		int hyphen = findSeparator(split, 6);
		if (hyphen == 6) {
			optionalFields = "";
		} else {
			optionalFields = joinFields(6, hyphen, split);
		}
		return hyphen;
	}

	private int findSeparator(String[] split, int i) {
		final int len = split.length;
		// split[i] is read before the bounds test, so a line without "-" ends in an
		// ArrayIndexOutOfBoundsException, caught by parse().
		while (!split[i].equals("-") && i < len) {
			i += 1;
		}
		return i;
	}

	private String joinFields(int start, int end, String[] split) {
		String joined = "";
		for (int i = start; i < end; i++) {
			joined += split[i] + " ";
		}
		return joined.trim();
	}

	private boolean isPseudoFs() {
		return pseudoFsSet.contains(vfsType);
	}

	private String firstField(String field) {
		return StringUtils.split(field, ',')[0];
	}

	private boolean isRootOption() {
		// Substring checks, so "uid=0" also matches inside e.g. "fsuid=0"; all three are tested
		// against the super options only.
		return superOptions.contains("user_id=0") || superOptions.contains("uid=0") || superOptions.contains("fmask=0000,dmask=0000");
	}

	private void parseMajorMinor(String majorMinor) {
		String[] split = StringUtils.split(majorMinor, ':');
		major = Integer.parseInt(split[0]);
		minor = Integer.parseInt(split[1]);
	}

}
