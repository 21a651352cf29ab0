/*
 * Adds four aim figures to the departmentid and aimdate inherited from WDepartmentaimKey, so one
 * object carries both the key and its values.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;

public class WDepartmentaim extends WDepartmentaimKey {

    /**
     * sellaim is a BigDecimal, so the amount stays an exact decimal, while the other three counts
     * are Integer.
     */
    private BigDecimal sellaim;//销售目标

    private Integer vipaim;//会员目标

    private Integer comeinnum;//进场客流

	private Integer trynonum;//鞋试穿数

    public BigDecimal getSellaim() {
        return sellaim;
    }

    public void setSellaim(BigDecimal sellaim) {
        this.sellaim = sellaim;
    }

    public Integer getVipaim() {
        return vipaim;
    }

    public void setVipaim(Integer vipaim) {
        this.vipaim = vipaim;
    }

	public Integer getComeinnum() {
		return comeinnum;
	}

	public void setComeinnum(Integer comeinnum) {
		this.comeinnum = comeinnum;
	}

	public Integer getTrynonum() {
		return trynonum;
	}

	public void setTrynonum(Integer trynonum) {
		this.trynonum = trynonum;
	}
}
