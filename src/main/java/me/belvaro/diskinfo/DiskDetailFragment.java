/*
 * Shows the details screen for one item taken from the shared App.peekItems() list. f reads the
 * item position and the two-pane flag from the arguments, and h then looks the item up, fills the
 * parallel label and value lists through populateRows, updates the title and installs a pie chart
 * header and a DetailAdapter on the list. f must run before h: without a position, h finds no
 * item. The label and value lists and the title are static, so every instance shares them and each
 * population rebuilds them. When the item is missing, the host activity either reloads the list or
 * navigates up.
 */
package me.belvaro.diskinfo;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.a.u;
import android.text.Html;
import android.text.SpannedString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.belvaro.diskinfo.customviews.PieChart;
import me.belvaro.diskinfo.items.BaseItem;
import me.belvaro.diskinfo.items.DeviceItem;
import me.belvaro.diskinfo.items.KernelSettings;
import me.belvaro.diskinfo.items.LogicalVolume;
import me.belvaro.diskinfo.items.MemoryItem;
import me.belvaro.diskinfo.items.MountPoint;
import me.belvaro.diskinfo.items.MountableItem;
import me.belvaro.diskinfo.items.Partition;
import me.belvaro.diskinfo.rows.Row;
import me.belvaro.diskinfo.rows.SwapRows;
import me.belvaro.diskinfo.types.DeviceDriver;
import me.belvaro.diskinfo.util.StringUtils;

/**
 * A fragment representing a single Disk detail screen.
 * This fragment is either contained in a {@link ItemListActivity}
 * in two-pane mode or a {@link ItemDetailActivity}.
 */
public class DiskDetailFragment extends u {
	/**
	 * Label column, kept index-aligned with values. It is also the backing list of DetailAdapter,
	 * so populateRows must finish before the adapter is created.
	 */
	private static List<String> labels = new ArrayList<String>();
	private static List<String> values = new ArrayList<String>();

	/**
	 * Heading text used by the pie header and updateTitle. h sets it from the item's label, or
	 * from its info when the label is empty.
	 */
	private static String title;
	/**
	 * Inflated in a and inflated again in bindPieChart; only the second inflation is added to the
	 * list as its header.
	 */
	private View headerView;
	/**
	 * Index into App.peekItems(). A value of -1 means no position was passed, which leaves item
	 * null.
	 */
	private int itemPosition = -1;
	/**
	 * True only when the arguments carry two_pane equal to 1. It decides whether the title is
	 * updated and which activity handles a missing item.
	 */
	private boolean twoPane;

	/**
	 * The item this fragment is presenting.
	 */
	private BaseItem item = null;

	/**
	 * Appends to both lists together, so index i in labels always pairs with index i in values, as
	 * DetailAdapter expects.
	 */
	private void addRow(String label, String value) {
		labels.add(label);
		values.add(value);
	}

	/**
	 * Same pairing as addRow, applied to each Row in the order the list gives them.
	 */
	private void addRows(List<Row> rows) {
		for(Row row: rows) {
			labels.add(row.getLabel());
			values.add(row.getValue());
		}
	}

