/*
 * Stand-in for the chart library (MPAndroidChart), which no registry here serves: only what the
 * app calls, drawn plainly.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.Collections;
import java.util.List;

/**
 * What the pie and bar data sets share: their entries, label and colours.
 */
public abstract class DataSet<T> {

    private List<T> entries;
    private String label;
    private List<Integer> colors = Collections.singletonList(ColorTemplate.getHoloBlue());

    protected DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<T> getEntries() {
        return entries;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public String getLabel() {
        return label;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public List<Integer> getColors() {
        return colors;
    }

    /**
     * The colour for the entry at index, the colours repeating when there are more entries.
     */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }
}
