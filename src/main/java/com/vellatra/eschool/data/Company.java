/*
 * Holds a company's page as parsed from the server: profile texts, up to five photo addresses and
 * the jobs the company offers. There are no setters, so the fields are filled only by whatever
 * parses the JSON into them, and each getter returns the field as it stands.
 */
package com.vellatra.eschool.data;

import java.util.List;

/**
 * A company's page (GetCompanyInfo's CompanyInfo). isauth is "已认证" for a verified company.
 * The names must match the JSON keys exactly, capitals included.
 */
public class Company {
    private String tradekind;
    private String scale;
    private String address;
    private String handlingtime;
    private String handlingrate;
    /**
     * HTML.
     */
    private String ncontent;
    private String isauth;
    /**
     * pic1 to pic5 are five separate fields, one per JSON key, so showing them means checking each
     * in turn.
     */
    private String pic1;
    private String pic2;
    private String pic3;
    private String pic4;
    private String pic5;
    /**
     * Returned as is by getJobInfoList; a caller that changes that list changes this object's
     * list.
     */
    private List<JobInfoListBean> JobInfoList;

    public String getTradekind() {
        return tradekind;
    }

    public String getScale() {
        return scale;
    }

    public String getAddress() {
        return address;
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

    public String getIsauth() {
        return isauth;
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

    public List<JobInfoListBean> getJobInfoList() {
        return JobInfoList;
    }

    /**
     * A job the company offers.
     */
    public static class JobInfoListBean {
        /**
         * Every field of a job row is text, salary and jobdate included, so any arithmetic or date
         * handling has to parse them first.
         */
        private String id;
        private String jobname;
        private String jobdate;
        private String salary;
        private String address;

        public String getId() {
            return id;
        }

        public String getJobname() {
            return jobname;
        }

        public String getJobdate() {
            return jobdate;
        }

        public String getSalary() {
            return salary;
        }

        public String getAddress() {
            return address;
        }
    }
}
