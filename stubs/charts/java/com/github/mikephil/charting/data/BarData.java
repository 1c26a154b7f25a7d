/*
 * Stand-in for the chart library (MPAndroidChart), which no registry here serves: only what the
 * app calls, drawn plainly.
 */
package com.github.mikephil.charting.data;

public class BarData {

    private BarDataSet dataSet;

    public BarData(BarDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public BarDataSet getDataSet() {
        return dataSet;
    }

    public int getEntryCount() {
        return dataSet.getEntryCount();
    }
}
