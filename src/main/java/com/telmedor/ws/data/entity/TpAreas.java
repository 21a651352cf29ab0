/*
 * Plain record of an area row with a numeric id, a parentId pointing at another record's id, a
 * name and an integer type. All fields are boxed, so each reads null until it is set.
 */
package com.telmedor.ws.data.entity;

public class TpAreas {
    private Long id;

    private Long parentId;

    private String name;

    private Integer type;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
