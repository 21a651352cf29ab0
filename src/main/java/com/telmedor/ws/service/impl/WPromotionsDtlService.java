/*
 * Manages the goods in a promotion and the stock set aside for them. The detail mapper handles
 * per-goods rows, the promotion-store mapper per-colour/size reserved quantities, and the store
 * mapper live stock. savegoods adds an item at the end of the display order, then either updates
 * or inserts each reserved row and subtracts its quantity from store stock. delseckillgoods
 * reverses this: it reads the reserved rows, adds their quantities back, and then deletes them.
 * Methods that write across tables are transactional with rollback on any Exception and evict
 * entries from "myCache".
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WPromotionsdtlMapper;
import com.telmedor.ws.data.dao.WPromotionsstoreMapper;
import com.telmedor.ws.data.dao.WStoreMapper;
import com.telmedor.ws.data.entity.WPromotionsdtl;
import com.telmedor.ws.data.entity.WPromotionsdtlExample;
import com.telmedor.ws.data.entity.WPromotionsdtlKey;
import com.telmedor.ws.data.entity.WPromotionsstore;
import com.telmedor.ws.data.entity.WPromotionsstoreExample;
import com.telmedor.ws.data.entity.WStore;
import com.telmedor.ws.data.entity.WStoreKey;
import com.telmedor.ws.service.IWPromotionsDtlService;
import com.telmedor.ws.util.PagingView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("WPromotionsDtlService")
public class WPromotionsDtlService implements IWPromotionsDtlService {

/**
 * Promotion detail rows keyed by promotion id and goods id.
 */
