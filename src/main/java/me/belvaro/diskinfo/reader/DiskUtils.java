/*
 * Static helpers that gather disk and memory data on an Android device. They read /proc and /sys
 * files, list /dev/block/platform symlinks and run the lvm tool through su. Most of them fill or
 * annotate Partition and LogicalVolume maps keyed by block names such as mtdblock0, so callers
 * build those maps first and pass them in for swap marking, labels and LVM usage. Readers that
 * open files or processes catch their own exceptions and return whatever was parsed so far.
 */
package me.belvaro.diskinfo.reader;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.belvaro.diskinfo.util.FileUtils;
import me.belvaro.diskinfo.util.SizeParser;
import me.belvaro.diskinfo.util.StringUtils;
import me.belvaro.diskinfo.proc.SwapRegistry;
import me.belvaro.diskinfo.items.BaseItem;
import me.belvaro.diskinfo.items.KernelSettings;
import me.belvaro.diskinfo.items.LogicalVolume;
import me.belvaro.diskinfo.items.MemoryItem;
import me.belvaro.diskinfo.items.MountableItem;
import me.belvaro.diskinfo.items.MountPoint;
import me.belvaro.diskinfo.items.Partition;
import me.belvaro.diskinfo.items.SwapEntry;

public class DiskUtils {

	/**
	 * Returns the first line of /sys/block/<deviceName>/device/<attribute>, or null if it cannot
	 * be read or reads like a "No such" error.
	 */
	public static String readSysAttribute(String deviceName, String attribute) {
		if (deviceName == null || deviceName.length() < 0) {
			return null;
		}

		String scanValue = null;
		BufferedReader reader = null;
		try {
			String scanFile = "/sys/block/" + deviceName + "/device/" + attribute;
			reader = new BufferedReader(new FileReader(scanFile));
			String line = reader.readLine();
			// Testing for "o such " matches both "No such" and "no such", so an attribute that
			// reads as a missing-device message counts as absent.
			if (line != null && !line.contains("o such ")) {
				scanValue = line;
			}
		} catch (Exception e) {

		} finally {
			closeQuietly(reader);
		}

		return scanValue;
	}

	/**
	 * Returns up to two items: a MemoryItem for RAM, then a KernelSettings item for swap when swap
	 * is present. With hasProc true, MemTotal and MemFree must be the first two lines of
	 * /proc/meminfo, and a missing MemTotal leaves the total at UNKNOWN_LONG. Any parse error
	 * stops reading and returns what was collected.
	 */
	public static ArrayList<MemoryItem> readMemoryInfo(boolean hasProc, String memTotalText, String memFreeText, SwapRegistry swapRegistry) {
		ArrayList<MemoryItem> crrMem = new ArrayList<MemoryItem>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/meminfo"));
			String line = reader.readLine();
			String splitValues[];
			Long memTotal = BaseItem.UNKNOWN_LONG;
			Long memFree = BaseItem.UNKNOWN_LONG;
			Long swapTotal = BaseItem.UNKNOWN_LONG;

			if (hasProc == false) {
				try {
					Long systemMemFree = Long.parseLong(memFreeText);
					Long systemMemTotal = Long.parseLong(memTotalText);

					crrMem.add(new MemoryItem(systemMemTotal, systemMemFree));
				} catch (NumberFormatException e) {
					// fallback
				}
				// Skips the first two lines, since the RAM figures come from the supplied texts
				// instead.
				reader.readLine();
				line = reader.readLine();
			} else {
				String unit;
				if (line != null) {
					if (line.startsWith("MemTotal")) {
						splitValues = StringUtils.split(line);
						unit = splitValues[2];
						// The unit's first letter is upper-cased and appended to the number, so
						// number 1024 with unit kB is parsed as "1024K".
						memTotal = SizeParser.parseSize(splitValues[1] + unit.substring(0, 1).toUpperCase());
					}
					line = reader.readLine();
				}
				if (line != null && line.startsWith("MemFree")) {
					splitValues = StringUtils.split(line);
					unit = splitValues[2];
					memFree = SizeParser.parseSize(splitValues[1] + unit.substring(0, 1).toUpperCase());
					crrMem.add(new MemoryItem(memTotal, memFree));
					line = reader.readLine();
				}
			}

			Boolean noSwap = false;
			// Scans forward to SwapTotal past any lines in between; if it is absent, line ends as
			// null and no swap item is added.
			while (line != null && !line.startsWith("SwapTotal")) {
				line = reader.readLine();
			}
			if (line != null) {
				splitValues = StringUtils.split(line);
				// A total of 0 leaves line on SwapTotal and sets noSwap, so the SwapFree step
				// below is skipped.
				if (splitValues[1].equals("0")) {
					// The device has no swap space
					noSwap = true;
				} else {
					String unit = splitValues[2];
					swapTotal = SizeParser.parseSize(splitValues[1] + unit.substring(0, 1).toUpperCase());
					line = reader.readLine();
				}
			}

			// SwapFree must directly follow SwapTotal, or no KernelSettings item is created.
			if (!noSwap && line != null && line.startsWith("SwapFree")) {
				splitValues = StringUtils.split(line);
				String unit = splitValues[2];
				Long swapFree = SizeParser.parseSize(splitValues[1] + unit.substring(0, 1).toUpperCase());
				KernelSettings kernInfo = new KernelSettings(swapTotal, swapFree, swapRegistry);
				crrMem.add(kernInfo);
			}

		} catch (Exception e) {

		} finally {
			closeQuietly(reader);
		}

