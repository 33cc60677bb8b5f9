package me.belvaro.diskinfo.items;

/**
 * Class representing LVM Logical volume
 */
public class LogicalVolume extends MountableItem {
    private String vgName;
    private String lvName;

    /**
     * Expects at least three fields: name, volume group, logical volume name; fewer throw
     * ArrayIndexOutOfBoundsException.
     */
    public LogicalVolume(String[] split) {
        super(split[0]);
        vgName = split[1];
        lvName = split[2];
    }

    public String getVgName() {
        return vgName;
    }

    public String getLvName() {
        return lvName;
    }

    public String getDevicePath() {
        // Built from the item name, not lvName, e.g. "/dev/vg0/" plus split[0].
        return "/dev/" + vgName + "/" + getName();
    }
}
