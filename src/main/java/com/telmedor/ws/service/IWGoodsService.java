/*
 * Declares the goods service: WGoods records keyed by a String id, paged and filtered listings,
 * Excel and Taobao uploads read from the request, exports, batch flag and type changes, and
 * barcode image output. Methods that change goods for staff take a WUser, and several take a
 * useBarcode flag. Barcode rendering uses ZXing, whose WriterException callers must handle.
 */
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
 * flag.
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
     * There are two goodsList overloads. This one filters by goodstypeid and type besides
     * pageNo, sort and keyword, and the other takes pageNo, sort and keyword.
     */
    HashMap<String, Object> goodsList(String goodstypeid, String pageNo, String sort, String keyword, String type);

    /**
     * Unlike goodsList, this takes int paging plus free-text conditions and orderby strings.
     */
    HashMap<String, Object> wgoodsList(String conditions, String orderby, int pageNo, int pageSize);

    /**
     * Declares Exception; the boolean useBarcode is also taken by handle, inputStore and
     * wStoreOut.
     */
    void insertAndUpdate(Goodsedit goodsedit, WUser user, boolean useBarcode) throws Exception;

    WGoods selectgoods(String code);

    WGoods selectwgoods(String goodsid);

    String refreshstore(String goodsid);

    /**
     * goods is one String and type is free text, and the implementation decides which type values
     * it accepts.
     */
    String handle(String goods, String type, boolean useBarcode, WUser user) throws Exception;

    List<WGoods> selectgoodsByCode(String code);

    /**
     * Adds an Integer supplierid to the lookup that selectgoods does by code alone.
     */
    WGoods selectallwgoods(String code, Integer supplierid);

    List<LinkedHashMap<String, Object>> selectSupportByGoodId(String goodsid);

    /**
     * Takes each supporting entry as a HashMap of String to Object, so the key names form an
     * unchecked contract between caller and implementation.
     */
    void savesupporting(List<HashMap<String, Object>> supportlist, WUser user) throws Exception;

    /**
     * inputGoods, inputStore and inputTaobaoGoods each read an upload from the request named by
     * excelfile, and each declares Exception.
     */
    String inputGoods(HttpServletRequest request, String excelfile, WUser user) throws Exception;

    String inputStore(HttpServletRequest request, String excelfile, boolean useBarcode, WUser user) throws Exception;

    List<LinkedHashMap<String, Object>> selectgoodsid(String code);

    List<LinkedHashMap<String, Object>> wgoodsOut(String conditions);

    List<LinkedHashMap<String, Object>> wStoreOut(String conditions, boolean useBarcode);

    void refreshprice();

    List<LinkedHashMap<String,Object>> selectgoodstype(String goodsid);

    List<LinkedHashMap<String,Object>> selectgoodsAtlist();

    int updateIndex(String goodsid, Integer index);

    /**
     * changemicroform, changelabelimg and changeGoodstype share a boolean add flag, and every
     * change method here takes its goods as one String.
     */
    void changemicroform(String formid, String goods, boolean add);

    void changePoint(Integer isusepoint, String goods);

    void changeNoDiscount(Integer isdiscount, String goods);

    void changeTicket(Integer isuseticket, String goods);

    void changelabelimg(String labelimgurl, String goods, boolean add);

    /**
     * Besides add, takes a boxed Integer iscover, so callers may pass null.
     */
    void changeGoodstype(String goods, String goodstypes, boolean add,Integer iscover);

    int updatePricedec(String goodsid);

    /**
     * Takes the Employee alongside the search; pageNo is text here, as in both goodsList
     * overloads.
     */
    HashMap<String, Object> searchgoods(Employee employee, String type,String pageNo,  String keyword, String sort);

    List<WGoods> selectgoodslistBycode(String code);

    HashMap<String, Object> goodsList(String pageNo, String sort, String keyword);

    /**
     * Builds its JsonMessage from the request alone and takes no WUser argument.
     */
    JsonMessage chenckstore(HttpServletRequest request);

    /**
     * price is a BigDecimal while conditions is passed as text.
     */
    void updateGoodsPrice(String chanageby, BigDecimal price, String conditions);

    /**
     * Reads the upload from the request, named by excelfile.
     */
    String inputTaobaoGoods(HttpServletRequest request,String excelfile,WUser user) throws Exception;

    /**
     * Takes a list of String goods ids, so one call covers several goods.
     */
    List<WGoods> selectByInKey(List<String> goodsids);

    /**
     * Both overloads render a BufferedImage of the given width and height for goodsid; this one
     * takes no Vip.
     */
    BufferedImage getBarcodeImage(int width, int height, String goodsid)throws WriterException;

    /**
     * Adds a Vip to the barcode call, and like the other overload it declares WriterException.
     */
    BufferedImage getBarcodeImage(int width, int height, String goodsid, Vip vip)throws WriterException;
}