		return crrMem;
	}
	
	/**
	 * From Jelly Bean on, both figures come from ActivityManager. On older releases the total is
	 * parsed from the first /proc/meminfo line and the free figure is availMem. Returns null only
	 * when an exception is thrown.
	 */
	public static MemoryItem readSystemMemory(Context context) {
		BufferedReader reader = null;
		try {
			ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			actManager.getMemoryInfo(memInfo);
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				return new MemoryItem(memInfo.totalMem, memInfo.availMem);
			}

			reader = new BufferedReader(new FileReader("/proc/meminfo"));
			String line = reader.readLine();

			String splitBlock[];
			String unit;
			Long memTotal = BaseItem.UNKNOWN_LONG;
			Long memFree = BaseItem.UNKNOWN_LONG;

			if (line != null) {
				if (line.startsWith("MemTotal")) {
					splitBlock = StringUtils.split(line);
					unit = splitBlock[2];
					memTotal = SizeParser.parseSize(splitBlock[1] + unit.substring(0, 1).toUpperCase());
				}
			}

			memFree = memInfo.availMem;
			return new MemoryItem(memTotal, memFree);

		} catch (Exception e) {
			
		} finally {
			closeQuietly(reader);
		}
		
		return null;
	}
	
	/**
	 * Flags a partition as swap when its swap entry has type "partition" and its device, with
	 * /dev/block/ removed, is a key in the map; other entries are ignored. Returns the registry so
	 * it can be passed on, e.g. to readMemoryInfo.
	 */
	public static SwapRegistry markSwapPartitions(Map<String, Partition> partitions) {
		SwapRegistry registry = SwapRegistry.create();
		for (SwapEntry swapMount : registry.getSwaps()) {
			String dPath = swapMount.getDevice();

			dPath = dPath.replace("/dev/block/", "");

			if (swapMount.getType().equals("partition")) {
				if (partitions.containsKey(dPath)) {
					partitions.get(dPath).setSwap(true);
				}
			}
		}
		
		return registry;
	}

	/**
	 * Only rows with exactly four fields are used. The first field without colons becomes the key
	 * (mtd0 becomes mtdblock0, and emmc_ is replaced by mmcblk0), and the fourth field without
	 * double quotes becomes the label.
	 */
	public static void readPartitionNames(Map<String, Partition> partitions, boolean hasEmmc) {
		BufferedReader reader = null;

		String splitValues[];
		String mapKey, rawLabel;

		try {
			reader = new BufferedReader(new FileReader(hasEmmc ? "/proc/emmc" : "/proc/mtd"));
			String line = reader.readLine();
			Boolean skip = false;

			while (line != null) {
				// Only the first line starting with dev: or partno: is skipped as a header; after
				// that, skip stays true.
				if (skip == false && (line.startsWith("dev:") || line.startsWith("partno:"))) {
					// skip the header line
					skip = true;
					line = reader.readLine();
					continue;
				}

				splitValues = StringUtils.split(line);
				if (splitValues == null || splitValues.length != 4) {
					line = reader.readLine();
					continue;
				}

				mapKey = splitValues[0].replace(":", "");

				if (hasEmmc) {
					mapKey = mapKey.replace("emmc_", "mmcblk0");
				} else {
					mapKey = mapKey.replace("mtd", "mtdblock");
				}

				rawLabel = StringUtils.removeChar(splitValues[3], '"');
				if (partitions.containsKey(mapKey)) {
					partitions.get(mapKey).setLabel(rawLabel);
				}

				line = reader.readLine();
			}

		} catch (Exception e) {

		} finally {
			closeQuietly(reader);
		}
	}

	/**
	 * Appends to the nickname the label that MountLabels gives for each mount path, separated by
	 * ", " unless the nickname is empty. A null label or nickname is skipped, and a label the
	 * nickname already contains, ignoring case, is not added again.
	 */
	private static void appendMountLabels(MountableItem crrItem, boolean appendMountLabels) {
		if (crrItem.getMounts() == null) return;

		for (MountPoint mount : crrItem.getMounts()) {
			String mountLabel = MountLabels.labelFor(mount.getMountPath());
			if (mountLabel == null) continue;

			String oldNickname = crrItem.getNickname();
			if (oldNickname == null) continue;
			String nicknameSeparator = ", ";
			if (oldNickname.length() == 0) nicknameSeparator = "";

			// only append mount label if the nickname does not contain it yet
			if (oldNickname.toLowerCase().contains(mountLabel.toLowerCase())) {
				continue;
			}

			crrItem.setNickname(oldNickname + nicknameSeparator + mountLabel);
		}
	}

	/**
	 * Devices using LVM can have /lvm dir.
	 */
	public static boolean hasLvmDir() {
		return new File("/lvm").exists();
	}

	/**
	 * Returns the value of the last non-empty PARTNAME= line in /sys/block/<base>/<block>/uevent,
	 * or null when there is none or the file cannot be read.
	 */
	public static String readPartName(String baseBlockName, String crrBlockName) {
		if (crrBlockName == null || crrBlockName.length() < 0) return null;

		String partName = null;
		BufferedReader reader = null;
		try {
			String scanFile = "/sys/block/" + baseBlockName + "/" + crrBlockName + "/uevent";
			reader = new BufferedReader(new FileReader(scanFile));
			String line = reader.readLine();

			while (line != null) {
				if (line.startsWith("PARTNAME=") && line.length() > "PARTNAME=".length()) {
					partName = line.substring("PARTNAME=".length());
				}

				line = reader.readLine();
			}

		} catch (Exception e) {

		} finally {
			closeQuietly(reader);
		}

		return partName;
	}

	/**
	 * Reads physical volumes with the 'lvm' utility from /lvm/sbin and
	 * stores their used size and volume group.
	 *
	 * @return Names of the volume groups found
	 */
	public static ArrayList<String> readLvmPhysicalVolumes(Map<String, Partition> volumeSource) {
		Process process = null;
		BufferedReader inputStream = null;
		String[] splittedLine;
		ArrayList<String> availableGroups = new ArrayList<String>();

		try {
			// Needs su; if exec fails or prints nothing, the returned list stays empty.
			process = Runtime.getRuntime().exec("su -c /lvm/sbin/lvm pvs");
			inputStream = new BufferedReader(new InputStreamReader(process
					.getInputStream()), 4096); // large buffer
			String line = inputStream.readLine();
			Boolean headerPassed = false;

			while (line != null) {
				line = line.trim();
				// Lines are dropped up to and including the header starting with PV, and after
				// that only lines beginning with / are parsed.
				if (headerPassed == false) {
					if (line.startsWith("PV")) {
						headerPassed = true;
					}
					line = inputStream.readLine();
					continue;
				}

				if (!line.startsWith("/")) {
					line = inputStream.readLine();
					continue;
				}

				line = line.replace('\t', ' ');
				splittedLine = StringUtils.split(line);

				// A row needs exactly six fields: [0] is the device path, [1] the volume group,
				// and [5] is parsed as the used size. For /dev/block/sda2 the key becomes sda2.
				if (splittedLine.length == 6) {
					String rawPartition = splittedLine[0];

					Integer lastSlash = rawPartition.lastIndexOf("/");
					if (lastSlash != -1 && lastSlash < rawPartition.length()) {
						rawPartition = rawPartition.substring(lastSlash + 1);
					}

					if (volumeSource.containsKey(rawPartition)) {
						Partition parsedVolume = volumeSource.get(rawPartition);
						parsedVolume.setUsedSize(SizeParser.parseSize(splittedLine[5]));
						parsedVolume.setLvmVg(splittedLine[1]);

						if (!availableGroups.contains(splittedLine[1])) {
							// adding new volume group
							availableGroups.add(splittedLine[1]);
						}
					} // end if
				} // end if split lenght

				line = inputStream.readLine();
			}

			inputStream.close();
			process.waitFor();
		} catch (IOException ioe) {

		} catch (Exception e) {
			// catched by null pointer
		} finally {
			// Runs on every path, so the stream is closed and the process destroyed even after an
			// exception.
			closeQuietly(inputStream);
			if (process != null) process.destroy();
		}

		return availableGroups;
	}

	/**
	 * Returns information about Logical Volumes. Information is parsed by
	 * "lvm" utility from /lvm/sbin.
	 * 
	 * @return Parsed logical volumes keyed by their device path
	 */
	public static Map<String, LogicalVolume> readLvmLogicalVolumes() {
		Process process = null;
		BufferedReader inputStream = null;
		String[] splittedLine;
		Map<String, LogicalVolume> logicalVolumes = new HashMap<String, LogicalVolume>();

		try {
			// After the header starting with LV, each row with more than three fields becomes a
			// LogicalVolume. Rows whose device path is null are dropped, and a later row with the
			// same path replaces an earlier one.
			process = Runtime.getRuntime().exec("su -c /lvm/sbin/lvm lvs");
			inputStream = new BufferedReader(new InputStreamReader(process
					.getInputStream()), 4096); // large buffer
			String line = inputStream.readLine();
			Boolean headerPassed = false;
			while (line != null) {
				line = line.trim();
				if (headerPassed == false) {
					if (line.startsWith("LV")) {
						headerPassed = true;
					}
					line = inputStream.readLine();
					continue;
				}

				line = line.replace('\t', ' ');
				splittedLine = StringUtils.split(line);

				if (splittedLine.length > 3) {
					LogicalVolume lv = new LogicalVolume(splittedLine);
					if (lv.getDevicePath() != null) {
						logicalVolumes.put(lv.getDevicePath(), lv);
					}
				}

				line = inputStream.readLine();
			}

			inputStream.close();
			process.waitFor();
		} catch (IOException ioe) {

		} catch (Exception e) {
			// catched by null pointer
		} finally {
			closeQuietly(inputStream);
			if (process != null) process.destroy();
		}

		return logicalVolumes;
	}

	public static void appendMountLabelsToLvmVolumes(Map<String, LogicalVolume> lvmVolumes, boolean appendMountLabels) {
		if (lvmVolumes == null) return;

		for (LogicalVolume lVolume : lvmVolumes.values()) {
			appendMountLabels(lVolume, appendMountLabels);
		}
	}

	/**
	 * Maps each resolved link target to its link name. Each platform directory contributes its
	 * by-label links if that directory exists, otherwise its by-name links. Returns an empty map
	 * when the platform directory cannot be listed.
	 */
	public static HashMap<String, String> listByNameLinks() {
		HashMap<String, String> labeledBlocks = new HashMap<String, String>();
		File[] platformDirs = new File("/dev/block/platform").listFiles();

		String blockName;
		
		if (platformDirs == null) {
			return labeledBlocks;
		}
		
		try {
			for (File dir : platformDirs) {
				if (!dir.getAbsoluteFile().isDirectory()) continue;
	
				File fileByName = new File(dir.getAbsolutePath() + "/by-name");
				File fileByLabel = new File(dir.getAbsolutePath() + "/by-label");
				
				File fileToProcess = fileByLabel.exists() ? fileByLabel : fileByName;
				
				File byNameDir[] = fileToProcess.listFiles();
				if (byNameDir == null) continue;
	
				for (File thisFileByName : byNameDir) {
					blockName = FileUtils.resolveSymlink(thisFileByName, true);
					if (blockName != null && blockName.length() > 0) {
						// Keyed by the link's target block name, the value is the link name; a later
						// platform directory overwrites an earlier entry with the same block name.
						labeledBlocks.put(blockName, thisFileByName.getName());
					}
				}
			}
		} catch (Exception er) {
			
		}
		return labeledBlocks;
	}
	
	/**
	 * Logs and swallows close failures, so the finally blocks that call this never throw.
	 */
	protected static void closeQuietly(BufferedReader in) {
		try {
			if (in != null) {
				in.close();
			}
		} catch (Exception e) {
			Log.e("CommandsRunner", "Exception during closeQuietly()", e);
		}
	}
	
	public static void appendMountLabelsToPartitions(List<Partition> mergedVolumes, boolean appendLabels) {
		if (mergedVolumes != null) {
			for (Partition entryItem : mergedVolumes) {
				appendMountLabels(entryItem, appendLabels);
			}
		}
	}
}
