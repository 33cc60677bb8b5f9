package me.belvaro.diskinfo.proc;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.belvaro.diskinfo.exceptions.ParseError;
import me.belvaro.diskinfo.items.MountLine;

public class MountRegistry {

    /**
     * Keeps every parsed line in file order, including ones whose mount point repeats.
     */
    private List<MountLine> mounts;
    private Map<String, MountLine> mountsByKey;
    private ListMultimap<String, MountLine> mountCache;

    private LineReader reader;

    /**
     * Reads the current process's mount table once; the registry is a snapshot and never
     * refreshes.
     */
    private MountRegistry() {
        init();
        parseMounts(reader.readLines("/proc/self/mountinfo"));
    }

    public static MountRegistry create() {
        return new MountRegistry();
    }

    // Lines that cannot be parsed are skipped.
    private void parseMounts(List<String> lines) {
        MountLine mountLine;
        for (String line : lines) {
            try {
                mountLine = new MountLine(line);
                this.mounts.add(mountLine);

                // Keyed by mount point, so a later line with the same one replaces an earlier
                // one.
                mountsByKey.put(mountLine.mountPoint, mountLine);
                mountCache.put(mountLine.mountPoint, mountLine);
            } catch (ParseError ignored) {
            }
        }
    }

    /**
     * Must run before parsing, since parseMounts writes into these collections.
     */
    private void init() {
        reader = new LineReader();
        mounts = new ArrayList<>();
        mountsByKey = new HashMap<>();
        mountCache = ArrayListMultimap.create();
    }

    public List<MountLine> getMounts() {
        return mounts;
    }

    public ListMultimap<String, MountLine> getMountCache() {
        return mountCache;
    }
}
