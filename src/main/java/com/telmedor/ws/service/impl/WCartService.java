/*
 * Builds and edits a member's shopping cart. getCartByVip2 reads the member's cart rows and groups
 * the purchase-kind-1 rows by SelfFlag, points payment and supplier. It loads inventory for those
 * goods and, when the "Zhx" outbound interface is active, overwrites inventory quantities with
 * stock reported by the external API. adjustOrder removes cart rows and changes quantities in one
 * transaction, keeping the qty inside each row's dec JSON in step with the quantity column.
 * updateCart moves a row to a new colour and size, merging it into an existing row when one
 * already exists.
 */
package com.telmedor.ws.service.impl;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.api.impl.ZhxApiService;
import com.telmedor.ws.data.dao.BarcodeMapper;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.WCartMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.entity.Barcode;
import com.telmedor.ws.data.entity.BarcodeExample;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WCart;
import com.telmedor.ws.data.entity.WCartExample;
import com.telmedor.ws.data.entity.WCartKey;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.service.IWCartService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("WCartService")
public class WCartService implements IWCartService {
	@Autowired
	WCartMapper wCartMapper;
	@Autowired
	WConfigMapper wConfigMapper;
	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;
	@Autowired
	ZhxApiService zhxApiService;
	@Autowired
	IZhxF100ApiService iZhxF100ApiService;
	@Autowired
	DepartmentMapper departmentMapper;
	@Autowired
	VipMapper vipMapper;
	@Autowired
    BarcodeMapper barcodeMapper;
	
	public int countByExample(WCartExample example){
		return wCartMapper.countByExample(example);
	}
	public int deleteByPrimaryKey(WCartKey key){
		return wCartMapper.deleteByPrimaryKey(key);
	}
    public int insert(WCart record){
    	return wCartMapper.insert(record);
    }
 
    public int insertSelective(WCart record){
    	return wCartMapper.insertSelective(record);
    }
    
