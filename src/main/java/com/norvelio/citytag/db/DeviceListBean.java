/*
 * Holds one device's record (name, serial, address, last location and its time, battery fields,
 * binding, grouping and display flags) both as a row that LitePal stores through LitePalSupport
 * and as a Parcelable that can be passed between Android components. The Parcel constructor and
 * writeToParcel move the same fields in the same order, and tagName and isAround are not among
 * them. The String getters turn a null field into an empty string, so callers never get null from
 * them, while the setters store values exactly as given.
 */
package com.norvelio.citytag.db;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.litepal.annotation.Column;

import org.litepal.crud.LitePalSupport;
import app.util2.UrlUtils;

/**
 * 设备列表
 */

public class DeviceListBean extends LitePalSupport implements Parcelable {
    private String devName;//设备名称
    private String locationTimeDes;//定位时间
    private String devAddress;//设备地址
    /**
     * LitePal makes this column unique, so two saved rows cannot share a serial, and uses
     * "unknown" as the column default.
     */
    @Column(unique = true, defaultValue = "unknown")
    private String devSn;//设备序列号
    private String unque;
    private int type;
    private String tagName;//Tag名称
    /**
     * Excluded from the LitePal table, from Java serialization and from the Parcel, so it exists
     * only in this object; a copy reloaded from the database or rebuilt from a parcel has 0 here.
     */
    @Column(ignore = true)
    private transient int isAround;
    private String locationName;//定位的地理位置
    private String locationTime;//定位时间
    private long locationUnixTime;//定位时间unixtime long
    private String phone;//电话号码
    private double lat;//纬度
    private double lon;//经度
    private String version;
    private String eq;//电量
    private String eqdate;//电量时间
    /**
     * Starts as "2" rather than null, so getBinding returns "2" for an object whose binding was
     * never set.
     */
    private String isBind = "2";//是否已绑定
    private String bindTime;//绑定时间
    private String authCode;//授权码
    private boolean focus = false;//是否关注
    private int isHide = 0;//是否隐藏在首页
    private String groupId;
    private String groupName;
    /**
     * Public, and also reached through isGdPos and setGdPos; both routes read and write this same
     * field.
     */
    public boolean isGdPos = false;//是否是高德坐标系
    private boolean isFirst;
    private String tagIcon;
    private long scan_time;//最后扫描时间
    private int isShare;//是否共享
    private String sbunique;
    /**
     * Leaves every field at its declared default: isBind "2", focus false, isHide 0, isGdPos
     * false, numbers 0 and other Strings null.
     */
    public DeviceListBean() {
    }

    /**
     * Reads fields in exactly the order and with the same types that writeToParcel writes them; a
     * mismatch would shift every later value. tagName is never read, so it stays null and
     * getTagName returns an empty string.
     */
    public DeviceListBean(Parcel in) {
        devName = in.readString();
        devAddress = in.readString();
        devSn = in.readString();
        unque = in.readString();
        locationName = in.readString();
        version = in.readString();
        lat = in.readDouble();
        lon = in.readDouble();
        eq = in.readString();
        eqdate = in.readString();
        phone = in.readString();
        isBind = in.readString();
        locationTime = in.readString();
        focus = in.readBoolean();
        isHide = in.readInt();
        groupId = in.readString();
        groupName = in.readString();
        isFirst = in.readBoolean();
        tagIcon = in.readString();
        scan_time = in.readLong();
        isShare = in.readInt();
        sbunique = in.readString();
        type = in.readInt();
        isGdPos = in.readBoolean();
        locationTimeDes = in.readString();
        bindTime = in.readString();
        authCode = in.readString();
        locationUnixTime = in.readLong();
    }

    /**
     * Android uses this public static CREATOR to rebuild single objects and arrays when
     * unparcelling, so it must keep this name and modifiers.
     */
    public static final Creator<DeviceListBean> CREATOR = new Creator<DeviceListBean>() {
        @Override
        public DeviceListBean createFromParcel(Parcel in) {
            return new DeviceListBean(in);
        }

        @Override
        public DeviceListBean[] newArray(int size) {
            return new DeviceListBean[size];
        }
    };

    public String getAuthCode() {
        // Like the other String getters, this maps a null field to an empty string, so the result
        // can be shown or compared without a null check.
        return authCode == null ? "" : authCode;
    }

    public String getBindTime() {
        return bindTime == null ? "" : bindTime;
    }

    public String getBinding() {
        // Reads and writes the isBind field, although the accessor pair is named getBinding and
        // setBinding.
        return isBind == null ? "" : isBind;
    }
    public String getDevAddress() {
        return devAddress == null ? "" : devAddress;
    }
    public String getDevName() {
        return devName == null ? "" : devName;
    }
    public String getDevSn() {
        return devSn == null ? "" : devSn;
    }
    public String getEq() {
        return eq == null ? "" : eq;
    }
    public String getEqdate() {
        return eqdate == null ? "" : eqdate;
    }
    public String getGroupId() {
        return groupId == null ? "" : groupId;
    }
    public String getGroupName() {
        return groupName == null ? "" : groupName;
    }
    public int getIsHide() {
        return isHide;
    }
    public int getIsShare() {
        return isShare;
    }
    public double getLat() {
        return lat;
    }
    public String getLocationName() {
        return locationName == null ? "" : locationName;
    }

