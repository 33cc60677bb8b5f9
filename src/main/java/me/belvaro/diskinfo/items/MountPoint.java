/*
 * One mount, built either from df-style output (path, total, available and a size value) or from a
 * mount table entry (source, path, filesystem, access mode, root flag). The path serves as both
 * title and info, so MountableItem.getInfo and the list show mount paths, while the filesystem
 * feeds the detail and the access mode feeds the footer.
 */
package me.belvaro.diskinfo.items;

/**
 * Class representing mount point in Android.
 */
public class MountPoint extends BaseItem {

    /**
     * Full path of the mount
     */
    private String mountPath;

    /**
     * Mount source
     */
    private String mountSource;

    /**
     * Short filesystem name
     */
    private String fileSystem;

    /**
     * Access mode - ro, rw ...
     */
    private String accessType;

    /**
     * Whether filesystem is mounted as root.
     */
    private boolean isRootMount;

    /**
     * Mount size.
     */
    protected Long size;

    /**
     * initSizes runs first, so the filesystem and access mode stay "unknown" and the root flag
     * false. The fourth argument is stored as size, which MountableItem.addMount copies as the
     * owning item's totalSize.
     */
    public MountPoint(String mountPath, Long total, Long avail, Long blockSize) {
        super("");
        initSizes();
        this.mountPath = mountPath;
        sizes.setTotal(total);
        sizes.setFree(avail);
        size = blockSize;
    }

    /**
     * initSizes is not called here; sizes are filled later through setSizes.
     */
    public MountPoint(String source, String path, String system, String access, boolean isRoot) {
        super("");
        mountSource = source;
        mountPath = path;
        fileSystem = system;
        accessType = access;
        isRootMount = isRoot;
    }

    @Override
    public String getLabel(boolean isRootAccessible, boolean wantRootDevAlias) {
        return getTitle();
    }

    @Override
    protected void initSizes() {
        super.initSizes();
        fileSystem = "unknown";
        accessType = "unknown";
        isRootMount = false;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public void setSizes(Long total, Long avail) {
        sizes.setTotal(total);
        sizes.setFree(avail);
    }

    public void setRootMount(boolean isRootMount) {
        this.isRootMount = isRootMount;
    }

    @Override
    public String getTitle() {
        return mountPath;
    }

    @Override
    public String getDetail() { return fileSystem; }

    @Override
    public String getFooter() {
        return accessType;
    }

    @Override
    public String getInfo() {
        return mountPath;
    }

    @Override
    public String getSummary() {
        // For example, a mount at "/data" with filesystem "ext4" gives " * /data [ext4]", followed
        // by the size text on the next line.
        StringBuilder br = new StringBuilder();
        br.append(" * ").append(getInfo());
        br.append(" [").append(getDetail()).append("]");
    	br.append("\n   ").append(sizes.toString());
        return br.toString();
    }

    public boolean isRoot() {
        return isRootMount;
    }

    public String getMountPath() {
        return mountPath;
    }

    public Long getSize() {
        return size;
    }

    public String getMountSource() {
        return mountSource;
    }

    @Override
    public String toString() {
        return super.toString() + ", MountPoint{" +
                "mountPath='" + mountPath + '\'' +
                ", fileSystem='" + fileSystem + '\'' +
                ", accessType='" + accessType + '\'' +
                ", isRootMount=" + isRootMount +
                '}';
    }
}
