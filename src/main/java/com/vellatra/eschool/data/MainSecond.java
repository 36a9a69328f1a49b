package com.vellatra.eschool.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sub-kind of a job category (MainClassify's JobSkindInfo); the popups also use it for plain
 * entries that carry only a kind. Parcelable so it can go into a Bundle.
 */
public class MainSecond implements Parcelable {
    public static final Creator<MainSecond> CREATOR = new Creator<MainSecond>() {
        @Override
        public MainSecond createFromParcel(Parcel in) {
            return new MainSecond(in);
        }

        @Override
        public MainSecond[] newArray(int size) {
            return new MainSecond[size];
        }
    };
    private String id;
    private String kind;

    public MainSecond() {
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    protected MainSecond(Parcel in) {
        id = in.readString();
        kind = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    @Override
    public String toString() {
        return "MainSecond{" +
                "id='" + id + '\'' +
                ", kind='" + kind + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(kind);
    }
}
