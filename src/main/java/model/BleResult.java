package model;

/**
 * The value a tag returns for the 0x32 request.
 */
public class BleResult {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
