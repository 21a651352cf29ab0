/*
 * Takes a signed stock upload and upserts each stock row, keyed by goods, color and size, inside
 * one Spring transaction. It first checks the request time and the applicant record, then parses
 * the Data array and verifies the signature. For each row it resolves or creates the size and
 * color, looks up the goods by code, ensures the goods-color and goods-size links exist, and
 * inserts or updates the stock row. Each outcome is reported only through the code set on the
 * returned JsonMessage.
 */
package com.telmedor.ws.api.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.telmedor.ws.data.dao.ColorMapper;
import com.telmedor.ws.data.dao.GoodsMapper;
import com.telmedor.ws.data.dao.GoodscolorMapper;
import com.telmedor.ws.data.dao.GoodssizeMapper;
import com.telmedor.ws.data.dao.SizeMapper;
import com.telmedor.ws.data.dao.WApplyMapper;
import com.telmedor.ws.data.dao.WStoreMapper;
import com.telmedor.ws.data.dao.impl.ProcedureDao;
import com.telmedor.ws.data.entity.Color;
import com.telmedor.ws.data.entity.Goods;
import com.telmedor.ws.data.entity.GoodsExample;
import com.telmedor.ws.data.entity.Goodscolor;
import com.telmedor.ws.data.entity.GoodscolorKey;
import com.telmedor.ws.data.entity.Goodssize;
import com.telmedor.ws.data.entity.GoodssizeExample;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.Size;
import com.telmedor.ws.data.entity.WApply;
import com.telmedor.ws.data.entity.WStore;
import com.telmedor.ws.data.entity.WStoreKey;
import com.telmedor.ws.service.impl.ValidService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service("storeService")
public class WStoreService {
	@Autowired
	 WStoreMapper storeMapper	;
	@Autowired
	 WApplyMapper applyService;
	@Autowired
	 ValidService validService;
	@Autowired
	ColorMapper colorMapper;
	@Autowired
	 SizeMapper sizeMapper;	
	@Autowired
	 ProcedureDao procedureDao;
	@Autowired
	 GoodsMapper goodsMapper;
	@Autowired
	GoodscolorMapper goodscolorMapper;
	@Autowired
	GoodssizeMapper goodssizeMapper;
	
