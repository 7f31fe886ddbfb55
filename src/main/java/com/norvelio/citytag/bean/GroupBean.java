/*
 * Response with status strings and a list of DataBean rows, each holding a group's icon, id and
 * name as strings. Every getter maps null to an empty value. For the list, that means a new
 * ArrayList that is not stored, so changes to it are lost unless setDatas was called first.
 */
package com.norvelio.citytag.bean;

import java.util.ArrayList;
import java.util.List;

public class GroupBean {

    private String success;
    private String code;
    private String msg;
    private String time;
    private List<DataBean> data;

    public String getCode() {
        return code == null ? "" : code;
    }

    public List<DataBean> getDatas() {
        return data == null ? new ArrayList<>() : data;
    }

    public String getMsg() {
        return msg == null ? "" : msg;
    }

    public String getSuccess() {
        return success == null ? "" : success;
    }

    public String getTime() {
        return time == null ? "" : time;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDatas(List<DataBean> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public void setTime(String time) {
        this.time = time;
    }



    /**
     * Non-static inner class, so building one from outside needs an enclosing GroupBean, as in
     * group.new DataBean().
     */
    public class DataBean {

        /**
         * Public fields, so direct reads can see null where the getters give "".
         */
        public String groupicon;
        public String groupid;
        public String groupname;

        public String getGroupicon() {
            return groupicon == null ? "" : groupicon;
        }

        public String getGroupid() {
            return groupid == null ? "" : groupid;
        }

        public String getGroupname() {
            return groupname == null ? "" : groupname;
        }

        public void setGroupicon(String groupicon) {
            this.groupicon = groupicon;
        }

        public void setGroupid(String groupid) {
            this.groupid = groupid;
        }

        public void setGroupname(String groupname) {
            this.groupname = groupname;
        }

    }
}
