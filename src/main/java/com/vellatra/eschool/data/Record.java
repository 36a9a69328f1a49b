package com.vellatra.eschool.data;

import java.util.List;

/**
 * A row of the old record list: title, time, money, city, an icon resource and its labels.
 */
@Deprecated
public class Record {
    private String title;
    private String time;
    private String money;
    private String city;
    private int icon;
    private List<String> list;

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getMoney() {
        return money;
    }

    public String getCity() {
        return city;
    }

    public int getIcon() {
        return icon;
    }

    public List<String> getList() {
        return list;
    }
}
