/*
 * Holds one user's profile as mutable fields: an id, name and mobile, optional text fields, and
 * three optional lists of Education, UserPic and UserJob records. Instances are built through one
 * of four constructors or filled field by field with setters, and nothing else in the class
 * changes state. Equality covers the id and the scalar text fields except skill, while the hash
 * covers the same fields minus id, so users that are equal always hash alike. isEmpty checks only
 * name and mobile.
 */
package com.vellatra.eschool.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.test.espresso.core.internal.deps.guava.base.Objects;
import android.support.test.espresso.core.internal.deps.guava.base.Strings;

import java.util.List;
import java.util.UUID;

public class User {

    /**
     * Compared in equals but not hashed; the two-argument constructor fills it with a random UUID
     * string.
     */
    private  String id;

    private  String name;

    private  String mobile;

    @Nullable
    private String pic;
    @Nullable
    private String gender;
    @Nullable
    private String profession;
    @Nullable
    private String birthday;
    @Nullable
    private String email;
    @Nullable
    private String ncontent;
    @Nullable
    private String label;
    @Nullable
    private String skill;
    /**
     * The three lists take part in neither equals nor hashCode; only the fourteen-argument
     * constructor and their setters assign them.
     */
    @Nullable
    private List<Education> eduinfolist;
    @Nullable
    private  List<UserPic> userpicList;
    @Nullable
    private List<UserJob> userjob;

    /**
     * Leaves every field null, including id, name and mobile, until setters fill them.
     */
    public User() {
    }

    public User(@NonNull String name, @NonNull String mobile) {
        // Delegates with a random UUID as id, empty strings for the optional text fields and a
        // fixed gender literal; the three lists stay null because the eleven-argument constructor
        // never sets them.
        this(UUID.randomUUID().toString(), name, mobile,"","男","","","","","","");
    }



    /**
     * Stores the given lists as references, so later changes to those lists show through this
     * user.
     */
    public User(@NonNull String id, @NonNull String name, @NonNull String mobile, String pic, String gender,
                String profession, String birthday, String email, String ncontent, String label,
                String skill, List<Education> edulist, List<UserPic> upic, List<UserJob> jlist) {
        this.id = id;
        this.name = name;
        this.mobile = mobile;
        this.pic = pic;
        this.gender = gender;
        this.profession = profession;
        this.birthday = birthday;
        this.email = email;
        this.ncontent = ncontent;
        this.label = label;
        this.skill = skill;
        this.eduinfolist=edulist;
        this.userpicList=upic;
        this.userjob=jlist;
    }

    /**
     * Sets only the scalar fields, leaving the education, picture and job lists null.
     */
    public User(@NonNull String id, @NonNull String name, @NonNull String mobile, @Nullable String pic,
                @Nullable String gender, @Nullable String profession, @Nullable String birthday,
                @Nullable String email, @Nullable String ncontent, @Nullable String label,
                @Nullable String skill) {
        this.id = id;
        this.name = name;
        this.mobile = mobile;
        this.pic = pic;
        this.gender = gender;
        this.profession = profession;
        this.birthday = birthday;
        this.email = email;
        this.ncontent = ncontent;
        this.label = label;
        this.skill=skill;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public void setName(@NonNull String name) {
        this.name = name;
    }

    public void setMobile(@NonNull String mobile) {
        this.mobile = mobile;
    }

    public void setPic(@Nullable String pic) {
        this.pic = pic;
    }

    public void setGender(@Nullable String gender) {
        this.gender = gender;
    }

    public void setProfession(@Nullable String profession) {
        this.profession = profession;
    }

    public void setBirthday(@Nullable String birthday) {
        this.birthday = birthday;
    }

    public void setEmail(@Nullable String email) {
        this.email = email;
    }

    public void setNcontent(@Nullable String ncontent) {
        this.ncontent = ncontent;
    }

    public void setLabel(@Nullable String label) {
        this.label = label;
    }

    @Nullable
    public String getSkill() {
        return skill;
    }

    public void setSkill(@Nullable String skill) {
        this.skill = skill;
    }

    @Nullable
    public List<Education> getEduinfolist() {
        return eduinfolist;
    }

    public void setEduinfolist(@Nullable List<Education> eduinfolist) {
        this.eduinfolist = eduinfolist;
    }

    public @Nullable List<UserPic> getUserpicList() {
        return userpicList;
    }

    public void setUserpicList(@Nullable List<UserPic> userpicList) {
        this.userpicList = userpicList;
    }

    public @Nullable List<UserJob> getUserjob() {
        return userjob;
    }

    public void setUserjob(@Nullable List<UserJob> userjob) {
        this.userjob = userjob;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public String getMobile() {
        return mobile;
    }

    @Nullable
    public String getPic() {
        return pic;
    }

    @Nullable
    public String getGender() {
        return gender;
    }

    @Nullable
    public String getProfession() {
        return profession;
    }

    @Nullable
    public String getBirthday() {
        return birthday;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getNcontent() {
        return ncontent;
    }

    @Nullable
    public String getLabel() {
        return label;
    }

    /**
     * True only when both name and mobile are null or empty; a user with just one of them set
     * counts as non-empty.
     */
    public boolean isEmpty() {
        return Strings.isNullOrEmpty(name) &&
                Strings.isNullOrEmpty(mobile);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of any subclass never equals a
        // plain User.
        if (o == null || getClass() != o.getClass()) return false;

        User user = (User) o;

        if (!id.equals(user.id)) return false;
        if (!name.equals(user.name)) return false;
        if (!mobile.equals(user.mobile)) return false;
        // The nullable text fields match when both are null or both are equal; skill is never
        // compared.
        if (pic != null ? !pic.equals(user.pic) : user.pic != null) return false;
        if (gender != null ? !gender.equals(user.gender) : user.gender != null) return false;
        if (profession != null ? !profession.equals(user.profession) : user.profession != null)
            return false;
        if (birthday != null ? !birthday.equals(user.birthday) : user.birthday != null)
            return false;
        if (email != null ? !email.equals(user.email) : user.email != null) return false;
        if (ncontent != null ? !ncontent.equals(user.ncontent) : user.ncontent != null)
            return false;
        // label is the last field checked, so its comparison decides the result once all earlier
        // fields match.
        return label != null ? label.equals(user.label) : user.label == null;

    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields equals compares, leaving out id, which keeps equal users'
        // hashes equal; two users differing only in id still get the same hash.
        return Objects.hashCode(name, mobile, pic, gender, profession, birthday, email, ncontent, label);
    }

    @Override
    public String toString() {
        // Prints every field, including skill and the lists, which are rendered through their own
        // toString and appear as null when unset.
        return "User{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", mobile='" + mobile + '\'' +
                ", pic='" + pic + '\'' +
                ", gender='" + gender + '\'' +
                ", profession='" + profession + '\'' +
                ", birthday='" + birthday + '\'' +
                ", email='" + email + '\'' +
                ", ncontent='" + ncontent + '\'' +
                ", label='" + label + '\'' +
                ", skill='" + skill + '\'' +
                ", eduinfolist=" + eduinfolist +
                ", userpicList=" + userpicList +
                ", userjob=" + userjob +
                '}';
    }
}
