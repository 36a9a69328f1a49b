/*
 * Carries one experience record of the user between screens as a Parcelable: plain string fields
 * with getters and setters plus the isSchool flag, which writeToParcel and the Parcel constructor
 * move in one fixed order through CREATOR. Unlike the JSON fields, isSchool travels in the Parcel
 * too, so a record sent to another screen keeps its kind.
 */
package com.vellatra.eschool.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An experience record of the user: company, jobname, jobdes (what was done), starttime and
 * endtime. isSchool tells a school record from an internship record; it is set by the screen that
 * edits the record and is not part of the JSON.
 */
public class UserJob implements Parcelable {
    /**
     * Android calls this CREATOR by name to rebuild a UserJob or an array of them.
     */
    public static final Creator<UserJob> CREATOR = new Creator<UserJob>() {
        @Override
        public UserJob createFromParcel(Parcel in) {
            return new UserJob(in);
        }

        @Override
        public UserJob[] newArray(int size) {
            return new UserJob[size];
        }
    };
    private String id;
    private String company;
    private String jobdes;
    private String jobname;
    private String starttime;
    private String endtime;
    private boolean isSchool;

    /**
     * Leaves every string null and isSchool false, so a record built here counts as an internship
     * record until setSchool(true) is called.
     */
    public UserJob() {
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    protected UserJob(Parcel in) {
        id = in.readString();
        company = in.readString();
        jobdes = in.readString();
        jobname = in.readString();
        starttime = in.readString();
        endtime = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        isSchool = in.readByte() != 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getJobdes() {
        return jobdes;
    }

    public void setJobdes(String jobdes) {
        this.jobdes = jobdes;
    }

    public String getJobname() {
        return jobname;
    }

    public void setJobname(String jobname) {
        this.jobname = jobname;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public boolean isSchool() {
        return isSchool;
    }

    public void setSchool(boolean school) {
        isSchool = school;
    }

    @Override
    public String toString() {
        // Includes isSchool, so logs show the kind of record as well as its fields.
        return "UserJob{" +
                "id='" + id + '\'' +
                ", company='" + company + '\'' +
                ", jobdes='" + jobdes + '\'' +
                ", jobname='" + jobname + '\'' +
                ", starttime='" + starttime + '\'' +
                ", endtime='" + endtime + '\'' +
                ", isSchool=" + isSchool +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads: six strings, then the flag byte; a new field
        // must go at the same position in both.
        dest.writeString(id);
        dest.writeString(company);
        dest.writeString(jobdes);
        dest.writeString(jobname);
        dest.writeString(starttime);
        dest.writeString(endtime);
        dest.writeByte((byte) (isSchool ? 1 : 0));
    }
}
