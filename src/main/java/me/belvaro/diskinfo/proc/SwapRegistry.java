/*
 * Reads /proc/swaps once, when the object is built, and keeps each line that SwapEntry can parse,
 * in file order. create() is the only way to build one.
 */
package me.belvaro.diskinfo.proc;

import java.util.ArrayList;
import java.util.List;

import me.belvaro.diskinfo.exceptions.ParseError;
import me.belvaro.diskinfo.items.SwapEntry;

public class SwapRegistry {

    private List<SwapEntry> swaps;

    private LineReader reader;

    private SwapRegistry() {
        // init must run first, because it creates the reader and the list that parsing uses.
        init();
        parseSwaps(reader.readLines("/proc/swaps"));
    }

    public static SwapRegistry create() {
        return new SwapRegistry();
    }

    // Lines that cannot be parsed are skipped.
    private void parseSwaps(List<String> lines) {
        SwapEntry swap;
        for (String line : lines) {
            try {
                swap = new SwapEntry(line);
                this.swaps.add(swap);
            } catch (ParseError ignored) {
            }
        }
    }

    private void init() {
        reader = new LineReader();
        swaps = new ArrayList<>();
    }

    /**
     * Returns the internal list itself, so any changes a caller makes show up here.
     */
    public List<SwapEntry> getSwaps() {
        return swaps;
    }
}
