/*
 * Adapts a list of BaseItem rows for an Android list, choosing one of six row layouts per item and
 * filling it from the item's sizes. getItemViewType classifies each position. getView inflates the
 * layout for that type on first use, caches its views in a ViewHolder kept as the row tag, then
 * binds text through the SummaryFormatter and sets the usage bar. The formatter and compactMode
 * come from display preferences loaded in the constructor and reloaded by updateSettings. Because
 * compactMode feeds the type choice, rows take up a changed setting only when they are next bound.
 */
package me.belvaro.diskinfo;

import android.content.Context;
import android.graphics.Rect;
import android.text.Html;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import me.belvaro.diskinfo.types.DeviceDriver;
import me.belvaro.diskinfo.util.SizeParser;
import me.belvaro.diskinfo.items.BaseItem;
import me.belvaro.diskinfo.items.DeviceItem;
import me.belvaro.diskinfo.items.TextItem;
import me.belvaro.diskinfo.items.LogicalVolume;
import me.belvaro.diskinfo.items.MemoryItem;
import me.belvaro.diskinfo.items.MountPoint;
import me.belvaro.diskinfo.items.MountableItem;
import me.belvaro.diskinfo.items.Partition;
import me.belvaro.diskinfo.items.SeparatorItem;
import me.belvaro.diskinfo.items.UbiMountItem;
import me.belvaro.diskinfo.preferences.DisplayPrefs;


