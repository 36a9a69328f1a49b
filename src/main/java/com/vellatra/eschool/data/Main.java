package com.vellatra.eschool.data;

/**
 * A row of a job list (GetJobList's JobInfoList). The names must match the JSON keys exactly,
 * capitals included. pV, the number of views, and salary, like "150元/天", are text.
 */
public class Main {
    private String id;
    private String name;
    private String salary;
    private String pV;
    private String address;
    private String companyName;
    private String logo;
    private String date;
    /**
     * Publication time, "yyyy/M/d HH:mm:ss".
     */
    private String stamp;
    private String time;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public String getpV() {
        return pV;
    }

    public void setpV(String pV) {
        this.pV = pV;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getLogo() {
        return logo;
    }

    public String getDate() {
        return date;
    }

    public String getStamp() {
        return stamp;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
