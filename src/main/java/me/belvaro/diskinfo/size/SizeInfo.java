/*
 * Holds a total, a free and a used byte count and keeps them consistent. Setting used derives
 * free, and setting free derives used, each as total minus the given value. A value that is null,
 * negative or larger than the total is stored as null, so the total must be set first. The getters
 * format each value through SizeFormatter, and toString gives a one-line summary.
 */
package me.belvaro.diskinfo.size;

import java.text.DecimalFormat;

public class SizeInfo {

    protected Long total;
    protected Long free;
    protected Long used;

    public SizeInfo() {
    }

    public SizeInfo(Long total) {
        this.setTotal(total);
    }

    // Returns -1 when the percentage cannot be computed.
    private double percentOf(Long size) {
        if (total == null || size == null || total == 0)
            return -1;

        // Long division truncates before the result is widened to double, so 333 used of 1000
        // gives 33, not 33.3.
        return (size * 100) / total;
    }

    private boolean isValid(Long size) {
        return size != null && size >= 0L;
    }

    private void computeFree() {
        // Free is null when an input is missing or the difference would be negative. For example,
        // total 100 and used 30 give free 70.
        if (total == null || used == null || total - used < 0L) {
            this.free = null;
        } else {
            this.free = total - used;
        }
    }

    private void computeUsed() {
        if (total == null || free == null || total - free < 0L) {
            this.used = null;
        } else {
            this.used = total - free;
        }
    }

    public Long getTotal() {
        return total;
    }

    /**
     * Only the total changes here. Free and used keep whatever values they already hold.
     */
    public void setTotal(Long total) {
        if (isValid(total)) {
            this.total = total;
        } else {
            this.total = null;
        }
    }

    public void setTotalAndUsed(Long total, Long used) {
        // Total is set first so setUsed can check against it. For example, (100, 150) stores total
        // 100 and leaves used null.
        this.setTotal(total);
        this.setUsed(used);
    }

    /**
     * Total first, so the free value is checked against it.
     */
    public void set(Long total, Long free) {
        this.setTotal(total);
        this.setFree(free);
    }

    public Long getFree() {
        return free;
    }

    public void setUsed(Long used) {
        // Used is rejected while the total is unset. For example, with total 100, used 40 is
        // stored and free becomes 60.
        if (isValid(used) && total != null && used <= total) {
            this.used = used;
            this.computeFree();
        } else {
            this.used = null;
        }
    }

    public Long getUsed() {
        return used;
    }

    public void setFree(Long free) {
        // This mirrors setUsed: with total 100, free 25 is stored and used becomes 75.
        if (isValid(free) && total != null && free <= total) {
            this.free = free;
            this.computeUsed();
        } else {
            this.free = null;
        }
    }

    public String getTotalHuman() {
        return SizeFormatter.getInstance().formatSize(total);
    }

    public String getTotalBytes() {
        return SizeFormatter.getInstance().formatBytes(total);
    }

    public String getUsedHuman() {
        return SizeFormatter.getInstance().formatSize(used);
    }

    public String getUsedBytes() {
        return SizeFormatter.getInstance().formatBytes(used);
    }

    public String getFreeHuman() {
        return SizeFormatter.getInstance().formatSize(free);
    }

    public String getFreeBytes() {
        return SizeFormatter.getInstance().formatBytes(free);
    }

    public String getUsedPercent() {
        double percent = this.percentOf(used);
        // percentOf returns -1 when used or total is null or total is zero, and that shows as "?".
        if (percent == -1) return "?";
        DecimalFormat df = new DecimalFormat("#");
        return df.format(percent);
    }

    @Override
    public String toString() {
        // With total 100 and used 40, this gives "Used: 40 B, Free: 60 B, Total space: 100 B".
        return SizeFormatter.getInstance().formatInfo(this);
    }
}
