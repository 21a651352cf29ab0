/*
 * Mutable bean for one article entry, carrying a title, a description, a picture URL and a link
 * URL as strings that stay null until set.
 */
package com.telmedor.ws.data.entity;

/**
 * 图文消息中的一条图文
 */
public class Article {
    /**
     * The fields start with a capital letter, so each setter assigns without a this-prefix because
     * the lower-case parameter never shadows the field.
     */
    private String Title;
    private String Description;
    private String PicUrl;
    private String Url;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getPicUrl() {
        return PicUrl;
    }

    public void setPicUrl(String picUrl) {
        PicUrl = picUrl;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }
}
