package me.belvaro.diskinfo.reader;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.belvaro.diskinfo.util.SizeParser;
import me.belvaro.diskinfo.proc.MountRegistry;
import me.belvaro.diskinfo.items.LogicalVolume;
import me.belvaro.diskinfo.items.MountLine;
import me.belvaro.diskinfo.items.MountPoint;
import me.belvaro.diskinfo.items.Partition;
import me.belvaro.diskinfo.items.UbiMountItem;

/**
 * Resolves mounts.
 */
public class MountResolver {

    // a list of all mounts in the system
    private List<MountPoint> mounts;

    // a map of volumes
    private Map<String, Partition> volumes;

    // volumes indexed by their id
    private HashMap<String, Partition> volumesByKey;

    // logical volumes indexed by device path
    private Map<String, LogicalVolume> lvmVolumes;

    // source of mount records
    private MountRegistry mountSource;

    // a map with known mounts indexed by their mount point
    private Map<String, MountPoint> mountsByName;

    // volumes of /mnt/media_rw/ mounts, keyed by lower-case path
    private Map<String, Partition> mediaRwVolumes;

    // a list of tmpfs mounts
    private List<MountPoint> tmpfsMounts;

    // ubi mounts - if any
    private List<UbiMountItem> ubiMounts;

    private PathResolver pathNormalizer;

    /**
     * Prepares an instance for reading mounts data.
     *
     * @param mounts
     *            all mounts that we have for the device.
     * @param dfMountsSource
     *            a list of mounts from df command output.
     * @param volumes
     *            a map containing all physical volumes.
     * @param lvmVolumes
     *            a map containing all logical volumes.
     * @param cryptInfo
     *            Information about encrypted disk (if any)
     */
    public MountResolver(List<MountPoint> mounts,
                         List<MountPoint> dfMountsSource,
                         Map<String, Partition> volumes,
                         Map<String, LogicalVolume> lvmVolumes,
                         final CryptoInfo cryptInfo) {
        this.mounts = mounts;
        this.volumes = volumes;
        // Must run after volumes is assigned because it indexes that map by swap id.
        buildVolumeKeys();

        this.lvmVolumes = lvmVolumes;

        this.mountsByName = new HashMap<String, MountPoint>();
        this.mediaRwVolumes = new HashMap<String, Partition>();
        // A later entry with the same mount path replaces an earlier one, so the last df line for
        // a path supplies its sizes.
        for (MountPoint mp : dfMountsSource) {
            this.mountsByName.put(mp.getMountPath(), mp);
        }

        this.tmpfsMounts = new ArrayList<MountPoint>();
        this.ubiMounts = new ArrayList<UbiMountItem>();

        this.pathNormalizer = new CachingPathResolver();

        // Without crypto info, one is read from system properties, which runs getprop commands
        // during construction.
        if (cryptInfo != null) {
            this.cryptoInfo = cryptInfo;
        } else {
            this.cryptoInfo = new DefaultCryptoInfo();
        }
    }

    /**
     * Linear scan: a volume matches when its type's major id equals major and its number equals
     * minor, e.g. 179:2 matches a partition of major type 179 numbered 2.
     */
    private Partition findVolume(Integer major, Integer minor) {
        for (Map.Entry<String, Partition> entry : volumes.entrySet()) {
            Partition entryVolume = entry.getValue();

            if (!(entryVolume instanceof Partition)) continue;
            if (entryVolume.getType().getMajor() != major.intValue()) continue;
            if (entryVolume.getNumber().equals(minor)) return entryVolume;
        }

        return null;
    }

    private Partition findVolumeByRecord(MountLine record) {
        return volumesByKey.get(record.majorMinor);
    }

