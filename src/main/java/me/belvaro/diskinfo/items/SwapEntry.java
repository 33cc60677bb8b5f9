package me.belvaro.diskinfo.items;

import me.belvaro.diskinfo.exceptions.ParseError;
import me.belvaro.diskinfo.util.StringUtils;

public class SwapEntry {
	String device;
	String type;
	long total;
	long used;
	int priority;

	/**
	 * Throws ParseError, carrying the raw line, whenever parseLine rejects it.
	 */
	public SwapEntry(String line) throws ParseError {
		if (!parseLine(line)) {
			throw new ParseError("Failed to parse " + getClass().getSimpleName() + ": " + line);
		}
	}

	/**
	 * Needs at least five whitespace-separated fields: device, type, total, used and priority.
	 * Any extra fields are ignored. Tabs become spaces first, so splitWords sees a single kind of
	 * separator.
	 */
	private boolean parseLine(String line) {
		boolean valid = true;
		line = line.replaceAll("\t", " ");
		String[] elements = StringUtils.splitWords(line);
		try {
			device = elements[0];
			type = elements[1];
			total = Long.parseLong(elements[2]);
			used = Long.parseLong(elements[3]);
			priority = Integer.parseInt(elements[4]);
		} catch (NumberFormatException e) {
			valid = false;
		} catch (IndexOutOfBoundsException e) {
			valid = false;
		} catch (NullPointerException e) {
			valid = false;
		}
		return valid;
	}

	public String getDevice() {
		return device;
	}


	public String getType() {
		return type;
	}

	public long getTotal() {
		return total;
	}

}