public class ItemListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<BaseItem> items;
    private SummaryFormatter formatter;
    /**
     * Cached copy of the formatter's compact setting. It is written by the constructor and
     * updateSettings, and read by getItemViewType, bindLabels and getView.
     */
    private boolean compactMode;

    public ItemListAdapter(Context context, List<BaseItem> items) {
        this.context = context;
        this.items = items;
        // With a null context, the inflater and formatter stay null and compactMode stays false,
        // so updateSettings then does nothing.
        if (this.context != null) {
            this.inflater = LayoutInflater.from(this.context);
            this.formatter = SummaryFormatter.create(DisplayPrefs.load(context));
            this.compactMode = formatter.isCompactMode();
        } else {
            Log.e("ItemListAdapter", "Context is null...");
        }
    }

    /**
     * Reloads display preferences into the existing formatter rather than creating a new one, then
     * copies its compact flag.
     */
    public void updateSettings(Context context) {
        if (formatter != null){
            this.formatter.setPreferences(DisplayPrefs.load(context));
            this.compactMode = formatter.isCompactMode();
        }
    }

    public int getCount() {
        return this.items.size();
    }

    /**
     * An out-of-range position gives null instead of an exception.
     */
    public Object getItem(int position) {
        Object obj = null;
        try {
            obj = this.items.get(position);
        } catch (IndexOutOfBoundsException localIndexOutOfBoundsException) {
        }
        return obj;
    }

    /**
     * The position itself serves as the id, so an item's id changes when rows before it are added
     * or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Maps a position to a layout type: 0 header, 1 full usage row, 2 unmounted partition, 3
     * compact row, 4 logical-volume row, 5 plain text. Out-of-range positions, null items and item
     * classes not listed here all fall back to 1.
     */
    public int getItemViewType(int position) {
        int itemViewType = 1; //regular
        BaseItem baseItem;
        try {
            baseItem = this.items.get(position);
        } catch (IndexOutOfBoundsException localIndexOutOfBoundsException) {
            return itemViewType;
        }
        if (baseItem != null) {
            if ((baseItem instanceof SeparatorItem) || (baseItem instanceof DeviceItem)) {
                itemViewType = 0; //header
            } else if (baseItem instanceof Partition) {
                // For example, a Partition in a volume group gives 3 in compact mode and 4
                // otherwise.
                itemViewType = itemViewType(baseItem, compactMode);
            } else if ((baseItem instanceof MemoryItem) || (baseItem instanceof LogicalVolume)
                    || (baseItem instanceof MountPoint) || (baseItem instanceof UbiMountItem)) {
                itemViewType = compactMode ? 3 : 1;
            } else if (baseItem instanceof TextItem) {
                itemViewType = 5;
            }
        }
        return itemViewType;
    }

    /**
     * The item must be a Partition, or the cast fails. Volume-group membership is tested first, so
     * a mounted partition in a volume group still gets 4 (or 3 when compact). An unmounted swap
     * partition counts as in use only when its free size is known; with a null free size it gets
     * 2, which is returned even in compact mode.
     */
    protected static int itemViewType(BaseItem baseItem, boolean compactMode) {
        if (((Partition) baseItem).hasLvmVg()) {
            return compactMode ? 3 : 4; //logical volume
        } else if ((((Partition) baseItem).isMounted()) || ((((Partition) baseItem).getSwap()) && baseItem.getSizes().getFree() != null)) {
            return compactMode ? 3 : 1; //partition/swap
        } else {
            return 2; //unmounted
        }
    }

    /**
     * The percentage is written only in compact mode and only when the holder has a percentage
     * view, which only the compact layout sets.
     */
    private void bindLabels(ViewHolder viewHolder, BaseItem item){
        viewHolder.nameView.setText(formatter.format(item));
        viewHolder.sizeView.setText(formatter.formatSize(item));
        if (!compactMode || viewHolder.percentageView == null) {
            return;
        }
        viewHolder.percentageView.setText(formatter.percentText(item));
    }

    /**
     * Fills the used and free lines, which only full-size holders have. When the package name
     * equals the literal and the item is a mounted MountableItem (or subclass) with mounts, the
     * size, free and used views get fixed resource strings instead of figures. Otherwise used and
     * free are shown in bold through HTML, and a null free size blanks the free line.
     */
    private void bindUsage(ViewHolder viewHolder, BaseItem item){
        if (context.getPackageName().equals("me.belvaro.diskinfo") && MountableItem.class.isAssignableFrom(item.getClass()) && ((MountableItem) item).hasMounts() && ((MountableItem) item).isMounted()) {
            viewHolder.sizeView.setText(context.getString(R.string.root_mount));
            viewHolder.freeView.setText(context.getString(R.string.root_mounts_in_pro_only));
            viewHolder.usedView.setText("");
        } else {
            // A null used size shows the unknown-size text instead of a usage figure.
            if (item.getSizes().getUsed() == null){
                viewHolder.usedView.setText(context.getString(R.string.unknown_size));
            } else {
                viewHolder.usedView.setText(Html.fromHtml("<b>"+item.getSizes().getUsedHuman()+"</b> "+context.getString(R.string.used)));
            }
            if (item.getSizes().getFree() == null){
                viewHolder.freeView.setText("");
            } else {
                viewHolder.freeView.setText(Html.fromHtml("<b>"+item.getSizes().getFreeHuman()+"</b> "+context.getString(R.string.free)));
            }
        }
    }

    /**
     * Reuses the holder tagged on convertView when one is passed. Otherwise it inflates the layout
     * for this position's type and looks up only the views that layout has, so a holder built for
     * one type has null fields for the others.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        int itemType = getItemViewType(position);
        ViewHolder viewHolder;
        if (rowView == null) {
            viewHolder = new ViewHolder(); //create new holder
            switch (itemType) {
                case 0:
                    rowView = this.inflater.inflate(R.layout.item_header, null);
                    assert rowView != null;
                    viewHolder.nameView = ((TextView)rowView.findViewById(R.id.hdr_title));
                    break;
                // Types 1 and 4 share the full layout and differ only in binding.
                case 1: //regular item
                case 4: //logical volume
                    rowView = this.inflater.inflate(R.layout.item_mounted_partition, null);
                    assert rowView != null;
                    viewHolder.nameView = ((TextView)rowView.findViewById(R.id.name));
                    viewHolder.sizeView = ((TextView)rowView.findViewById(R.id.size));
                    viewHolder.usedView = ((TextView)rowView.findViewById(R.id.used));
                    viewHolder.freeView = ((TextView)rowView.findViewById(R.id.available));
                    viewHolder.progressBar = ((ProgressBar)rowView.findViewById(R.id.progress));
                    break;
                case 3: // compact instance
                    rowView = this.inflater.inflate(R.layout.item_mounted_partition_compact, null);
                    assert rowView != null;
                    viewHolder.sizeView = ((TextView) rowView.findViewById(R.id.size));
                    viewHolder.percentageView = ((TextView) rowView.findViewById(R.id.percentage));
                    viewHolder.nameView = ((TextView)rowView.findViewById(R.id.name));
                    viewHolder.progressBar = ((ProgressBar)rowView.findViewById(R.id.progress));
                    break;
                case 2: //unmounted partition
                    rowView = this.inflater.inflate(R.layout.item_unmounted_partition, null);
                    assert rowView != null;
                    viewHolder.nameView = ((TextView)rowView.findViewById(R.id.name));
                    viewHolder.sizeView = ((TextView)rowView.findViewById(R.id.size));
                    viewHolder.progressBar = ((ProgressBar)rowView.findViewById(R.id.progress));
                    break;
                case 5:
                    rowView = this.inflater.inflate(R.layout.item_text, null);
                    assert rowView != null;
                    viewHolder.nameView = ((TextView)rowView.findViewById(R.id.text));
                    break;
            }
        } else {
            // A recycled row is taken to have been built for the same type, because the list hands
            // back views by the type getItemViewType reported.
            viewHolder = (ViewHolder) rowView.getTag();
        }

        if (rowView != null) {
            rowView.setTag(viewHolder); //save viewHolder
        }

        // An index error during binding is logged, and the row is returned without new data.
        try {
            BaseItem item = this.items.get(position);

            if (item != null) {
                switch (itemType) {
                    case 1: //regular item
                    case 4: //logical volume
                    case 3: //compact item
                        bindLabels(viewHolder, item);
                        // Compact holders lack used and free views, so usage text is bound only
                        // for types 1 and 4.
                        if (itemType != 3){
                            bindUsage(viewHolder, item);
                        }

                        // The bar's bounds are saved before its drawable may be replaced, because
                        // a newly loaded drawable has no size. They are applied to the final
                        // drawable at the end.
                        Rect bounds = viewHolder.progressBar.getProgressDrawable().getBounds();

                        // For logical-volume rows, the used line is overwritten with the
                        // volume-group name in bold.
                        if (itemType == 4) {
                            if (!compactMode){
                                viewHolder.usedView.setText(Html.fromHtml(String.format(context.getString(R.string.lvm_partition_vg), "<b>" + ((Partition) item).getLvmVg() + "</b>")));
                            }
                            viewHolder.progressBar.setProgressDrawable(this.context.getResources().getDrawable(R.drawable.space_usage_bar_lv));
                        }

                        // The returned pair is read as (max, progress) and is computed from the
                        // total and free sizes.
                        Pair progress = SizeParser.computeProgress(item.getSizes().getTotal(), item.getSizes().getFree());
                        viewHolder.progressBar.setMax((Integer)progress.first);
                        viewHolder.progressBar.setProgress((Integer) progress.second);
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        // The drawable is picked by item kind in this order: memory, volume-group
                        // partition, device-mapper partition, partition with a crypt block name,
                        // mount point, then the default bar. Because of that order, a volume-group
                        // partition never gets the device-mapper bar.
                        if ((item instanceof MemoryItem)) {
                            viewHolder.progressBar.setProgressDrawable(this.context.getResources().getDrawable(R.drawable.space_usage_bar_mem));
                        } else if ((item instanceof Partition)) {
                            if (((Partition) item).hasLvmVg()) {
                                viewHolder.progressBar.setProgressDrawable(this.context.getResources().getDrawable(R.drawable.space_usage_bar_lv));
                            } else if (((Partition) item).getType().equals(DeviceDriver.DM)) {
                                viewHolder.progressBar.setProgressDrawable(this.context.getResources().getDrawable(R.drawable.space_usage_bar_dm));
                            } else if (((Partition) item).hasCryptBlockName()){
                                viewHolder.progressBar.setProgressDrawable(this.context.getResources().getDrawable(R.drawable.space_usage_bar_crypt));
                            } else {
                                viewHolder.progressBar.setProgressDrawable(this.context.getResources().getDrawable(R.drawable.space_usage_bar));
                            }
                        } else if ((item instanceof MountPoint)) {
                            viewHolder.progressBar.setProgressDrawable(this.context.getResources().getDrawable(R.drawable.space_usage_bar_dm));
                        } else {
                            viewHolder.progressBar.setProgressDrawable(this.context.getResources().getDrawable(R.drawable.space_usage_bar));
                        }
                        // Setting a different value and then the real one forces a redraw with the
                        // new drawable, since ProgressBar skips a setProgress call whose value is
                        // unchanged.
                        viewHolder.progressBar.setProgress((Integer) progress.second+1);
                        viewHolder.progressBar.setProgress((Integer) progress.second);
                        viewHolder.progressBar.getProgressDrawable().setBounds(bounds);
                        break;
                    // Unmounted rows show only name and size; the progress bar that was looked up
                    // is left as inflated.
                    case 2: //unmounted partition case
                        bindLabels(viewHolder, item);
                        break;
                    case 0: //header
                        viewHolder.nameView.setText(item.getTitle());
                        break;
                    case 5:
                        viewHolder.nameView.setText(item.getName());
                        break;
                }
            }

        } catch (IndexOutOfBoundsException localIndexOutOfBoundsException) {
            Log.e("ItemListAdapter", localIndexOutOfBoundsException.getMessage());
        }

        return rowView;
    }

    /**
     * Must match the number of distinct values getItemViewType can return, 0 through 5.
     */
    public int getViewTypeCount() {
        return 6;
    }

    /**
     * Header and text rows report as disabled, so the list does not treat them as clickable.
     */
    public boolean isEnabled(int position) {
        return getItemViewType(position) != 0 && getItemViewType(position) != 5;
    }

    /**
     * Per-row cache of view lookups. Which fields are set depends on the layout type that created
     * it; the rest stay null.
     */
    static class ViewHolder {
        TextView nameView;
        TextView sizeView;
        TextView usedView;
        TextView freeView;
        ProgressBar progressBar;
        TextView percentageView;
    }
}
