package me.belvaro.diskinfo.util;

import android.util.Pair;

/**
 * Reads sizes as df, /proc/meminfo and lvm print them, and scales sizes for progress bars.
 */
public class SizeParser {

    private static final String UNITS = "BKMGTP";

    /**
     * Bytes of a size with an optional binary unit letter in either case, e.g. "4096" is 4096,
     * "12K" is 12288 and "1.5G" is 1610612736; "-1", df's missing block size, stays -1. Text that
     * is no size throws a NumberFormatException.
     */
    public static Long parseSize(String size) {
        String text = size.trim();
        int power = UNITS.indexOf(Character.toUpperCase(text.charAt(text.length() - 1)));
        if (power == -1) {
            return Long.parseLong(text);
        }
        double value = Double.parseDouble(text.substring(0, text.length() - 1));
        return (long) (value * Math.pow(1024, power));
    }

    /**
     * True when both sizes are known and differ by at most the tolerance.
     */
    public static boolean isSameSize(Long first, Long second, long tolerance) {
        return first != null && second != null && Math.abs(first - second) <= tolerance;
    }

    /**
     * The bar's (max, progress), progress being the used part; both are scaled down together so
     * they fit an int. An unknown or empty total gives an empty bar.
     */
    public static Pair<Integer, Integer> computeProgress(Long total, Long free) {
        if (total == null || free == null || total <= 0) {
            return new Pair<Integer, Integer>(1, 0);
        }
        long scale = total / Integer.MAX_VALUE + 1;
        long used = Math.max(0, total - free);
        return new Pair<Integer, Integer>((int) (total / scale), (int) (used / scale));
    }
}
