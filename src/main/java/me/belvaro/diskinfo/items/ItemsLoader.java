/*
 * Builds the flat list of display items for the disk view (separators, partitions grouped by
 * device, UBIFS mounts, logical volumes, tmpfs mounts, memory entries) by running the partition,
 * by-name, swap, LVM, MTD, df and mountinfo readers in sequence and merging their results. State
 * is static: init stores the strings map and context, and loadPreferences refreshes the show/hide
 * flags at the start of every loadItems call, so init has to run before loadItems reads any
 * string. Partitions are indexed by name in a map that later readers and the mount resolver update
 * in place, so the list and the map share the same Partition objects. The private builder methods
 * then turn that shared state into sections appended in a fixed order.
 */
package me.belvaro.diskinfo.items;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.belvaro.diskinfo.R;
import me.belvaro.diskinfo.reader.DfReader;
import me.belvaro.diskinfo.reader.DiskUtils;
import me.belvaro.diskinfo.reader.MountResolver;
import me.belvaro.diskinfo.reader.PartitionsReader;
import me.belvaro.diskinfo.reader.RootDfReader;
import me.belvaro.diskinfo.proc.MountRegistry;
import me.belvaro.diskinfo.proc.SwapRegistry;
import me.belvaro.diskinfo.tools.Stopwatch;
import me.belvaro.diskinfo.types.DeviceDriver;
import me.belvaro.diskinfo.types.DiskCategory;
import me.belvaro.diskinfo.util.DebugLog;

/**
 * Items loader that coordinates actual readers and filtering code.
 */
public class ItemsLoader {

    /**
     * Set by init; while it is null, loadPreferences leaves every flag at its previous value,
     * which is false until a preference is first read.
     */
    private static Context context;

    /**
     * Whether to show unmounted partitions
     */
    private static boolean showUnmounted;

    /**
     * Whether to show loop partitions
     */
    private static boolean showLoop;
    /**
     * Whether to show tmpfs entries
     */
    private static boolean showTmpfs;
    /**
     * Whether to show partition names
     */
    private static boolean showName;
    /**
     * If user is advanced user - showing more information.
     */
    private static boolean expertMode;
    /**
     * Whether to take memory information from meminfo file
     */
    private static boolean memFromMeminfo;
    /**
     * Set to true by loadItems when the partition reader returns null; read through
     * isPartitionsUnavailable.
     */
    private static boolean partitionsUnavailable = false;
    /**
     * Text and switches looked up by key, such as the "hdr..." section headers, the memory labels
     * and "proVersion", which is compared with "true" to enable LVM volume reading and root df
     * reading.
     */
    static private Map<String, String> strings;

