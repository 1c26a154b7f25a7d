/*
 * Builds a dashboard of four charts (two pies, two bar charts) from JSON fetched with Volley,
 * parsed with Gson and drawn with MPAndroidChart. fetchChartData starts four GET requests, each
 * carrying the role, office id and user id stored in shared preferences. Each success caches the
 * raw JSON in DatabaseHelper under its chart key, then passes it to updateListAdapter, which
 * parses it and appends one ChartItem to the ListView adapter. On any failure an offline panel
 * appears. From it, retry clears the list and refetches, and reload clears it and rebuilds the
 * charts from the cached JSON.
 */
package in.brivotia.res.res.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.brivotia.res.R;
import in.brivotia.res.res.PrefManager;
import in.brivotia.res.res.db.DatabaseHelper;
import in.brivotia.res.res.listviewitems.BarChartItem;
import in.brivotia.res.res.listviewitems.ChartItem;
import in.brivotia.res.res.listviewitems.PieChartItem;
import in.brivotia.res.res.models.WorkStatusForChart;
import in.brivotia.res.res.request.VolleyRequestQueueController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DashboardFragment extends Fragment {
    /**
     * Each key names one chart in three roles: the cache key in the database, the branch chosen in
     * updateListAdapter, and the label passed to the chart item.
     */
    public static String KEY_STATUS_WISE_WORK_STATUS = "Status Wise";
    public static String KEY_DISTRICT_WISE_WORK_STATUS = "District Wise";
    public static String KEY_STATUS_WORK_TYPE_WISE = "Status - Work Type Wise";
    public static String KEY_DISTRICT_WISE_WORK_STATUS_BAR = "District Wise Work Status";
    public static String KEY_INSPECTION_SQM = "InspectionSqm";
    /**
     * Backing list handed to ChartDataAdapter; the adapter's add and clear act on this same list,
     * so it holds exactly the charts on screen.
     */
    private ArrayList<ChartItem> listCharts = new ArrayList<ChartItem>();
    /**
     * Last parsed rows for each chart, replaced whenever a response for that key is handled.
     */
    private ArrayList<WorkStatusForChart> statusWiseWorkStatusArrayList = new ArrayList<>();
    private ArrayList<WorkStatusForChart> districtWiseWorkStatusArrayList = new ArrayList<>();
    private ArrayList<WorkStatusForChart> workTypeWiseWorkStatusArrayList = new ArrayList<>();
    private ArrayList<WorkStatusForChart> districtWorkStatusArrayList = new ArrayList<>();
    private View snackbar, rl_internet_not_available_layout, tv_reload_data, tv_retry;
    private ProgressDialog dialog;
    private ChartDataAdapter adapter;
    private SharedPreferences sp;
    private ListView listView1;
    private DatabaseHelper db;

    /**
     * Only inflates and looks up views; loading waits for onActivityCreated, whose click listeners
     * need these views to exist.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_dashboard, container, false);
        listView1 = rootView.findViewById(R.id.listView1);
        snackbar = rootView.findViewById(R.id.layout_dashboard_snackbar);
        rl_internet_not_available_layout = rootView.findViewById(R.id.rl_internet_not_available_layout);
        tv_retry = rootView.findViewById(R.id.tv_retry);
        tv_reload_data = rootView.findViewById(R.id.tv_reload_data);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Database, dialog and preferences are set before setUpAdapter and fetchChartData, because
        // every request reads sp and shows dialog, and every response writes to db and the
        // adapter.
        db = DatabaseHelper.getInstance(getActivity());
        dialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);
        dialog.setMessage(getActivity().getString(R.string.please_wait));
        dialog.setCancelable(false);
        sp = PrefManager.with(getActivity()).getSharedPreferences();
        setUpAdapter();
        fetchChartData();
        tv_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing first matters because addNewChart only appends; without it a retry
                // would show the new charts after the old ones.
                adapter.clear();
                fetchChartData();
                rl_internet_not_available_layout.setVisibility(View.GONE);
            }
        });

        tv_reload_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.clear();
                // Rebuilds the charts from the JSON last cached by saveChartData, with no network
                // call.
                setLocalChartData();
                rl_internet_not_available_layout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Call order sets the on-screen order here, since each chart is appended as soon as it is
     * built.
     */
    private void setLocalChartData() {
        updateListAdapter(KEY_STATUS_WISE_WORK_STATUS, db.getChartData(KEY_STATUS_WISE_WORK_STATUS));
        updateListAdapter(KEY_DISTRICT_WISE_WORK_STATUS, db.getChartData(KEY_DISTRICT_WISE_WORK_STATUS));
        updateListAdapter(KEY_STATUS_WORK_TYPE_WISE, db.getChartData(KEY_STATUS_WORK_TYPE_WISE));
        updateListAdapter(KEY_DISTRICT_WISE_WORK_STATUS_BAR, db.getChartData(KEY_DISTRICT_WISE_WORK_STATUS_BAR));
    }

    private void setUpAdapter() {
        adapter = new ChartDataAdapter(getActivity(), listCharts);
        listView1.setAdapter(adapter);
    }

    /**
     * Builds the query from stored role, office id and user id, falling back to "" and 0 when
     * unset; e.g. role "R", office 4, user 17 gives "?loggedInUserRole=R&officeId=4&userId=17".
     */
    public void getStatusWiseWorkStatus() {
        String loggedInUserRole = sp.getString("loggedInUserRole", "");
        int officeId = sp.getInt("officeId", 0);
        int userId = sp.getInt("userIdInt", 0);
        String url = "https://works.example/statusWiseWorkStatus?loggedInUserRole=" + loggedInUserRole + "&officeId=" + officeId + "&userId=" + userId;
        Log.e("statusWiseWorkStatus", url);
        // The dialog is shared by all four requests that fetchChartData starts back to back, so it
        // is shown only if not already visible.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e("response", response.toString());
                        // Caching comes before drawing, so the reload action can rebuild this
                        // chart later, and a response arriving after the fragment has left its
                        // activity is still saved.
                        db.saveChartData(KEY_STATUS_WISE_WORK_STATUS, response.toString());
                        updateListAdapter(KEY_STATUS_WISE_WORK_STATUS, response.toString());
                        dialog.dismiss();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        VolleyRequestQueueController.responseVolleyErrorHandler(error, snackbar);
                        // Reveals the panel whose retry and reload buttons lead back to
                        // fetchChartData or to the cached data.
                        rl_internet_not_available_layout.setVisibility(View.VISIBLE);
                    }
                });
        // The retry policy is set before queuing, since the queue may dispatch the request at
        // once.
        jsonArrayRequest.setRetryPolicy(VolleyRequestQueueController.getDefaultRetryPolicy());
        VolleyRequestQueueController.getInstance(getActivity()).addToRequestQueue(jsonArrayRequest);

    }

    /**
     * Same flow as getStatusWiseWorkStatus, but it fetches, caches and draws the district pie
     * chart.
     */
    public void getDistrictWiseWorkStatusPie() {
        String loggedInUserRole = sp.getString("loggedInUserRole", "");
        int officeId = sp.getInt("officeId", 0);
        int userId = sp.getInt("userIdInt", 0);
        String url = "https://works.example/districtWisePieChart?loggedInUserRole=" + loggedInUserRole + "&officeId=" + officeId + "&userId=" + userId;
        Log.e("districtWisePieChart", url);
        if (!dialog.isShowing()) {
            dialog.show();
        }
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e("districtWisePieChartR", response.toString());
                        db.saveChartData(KEY_DISTRICT_WISE_WORK_STATUS, response.toString());
                        updateListAdapter(KEY_DISTRICT_WISE_WORK_STATUS, response.toString());
                        dialog.dismiss();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyRequestQueueController.responseVolleyErrorHandler(error, snackbar);
                        dialog.dismiss();
                        rl_internet_not_available_layout.setVisibility(View.VISIBLE);
                    }
                });
        jsonArrayRequest.setRetryPolicy(VolleyRequestQueueController.getDefaultRetryPolicy());
        VolleyRequestQueueController.getInstance(getActivity()).addToRequestQueue(jsonArrayRequest);

    }


    /**
     * Same flow again, for the district bar chart key.
     */
    public void getDistrictWiseWorkStatusBarChart() {
        String loggedInUserRole = sp.getString("loggedInUserRole", "");
        int officeId = sp.getInt("officeId", 0);
        int userId = sp.getInt("userIdInt", 0);
        String url = "https://works.example/districtWiseWorkStatus?loggedInUserRole=" + loggedInUserRole + "&officeId=" + officeId + "&userId=" + userId;
        Log.e("districtWiseWorkStatus", url);
        if (!dialog.isShowing()) {
            dialog.show();
        }
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e("districtWisePieChartR", response.toString());
                        db.saveChartData(KEY_DISTRICT_WISE_WORK_STATUS_BAR, response.toString());
                        updateListAdapter(KEY_DISTRICT_WISE_WORK_STATUS_BAR, response.toString());
                        dialog.dismiss();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyRequestQueueController.responseVolleyErrorHandler(error, snackbar);
                        dialog.dismiss();
                        rl_internet_not_available_layout.setVisibility(View.VISIBLE);
                    }
                });
        jsonArrayRequest.setRetryPolicy(VolleyRequestQueueController.getDefaultRetryPolicy());
        VolleyRequestQueueController.getInstance(getActivity()).addToRequestQueue(jsonArrayRequest);

    }

    /**
     * Same flow for the work-type bar chart; this one passes an empty JSONArray as request body
     * where the other three pass null.
     */
    public void getWorkTypeWiseWorkStatus() {

        String loggedInUserRole = sp.getString("loggedInUserRole", "");
        int officeId = sp.getInt("officeId", 0);
        int userId = sp.getInt("userIdInt", 0);
        String url = "https://works.example/workTypeWiseStatus?loggedInUserRole=" + loggedInUserRole + "&officeId=" + officeId + "&userId=" + userId;
        Log.e("workTypeWiseStatus", url);
        if (!dialog.isShowing()) {
            dialog.show();
        }
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest
                (Request.Method.GET, url, new JSONArray(), new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e("response", response.toString());
                        db.saveChartData(KEY_STATUS_WORK_TYPE_WISE, response.toString());
                        updateListAdapter(KEY_STATUS_WORK_TYPE_WISE, response.toString());
                        dialog.dismiss();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyRequestQueueController.responseVolleyErrorHandler(error, snackbar);
                        dialog.dismiss();
                        rl_internet_not_available_layout.setVisibility(View.VISIBLE);
                    }
                });
        jsonArrayRequest.setRetryPolicy(VolleyRequestQueueController.getDefaultRetryPolicy());
        VolleyRequestQueueController.getInstance(getActivity()).addToRequestQueue(jsonArrayRequest);
    }

    private void updateListAdapter(String key, String response) {
        // A response that arrives after the user left the screen is only cached.
        if (getActivity() == null) {
            return;
        }
        // An empty string adds no chart. Key matching ignores case, and a key matching none of the
        // four branches adds nothing.
        if (!response.isEmpty()) {
            if (key.equalsIgnoreCase(KEY_STATUS_WISE_WORK_STATUS)) {
                // Gson returns null for a body that is the JSON literal null, so a null result is
                // replaced with an empty list before charting.
                statusWiseWorkStatusArrayList = new Gson().fromJson(response, new TypeToken<ArrayList<WorkStatusForChart>>() {
                }.getType());
                if (statusWiseWorkStatusArrayList == null) {
                    statusWiseWorkStatusArrayList = new ArrayList<WorkStatusForChart>();
                }
                // Each branch appends exactly one chart, so four handled responses give four rows,
                // in the order they were handled.
                PieChartItem pieChartItem = new PieChartItem(getActivity(), generateDataPie(statusWiseWorkStatusArrayList, KEY_STATUS_WISE_WORK_STATUS), KEY_STATUS_WISE_WORK_STATUS);
                adapter.addNewChart(pieChartItem);
            } else if (key.equalsIgnoreCase(KEY_DISTRICT_WISE_WORK_STATUS)) {

                districtWiseWorkStatusArrayList = new Gson().fromJson(response, new TypeToken<ArrayList<WorkStatusForChart>>() {
                }.getType());
                if (workTypeWiseWorkStatusArrayList == null) {
                    workTypeWiseWorkStatusArrayList = new ArrayList<WorkStatusForChart>();
                }
                PieChartItem pieChartItem = new PieChartItem(getActivity(), generateDataPie(districtWiseWorkStatusArrayList, KEY_DISTRICT_WISE_WORK_STATUS), KEY_DISTRICT_WISE_WORK_STATUS);
                adapter.addNewChart(pieChartItem);
            } else if (key.equalsIgnoreCase(KEY_STATUS_WORK_TYPE_WISE)) {
                workTypeWiseWorkStatusArrayList = new Gson().fromJson(response, new TypeToken<ArrayList<WorkStatusForChart>>() {
                }.getType());
                if (workTypeWiseWorkStatusArrayList == null) {
                    workTypeWiseWorkStatusArrayList = new ArrayList<WorkStatusForChart>();
                }

                // The two bar keys build BarChartItem straight from the rows; the two pie keys go
                // through generateDataPie first.
                BarChartItem barChartItem = new BarChartItem(workTypeWiseWorkStatusArrayList, KEY_STATUS_WORK_TYPE_WISE, getActivity());
                adapter.addNewChart(barChartItem);
            } else if (key.equalsIgnoreCase(KEY_DISTRICT_WISE_WORK_STATUS_BAR)) {
                districtWorkStatusArrayList = new Gson().fromJson(response, new TypeToken<ArrayList<WorkStatusForChart>>() {
                }.getType());
                if (districtWorkStatusArrayList == null) {
                    districtWorkStatusArrayList = new ArrayList<WorkStatusForChart>();
                }
                BarChartItem barChartItem = new BarChartItem(districtWorkStatusArrayList, KEY_DISTRICT_WISE_WORK_STATUS_BAR, getActivity());
                adapter.addNewChart(barChartItem);
            }
        }
    }

    /**
     * The four requests run concurrently, so charts appear in the order their responses arrive,
     * not in this call order.
     */
    public void fetchChartData() {
        getStatusWiseWorkStatus();
        getDistrictWiseWorkStatusPie();
        getDistrictWiseWorkStatusBarChart();
        getWorkTypeWiseWorkStatus();
    }

    /**
     * Adapter whose rows are ChartItem objects that build their own views.
     */
    private class ChartDataAdapter extends ArrayAdapter<ChartItem> {

        public ChartDataAdapter(Context context, List<ChartItem> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Delegates to the item and passes convertView, so the item can reuse a recycled row
            // of its own type.
            return getItem(position).getView(position, convertView, getContext());
        }

        @Override
        public int getItemViewType(int position) {
            // return the views type
            return getItem(position).getItemType();
        }

        @Override
        public int getViewTypeCount() {
            // ListView needs this count to cover every value getItemViewType can return, or its
            // row recycling breaks.
            return 3; // we have 3 different item-types
        }

        public void addNewChart(ChartItem chartItem) {
            // notifyDataSetChanged makes the ListView redraw with the appended chart.
            super.add(chartItem);
            notifyDataSetChanged();
        }
    }

    /************************************************************************************************
     * CHART LOADING & STYLING
     ************************************************************************************************/
    /**
     * generates a PieChartData object with one DataSet built from the given items
     *
     * @return Pie Data
     */
    private PieData generateDataPie(ArrayList<WorkStatusForChart> arrayList, String label) {
        // A null list is treated as empty, which yields a pie with no slices.
        ArrayList<WorkStatusForChart> dataList = arrayList;
        if (dataList == null) {
            dataList = new ArrayList<WorkStatusForChart>();
        }
        ArrayList<PieEntry> entries1 = new ArrayList<>();


        // one entry per item, labelled with its count and name
        for (WorkStatusForChart chartEntry : dataList) {
            // E.g. name "Pending" with count 12 gives a slice of value 12 labelled "12\nPending",
            // with the count above the name; a null count would throw here.
            String labels = chartEntry.getName();
            String values = chartEntry.getCount1().toString();
            entries1.add(new PieEntry(chartEntry.getCount1().intValue(),
                    values + "\n" + labels));
        }

        PieDataSet ds1 = new PieDataSet(entries1, label);

        ds1.setSliceSpace(3f);
        ds1.setSelectionShift(5f);
        // Palettes are concatenated in order. MPAndroidChart colours slice i with colors[i %
        // size], so slices beyond the list's length reuse colours from the start.
        ArrayList<Integer> colors = new ArrayList<Integer>();

        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());

        ds1.setColors(colors);
        ds1.setValueTextColor(Color.BLACK);
        // These offsets only shape the leader lines drawn to the labels placed outside the slices.
        ds1.setValueLinePart1OffsetPercentage(90.f);
        ds1.setValueLinePart1Length(1f);
        ds1.setValueLinePart2Length(0.2f);
        ds1.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        ds1.setSliceSpace(3f);
        ds1.setColors(colors);

        // The font is read from app assets on each call, which needs a non-null activity;
        // updateListAdapter checks for that before reaching here.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");

        PieData d = new PieData(ds1);
        // The formatter renders slice values with a percent sign; the text size and colour set
        // after it apply to every slice label.
        d.setValueFormatter(new PercentFormatter());
        d.setValueTextSize(10f);
        d.setValueTextColor(Color.BLACK);
        d.setValueTypeface(tf);
        return d;
    }

}
