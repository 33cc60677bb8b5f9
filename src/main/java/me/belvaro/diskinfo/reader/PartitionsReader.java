/*
 * Reads /proc/partitions into Partition items, classifying each row by its major number through
 * DeviceDriver and naming the disk it belongs to. Whole-disk rows for the MMC, BLKEXT and SD
 * drivers are held in sdCards and removed once a partition of the same disk appears. The entries
 * left after the last row are appended at the end, so a disk without partitions is still listed
 * once. readPartitions opens the file into the inherited reader field, parses it and closes it
 * through closeReader.
 */
package me.belvaro.diskinfo.reader;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.belvaro.diskinfo.types.DeviceDriver;
import me.belvaro.diskinfo.items.Partition;
import me.belvaro.diskinfo.util.StringUtils;

public class PartitionsReader extends BaseReader {

    /**
     * Keyed by device name such as "mmcblk1" or "sda"; it holds whole disks not yet known to have
     * partitions.
     */
    private Map<String, Partition> sdCards = new HashMap<String, Partition>();
    /**
     * When false, device-mapper rows are skipped.
     */
    boolean dmVisible = true;
    
    private final String partitionsPath = "/proc/partitions";
    
    /**
     * The index must be above 0, so "rpmb" has to follow a disk name: "mmcblk0rpmb" matches, a
     * bare "rpmb" does not.
     */
    private boolean isRpmb(String name) {
        return name.indexOf("rpmb") > 0;
    }
    
    private boolean isBoot(String name) {
        return name.indexOf("boot") > 0;
    }

    public PartitionsReader(boolean showDmDevices) {
        super("File");
    }
    
    /**
     * Tabs become spaces before splitting. Rows that parseEntry cannot turn into a partition, such
     * as those with fewer than four fields, are dropped.
     */
    protected ArrayList<Partition> parseReader(Reader source) throws IOException {
        BufferedReader reader = new BufferedReader(source);
        Partition partition;
        ArrayList<Partition> result = new ArrayList<Partition>();            
        String line = reader.readLine();
        Boolean afterHeader = false;
        while (line != null) {
            if (!afterHeader && line.startsWith("major")) {
                afterHeader = true;
            } else {
                line = line.trim().replace('\t', ' ');
                partition = this.parseEntry(StringUtils.split(line));
                if (partition != null) {
                    result.add(partition);
                }
            }
            line = reader.readLine();
        }
        
        // Held whole disks are appended after all parsed rows, in map order.
        for (Partition sd : sdCards.values()) {
            result.add(sd);
        }
        
        return result;
    }
        