    public String getLocationTime() {
        return locationTime == null ? "" : locationTime;
    }

    public String getLocationTimeDes() {
        return locationTimeDes == null ? "" : locationTimeDes;
    }

    public long getLocationUnixTime() {
        return locationUnixTime;
    }

    public double getLon() {
        return lon;
    }
    public String getPhone() {
        return phone == null ? "" : phone;
    }

    public String getSbunique() {
        return sbunique == null ? "" : sbunique;
    }
    public long getScan_time() {
        return scan_time;
    }
    public String getTagIcon() {
        return tagIcon == null ? "" : tagIcon;
    }
    public String getTagName() {
        // tagName is the only field changed on read: a stored value is passed through
        // UrlUtils.urlDecode, while null becomes "" without that call. setTagName stores its
        // argument unchanged.
        return tagName == null ? "" : UrlUtils.urlDecode(tagName);
    }
    public int getType() {
        return type;
    }
    public String getUnque() {
        return unque == null ? "" : unque;
    }

    public String getVersion() {
        return version == null ? "" : version;
    }
    public int isAround() {
        return isAround;
    }
    public boolean isFirst() {
        return isFirst;
    }
    public boolean isFocus() {
        return focus;
    }

    public boolean isGdPos() {
        return isGdPos;
    }
    public void setAround(int around) {
        // Every change is logged under the "updateSn" tag before it is stored.
        Log.d("updateSn", "setAround around=" + around);
        isAround = around;
    }
    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
    public void setBindTime(String bindTime) {
        this.bindTime = bindTime;
    }
    public void setBinding(String binding) {
        isBind = binding;
    }
    public void setDevAddress(String devAddress) {
        this.devAddress = devAddress;
    }
    public void setDevName(String devName) {
        this.devName = devName;
    }
    public void setDevSn(String devSn) {
        this.devSn = devSn;
    }
    public void setEq(String eq) {
        this.eq = eq;
    }
    public void setEqdate(String eqdate) {
        this.eqdate = eqdate;
    }
    public void setFirst(boolean first) {
        isFirst = first;
    }
    public void setFocus(boolean focus) {
        this.focus = focus;
    }
    public void setGdPos(boolean gdPos) {
        isGdPos = gdPos;
    }
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
    public void setIsHide(int isHide) {
        this.isHide = isHide;
    }
    public void setIsShare(int shared) {
        isShare = shared;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }
    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }
    public void setLocationTime(String locationTime) {
        this.locationTime = locationTime;
    }
    public void setLocationTimeDes(String locationTimeDes) {
        this.locationTimeDes = locationTimeDes;
    }
    public void setLocationUnixTime(long locationUnixTime) {
        this.locationUnixTime = locationUnixTime;
    }
    public void setLon(double lon) {
        this.lon = lon;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public void setSbunique(String sbunique) {
        this.sbunique = sbunique;
    }
    public void setScan_time(long scan_time) {
        this.scan_time = scan_time;
    }
    public void setTagIcon(String tagIcon) {
        this.tagIcon = tagIcon;
    }
    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
    public void setType(int type) {
        this.type = type;
    }
    public void setUnque(String unque) {
        this.unque = unque;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    @Override
    public String toString() {
        // Covers only some fields, for example no group, share, scan time, authorization or
        // coordinate-system values, and prints raw values, so a null shows as null and tagName is
        // not decoded.
        return "DeviceListBean{" +
                "devName='" + devName + '\'' +
                ", devAddress='" + devAddress + '\'' +
                ", devSn='" + devSn + '\'' +
                ", unque='" + unque + '\'' +
                ", type=" + type +
                ", tagName='" + tagName + '\'' +
                ", isAround=" + isAround +
                ", locationName='" + locationName + '\'' +
                ", locationTime='" + locationTime + '\'' +
                ", phone='" + phone + '\'' +
                ", lat=" + lat +
                ", lon=" + lon +
                ", version='" + version + '\'' +
                ", eq='" + eq + '\'' +
                ", eqdate='" + eqdate + '\'' +
                ", isBinding=" + isBind +
                ", focus=" + focus +
                '}';
    }
    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors or other special objects.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes fields in the fixed order the Parcel constructor reads them; a field added here
        // must be read at the same position there, using the matching read method.
        dest.writeString(devName);
        dest.writeString(devAddress);
        dest.writeString(devSn);
        dest.writeString(unque);
        dest.writeString(locationName);
        dest.writeString(version);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeString(eq);
        dest.writeString(eqdate);
        dest.writeString(phone);
        dest.writeString(isBind);
        dest.writeString(locationTime);
        dest.writeBoolean(focus);
        dest.writeInt(isHide);
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeBoolean(isFirst);
        dest.writeString(tagIcon);
        dest.writeLong(scan_time);
        dest.writeInt(isShare);
        dest.writeString(sbunique);
        dest.writeInt(type);
        dest.writeBoolean(isGdPos);
        dest.writeString(locationTimeDes);
        dest.writeString(bindTime);
        dest.writeString(authCode);
        dest.writeLong(locationUnixTime);
    }
}