    /**
     * Mutates the passed list in place so the caller attaches the mount to the replacement volume.
     */
    private void resolveDataAlias(MountPoint mountPoint, List<Partition> volumes) {
        // On encrypted devices /data is mounted from a virtual block device.
        // If such a device is the only volume found for /data, it is replaced
        // by the volume of (almost) the same size, labelled with the crypto block name.
        if (this.cryptoInfo.isEncrypted() && mountPoint.getMountPath().equals("/data")) {
            if (volumes.size() == 1 && volumes.get(0) != null && volumes.get(0).getTitle().equals(this.cryptoInfo.getDiskName())) {
                // correct sizes for /data disk (24k tolerance)
                Partition virtualVolume = volumes.get(0);
                for (Partition candidate : this.volumes.values()) {
                    // The tolerance is 3 * 8 * 1024 = 24576, the same unit as getTotal(). Every
                    // matching volume clears the list, so if several match, the last one found
                    // wins.
                    if (candidate != virtualVolume && SizeParser.isSameSize(candidate.getSizes().getTotal(), virtualVolume.getSizes().getTotal(), 3 * 8 * 1024)) {
                        volumes.clear();
                        candidate.setCryptBlockName(cryptoInfo.getBlockName());
                        volumes.add(candidate);
                    }
                }
            }
        }
    }

    /**
     * Tries to find a matching volume for te mount point.
     *
     * @param mountPoint
     * @param newMountPoint
     * @return True if a volume was found and the mount point was added to it.
     */
    private boolean matchMediaRwPath(MountPoint mountPoint, String newMountPoint) {
        // Keys in mediaRwVolumes are stored lower-case, so the lookup is lowered too, making
        // matching case-insensitive.
        String normalizedNewMp = newMountPoint.toLowerCase();
        if (mediaRwVolumes.containsKey(normalizedNewMp)) {
            Partition volume = mediaRwVolumes.get(normalizedNewMp);
            // A key can be present with a null volume, a media_rw path that was seen without a
            // resolved volume, which counts as no match.
            if (volume != null) {
                volume.addMount(mountPoint);
                return true;
            }
        }

        return false;
    }

    /**
     * Matches pattern on input and then calls another matching for the rest.
     *
     * @param mountPoint The mount point for which we are matching
     * @param input The input string that has to be fit to pattern
     * @param pattern The regex pattern
     * @param mediaRwPrefix A prefix to be added if pattern is finding sdcard by id
     * @return True if a volume was found for the matched path
     */
    private boolean matchPathPattern(MountPoint mountPoint, String input, String pattern, String mediaRwPrefix) {
        // The pattern is compiled on every call. Group 1 must exist in every pattern passed in, or
        // group(1) throws.
        Pattern pMediaRw = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher mediaRwMatcher = pMediaRw.matcher(input);
        if (mediaRwMatcher.find()) {
            return this.matchMediaRwPath(mountPoint, mediaRwPrefix + mediaRwMatcher.group(1));
        }

        return false;
    }

    /**
     * Returns one entry per cached mount record; entries are null when no volume has that key, and
     * callers must handle them.
     */
    private List<Partition> volumesForMount(final String mountPath) {
        List<Partition> volumes = new ArrayList<Partition>();

        if (mountSource.getMountCache().containsKey(mountPath)) {
            List<MountLine> mountRecords = mountSource.getMountCache().get(mountPath);
            for (MountLine mountRecord : mountRecords) {
                // virtual devices (0:x) mounted from /dev/block/vold/<key> are looked up by that key
                if (mountRecord.majorMinor.startsWith("0:") && mountRecord.mountSource.startsWith("/dev/block/vold/") && mountRecord.mountSource.length() > 16) {
                    String crrVolKey = mountRecord.mountSource.substring(mountRecord.mountSource.lastIndexOf('/') + 1);
                    volumes.add(volumesByKey.get(crrVolKey));
                    continue;
                }

                volumes.add(volumesByKey.get(mountRecord.majorMinor));
            }
        }

        return volumes;
    }

    /**
     * Expects "major:minor" after removing "vold/", e.g. "vold/179:33" gives major 179, minor 33.
     * Non-numeric parts throw NumberFormatException to the caller.
     */
    private Partition findVolumeByVoldId(String mountSource) {
        Partition volume = null;

        mountSource = mountSource.replace("vold/", "");
        if (!mountSource.contains(":")) return volume;

        String parts[] = mountSource.split(":");
        if (parts.length != 2) return volume;

        Integer major = Integer.parseInt(parts[0]);
        Integer minor = Integer.parseInt(parts[1]);
        // A zero major is rejected; minor 0 is accepted.
        if (major > 0 && minor > -1) {
            volume = findVolume(major, minor);
        }

        return volume;
    }

