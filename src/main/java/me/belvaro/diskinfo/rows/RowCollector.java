/*
 * Base class for building label/value rows that silently drops absent values. Integer values that
 * are null or equal to BaseItem.UNKNOWN_INT are skipped.
 */
package me.belvaro.diskinfo.rows;

import java.util.ArrayList;
import java.util.List;

import me.belvaro.diskinfo.items.BaseItem;

public class RowCollector {

    List<Row> rows;

    public RowCollector() {
        rows = new ArrayList<Row>();
    }

    protected void addRow(String label, Integer value) {
        if (value != null && !value.equals(BaseItem.UNKNOWN_INT))
            rows.add(new Row(label, value.toString()));
    }

    protected void addRow(String label, String value) {
        // Null or empty values add no row, and a null label becomes an empty string.
        if (value != null && value.length() > 0) {
            if (label == null) label = "";
            rows.add(new Row(label, value));
        }
    }
}