    /**
     * Entrypoint - loading items and returning list of base items.
     *
     * @return ArrayList<BaseItem>
     */
    public static ArrayList<BaseItem> loadItems() {
        // Preferences are read first because the filters below depend on them: showLoop goes to
        // the partition reader, and expertMode, showTmpfs and showName shape every section.
        loadPreferences();
        Stopwatch timer = Stopwatch.start();
        // By-name links give a label per partition name; partitions without an entry get one from
        // DiskUtils.readPartName instead.
        Map<String, String> byName = DiskUtils.listByNameLinks();
        DebugLog.log("ItemsLoader", "[LI] byName " + timer.elapsedMillis());
        ArrayList<Partition> partitions = new PartitionsReader(showLoop).readPartitions();
        DebugLog.log("ItemsLoader", "[LI] partition " + timer.elapsedMillis());
        Map<String, Partition> partitionMap = new HashMap<String, Partition>();
        // Each partition gets a by-name label and is indexed by name. If two partitions share a
        // name, the later one replaces the earlier one in the map but both stay in the list.
        if (partitions != null) {
            // add label from by-name information.
            for (Partition partition : partitions) {
                if (byName.containsKey(partition.getName()))
                    partition.setByNameLabel(byName.get(partition.getName()));
                else
                    partition.setByNameLabel(DiskUtils.readPartName(partition.getDeviceName(), partition.getName()));
                partitionMap.put(partition.getName(), partition);
            }
        } else {
            // With no partition list the map stays empty, so the later readers run against no
            // partitions and buildPartitionEntries returns an empty list.
            partitionsUnavailable = true;
        }
        DebugLog.log("ItemsLoader", "[LI] partitionMap " + timer.elapsedMillis());
        // Marks swap partitions inside the map; the returned registry is kept for memoryEntries so
        // swap can appear with the memory section.
        SwapRegistry swapRegistry = DiskUtils.markSwapPartitions(partitionMap);
        DebugLog.log("ItemsLoader", "[LI] swaps " + timer.elapsedMillis());
        // LVM reading
        ArrayList<BaseItem> prepend = new ArrayList<BaseItem>();
        Map<String, LogicalVolume> lvms = null;
        // With an LVM directory and "proVersion" set to "true", physical volumes are recorded on
        // the partitions and the logical volumes are read. Otherwise only a header and a message
        // are queued in prepend, and lvms stays null, so logicalVolumeEntries adds nothing.
        if (DiskUtils.hasLvmDir()) {
            if (strings.get("proVersion").equals("true")) {
                DiskUtils.readLvmPhysicalVolumes(partitionMap);
                lvms = DiskUtils.readLvmLogicalVolumes();
            } else {
                prepend.add(new SeparatorItem(strings.get("hdrLVM")));
                prepend.add(new TextItem(strings.get("lvmMessage")));
            }
        }
        DebugLog.log("ItemsLoader", "[LI] lvs " + timer.elapsedMillis());
        // MTD readers
        DiskUtils.readPartitionNames(partitionMap, false);
        // A second pass of readPartitionNames with the flag set to true, run on the same partition
        // map as the first.
        DiskUtils.readPartitionNames(partitionMap, true);
        DebugLog.log("ItemsLoader", "[LI] mtd " + timer.elapsedMillis());
        // --- DF reading (user)
        ArrayList<MountPoint> dfItems = new DfReader().read();
        // --- DF reading (root)
        // list of root mounts
        RootDfReader rootDfReader = new RootDfReader();
        // block root reading for free version
        rootDfReader.setRootEnabled(strings.get("proVersion").equals("true"));
        // --- MI reading
        MountRegistry mountRegistry = MountRegistry.create();
        // The mountinfo registry is created here and then used both by the root df reader and as
        // the resolver's mount source.
        DebugLog.log("ItemsLoader", "[LI] mi " + timer.elapsedMillis());

        // Root df output is requested only when root reading was enabled by the "proVersion" flag
        // just above.
        List<MountPoint> rootParsedItems = rootDfReader.loadItems(mountRegistry);
        DebugLog.log("ItemsLoader", "[LI] mounts " + timer.elapsedMillis());

        // The resolver combines root df mounts, user df mounts, partitions and logical volumes.
        // Its mount source is set before resolveMounts runs, and the UBI and tmpfs lists are taken
        // from it only after resolving.
        MountResolver mountResolver = new MountResolver(rootParsedItems, dfItems, partitionMap, lvms, null);
        DebugLog.log("ItemsLoader", "[LI] comb0 " + timer.elapsedMillis());
        mountResolver.setMountSource(mountRegistry);
        mountResolver.resolveMounts();
        DebugLog.log("ItemsLoader", "[LI] comb " + timer.elapsedMillis());
        // --- Post processing
        ItemUtils.handleItems(partitions);
        // Post-processing works on the same Partition and LogicalVolume objects the resolver
        // handled; expertMode is passed so the labels follow the current mode.
        DiskUtils.appendMountLabelsToPartitions(partitions, expertMode);
        DiskUtils.appendMountLabelsToLvmVolumes(lvms, expertMode);
        DebugLog.log("ItemsLoader", "[LI] nn " + timer.elapsedMillis());
        // Sections are appended in a fixed order: prepend text and device groups, then UBIFS, LVM,
        // tmpfs and memory. Each builder returns an empty list when it has nothing to show, so no
        // section is left with only a header.
        ArrayList<BaseItem> filtered = buildPartitionEntries(partitions, prepend);
        DebugLog.log("ItemsLoader", "[LI] filter1 " + timer.elapsedMillis());
        // --- UBIFS handling
        filtered.addAll(ubifsEntries(mountResolver.getUbiMounts()));
        DebugLog.log("ItemsLoader", "[LI] filter2 " + timer.elapsedMillis());
        // --- LVM
        filtered.addAll(logicalVolumeEntries(lvms));
        DebugLog.log("ItemsLoader", "[LI] filter3 " + timer.elapsedMillis());
        // --- Tmpfs
        filtered.addAll(tmpfsEntries(mountResolver.getTmpfsMounts()));
        DebugLog.log("ItemsLoader", "[LI] filter4 " + timer.elapsedMillis());
        // --- Memory
        filtered.addAll(memoryEntries(swapRegistry));
        DebugLog.log("ItemsLoader", "[LI] filter5 " + timer.elapsedMillis());

        // --- Logging to logcat
        if (DebugLog.isEnabled()) {
            for (BaseItem item : filtered) {
                DebugLog.log("ItemsLoader", "il: " + item);
            }
        }
        return filtered;
    }