@Autowired
WPromotionsdtlMapper wPromotionsdtlMapper;

    /**
     * Reserved promotion quantities per goods, colour and size; savegoods writes these rows and
     * delseckillgoods removes them.
     */
    @Autowired
    WPromotionsstoreMapper wPromotionsstoreMapper;

    /**
     * Live store stock per goods, colour and size, adjusted by promotqty when goods join or leave
     * a promotion.
     */
    @Autowired
    WStoreMapper wStoreMapper;

	@Override
	public int countByExample(WPromotionsdtlExample example) {
		return wPromotionsdtlMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(WPromotionsdtlKey key){
		return wPromotionsdtlMapper.deleteByPrimaryKey(key);
	}

	@Override
	public int insert(WPromotionsdtl record){
		return wPromotionsdtlMapper.insert(record);
	}

	@Override
	public int insertSelective(WPromotionsdtl record){
		return wPromotionsdtlMapper.insertSelective(record);
	}

	@Override
	public List<WPromotionsdtl> selectByExample(WPromotionsdtlExample example){
		return wPromotionsdtlMapper.selectByExample(example);
	}

	@Override
	public WPromotionsdtl selectByPrimaryKey(WPromotionsdtlKey key){
		return 	wPromotionsdtlMapper.selectByPrimaryKey(key);
	}

	@Override
	public int updateByPrimaryKeySelective(WPromotionsdtl record){
		return  wPromotionsdtlMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WPromotionsdtl record){
		return wPromotionsdtlMapper.updateByPrimaryKey(record);
	}
	
	@Override
	public List<LinkedHashMap<String, Object>> seckillgoods(Integer promotionsid){
		return wPromotionsdtlMapper.seckillgoods(promotionsid);
	}
	
	@Override
	public List<LinkedHashMap<String, Object>> seckillgoodsinfo(Integer promotionsid,String goodsid){
		return wPromotionsdtlMapper.seckillgoodsinfo(promotionsid,goodsid);
	}
	
	/**
	 * showses takes space-separated "goodsid:index" pairs, so "G1:2 G2:1" sets G1 to 2 and G2 to
	 * 1, and an empty string returns at once. An unknown goodsid, a pair with no colon, or a
	 * non-numeric index throws and rolls back every update made earlier in the loop. The cache
	 * entry keyed "promotionsid" plus the id is evicted only when the method returns normally.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	@CacheEvict(value="myCache",key="'promotionsid'+#promotionsid")
    public void adjustShowset(String promotionsid,String showses) throws Exception{
    	if(showses.equals("")) {
    		return;
    	}
    	String[] showset=showses.split(" ");
    	for(String s:showset) {
    		String goodsid=s.split(":")[0];
    		Integer showindex=Integer.valueOf(s.split(":")[1]);
    		WPromotionsdtlKey key=new WPromotionsdtlKey();
    		key.setPromotionsid(Integer.valueOf(promotionsid));
    		key.setGoodsid(goodsid);
    		WPromotionsdtl promotionsdtl=wPromotionsdtlMapper.selectByPrimaryKey(key);
    	   // A selective update writes only the record's non-null fields, and the record was just
    	   // loaded, so showindex is in effect the only change.
    	   if(promotionsdtl!=null) {
    			   promotionsdtl.setShowindex(showindex);
       		wPromotionsdtlMapper.updateByPrimaryKeySelective(promotionsdtl);
    	   }else {
    		   throw new Exception("提交信息有误，调整失败！");
    	   }

    	}
    }
	
	/**
	 * The order matters: the reserved rows must be read before the SQL delete at the end removes
	 * them, or the stock to return is lost. The whole cache is cleared.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	@CacheEvict(value="myCache",allEntries = true)
    public void delseckillgoods(String promotionsid,String goodsid) {
    		WPromotionsdtlKey key=new WPromotionsdtlKey();
    		key.setPromotionsid(Integer.valueOf(promotionsid));
    		key.setGoodsid(goodsid);
    		wPromotionsdtlMapper.deleteByPrimaryKey(key);
    		WPromotionsstoreExample example=new WPromotionsstoreExample();
    		example.createCriteria().andPromotionsidEqualTo(Integer.valueOf(promotionsid)).andGoodsidEqualTo(goodsid);
    		//查询退回的库存后删除
    		List<WPromotionsstore> list=wPromotionsstoreMapper.selectByExample(example);
    		for(int i=0;i<list.size();i++) {
    			WStoreKey wStoreKey=new WStoreKey();
    			wStoreKey.setGoodsid(list.get(i).getGoodsid());
    			wStoreKey.setColorid(list.get(i).getColorid());
    			wStoreKey.setSizeid(list.get(i).getSizeid());
    			WStore wStore=wStoreMapper.selectByPrimaryKey(wStoreKey);
    			// If no store row exists for a colour and size, that reserved quantity is not
    			// returned anywhere.
    			if(wStore!=null) {
     			   // For example, stock 10 with promotqty 4 becomes 14.
     			   int qty=wStore.getQuantity()+list.get(i).getPromotqty();
     			   wStore.setQuantity(qty);
     			   wStoreMapper.updateByPrimaryKeySelective(wStore);
    			}
    		}
    		// Doubling single quotes keeps goodsid inside its SQL string literal; promotionsid has
    		// already passed Integer.valueOf above, so a non-numeric value fails before this
    		// point.
    		String safeGoodsid=goodsid==null?null:goodsid.replace("'", "''");
    		String sql="delete W_PromotionsStore where PromotionsID="+promotionsid+" and GoodsID='"+safeGoodsid+"'";
    		wPromotionsdtlMapper.delseckillstore(sql);
    }
	
	@Override
	public List<LinkedHashMap<String, Object>> loadgoodsinfo(String goodsid){
		return wPromotionsdtlMapper.loadgoodsinfo(goodsid);
	}
	
	@Override
	public List<LinkedHashMap<String, Object>> seckills(String promotionsid){
		return wPromotionsdtlMapper.seckills(promotionsid);
	}
	
	/**
	 * Descending ShowIndex puts the highest index first, so a new item is placed after it: a
	 * highest of 5 gives 6, and an empty promotion gives 1. Each reserved row is first updated,
	 * then inserted when the update matched no row, and its promotqty is then subtracted from
	 * store stock.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	@CacheEvict(value="myCache",allEntries = true)
    public void savegoods(WPromotionsdtl wPromotionsdtl,List<WPromotionsstore> wPromotionsstore) {
    		WPromotionsdtlExample example=new WPromotionsdtlExample();
    		example.createCriteria().andPromotionsidEqualTo(wPromotionsdtl.getPromotionsid());
    		example.setOrderByClause(" ShowIndex desc");
    		List<WPromotionsdtl> list=wPromotionsdtlMapper.selectByExample(example);
    		if(list.size()>0) {
    		wPromotionsdtl.setShowindex(list.get(0).getShowindex()+1);
    		}else {
    			wPromotionsdtl.setShowindex(1);
    		}
    		wPromotionsdtlMapper.insertSelective(wPromotionsdtl);
    		for(WPromotionsstore s:wPromotionsstore ) {
    			// The update returns the number of affected rows, so 0 means no row with this key
    			// exists yet.
    			int i=  wPromotionsstoreMapper.updateByPrimaryKeySelective(s);
    			if(i<1) {
    				wPromotionsstoreMapper.insertSelective(s);
    			}
    			WStoreKey key=new WStoreKey();
    			key.setGoodsid(s.getGoodsid());
    			key.setColorid(s.getColorid());
    			key.setSizeid(s.getSizeid());
    			WStore wStore=wStoreMapper.selectByPrimaryKey(key);
    			if(wStore!=null) {
	     			   int qty=wStore.getQuantity()-s.getPromotqty();
	     			   wStore.setQuantity(qty);
	     			   wStoreMapper.updateByPrimaryKeySelective(wStore);
    			}
    		}
    }

	@Override
    public  List<LinkedHashMap<String, Object>> getPromotiongoods(@Param("promotionsid")String promotionsid){
        return wPromotionsdtlMapper.getPromotiongoods(promotionsid);
    }
	/**
	 * map1 first carries the query arguments. It is cleared after the query, so the result holds
	 * only "goods" and "page".
	 */
	@Override
    public HashMap<String, Object> getPromotiongoodsList(int pageno,int pagesize,String promotionsid){

		PagingView pv = new PagingView(pageno);
		pv.setPageSize(pagesize);
        HashMap<String,Object> map1=new HashMap<String,Object>();
        map1.put("promotionsid",promotionsid);
        map1.put("page", pv);

        List<LinkedHashMap<String, Object>> goods=wPromotionsdtlMapper.promotionsgoodsdata(map1);

        map1.clear();
        map1.put("goods",goods);
        map1.put("page", pv);
        return map1;
    }
	@Override
	public int updategoodsPromID(Integer promotionsid,String goodsid) {
		return wPromotionsdtlMapper.updategoodsPromID(promotionsid,goodsid);
	}
	@Override
	public int cleargoodsPromID(Integer promotionsid) {
		return wPromotionsdtlMapper.cleargoodsPromID(promotionsid);
	}
	/**
	 * Each detail row is inserted and its goods is then tagged with the promotion id; the
	 * transaction undoes every earlier item if a later one fails.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public  void savepromgoods(List<WPromotionsdtl> promotiondtl) {
		for (WPromotionsdtl dtl : promotiondtl) {
			wPromotionsdtlMapper.insertSelective(dtl);
			wPromotionsdtlMapper.updategoodsPromID(dtl.getPromotionsid(), dtl.getGoodsid());
		}
	}
}
