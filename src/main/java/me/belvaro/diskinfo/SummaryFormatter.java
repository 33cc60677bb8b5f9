/*
 * Builds the one-line HTML summary and the size text for an item in the main list, following the
 * DisplayPrefs settings. format stores the item in a field, then joins five parts (bold label,
 * name, swap tag, colored path note and filesystem) with spaces and trims the result. Each format
 * call overwrites the item field, so the build helpers see only the latest item, while formatSize
 * and percentText take their item as a parameter. setPreferences swaps the prefs used by later
 * calls.
 */
package me.belvaro.diskinfo;

import android.text.Html;
import android.text.SpannedString;

import java.util.ArrayList;
import java.util.List;

import me.belvaro.diskinfo.items.BaseItem;
import me.belvaro.diskinfo.items.MemoryItem;
import me.belvaro.diskinfo.items.MountPoint;
import me.belvaro.diskinfo.items.Partition;
import me.belvaro.diskinfo.preferences.DisplayPrefs;

public class SummaryFormatter {

	private BaseItem item;

	private DisplayPrefs prefs;

	private SummaryFormatter(DisplayPrefs prefs) {
		this.prefs = prefs;
    }

	public static SummaryFormatter create(DisplayPrefs prefs) {
		return new SummaryFormatter(prefs);
	}

	private String buildMainLabel() {
		String label = item.getLabel(prefs.isExpertMode(), true);
		if(label.length() > 0) {
			label = "<b>" + label + "</b>";
		}
		return label;
	}

	private String buildSecondary() {
		String secondary = "";
		// The name is left out for memory items and mount points, and when it equals the label.
		if(prefs.isShowName() && !(item instanceof MemoryItem) && !(item instanceof MountPoint)) {
			secondary = item.getName();
			String label = item.getLabel(prefs.isExpertMode(), true);
			if (secondary.equals(label)) {
				secondary = "";
			}
		}
		return secondary;
	}

	private String buildSwap() {
		String swap = "";
		if(item instanceof Partition && ((Partition) item).getSwap()) {
			swap= "<font color=\"#33b5e5\">[Swap]</font>";
		}
		return swap;
	}

	private String buildNote() {
		String note = "";
		if(prefs.isShowPath()) {
			String info = item.getInfo();
			if(info.length() > 0) {
				String mainLabel = item.getLabel(prefs.isExpertMode(), true);
				// The path note is skipped when it equals the main label, so the same text never
				// shows twice.
				if(!info.equals(mainLabel)) {
					note = "<font color=\"#FEC303\">(" + info + ")</font>";
				}
			}
		}
		return note;
	}

	private String buildFileSystem() {
		String detail = "";
		if(prefs.isShowFs()) {
			detail = item.getDetail();
			if(item instanceof Partition) {
				String name2 = ((Partition) item).name2;
				// A differing name2 goes in parentheses after the detail, or stands alone when the
				// detail is empty, e.g. detail "ext4" with name2 "ext3" gives "[ext4 (ext3)]".
				if(name2.length() > 0 && !name2.equals(detail)) {
					if(detail.length() > 0) {
						detail = detail + " (" + name2 + ")";
					} else {
						detail = detail + name2;
					}
				}
			}
			if(detail.length() > 0) {
				detail = "<font color=\"#BDBDBD\">[" + detail + "]</font>";
			}
		}
		return detail;
	}

	/**
	 * Builds main disk list item summary
	 */
	public SpannedString format(BaseItem item) {
		this.item = item;
		StringBuilder summary = new StringBuilder();
		List<String> parts = new ArrayList<String>();

		parts.add(buildMainLabel());
		parts.add(buildSecondary());
		parts.add(buildSwap());
		parts.add(buildNote());
		parts.add(buildFileSystem());

		for(String part : parts) {
			// Empty parts still add a space; trim removes only those at the ends.
			summary.append(part).append(" ");
		}
		return new SpannedString(Html.fromHtml(summary.toString().trim()));
	}

	/**
	 * Removes unit from first string if it has same unit as second string
	 */
	protected String trimCommonUnit(String trimmedString, String originalString) {
		// "0 B" becomes "0". Otherwise, when both strings are longer than three characters and
		// share the second-to-last character, the last three are cut, e.g. "1.2 GB" against "8.0
		// GB" gives "1.2".
		if (trimmedString.equals("0 B")) {
			trimmedString = "0";
		} else {
			if (trimmedString.length() > 3 && originalString.length() > 3 && trimmedString.charAt(trimmedString.length() - 2) == originalString.charAt(originalString.length() - 2)) {
				trimmedString = trimmedString.substring(0, trimmedString.length() - 3);
			}
		}
		return trimmedString;
	}

	public boolean isCompactMode() {
		return prefs.isCompactMode();
	}

	public SpannedString formatSize(BaseItem item) {
		SpannedString formattedSize = null;

		if(item.getSizes().getTotal() == null) {
			formattedSize = new SpannedString("");
		} else {
			formattedSize = new SpannedString(Html.fromHtml("<b>" + item.getSizes().getTotalHuman() + "</b>"));
		}
		// Compact mode puts the free size before the total, e.g. free "1.2 GB" with total "8.0 GB"
		// renders as "f: 1.2/8.0 GB". The total is compared through the spanned text's toString,
		// so the bold markup is already gone.
		if(prefs.isCompactMode() && item.getSizes().getUsed() != null) {
			String free = item.getSizes().getFreeHuman();
			if(free == null) {
				free = "";
			}
			free = trimCommonUnit(free.trim(), formattedSize.toString());
			formattedSize = new SpannedString(Html.fromHtml("<font color=\"#aaaaaa\"> f: <b>" + free + "</b>/</font><b>" + formattedSize + "</b>"));
		}
		return formattedSize;
	}

	public void setPreferences(DisplayPrefs prefs) {
		this.prefs = prefs;
	}

	public String percentText(BaseItem item) {
		return item.getSizes().getUsedPercent() + " %";
	}
}
