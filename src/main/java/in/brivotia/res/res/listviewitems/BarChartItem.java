/*
 * Turns a list of WorkStatusForChart rows into one coloured bar data set and shows it, with its
 * label, in a recycled list row. The chart data is built once in the constructor, and getView only
 * binds it to the views.
 */
package in.brivotia.res.res.listviewitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import in.brivotia.res.R;
import in.brivotia.res.res.models.WorkStatusForChart;

import java.util.ArrayList;

public class BarChartItem extends ChartItem {

    private BarData barData;
    private String label;

    public BarChartItem(ArrayList<WorkStatusForChart> list, String label, Context c) {
        this.label = label;
        ArrayList<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // Each bar's x is its position in the list and its y is count1 as a float. For
            // example, the rows [a:3, b:5] become the bars (0,3) and (1,5).
            entries.add(new BarEntry(i, list.get(i).getCount1().floatValue()));
        }
        BarDataSet dataSet = new BarDataSet(entries, label);
        ArrayList<Integer> colors = new ArrayList<>();
        // The bars take their colours from the ColorTemplate palette in order, and the chart
        // library cycles through them when there are more bars than colours.
        for (int color : ColorTemplate.COLORFUL_COLORS) {
            colors.add(color);
        }
        dataSet.setColors(colors);
        barData = new BarData(dataSet);
    }

    @Override
    public int getItemType() {
        return TYPE_BARCHART;
    }

    @Override
    public View getView(int position, View convertView, Context c) {
        ViewHolder holder;
        // Only a fresh row is inflated and looked up. A recycled row reuses its holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(c).inflate(R.layout.list_item_barchart, null);
            holder = new ViewHolder();
            holder.tvLabel = convertView.findViewById(R.id.tv_chart_label);
            holder.chart = convertView.findViewById(R.id.bar_chart);
            // Storing the holder as the view's tag lets later calls skip findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The label and data are set on every call, because a recycled row may have shown a
        // different item before.
        holder.tvLabel.setText(label);
        holder.chart.setData(barData);
        return convertView;
    }

    private static class ViewHolder {
        TextView tvLabel;
        BarChart chart;
    }
}
