package com.vellatra.eschool.weight.photopicker.entity;

/**
 * One picture of the device: its MediaStore id and its file path.
 */
public class Photo {

    private int id;
    private String path;

    public Photo(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
