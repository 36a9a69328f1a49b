package com.vellatra.eschool.data;

import java.util.List;

/**
 * A job list answer read straight into objects: ret ("1" = success), msg, maxId and the rows in
 * JobInfoList. The names must match the JSON keys exactly, capitals included.
 */
public class BaseData<T> {
    private String ret;
    private String msg;
    private String maxId;
    private List<T> JobInfoList;
}
