/*
 * Describes one job category parsed from JSON by Gson: an id, a name, an optional picture address
 * and a nested list of MainSecond subcategories. It is Parcelable, writing the three strings and
 * then the typed list, and reading them back in the same order. getMainImages supplies ten bundled
 * icons that MainClassifyAdapter picks by row position when a category has no picture address.
 */
package com.vellatra.eschool.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.vellatra.eschool.R;

import java.util.List;

public class MainClassify implements Parcelable {
    public static final Creator<MainClassify> CREATOR = new Creator<MainClassify>() {
        @Override
        public MainClassify createFromParcel(Parcel in) {
            return new MainClassify(in);
        }

        @Override
        public MainClassify[] newArray(int size) {
            return new MainClassify[size];
        }
    };
    /**
     * The Gson annotations tie each field to a JSON key of the same spelling, so renaming a field
     * does not change which key is read.
     */
    @SerializedName("PId")
    private String PId;
    @SerializedName("kind")
    private String kind;
    @SerializedName("kindPic")
    private String kindPic;
    @SerializedName("JobSkindInfo")
    private List<MainSecond> JobSkindInfo;
    public MainClassify() {
    }
    /**
     * Reads PId, kind, kindPic and then the subcategory list, which is the order writeToParcel
     * writes; createTypedArrayList rebuilds each element through MainSecond.CREATOR.
     */
    protected MainClassify(Parcel in) {
        PId = in.readString();
        kind = in.readString();
        kindPic = in.readString();
        JobSkindInfo = in.createTypedArrayList(MainSecond.CREATOR);
    }

    public String getPId() {
        return PId;
    }

    public void setPId(String PId) {
        this.PId = PId;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getKindPic() {
        return kindPic;
    }

    public void setKindPic(String kindPic) {
        this.kindPic = kindPic;
    }

    public List<MainSecond> getJobSkindInfo() {
        return JobSkindInfo;
    }

    public void setJobSkindInfo(List<MainSecond> jobSkindInfo) {
        JobSkindInfo = jobSkindInfo;
    }

    /**
     * Builds a new ten-element array on each call. The index is the tile position, so reordering
     * the entries changes which icon each position gets.
     */
    public static Integer[] getMainImages(){
        return new Integer[]{R.mipmap.training,R.mipmap.marketing,R.mipmap.restaurant,R.mipmap.supermarket,R.mipmap.logistics,R.mipmap.exhibition,R.mipmap.part_timejob,R.mipmap.publicwelfare,R.mipmap.skill,R.mipmap.customerservice};
    }
    @Override
    public String toString() {
        return "MainClassify{" +
                "PId='" + PId + '\'' +
                ", kind='" + kind + '\'' +
                ", kindPic='" + kindPic + '\'' +
                ", JobSkindInfo=" + JobSkindInfo +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(PId);
        dest.writeString(kind);
        dest.writeString(kindPic);
        // A null list is written as a marker that createTypedArrayList reads back as null, so an
        // absent subcategory list stays null and does not become empty.
        dest.writeTypedList(JobSkindInfo);
    }

}
