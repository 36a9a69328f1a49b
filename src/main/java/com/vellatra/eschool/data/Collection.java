/*
 * Holds one saved job entry as fifteen string fields, the same fields Job has, and lets it be
 * passed between Android components as a Parcel. writeToParcel writes the fields in a fixed order,
 * and the private Parcel constructor, reached through CREATOR, reads them back in that same order,
 * so these two lists form one contract. The getters and setters only read and assign fields, with
 * no checks, so any value, null included, is accepted. The no-argument constructor leaves every
 * field null until the setters fill it.
 */
package com.vellatra.eschool.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 收藏
 */

public class Collection implements Parcelable {
    /**
     * Every value is a plain string, including ids, salary and dates, so callers must parse them
     * when they need numbers or dates.
     */
    private String id;
    private String JId;
    private String jobname;
    private String JobType;
    private String Salary;
    private String JobDate;
    private String Mark;
    private String Address;
    private String CompanyId;
    private String companyname;
    private String Logo;
    private String stamp;
    /**
     * Declared near the end but written to the parcel third, right after JId; the parcel order,
     * not the order of declaration, is what counts.
     */
    private String uId;
    private String ncontent;
    private String jobstate;

    public Collection(){}
    /**
     * Must read exactly the sequence writeToParcel writes: id, JId, uId, jobname, then the rest.
     * Adding, removing or reordering a field in only one of the two places shifts every later
     * value into the wrong field.
     */
    private Collection(Parcel in) {
        id = in.readString();
        JId = in.readString();
        uId = in.readString();
        jobname = in.readString();
        JobType = in.readString();
        Salary = in.readString();
        JobDate = in.readString();
        Mark = in.readString();
        Address = in.readString();
        CompanyId = in.readString();
        companyname = in.readString();
        Logo = in.readString();
        stamp = in.readString();
        ncontent = in.readString();
        jobstate = in.readString();
    }

    /**
     * Android looks up this public static field by name to rebuild instances from a Parcel, so it
     * must keep the name CREATOR.
     */
    public static final Creator<Collection> CREATOR = new Creator<Collection>() {
        @Override
        public Collection createFromParcel(Parcel in) {
            return new Collection(in);
        }

        @Override
        public Collection[] newArray(int size) {
            // Returns an array of the given size whose slots are all null; the framework fills it.
            return new Collection[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJId() {
        return JId;
    }

    public void setJId(String JId) {
        this.JId = JId;
    }

    public String getJobname() {
        return jobname;
    }

    public void setJobname(String jobname) {
        this.jobname = jobname;
    }

    public String getJobType() {
        return JobType;
    }

    public void setJobType(String JobType) {
        this.JobType = JobType;
    }

    public String getSalary() {
        return Salary;
    }

    public void setSalary(String Salary) {
        this.Salary = Salary;
    }

    public String getJobDate() {
        return JobDate;
    }

    public void setJobDate(String JobDate) {
        this.JobDate = JobDate;
    }

    public String getMark() {
        return Mark;
    }

    public void setMark(String Mark) {
        this.Mark = Mark;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public String getCompanyId() {
        return CompanyId;
    }

    public void setCompanyId(String CompanyId) {
        this.CompanyId = CompanyId;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getLogo() {
        return Logo;
    }

    public void setLogo(String Logo) {
        this.Logo = Logo;
    }

    public String getStamp() {
        return stamp;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getNcontent() {
        return ncontent;
    }

    public void setNcontent(String ncontent) {
        this.ncontent = ncontent;
    }

    public String getJobstate() {
        return jobstate;
    }

    public void setJobstate(String jobstate) {
        this.jobstate = jobstate;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings are written one after another with no keys, so this order must match the reading
        // constructor.
        dest.writeString(id);
        dest.writeString(JId);
        dest.writeString(uId);
        dest.writeString(jobname);
        dest.writeString(JobType);
        dest.writeString(Salary);
        dest.writeString(JobDate);
        dest.writeString(Mark);
        dest.writeString(Address);
        dest.writeString(CompanyId);
        dest.writeString(companyname);
        dest.writeString(Logo);
        dest.writeString(stamp);
        dest.writeString(ncontent);
        dest.writeString(jobstate);
    }
}
