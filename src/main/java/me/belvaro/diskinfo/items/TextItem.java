/*
 * Wraps a single line of text as an item, passed straight to BaseItem.
 */
package me.belvaro.diskinfo.items;

public class TextItem extends BaseItem {

	public TextItem(String line) {
		super(line);
	}

}