	/**
	 * Populates labels and values with details data
	 */
	private void populateRows() {
		// The lists are static, so clearing them first stops rows from a previously shown item
		// from surviving.
		labels.clear();
		values.clear();
		// Plain memory items get no rows, and only KernelSettings among memory items passes, so
		// plain memory items show just the pie header. A null item also leaves the lists empty.
		if(item != null && (!(item instanceof MemoryItem) || item instanceof KernelSettings)) {
			Resources resources = e().getResources();

			if(item instanceof Partition && ((Partition) item).hasCryptBlockName()) {
				addRow(resources.getString(R.string.encrypted), resources.getString(R.string.yes));
				addRow(resources.getString(R.string.encryptedBlockdev), ((Partition) item).getCryptBlockName());
			}


			// name2 stays empty for anything but a Partition, so the name2 checks below have no
			// effect for other item types.
			String name2 = "";
			if(item instanceof Partition) {
				name2 = ((Partition) item).name2;
			}
			String fs = "";
			// Mounted items and mount points get mount rows. Other items get only a total size
			// row, and only when the total is not -1 and the item is not KernelSettings.
			if((item instanceof MountableItem && ((MountableItem) item).hasMounts()) || item instanceof MountPoint) {
				String paths = item.getInfo();
				// A comma after the first character means several paths, e.g. "/data,/cache" takes
				// the plural label. No comma, or a comma only at index 0, takes the singular one.
				if(paths.indexOf(',') > 0) {
					addRow(resources.getString(R.string.mount_paths), paths);
				} else {
					addRow(resources.getString(R.string.mount_path), paths);
				}

				fs = item.getDetail();
				// Outside the package name compared here, a fuseblk filesystem gets the
				// more-details note appended. Inside it, a differing name2 is appended instead,
				// e.g. fs "vfat" with name2 "msdos" gives "vfat (msdos)".
				if(!e().getPackageName().equals("me.belvaro.diskinfo.pro")) {
					if(fs.equals("fuseblk")) {
						fs = fs + " (" + resources.getString(R.string.more_details_in_pro) + ")";  
					}
				} else if(name2.length() > 0 && !name2.equals(fs)) {
					fs = fs + " (" + name2 + ")";
				}
				addRow(resources.getString(R.string.mount_filesystem), fs);

				// The footer holds the mount mode: ro and rw become localized text, null becomes
				// empty, and any other value is shown unchanged.
				String type = item.getFooter();
				if(type == null) {
					type = "";
				} else if(type.equals("ro")) {
					type = resources.getString(R.string.readonly);
				} else if(type.equals("rw")) {
					type = resources.getString(R.string.readwrite);
				}
				addRow(resources.getString(R.string.mount_type), type);

				if(item instanceof MountableItem) {
					addRow(resources.getString(R.string.blksize), ((MountableItem) item).getFormattedSize());
				}
			} else if(!(item instanceof KernelSettings) && item.getSizes().getTotal() != -1) {
				addRow(resources.getString(R.string.total_long), item.getSizes().getTotalHuman());
			}

			if(item instanceof Partition) {
				// add swap & name2 if available
				if(((Partition) item).getSwap()) {
					addRow(resources.getString(R.string.swap_partition), resources.getString(R.string.yes));
				}

				// fs is still empty when the mount branch was skipped or the detail was empty; in
				// that case name2 becomes the filesystem row.
				if(fs.length() == 0 && name2.length() > 0) {
					// we have no fs from file but we have in kernel
					addRow(resources.getString(R.string.mount_filesystem), name2);
				}

				String name = item.getName();
				String nickname = ((Partition) item).getNickname();
				String label = ((Partition) item).getLabel();

				addRow(resources.getString(R.string.partition_name_label), name);
				// The nickname row is skipped when the nickname is empty or matches the label
				// ignoring case. The label row is skipped when the label is empty or equals the
				// name, so the same text is not listed twice.
				if(!nickname.equals("") && !nickname.equalsIgnoreCase(label)) {
					addRow(resources.getString(R.string.partition_nickname_label), nickname);
				}
				if(label.length() > 0 && !label.equals(name)) {
					addRow(resources.getString(R.string.partition_label), label);
				}
				addRow(resources.getString(R.string.partition_number_label), ((Partition) item).getNumber().toString());
				addRow(resources.getString(R.string.partition_type_label), ((Partition) item).getType().toString());

				DeviceItem device = ((Partition) item).getDevice();
				if(device != null) {
					if(!"unknown".equals(device.getTitle())) {
						String deviceTitle = device.getTitle();
						if(deviceTitle == null) {
							deviceTitle = "";
						} else {
							// some titles contain vendor or other details which are also shown in details screen
							int i = deviceTitle.indexOf("(");
							// A '(' before the last two characters is treated as a trailing
							// detail. Cutting at i - 1 also drops the space before it, e.g. "Disk
							// (Vendor)" has i = 5 and becomes "Disk".
							if(i != -1 && i < deviceTitle.length() - 2) {
								// (xyz) is at the end, let's remove it
								deviceTitle = deviceTitle.substring(0, i - 1);
							}
						}
						// The real name is appended only when getName is non-null and not
						// "unknown".
						if(device.getName() != null && !device.getName().equals("unknown")) {
							deviceTitle = deviceTitle + " (" + device.getRealName() + ")";
						}
						addRow(resources.getString(R.string.device_label), deviceTitle);
					}

					// Device fields that are null or "unknown" produce no row.
					if(hasValue(device.getType()))
						addRow(resources.getString(R.string.device_type_label), device.getType());

					// The further hardware fields are listed only under the package name compared
					// here.
					if(e().getPackageName().equals("me.belvaro.diskinfo.pro")) {
						if(hasValue(device.getVendor()))
							addRow(resources.getString(R.string.device_vendor_label), device.getVendor());
						if(hasValue(device.getModel()))
							addRow(resources.getString(R.string.device_model_label), device.getModel());
						if(hasValue(device.getCsd()))
							addRow(resources.getString(R.string.device_csd_label), device.getCsd());
						if(hasValue(device.getCid()))
							addRow(resources.getString(R.string.device_cid_label), device.getCid());
						if(hasValue(device.getFwrev()))
							addRow(resources.getString(R.string.device_fwrev_label), device.getFwrev());
						if(hasValue(device.getHwrev()))
							addRow(resources.getString(R.string.device_hwrev_label), device.getHwrev());
						if(hasValue(device.getManfid()))
							addRow(resources.getString(R.string.device_manfid_label), device.getManfid());
						if(hasValue(device.getOemid()))
							addRow(resources.getString(R.string.device_oemid_label), device.getOemid());
						if(hasValue(device.getDate()))
							addRow(resources.getString(R.string.device_date_label), device.getDate());
						if(hasValue(device.getSerial()))
							addRow(resources.getString(R.string.device_serial_label), device.getSerial());
						if(hasValue(device.getDevName()))
							addRow(resources.getString(R.string.device_name2_label), device.getDevName());
					}
				}

				if(((Partition) item).hasLvmVg()) {
					addRow("Hosts Volume Group:", ((Partition) item).getLvmVg());
				}

			} else if(item instanceof KernelSettings) {
				// KernelSettings rows come from SwapRows and are appended in the order it returns
				// them.
				addRows(new SwapRows(resources, (KernelSettings) item).getRows());
			}
			// Checked separately from the chain above, so logical volume rows come after whatever
			// that chain added.
			if(item instanceof LogicalVolume) {
				addRow(resources.getString(R.string.lvm_vg), ((LogicalVolume) item).getVgName());
				addRow(resources.getString(R.string.lvm_attrs), ((LogicalVolume) item).getAttributes());
			}
		}
	}

