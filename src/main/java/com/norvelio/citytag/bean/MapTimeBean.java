/*
 * Pairs a string label with a selection flag that starts false; getNo maps null to an empty
 * string.
 */
package com.norvelio.citytag.bean;

public class MapTimeBean {
    private String no;
    private boolean select;

    public MapTimeBean(String no) {
        this.no = no;
    }

    public String getNo() {
        return no == null ? "" : no;
    }

    public boolean isSelect() {
        return select;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * Only no is printed; select is left out.
     */
    @Override
    public String toString() {
        return "MapTimeBean{" +
                "no='" + no + '\'' +
                '}';
    }
}
