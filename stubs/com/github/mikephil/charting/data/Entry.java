// Stand-in for MPAndroidChart's chart entry, which the registries do not serve.
package com.github.mikephil.charting.data;

/**
 * Empty here, unlike MPAndroidChart's Entry, which holds x and y values with getters.
 */
public class Entry {
}
