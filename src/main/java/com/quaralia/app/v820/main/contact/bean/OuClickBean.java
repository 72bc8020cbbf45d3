package com.quaralia.app.v820.main.contact.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One step of the department path shown above a department's members; a step that is not
 * clickable only names where the user came from.
 */
public class OuClickBean implements Parcelable {
    private String ouGuid;
    private String ouName;
    private String dimensionguid;
    private boolean enableClick;

    public OuClickBean() {
    }

    protected OuClickBean(Parcel in) {
        ouGuid = in.readString();
        ouName = in.readString();
        dimensionguid = in.readString();
        enableClick = in.readByte() != 0;
    }

    public static final Creator<OuClickBean> CREATOR = new Creator<OuClickBean>() {
        @Override
        public OuClickBean createFromParcel(Parcel in) {
            return new OuClickBean(in);
        }

        @Override
        public OuClickBean[] newArray(int size) {
            return new OuClickBean[size];
        }
    };

    public String getOuGuid() {
        return ouGuid;
    }

    public void setOuGuid(String ouGuid) {
        this.ouGuid = ouGuid;
    }

    public String getOuName() {
        return ouName;
    }

    public void setOuName(String ouName) {
        this.ouName = ouName;
    }

    public String getDimensionguid() {
        return dimensionguid;
    }

    public void setDimensionguid(String dimensionguid) {
        this.dimensionguid = dimensionguid;
    }

    public boolean isEnableClick() {
        return enableClick;
    }

    public void setEnableClick(boolean enableClick) {
        this.enableClick = enableClick;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ouGuid);
        dest.writeString(ouName);
        dest.writeString(dimensionguid);
        dest.writeByte((byte) (enableClick ? 1 : 0));
    }
}
