package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.PromotionExt;
import com.telmedor.ws.data.entity.WPromotions;
import com.telmedor.ws.data.entity.WPromotionsExample;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

/**
 * 活动抽象服务
*
 */
public interface IWPromotionsService {
	
	/**
	 * Unlike the detail and store services, activities are keyed by a single Integer id.
	 */
	int countByExample(WPromotionsExample example);

    /**
     * The id is boxed, so a null can be passed.
     */
    int deleteByPrimaryKey(Integer promotionsid);

    int insert(WPromotions record);

    int insertSelective(WPromotions record);

    List<WPromotions> selectByExample(WPromotionsExample example);

    WPromotions selectByPrimaryKey(Integer promotionsid);

    int updateByPrimaryKeySelective(WPromotions record);

    int updateByPrimaryKey(WPromotions record);

    /**
     * Argument order differs from savepayment: type comes first, then the record, then ticketJson.
     * Both are Strings, so swapping them still compiles.
     */
    void savepromotions(String type, WPromotions wPromotions, String ticketJson);
    /**
	 * 删除红包
	 * @param promotionsid
	 */
	void delredenvelope(Integer promotionsid);

    /**
     * 获取直接打折（halfprice）或组合购买套故打折（combine）活动
     *
     * @param pageIndex
     * @param pageSize
     * @param promottype
     * @param status
     * @return
     */
    HashMap<String, Object> promotionsdata(int pageIndex, int pageSize, String promottype, String status);

    /**
     * 保存组合购买
     * @param userno
     * @param promotionExt
     */
    JsonMessage savepayment(PromotionExt promotionExt,String userno,Integer userid,String usName);

    /**
     * Reads the import straight from the servlet request, so it can only be called while a request
     * is being handled. It is declared to throw Exception, which callers must handle or propagate.
     */
    String inputGoods(HttpServletRequest request)throws Exception;
    /**
     * 导入时加载店铺列表
     * @param conditions
     * @param pageIndex
     * @param pageSize
     * @return
     */
    HashMap<String,Object> shopsList(String conditions, int pageIndex, int pageSize);

    /**
     * 获取当前促销中的活动
     * @param promotionsid （该活动除外）
     * @param begintime 按时间比对
     * @return
     */
    List<LinkedHashMap<String,Object>> getpromotioning(Integer promotionsid,java.util.Date begintime,java.util.Date endtime);

    /**
     * 判断产品是否促销中
     * @param removelist
     * @param goodsid
     * @return
     */
    String checkPromotion(List<LinkedHashMap<String, Object>> removelist, String goodsid);

    /**
     * 取活动ID
     * @param goodsid
     * @param promottype
     * @return
     */
    List<LinkedHashMap<String,Object>> getPromotionsIDs(String goodsid, String promottype);
    /**
     * 获取活动ID
     * @param param
     * @param promottype
     * @return
     */
    List<LinkedHashMap<String, Object>> getPromotionsIDs2(List<String> param, String promottype);

    /**
     * 选择产品列表
     * @param conditions
     * @param pageno
     * @param pagesize
     * @param bDate
     * @param eDate
     * @return
     */
    HashMap<String, Object> goodsList(String conditions, int pageno, int pagesize, String bDate, String eDate);

    /**
     * 获取荐礼数据
     * @param pageIndex
     * @param pageSize
     * @return
     */
    HashMap<String, Object> recomgiftdata(int pageIndex, int pageSize);


    /**
     * Returns a JsonMessage like savepayment, but takes baseurl instead of an Integer user id and
     * a user name.
     */
    JsonMessage saverecomgift(PromotionExt promotionExt,String baseurl,String userno);

    /**======================摇一摇功能===============================================*/
    /**
     * 获取摇一摇信息
     * @param status
     * @param pageIndex
     * @param pageSize
     * @return
     */
    HashMap<String, Object> rotarylist(String status, int pageIndex, int pageSize);

    /**
     * 获取摇一摇抽奖券列表
     * @param promotionsid
     * @return
     */
    List<LinkedHashMap<String, Object>> rotarydetail(Integer promotionsid);

    /**
     * 删除摇一摇券券
     * @param promotionsid
     * @return
     */
    String delrotary(Integer promotionsid);

    /**
     * 保存摇一摇券券
     * @param promotionsid
     * @param bgimg
     * @param begintime
     * @param endtime
     * @param promotionsname
     * @param type
     * @param leadnum
     * @param promotionsurl
     * @param username
     * @param rotaryJson
     * @param shareimg
     * @param sharetittle
     * @param sharedec
     * @param deduction
     * @return
     */
    String saverotary(String promotionsid, String bgimg, Date begintime, Date endtime, String promotionsname, String type, String leadnum, String promotionsurl, String username, String rotaryJson, String shareimg, String sharetittle, String sharedec, String deduction);

    /**==================秒杀==========================================*/
    /**
     * 秒杀列表数据
     * @param status
     * @param pageIndex
     * @param pageSize
     * @return
     */
    HashMap<String, Object> seckilllist(String status, int pageIndex, int pageSize);

    /**
     * 删除
     *
     * @param promotionsid
     * @return
     */
    String delseckill(Integer promotionsid);

    /**
     * 停止该促销的所有商品
     *
     * @param promotionsid
     * @return
     */
    JsonMessage stopseckill(Integer promotionsid, String stopflag);

    /**
     * 停止摇一摇
     *
     * @param promotionsid
     * @return
     */
    JsonMessage stoprotary(Integer promotionsid, String stopflag);

    /**
     * 保存
     * @param promotionsid
     * @param photo
     * @param begintime
     * @param endtime
     * @param promotionsname
     * @param stopflag
     * @param endlink
     * @param username
     * @param shareimage
     * @param sharetitle
     * @param sharedec
     * @return
     */
    Map<String, String> saveseckill(String promotionsid, String photo, Date begintime, Date endtime, String promotionsname, String stopflag, String endlink, String username, String shareimage, String sharetitle, String sharedec);

    /**
     * 删除摇一摇前的红包检查
     *
     * @param promid 促销ID
     * @param userno
     * @param userid
     * @param usName

     * @return
     */
    JsonMessage delpayment(Integer promid, String userno, Integer userid,String usName);

    /**
     * 获取商家红包列表
     * @param status
     * @param pageIndex
     * @param pageSize
     * @return
     */
    HashMap<String, Object> redenvelopelist(String status, int pageIndex, int pageSize);

    /**
     * 派送红包
     * @param eshoporderid
     * @param vipid
     * @return
     */
    JSONObject sendWelfare(Integer eshoporderid, String vipid);
}
