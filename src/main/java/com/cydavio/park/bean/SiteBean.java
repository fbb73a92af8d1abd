/*
 * Describes a site by id, name, domain, union id, app type and login background file id, and can
 * be passed between Android components as a Parcelable. The framework rebuilds instances through
 * CREATOR, which calls the Parcel constructor.
 */
package com.cydavio.park.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SiteBean implements Parcelable {

    public String id;
    public String name;
    public String domainName;
    public String unionId;
    public String appType;
    public String loginBgFileId;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format: loginBgFileId goes before appType, and the
        // Parcel constructor reads them in that same order. Any change must be made in both
        // places.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.domainName);
        dest.writeString(this.unionId);
        dest.writeString(this.loginBgFileId);
        dest.writeString(this.appType);
    }

    public SiteBean() {
    }

    protected SiteBean(Parcel in) {

        this.id = in.readString();
        this.name = in.readString();
        this.domainName = in.readString();
        this.unionId = in.readString();
        this.loginBgFileId = in.readString();
        this.appType = in.readString();
    }

    public static final Parcelable.Creator<SiteBean> CREATOR = new Parcelable.Creator<SiteBean>() {
        @Override
        public SiteBean createFromParcel(Parcel source) {
            return new SiteBean(source);
        }

        @Override
        public SiteBean[] newArray(int size) {
            return new SiteBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
