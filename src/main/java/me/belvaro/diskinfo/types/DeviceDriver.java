/*
 * Lists block-device driver kinds. Each is tied to a fixed major number exposed through getMajor,
 * and toString gives each a display label.
 */
package me.belvaro.diskinfo.types;

public enum DeviceDriver {
    MTD(31),  //Flash
    MMC(179), //SD/MMC
    DM(254),  //Device Mapper
    LOOP(7),  //Loop
    BML(137),
    STL(138),
    SD(8),
    ZRAM(253),
    BLKEXT(259),
    UNKNOWN(-1);

    private final int major;

    DeviceDriver(int major){
        this.major = major;
    }

    public int getMajor() {
        return major;
    }

    @Override
    public String toString() {
        // Each named constant has its own label. UNKNOWN, whose major is -1, shares the default
        // branch and yields "unknown".
        String info;
        switch(this){
            case MTD: info = "MTD (Flash)"; break;
            case MMC: info = "SD/MMC card"; break;
            case DM: info = "device-mapper"; break;
            case LOOP: info = "loop"; break;
            case BML: info = "BML"; break;
            case STL: info = "STL"; break;
            case ZRAM: info = "ZRAM"; break;
            case SD: info = "SD"; break;
            case BLKEXT: info = "BLKEXT"; break;
            case UNKNOWN:
            default: info = "unknown";
        }
        return info;
    }
}