	/**
	 * Inflates a fresh header and writes the bold title into it. Then it either fills the size
	 * texts and pie slices, or hides the chart widgets when the item has no used size.
	 */
	private void bindPieChart() {
		headerView = View.inflate(e(), R.layout.details_pie_chart, null);

		TextView header = (TextView) headerView.findViewById(R.id.details_header);
		if(header != null) {
			String name = "";
			if(null != item) {
				name = item.getName();
			}
			// The name is added in parentheses only when it is non-empty and differs from the
			// title, e.g. title "Data" with name "sda1" gives "Data (sda1)".
			if(StringUtils.isNotEmpty(name) && !name.equals(DiskDetailFragment.title)) {
				header.setText(new SpannedString(Html.fromHtml("<b>" + DiskDetailFragment.title + "</b> (" + name + ")")));
			} else {
				header.setText(new SpannedString(Html.fromHtml("<b>" + DiskDetailFragment.title + "</b>")));
			}
		}
		PieChart pie = (PieChart) headerView.findViewById(R.id.details_pie);
		TableLayout pieLegend = (TableLayout) headerView.findViewById(R.id.details_pie_legend);
		TextView pieText = (TextView) headerView.findViewById(R.id.piePercentage);
		TextView pieText2 = (TextView) headerView.findViewById(R.id.piePercentage2);
		TextView usedIcon;

		if(item != null && item.getSizes().getUsed() != null) {
			TextView totalText = (TextView) headerView.findViewById(R.id.details_total);
			usedIcon = (TextView) headerView.findViewById(R.id.details_used_icon);
			TextView usedText = (TextView) headerView.findViewById(R.id.details_used);
			TextView freeText = (TextView) headerView.findViewById(R.id.details_free);
			TextView usedText2 = (TextView) headerView.findViewById(R.id.details_used_b);
			TextView freeText2 = (TextView) headerView.findViewById(R.id.details_free_b);
			TextView totalText2 = (TextView) headerView.findViewById(R.id.details_total_b);

			int usedColor, usedColorEnd;
			Resources res = f();

			// The exact byte texts are null-checked because the layout may lack them; the
			// human-readable texts below are set without a check.
			if(usedText2 != null) {
				usedText2.setText("(" + item.getSizes().getUsedBytes() + ")");
			}
			if(freeText2 != null) {
				freeText2.setText("(" + item.getSizes().getFreeBytes() + ")");
			}
			if(totalText2 != null) {
				totalText2.setText("(" + item.getSizes().getTotalBytes() + ")");
			}


			totalText.setText(item.getSizes().getTotalHuman());
			usedText.setText(item.getSizes().getUsedHuman());
			freeText.setText(item.getSizes().getFreeHuman());
			pieText.setText(item.getSizes().getUsedPercent() + "%");

			// Free is added before the color choice; Used is added last, using the chosen color
			// pair.
			pie.addSlice("Free", item.getSizes().getFree(), res.getColor(R.color.available2), res.getColor(R.color.available));
			// The first matching case wins: memory or kernel settings, then device-mapper
			// partitions or any mount point (&& binds tighter than ||), then LVM members, then
			// encrypted partitions, then the default.
			if(item instanceof MemoryItem || item instanceof KernelSettings) {
				usedColor = res.getColor(R.color.occupied_mem);
				usedColorEnd = res.getColor(R.color.occupied_mem_end);
				Drawable memoryIcon = res.getDrawable(R.drawable.used_icon_mem);
				usedIcon.setCompoundDrawablesWithIntrinsicBounds(memoryIcon, null, null, null);
			} else if(item instanceof Partition && ((Partition) item).getType() == DeviceDriver.DM || item instanceof MountPoint) {
				usedColor = res.getColor(R.color.occupied_dm);
				usedColorEnd = res.getColor(R.color.occupied_dm_end);
				Drawable dmIcon = res.getDrawable(R.drawable.used_icon_dm);
				usedIcon.setCompoundDrawablesWithIntrinsicBounds(dmIcon, null, null, null);
			} else if(item instanceof Partition && ((Partition) item).hasLvmVg()) {
				usedColor = res.getColor(R.color.occupied_lv);
				usedColorEnd = res.getColor(R.color.occupied_lv_end);
				Drawable lvmIcon = res.getDrawable(R.drawable.used_icon_lv);
				usedIcon.setCompoundDrawablesWithIntrinsicBounds(lvmIcon, null, null, null);
			} else if(item instanceof Partition && ((Partition) item).hasCryptBlockName()) {
				usedColor = res.getColor(R.color.occupied_crypt);
				usedColorEnd = res.getColor(R.color.occupied_crypt_end);
				Drawable cryptIcon = res.getDrawable(R.drawable.used_icon_crypt);
				usedIcon.setCompoundDrawablesWithIntrinsicBounds(cryptIcon, null, null, null);
			} else {
				usedColor = res.getColor(R.color.occupied);
				usedColorEnd = res.getColor(R.color.occupied_end);
				Drawable usedDrawable = res.getDrawable(R.drawable.used_icon);
				usedIcon.setCompoundDrawablesWithIntrinsicBounds(usedDrawable, null, null, null);
			}
			if(item.getSizes().getUsed() != null) {
				pie.addSlice("Used", item.getSizes().getUsed(), usedColor, usedColorEnd);
			}
		} else {
			// With no used size, the chart, legend and both percentage texts are hidden, but the
			// header title stays.
			pie.setVisibility(View.GONE);
			pieLegend.setVisibility(View.GONE);
			pieText.setVisibility(View.GONE);
			pieText2.setVisibility(View.GONE);
		}

	}

