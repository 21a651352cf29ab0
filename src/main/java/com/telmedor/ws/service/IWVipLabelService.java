package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WViplabelExample;
import com.telmedor.ws.data.entity.WViplabelKey;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * WViplabelKey is the whole record type for insert and select here; this interface has no update
 * method.
 */
public interface IWVipLabelService {
    int countByExample(WViplabelExample example);

    int deleteByPrimaryKey(WViplabelKey key);

    int insert(WViplabelKey record);

    int insertSelective(WViplabelKey record);

    /**
     * The label queries below return each row as a LinkedHashMap, so column order is kept.
     */
    List<WViplabelKey> selectByExample(WViplabelExample example);

    /**
     * 查询VIP已选择的标签
     * @param vipid vip id
     * @return 标签信息
     */
    List<LinkedHashMap<String,Object>> vipLabels(@Param("vipid")String vipid);

    /**
     * 查询VIP已选择的标签(按组显示)
     * @param vipid vip id
     * @return 标签信息
     */
    List<LinkedHashMap<String,Object>> getvipLabel(@Param("vipid")String vipid);

    /**
     * 查询VIP已选择的标签(按组显示),根据ID
     * @param vipid vip id
     * @return 标签信息
     */
    List<LinkedHashMap<String, Object>> getvipLabelsByID(String vipid);

    /**
     * 删除其他会员被删除标签的数据
     * @return
     */
    int delotherlabel();

    /**
     * 自动更新会员标签
     * @param configXML
     */
    List<LinkedHashMap<String,Object>> updateVIPLabelTask(String configXML);
}
