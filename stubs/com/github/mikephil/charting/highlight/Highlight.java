// Stand-in for MPAndroidChart's highlight, which the registries do not serve.
package com.github.mikephil.charting.highlight;

/**
 * Empty here, unlike MPAndroidChart's Highlight, which holds the selected x, y and data set index.
 */
public class Highlight {
}