    public List<WCart> selectByExample(WCartExample example){
    	return wCartMapper.selectByExample(example);
    }
    public WCart selectByPrimaryKey(WCartKey key){
    	return wCartMapper.selectByPrimaryKey(key);
    }
    public int updateByPrimaryKeySelective(WCart record){
    	return wCartMapper.updateByPrimaryKeySelective(record);
    }
    public int updateByPrimaryKey(WCart record){
    	return wCartMapper.updateByPrimaryKey(record);
    }
    public List<LinkedHashMap<String, Object>> getCartByVip(String vipid){
    	return wCartMapper.getCartByVip(vipid);
    }
    /**
     * The returned map holds "list" (the inventory rows as a JSON string), plus "pList" and
     * "nList" for SelfFlag 1 rows paid with and without points. "supPointMap" and "supMap" hold
     * the other rows keyed by "SupplierID_ShortName". For example, supplier 12 named "ABC" groups
     * under "12_ABC".
     */
    public HashMap<String, Object> getCartByVip2(String vipid){
    	
    	// Config row 44 decides the stock query scope: an item value of "0" sends an empty
    	// department code, and any other value sends the member's department code.
    	WConfig wConfig = wConfigMapper.selectByPrimaryKey((short) 44);
    	WInterfaceout wInterfaceout = wInterfaceoutMapper.selectByPrimaryKey("Zhx");
    	
    	// The member must exist, because its department is read straight away without a null
    	// check.
    	Vip vip = vipMapper.selectByPrimaryKey(vipid);
    	Department department = departmentMapper.selectByPrimaryKey(vip.getDepartmentid());
    	
    	List<LinkedHashMap<String, Object>> list = wCartMapper.getCartByVip(vipid);
    	
    	List<LinkedHashMap<String, Object>> pList = new ArrayList<LinkedHashMap<String,Object>>();
    	List<LinkedHashMap<String, Object>> nList = new ArrayList<LinkedHashMap<String,Object>>();
    	HashMap<String, List<LinkedHashMap<String, Object>>> supMap  = new HashMap<String, List<LinkedHashMap<String,Object>>>();
    	HashMap<String, List<LinkedHashMap<String, Object>>> supPointMap = new HashMap<String, List<LinkedHashMap<String,Object>>>();

    	List<String> gList = new ArrayList<String>();
    	List<String> gNoList = new ArrayList<String>();
    	
    	List<String> gList2 = new ArrayList<String>();
    	
    	for(LinkedHashMap<String, Object> map : list) {
    		
    		String BuyKind = map.get("BuyKind").toString();
    		String PayByPoint = map.get("PayByPoint").toString();
    		String SelfFlag = map.get("SelfFlag").toString();
    		
    		
    		
    		// Only BuyKind "1" rows are grouped and sent for inventory lookup. The cart columns
    		// read here must be present in every row, since toString is called on them directly.
    		if(BuyKind.equals("1")) {
    			
    			if(PayByPoint.equals("1")) {
    				
    				if(SelfFlag.equals("1")) {
    					pList.add(map);
    				}else {
    					
    					String id = map.get("SupplierID").toString();
    					String name = map.get("ShortName").toString();
    					
    					// The list stored under a key is the same object that gets appended to, so
    					// putting it back is harmless; the first row for a supplier creates the
    					// list.
    					if(supPointMap.containsKey(id + "_" + name)) {
    						
    						List<LinkedHashMap<String, Object>> l = supPointMap.get(id + "_" + name);
    						l.add(map);
    						
    						supPointMap.put(id + "_" + name, l);
    					}else {
    						
    						List<LinkedHashMap<String, Object>> l = new ArrayList<LinkedHashMap<String,Object>>();
    						l.add(map);
    						
    						supPointMap.put(id + "_" + name, l);
    					}
    				}
    			}else {
    				
    				if(SelfFlag.equals("1")) {
        				nList.add(map);
        			}else {

        				String id = map.get("SupplierID").toString();
    					String name = map.get("ShortName").toString();
    					
        				if(supMap.containsKey(id + "_" + name)) {
        					
        					List<LinkedHashMap<String, Object>> l = supMap.get(id + "_" + name);
        					l.add(map);
        					
        					supMap.put(id + "_" + name, l);
        				}else {
        					
        					List<LinkedHashMap<String, Object>> l = new ArrayList<LinkedHashMap<String,Object>>();
        					l.add(map);
        					
        					supMap.put(id + "_" + name, l);
        				}
    					
        			}
    			}
    			
    			// GoodsID drives the local inventory query, while Code is the style code sent to
    			// the external stock API, one call per cart row.
    			gList.add(map.get("GoodsID").toString());
    			gNoList.add(map.get("Code").toString());
    		}else {
    			gList2.add(map.get("GoodsID").toString());
    		}
    	}
    	 
    	List<LinkedHashMap<String, Object>> invList = new ArrayList<LinkedHashMap<String,Object>>();
    	
    	if(gList != null && gList.size()>0) {
    		invList = wCartMapper.cartInv(gList);
    		
    		// External stock is only consulted when the "Zhx" interface row exists and its active
    		// flag equals 1; otherwise the local inventory quantities stand.
    		if(wInterfaceout != null && wInterfaceout.getActive() == 1) {
    			
    			List<JSONObject> zhxList = new ArrayList<JSONObject>();
        		
        		for(int i =0;i < gNoList.size();i++) {
        			
        			JSONObject jsonObject = new JSONObject();
        			JSONArray zhxs;
        			
        			// The F100 version returns its stock under "Data", and an empty result comes
        			// back as the string "[]", which is skipped. Other versions return the array
        			// under "obj".
        			if("F100".equals(wInterfaceout.getVersion())) {
        				
            			jsonObject = iZhxF100ApiService.DepotStyleStockByOne(gNoList.get(i), wConfig.getItemvalue().equals("0") ? "" : department.getCode()); 
            			
            			if("[]".equals(jsonObject.getString("Data"))){
        					continue;
        				}
            			
            			zhxs = JSONArray.fromObject(jsonObject.get("Data"));
            		}else {
            			jsonObject = zhxApiService.DepotStyleStockByOne(gNoList.get(i), wConfig.getItemvalue().equals("0") ? "" : department.getCode());      	
            			zhxs = jsonObject.getJSONArray("obj");
            		}
        			
        			for(int j=0;j<zhxs.size();j++) {
    					JSONObject obj =  zhxs.getJSONObject(j);	
    					zhxList.add(obj);
    				}
        		}
        		
        		// Each stock entry's sku is matched case-insensitively against every inventory
        		// row's BarCode, and the matching rows take k_num as their Quantity. A null
        		// BarCode compares as empty, and later matches overwrite earlier ones.
        		if(zhxList != null && zhxList.size() >0) {
        			for(int i = 0;i < zhxList.size();i++) {
        				
        				String sku = zhxList.get(i).getString("sku");
        				String x_price = zhxList.get(i).getString("x_price");
        				String k_num  = zhxList.get(i).getString("k_num");
        				
        				for(int j = 0;j<invList.size();j++) {
        					
        					LinkedHashMap<String, Object> map = invList.get(j);
        					String barCode = map.get("BarCode")==null ? "" : map.get("BarCode").toString();
        					
        					if(sku.toLowerCase().equals(barCode.toLowerCase())) {
        						map.put("Quantity", k_num);
        					}
        				}
        			}
        		}
    		}
    	}
    	
    	HashMap<String, Object> map = new HashMap<String, Object>();
    	
    	map.put("list", JSON.toJSONString(invList));
    	map.put("pList", pList);
    	map.put("nList", nList);
    	map.put("supMap", supMap);
    	map.put("supPointMap", supPointMap);
    	
    	return map;
    }
    
