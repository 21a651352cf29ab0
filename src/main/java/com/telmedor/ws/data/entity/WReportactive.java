/*
 * Holds one day's activity counters for one goods item: likes, shares, bookings, favourites,
 * enquiries, cart adds, purchases, page views and unique visitors. The report date and goods code
 * that identify the row are inherited from WReportactiveKey.
 */
package com.telmedor.ws.data.entity;

public class WReportactive extends WReportactiveKey {
    //点赞数量
    private Integer dznum;
    //分享数量
    private Integer fxnum;
    //预约数量
    private Integer yynum;
    //收藏数量
    private Integer scnum;
    //咨询数量
    private Integer zxnum;
    //购物车数量
    private Integer gwcnum;
    //购买数量
    private Integer gmnum;
    /**
     * Page view count. As an Integer it is null until set, which is not the same as a count of 0.
     */
    private  Integer pvuum;   //	PV	Integer	
    /**
     * Unique visitor count. Nothing here relates it to pvuum, so each must be set on its own.
     */
    private  Integer uvuum;  // UV	Integer	

    /**
     * Counter getters return Integer, so a caller adding counts must treat null as absent before
     * unboxing.
     */
    public Integer getDznum() {
        return dznum;
    }

    public void setDznum(Integer dznum) {
        this.dznum = dznum;
    }

    public Integer getFxnum() {
        return fxnum;
    }

    public void setFxnum(Integer fxnum) {
        this.fxnum = fxnum;
    }

    public Integer getYynum() {
        return yynum;
    }

    public void setYynum(Integer yynum) {
        this.yynum = yynum;
    }

    public Integer getScnum() {
        return scnum;
    }

    public void setScnum(Integer scnum) {
        this.scnum = scnum;
    }

    public Integer getZxnum() {
        return zxnum;
    }

    public void setZxnum(Integer zxnum) {
        this.zxnum = zxnum;
    }

    public Integer getGwcnum() {
        return gwcnum;
    }

    public void setGwcnum(Integer gwcnum) {
        this.gwcnum = gwcnum;
    }

    public Integer getGmnum() {
        return gmnum;
    }

    public void setGmnum(Integer gmnum) {
        this.gmnum = gmnum;
    }

	public Integer getPvuum() {
		return pvuum;
	}

	public void setPvuum(Integer pvuum) {
		this.pvuum = pvuum;
	}

	public Integer getUvuum() {
		return uvuum;
	}

	public void setUvuum(Integer uvuum) {
		this.uvuum = uvuum;
	}


    
}
