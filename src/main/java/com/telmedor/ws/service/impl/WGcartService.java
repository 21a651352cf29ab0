/*
 * Keeps a per-employee cart of goods lines in W_Gcart. Each line is keyed by employee, goods,
 * colour and size, and most methods hand straight off to the MyBatis mappers. The add and save
 * methods look for a matching line first. If one exists they add to or overwrite its quantity; if
 * not they insert a new line with an ID from dbUtil and a price taken from the goods or store
 * tables, or from the caller. getGCart reads the employee's lines back, sorts them into groups and
 * attaches stock data. updateCartVip binds those lines to a member found by mobile number.
 */
package com.telmedor.ws.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.dao.WCartMapper;
import com.telmedor.ws.data.dao.WGcartMapper;
import com.telmedor.ws.data.dao.WGoodsMapper;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WGcart;
import com.telmedor.ws.data.entity.WGcartExample;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.data.entity.WStore;
import com.telmedor.ws.data.entity.WStoreExample;
import com.telmedor.ws.service.IWGcartService;
import com.telmedor.ws.service.IWStoreService;
import com.telmedor.ws.util.DBUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/*
 * 广场购物车Service
 */
@Service("WGcartService")
public class WGcartService implements IWGcartService {
	/**
	 * Mappers for the cart, goods, member and member-type tables plus the stock queries on
	 * WCartMapper; dbUtil supplies new GcartID values and iwStoreService supplies store prices.
	 */
	@Autowired
	WGcartMapper wGcartMapper;
	@Autowired
	WGoodsMapper wGoodsMapper;
	@Autowired
	VipMapper vipMapper;
	@Autowired
	ViptypeMapper viptypeMapper;
	@Autowired
	WCartMapper wCartMapper;
	@Autowired
	DBUtil dbUtil;
	@Autowired
	IWStoreService iwStoreService;
	

