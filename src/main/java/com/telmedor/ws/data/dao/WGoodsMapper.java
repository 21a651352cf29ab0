/*
 * Declares the MyBatis mapper for goods rows. MyBatis runs the statement bound to each method
 * name. Callers pass a WGoods record, a WGoodsExample criteria object, a string key, a parameter
 * map or named values. Inserts, updates and deletes return an int count of affected rows. Reads
 * return WGoods objects or LinkedHashMap rows, whose keys keep the order in which columns were
 * put.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.data.entity.WGoodsExample;
import com.telmedor.ws.util.PagingView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WGoodsMapper {
    int countByExample(WGoodsExample example);

    int deleteByExample(WGoodsExample example);

    /**
     * The key is a string. Deleting a key that has no row gives a count of zero, not an error.
     */
    int deleteByPrimaryKey(String goodsid);

    int insert(WGoods record);

    int insertSelective(WGoods record);

    List<WGoods> selectByExample(WGoodsExample example);

    /**
     * Returns null when no row matches. MyBatis throws if the statement yields more than one row
     * for this single-object return.
     */
    WGoods selectByPrimaryKey(String goodsid);

    int updateByExampleSelective(@Param("record") WGoods record, @Param("example") WGoodsExample example);

    int updateByExample(@Param("record") WGoods record, @Param("example") WGoodsExample example);

    //更新指定的字段
    int updateByPrimaryKeySelective(WGoods record);

    int updateByPrimaryKey(WGoods record);

    //商品库商品列表
    List<LinkedHashMap<String,Object>> goodsList(@Param("paramSQL") String paramSQL, @Param("page") PagingView page);

    //供应商商品列表
    List<LinkedHashMap<String,Object>> wgoodsList(HashMap<String,Object> hashMap);

    //获取供应商下的商品数
    WGoods selectgoods(String supplierid);

    //获取商品库商品数
    WGoods selectwgoods(String supplierid);

    //获取根据商品条码判断商品是否重名 如果结果为空 说明无重名商品
    List<WGoods> selectgoodsByCode(String barcode);

    //获取商品库所有商品信息
    WGoods selectallwgoods(@Param("code") String code, @Param("supplierid") Integer supplierid);

    /**
     * Although it has only one argument, the statement reads it under the name code. No match
     * gives an empty list, not null.
     */
    List<WGoods> selectgoodslistBycode(@Param("code") String code);
    //获取goodsid列表
    List<LinkedHashMap<String,Object>>selectgoodsid(@Param("code") String code);

    //供应商商品
    List<LinkedHashMap<String,Object>> wgoodsOut(HashMap<String,Object> Parameter);
    //商家仓库
    List<LinkedHashMap<String,Object>> wStoreOut(HashMap<String,Object> Parameter);

    //商家仓库库存
    List<LinkedHashMap<String,Object>> wStoreSkuOut(HashMap<String,Object> Parameter);

    //微信商城商品
    List<LinkedHashMap<String,Object>>getgoods(HashMap<String,Object> Parameter);

    //微信商城商品详情
    LinkedHashMap<String,Object>getgoodsdtl(HashMap<String,Object> Parameter);

    //刷新商品库存和市场价
    int refreshPrice();

    //商品各类别数量
    List<LinkedHashMap<String,Object>>selectgoodstype(@Param("goodsid") String goodsid);

    //根据条码键值更新goods信息（可以修改任意字段）
    int updateByKeySelective(  WGoods record);

    /**
     * Takes no parameters, so the result depends only on the statement itself. Each row comes back
     * as an ordered map.
     */
    List<LinkedHashMap<String,Object>>selectgoodsAtlist();

    /**
     * Returns the number of rows changed, which is zero when nothing matches goodsid.
     */
    int updatePricedec(  @Param("goodsid")String goodsid);

    /**
     * indexvalue is a boxed Integer, so a caller can pass null through to the statement.
     */
    int updateIndex( @Param("goodsid") String goodsid, @Param("indexvalue") Integer indexvalue);

    /**
     * A single unannotated List argument is exposed to the statement by MyBatis under the name
     * list.
     */
    List<WGoods> selectByInKey(List<String> goodsid);

    /**
     * Applies formid to the goods ids in list. The returned count can differ from list.size() when
     * ids are missing or repeated.
     */
    int updateMicroform(  @Param("formid")Integer formid,@Param("list") List<String> list);

    int emptyMicroform( @Param("list") List<String> list);

    /**
     * The flag is passed as a boxed Integer and bound as isusepoint next to the id list. The two
     * neighbouring methods follow the same pattern with their own flag names.
     */
    int updatePoint(  @Param("isusepoint")Integer isusepoint,@Param("list") List<String> list);

    int updateNoDiscount(  @Param("isdiscount")Integer isdiscount,@Param("list") List<String> list);

    int updateTicket(  @Param("isuseticket")Integer isuseticket,@Param("list") List<String> list);

    int updateLabelimg(  @Param("labelimgurl")String labelimgurl,@Param("list") List<String> list);

    int emptyLabelimg( @Param("list") List<String> list);

    /**
     * The first argument is bound under the name chanageby, spelled as in the annotation. The
     * statement must use that spelling, whatever the Java parameter is called.
     */
    int updateGoodsPrice(  @Param("chanageby")String changeby,@Param("goodsprice")BigDecimal goodsprice, @Param("conditions") String conditions);

}
