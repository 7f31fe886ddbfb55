/*
 * Holds the serial, code, address and variant read from a tag's reply; it has setters and no
 * getters, so it is filled one field at a time.
 */
package model;

/**
 * What a tag reports in its 0x88 reply.
 */
public class DeviceInfo {
    private String sn;
    private String code;
    private String address;
    private int variant;

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setVariant(int variant) {
        this.variant = variant;
    }
}