    /**
     * Normalizes device path by stripping off "/dev" and "/dev/block".
     *
     * @param path
     * @return A string that has common device prefixes removed.
     */
    private String normalizeDevicePath(String path) {
        // Doubled slashes are collapsed first, so "/dev//block/sda1" still reduces to "sda1".
        return path.replace("//", "/").replace("/dev/block/", "").replace("/dev/", "");
    }

    /**
     * Creates a map of volumes with vold keys.
     */
    private void buildVolumeKeys() {
        volumesByKey = new HashMap<String, Partition>();
        // A null map leaves an empty index rather than failing later lookups.
        if (volumes == null) return;

        for (String key : volumes.keySet()) {
            Partition volume = volumes.get(key);
            // Volumes sharing a swap id overwrite each other, so the last one iterated wins.
            volumesByKey.put(volume.getMajorMinor(), volume);
        }
    }

    /**
     * If we already have filled mount point with sizes - we need to transfer it to new instance from MTAB/PROC.
     *
     * @param mountPoint
     */
    private void applyKnownMount(MountPoint mountPoint) {
        if (mountsByName.containsKey(mountPoint.getMountPath())) {
            MountPoint knownMount = mountsByName.get(mountPoint.getMountPath());
            // Sizes found earlier by df are copied onto the mount-table instance, which would
            // otherwise have none.
            mountPoint.setSizes(knownMount.getSizes().getTotal(), knownMount.getSizes().getFree());
            mountPoint.setSize(knownMount.getSize());
        }
    }

    /**
     * Must run before the resolve loop so matchMediaRwPath sees every key.
     */
    private void indexMediaRwMounts() {
        for (MountLine mtab : mountSource.getMounts()) {
            if (!mtab.mountPoint.startsWith("/mnt/media_rw/")){
                continue;
            }

            Partition volume = this.findVolumeByRecord(mtab);
            String normalized = mtab.mountPoint.toLowerCase();
            if (volume != null){
                mediaRwVolumes.put(normalized, volume);
            } else if (!mediaRwVolumes.containsKey(normalized)){
                mediaRwVolumes.put(normalized, null);
            }
        }
    }

    private boolean isNonDevicePath(String mountSource) {
        // Sources under /dev/ or starting with /emmc@ count as devices; anything else is skipped
        // by resolveVolume.
        return !mountSource.startsWith("/dev/") && !mountSource.startsWith("/emmc@");
    }

    private boolean addUbiMount(MountPoint mountPoint) {
        if (mountPoint.getMountSource().contains("/ubi")) {
            ubiMounts.add(new UbiMountItem(mountPoint));
        }
        // Recording a ubi mount does not count as resolving it.
        return false;
    }

    private boolean matchLvmMount(MountPoint mountPoint) {
        LogicalVolume logicalVolume = lvmVolumes.get(mountPoint.getMountSource());
        if (logicalVolume != null) {
            logicalVolume.addMount(mountPoint);
            return true;
        }

        return false;
    }

    /**
     * Order: symlink resolution, then prefix stripping, then direct name lookup, then a
     * major:minor lookup.
     */
    protected Partition resolveVolume(String mountSource) {
        Partition volume = null;

        // ignore non-device sources
        if (this.isNonDevicePath(mountSource)) {
            return volume;
        }

        mountSource = pathNormalizer.resolve(mountSource);
        mountSource = this.normalizeDevicePath(mountSource);

        // match volumes for mount source
        if (volumes.containsKey(mountSource)) {
            return volumes.get(mountSource);
        }

        volume = this.findVolumeByVoldId(mountSource);

        return volume;
    }

