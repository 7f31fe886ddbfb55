/*
 * Represents one group with its name, id and icon, an isFirst flag, and a list of ChildBean
 * entries that each carry a tag's type, icon and name. getList returns a new empty list when list
 * is null without storing it, so callers that want to add children should call setList first.
 */
package com.norvelio.citytag.bean;

import java.util.ArrayList;
import java.util.List;

public class TagTypeOrderBean {

        /**
         * Defaults to false and changes only through setFirst or direct assignment.
         */
        public boolean isFirst;

        public String getGroupicon() {
            return groupicon == null ? "" : groupicon;
        }

        public String getGroupid() {
            return groupid == null ? "" : groupid;
        }

        public String getGroupname() {
            return groupname == null ? "" : groupname;
        }

        public List<ChildBean> getList() {
            return list == null ? new ArrayList<>() : list;
        }

        public String groupicon;
        public String groupid;
        public String groupname;
        public List<ChildBean> list;

        public boolean isFirst() {
            return isFirst;
        }

        public void setFirst(boolean first) {
            isFirst = first;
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

        public void setList(List<ChildBean> list) {
            this.list = list;
        }

        /**
         * ChildBean is a non-static inner class, so outside code would otherwise need the
         * group.new ChildBean() form; children made here are tied to this group instance but are
         * not added to its list.
         */
        public ChildBean createChildBean(){
            return new ChildBean();
        }

        public class ChildBean{

            public String tagtype;
            public String tagicon;
            public String tagname;

            public String getTagicon() {
                return tagicon == null ? "" : tagicon;
            }

            public String getTagname() {
                return tagname == null ? "" : tagname;
            }

            public String getTagtype() {
                return tagtype == null ? "" : tagtype;
            }

            public void setTagicon(String tagicon) {
                this.tagicon = tagicon;
            }

            public void setTagname(String tagname) {
                this.tagname = tagname;
            }

            public void setTagtype(String tagtype) {
                this.tagtype = tagtype;
            }

        }
}
