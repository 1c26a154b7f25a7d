/*
 * Stand-in for the chart library (MPAndroidChart), which no registry here serves: only what the
 * app calls, drawn plainly.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * Draws one bar per entry of its data set, side by side from the bottom, the tallest bar filling
 * the height, in the data set's colours.
 */
public class BarChart extends View {

    private BarData data;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            return;
        }
        BarDataSet dataSet = data.getDataSet();
        float max = 0;
        for (BarEntry entry : dataSet.getEntries()) {
            max = Math.max(max, entry.getY());
        }
        if (max <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - getPaddingTop();
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) dataSet.getEntryCount();
        float barWidth = slot * 0.8f;
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            float barHeight = height * Math.max(0, dataSet.getEntries().get(i).getY()) / max;
            float barLeft = left + i * slot + (slot - barWidth) / 2f;
            paint.setColor(dataSet.getColor(i));
            canvas.drawRect(barLeft, bottom - barHeight, barLeft + barWidth, bottom, paint);
        }
    }
}
