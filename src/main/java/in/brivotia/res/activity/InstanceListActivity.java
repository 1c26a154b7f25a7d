/*
 * Turns the user's chosen sort position into an ORDER BY string for instance list queries.
 */
package in.brivotia.res.activity;

abstract class InstanceListActivity extends AppListActivity {

    protected String getSortingOrder() {

        String sortOrder = "displayName ASC, status DESC";

        // convert the user sort order position to the sort order string
        int sortOrderInt = getSelectedSortingOrder();

        // Positions 1 to 5 pick an order, for example 3 gives date ASC; 0 or any other value keeps
        // the name-then-status default.
        switch (sortOrderInt) {
            case 4:
                sortOrder = "status ASC, displayName ASC";
                break;

            case 5:
                sortOrder = "status DESC, displayName ASC";
                break;
            case 3:
                sortOrder = "date ASC";
                break;

            case 2:
                sortOrder = "date DESC";
                break;


            case 1:
                sortOrder = "displayName DESC, status DESC";
                break;


        }


        return sortOrder;
    }

}