	/**
	 * Acts only in single-pane mode and only when the host returns a bar object. The name is
	 * passed on only when it is non-empty and differs from the title, the same rule the pie header
	 * uses.
	 */
	private void updateTitle() {
		if(!twoPane) {
			android.support.v7.app.a bar = ((android.support.v7.app.c) e()).f();
			if(bar != null) {
				bar.a(title);
				String name = "";
				if(null != item) {
					name = item.getName();
				}
				if(StringUtils.isNotEmpty(name) && !name.equals(title)) {
					bar.b(name);
				}
			}
		}
	}

	/**
	 * Treats null and the literal "unknown" alike as no value.
	 */
	private boolean hasValue(String value) {
		return value != null && !value.equals("unknown");
	}

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public DiskDetailFragment() {
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		headerView = View.inflate(e(), R.layout.details_pie_chart, null);
		return super.a(inflater, container, savedInstanceState);
	}

	@Override
	public void f(Bundle savedInstanceState) {
		super.f(savedInstanceState);

		// Both keys are optional. Without item_position the position stays -1 and h finds no item;
		// two_pane is stored as an int, where 1 means true.
		if(b().containsKey("item_position")) {
			itemPosition = b().getInt("item_position");
		}
		if(b().containsKey("two_pane")) {
			twoPane = b().getInt("two_pane") == 1;
		}
    }

