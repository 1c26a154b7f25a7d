package in.brivotia.res;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View.MeasureSpec;
import android.view.View;
import android.widget.ListView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import in.brivotia.res.res.activity.PagerActivity;
import in.brivotia.res.res.db.DatabaseHelper;
import in.brivotia.res.res.fragments.DashboardFragment;

import stubserver.InspectionServer;

/**
 * Tests the home dashboard's four charts: fetching them, caching each reply as JSON under its key
 * in DatabaseHelper, showing the retry panel when offline, redrawing from the cache on reload, and
 * caching replies that arrive after the screen is gone. openDashboard signs in and waits until no
 * requests are pending; drawnCharts lays out the chart list at a fixed size and reads back the
 * values in each item's pie or bar chart, keyed by that item's label. Tests stop or restart the
 * server to switch between online and offline cases.
 */
public class DashboardTest extends JobHarness {

    // What the stand-in counts for ae01's ten works.
    private static final String STATUS = "[{\"name\":\"Pending\",\"count1\":10}]";
    /**
     * Counts 6 and 4 add up to the status total of 10; the same JSON is expected for both the
     * district pie and the district bar keys.
     */
    private static final String DISTRICT = "[{\"name\":\"Ambapur\",\"count1\":6},{\"name\":\"Belgaon\",\"count1\":4}]";
    /**
     * Counts 5, 3 and 2, also adding up to 10.
     */
    private static final String WORK_TYPE = "[{\"name\":\"Roads\",\"count1\":5},{\"name\":\"Buildings\",\"count1\":3},{\"name\":\"Ponds\",\"count1\":2}]";

    /** The dashboard as the home card opens it. */
    private Activity openDashboard() {
        session("ae01", 11, "ROLE_AE", 1);
        Intent home = new Intent(app, PagerActivity.class).putExtra("frag", "home");
        Activity dashboard = Robolectric.buildActivity(PagerActivity.class, home).setup().get();
        // Waiting until no requests are pending means every chart reply has been handled before
        // the test reads the list.
        await("the chart requests", () -> pendingRequests() == 0);
        return dashboard;
    }

    /** Chart label -> the counts its chart view holds, for every item the list lays out. */
    private static Map<String, List<Integer>> drawnCharts(Activity dashboard) {
        ListView list = dashboard.findViewById(R.id.listView1);
        // A ListView creates item views only on measure and layout; 8000 px is tall enough for all
        // items, and the size check below confirms none were left out.
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(8000, MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        Map<String, List<Integer>> charts = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            List<Integer> counts = new ArrayList<>();
            PieChart pie = item.findViewById(R.id.pie_chart);
            if (pie != null) {
                // Pie values are floats and are truncated to int for comparison.
                for (PieEntry entry : pie.getData().getDataSet().getEntries()) {
                    counts.add((int) entry.getValue());
                }
            } else {
                for (BarEntry entry : ((BarChart) item.findViewById(R.id.bar_chart)).getData().getDataSet().getEntries()) {
                    counts.add((int) entry.getY());
                }
            }
            // Keyed by the label text, so two items with the same label would collapse into one
            // and fail the size check.
            charts.put(text(item, R.id.tv_chart_label), counts);
        }
        assertEquals(list.getAdapter().getCount(), charts.size());
        return charts;
    }

    private static int retryVisibility(Activity dashboard) {
        return dashboard.findViewById(R.id.rl_internet_not_available_layout).getVisibility();
    }

    @Test
    public void dashboardDrawsAndCachesTheFourCharts() {
        Activity dashboard = openDashboard();
        Map<String, List<Integer>> charts = drawnCharts(dashboard);
        assertEquals(4, charts.size());
        assertEquals(List.of(10), charts.get(DashboardFragment.KEY_STATUS_WISE_WORK_STATUS));
        assertEquals(List.of(6, 4), charts.get(DashboardFragment.KEY_DISTRICT_WISE_WORK_STATUS));
        assertEquals(List.of(5, 3, 2), charts.get(DashboardFragment.KEY_STATUS_WORK_TYPE_WISE));
        assertEquals(List.of(6, 4), charts.get(DashboardFragment.KEY_DISTRICT_WISE_WORK_STATUS_BAR));
        // The retry panel stays hidden after a successful fetch.
        assertEquals(View.GONE, retryVisibility(dashboard));

        DatabaseHelper db = DatabaseHelper.getInstance(app);
        assertEquals(STATUS, db.getChartData(DashboardFragment.KEY_STATUS_WISE_WORK_STATUS));
        assertEquals(DISTRICT, db.getChartData(DashboardFragment.KEY_DISTRICT_WISE_WORK_STATUS));
        assertEquals(WORK_TYPE, db.getChartData(DashboardFragment.KEY_STATUS_WORK_TYPE_WISE));
        assertEquals(DISTRICT, db.getChartData(DashboardFragment.KEY_DISTRICT_WISE_WORK_STATUS_BAR));

        // offline now: a retry and then a reload show each chart once
        server.stop();
        // With the server stopped, the retry's requests fail and the panel must show again.
        dashboard.findViewById(R.id.tv_retry).performClick();
        await("the chart requests", () -> pendingRequests() == 0);
        assertEquals(View.VISIBLE, retryVisibility(dashboard));
        dashboard.findViewById(R.id.tv_reload_data).performClick();
        // Reload draws from the cache, so all four charts come back without the server.
        assertEquals(4, drawnCharts(dashboard).size());
    }

