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
    int deleteByPrimaryKey(Integer id);

    int insert(WPromotions record);

    int insertSelective(WPromotions record);

    List<WPromotions> selectByExample(WPromotionsExample example);

    WPromotions selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(WPromotions record);

    int updateByPrimaryKey(WPromotions record);

    /**
     * Argument order differs from savepayment: userId comes first, then the record, then guideId.
     * Both ids are Strings, so swapping them still compiles.
     */
    void savepromotions(String userId, WPromotions record, String guideId);
    /**
	 * 删除红包
	 * @param Id
	 */
	void delredenvelope(Integer Id);

    /**
     * 获取直接打折（halfprice）或组合购买套故打折（combine）活动
     *
     * @param pageIndex
     * @param pageSize
     * @param name
     * @param type  halfprice(直接打折)
     *              combine（组合购买打折套故）
     * @return
     */
    HashMap<String, Object> promotionsdata(int pageIndex, int pageSize, String name, String type);

    /**
     * 保存组合购买
     * @param userId
     * @param promotionExt
     */
    JsonMessage savepayment(PromotionExt promotionExt,String userId,Integer PromoType,String Type);

    /**
     * Reads the import straight from the servlet request, so it can only be called while a request
     * is being handled. It is declared to throw Exception, which callers must handle or propagate.
     */
    String inputGoods(HttpServletRequest request)throws Exception;
    /**
     * 导入时加载店铺列表
     * @param userId
     * @param pageIndex
     * @param pageSize
     * @return
     */
    HashMap<String,Object> shopsList(String userId, int pageIndex, int pageSize);

    /**
     * 获取当前促销中的活动
     * @param type （每个类别小于该type都是包含在内）
     * @param now 按时间比对
     * @return
     */
    List<LinkedHashMap<String,Object>> getpromotioning(Integer type,java.util.Date now,java.util.Date endnow);

    /**
     * 判断产品是否促销中
     * @param removelist
     * @param pop
     * @return
     */
    String checkPromotion(List<LinkedHashMap<String, Object>> removelist, String pop);

    /**
     * 取活动ID
     * @param promotionsids
     * @param goodsid
     * @return
     */
    List<LinkedHashMap<String,Object>> getPromotionsIDs(String promotionsids, String goodsid);
    /**
     * 获取活动ID
     * @param promoids
     * @param shopId
     * @return
     */
    List<LinkedHashMap<String, Object>> getPromotionsIDs2(List<String> promoids, String shopId);

    /**
     * 选择产品列表
     * @param parm1
     * @param parm2
     * @param parm3
     * @param parm4
     * @param parm5
     * @return
     */
    HashMap<String, Object> goodsList(String parm1, int parm2, int parm3, String parm4, String parm5);

    /**
     * 获取荐礼数据
     * @param pageIndex
     * @param pageSize
     * @return
     */
    HashMap<String, Object> recomgiftdata(int pageIndex, int pageSize);


    /**
     * Returns a JsonMessage like savepayment, but takes shopId and type instead of a user id and
     * an Integer promotion type.
     */
    JsonMessage saverecomgift(PromotionExt promotionExt,String shopId,String type);

    /**======================摇一摇功能===============================================*/
    /**
     * 获取摇一摇信息
     * @param shopId
     * @param pageIndex
     * @param pageSize
     * @return
     */
    HashMap<String, Object> rotarylist(String shopId, int pageIndex, int pageSize);

    /**
     * 获取摇一摇抽奖券列表
     * @param id
     * @return
     */
    List<LinkedHashMap<String, Object>> rotarydetail(Integer id);

    /**
     * 删除摇一摇券券
     * @param id
     * @return
     */
    String delrotary(Integer id);

    /**
     * 保存摇一摇券券
     * @param openid
     * @param name
     * @param from
     * @param to
     * @param shopId
     * @param type
     * @param dailyTimes
     * @param dailyWinners
     * @param winRate
     * @param drainStock
     * @param goods
     * @param copies
     * @param minCredit
     * @param defendDay
     * @return
     */
    String saverotary(String openid, String name, Date from, Date to, String shopId, String type, String dailyTimes, String dailyWinners, String winRate, String drainStock, String goods, String copies, String minCredit, String defendDay);

    /**==================秒杀==========================================*/
    /**
     * 秒杀列表数据
     * @param shopId
     * @param pageIndex
     * @param pageSize
     * @return
     */
    HashMap<String, Object> seckilllist(String shopId, int pageIndex, int pageSize);

    /**
     * 删除
     *
     * @param id
     * @return
     */
    String delseckill(Integer id);

    /**
     * 停止该促销的所有商品
     *
     * @param id
     * @return
     */
    JsonMessage stopseckill(Integer id, String userId);

    /**
     * 停止摇一摇
     *
     * @param id
     * @return
     */
    JsonMessage stoprotary(Integer id, String userId);

    /**
     * 保存
     * @param openid
     * @param name
     * @param from
     * @param to
     * @param shopId
     * @param type
     * @param dailyTimes   每日允许摇一摇次数
     * @param dailyWinners 每日允许中奖人数
     * @param winRate      商品摇一摇中奖率
     * @param drainStock   商品摇一摇是否抽干库存
     * @param goods        秒杀产品列表(产品ID-数量)
     * @return
     */
    Map<String, String> saveseckill(String openid, String name, Date from, Date to, String shopId, String type, String dailyTimes, String dailyWinners, String winRate, String drainStock, String goods);

    /**
     * 删除摇一摇前的红包检查
     *
     * @param Id     促销ID
     * @param shopId
     * @param legacy 是否是过往数据
     * @param type   操作类别

     * @return
     */
    JsonMessage delpayment(Integer Id, String shopId, Integer legacy,String type);

    /**
     * 获取商家红包列表
     * @param affectedid
     * @param pageIndex
     * @param pageSize
     * @return
     */
    HashMap<String, Object> redenvelopelist(String affectedid, int pageIndex, int pageSize);

    /**
     * 派送红包
     * @param id
     * @param userid
     * @return
     */
    JSONObject sendWelfare(Integer id, String userid);
}
