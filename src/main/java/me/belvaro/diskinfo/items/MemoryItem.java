/*
 * Memory row with a title ("RAM" unless a name is given) and total and free sizes; its summary
 * prints the title and then the size text on an indented line.
 */
package me.belvaro.diskinfo.items;

/**
 * Item representing a memory entry
 *
 */
public class MemoryItem extends BaseItem {

    public MemoryItem(Long totalCap, Long freeCap) {
        super("RAM");
        sizes.set(totalCap, freeCap);
    }

    public MemoryItem(String name, Long totalCap, Long freeCap) {
        super(name);
        sizes.set(totalCap, freeCap);
    }

    @Override
    public String getSummary() {
        StringBuilder br = new StringBuilder();
        br.append(" * ").append(getTitle());
        br.append("\n   ").append(sizes.toString());
        return br.toString();
    }
}
