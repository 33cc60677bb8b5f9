/*
 * Single shared instance that turns byte counts into text. It offers a short form in powers of
 * 1024, an exact digit-grouped byte count, and a one-line summary of a SizeInfo. A null count
 * prints as "unknown", and the labels are fixed English strings.
 */
package me.belvaro.diskinfo.size;

import java.text.DecimalFormat;

public enum SizeFormatter {
    INSTANCE;

    private String unknownText = "unknown";

    private String totalLabel = "Total space:";
    private String freeLabel = "Free:";
    private String usedLabel = "Used:";

    public static SizeFormatter getInstance() {
        return INSTANCE;
    }

    // Values below 100 of a unit get one decimal place.
    private static String formatUnit(Long wholeUnits, double size, String unit) {
        // wholeUnits is the truncated quotient and size is the exact one. For example, 1.5 GB
        // gives wholeUnits 1 and prints "1.5 GB", while 150.7 GB gives 150 and prints "150 GB".
        if (wholeUnits < 100) {
            DecimalFormat df = new DecimalFormat("#.#");
            return df.format(size) + " " + unit;
        } else {
            return wholeUnits.toString() + " " + unit;
        }
    }

    public String formatSize(Long size) {
        // Each branch picks the largest unit the size reaches. For example, 1536 gives "1.5 KB",
        // and any size below 1024, including a negative one, prints as plain bytes such as "1023
        // B".
        final double TB = 1099511627776.0;
        final double GB = 1073741824.0;
        final double MB = 1048576.0;
        final double KB = 1024.0;

        if (size == null) {
            return unknownText;
        }

        String human;

        if (size >= (long) TB) {
            human = formatUnit(size / (long) TB, (double) size / TB, "TB");
        } else if (size >= (long) GB) {
            human = formatUnit(size / (long) GB, (double) size / GB, "GB");
        } else if (size >= (long) MB) {
            human = formatUnit(size / (long) MB, (double) size / MB, "MB");
        } else if (size >= (long) KB) {
            human = formatUnit(size / (long) KB, (double) size / KB, "KB");
        } else {
            human = size.toString() + " B";
        }

        return human;
    }

    public String formatInfo(SizeInfo sizeInfo) {
        // Only the total is shown when both used and free are null. Otherwise all three appear,
        // and a null one prints as "unknown".
        if (sizeInfo.getUsed() == null && sizeInfo.getFree() == null) {
            return String.format("%s %s", new Object[]{this.totalLabel, sizeInfo.getTotalHuman()});
        } else {
            return String.format("%s %s, %s %s, %s %s", new Object[]{
                    this.usedLabel, sizeInfo.getUsedHuman(),
                    this.freeLabel, sizeInfo.getFreeHuman(),
                    this.totalLabel, sizeInfo.getTotalHuman()
            });
        }
    }

    public String formatBytes(Long size) {
        if (size == null) {
            return unknownText;
        }

        // Groups digits in threes using the default locale's separator, so 1234567 prints as
        // "1,234,567 B" in an English locale.
        DecimalFormat df = new DecimalFormat("###,###");
        return df.format(size) + " B";
    }
}
