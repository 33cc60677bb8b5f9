/*
 * Base row type holding a name and a SizeInfo for total, used and free sizes. Title, summary and
 * label all return the name, while info, detail and footer return empty strings, so subclasses
 * override only what they need.
 */
package me.belvaro.diskinfo.items;

import me.belvaro.diskinfo.size.SizeInfo;

public class BaseItem {
    public static final Long UNKNOWN_LONG = -1L;
    public static final Integer UNKNOWN_INT = -1;

    protected SizeInfo sizes;
    protected String name;

    public BaseItem(String name){
        this.name = name;
        this.initSizes();
    }

    /**
     * Runs from the constructor, so an override executes before the subclass's own field
     * initializers and must not rely on them.
     */
    protected void initSizes(){
        this.sizes = new SizeInfo();
    }

    public String getTitle(){
        return this.name;
    }

    public String getInfo(){
        return "";
    }

    public String getDetail(){
        return "";
    }

    public String getFooter(){
        return "";
    }

    public String getSummary(){
        return this.name;
    }

    /**
     * Both flags are ignored here, and the name is returned unchanged.
     */
    public String getLabel(boolean includeFileSystem, boolean includeType){
        return this.name;
    }

    public void setName(String name){
        this.name = name;
    }

    public void setTotalSize(long totalSize) {
        this.sizes.setTotal(totalSize);
    }

    public SizeInfo getSizes(){
        return this.sizes;
    }

    public void setFreeSize(long free){
        this.sizes.setFree(free);
    }

    public void setUsedSize(long used){
        this.sizes.setUsed(used);
    }

    public String getName(){
        return this.name;
    }

    @Override
    public String toString() {
        return "BaseItem{" +
                "name='" + name + '\'' +
                ", totalSize=" + this.sizes.getTotal() +
                ", used=" + this.sizes.getUsed() +
                ", free=" + this.sizes.getFree() +
                '}';
    }
}
