/*
 * Turns swap areas and kernel memory settings into display rows. It adds one row per swap area,
 * labelled by its type, followed by six kernel tuning values that are skipped when unknown. Each
 * call to getRows appends to the inherited list, so calling it twice on one instance repeats every
 * row.
 */
package me.belvaro.diskinfo.rows;

import android.content.res.Resources;

import java.util.List;

import me.belvaro.diskinfo.R;
import me.belvaro.diskinfo.items.KernelSettings;
import me.belvaro.diskinfo.items.SwapEntry;
import me.belvaro.diskinfo.size.SizeInfo;

public class SwapRows extends RowCollector {

    private final Resources resources;
    private final KernelSettings kernelSettings;

    public SwapRows(Resources resources, KernelSettings kernelSettings) {
        this.resources = resources;
        this.kernelSettings = kernelSettings;
    }

    private String swapTypeName(SwapEntry swap) {
        // Only the exact type "partition" gets the partition label. Any other type reads as a swap
        // file.
        return !swap.getType().equals("partition")
                ? resources.getString(R.string.swap_file)
                : resources.getString(R.string.swap_partition);
    }

    // The size is only appended when there is more than one swap area.
    private String swapLabel(SwapEntry swap) {
        String path = swap.getDevice();

        // getTotal() is multiplied by 1024 to give bytes. For example, 524288 becomes 536870912
        // bytes and is shown as "/dev/block/zram0 (512 MB)".
        if (kernelSettings.getEntries().size() > 1)
            path = path + " (" + new SizeInfo(swap.getTotal() * 1024L).getTotalHuman() + ")";

        return path;
    }

    private void addKernelRows() {
        this.addRow(resources.getString(R.string.swappiness), kernelSettings.getSwappiness());
        this.addRow(resources.getString(R.string.dirty_background_ratio), kernelSettings.getDirtyBackgroundRatio());
        this.addRow(resources.getString(R.string.dirty_ratio), kernelSettings.getDirtyRatio());
        this.addRow(resources.getString(R.string.dirty_writeback_centisecs), kernelSettings.getDirtyWritebackCentisecs());
        this.addRow(resources.getString(R.string.dirty_expire_centisecs), kernelSettings.getDirtyExpireCentisecs());
        this.addRow(resources.getString(R.string.vfs_cache_pressure), kernelSettings.getVfsCachePressure());
    }

    private void addSwapRows() {
        for (SwapEntry swap : kernelSettings.getEntries()) {
            // The type name is the label and the device path is the value. A single swap area with
            // an empty device path therefore adds no row.
            this.addRow(swapTypeName(swap), swapLabel(swap));
        }
    }

    public List<Row> getRows() {
        // Swap rows come before kernel rows in the result.
        addSwapRows();
        addKernelRows();

        return rows;
    }
}
