package listener;

/**
 * The map picked in the map chooser: 0 AMap, 1 Google.
 */
public interface MapSelectListener {
    void onMapSelected(int map);
}
