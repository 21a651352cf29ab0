/*
 * Mutable bean for one task-employee record. It holds the task id and employee id it links, a
 * result text, a status code, and who created or modified it and when. Every setter stores its
 * argument as given, null included.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WTaskemp {
    private Integer taskempid;

    private Integer taskid;

    private String employeeid;

    private String result;

    /**
     * A boxed Byte, so it can be null, and unboxing a null one throws NullPointerException.
     */
    private Byte status;

    /**
     * The Date is stored and returned by reference, so a caller that changes it changes this
     * record.
     */
    private Date created;

    private String creater;

    private Date modified;

    private String modifier;

    public Integer getTaskempid() {
        return taskempid;
    }

    public void setTaskempid(Integer taskempid) {
        this.taskempid = taskempid;
    }

    public Integer getTaskid() {
        return taskid;
    }

    public void setTaskid(Integer taskid) {
        this.taskid = taskid;
    }

    public String getEmployeeid() {
        return employeeid;
    }

    public void setEmployeeid(String employeeid) {
        this.employeeid = employeeid;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public String getModifier() {
        return modifier;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }
}
