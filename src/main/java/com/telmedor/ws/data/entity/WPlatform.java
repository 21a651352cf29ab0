/*
 * Holds one record of three values, a Short id, a name and a text field, with plain accessors and
 * no checks or logic.
 */
package com.telmedor.ws.data.entity;

public class WPlatform {
    /**
     * Boxed Short, so null means unset and a set value lies between -32768 and 32767.
     */
    private Short contractid;

    private String contractname;

    private String promptsql;

    public Short getContractid() {
        return contractid;
    }

    public void setContractid(Short contractid) {
        this.contractid = contractid;
    }

    public String getContractname() {
        return contractname;
    }

    public void setContractname(String contractname) {
        this.contractname = contractname;
    }

    public String getPromptsql() {
        return promptsql;
    }

    public void setPromptsql(String promptsql) {
        this.promptsql = promptsql;
    }
}
