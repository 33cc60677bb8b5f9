package me.belvaro.diskinfo.items;

/**
 * Adds nothing to BaseItem. It only forwards the raw line to the superclass constructor.
 */
public class LineParser extends BaseItem {

	public LineParser(String line) {
		super(line);
	}

}
