/*
 * Debounces clicks with a process-wide timestamp. A call within 300 ms after the last accepted
 * click returns true and leaves the timestamp unchanged.
 */
package app.util2;

public class ClickFilter {
    //两次点击按钮之间的点击间隔不能少于300毫秒
    private static final int MIN_CLICK_DELAY_TIME = 300;
    public static long lastClickTime;

    public static boolean isRapidClick() {
        long curClickTime = System.currentTimeMillis();
        long interval = curClickTime - lastClickTime;
        if (0 < interval && interval < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = curClickTime;
        return false;
    }
}