    /**
     * Fields are major, minor, block count and name, with an optional fifth field used as the
     * label. The block count is in 1 KiB units, so 65536 gives 67108864 bytes. A non-numeric field
     * throws NumberFormatException to the caller.
     */
    protected Partition parseEntry(String[] params) {
        Partition partition = null;
        
         if ((params != null) && (params.length > 3)) {
             Long size = Long.parseLong(params[2]) * 1024;
             String devicePath = params[3];
             String label = "";
             if (params.length == 5) {
                 label = params[4];
             }
             Integer minor = Integer.parseInt(params[1]);
             Integer major = Integer.parseInt(params[0]);
             String diskName;
             DeviceDriver driver = DeviceDriver.UNKNOWN;
             Boolean skip = false;
             if(major == DeviceDriver.MTD.getMajor()) {
                 driver = DeviceDriver.MTD;
                 diskName = "MTD";
             } else if ((major == DeviceDriver.MMC.getMajor()) || (major == DeviceDriver.BLKEXT.getMajor()) ) {
                 if (major == DeviceDriver.MMC.getMajor()) {
                     driver = DeviceDriver.MMC;
                 } else {
                     driver = DeviceDriver.BLKEXT;
                 }
                 // "mmcblk0p3" belongs to disk "mmcblk0", cut at the last 'p'. Seeing it drops
                 // that disk's held whole-disk entry.
                 if (isPartitionName(devicePath)) {
                     diskName = devicePath.substring(0, devicePath.lastIndexOf('p'));
                     if (this.sdCards.containsKey(diskName)) {
                         this.sdCards.remove(diskName);
                     }
                 } else if (isBoot(devicePath)) {
                     // "mmcblk0boot1" becomes disk "mmcblk0".
                     diskName = devicePath.substring(0, devicePath.indexOf("boot"));
                 } else if (isRpmb(devicePath)) {
                     diskName = devicePath.substring(0, devicePath.indexOf("rpmb"));
                 } else {
                    // A whole disk such as "mmcblk1" is held back and not returned from this row.
                    this.sdCards.put(devicePath, new Partition(label, devicePath, size, devicePath, driver, minor, major));
                    diskName = "unknown";
                    skip = true;
                 }
             } else if (major == DeviceDriver.DM.getMajor()) {
                 diskName = DeviceDriver.DM.toString();
                 driver = DeviceDriver.DM;
                 if (!dmVisible) {
                     skip = true;
                 }
             } else if (major == DeviceDriver.LOOP.getMajor()) {
                 diskName = "unknown";
                 skip = true;
             } else if (major == DeviceDriver.BML.getMajor()) {
                 // A BML row is kept only when its name has no '/' past the first character.
                 if (devicePath.lastIndexOf('/') <= 0){
                     diskName = DeviceDriver.BML.toString();
                     driver = DeviceDriver.BML;
                 } else {
                     diskName = "unknown";
                     skip = true;
                 }
             } else if (major == DeviceDriver.SD.getMajor()) {
                 // A three-character name such as "sda" is the whole disk and is held. "sda1" maps
                 // to disk "sda" and drops the held entry. Shorter names are skipped.
                 if (devicePath.length() == 3) {
                     this.sdCards.put(devicePath, new Partition(label, devicePath, size, devicePath, DeviceDriver.SD, minor, major));
                     diskName = "unknown";
                     skip = true;
                 } else if (devicePath.length() > 3) {
                     //sda
                     diskName = devicePath.substring(0, 3);
                     if (this.sdCards.containsKey(diskName)) {
                         this.sdCards.remove(diskName);
                     }
                     driver = DeviceDriver.SD;
                 } else {
                     diskName = "unknown";
                     skip = true;
                 }
             } else if (major == DeviceDriver.STL.getMajor()) {
                 diskName = DeviceDriver.STL.toString();
                 driver = DeviceDriver.STL;
             } else if (major == DeviceDriver.ZRAM.getMajor()) {
                 diskName = DeviceDriver.ZRAM.toString();
                 driver = DeviceDriver.ZRAM;
             } else {
                 // An unrecognised major is still returned, with driver UNKNOWN and disk name
                 // "unknown".
                 diskName = "unknown";
             }
             
             if (!skip) {
                 partition = new Partition(label, devicePath, size, diskName, driver, minor, major);
             }
         }
        
        return partition;
    }

    /**
     * True when the name ends in 'p' plus digits: "mmcblk0p12" matches, "mmcblk0" does not.
     */
    protected  boolean isPartitionName(String path) {
        Pattern p = Pattern.compile("p[0-9]+$");
        Matcher m = p.matcher(path);
        return m.find();
    }

    /**
     * Returns null when /proc/partitions cannot be opened or read.
     */
    public ArrayList<Partition> readPartitions() {
        ArrayList<Partition> liste = null;
        try {
            this.reader = new BufferedReader(new FileReader(this.partitionsPath));
            liste = this.parseReader(this.reader);
        } catch (FileNotFoundException e) {
            Log.e("PartitionsReader", "read()\n " + e.getMessage());
        } catch (IOException e) {
            Log.e("PartitionsReader", "read()\n " + e.getMessage());
        } finally {
            this.closeReader();
        }
        return liste;
    }
}
