/*
 * A named entry shown as a header row; its shared summary frames the name between dashed lines.
 */
package me.belvaro.diskinfo.items;

public class SeparatorItem extends BaseItem {
    public SeparatorItem(String name) {
        super(name);
    }

    @Override
    public String getSummary() {
        return "--------------------------\n " + name + "\n--------------------------";
    }
}
