package in.brivotia.res.res.models;

/**
 * One row of a dashboard chart, as the server sends it: {"name": ..., "count1": ...}.
 */
public class WorkStatusForChart {

    String name;
    Number count1;

    public String getName() {
        return name;
    }

    public Number getCount1() {
        return count1;
    }
}
