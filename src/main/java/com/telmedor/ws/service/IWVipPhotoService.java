package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WVipphoto;
import com.telmedor.ws.data.entity.WVipphotoExample;

import java.util.List;

/**
 * WVipphoto records are keyed by a String id, unlike photo details. saveremark stores the employee
 * id with the remark.
 */
public interface IWVipPhotoService {
    int countByExample(WVipphotoExample example);

    int deleteByPrimaryKey(String vipid);

    int insert(WVipphoto wVipphoto);

    int insertSelective(WVipphoto wVipphoto);

    List<WVipphoto> selectByExample(WVipphotoExample example);

    WVipphoto selectByPrimaryKey(String vipid);

    int updateByPrimaryKeySelective(WVipphoto wVipphoto);

    int updateByPrimaryKey(WVipphoto wVipphoto);

    /**
     * 保存备注
     * @param employeeid 商户员工
     * @param vipid vipid
     * @param remarkname 备注
     * @param remarkinfo
     * @param photojson
     */
    void saveremark(String employeeid, String vipid, String remarkname, String remarkinfo, String photojson);
}
