/*
 * Holds a job's page as parsed from the server and lets it travel in an Intent. writeToParcel
 * writes the 24 fields in declaration order, the two booleans as bytes and the applicant avatars
 * as a typed list, and the Parcel constructor reads them back in exactly that order through
 * CREATOR; UserpicBean does the same for its single string. There are only getters, so the values
 * come from the parser or the Parcel.
 */
package com.vellatra.eschool.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A job's page (GetJobInfo's JobInfo). companyscore is a number as text, ncontent is HTML, collect
 * and register tell whether the current user saved or applied for the job, userpic holds the
 * avatars of those who applied. Parcelable so the company screen gets it in its Intent.
 */
public class PartTimeDetail implements Parcelable {
    /**
     * Android finds this CREATOR by name when it unpacks the object from a Parcel, for example
     * from the company screen's Intent.
     */
    public static final Creator<PartTimeDetail> CREATOR = new Creator<PartTimeDetail>() {
        @Override
        public PartTimeDetail createFromParcel(Parcel in) {
            return new PartTimeDetail(in);
        }

        @Override
        public PartTimeDetail[] newArray(int size) {
            return new PartTimeDetail[size];
        }
    };
    private String jobname;
    private String jobtype;
    private String mark;
    private String settlement;
    private String jobdate;
    private String jobtime;
    private String address;
    private String companyname;
    private String companyid;
    private String logo;
    private String salary;
    private String handlingtime;
    private String handlingrate;
    private String ncontent;
    private String companyscore;
    private boolean collect;
    private boolean register;
    private String regcount;
    private List<UserpicBean> userpic;
    private String pic1;
    private String pic2;
    private String pic3;
    private String pic4;
    private String pic5;

    /**
     * Leaves every field null or false for a parser to fill.
     */
    public PartTimeDetail() {
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    protected PartTimeDetail(Parcel in) {
        jobname = in.readString();
        jobtype = in.readString();
        mark = in.readString();
        settlement = in.readString();
        jobdate = in.readString();
        jobtime = in.readString();
        address = in.readString();
        companyname = in.readString();
        companyid = in.readString();
        logo = in.readString();
        salary = in.readString();
        handlingtime = in.readString();
        handlingrate = in.readString();
        ncontent = in.readString();
        companyscore = in.readString();
        // Booleans travel as one byte: writeToParcel stores 1 for true and 0 for false, and any
        // nonzero byte reads back as true.
        collect = in.readByte() != 0;
        register = in.readByte() != 0;
        regcount = in.readString();
        // Must come at the same spot as writeTypedList in writeToParcel; it rebuilds each
        // UserpicBean through UserpicBean.CREATOR, and a null list written there comes back as
        // null.
        userpic = in.createTypedArrayList(UserpicBean.CREATOR);
        // The photo strings follow the list, so a mismatch in reading the list would shift pic1 to
        // pic5 onto the wrong values.
        pic1 = in.readString();
        pic2 = in.readString();
        pic3 = in.readString();
        pic4 = in.readString();
        pic5 = in.readString();
    }

    public String getJobname() {
        return jobname;
    }

    public String getJobtype() {
        return jobtype;
    }

    public String getMark() {
        return mark;
    }

    public String getSettlement() {
        return settlement;
    }

    public String getJobdate() {
        return jobdate;
    }

    public String getJobtime() {
        return jobtime;
    }

    public String getAddress() {
        return address;
    }

    public String getCompanyname() {
        return companyname;
    }

    public String getCompanyid() {
        return companyid;
    }

    public String getLogo() {
        return logo;
    }

    public String getSalary() {
        return salary;
    }

    public String getHandlingtime() {
        return handlingtime;
    }

    public String getHandlingrate() {
        return handlingrate;
    }

    public String getNcontent() {
        return ncontent;
    }

    /**
     * Returned as text; a caller that shows or compares the score has to parse it, and a
     * non-numeric value would fail there.
     */
    public String getCompanyscore() {
        return companyscore;
    }

    public boolean isCollect() {
        return collect;
    }

    public boolean isRegister() {
        return register;
    }

    public String getRegcount() {
        return regcount;
    }

    /**
     * The list itself is returned, not a copy.
     */
    public List<UserpicBean> getUserpic() {
        return userpic;
    }

    public String getPic1() {
        return pic1;
    }

    public String getPic2() {
        return pic2;
    }

    public String getPic3() {
        return pic3;
    }

    public String getPic4() {
        return pic4;
    }

    public String getPic5() {
        return pic5;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is a contract with the Parcel constructor: a new field has to be written
        // and read at the same position in both, or every later field is read from the wrong slot.
        dest.writeString(jobname);
        dest.writeString(jobtype);
        dest.writeString(mark);
        dest.writeString(settlement);
        dest.writeString(jobdate);
        dest.writeString(jobtime);
        dest.writeString(address);
        dest.writeString(companyname);
        dest.writeString(companyid);
        dest.writeString(logo);
        dest.writeString(salary);
        dest.writeString(handlingtime);
        dest.writeString(handlingrate);
        dest.writeString(ncontent);
        dest.writeString(companyscore);
        dest.writeByte((byte) (collect ? 1 : 0));
        dest.writeByte((byte) (register ? 1 : 0));
        dest.writeString(regcount);
        // Writes the list's size and then each UserpicBean's own writeToParcel output; a null list
        // is written as a marker the reader turns back into null.
        dest.writeTypedList(userpic);
        dest.writeString(pic1);
        dest.writeString(pic2);
        dest.writeString(pic3);
        dest.writeString(pic4);
        dest.writeString(pic5);
    }

    /**
     * The avatar of a user who applied.
     */
    public static class UserpicBean implements Parcelable {
        /**
         * Needed both by Android and by createTypedArrayList in the outer Parcel constructor.
         */
        public static final Creator<UserpicBean> CREATOR = new Creator<UserpicBean>() {
            @Override
            public UserpicBean createFromParcel(Parcel in) {
                return new UserpicBean(in);
            }

            @Override
            public UserpicBean[] newArray(int size) {
                return new UserpicBean[size];
            }
        };
        private String pic;

        public UserpicBean() {
        }

        protected UserpicBean(Parcel in) {
            pic = in.readString();
        }

        public String getPic() {
            return pic;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Its only string; the read in the Parcel constructor mirrors it.
            dest.writeString(pic);
        }
    }
}