    /**
     * Returns list of UBIFS mounts
     *
     * @param ubiMounts
     * @return
     */
    private static List<BaseItem> ubifsEntries(List<UbiMountItem> ubiMounts) {
        // The "UBIFS" header is added only when at least one UBI mount was resolved.
        List<BaseItem> res = new ArrayList<BaseItem>();
        if (!ubiMounts.isEmpty()) {
            res.add(new SeparatorItem("UBIFS"));
            res.addAll(ubiMounts);
        }
        return res;
    }

    /**
     * Returns list of primitive partition items - from loaded partitions,
     * grouped under a separator per device.
     *
     * @param partitions
     * @param prepend
     */
    private static ArrayList<BaseItem> buildPartitionEntries(ArrayList<Partition> partitions, ArrayList<BaseItem> prepend) {
        // Partitions are grouped by device name in the order each device is first seen; each
        // device gets one DeviceItem with its sysfs attributes read once. A device's category and
        // name come from its first partition (assignDiskLabel), and a later partition can still
        // promote it to SD card.
        ArrayList<BaseItem> list = new ArrayList<BaseItem>();
        // A null or empty partition list returns an empty list, so the prepend items are dropped
        // as well.
        if (partitions == null || partitions.isEmpty())
            return list;

        if (!prepend.isEmpty())
            list.addAll(prepend);

        Map<String, DeviceItem> devNameMap = new HashMap<String, DeviceItem>();
        ArrayList<DeviceItem> devItems = new ArrayList<DeviceItem>();
        Map<DeviceItem, ArrayList<Partition>> devPartMap = new HashMap<DeviceItem, ArrayList<Partition>>();
        DeviceItem currItem = null;
        ArrayList<Partition> accPartitions = null;

        // External storage path, matched below against partition mount info to detect the SD card
        // device.
        final String externSdCard = Environment.getExternalStorageDirectory().toString();

        for (Partition part : partitions) {
            // skip DM partitions unless loop partitions are shown
            if (!showLoop && part.getType().equals(DeviceDriver.DM)) {
                continue;
            }

            String deviceName = part.getDeviceName();
            if (!devNameMap.containsKey(deviceName)) {
                // For "MTD" the sysfs attributes are read under the partition's own name: a
                // partition "mtd3" on device "MTD" reads under "mtd3", while a partition on
                // "mmcblk0" reads under "mmcblk0".
                String sysDevName = deviceName.equals("MTD") ? part.getName() : deviceName;
                DeviceItem dev = new DeviceItem(
                        deviceName, // dev
                        sysDevName, // sysDevName
                        DiskUtils.readSysAttribute(sysDevName, "type"), // type
                        DiskUtils.readSysAttribute(sysDevName, "vendor"), // vendor
                        DiskUtils.readSysAttribute(sysDevName, "model"), // model
                        DiskUtils.readSysAttribute(sysDevName, "date"), // date
                        DiskUtils.readSysAttribute(sysDevName, "csd"), // csd
                        DiskUtils.readSysAttribute(sysDevName, "cid"), // cid
                        DiskUtils.readSysAttribute(sysDevName, "fwrev"), // fwrev
                        DiskUtils.readSysAttribute(sysDevName, "hwrev"), // hwrev
                        DiskUtils.readSysAttribute(sysDevName, "manfid"), // manfid
                        DiskUtils.readSysAttribute(sysDevName, "oemid"), // oemid
                        DiskUtils.readSysAttribute(sysDevName, "name"), // name
                        DiskUtils.readSysAttribute(sysDevName, "serial")); // serial
                devNameMap.put(deviceName, dev);
                devItems.add(dev);
                currItem = dev;
                accPartitions = new ArrayList<Partition>();
                devPartMap.put(currItem, accPartitions);
                // Category and name are fixed from the first partition of this device; later
                // partitions only affect the SD card check below.
                assignDiskLabel(part, deviceName, currItem);
            } else {
                currItem = devNameMap.get(deviceName);
                accPartitions = devPartMap.get(currItem);
            }

            // Hidden partitions still count toward creating the device and toward SD card
            // detection; they are just not listed under it.
            if (shouldShowPartition(part)) {
                if (accPartitions == null)
                    accPartitions = new ArrayList<Partition>();
                accPartitions.add(part);
                // The device type and parent link are copied only when sysfs gave a type;
                // otherwise the partition keeps "unknown" and no device.
                if (currItem.getType() != null) {
                    part.setDeviceType(currItem.getType());
                    part.setDevice(currItem);
                }
            }

            // While the category is still UNKNOWN, any partition whose lowercased info contains
            // the external storage path turns the device into an SD card. For example, the path
            // "/mnt/sdcard" matches the info "/mnt/sdcard, /mnt/secure/asec".
            if (currItem.getCategory() == DiskCategory.UNKNOWN) {
                if (part.getInfo().toLowerCase().indexOf(externSdCard) >= 0) {
                    currItem.setCategory(DiskCategory.SD_CARD);
                    currItem.setName(strings.get("hdrSDCard"));
                }
            }
        }

        // Second pass: each device with at least one shown partition gets a separator followed by
        // its partitions, and devices with none produce nothing. With showName on, a non-DM device
        // whose name differs from its title gets " [realName]" appended to the header.
        for (DeviceItem currDevItem : devItems) {

            String currDevTitle = currDevItem.getTitle();
            if (showName
                    && !currDevItem.getCategory().equals(DiskCategory.DM)
                    && !currDevItem.getName().equals(currDevItem.getTitle())) {
                currDevTitle += " [" + currDevItem.getRealName() + "]";
            }
            ArrayList<Partition> partList = devPartMap.get(currDevItem);
            if (partList != null && partList.size() > 0) {
                list.add(new SeparatorItem(currDevTitle));
                for (Partition p : partList) {
                    list.add(p);
                }
            }
        }

        return list;
    }

