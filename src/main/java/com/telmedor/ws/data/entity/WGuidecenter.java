/*
 * Holds an Integer id and name and url strings, each null until its setter runs.
 */
package com.telmedor.ws.data.entity;

public class WGuidecenter {
    private Integer id;

    private String name;

    private String url;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
