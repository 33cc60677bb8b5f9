package me.belvaro.diskinfo.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * File helpers: symlink targets and the shared log file.
 */
public class FileUtils {

    /**
     * The path the file or link resolves to, or only its last name with nameOnly, e.g. a by-name
     * link to /dev/block/mmcblk0p12 gives "mmcblk0p12".
     */
    public static String resolveSymlink(File file, boolean nameOnly) throws IOException {
        File target = file.getCanonicalFile();
        return nameOnly ? target.getName() : target.getPath();
    }

    /**
     * Creates the missing folders above the file.
     */
    public static void prepareFile(File file) {
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
    }

    /**
     * Replaces the file's content with the text; a failure is logged.
     */
    public static void writeToFile(String text, File file) {
        try (Writer writer = new FileWriter(file)) {
            writer.write(text);
        } catch (IOException e) {
            Log.e("FileUtils", "writeToFile(" + file + ")\n " + e.getMessage());
        }
    }
}
