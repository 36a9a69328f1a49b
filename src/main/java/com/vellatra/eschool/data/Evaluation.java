package com.vellatra.eschool.data;

/**
 * A review of a company (GetCompanyReview's ReviewInfoList). support and score are numbers as
 * text; like tells whether the current user marked the review useful.
 */
public class Evaluation {
    private String id;
    private String userpic;
    private String username;
    private String review;
    /**
     * "yyyy-MM-dd HH:mm".
     */
    private String stamp;
    private String support;
    private boolean like;
    private String score;

    public String getId() {
        return id;
    }

    public String getUserpic() {
        return userpic;
    }

    public String getUsername() {
        return username;
    }

    public String getReview() {
        return review;
    }

    public String getStamp() {
        return stamp;
    }

    public String getSupport() {
        return support;
    }

    public void setSupport(String support) {
        this.support = support;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public String getScore() {
        return score;
    }
}
