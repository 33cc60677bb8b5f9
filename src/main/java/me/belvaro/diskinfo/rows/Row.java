/*
 * Holds a label and its value text for one display row.
 */
package me.belvaro.diskinfo.rows;

public class Row {
    String label;
    String value;

    public Row(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
