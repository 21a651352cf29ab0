/*
 * Pairs a task id with a department id as a plain value holder; neither setter trims or checks its
 * argument.
 */
package com.telmedor.ws.data.entity;

public class WTaskdeptKey {
    private Integer taskid;

    private String departmentid;

    public Integer getTaskid() {
        return taskid;
    }

    public void setTaskid(Integer taskid) {
        this.taskid = taskid;
    }

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid;
    }
}