	/**
	 * 上传库存
	 * 
	 * @param map
	 * @return
	 */
	@Transactional(rollbackFor = Exception.class)
	public JsonMessage uploadstore(Map<String, Object> map) {
		
		JsonMessage jsonMessage = new JsonMessage();
		try {
			// A missing key makes toString throw NullPointerException, which the outer catch turns
			// into code "12".
			String ApplyID = map.get("ApplyID").toString();
			String Sign = map.get("Sign").toString();
			map.get("Data").toString();
			String DateTime = map.get("DateTime").toString();
			String ip = map.get("remortip").toString();
			
			if (DateTime.trim().equals("")) {
				jsonMessage.setCode("9");
				return jsonMessage;
			}
			// A malformed DateTime makes parse throw, which also ends in code "12".
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			java.util.Date date = df.parse(DateTime);
			// The request must be within 300 * 1000 ms (five minutes) of the server clock in
			// either direction; for example, a stamp of 10:00:00 received at 10:06:00 differs by
			// 360000 ms and gets code "6".
			if (Math.abs(new Date().getTime() - date.getTime()) > 300 * 1000) {

				jsonMessage.setCode("6");
				return jsonMessage;
			}
			// The early returns before the loop write nothing, so they need no rollback.
			WApply apply = applyService.selectByPrimaryKey(ApplyID);
			if (apply == null) {
				jsonMessage.setCode("3");
				return jsonMessage;
			}
			List<WStore> storeslist=new ArrayList<WStore>();
			try{
				 // Data is read back through a JSONObject built from the whole map and then parsed
				 // by fastjson into an array; any parse failure returns "1".
				 JSONObject jsonObjectFromMap= JSONObject.fromObject(map);
				 String jsinData = jsonObjectFromMap.getString("Data");
				 WStore[] stores = JSON.parseObject(jsinData, new TypeReference<WStore[]>() {},Feature.AllowISO8601DateFormat);
				 storeslist=Arrays.asList(stores);
			}
			catch(Exception ex){
				   jsonMessage.setCode("1");
					return jsonMessage;
				}
			// The signature is checked against ApplyID, DateTime and the caller IP in this order,
			// using the applicant's key.
			List<String> param = new ArrayList<String>();
			param.add(ApplyID);
			param.add(DateTime);
			param.add(ip);
			if (validService.checkSignature(param, Sign, apply.getApplykey()) != 1) {
				jsonMessage.setCode("3");
				return jsonMessage;
			}
			// All colors and sizes are loaded once, and new ones are appended to these lists, so a
			// later row in the same upload with the same text reuses the new id.
			List<Color> colors = colorMapper.selectByExample(null);
			List<Size> sizes = sizeMapper.selectByExample(null);
			String deptid="";
			// Rows get a department id only when applyflag is 2; otherwise they get the empty
			// string.
			if(apply.getApplyflag()==2){
				deptid=apply.getDepartmentid();
			}
			for (WStore store : storeslist) {	
				String sizeid = "";
				String colorid = "";
				String goodsid = "";
				// 判断号码
				for(Size size:sizes){
					// Matching compares trimmed text exactly and is case-sensitive.
					if (store.getSize().trim().equals(size.getSize().trim())) {
						sizeid=size.getSizeid();
						break;					
					}		
				}
				if (sizeid.equals("")) {
					// The new id from generateTableID36 serves as both the key and the No value.
					sizeid = procedureDao.generateTableID36(2);
					Size sz=new Size();
					sz.setSizeid(sizeid);
					sz.setNo(sizeid);
					sz.setOtherflag(false);
					sz.setUseflag(true);
					sz.setSize(store.getSize().trim());
					sizeMapper.insertSelective(sz);
					sizes.add(sz);
				}
				// 判断颜色
				for (Color color:colors) {
					if (store.getColor().trim().equals(color.getColor().trim())) {
						colorid=color.getColorid();
						break;						
					}			
				}
				if (colorid.equals("")) {
					colorid = procedureDao.generateTableID36(1);
					Color cl=new Color();
					cl.setColorid(colorid);
					cl.setNo(colorid);
					cl.setColor(store.getColor().trim());
					cl.setStopflag(false);
					cl.setUseflag(true);
					colorMapper.insertSelective(cl);
					colors.add(cl);
				}
				
				GoodsExample example=new GoodsExample();
				example.createCriteria().andCodeEqualTo(store.getCode().trim());
				List<Goods> gs=goodsMapper.selectByExample(example);
				// An unknown goods code marks the transaction rollback-only and returns "10",
				// undoing every insert made earlier in this call, including new colors and sizes.
				if(gs.size()==0){
					TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
					jsonMessage.setCode("10");
					return jsonMessage;
				}
				// If several goods share the code, the first one returned is used.
				goodsid=gs.get(0).getGoodsid();
				
				
				// The resolved ids are written onto the parsed row itself, so that object is what
				// gets inserted or updated.
				store.setGoodsid(goodsid);
				store.setDepartmentid(deptid);
			    store.setColorid(colorid);
			    store.setSizeid(sizeid);
			    GoodscolorKey colorkey=new GoodscolorKey();
			    colorkey.setGoodsid(goodsid);
			    colorkey.setColorid(colorid);
			    Goodscolor goodscolor= goodscolorMapper.selectByPrimaryKey(colorkey);
			    if(goodscolor==null)
			    {
			    	goodscolor=new Goodscolor();
			    	goodscolor.setGoodsid(goodsid);
			    	goodscolor.setColorid(colorid);
			    	goodscolor.setStopflag(false);
			    	goodscolorMapper.insertSelective(goodscolor);
			    }
			    
			    GoodssizeExample example1=new GoodssizeExample();
			    example1.createCriteria().andGoodsidEqualTo(goodsid).andSizeidEqualTo(sizeid);
			    List<Goodssize> sizes1=goodssizeMapper.selectByExample(example1);
			    if(sizes1.size()==0)
			    {
			    	// The generated id is parsed as an int; a non-numeric value throws and ends in
			    	// "12".
			    	int goodsSizeid=Integer.valueOf(procedureDao.generateTableID("GoodsSize","GoodsSizeID"));
			    	Goodssize goodssize=new Goodssize();
			    	goodssize.setGoodssizeid(goodsSizeid);
			    	goodssize.setGoodsid(goodsid);
			    	goodssize.setSizeid(sizeid);
			    	goodssizeMapper.insertSelective(goodssize);
			    }
			    
			    // Existing stock is found by goods, color and size only; the selective update
			    // writes only the row's non-null fields.
			    WStoreKey key=new WStoreKey();
			    key.setGoodsid(goodsid);
			    key.setColorid(colorid);
			    key.setSizeid(sizeid);
			    WStore st= storeMapper.selectByPrimaryKey(key);
			   
			 
			    if(st==null){
			    	storeMapper.insertSelective(store);
			    }
			    else{
			    	
			    	storeMapper.updateByPrimaryKeySelective(store);
			    	
			    }
			}
		    // The applicant's last upload time is recorded only after every row succeeds.
		    apply.setLastlocadtime(new Date());
		    applyService.updateByPrimaryKeySelective(apply);
			jsonMessage.setCode("0");
			
			return jsonMessage;
		} catch (Exception ex) {
			// The exception is caught here, so it never reaches the rollbackFor rule; marking the
			// transaction rollback-only is what undoes the partial writes.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			jsonMessage.setCode("12");
			return jsonMessage;
		} 

	}
}