    public int allDelete(String vipid){
    	return wCartMapper.allDelete(vipid);
    }
    
    /**
     * Deletions run before quantity changes. Any exception rolls back both, so a bad element
     * leaves the cart untouched. Each JSON element must carry goodsid, colorid, sizeid and
     * buykind, which together with the member id form the cart key.
     */
    @Transactional(rollbackFor=Exception.class)
    public void adjustOrder(Vip vip, String adjust_json,String del_json){
    	
    	if(!del_json.equals("")) {
    		com.alibaba.fastjson.JSONArray delArray = com.alibaba.fastjson.JSONArray.parseArray(del_json);
    		for(Object object:delArray) {
    			com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(object.toString());
    			WCartKey key = new WCartKey();
        		key.setVipid(vip.getVipid());
        		key.setGoodsid(json.get("goodsid").toString());
        		key.setColorid(json.get("colorid").toString());
        		key.setSizeid(json.get("sizeid").toString());
        		key.setBuykind(Byte.valueOf(json.get("buykind").toString()));
    			wCartMapper.deleteByPrimaryKey(key);
    		}
    	}
    	
    	if(!adjust_json.equals("")) {
    		
    		com.alibaba.fastjson.JSONArray adjustArray = com.alibaba.fastjson.JSONArray.parseArray(adjust_json);
    		
    		for(Object object :adjustArray) {
    			
    			com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(object.toString());

    			WCartKey key = new WCartKey();
        		key.setVipid(vip.getVipid());
        		key.setGoodsid(json.get("goodsid").toString());
        		key.setColorid(json.get("colorid").toString());
        		key.setSizeid(json.get("sizeid").toString());
        		key.setBuykind(Byte.valueOf(json.get("buykind").toString()));
    			
    			// The row named by each adjust element must exist and hold a JSON object in dec,
    			// or the loop fails and the whole call rolls back.
    			WCart cart = wCartMapper.selectByPrimaryKey(key);

    	    	com.alibaba.fastjson.JSONObject decJSON =com.alibaba.fastjson.JSONObject.parseObject(cart.getDec()); 
    			Set<Entry<String, Object>> set = decJSON.entrySet();
    	    	
    	    	// Only an existing "qty" entry in dec is replaced, and no key is added. The
    	    	// quantity column is set from the same qty value, so the two agree.
    	    	for(Iterator<Entry<String, Object>>it = set.iterator();it.hasNext();) {
    	    		Entry<String, Object> entry = it.next();
    	    		
    	    		if(entry.getKey().equals("qty")) {
    	    			entry.setValue(json.get("qty"));
    	    		}
    	    	}
    	    	
    	    	cart.setQuantity(Integer.valueOf(json.get("qty").toString()));
    	    	cart.setDec(JSON.toJSONString(decJSON));
    	    	wCartMapper.updateByPrimaryKeySelective(cart);
        	}
    		
    	}
    }
    
