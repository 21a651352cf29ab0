/*
 * Holds one image URL together with its own id and a taskempid, each stored exactly as set, with
 * no checks.
 */
package com.telmedor.ws.data.entity;

public class WTaskempimg {
    private Integer taskempimgid;

    private Integer taskempid;

    /**
     * Kept as a raw string; nothing here parses it or checks that it is a URL.
     */
    private String imageurl;

    public Integer getTaskempimgid() {
        return taskempimgid;
    }

    public void setTaskempimgid(Integer taskempimgid) {
        this.taskempimgid = taskempimgid;
    }

    public Integer getTaskempid() {
        return taskempid;
    }

    public void setTaskempid(Integer taskempid) {
        this.taskempid = taskempid;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }
}
