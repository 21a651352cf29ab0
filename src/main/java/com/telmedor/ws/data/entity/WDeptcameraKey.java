/*
 * Two-string key that links a departmentid to a cameracode. It has no equals or hashCode of its
 * own, so two keys with equal values compare by identity in collections.
 */
package com.telmedor.ws.data.entity;

public class WDeptcameraKey {
    private String departmentid;

    private String cameracode;

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid;
    }

    public String getCameracode() {
        return cameracode;
    }

    public void setCameracode(String cameracode) {
        this.cameracode = cameracode;
    }
}