	/**
	 * The plain CRUD methods below pass their arguments to wGcartMapper unchanged and return its
	 * row count or rows.
	 */
	@Override
	public int countByExample(WGcartExample example) {
		return wGcartMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(Long gcartid) {
		return wGcartMapper.deleteByPrimaryKey(gcartid);
	}

	@Override
	public int insert(WGcart record) {
		return wGcartMapper.insert(record);
	}

	@Override
	public int insertSelective(WGcart record) {
		return wGcartMapper.insertSelective(record);
	}

	@Override
	public List<WGcart> selectByExample(WGcartExample example) {
		return wGcartMapper.selectByExample(example);
	}

	@Override
	public WGcart selectByPrimaryKey(Long gcartid) {
		return wGcartMapper.selectByPrimaryKey(gcartid);
	}

	@Override
	public int updateByPrimaryKeySelective(WGcart record) {
		return wGcartMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WGcart record) {
		return wGcartMapper.updateByPrimaryKey(record);
	}

	@Override
	public HashMap<String, Object> getGCart(String employeeid) {
		// The first row whose Vipid is non-empty decides the member reported for the whole cart,
		// and vipid stays "" when no row has one.
		List<LinkedHashMap<String, Object>> list = wGcartMapper.getGCart(employeeid);
		String vipid = "";
		if (list != null && list.size() > 0) {
			for(LinkedHashMap<String, Object> row : list) {
				if(row.get("Vipid").toString() != null && !row.get("Vipid").toString().equals("")) {
					vipid = row.get("Vipid").toString();
					break;
				}
			}
		}
		List<LinkedHashMap<String, Object>> pList = new ArrayList<LinkedHashMap<String, Object>>(); // 积分兑换
		List<LinkedHashMap<String, Object>> sList = new ArrayList<LinkedHashMap<String, Object>>(); // 实物商城
		List<LinkedHashMap<String, Object>> aList = new ArrayList<LinkedHashMap<String, Object>>(); // 可预定 不需签已收
		List<LinkedHashMap<String, Object>> nList = new ArrayList<LinkedHashMap<String, Object>>(); // 没选中商品
		List<String> gList = new ArrayList<String>(); // BuyKind为1的商品
		List<String> gList2 = new ArrayList<String>(); // 实物商城
		// A BuyKind "1" row lands in exactly one of aList, pList or nList, and BookingFlag wins
		// over PayByPoint: a row with BuyKind 1, BookingFlag 1 and PayByPoint 1 goes to aList
		// only. Every other BuyKind goes to sList. Goods IDs are collected per branch, once per
		// row, so a goods item in two colours appears twice.
		for (LinkedHashMap<String, Object> map : list) {
			if (map.get("BuyKind").toString().equals("1")) {
				if (map.get("BookingFlag").toString().equals("1")) {
					aList.add(map);
				} else if (map.get("PayByPoint").toString().equals("1")) {
					pList.add(map);
				} else {
					nList.add(map);
				}
				gList.add(map.get("GoodsID").toString());
			} else {
				sList.add(map);
				gList2.add(map.get("GoodsID").toString());
			}
		}
		List<LinkedHashMap<String, Object>> invList = new ArrayList<LinkedHashMap<String, Object>>(); // 查询商品库存
		List<LinkedHashMap<String, Object>> invList2 = new ArrayList<LinkedHashMap<String, Object>>(); // 查询商品库存
		// The stock queries run only for non-empty ID lists, so a branch with no goods leaves its
		// stock list empty and it serialises as "[]".
		if (gList != null && gList.size() > 0)
			invList = wCartMapper.cartInv(gList);
		if (gList2 != null && gList2.size() > 0)
			invList2 = wCartMapper.cartInv2(gList2);
		// "list" and "list2" hold the stock rows as JSON text, while the four group lists are
		// returned as live row maps.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("list", JSON.toJSONString(invList));
		map.put("list2", JSON.toJSONString(invList2));
		map.put("pList", pList);
		map.put("sList", sList);
		map.put("aList", aList);
		map.put("nList", nList);
		map.put("vipid", vipid);
		return map;
	}

	@Override
	public int allDelete(String employeeid) {
		return wGcartMapper.allDelete(employeeid);
	}

	@Override
	@Transactional(rollbackFor = { Exception.class })
	public void saveToGCart(Vip vip, String goodsid, String colorid, String sizeid, String qty) {
		// 加入购物车需要先判断此用户是否已经有此商品 若有则数量加上 若无则新增数据
		WGcartExample example = new WGcartExample();
		// Lines match on employee, goods, colour and size only, so an existing line is merged
		// whatever member it is bound to.
		example.createCriteria().andEmployeeidEqualTo(vip.getemployeeid()).andGoodsidEqualTo(goodsid)
				.andColoridEqualTo(colorid).andSizeidEqualTo(sizeid);
		List<WGcart> list = wGcartMapper.selectByExample(example);
		if (list.size() > 0) {
			WGcart wGcart = list.get(0);
			// With a stored quantity of 2 and qty "3", the line becomes 5; a qty that is not an
			// integer throws NumberFormatException and the rollbackFor rule undoes the call.
			wGcart.setQuantity(wGcart.getQuantity() + Integer.valueOf(qty));
			wGcartMapper.updateByPrimaryKeySelective(wGcart);
		} else {
			// Before a new line is inserted, the first non-empty Vipid among the employee's lines
			// is copied onto it, so a newly added item stays bound to the member already chosen
			// for the cart.
			example = new WGcartExample();
			example.createCriteria().andEmployeeidEqualTo(vip.getemployeeid()); // 找到和这个导购绑定的会员
			list = new ArrayList<WGcart>();
			list = wGcartMapper.selectByExample(example);
			String vipid = "";
			if (list.size() > 0) {
				for(WGcart cart : list) {
					if(cart.getVipid() != null && !cart.getVipid().equals("")) {
						vipid = cart.getVipid();
						break;
					}
				}
			}
			WGoods wGoods = wGoodsMapper.selectByPrimaryKey(goodsid);
			String GcartID = dbUtil.generateTableID("W_Gcart", "GcartID");
			WGcart wGcart = new WGcart();
			wGcart.setGcartid(Long.valueOf(GcartID));
			wGcart.setEmployeeid(vip.getemployeeid());
			wGcart.setVipid(vipid);
			wGcart.setGoodsid(goodsid);
			wGcart.setColorid(colorid);
			wGcart.setSizeid(sizeid);
			wGcart.setQuantity(Integer.valueOf(qty));
			// New lines here are priced from the goods record's price, not from the
			// per-colour/size store price used by the cashier methods.
			wGcart.setPrice(wGoods.getPrice());
			wGcartMapper.insertSelective(wGcart);
		}
	}

	@Override
	@Transactional(rollbackFor = { Exception.class })
	public String updateCartVip(String mobile, Vip vip) {
		String employeeid = vip.getemployeeid();
		// 会员填写手机号码则根据手机号码绑定会员并查询其折扣 否则清空购物车绑定的会员
		if (mobile != null && !mobile.equals("")) {
			VipExample example = new VipExample();
			example.createCriteria().andMobilephoneEqualTo(mobile);
			List<Vip> list = vipMapper.selectByExample(example);
			if (list.size() == 0) {
				return "noexist";
			}
			Vip vip2 = list.get(0);
			wGcartMapper.updateCartVip(employeeid, vip2.getVipid());
			Viptype viptype = viptypeMapper.selectByPrimaryKey(vip2.getViptypeid());
			// The discount is returned as text, with "0" when it is null or its integer part is 0:
			// a rate of 85 gives "85", but 0.5 has intValue 0 and gives "0".
			return viptype.getDiscountrate() == null ? "0"
					: (viptype.getDiscountrate().intValue() == 0 ? "0" : viptype.getDiscountrate().toString());
		} else {
			wGcartMapper.updateCartVip(employeeid, "");
			return "none";
		}
	}

	@Override
	public void updateCart(WGcart wGCart, String oldcolorid, String oldsizeid) {
		// The stored row is read first because its employee and member IDs drive the merge search;
		// the incoming record is only assumed to carry the ID, goods, colour, size and quantity.
		WGcart cart = wGcartMapper.selectByPrimaryKey(wGCart.getGcartid());
		// When colour and size are unchanged, ignoring case, the incoming record is written over
		// the row in place.
		if (wGCart.getColorid().toLowerCase().equals(oldcolorid.toLowerCase())
				&& wGCart.getSizeid().toLowerCase().equals(oldsizeid.toLowerCase())) {
			wGcartMapper.updateByPrimaryKeySelective(wGCart);
		} else {
			WGcartExample example = new WGcartExample();
			// If the new colour and size collide with another line of the same employee, member
			// and goods, quantities are merged. For example, red/M qty 2 changed to blue/M with an
			// existing blue/M qty 1 leaves blue/M at 3 and deletes the red/M row.
			example.createCriteria().andEmployeeidEqualTo(cart.getEmployeeid()).andVipidEqualTo(cart.getVipid())
					.andGoodsidEqualTo(wGCart.getGoodsid()).andColoridEqualTo(wGCart.getColorid())
					.andSizeidEqualTo(wGCart.getSizeid());
			List<WGcart> list = wGcartMapper.selectByExample(example);
			if (list != null && list.size() > 0) {
				cart = list.get(0);
				cart.setQuantity(cart.getQuantity() + wGCart.getQuantity().intValue());
				wGcartMapper.updateByPrimaryKeySelective(cart); // 数量做累加
				wGcartMapper.deleteByPrimaryKey(wGCart.getGcartid()); // 删除多余的数据
			} else {
				wGcartMapper.updateByPrimaryKeySelective(wGCart);
			}
		}
	}

	@Override
	public List<LinkedHashMap<String, Object>> cashiergoodslist(String employeeid) {
		return wGcartMapper.cashiergoodslist(employeeid);
	}

	@Override
	@Transactional(rollbackFor = { Exception.class })
	public void addcashier(String employeeid, String goodsid, String colorid, String sizeid, String qty) {
		WGcartExample example = new WGcartExample();
		example.createCriteria().andEmployeeidEqualTo(employeeid).andGoodsidEqualTo(goodsid).andColoridEqualTo(colorid)
				.andSizeidEqualTo(sizeid).andFittingIsNull();
		List<WGcart> list = wGcartMapper.selectByExample(example);

		if (list.size() > 0) {
			WGcart wGcart = list.get(0);
			wGcart.setQuantity(wGcart.getQuantity() + Integer.valueOf(qty));
			wGcartMapper.updateByPrimaryKeySelective(wGcart);
		} else {

			// Price starts at zero and is replaced by the first store record for this goods,
			// colour and size, so a variant missing from the store table is inserted at price 0.
			BigDecimal price = BigDecimal.ZERO;

			WStoreExample wStoreExample = new WStoreExample();
			wStoreExample.createCriteria().andGoodsidEqualTo(goodsid).andColoridEqualTo(colorid)
					.andSizeidEqualTo(sizeid);

			List<WStore> wStoreslist = iwStoreService.selectByExample(wStoreExample);
			if (wStoreslist != null && wStoreslist.size() > 0) {
				WStore wStore = wStoreslist.get(0);
				price = wStore.getPrice();
			}
			String GcartID = dbUtil.generateTableID("W_Gcart", "GcartID");
			WGcart wGcart = new WGcart();
			wGcart.setGcartid(Long.valueOf(GcartID));
			wGcart.setEmployeeid(employeeid);
			wGcart.setVipid("");
			wGcart.setGoodsid(goodsid);
			wGcart.setColorid(colorid);
			wGcart.setSizeid(sizeid);
			wGcart.setQuantity(Integer.valueOf(qty));
			wGcart.setPrice(price);
			wGcartMapper.insertSelective(wGcart);

		}

	}

	@Override
	@Transactional(rollbackFor = { Exception.class })
	public void savecashier(String employeeid, String goodsjsonstr) {

		JSONArray goodsJsonArray = JSONArray.parseArray(goodsjsonstr);
		WGcartExample example = new WGcartExample();
		example.createCriteria().andFittingIsNull().andEmployeeidEqualTo(employeeid);
		List<WGcart> list = wGcartMapper.selectByExample(example);
		for (int i = 0; i < goodsJsonArray.size(); i++) {
			JSONObject goodsJsonObject = JSONObject.parseObject(goodsJsonArray.get(i).toString());
			String goodsid = goodsJsonObject.getString("goodsid");
			String colorid = goodsJsonObject.getString("colorid");
			String sizeid = goodsJsonObject.getString("sizeid");
			String old_colorid = goodsJsonObject.getString("old_colorid");
			String old_sizeid = goodsJsonObject.getString("old_sizeid");
			String qty = goodsJsonObject.getString("qty");
			boolean insertflag = true;
			// Each entry finds lines by goods plus its old colour and size. Every match, not just
			// the first, is rewritten with the new colour, size, quantity and current store price.
			for (int j = 0; j < list.size(); j++) {
				WGcart wGcart = list.get(j);
				if (wGcart.getGoodsid().equals(goodsid) && wGcart.getColorid().equals(old_colorid)
						&& wGcart.getSizeid().equals(old_sizeid)) {

					wGcart.setColorid(colorid);
					wGcart.setSizeid(sizeid);
					wGcart.setQuantity(Integer.valueOf(qty));

					BigDecimal price = BigDecimal.ZERO;

					WStoreExample wStoreExample = new WStoreExample();
					wStoreExample.createCriteria().andGoodsidEqualTo(goodsid).andColoridEqualTo(colorid)
							.andSizeidEqualTo(sizeid);

					List<WStore> wStoreslist = iwStoreService.selectByExample(wStoreExample);
					if (wStoreslist != null && wStoreslist.size() > 0) {
						WStore wStore = wStoreslist.get(0);
						price = wStore.getPrice();
					}

					wGcart.setPrice(price);
					wGcartMapper.updateByPrimaryKeySelective(wGcart);
					insertflag = false;
					// A matched line is removed from the in-memory list so a later entry cannot
					// match it again, and j-- keeps the index on the element that shifted into
					// slot j.
					list.remove(j);
					j--;
				}

			}
			// An entry that matched nothing becomes a new line priced from the store table, or at
			// 0 when the variant has no store record.
			if (insertflag == true) {
				BigDecimal price = BigDecimal.ZERO;

				WStoreExample wStoreExample = new WStoreExample();
				wStoreExample.createCriteria().andGoodsidEqualTo(goodsid).andColoridEqualTo(colorid)
						.andSizeidEqualTo(sizeid);

				List<WStore> wStoreslist = iwStoreService.selectByExample(wStoreExample);
				if (wStoreslist != null && wStoreslist.size() > 0) {
					WStore wStore = wStoreslist.get(0);
					price = wStore.getPrice();
				}
				String GcartID = dbUtil.generateTableID("W_Gcart", "GcartID");
				WGcart wGcart = new WGcart();
				wGcart.setGcartid(Long.valueOf(GcartID));
				wGcart.setEmployeeid(employeeid);
				wGcart.setVipid("");
				wGcart.setGoodsid(goodsid);
				wGcart.setColorid(colorid);
				wGcart.setSizeid(sizeid);
				wGcart.setQuantity(Integer.valueOf(qty));
				wGcart.setPrice(price);
				wGcartMapper.insertSelective(wGcart);

			}

		}
	}
	
	@Override
	@Transactional(rollbackFor = { Exception.class })
	public void saveTransferCashier(String employeeid, String goodsjsonstr) {

		JSONArray goodsJsonArray = JSONArray.parseArray(goodsjsonstr);
		WGcartExample example = new WGcartExample();
		example.createCriteria().andFittingIsNull().andEmployeeidEqualTo(employeeid);
		List<WGcart> list = wGcartMapper.selectByExample(example);
		for (int i = 0; i < goodsJsonArray.size(); i++) {
			JSONObject goodsJsonObject = JSONObject.parseObject(goodsJsonArray.get(i).toString());
			String goodsid = goodsJsonObject.getString("goodsid");
			String colorid = goodsJsonObject.getString("colorid");
			String sizeid = goodsJsonObject.getString("sizeid");
			String old_colorid = goodsJsonObject.getString("old_colorid");
			String old_sizeid = goodsJsonObject.getString("old_sizeid");
			String qty = goodsJsonObject.getString("qty");
			String price = goodsJsonObject.getString("price");
			boolean insertflag = true;
			for (int j = 0; j < list.size(); j++) {
				WGcart wGcart = list.get(j);
				if (wGcart.getGoodsid().equals(goodsid) && wGcart.getColorid().equals(old_colorid)
						&& wGcart.getSizeid().equals(old_sizeid)) {

					wGcart.setColorid(colorid);
					wGcart.setSizeid(sizeid);
					wGcart.setQuantity(Integer.valueOf(qty));
					// new BigDecimal throws on a missing or non-numeric price, and because of
					// rollbackFor every update already made in this call is undone.
					wGcart.setPrice(new BigDecimal(price));
					wGcartMapper.updateByPrimaryKeySelective(wGcart);
					insertflag = false;
					list.remove(j);
					j--;
				}

			}
			if (insertflag == true) {
				String GcartID = dbUtil.generateTableID("W_Gcart", "GcartID");
				WGcart wGcart = new WGcart();
				wGcart.setGcartid(Long.valueOf(GcartID));
				wGcart.setEmployeeid(employeeid);
				wGcart.setVipid("");
				wGcart.setGoodsid(goodsid);
				wGcart.setColorid(colorid);
				wGcart.setSizeid(sizeid);
				wGcart.setQuantity(Integer.valueOf(qty));
				wGcart.setPrice(new BigDecimal(price));
				wGcartMapper.insertSelective(wGcart);
			}
		}
	}

}
