package listener;

/**
 * What the map screen hands on to each map fragment it registers: the map, focus, history window,
 * refresh, route and nearby changes, the end of the tag load and a rename.
 */
public interface ClickBtnListener {
    void onMapChange(int position);

    void onFocusChange(int type);

    void onReQuest(int timeType);

    void onChangeAround(boolean isAround, int timeType);

    /** Only the AMap fragment draws a route. */
    default void onRoute(boolean isAround) {
    }

    void onClickHistory(int timeType);

    void onClickRefresh(int timeType);

    void onDataLoaded();

    void onReName(String name);
}
