/*
 * A plain bean with three string properties. Each setter stores its argument as given, null
 * included, and each getter returns the stored value unchanged.
 */
package com.telmedor.ws.data.entity;

public class District {
    private String districtid;

    private String code;

    private String district;

    public String getDistrictid() {
        return districtid;
    }

    public void setDistrictid(String districtid) {
        this.districtid = districtid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
