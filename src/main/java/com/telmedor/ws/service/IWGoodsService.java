package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.Goodsedit;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.data.entity.WGoodsExample;
import com.telmedor.ws.data.entity.WUser;
import com.google.zxing.WriterException;

import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Goods are keyed by String id, but changePoint, changeNoDiscount and changeTicket take an Integer
 * goodsId.
 */
public interface IWGoodsService {
    int countByExample(WGoodsExample example);

    int deleteByPrimaryKey(String id);

    int insert(WGoods record);

    int insertSelective(WGoods record);

    List<WGoods> selectByExample(WGoodsExample example);

    WGoods selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(WGoods record);

    int updateByPrimaryKey(WGoods record);

    /**
     * There are two goodsList overloads. This one filters a corpId by keyword, brand, status and
     * type, and the other takes corpName, keyword and a third String.
     */
    HashMap<String, Object> goodsList(String corpId, String keyword, String brand, String status, String type);

    HashMap<String, Object> wgoodsList(String id, String keyword, int pageNo, int pageSize);

    /**
     * Declares a checked Exception, as do handle, savesupporting and the input methods, so callers
     * must handle or rethrow it.
     */
    void insertAndUpdate(Goodsedit goodsedit, WUser user, boolean newflag) throws Exception;

    WGoods selectgoods(String goodsid);

    WGoods selectwgoods(String id);

    String refreshstore(String id);

    String handle(String id, String type, boolean wgoods, WUser user) throws Exception;

    List<WGoods> selectgoodsByCode(String table);

    WGoods selectallwgoods(String goodsid, Integer type);

    List<LinkedHashMap<String, Object>> selectSupportByGoodId(String id);

    void savesupporting(List<HashMap<String, Object>> supportlist, WUser user) throws Exception;

    String inputGoods(HttpServletRequest request, String id, WUser user) throws Exception;

    String inputStore(HttpServletRequest request, String id, boolean flag, WUser user) throws Exception;

    List<LinkedHashMap<String, Object>> selectgoodsid(String corpId);

    List<LinkedHashMap<String, Object>> wgoodsOut(String corpName);

    List<LinkedHashMap<String, Object>> wStoreOut(String corpName, boolean type);

    void refreshprice();

    List<LinkedHashMap<String,Object>> selectgoodstype(String id);

    List<LinkedHashMap<String,Object>> selectgoodsAtlist();

    int updateIndex(String id, Integer index);

    void changemicroform(String code, String id, boolean top);

    void changePoint(Integer goodsId, String usePoint);

    void changeNoDiscount(Integer goodsId, String sign);

    void changeTicket(Integer goodsId, String useTicket);

    void changelabelimg(String code, String id, boolean top);

    void changeGoodstype(String code, String id, boolean para,Integer index);

    int updatePricedec(String id);

    HashMap<String, Object> searchgoods(Employee employee, String type,String corpName,  String keyword, String brand);

    List<WGoods> selectgoodslistBycode(String keyword);

    HashMap<String, Object> goodsList(String corpName, String keyword, String toString);

    JsonMessage chenckstore(HttpServletRequest request);

    /**
     * price is a BigDecimal while quantity is passed as text.
     */
    void updateGoodsPrice(String id, BigDecimal price, String quantity);

    /**
     * Reads the upload from the request, scoped by corpid.
     */
    String inputTaobaoGoods(HttpServletRequest request,String corpid,WUser user) throws Exception;

    /**
     * Takes a list of String ids in a single call.
     */
    List<WGoods> selectByInKey(List<String> idStrs);

    /**
     * The two overloads differ only in the Vip argument. Both may throw ZXing's WriterException
     * when encoding fails.
     */
    BufferedImage getBarcodeImage(int width, int height, String text)throws WriterException;

    BufferedImage getBarcodeImage(int width, int height, String text, Vip vip)throws WriterException;
}
