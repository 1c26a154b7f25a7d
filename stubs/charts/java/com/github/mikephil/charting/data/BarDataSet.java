/*
 * Stand-in for the chart library (MPAndroidChart), which no registry here serves: only what the
 * app calls, drawn plainly.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }
}
