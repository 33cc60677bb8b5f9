/*
 * Collects swap-related kernel VM tunables by reading six files under /proc/sys/vm, each parsed
 * separately. Every read that fails or does not parse leaves that value at BaseItem.UNKNOWN_INT,
 * so one bad file does not spoil the rest. Swap devices come from the SwapRegistry passed in, and
 * sizes are handed to MemoryItem under the title "Swap".
 */
package me.belvaro.diskinfo.items;

import java.util.Collections;
import java.util.List;

import me.belvaro.diskinfo.util.StringUtils;
import me.belvaro.diskinfo.proc.SwapRegistry;
import me.belvaro.diskinfo.reader.CommandExecutor;

public class KernelSettings extends MemoryItem {
	private SwapRegistry source;

	private Integer swappiness;
	private Integer dirtyBackgroundRatio;
	private Integer dirtyRatio;
	private Integer vfsCachePressure;
	private Integer dirtyWritebackCentisecs;
	private Integer dirtyExpireCentisecs;

	public KernelSettings(Long totalSize, Long freeSize, SwapRegistry source) {
		super("Swap", totalSize, freeSize);
		this.source = source;

		// Defaults first, so any value whose read fails below stays unknown rather than null.
		swappiness = BaseItem.UNKNOWN_INT;
		dirtyBackgroundRatio = BaseItem.UNKNOWN_INT;
		dirtyRatio = BaseItem.UNKNOWN_INT;
		vfsCachePressure = BaseItem.UNKNOWN_INT;
		dirtyWritebackCentisecs = BaseItem.UNKNOWN_INT;
		dirtyExpireCentisecs = BaseItem.UNKNOWN_INT;

		try {
			// Only the first line is parsed, which drops the trailing newline from cat's output.
			dirtyBackgroundRatio = Integer.parseInt(StringUtils.substringBefore(CommandExecutor.execute("cat /proc/sys/vm/dirty_background_ratio"), '\n'));
		} catch (Exception e) {}

		try {
			dirtyRatio = Integer.parseInt(StringUtils.substringBefore(CommandExecutor.execute("cat /proc/sys/vm/dirty_ratio"), '\n'));
		} catch (Exception e) {}

		try {
			vfsCachePressure = Integer.parseInt(StringUtils.substringBefore(CommandExecutor.execute("cat /proc/sys/vm/vfs_cache_pressure"), '\n'));
		} catch (Exception e) {}

		try {
			dirtyWritebackCentisecs = Integer.parseInt(StringUtils.substringBefore(CommandExecutor.execute("cat /proc/sys/vm/dirty_writeback_centisecs"), '\n'));
		} catch (Exception e) {}

		try {
			dirtyExpireCentisecs = Integer.parseInt(StringUtils.substringBefore(CommandExecutor.execute("cat /proc/sys/vm/dirty_expire_centisecs"), '\n'));
		} catch (Exception e) {}

		try {
			swappiness = Integer.parseInt(StringUtils.substringBefore(CommandExecutor.execute("cat /proc/sys/vm/swappiness"), '\n'));
		} catch (Exception e) {}
	}

	private boolean hasEntries() {
		// A null registry, a null list or an empty list all count as having no entries.
		return source != null && source.getSwaps() != null && source.getSwaps().size() > 0;
	}

	public Integer getSwappiness() {
		return swappiness;
	}

	public Integer getDirtyBackgroundRatio() {
		return dirtyBackgroundRatio;
	}

	public Integer getDirtyRatio() {
		return dirtyRatio;
	}

	public Integer getVfsCachePressure() {
		return vfsCachePressure;
	}

	public Integer getDirtyWritebackCentisecs() {
		return dirtyWritebackCentisecs;
	}

	public Integer getDirtyExpireCentisecs() {
		return dirtyExpireCentisecs;
	}

	public List<SwapEntry> getEntries() {
		// Callers always get a list, never null; an empty one stands in for no swap devices.
		return hasEntries() ? source.getSwaps() : Collections.<SwapEntry>emptyList();
	}

	@Override
	public String toString() {
		return "Swap{" +
				"swappiness=" + swappiness +
				", dirty_background_ratio=" + dirtyBackgroundRatio +
				", dirty_ratio=" + dirtyRatio +
				", vfs_cache_pressure=" + vfsCachePressure +
				", dirty_writeback_centisecs=" + dirtyWritebackCentisecs +
				", dirty_expire_centisecs=" + dirtyExpireCentisecs +
				'}';
	}
}
