/*
 * Plain record of an Integer id, several Strings, two Boolean flags, an Integer indexno and a byte
 * array template. Each field sits behind a getter and setter that store and return the value
 * unchanged.
 */
package com.telmedor.ws.data.entity;

public class TpLogisticscompany {

	private Integer id;
	
	private String code;
	private String expresscompany;
	private String regMailNo;
	private String printername;
	/**
	 * enableflag and defaultflag are Boolean, so each can be null as well as true or false; a
	 * condition that unboxes a null flag throws NullPointerException.
	 */
	private Boolean enableflag;	
	private Integer indexno;
	private String tpDepartmentid;
	private Boolean defaultflag;	
    /**
     * The array is stored and returned as the same instance. Writing into it after setTemplate or
     * getTemplate changes the template this object holds.
     */
    private  byte[] template;
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getExpresscompany() {
		return expresscompany;
	}
	public void setExpresscompany(String expresscompany) {
		this.expresscompany = expresscompany;
	}
	public String getRegMailNo() {
		return regMailNo;
	}
	public void setRegMailNo(String regMailNo) {
		this.regMailNo = regMailNo;
	}
	public String getPrintername() {
		return printername;
	}
	public void setPrintername(String printername) {
		this.printername = printername;
	}
	public Boolean getEnableflag() {
		return enableflag;
	}
	public void setEnableflag(Boolean enableflag) {
		this.enableflag = enableflag;
	}
	public Integer getIndexno() {
		return indexno;
	}
	public void setIndexno(Integer indexno) {
		this.indexno = indexno;
	}
	public String getTpDepartmentid() {
		return tpDepartmentid;
	}
	public void setTpDepartmentid(String tpDepartmentid) {
		this.tpDepartmentid = tpDepartmentid;
	}
	public Boolean getDefaultflag() {
		return defaultflag;
	}
	public void setDefaultflag(Boolean defaultflag) {
		this.defaultflag = defaultflag;
	}
    public byte[] getTemplate() {
        return template;
    }
    public void setTemplate(byte[] template) {
        this.template = template;
    }
	
}
