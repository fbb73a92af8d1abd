/*
 * Carries a menu entry's name, value and list of content strings, and can cross Android component
 * boundaries as a Parcelable. writeToParcel and the Parcel constructor must keep the same field
 * order, because a Parcel is read back by position. CREATOR is the hook the framework uses to
 * rebuild instances.
 */
package com.cydavio.park.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Menus implements Parcelable {
    public String name;
    public String value;
    public List<String> content;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.value);
        dest.writeStringList(this.content);
    }

    public Menus() {
    }

    protected Menus(Parcel in) {
        this.name = in.readString();
        this.value = in.readString();
        this.content = in.createStringArrayList();
    }

    public static final Parcelable.Creator<Menus> CREATOR = new Parcelable.Creator<Menus>() {
        @Override
        public Menus createFromParcel(Parcel source) {
            return new Menus(source);
        }

        @Override
        public Menus[] newArray(int size) {
            return new Menus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
