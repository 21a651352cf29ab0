/*
 * Key that holds a departmentid and an Integer menuid. It extends WDeptguidemenuExample, so it
 * also carries whatever that class defines.
 */
package com.telmedor.ws.data.entity;

public class WDeptguidemenuKey extends WDeptguidemenuExample {

	private String departmentid;

	private Integer menuid;

	public String getDepartmentid() {
		return departmentid;
	}

	public void setDepartmentid(String departmentid) {
		this.departmentid = departmentid;
	}

	public Integer getMenuid() {
		return menuid;
	}

	public void setMenuid(Integer menuid) {
		this.menuid = menuid;
	}
}