    /**
     * Resolves all mounts that we have.
     *
     * 1) Fills cache of /mnt/media_rw/ mounts
     * 2) Resolves mounts into logical volumes and partitions
     * 3) Unresolved mounts with a /mnt/media_rw/ source are matched by their source path
     */
    public void resolveMounts() {
        // Collected and matched after the main loop so that every mount has already been attached
        // first.
        List<MountPoint> unknownMounts = new ArrayList<MountPoint>();

        // build cache of media-rw mounts
        this.indexMediaRwMounts();

        for (MountPoint crrMount : mounts) {
            // Sizes are copied before resolution so every volume a mount is attached to sees them.
            applyKnownMount(crrMount);

            // An LVM mount never falls through to partition resolution, even when no logical
            // volume matched.
            if (this.isLvmMount(crrMount)) {
                if (this.matchLvmMount(crrMount)) {
                    continue;
                }
            } else {
                if (resolveMount(crrMount)) {
                    // We have found something
                    continue;
                }
            }

            // We have not found any volume information
            if (!crrMount.getMountSource().startsWith("/mnt/media_rw/")) {
                continue;
            }

            // An unknown media_rw source
            unknownMounts.add(crrMount);
        }

        // Resolving the unknown mounts
        for (MountPoint mount : unknownMounts) {
            this.matchMediaRwPath(mount, mount.getMountSource());
        }
    }

    public void setMountSource(MountRegistry mountSource) {
        this.mountSource = mountSource;
    }

    protected boolean resolveMount(MountPoint crrMount) {
        String mountSource = crrMount.getMountSource();
        boolean hasUsage = false;

        // Tmpfs does not have any source device so it is just added to a separate list.
        if (!mountSource.equals("tmpfs")) {
            List<Partition> vol = volumesForMount(crrMount.getMountPath());

            // With no cached records, the mount source itself is resolved as a device path.
            if (vol.isEmpty()) {
                Partition aloneVolume = resolveVolume(mountSource);
                if (aloneVolume != null) {
                    aloneVolume.addMount(crrMount);
                    hasUsage = true;
                } else {
                    hasUsage = this.matchMediaRwPath(crrMount, crrMount.getMountSource());
                }
            } else {

                this.resolveDataAlias(crrMount, vol);

                // A later null entry keeps hasUsage from an earlier successful addMount.
                for (Partition v : vol) {
                    if (v != null) {
                        v.addMount(crrMount);
                        hasUsage = true;
                    } else {
                        hasUsage = this.matchMediaRwPath(crrMount, crrMount.getMountSource()) || hasUsage;
                    }
                }
            }

            // Fallbacks run only while nothing has matched: fuse path patterns first, then ubi.
            if (!hasUsage) {
                hasUsage = this.matchFuseMount(crrMount);
            }

            if (!hasUsage) {
                hasUsage = this.addUbiMount(crrMount);
            }
        } else {
            this.tmpfsMounts.add(crrMount);
        }

        return hasUsage;
    }

    public List<MountPoint> getTmpfsMounts() {
        return this.tmpfsMounts;
    }

    protected boolean isLvmMount(MountPoint crrMount) {
        if (lvmVolumes != null)
            return lvmVolumes.containsKey(crrMount.getMountSource());

        return false;
    }

    public List<UbiMountItem> getUbiMounts() {
        return this.ubiMounts;
    }

    private final CryptoInfo cryptoInfo;

    @SuppressLint("SdCardPath")
    protected boolean matchFuseMount(MountPoint mount)  {
        boolean hasUsage = false;

        String mountPoint = mount.getMountPath();
        // Only fuse-emulated storage is mapped back to its media_rw volume, based on the mount
        // path.
        if (!mount.getMountSource().equals("/dev/fuse")) {
            return hasUsage;
        }

        if (mountPoint.contains("/sdcard")) {
            // For example, "/storage/sdcard1" becomes "/mnt/media_rw/sdcard1".
            hasUsage = this.matchPathPattern(mount, mountPoint, "/sdcard(\\d+)", "/mnt/media_rw/sdcard");
        } else if (mountPoint.toLowerCase().contains("/ext")) {
            hasUsage = this.matchPathPattern(mount, mountPoint, "/ext([^$]*)", "/mnt/media_rw/ext");
        } else if (mountPoint.toLowerCase().contains("/microsd")) {
            hasUsage = this.matchMediaRwPath(mount, "/mnt/media_rw/microsd");
        } else if (mountPoint.toLowerCase().contains("/storage")) {
            // Matches volume ids like "ABCD-1234" and maps them to "/mnt/media_rw/ABCD-1234".
            hasUsage = this.matchPathPattern(mount, mountPoint, "/storage/([0-9a-fA-F]+-[0-9a-fA-F]+)", "/mnt/media_rw/");
        }

        return hasUsage;
    }
}
