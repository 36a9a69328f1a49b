package com.vellatra.eschool.data;

/**
 * A recommended search label (GetSearchList's searchInfoList).
 */
public class SearchLabel {
    private String title;

    public String getTitle() {
        return title;
    }
}
