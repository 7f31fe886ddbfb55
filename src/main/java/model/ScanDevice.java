package model;

/**
 * A tag seen by a scan: its advertised name and address, its serial when the advert carries one,
 * and the signal strength of the sighting.
 */
public class ScanDevice {
    private String address;
    private String name;
    private String sn;
    private int rssi;
    private int type;
    private String key;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
