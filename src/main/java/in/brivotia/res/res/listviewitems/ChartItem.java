package in.brivotia.res.res.listviewitems;

import android.content.Context;
import android.view.View;

/**
 * One chart in the dashboard list. The adapter has 3 view types, so getItemType returns 0, 1 or 2.
 */
public abstract class ChartItem {

    protected static final int TYPE_BARCHART = 0;
    protected static final int TYPE_PIECHART = 1;

    public abstract int getItemType();

    public abstract View getView(int position, View convertView, Context c);
}
