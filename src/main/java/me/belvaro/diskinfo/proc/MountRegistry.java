package me.belvaro.diskinfo.proc;

import com.a.a.b.e;
import com.a.a.b.j;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.belvaro.diskinfo.exceptions.EntryParseException;
import me.belvaro.diskinfo.items.MountLine;

public class MountRegistry {

    /**
     * Keeps every parsed line in file order, including ones whose filesystem type repeats.
     */
    private List<MountLine> mounts;
    private Map<String, MountLine> mountsByKey;
    private j<String, MountLine> mountCache;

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
    private void parseMounts(List<String> mounts) {
        MountLine mountLine;
        for (String line : mounts) {
            try {
                mountLine = new MountLine(line);
                this.mounts.add(mountLine);

                // Keyed by filesystem type, so a later line with the same type replaces an earlier
                // one.
                mountsByKey.put(mountLine.fsType, mountLine);
                mountCache.a(mountLine.fsType, mountLine);
            } catch (EntryParseException ignored) {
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
        mountCache = e.h();
    }

    public List<MountLine> getMounts() {
        return mounts;
    }

    public j<String, MountLine> getMountCache() {
        return mountCache;
    }
}
