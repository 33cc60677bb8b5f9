/*
 * Partition read from the partition table, with its name, device name, driver type, number and
 * major. It also carries the extra data the loader attaches later: by-name label, swap flag,
 * volume group, crypt block name and parent device. The display label combines the nickname, the
 * stored label and the by-name label, and getSummary adds the mounts or a not-mounted note.
 */
package me.belvaro.diskinfo.items;

import me.belvaro.diskinfo.R;
import me.belvaro.diskinfo.types.DeviceDriver;
import me.belvaro.diskinfo.util.ResourceUtils;
import me.belvaro.diskinfo.util.StringUtils;

/**
 * Partition holding class - simple data storage.
 */
public class Partition extends MountableItem {

    /**
     * Set to UNKNOWN_INT by initSizes until the constructor assigns it.
     */
    private Integer number;

    private Integer major;

    /**
     * Device name, i.e. sda for /dev/sda1
     */
    private String deviceName;

    public String name2;

    /**
     * Swap partition flag.
     */
    private Boolean isSwap;

    /**
     * Parent device.
     */
    private DeviceItem device;

    /**
     * Device driver type.
     */
    private DeviceDriver type;

    /**
     * Device type - e.g. SD
     */
    private String deviceType;

    /**
     * Volume group name; empty means none, which hasLvmVg tests.
     */
    private String lvmVg;

    /**
     * Label from the by-name links or DiskUtils.readPartName, merged with the stored label in
     * getLabel().
     */
    private String byNameLabel;
	private boolean hasCryptBlockName;
	private String cryptBlockName;

    public Partition(String label, String name, Long size, String deviceName, DeviceDriver type, Integer number, Integer major) {
        super(name);
        // initSizes resets these fields to defaults before the constructor assigns them, so the
        // constructor's values are the ones kept.
        initSizes();
        setLabel(label);
        this.number = number;
        this.deviceName = deviceName;
        this.type = type;
        this.setDeviceType("unknown");

        sizes.setTotal(size);
        this.byNameLabel = "";
        this.isSwap = false;

        this.device = null;
        this.major = major;
    }

    @Override
    public String getLabel(boolean isRootAccessible, boolean wantRootDevAlias) {
        // With the alias wanted, the nickname and label are combined: nickname "System" and label
        // "system_a" give "System (system_a)", while a case-insensitive match gives just the
        // nickname. Without it the nickname wins, and the label is used only if the nickname is
        // empty.
        String ret = getNickname();
        if (wantRootDevAlias) {
            if (ret.length() == 0) {
                ret = getLabel();
            } else if (getLabel().length() > 0 && !getLabel().equalsIgnoreCase(getNickname())) {
                ret += " (" + getLabel() + ")";
            }
        } else if (ret.length() == 0) {
            ret = getLabel();
        }

        // When nickname and label are both empty, the partition name is the last fallback.
        if (ret.length() == 0 && StringUtils.isNotEmpty(name)) {
            return name;
        } else {
            return ret;
        }
    }

    @Override
    protected void initSizes() {
        super.initSizes();
        number = UNKNOWN_INT;
        deviceName = "unknown";
        type = DeviceDriver.UNKNOWN;
        deviceType = "unknown";
        lvmVg = "";
        loaded = false;
        device = null;
        hasCryptBlockName = false;
        name2 = "";
    }

    public void setSwap(Boolean isSwap) {
        this.isSwap = isSwap;
    }

    public void setDevice(DeviceItem device) {
        this.device = device;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setLvmVg(String vg) {
        lvmVg = vg;
    }

    public void setByNameLabel(String byNameLabel) {
        this.byNameLabel = byNameLabel;
    }

	public void setCryptBlockName(String cryptBlockName) {
		// The flag is set on any call, including one with null.
		this.hasCryptBlockName = true;
		this.cryptBlockName = cryptBlockName;
	}

    @Override
    public String getSummary() {
        StringBuilder br = new StringBuilder();
        // Uses both flags, so the summary shows the nickname with the label in parentheses when
        // they differ.
        br.append(" * ").append(getLabel(true, true));
        br.append(" [").append(name).append("]");
		if (hasMounts()) {
            br.append(" (").append(getInfo()).append(")");
            br.append(" [").append(getDetail()).append("]");
        } else {
            br.append(" ")
                    .append(ResourceUtils.getString(R.string.not_mounted_long, "Not mounted"));
        }
		if (sizes != null) {
			br.append("\n   ").append(sizes.toString());
		}
        return br.toString();
    }

    public String getDeviceName() {
        return deviceName;
    }

    public DeviceDriver getType() {
        return type;
    }

    public Integer getNumber() {
		return number;
	}

    @Override
    public String getLabel() {
        // Label "APP" with by-name "system" gives "APP (system)", and a case-insensitive match
        // gives just "APP". An empty label gives the by-name label, and null becomes "".
        String str = label;
        if (StringUtils.isNotEmpty(label)) {
            if (StringUtils.isNotEmpty(byNameLabel) && !label.equalsIgnoreCase(byNameLabel)) {
                str += " (" + byNameLabel + ")";
            }
        } else {
            str = byNameLabel;
        }
        return str == null ? "" : str;
    }

    public String getLvmVg() {
        return lvmVg;
    }	

	@Override
    public String toString() {
		return super.toString() + 
    			" Partition{" +
	    		"deviceName='" + deviceName + '\'' +
	    		", device=" + device +
	    		", type=" + type +
	    		", deviceType='" + deviceType + '\'' +
	    		", number=" + number +
	    		", lvmVg='" + lvmVg + '\'' +
	    		", byNameLabel='" + byNameLabel + '\'' +
	    		", isSwap=" + isSwap +
	    		'}';
	}

	public DeviceItem getDevice() {
        return device;
    }

    public Boolean getSwap() {
        return isSwap;
    }

    public boolean hasLvmVg() {
        // True once setLvmVg has stored a non-empty group name; initSizes starts it empty.
        return lvmVg.length() > 0;
    }

	public String getMajorMinor() {
		// Joins the major number and the partition number, e.g. 2 and 5 give "2:5"; a null part is
		// rendered as "null".
		return major + ":" + number;
	}

	public boolean hasCryptBlockName() {
    	return this.hasCryptBlockName;
    }

	public String getCryptBlockName() {
		return this.cryptBlockName;
	}
}
