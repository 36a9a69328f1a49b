/*
 * Carries one school record of the user between screens: the fields are plain strings with getters
 * and setters, and writeToParcel and the Parcel constructor flatten and rebuild them in one fixed
 * order that CREATOR uses when the system unpacks an Intent.
 */
package com.vellatra.eschool.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A school record of the user: education (the degree), school, subject and starttime (the year).
 * Parcelable so one record can travel in an Intent; a list of them goes in as an ArrayList.
 */
public class Education implements Parcelable {
    /**
     * Android looks up this public static CREATOR by name to rebuild an Education, or an array of
     * them, from a Parcel.
     */
    public static final Creator<Education> CREATOR = new Creator<Education>() {
        @Override
        public Education createFromParcel(Parcel in) {
            return new Education(in);
        }

        @Override
        public Education[] newArray(int size) {
            return new Education[size];
        }
    };
    private String id;
    private String education;
    private String school;
    private String subject;
    private String starttime;

    /**
     * Leaves every field null until the setters or a parser fill them.
     */
    public Education() {
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    protected Education(Parcel in) {
        // Each readString takes the next string in the Parcel, so swapping two lines here without
        // swapping them in writeToParcel would put, say, the school name into education.
        id = in.readString();
        education = in.readString();
        school = in.readString();
        subject = in.readString();
        starttime = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    @Override
    public String toString() {
        // A null field prints as 'null' inside its quotes.
        return "Education{" +
                "id='" + id + '\'' +
                ", education='" + education + '\'' +
                ", school='" + school + '\'' +
                ", subject='" + subject + '\'' +
                ", starttime='" + starttime + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(education);
        dest.writeString(school);
        dest.writeString(subject);
        dest.writeString(starttime);
    }
}
