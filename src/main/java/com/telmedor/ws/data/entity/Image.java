/*
 * Holds one media identifier string, stored and returned exactly as given.
 */
package com.telmedor.ws.data.entity;

/**
 * 图片消息中的图片
 */
public class Image {
    private String MediaId;

    public String getMediaId() {
        return MediaId;
    }

    public void setMediaId(String mediaId) {
        MediaId = mediaId;
    }
}
