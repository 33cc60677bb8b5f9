/*
 * Runs the df command and turns its text output into MountPoint items, either for all mounts or,
 * through su, for a single mount point. read starts the process and hands its output to
 * parseLines. parseLines detects the column layout from the first line, joins wrapped rows and
 * passes each row's fields to parseItem. parseItem takes sizes from StatFs on the mount path and
 * falls back to df's own columns when StatFs throws. The reader field is shared by read,
 * parseLines and closeReader, and read always closes it in its finally block.
 */
package me.belvaro.diskinfo.reader;

import android.os.Build;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import me.belvaro.diskinfo.items.BaseItem;
import me.belvaro.diskinfo.items.MountPoint;
import me.belvaro.diskinfo.util.SizeParser;
import me.belvaro.diskinfo.util.StringUtils;

public class DfReader {
    
    /**
     * True only for the single-mount constructor; it makes parseLines stop after the first row
     * that yields an item.
     */
    private boolean customCommand;
    private String command;
    
    public DfReader() {
        this.command = this.buildCommand(null, false);
        this.customCommand = false;
    }
    
    /**
     * For example, ("/data", true) builds the command "su -c df /data".
     */
    public DfReader(String mountPoint, boolean root) {
        this.command = this.buildCommand(mountPoint, root);
        this.customCommand = true;
    }

    protected BufferedReader reader = null;


    /**
     * Returns 2 when the first field is not "Filesystem". Returns 3 for a seven-field header
     * ending in "Mounted on", such as "Filesystem 1K-blocks Used Available Use% Mounted on". Any
     * other "Filesystem" header, a null array or an empty array gives 1.
     */
    protected Integer detectFormat(String[] lineParts) {
        Integer f = 1;
        if ((lineParts != null) && (lineParts.length >= 1)) {
            f = 1;
            if (!lineParts[0].equals("Filesystem")) {
                f = 2;
            } else if ( (lineParts.length == 7) && (lineParts[5].equals("Mounted"))  && (lineParts[6].equals("on"))) {
                f = 3;
            }
        }
        return f;
    }

    protected String buildCommand(String mountPoint, boolean useRoot) {
        String cmd = "";
        if (useRoot){
            cmd = "su -c ";
        }
        cmd = cmd + "df";
        if (mountPoint != null){
            cmd = cmd + " " + mountPoint;
        }
        return cmd;
    }

    /**
     * Returns null when starting the process or reading its output throws an IOException,
     * otherwise the parsed list, which may be empty.
     */
    public ArrayList<MountPoint> read() {
        ArrayList<MountPoint> liste = null;
        try {
            Process p = Runtime.getRuntime().exec(command);
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            liste = this.parseLines(reader);
        } catch (FileNotFoundException e) {
            Log.e("DfReader", "read()\n " + e.getMessage());
        } catch (IOException e) {
            Log.e("DfReader", "read()\n " + e.getMessage());
        } finally {
            this.closeReader();
        }
        return liste;
    }
    
    protected ArrayList<MountPoint> parseLines(BufferedReader reader) throws IOException {
        ArrayList<MountPoint> liste = new ArrayList<MountPoint>();
        this.reader = reader;
        String line = this.reader.readLine();
        Integer dfFormatId = this.detectFormat(StringUtils.split(line));
        Boolean afterHeader = false;
        Boolean stop = false;
        String bufLine = "";
        while (line != null && !stop) {
            // Only the first line starting with "Filesystem" counts as the header; any later one
            // goes through row parsing.
            if (!afterHeader && line.startsWith("Filesystem")) {
                afterHeader = true;
            } else {
                // Glues a spaced unit letter onto the number before it, so "1.5 G " becomes "1.5G
                // " and size and unit stay one field after splitting.
                line = line.replace(" B ", "B ").replace(" K ", "K ").replace(" M ", "M ").replace(" G ", "G ").replace(" T ", "T ");
                // df may print a long filesystem name on a line of its own; join it with the next line
                if (bufLine.length()>0){
                    bufLine = StringUtils.stripTrailing(bufLine, '\n') + " " + line;
                } else {
                    bufLine = line;
                }
                String[] lineParts = StringUtils.split(bufLine);
                // A single-field row is kept in bufLine and joined with the next line. Any other
                // row is passed to parseItem, and the buffer is reset whether or not an item
                // results.
                if ((lineParts == null) || (lineParts.length != 1)) {
                    MountPoint dfItem = (MountPoint)this.parseItem(dfFormatId, lineParts);
                    if (dfItem != null) {
                        liste.add(dfItem);
                        if (this.customCommand) {
                            stop = true;
                        }
                    }
                    bufLine = "";
                }
            }
            line = this.reader.readLine();
        }
        return liste;
    }

    /**
     * The mount path is field 5 for format 3 and field 0 otherwise, with colons removed.
     */
    protected BaseItem parseItem(Integer dfFormatId, String[] parts) {
        BaseItem dfItem = null;
        try {
            if (parts == null) {
                return null;
            } else {
                try {
                    String mount = parts[dfFormatId == 3 ? 5 : 0].replace(":", "");
                    StatFs fs = new StatFs(mount);
                    // From API 18 (JELLY_BEAN_MR2) the long getters are used. Older releases
                    // multiply block count by block size after a cast to long, so large volumes do
                    // not overflow int.
                    dfItem = new MountPoint(
                            mount,
                            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) ? fs.getTotalBytes() : (long)fs.getBlockCount() * fs.getBlockSize(),
                            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) ? fs.getAvailableBytes() : (long)fs.getAvailableBlocks() * fs.getBlockSize(),
                            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) ?fs.getBlockSizeLong() : fs.getBlockSize()
                    );
                }catch (IndexOutOfBoundsException e) {
                } catch (NumberFormatException e) {
                } catch (Exception e) {
                    // Any other failure, for example StatFs rejecting the path, falls back to df's
                    // columns. Format 3 reports kilobytes, so "K" is appended and block size is
                    // unknown (-1). Formats 1 and 2 read free space from index 3 or 5 and block
                    // size from index 4 or 9, with ")" stripped.
                    String mount = parts[dfFormatId == 3 ? 5 : 0].replace(":", "");
                    int freeIndex = 3;
                    int blockSizeIndex = 4;
                    if (dfFormatId == 2) {
                        freeIndex = 5;
                        blockSizeIndex = 9;
                    }
                    dfItem = (dfFormatId == 3) ? new MountPoint(mount, SizeParser.parseSize(parts[1] + "K"), SizeParser.parseSize(parts[freeIndex] + "K"), SizeParser.parseSize("-1")) : new MountPoint(mount, SizeParser.parseSize(parts[1]), SizeParser.parseSize(parts[freeIndex]), SizeParser.parseSize(parts[blockSizeIndex].replace(")", "")));
                }
                return dfItem;
            }
        } catch (Exception ex) {
            Log.e("DfReader", "parseDfItem()");
            return null;
        }
    }

    /**
     * Closes whichever reader was assigned last; a close error is only logged.
     */
    protected void closeReader() {
        try {
            if (this.reader != null) {
                reader.close();
            }
        } catch (IOException e) {
            Log.e("DfReader", "closeBufferedReader()\n " + e.getMessage());
        }
    }
}
