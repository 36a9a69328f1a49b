/*
 * Plain mutable holder for one job entry: fifteen string fields, each with a getter and a setter,
 * the same fields Collection carries. Unlike Collection it has no parceling code, so only
 * Collection can be written into a Parcel. The accessors only read and assign fields, with no
 * checks or conversion.
 */
package com.vellatra.eschool.data;

/**
 * 兼职
 */

public class Job {
    /**
     * Every value, ids and salary included, is kept as a string, so callers must convert it
     * themselves for sorting or arithmetic.
     */
    private String id;
    private String JId;
    private String uId;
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
    private String ncontent;
    private String jobstate;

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

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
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

    public void setJobType(String jobType) {
        // The field and the parameter differ only in case, so this bare assignment sets the field.
        // Renaming the parameter to JobType would assign it to itself and leave the field
        // unchanged.
        JobType = jobType;
    }

    public String getSalary() {
        return Salary;
    }

    public void setSalary(String salary) {
        Salary = salary;
    }

    public String getJobDate() {
        return JobDate;
    }

    public void setJobDate(String jobDate) {
        JobDate = jobDate;
    }

    public String getMark() {
        return Mark;
    }

    public void setMark(String mark) {
        Mark = mark;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getCompanyId() {
        return CompanyId;
    }

    public void setCompanyId(String companyId) {
        CompanyId = companyId;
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

    public void setLogo(String logo) {
        Logo = logo;
    }

    public String getStamp() {
        return stamp;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }
}
