// Replacement for MPAndroidChart's 2.x PieDataSet: the slices' entries, colors and spacing (in dp).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.Collections;
import java.util.List;

public class PieDataSet {
    private final List<Entry> entries;
    private List<Integer> colors = Collections.singletonList(Color.GRAY);
    private float sliceSpace;
    private float selectionShift = 18f;

    /** The label names the set in a legend; the pie's legend lists the x values instead. */
    public PieDataSet(List<Entry> entries, String label) {
        this.entries = entries;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    /** The color of entry i; colors repeat when there are fewer colors than entries. */
    public int getColor(int i) {
        return colors.get(i % colors.size());
    }

    public void setSliceSpace(float sliceSpace) {
        this.sliceSpace = sliceSpace;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setSelectionShift(float selectionShift) {
        this.selectionShift = selectionShift;
    }

    public float getSelectionShift() {
        return selectionShift;
    }
}