    /**
     * Returns list of tmpfs mounts
     *
     * @param tmpfsMounts
     * @return
     */
    private static ArrayList<BaseItem> tmpfsEntries(List<MountPoint> tmpfsMounts) {
        ArrayList<BaseItem> sub = new ArrayList<BaseItem>();
        // Tmpfs mounts appear only when showTmpfs is on, which loadPreferences allows only in
        // expert mode, and at least one tmpfs mount exists.
        if (!showTmpfs || tmpfsMounts.isEmpty())
            return sub;

        sub.add(new SeparatorItem(strings.get("hdrTmpfs")));
        sub.addAll(tmpfsMounts);
        return sub;
    }

    /**
     * Returns list of logical volumes
     *
     * @param lvmEntries
     * @return
     */
    private static ArrayList<BaseItem> logicalVolumeEntries(Map<String, LogicalVolume> lvmEntries) {
        ArrayList<BaseItem> lvmItems = new ArrayList<BaseItem>();
        // A null map means no LVM directory or no pro flag, so there is no section.
        if (lvmEntries == null)
            return lvmItems;

        // A header is emitted whenever the group changes between consecutive volumes in the map's
        // iteration order. For example, vg0, vg0, vg1 gives two headers. Starting from "" means
        // the first volume gets a header unless its group name is empty.
        String lastVolumeGroup = "";
        for (LogicalVolume lv : lvmEntries.values()) {
            // Outside expert mode, volumes not marked loaded are hidden.
            if (!expertMode && !lv.isLoaded()) {
                continue;
            }

            String volGroup = lv.getVgName();
            if (!volGroup.equals(lastVolumeGroup)) {
                lvmItems.add(new SeparatorItem(strings.get("hdrLVs") + " (" + volGroup + ")"));
                lastVolumeGroup = volGroup;
            }

            lvmItems.add(lv);
        }

        return lvmItems;
    }

