/*
 * Maps WGuide rows, identified by a composite WGuideKey, through MyBatis. It also declares many
 * custom queries that return ordered-map rows. Many of them take a PagingView bound as page, a
 * string bound as paramSQL or conditions, or both. Others take named vipid, departmentid or
 * employeeid values. Writes return affected-row counts, and list queries return an empty list when
 * nothing matches.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WGuide;
import com.telmedor.ws.data.entity.WGuideExample;
import com.telmedor.ws.data.entity.WGuideKey;
import com.telmedor.ws.util.PagingView;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WGuideMapper {
    int countByExample(WGuideExample example);

    /**
     * Every key field the statement refers to must be set on the key object before the call.
     */
    int deleteByPrimaryKey(WGuideKey key);

    int insert(WGuide record);

    int insertSelective(WGuide record);

    List<WGuide> selectByExample(WGuideExample example);

    /**
     * Returns null when the composite key matches no row.
     */
    WGuide selectByPrimaryKey(WGuideKey key);

    int updateByPrimaryKeySelective(WGuide record);

    int updateByPrimaryKey(WGuide record);

    /**
     * page is a PagingView bound by name, so the statement reaches its properties as
     * page.<property>.
     */
    List<LinkedHashMap<String,Object>>queryMyguideBySql(@Param("vipid") String vipid, @Param("page") PagingView page);
    /**
     * Takes no arguments, so its rows depend only on the statement.
     */
    List<LinkedHashMap<String,Object>>queryguideByGeneralstore();
    /**
     * All five values are bound by name. lang, lat and distance are passed as strings, and any
     * numeric handling happens in the statement.
     */
    List<LinkedHashMap<String,Object>>queryguideByDistance(  @Param("vipid") String vipid,@Param("lang") String lang,@Param("lat") String lat,@Param("page") PagingView page,@Param("distance") String distance);//离用户
    /**
     * It has the same parameter names and types as queryguideByDistance, so callers can pass
     * identical arguments to either.
     */
    List<LinkedHashMap<String,Object>>queryAddguideBySql(  @Param("vipid") String vipid,  @Param("lang") String lang,  @Param("lat") String lat, @Param("page") PagingView page, @Param("distance") String distance);//所有导购 不区分部门

    //获取某一部门下所有导购
    List<LinkedHashMap<String,Object>> theirGuiders(@Param("vipid") String vipid, @Param("departmentid") String departmentid);

    //分享时查看新增导购是否存在于原有导购的部门
    List<LinkedHashMap<String,Object>> getExistGuide(@Param("vipid") String vipid, @Param("departmentid") String departmentid);

    //删除与新增导购相同部门下的导购
    int delSameDeptGuide(@Param("vipid") String vipid, @Param("departmentid") String departmentid);

    //删除会员的各导购
    int sharevipdel(@Param("vipid") String vipid, @Param("employeeid") String employeeid);

    //删除会员的各导购
    int allsharevipdel(@Param("vipid") String vipid);

    //获取导购未读推送消息
    List<LinkedHashMap<String,Object>> news(@Param("paramSQL")String  paramSQL);
    //获取导购咨询
    List<LinkedHashMap<String,Object>> consultation(@Param("paramSQL")String paramSQL);

    // 新增微信端默认导购
    List<LinkedHashMap<String,Object>> autoguide();

     // 导购对应信息
    List<LinkedHashMap<String,Object>> guideinfo(@Param("employeeid")String employeeid);

      //获取导购对应的所有会员
    List<LinkedHashMap<String,Object>> selectvipsbyguideid(@Param("conditions")String conditions);
    /**
     * Combines a PagingView bound as page with a string bound as conditions. Each returned row is
     * an ordered map.
     */
    List<LinkedHashMap<String,Object>> guidevips( @Param("page") PagingView page, @Param("conditions")String conditions);

    // 分享的地图
    List<LinkedHashMap<String,Object>> sendvips(@Param("paramSQL") String paramSQL);
    //地图分享记录
    List<LinkedHashMap<String,Object>> mapsrecord(@Param("paramSQL")String paramSQL, @Param("page") PagingView page);
      //分享地图
    int sendmaps(@Param("paramSQL")String paramSQL);

    //根据导购和会员查询candeal

    List<LinkedHashMap<String,Object>> guidevip(@Param("conditions")String conditions);

    //根据微信账户查会员信息
    List<LinkedHashMap<String,Object>> searchvip(@Param("conditions")String conditions);

    //查询某会员的导购
    List<LinkedHashMap<String,Object>> getGuidersOfVip(@Param("vipid")String vipid);

    //获取会员提交的留言
    List<LinkedHashMap<String,Object>> guidecomment(@Param("paramSQL")String paramSQL, @Param("page") PagingView page);

    //获取用户所有导购信息
    List<WGuide> selectByPrimaryVIPID(String vipid);
}
