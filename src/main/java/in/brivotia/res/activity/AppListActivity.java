package in.brivotia.res.activity;

import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the list screens: holds the sort order the user picked, stored as a position in the
 * default shared preferences (0 = default order).
 */
public abstract class AppListActivity extends AppCompatActivity {

    public static final String SORTING_ORDER_KEY = "sortingOrder";

    protected int getSelectedSortingOrder() {
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(SORTING_ORDER_KEY, 0);
    }
}