    /**
     * Load memory related entries
     *
     * @param swapRegistry
     * @return
     */
    private static ArrayList<BaseItem> memoryEntries(SwapRegistry swapRegistry) {
        ArrayList<BaseItem> sub = new ArrayList<BaseItem>();
        // Memory rows come from meminfo when memFromMeminfo is set, with the localized total and
        // free labels. The swap registry from loadItems is passed along, and a null or empty
        // result adds no header.
        List<MemoryItem> memoryItems = DiskUtils.readMemoryInfo(memFromMeminfo, strings.get("memTotal"),
                strings.get("memFree"), swapRegistry);

        if (memoryItems != null && memoryItems.size() > 0) {
            sub.add(new SeparatorItem(strings.get("hdrMemory")));
            for (MemoryItem item : memoryItems) {
                sub.add(item);
            }
        }

        return sub;
    }

    /**
     * Set main strings map
     *
     * @param strings
     * @param context
     */
    public static void init(Map<String, String> strings, Context context) {
        // The map is stored by reference, so later changes to it are seen by the next loadItems;
        // this must run before loadItems.
        ItemsLoader.strings = strings;
        ItemsLoader.context = context;
    }

    /**
     * Assign title for device - category + name.
     *
     * @param part
     * @param deviceName
     * @param currItem
     */
    static private void assignDiskLabel(Partition part, String deviceName, DeviceItem currItem) {
        // Checks in order: sysfs type "SD", then the DM driver, then info containing "usbdisk",
        // then a three-letter device name starting with "sd" ("sda" matches, "sda1" does not), and
        // finally internal storage. The internal storage name gets " (type)" when a type is known;
        // otherwise it gets the item's current name in parentheses, but only when showName is off.
        if (currItem.getType() != null && currItem.getType().equals("SD")) {
            currItem.setCategory(DiskCategory.SD_CARD);
            currItem.setName(strings.get("hdrSDCard"));
        } else {
            if (part.getType().equals(DeviceDriver.DM)) {
                currItem.setCategory(DiskCategory.DM);
                currItem.setName(deviceName);
            } else if (part.getInfo().toLowerCase().contains("usbdisk")) {
                currItem.setCategory(DiskCategory.USB);
                currItem.setName(strings.get("hdrUSBDrive"));
            } else if (part.getDeviceName().length() == 3 && part.getDeviceName().startsWith("sd")) {
                currItem.setCategory(DiskCategory.EXTERNAL);
                currItem.setName(strings.get("hdrExternalStorage"));
            } else {
                String currName = strings.get("hdrInternalStorage");
                if (currItem.getType() != null) {
                    currName += " (" + currItem.getType() + ")";
                } else {
                    if (!showName) {
                        currName += " (" + currItem.getName() + ")";
                    }
                }
                currItem.setName(currName);
            }
        }
    }

    static public boolean isPartitionsUnavailable() {
        return partitionsUnavailable;
    }

    /**
     * Whether the partition should be included in partition list
     *
     * @param part
     * @return
     */
    private static boolean shouldShowPartition(Partition part) {
        // In expert mode a partition is shown if unmounted partitions are enabled, or it has
        // mounts, or it belongs to a volume group; otherwise only loaded partitions are shown, for
        // example ones given a non-null nickname.
        return expertMode ? (showUnmounted || part.hasMounts() || part.hasLvmVg()) : part.isLoaded();
    }

    /**
     * Simply loads show/hide properties from settings
     */
    static private void loadPreferences() {
        // A runtime failure is printed and leaves any flags not yet read at their previous values.
        try {
            if (context != null) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                Resources res = context.getResources();
                // loading show not mounted partitions prefs
                showUnmounted = preferences.getBoolean(res.getString(R.string.show_unmounted_partitions), false);
                expertMode = preferences.getBoolean(res.getString(R.string.expert_mode), false);
                // showLoop, showTmpfs and showName are forced off outside expert mode.
                // showUnmounted is always read but only used in expert mode, and the loop key is a
                // literal rather than a resource string.
                showLoop = expertMode ? preferences.getBoolean("show_loop_partitions", false) : false;
                showTmpfs = expertMode ? preferences.getBoolean(res.getString(R.string.show_tmpfs), false) : false;
                showName = expertMode ? preferences.getBoolean(res.getString(R.string.show_name), false) : false;
                memFromMeminfo = preferences.getBoolean(res.getString(R.string.mem_from_meminfo), false);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