	@Override
	public void h(Bundle savedInstanceState) {
		super.h(savedInstanceState);

		if(itemPosition != -1) {
			List<BaseItem> items = App.peekItems();
			// The position is checked against the current list size, so a shorter list leaves item
			// null and takes the missing-item path.
			if (items != null && items.size() > itemPosition) {
				item = items.get(itemPosition);
			}
		}
		if(item != null) {

			populateRows();

			title = item.getLabel(false, true);
			// Falls back to the item's info when the label is null or empty.
			if(!StringUtils.isNotEmpty(title)) {
				title = item.getInfo();
			}
			updateTitle();
			ListView listView = Z();
			if(listView != null) {
				bindPieChart();
				a((ListAdapter)null);
				// The header built by bindPieChart is added to the list before the DetailAdapter
				// is installed.
				listView.addHeaderView(headerView);
				listView.setBackgroundColor(f().getColor(R.color.details_background));
				GradientDrawable gd = new GradientDrawable(
						GradientDrawable.Orientation.RIGHT_LEFT,
						new int[] {0xFF555555, 0xFF666666, 0xFF555555});
				listView.setDivider(gd);
				listView.setDividerHeight(1);
				listView.setCacheColorHint(0);
				listView.setClipToPadding(false);
				listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);

				a(new DetailAdapter());

				// apply padding
				int realpadding = (int) (8 * f().getDisplayMetrics().density + 0.5f);
				listView.setPadding(realpadding, realpadding, realpadding, realpadding);

				listView.setSelector(android.R.color.transparent);
			}
		} else {
			// item does not exist, show list again
			if(twoPane) {
				((ItemListActivity) e()).reloadList();
			} else {
				((ItemDetailActivity) e()).navigateUp();
			}

		}
	}

	@Override
	public void q() {
		a((ListAdapter)null);
		super.q();
	}

	/**
	 * List adapter showing the detail labels together with their values.
	 */
	class DetailAdapter extends ArrayAdapter<String> {

		/**
		 * Backed directly by the static labels list, so the row count follows labels and
		 * ArrayAdapter writes each label into R.id.label.
		 */
		public DetailAdapter() {
			super(e(), R.layout.details_row, R.id.label, labels);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ArrayAdapter fills in the label, and the value at the same index is set here. The
			// holder is cached in the view tag, so recycled rows skip the findViewById lookup.
			View view = super.getView(position, convertView, parent);
			ValueHolder holder = (ValueHolder) view.getTag();
			if(holder == null) {
				holder = new ValueHolder(view);
				view.setTag(holder);
			}
			holder.valueView.setText(values.get(position));
			return view;
		}

		class ValueHolder {
			TextView valueView = null;

			ValueHolder(View row) {
				valueView = (TextView) row.findViewById(R.id.value);
			}
		}
	}
}
