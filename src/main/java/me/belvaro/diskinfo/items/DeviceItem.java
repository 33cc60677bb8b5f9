/*
 * Holds the identification strings of one storage device together with a DiskCategory. Most string
 * getters turn a null field into "unknown" and pass any other value through StringUtils.collapse
 * with a space character. getType and getRealName instead return the raw field, which may be null.
 * The category starts as INTERNAL and changes only through setCategory, and the title is simply
 * the name.
 */
package me.belvaro.diskinfo.items;

import me.belvaro.diskinfo.types.DiskCategory;
import me.belvaro.diskinfo.util.StringUtils;

public class DeviceItem extends BaseItem {
    private DiskCategory category;
    private String type;
    private String vendor;
    private String model;
    private String date;
    private String csd;
    private String cid;
    private String fwrev;
    private String hwrev;
    private String manfid;
    private String oemid;
    private String devName;
    private String serial;
    private String realName;

    public DeviceItem(String name, String realName, String type, String vendor, String model, String date,
                      String csd, String cid,
                      String fwrev, String hwrev,
                      String manfid, String oemid,
                      String devName, String serial) {
        super(name);
        this.realName = realName;
        this.type = type;
        this.vendor = vendor;
        this.model = model;
        this.date = date;
        this.csd = csd;
        this.cid = cid;
        this.fwrev = fwrev;
        this.hwrev = hwrev;
        this.manfid = manfid;
        this.oemid = oemid;
        this.devName = devName;
        this.serial = serial;
        // Every device is internal until a caller sets another category.
        this.category = DiskCategory.INTERNAL;
    }

    public void setCategory(DiskCategory category){
        this.category = category;
    }

    @Override
    public String getTitle(){
        return this.name;
    }

    public DiskCategory getCategory(){
        return this.category;
    }

    /**
     * Unlike most getters here, this applies no null substitution and no collapse.
     */
    public String getType() {
        return this.type;
    }

    public String getVendor() {
        // Example: a null vendor gives "unknown", while any non-null vendor is passed to
        // StringUtils.collapse with a space. Model, date, csd, cid, fwrev, hwrev, manfid, oemid
        // and devName below follow the same rule.
        return vendor == null ? "unknown" : StringUtils.collapse(this.vendor,' ');
    }

    public String getModel() {
        return model == null ? "unknown" : StringUtils.collapse(this.model,' ');
    }

    public String getDate() {
        return date == null ? "unknown" : StringUtils.collapse(this.date, ' ');
    }

    /**
     * Returned raw like the type, so callers must handle null themselves.
     */
    public String getRealName() {
        return realName;
    }

    public String getCsd() {
        return csd == null ? "unknown" : StringUtils.collapse(csd, ' ');
    }

    public String getCid() {
        return cid == null ? "unknown" : StringUtils.collapse(cid,' ');
    }

    public String getFwrev() {
        return fwrev == null ? "unknown" : StringUtils.collapse(fwrev,' ');
    }

    public String getHwrev() {
        return hwrev == null ? "unknown" : StringUtils.collapse(hwrev, ' ');
    }

    public String getManfid() {
        return manfid == null ? "unknown" : StringUtils.collapse(manfid,' ');
    }

    public String getOemid() {
        return oemid == null ? "unknown" : StringUtils.collapse(oemid, ' ');
    }

    public String getDevName() {
        return devName == null ? "unknown" : StringUtils.collapse(devName,' ');
    }

    /**
     * Prints the raw fields, so a missing value appears as null here rather than as "unknown".
     */
    @Override
    public String toString() {
        return "Device{" +
                "category=" + category +
                ", type='" + type + '\'' +
                ", vendor='" + vendor + '\'' +
                ", model='" + model + '\'' +
                ", date='" + date + '\'' +
                ", csd='" + csd + '\'' +
                ", cid='" + cid + '\'' +
                ", fwrev='" + fwrev + '\'' +
                ", hwrev='" + hwrev + '\'' +
                ", manfid='" + manfid + '\'' +
                ", oemid='" + oemid + '\'' +
                ", devName='" + devName + '\'' +
                ", serial='" + serial + '\'' +
                ", realName='"+realName+'\''+
                '}';
    }

    /**
     * The serial follows the same null-to-unknown rule, though it sits after toString.
     */
    public String getSerial() {
        return this.serial == null ? "unknown" : StringUtils.collapse(this.serial, ' ');
    }
}
