/*
 * Carries a toolbar setting as an int, a URL and a list of Menus, and travels between Android
 * components as a Parcelable that CREATOR rebuilds.
 */
package com.cydavio.park.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TitleBean implements Parcelable {

    public int appTooleBar;
    public String url;
    public List<Menus> menus;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.appTooleBar);
        dest.writeString(this.url);
        dest.writeList(this.menus);
    }

    public TitleBean() {
    }

    protected TitleBean(Parcel in) {
        this.appTooleBar = in.readInt();
        this.url = in.readString();
        // readList fills an existing list, so one is created first. Menus' class loader lets the
        // framework find Menus.CREATOR for each element. A list written as null comes back empty
        // rather than null.
        this.menus = new ArrayList<>();
        in.readList(this.menus, Menus.class.getClassLoader());
    }

    public static final Parcelable.Creator<TitleBean> CREATOR = new Parcelable.Creator<TitleBean>() {
        @Override
        public TitleBean createFromParcel(Parcel source) {
            return new TitleBean(source);
        }

        @Override
        public TitleBean[] newArray(int size) {
            return new TitleBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
