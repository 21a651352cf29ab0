/*
 * Plain holder for one log record: user number and name, computer, model name, operation, memo and
 * a timestamp. Its setters store strings exactly as given, with no trimming.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class SysLog {
    private String userno;

    private String username;

    private String computer;

    private String modelname;

    private String operate;

    private String memo;

    /**
     * The Date object is kept as given, so a caller that later mutates it also changes this
     * record's time, and the getter returns that same instance.
     */
    private Date time;

    public String getUserno() {
        return userno;
    }

    public void setUserno(String userno) {
        this.userno = userno;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getComputer() {
        return computer;
    }

    public void setComputer(String computer) {
        this.computer = computer;
    }

    public String getModelname() {
        return modelname;
    }

    public void setModelname(String modelname) {
        this.modelname = modelname;
    }

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
