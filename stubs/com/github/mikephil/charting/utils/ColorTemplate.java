// Stand-in for MPAndroidChart's colour templates, which the registries do not serve.
package com.github.mikephil.charting.utils;

public class ColorTemplate {

    /**
     * These values differ from MPAndroidChart's own VORDIPLOM_COLORS, so anything coloured from
     * them will not match the library's colours.
     */
    public static final int[] VORDIPLOM_COLORS = {0xFF4CAF50, 0xFF2196F3, 0xFFFFC107, 0xFFF44336, 0xFF9C27B0};
}
