/*
 * Serves stock data for goods. Record operations and SKU stock queries go straight through the
 * store and barcode mappers. zhxinventory fills quantities from an external Zhx stock service: it
 * reads the goods record and the active Zhx interface row, asks one of two API clients for
 * per-depot style stock depending on the configured version, and writes matching quantities into
 * the caller's rows in place.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.api.impl.ZhxApiService;
import com.telmedor.ws.data.dao.BarcodeMapper;
import com.telmedor.ws.data.dao.GoodsMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WStoreMapper;
import com.telmedor.ws.data.entity.Goods;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WStore;
import com.telmedor.ws.data.entity.WStoreExample;
import com.telmedor.ws.data.entity.WStoreKey;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IColorService;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.ISizeService;
import com.telmedor.ws.service.IWStoreService;

import java.util.LinkedHashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WStoreService")
public class WStoreService implements IWStoreService {

	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;
	
	@Autowired
	ISizeService iSizeService;

	@Autowired
	IColorService iColorService;

	@Autowired
	IDepartmentService iDepartmentService;
	
	@Autowired
	IBaseService iBaseService;
	
	/**
	 * zhxinventory uses this client when the active Zhx interface row has any version other than
	 * F100.
	 */
	@Autowired
	ZhxApiService zhxApiService;
	
	/**
	 * zhxinventory uses this client when the active Zhx interface row reports version F100.
	 */
	@Autowired
	IZhxF100ApiService iZhxF100ApiService;
	
	@Autowired
	WStoreMapper wStoreMapper;

	@Autowired
	BarcodeMapper barcodeMapper;

	@Override
	public int countByExample(WStoreExample example) {
		return wStoreMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(WStoreKey key) {
		return wStoreMapper.deleteByPrimaryKey(key);
	}

	@Override
	public int insert(WStore record) {
		return wStoreMapper.insert(record);
	}

	@Override
	public int insertSelective(WStore record) {
		return wStoreMapper.insertSelective(record);
	}

	@Override
	public List<WStore> selectByExample(WStoreExample example) {
		return wStoreMapper.selectByExample(example);
	}

	@Override
	public WStore selectByPrimaryKey(WStoreKey key) {
		return wStoreMapper.selectByPrimaryKey(key);
	}

	@Override
	public int updateByPrimaryKeySelective(WStore record) {
		return wStoreMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WStore record) {
		return wStoreMapper.updateByPrimaryKey(record);
	}

	@Override
	public List<LinkedHashMap<String, Object>> inventory(
			String goodsid) {
		return wStoreMapper.inventory(goodsid);
	}

	@Override
	public List<LinkedHashMap<String, Object>> selectSkuStore(
			String goodsid, boolean useBS) {
		// A true useBS runs selectSkuStore. A false one runs the same inventory query that
		// inventory(goodsid) uses.
		if(useBS){
			return wStoreMapper.selectSkuStore(goodsid);
		}else{
			return wStoreMapper.inventory(goodsid);
		}
	}

	@Override
	public int deleteBarcodeByKey(String goodsid, String colorid, String sizeid) {
		return barcodeMapper.deleteByKey(goodsid, colorid, sizeid);
	}

	@Override
	public List<LinkedHashMap<String, Object>> zhxinventory( String goodsid,String deparid,
			List<LinkedHashMap<String, Object>> iList){
		JSONObject jsonObject=new JSONObject();
		
		
		// Loads the goods through the generic base service so that its code, not its id, can be
		// sent to the stock API. If no goods record is found, goods.getCode() fails.
		Goods goods = (Goods) iBaseService.selectByPrimaryKey(goodsid, GoodsMapper.class, "selectByPrimaryKey");
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1).andSubsystemEqualTo("Zhx");
		List<WInterfaceout> list = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		// Only the first active Zhx row is used, so at least one must exist. With none,
		// list.get(0) throws IndexOutOfBoundsException.
		WInterfaceout wInterfaceout = list.get(0);
		JSONArray zhxs=new JSONArray();
		// The two clients wrap the stock array differently. F100 puts it under "Data", which
		// JSONArray.fromObject converts. The other client puts it under "obj".
		if("F100".equals(wInterfaceout.getVersion())){
			
			 jsonObject = iZhxF100ApiService.DepotStyleStockByOne(goods.getCode(), deparid);
			 zhxs = JSONArray.fromObject(jsonObject.get("Data"));
		}else{
			 jsonObject= zhxApiService.DepotStyleStockByOne(goods.getCode(), deparid);
			 zhxs=jsonObject.getJSONArray("obj");
		}
		
		for (int i = 0; i < iList.size(); i++) {
			LinkedHashMap<String, Object> map=iList.get(i);
			// Each row starts at the string "0", so rows with no matching SKU still carry a
			// quantity.
			map.put("Quantity","0");
			String barCode=map.get("BarCode")==null?"":map.get("BarCode").toString();
			for (int j = 0; j < zhxs.size(); j++) {
				JSONObject jo=zhxs.getJSONObject(j);
				String sku=jo.getString("sku");
				String oldsku=jo.getString("oldclothingid");
				// Matching ignores case and accepts either sku or oldclothingid, so barcode "AB12"
				// matches sku "ab12". The loop does not stop at a hit, so the last matching
				// entry's k_num wins, kept in whatever type the JSON holds.
				if(barCode.toLowerCase().equals(sku.toLowerCase())||barCode.toLowerCase().equals(oldsku.toLowerCase())){
					map.put("Quantity", jo.get("k_num"));
				}
			}
			
		}
		
		// Returns the caller's own list, with its maps changed in place.
		return iList;
	}
	
}
