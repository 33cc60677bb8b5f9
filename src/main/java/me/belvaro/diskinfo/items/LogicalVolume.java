package me.belvaro.diskinfo.items;

/**
 * Class representing LVM Logical volume
 */
public class LogicalVolume extends MountableItem {
    private String vgName;
    private String attributes;

    /**
     * Expects at least three fields: name, volume group, attributes; fewer throw
     * ArrayIndexOutOfBoundsException.
     */
    public LogicalVolume(String[] split) {
        super(split[0]);
        vgName = split[1];
        attributes = split[2];
    }

    public String getVgName() {
        return vgName;
    }

    public String getAttributes() {
        return attributes;
    }

    public String getDevicePath() {
        // Built from the item name, not the attributes, e.g. "/dev/vg0/" plus split[0].
        return "/dev/" + vgName + "/" + getName();
    }
}
