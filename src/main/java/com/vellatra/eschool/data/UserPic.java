package com.vellatra.eschool.data;

/**
 * A photo of the user's resume: an http address from the server, or a local file path that is
 * still to be uploaded.
 */
public class UserPic {
    private String pic;

    public UserPic() {
    }

    public UserPic(String pic) {
        this.pic = pic;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    @Override
    public String toString() {
        return "UserPic{" +
                "pic='" + pic + '\'' +
                '}';
    }
}
