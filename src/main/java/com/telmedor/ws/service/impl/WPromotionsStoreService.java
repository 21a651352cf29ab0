/*
 * Keeps per-size promotion stock rows and the general store stock in step, alongside plain
 * pass-through calls to the promotion-stock mapper. A promotion-stock row and a store row are
 * matched by goods, color and size, and the promotion row also carries the promotion id.
 * deleteStore returns a row's promotional quantity to the store before deleting the row.
 * updategoods rewrites the promotion detail, then moves each changed quantity difference between
 * store stock and promotion stock. Both run in one transaction that rolls back on any exception,
 * and both clear every entry of myCache once they return normally.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WPromotionsdtlMapper;
import com.telmedor.ws.data.dao.WPromotionsstoreMapper;
import com.telmedor.ws.data.dao.WStoreMapper;
import com.telmedor.ws.data.entity.WPromotionsdtl;
import com.telmedor.ws.data.entity.WPromotionsstore;
import com.telmedor.ws.data.entity.WPromotionsstoreExample;
import com.telmedor.ws.data.entity.WPromotionsstoreKey;
import com.telmedor.ws.data.entity.WStore;
import com.telmedor.ws.data.entity.WStoreKey;
import com.telmedor.ws.service.IWPromotionsStoreService;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("WPromotionsStoreService")
public class WPromotionsStoreService implements IWPromotionsStoreService{

	@Autowired
	WPromotionsstoreMapper wPromotionsstoreMapper;
	@Autowired
	WStoreMapper wStoreMapper;
	
	@Autowired
	WPromotionsdtlMapper wPromotionsdtlMapper;
	
	@Override
	public int countByExample(WPromotionsstoreExample example) {
		return wPromotionsstoreMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(WPromotionsstoreKey key) {
		return wPromotionsstoreMapper.deleteByPrimaryKey(key);
	}

	@Override
	public int insert(WPromotionsstore record) {
		return wPromotionsstoreMapper.insert(record);
	}

	@Override
	public int insertSelective(WPromotionsstore record) {
		return wPromotionsstoreMapper.insertSelective(record);
	}

	@Override
	public List<WPromotionsstore> selectByExample(
			WPromotionsstoreExample example) {
		return wPromotionsstoreMapper.selectByExample(example);
	}

	@Override
	public WPromotionsstore selectByPrimaryKey(WPromotionsstoreKey key) {
		return wPromotionsstoreMapper.selectByPrimaryKey(key);
	}

	@Override
	public int updateByPrimaryKeySelective(WPromotionsstore record) {
		return wPromotionsstoreMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WPromotionsstore record) {
		return wPromotionsstoreMapper.updateByPrimaryKey(record);
	}

	@Override
	public List<LinkedHashMap<String, Object>> seckillstore(Integer promotionsid, String goodsid){
		return wPromotionsstoreMapper.seckillstore(promotionsid,goodsid);
	}
	
	@Override
	@Transactional(rollbackFor = Exception.class)
	@CacheEvict(value = "myCache", allEntries = true)
	public void deleteStore(String promotionsid,String goodsid,String colorid,String sizeid)
	{
		WPromotionsstoreKey key = new WPromotionsstoreKey();
		// A non-numeric promotionsid throws NumberFormatException before anything is read or
		// written.
		key.setPromotionsid(Integer.valueOf(promotionsid));
		key.setGoodsid(goodsid);
		key.setColorid(colorid);
		key.setSizeid(sizeid);
		WPromotionsstore wPromotionsstore = wPromotionsstoreMapper.selectByPrimaryKey(key);
		if(wPromotionsstore!=null)
		{
			// The store key has no promotion id, so this lookup ignores which promotion the row
			// came from.
			WStoreKey wStoreKey = new WStoreKey();
			wStoreKey.setColorid(colorid);
			wStoreKey.setGoodsid(goodsid);
			wStoreKey.setSizeid(sizeid);
			WStore wStore = wStoreMapper.selectByPrimaryKey(wStoreKey);
			//加回库存
			if(wStore!=null)
			{
				// For example, a store quantity of 40 plus a promotional quantity of 10 gives 50.
				// With no store row, the promotional quantity is dropped along with the promotion
				// row.
				int qty = wStore.getQuantity()+wPromotionsstore.getPromotqty();
				wStore.setQuantity(qty);
				wStoreMapper.updateByPrimaryKeySelective(wStore);
			}
		}
		// Runs whether or not the promotion row existed, so deleting a missing key simply affects
		// no rows.
		wPromotionsstoreMapper.deleteByPrimaryKey(key);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	@CacheEvict(value = "myCache", allEntries = true)
	public void updategoods(String promotprice,String promotnum,List<WPromotionsstore> wPromotionsstore) {
		//更新活动单列表
		WPromotionsdtl wPromotionsdtl = new WPromotionsdtl();
		// Promotion id and goods id come from the first element only, so the list must be
		// non-empty (an empty list throws IndexOutOfBoundsException), and the other elements are
		// taken to share them.
		wPromotionsdtl.setPromotionsid(wPromotionsstore.get(0).getPromotionsid());
		wPromotionsdtl.setGoodsid(wPromotionsstore.get(0).getGoodsid());
		// promotprice must parse as a decimal and promotnum as a short; otherwise
		// NumberFormatException aborts the call and rolls back the transaction.
		wPromotionsdtl.setPromotprice(new BigDecimal(promotprice));
		wPromotionsdtl.setNumofperson(Short.valueOf(promotnum));
		wPromotionsdtlMapper.updateByPrimaryKeySelective(wPromotionsdtl);
		for (WPromotionsstore s : wPromotionsstore) {
			//更新活动库存
			WPromotionsstoreKey key = new WPromotionsstoreKey();
			key.setPromotionsid(s.getPromotionsid());
			key.setColorid(s.getColorid());
			key.setGoodsid(s.getGoodsid());
			key.setSizeid(s.getSizeid());
			WPromotionsstore promotionsstore = wPromotionsstoreMapper.selectByPrimaryKey(key);
			//设置库存
			if(promotionsstore!=null)
			{
				//相差的库存量
				int qty = s.getPromotqty()-promotionsstore.getPromotqty();
				//如果不相等说明修改了
				if(qty!=0)
				{
					WStoreKey wStoreKey = new WStoreKey();
					wStoreKey.setColorid(s.getColorid());
					wStoreKey.setGoodsid(s.getGoodsid());
					wStoreKey.setSizeid(s.getSizeid());
					WStore wStore = wStoreMapper.selectByPrimaryKey(wStoreKey);
					//在库存减掉修改的活动库存量
					if(wStore!=null)
					{
						// The difference is taken from the stored row before it is overwritten.
						// Raising a promotion quantity from 10 to 15 gives qty 5, so store stock
						// of 40 becomes 35; lowering it to 8 gives -2, so the stock becomes 42.
						int qty2 = wStore.getQuantity()-qty;
						wStore.setQuantity(qty2);
						wStoreMapper.updateByPrimaryKeySelective(wStore);
					}
				}
			}
			// Written even when no stored row matched or the quantity is unchanged, so the
			// record's other non-null fields are still saved. It must come after the read above,
			// which needs the old quantity.
			wPromotionsstoreMapper.updateByPrimaryKeySelective(s);
		}
	}

	@Override
	public List<LinkedHashMap<String, Object>> inventory(Integer promotionsid, String goodsid, String vipid) {
		return wPromotionsstoreMapper.inventory(promotionsid,goodsid,vipid);
	}
}