    public List<LinkedHashMap<String, Object>> getseckillCartByVip(String vipid){
    	return wCartMapper.getseckillCartByVip(vipid);
    }
    /**
     * Clears every entry in myCache, so cached cart data is reloaded after any change. cart is the
     * row already stored under the new colour and size, if there is one.
     */
    @CacheEvict(value = "myCache", allEntries = true)
    public void updateCart(WCart wCart,Vip vip,String oldcolorid,String oldsizeid)
    {
    	WCart cart;
    	WCartKey key = new WCartKey();
    	key.setVipid(vip.getVipid());
    	key.setGoodsid(wCart.getGoodsid());
    	key.setColorid(wCart.getColorid());
    	key.setSizeid(wCart.getSizeid());
    	key.setBuykind(wCart.getBuykind());
    	cart= wCartMapper.selectByPrimaryKey(key);
    	// A negative quantity is stored as its absolute value, so -3 becomes 3.
    	if(wCart.getQuantity()<0)
    	{
    		 wCart.setQuantity(wCart.getQuantity()*-1);
    	}
    	// If the colour and size are unchanged (ignoring case), the row is updated in place under
    	// the member's id.
    	if(wCart.getColorid().toLowerCase().equals(oldcolorid.toLowerCase())&&wCart.getSizeid().toLowerCase().equals(oldsizeid.toLowerCase()))
    	{//规格,颜色没有改变
    		wCart.setVipid(vip.getVipid());
    		wCartMapper.updateByPrimaryKeySelective(wCart);
    	}
    	else if(cart!=null)//合并
    	{
    		// Merge case: the target combination already exists, so its quantity grows by the
    		// submitted one and the old colour/size row is deleted. For example, an existing 2
    		// plus a submitted 3 gives 5.
    		cart.setQuantity(cart.getQuantity()+wCart.getQuantity());
			wCartMapper.updateByPrimaryKeySelective(cart);
    		key = new WCartKey();
        	key.setVipid(vip.getVipid());
        	key.setGoodsid(wCart.getGoodsid());
        	key.setColorid(oldcolorid);
        	key.setSizeid(oldsizeid);
        	key.setBuykind(wCart.getBuykind());
    		wCartMapper.deleteByPrimaryKey(key);
    	}
    	else
    	{//都不相同
    		// Neither case applies, so the old row is rewritten to the new colour and size. It
    		// takes the first barcode found for that goods, colour and size, or an empty string
    		// when none exists.
    		BarcodeExample example=new BarcodeExample();
    		example.createCriteria()
    		.andGoodsidEqualTo(wCart.getGoodsid())
    		.andColoridEqualTo(wCart.getColorid())
    		.andSizeidEqualTo(wCart.getSizeid());
    		List<Barcode> barcodes=barcodeMapper.selectByExample(example);
    		String barcode="";
    		if(barcodes!=null&&barcodes.size()>0)
    		{
    			barcode=barcodes.get(0).getBarcode();
    		}
    		wCartMapper.updateCart(wCart.getColorid(),wCart.getSizeid(),vip.getVipid(),wCart.getGoodsid(),oldcolorid,oldsizeid,wCart.getBuykind().toString(),wCart.getQuantity().toString(),barcode);

    	}
    	
    	
    }
}