    @Test
    public void chartsArrivingAfterTheUserLeftAreOnlyCached() {
        session("ae01", 11, "ROLE_AE", 1);
        ActivityController<PagerActivity> home = Robolectric.buildActivity(PagerActivity.class,
                new Intent(app, PagerActivity.class).putExtra("frag", "home")).setup();
        await("the chart requests", () -> pendingRequests() == 0);
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        // Blanks the cached status chart so the check below proves a fresh reply wrote it.
        db.saveChartData(DashboardFragment.KEY_STATUS_WISE_WORK_STATUS, "");
        home.get().findViewById(R.id.tv_retry).performClick();
        // The screen is destroyed before the retry's replies arrive; they must still reach the
        // cache.
        home.pause().stop().destroy();
        await("the chart requests", () -> pendingRequests() == 0);
        assertEquals(STATUS, db.getChartData(DashboardFragment.KEY_STATUS_WISE_WORK_STATUS));
    }

    @Test
    public void offlineDashboardReloadsTheCachedCharts() {
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        // Counts 7 and 2, saved under all four keys so every chart should draw [7, 2] after
        // reload.
        String cached = "[{\"name\":\"Pending\",\"count1\":7},{\"name\":\"Uploaded\",\"count1\":2}]";
        db.saveChartData(DashboardFragment.KEY_STATUS_WISE_WORK_STATUS, cached);
        db.saveChartData(DashboardFragment.KEY_DISTRICT_WISE_WORK_STATUS, cached);
        db.saveChartData(DashboardFragment.KEY_STATUS_WORK_TYPE_WISE, cached);
        db.saveChartData(DashboardFragment.KEY_DISTRICT_WISE_WORK_STATUS_BAR, cached);
        server.stop();

        Activity dashboard = openDashboard();
        assertEquals(View.VISIBLE, retryVisibility(dashboard));
        // Opening offline shows the retry panel and draws nothing from the cache until reload is
        // tapped.
        assertEquals(0, drawnCharts(dashboard).size());

        dashboard.findViewById(R.id.tv_reload_data).performClick();
        // Reload hides the panel before the charts are read back.
        assertEquals(View.GONE, retryVisibility(dashboard));
        Map<String, List<Integer>> charts = drawnCharts(dashboard);
        assertEquals(4, charts.size());
        for (List<Integer> counts : charts.values()) {
            assertEquals(List.of(7, 2), counts);
        }
    }

    @Test
    public void retryFetchesAgainOnceTheServerIsBack() {
        server.stop();
        Activity dashboard = openDashboard();
        assertEquals(View.VISIBLE, retryVisibility(dashboard));

        // A new server may listen on a different port, so res.server is pointed at its base URL
        // before retrying.
        server = InspectionServer.start(0);
        System.setProperty("res.server", server.baseUrl());
        dashboard.findViewById(R.id.tv_retry).performClick();
        // The panel hides as soon as retry is tapped, before any reply arrives, and stays hidden
        // after the replies succeed.
        assertEquals(View.GONE, retryVisibility(dashboard));
        await("the chart requests", () -> pendingRequests() == 0);
        assertEquals(View.GONE, retryVisibility(dashboard));
        assertEquals(List.of(10), drawnCharts(dashboard).get(DashboardFragment.KEY_STATUS_WISE_WORK_STATUS));
        assertEquals(DISTRICT, DatabaseHelper.getInstance(app).getChartData(DashboardFragment.KEY_DISTRICT_WISE_WORK_STATUS));
    }
}
