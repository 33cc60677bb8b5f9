package me.belvaro.diskinfo;

/**
 * Styleable attribute arrays that the custom views read.
 */
public final class StyleIds {

    public static final class Styleable {
        /**
         * PieChart's attributes; index 1 is the rotation.
         */
        public static final int[] PieChart = R.styleable.PieChart;
    }
}
