/*
 * Shows prebuilt pie data and a label in a recycled list row. The caller supplies the PieData, and
 * getView only attaches it to the row's views.
 */
package in.brivotia.res.res.listviewitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;

import in.brivotia.res.R;

public class PieChartItem extends ChartItem {

    private PieData pieData;
    private String label;

    public PieChartItem(Context c, PieData pieData, String label) {
        this.pieData = pieData;
        this.label = label;
    }

    @Override
    public int getItemType() {
        return TYPE_PIECHART;
    }

    @Override
    public View getView(int position, View convertView, Context c) {
        ViewHolder holder;
        // A row is inflated only when the adapter has no view to reuse. Otherwise the holder is
        // read back from the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(c).inflate(R.layout.list_item_piechart, null);
            holder = new ViewHolder();
            holder.tvLabel = convertView.findViewById(R.id.tv_chart_label);
            holder.chart = convertView.findViewById(R.id.pie_chart);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvLabel.setText(label);
        // The data is assigned on every call, because the recycled view may still be showing
        // another item's chart.
        holder.chart.setData(pieData);
        return convertView;
    }

    private static class ViewHolder {
        TextView tvLabel;
        PieChart chart;
    }
}
