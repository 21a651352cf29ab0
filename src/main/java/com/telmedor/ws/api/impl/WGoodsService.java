/*
 * Implements the goods web-service endpoints. They read one goods record or a filtered list,
 * bulk-import goods, set shelf status by spu id, list barcodes, and set or add stock by barcode or
 * sku id. Every endpoint except the bulk import runs the same gate in order: a non-empty DateTime
 * in yyyy-MM-dd HH:mm:ss within five minutes of server time, an ApplyID that exists, the
 * endpoint's own required fields, and then a signature check over a fixed parameter list with the
 * application's key. Results go back in a JsonMessage with code "0" on success, and any uncaught
 * exception becomes code "12". Each gated endpoint stamps the application's last call time only on
 * success.
 */
package com.telmedor.ws.api.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.telmedor.ws.api.IWGoodsService;
import com.telmedor.ws.data.dao.BarcodeMapper;
import com.telmedor.ws.data.dao.GoodsMapper;
import com.telmedor.ws.data.dao.GoodssubtypeMapper;
import com.telmedor.ws.data.dao.GoodstypeMapper;
import com.telmedor.ws.data.dao.WApplyMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WGoodsMapper;
import com.telmedor.ws.data.dao.WGoodstypeMapper;
import com.telmedor.ws.data.dao.WStoreMapper;
import com.telmedor.ws.data.dao.impl.ProcedureDao;
import com.telmedor.ws.data.entity.Barcode;
import com.telmedor.ws.data.entity.BarcodeExample;
import com.telmedor.ws.data.entity.Goods;
import com.telmedor.ws.data.entity.Goodssubtype;
import com.telmedor.ws.data.entity.Goodstype;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WApply;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.data.entity.WGoodsExample;
import com.telmedor.ws.data.entity.WStore;
import com.telmedor.ws.data.entity.WStoreExample;
import com.telmedor.ws.data.entity.WStoreKey;
import com.telmedor.ws.service.impl.ValidService;
import com.telmedor.ws.util.DBUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("GoodsApi")
public class WGoodsService implements IWGoodsService {
	@Autowired
	WApplyMapper applyMapper;
	@Autowired
	ValidService validService;
	@Autowired
	WGoodsMapper wGoodsMapper;
	@Autowired
	WGoodstypeMapper wGoodstypeMapper;
	@Autowired
	GoodsMapper goodsMapper;
	/**
	 * Used only for the per-store detail rows in getgoodsdtl; the stock updates go through
	 * wStoreMapper, which is the same mapper type injected a second time.
	 */
	@Autowired
	WStoreMapper storeMapper;
	/**
	 * Supplies the new W_Goods key when an imported item has no existing row.
	 */
	@Autowired
	DBUtil dbUtil;
	@Autowired
	BarcodeMapper barcodeMapper;
	@Autowired
	WStoreMapper wStoreMapper;
	@Autowired
	GoodstypeMapper goodstypeMapper;
	@Autowired
	GoodssubtypeMapper goodssubtypeMapper;
	/**
	 * Supplies the generated ids for goods types and subtypes created during import.
	 */
	@Autowired
	ProcedureDao procedureDao;
	/**
	 * Holds the switches, looked up by numeric key, that steer how uploadgoods treats names,
	 * prices, types and image paths.
	 */
	@Autowired
	WConfigMapper configMapper;

	@Override
	public JsonMessage getgoodsdtl(Map<String, Object> map) {
		JsonMessage jsonMessage = new JsonMessage();
		try {
			// ApplyID, Sign and remortip are read with toString() and no null check, so a request
			// lacking any of them throws and ends in code "12".
			String ApplyID =map.get("ApplyID").toString();
			String Sign = map.get("Sign").toString();
			String GoodsNo = map.get("GoodsNo")==null?null:map.get("GoodsNo").toString();
			String DateTime =map.get("DateTime")==null?null:map.get("DateTime").toString();
			// A null DateTime becomes empty here, so the next check reports code "9" instead of
			// throwing.
			DateTime=(DateTime==null)?"":DateTime.trim();
			String ip = map.get("remortip").toString();//调用地址

			// 验证调用时间
			if (DateTime.trim().equals("")) {
				jsonMessage.setCode("9");
				jsonMessage.setMessage("缺乏调用时间");
				return jsonMessage;
			}
			try {
				// A new formatter is built on each call because SimpleDateFormat is not
				// thread-safe. Any parse failure lands in the catch below as code "5".
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = df.parse(DateTime);
				// Rejects timestamps more than 300000 ms (five minutes) away from server time in
				// either direction. For example, a DateTime ten minutes in the future fails just
				// like one ten minutes old.
				if (Math.abs(new Date().getTime() - date.getTime()) > 300000) {
					jsonMessage.setCode("6");
					jsonMessage.setMessage("链接超时");
					return jsonMessage;
				}
			} catch (Exception e) {
				jsonMessage.setCode("5");
				jsonMessage.setMessage("时间格式错误");
				return jsonMessage;
			}
			
			// 验证应用程序ID key
			WApply apply = applyMapper.selectByPrimaryKey(ApplyID);
			if (apply == null) {
				jsonMessage.setCode("3");
				jsonMessage.setMessage("非法应用ID");
				return jsonMessage;
			} 
			if (GoodsNo==null) {
				jsonMessage.setCode("1");
				jsonMessage.setMessage("入参缺商品编号");
				return jsonMessage;
			}
			if (GoodsNo.equals("")) {
				jsonMessage.setCode("1");
				jsonMessage.setMessage("商品编号不能空");
				return jsonMessage;
			}
			
			// The signature covers ApplyID, GoodsNo, DateTime and the caller address, in this
			// order. The client must sign the same values in the same order, so adding or
			// reordering entries breaks existing callers.
			List<String> param = new ArrayList<String>();//参数
			param.add(ApplyID);
			param.add(GoodsNo);
			param.add(DateTime);
			param.add(ip);
			 // Any result other than 1 is refused with the same code "3" used for an unknown
			 // application.
			 if (validService.checkSignature(param, Sign, apply.getApplykey()) !=1) {
				jsonMessage.setCode("3");
				jsonMessage.setMessage("非法应用ID");
				return jsonMessage;
			} 

			// 单引号转义，防止拼接的查询条件被注入
			String conditions =" and a.Code='" + GoodsNo.replace("'", "''") + "'";

			HashMap<String, Object> selectmap = new HashMap<String, Object>();
			selectmap.put("conditions", conditions);
			LinkedHashMap<String, Object> goods = wGoodsMapper.getgoodsdtl(selectmap);
			if(goods!=null)
			{
				// The returned row map is the object sent back to the caller, so Stores is added
				// straight into the response data.
				String goodsid=goods.get("GoodsID").toString();
		
				List<LinkedHashMap<String, Object> > stores = storeMapper.selectstoredtl(goodsid);
				goods.put("Stores", stores);
			}

			// The last-call stamp is written only after the lookups succeed. An early return or an
			// exception leaves it unchanged.
			apply.setLastlocadtime(new Date());// 更新上次调用应用软件时间
			applyMapper.updateByPrimaryKeySelective(apply);
			jsonMessage.setCode("0");
			jsonMessage.setData(goods);

		} catch (Exception e) {
			jsonMessage.setCode("12");
			jsonMessage.setMessage("其他错误");
		}
		return jsonMessage;
	}

	@Override
	public JsonMessage getgoods(Map<String, Object> map) {
		JsonMessage jsonMessage = new JsonMessage();
		try {
			String ApplyID =map.get("ApplyID").toString();
			String Sign = map.get("Sign").toString();
			String AtList = map.get("AtList")==null?null:map.get("AtList").toString();
			String DateTime =map.get("DateTime")==null?null:map.get("DateTime").toString();
			// A missing AtList becomes empty here, and the 0-or-1 check below then refuses it with
			// code "1".
			AtList=(AtList==null)?"":AtList.trim();
			DateTime=(DateTime==null)?"":DateTime.trim();
			String ip = map.get("remortip").toString();//调用地址

			// 验证调用时间
			if (DateTime.trim().equals("")) {
				jsonMessage.setCode("9");
				jsonMessage.setMessage("缺乏调用时间");
				return jsonMessage;
			}
			try {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = df.parse(DateTime);
				if (Math.abs(new Date().getTime() - date.getTime()) > 300000) {
					jsonMessage.setCode("6");
					jsonMessage.setMessage("链接超时");
					return jsonMessage;
				}
			} catch (Exception e) {
				jsonMessage.setCode("5");
				jsonMessage.setMessage("时间格式错误");
				return jsonMessage;
			}

			// 验证应用程序ID key
			WApply apply = applyMapper.selectByPrimaryKey(ApplyID);
			if (apply == null) {
				jsonMessage.setCode("3");
				jsonMessage.setMessage("非法应用ID");
				return jsonMessage;
			}
			if (AtList==null) {
				jsonMessage.setCode("1");
				jsonMessage.setMessage("是否上架数值错误");
				return jsonMessage;
			}
			// Only "0" and "1" pass. As the condition building below shows, "0" adds no shelf
			// filter at all rather than selecting off-shelf goods.
			if (!(AtList.equals("0")||AtList.equals("1"))) {
				jsonMessage.setCode("1");
				jsonMessage.setMessage("是否上架数值错误");
				return jsonMessage;
			}
			// Same signing order as the detail endpoint, with AtList in place of GoodsNo.
			List<String> param = new ArrayList<String>();//参数
			param.add(ApplyID);
			param.add(AtList);
			param.add(DateTime);
			param.add(ip);
			if (validService.checkSignature(param, Sign, apply.getApplykey()) !=1) {
				jsonMessage.setCode("3");
				jsonMessage.setMessage("非法应用ID");
				return jsonMessage;
			}

			String conditions ="";

			// Applyflag 1 spans all departments, and any other value pins the results to the
			// application's DepartmentID. For example, flag 2 with department D01 and AtList 1
			// appends both the DepartmentID clause and the AtList clause.
			if (apply.getApplyflag() ==1) {// 全品牌应用语句
				if (AtList.equals("1")) {
					conditions += " and a.AtList='1' ";
				}
			} else {
				conditions += " and b.DepartmentID='" + apply.getDepartmentid() + "' ";
				if (AtList.equals("1")) {
					conditions += " and a.AtList='1' ";
				}
			}
			
			HashMap<String, Object> selectmap = new HashMap<String, Object>();
			selectmap.put("conditions", conditions);
			List<LinkedHashMap<String, Object>> goods = wGoodsMapper.getgoods(selectmap);
			
			apply.setLastlocadtime(new Date());// 更新上次调用应用软件时间
			applyMapper.updateByPrimaryKeySelective(apply);
			jsonMessage.setCode("0");
			jsonMessage.setData(goods);

		} catch (Exception e) {
			jsonMessage.setCode("12");
			jsonMessage.setMessage("其他错误");
		}
		return jsonMessage;
	}

	/**
	 * 商品批量导入
	 */
	@Override
	public JsonMessage uploadgoods(Map<String, Object> map) {
		// Upserts each item of the Data JSON array by Code. It reads only Data from the map, so it
		// runs no time, application or signature gate and stamps no application.
		JsonMessage jsonMessage = new JsonMessage();
		try {
			String Data = map.get("Data").toString();
			
			List<WGoods> goodslist = new ArrayList<WGoods>();
			// An empty Data string gets code "2". A missing Data key has already thrown on
			// toString() and ends in code "12".
			if(Data==null ||Data.equals("")){
				jsonMessage.setCode("2");
				jsonMessage.setMessage("商品数据错误");
				return jsonMessage;
			}
			try {
				
				// The map is passed through net.sf.json and Data is read back as text, so fastjson
				// always receives a JSON string. ISO-8601 date strings are accepted when it builds
				// the WGoods array.
				JSONObject jsonObjectFromMap = JSONObject.fromObject(map);
				String jsinData=jsonObjectFromMap.getString("Data");
				
				WGoods[] wGoodsArray = JSON.parseObject(jsinData, new TypeReference<WGoods[]>(){},Feature.AllowISO8601DateFormat);

				// Arrays.asList returns a fixed-size view of the array. The loop below only
				// changes elements and never the list size.
				goodslist=Arrays.asList(wGoodsArray);
			
			} catch (Exception ex) {
				jsonMessage.setCode("1");
				jsonMessage.setMessage("商品信息JSON格式错误");
				return jsonMessage;
			}
			
			//商品名称 价格，是否接收微商城平台
			WConfig config=configMapper.selectByPrimaryKey(Short.valueOf("281"));
			String changePrice=(config!=null&&config.getItemvalue()!=null)?config.getItemvalue():"0";
			config=configMapper.selectByPrimaryKey(Short.valueOf("280"));
			String changeName=(config!=null&&config.getItemvalue()!=null)?config.getItemvalue():"0";
			
			config=configMapper.selectByPrimaryKey(Short.valueOf("283"));
			String updateGoodsType=(config==null||config.getItemvalue()==null)?"1":config.getItemvalue();
			
			config=configMapper.selectByPrimaryKey(Short.valueOf("274"));
			String imgUrl=(config==null||config.getItemvalue()==null)?"":config.getItemvalue();
			
			List<Goodstype> goodstypes=new ArrayList<>();
			List<Goodssubtype> goodssubtypes=new ArrayList<>();
			// With type mapping on, all types and subtypes are loaded once and then grown in
			// memory as new ones are inserted. A later item in the same batch with the same name
			// therefore reuses the new id instead of inserting again.
			if("1".equals(updateGoodsType)){
				goodstypes=goodstypeMapper.selectByExample(null);
				goodssubtypes=goodssubtypeMapper.selectByExample(null);
			}

			for (WGoods wGoods : goodslist) {
				WGoodsExample GoodsExample = new WGoodsExample();
				GoodsExample.createCriteria().andCodeEqualTo(wGoods.getCode());
				// This lookup by Code decides, further down, between updating the first matching
				// row and inserting a new one.
				List<WGoods> goodsList = wGoodsMapper.selectByExample(GoodsExample);
				boolean has=false;
				if("1".equals(updateGoodsType)){
					
					// On input, goodstypeid carries a type name, which is compared with each
					// Goodstype's goodstype text and replaced by that type's id. For example, an
					// incoming Shoes that matches a type with id T01 leaves goodstypeid as T01.
					for(Goodstype tp : goodstypes){
						if(Objects.equals(wGoods.getGoodstypeid(), tp.getGoodstype())){
							wGoods.setGoodstypeid(tp.getGoodstypeid());
							has=true;
							break;
						}
						
					}
					// An unmatched name creates a type whose id and code are both the generated id
					// and whose goodstype is the incoming name.
					if(!has){
						String goodstypeid = procedureDao.generateTableID36(3);
						
						Goodstype goodstype =new Goodstype();
						goodstype.setGoodstypeid(goodstypeid);
						goodstype.setCode(goodstypeid);
						goodstype.setGoodstype(wGoods.getGoodstypeid());
						
						goodstypeMapper.insertSelective(goodstype);
						
						wGoods.setGoodstypeid(goodstypeid);
						
						goodstypes.add(goodstype);
					}
					// The flag is reset for the subtype search. A subtype matches on its name and
					// on the already resolved type id, so the same subtype name under two types
					// gives two subtypes.
					has=false;
					for(Goodssubtype stp : goodssubtypes){
						if(Objects.equals(wGoods.getGoodssubtypeid(), stp.getName())&& Objects.equals(wGoods.getGoodstypeid(), stp.getGoodstypeid()) ){
							wGoods.setGoodssubtypeid(stp.getGoodssubtypeid());
							has=true;
							break;
						}	
					}
					// An unmatched subtype is created under the resolved type id, with the
					// incoming text as its name.
					if(!has){
						String goodssubtypeid = procedureDao.generateTableID36(8);
						Goodssubtype subgtype =new Goodssubtype();
						subgtype.setGoodstypeid(wGoods.getGoodstypeid());
						subgtype.setGoodssubtypeid(goodssubtypeid);
						subgtype.setName(wGoods.getGoodssubtypeid());
						
						goodssubtypeMapper.insertSelective(subgtype);
						
						wGoods.setGoodssubtypeid(goodssubtypeid);
						
						goodssubtypes.add(subgtype);
					}
				}
				
				
				// For an existing row, the update is selective, so any field set to null here
				// keeps its stored value.
				if(goodsList!=null&&goodsList.size()>0){
					wGoods.setGoodsid(goodsList.get(0).getGoodsid());
					// A name switch of "0" drops the incoming name. A price switch of "0" likewise
					// drops both the initial price and the price.
					if("0".equals(changeName)){
						wGoods.setGoodname(null);
					}
					if("0".equals(changePrice)){
						wGoods.setInitialprice(null);
						wGoods.setPrice(null);
					}
					// A stored path that is non-empty and differs from the bare prefix is kept;
					// otherwise the incoming path is prefixed. For example, with prefix P, a
					// stored P and an incoming a.jpg give Pa.jpg, while a stored P/x.jpg stays as
					// it is.
					if(goodsList.get(0).getImgpath()!=null&&!"".equals(goodsList.get(0).getImgpath())){
						if(!imgUrl.equals(goodsList.get(0).getImgpath()))
						{
							wGoods.setImgpath(null);
						}
						else
						{
							wGoods.setImgpath(imgUrl+((wGoods.getImgpath()==null)?"":wGoods.getImgpath()));
						}
					}else{
						wGoods.setImgpath(imgUrl+((wGoods.getImgpath()==null)?"":wGoods.getImgpath()));
					}
					
					// With type mapping off, the stored type and subtype ids are copied in, so the
					// raw incoming text does not overwrite them.
					if(!"1".equals(updateGoodsType)){
						wGoods.setGoodstypeid(goodsList.get(0).getGoodstypeid());
						wGoods.setGoodssubtypeid(goodsList.get(0).getGoodssubtypeid());
					}
					wGoodsMapper.updateByPrimaryKeySelective(wGoods);
				}else{
					
					// The new id comes from W_Goods and keys both the Goods row and the W_Goods
					// row. The Goods row is inserted first.
					String GoodsID = dbUtil.generateTableID("W_Goods", "GoodsID");
					wGoods.setGoodsid(GoodsID);
					
					Goods good = new Goods();
					good.setGoodsid(GoodsID);
					good.setCode(wGoods.getCode());// code
					good.setName(wGoods.getGoodname());
					good.setUseflag(true);
					good.setVipprice(wGoods.getInitialprice());
					good.setRetailsales(wGoods.getPrice());
					good.setWsupplierid(wGoods.getSupplierid());
					// With type mapping off, new goods get empty type and subtype ids in both
					// tables instead of the unresolved incoming text.
					if(!"1".equals(updateGoodsType)){
						wGoods.setGoodstypeid("");
						wGoods.setGoodssubtypeid("");
						
						good.setGoodstypeid("");
						good.setSubtype("");
					}
					 goodsMapper.insertGoods(good);
					
					// New goods always get the prefix, so an item without an image is stored with
					// just the prefix.
					wGoods.setImgpath(imgUrl+((wGoods.getImgpath()==null)?"":wGoods.getImgpath()));
					
					wGoodsMapper.insertSelective(wGoods);

				}
			}

			// Code "0" is set only after every item is written. If an exception occurs midway,
			// "12" is returned, and the items already written are not undone here.
			jsonMessage.setCode("0");

		} catch (Exception e) {
			jsonMessage.setCode("12");
			jsonMessage.setMessage("其他错误");
		}
		return jsonMessage;
	}

	/**
	 * 商品上下架
	 */
	@Override
	public JsonMessage goodsshelves(Map<String, Object> map, Byte atlist) {
		// Sets Atlist to the given value on every W_Goods row with this spu id. A Spu_id that is
		// not an integer throws at the parse below and ends in code "12".
		JsonMessage jsonMessage = new JsonMessage();
		try {
			String ApplyID =map.get("ApplyID").toString();
			String Sign = map.get("Sign").toString();
			String Spu_id = map.get("Spu_id")==null?null:map.get("Spu_id").toString();
			String DateTime =map.get("DateTime")==null?null:map.get("DateTime").toString();
			DateTime=(DateTime==null)?"":DateTime.trim();

			// 验证调用时间
			if (DateTime.trim().equals("")) {
				jsonMessage.setCode("9");
				jsonMessage.setMessage("缺乏调用时间");
				return jsonMessage;
			}
			try {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = df.parse(DateTime);
				if (Math.abs(new Date().getTime() - date.getTime()) > 300000) {
					jsonMessage.setCode("6");
					jsonMessage.setMessage("链接超时");
					return jsonMessage;
				}
			} catch (Exception e) {
				jsonMessage.setCode("5");
				jsonMessage.setMessage("时间格式错误");
				return jsonMessage;
			}
			
			// 验证应用程序ID key
			WApply apply = applyMapper.selectByPrimaryKey(ApplyID);
			if (apply == null) {
				jsonMessage.setCode("3");
				jsonMessage.setMessage("非法应用ID");
				return jsonMessage;
			} 
			if (Spu_id==null) {
				jsonMessage.setCode("1");
				jsonMessage.setMessage("入参缺Spu_id");
				return jsonMessage;
			}
			if (Spu_id.equals("")) {
				jsonMessage.setCode("1");
				jsonMessage.setMessage("Spu_id不能空");
				return jsonMessage;
			}
			
			// This endpoint signs only ApplyID, Spu_id and DateTime; the caller address is not
			// included.
			List<String> param = new ArrayList<String>();//参数
			param.add(ApplyID);
			param.add(Spu_id);
			param.add(DateTime);
			 if (validService.checkSignature(param, Sign, apply.getApplykey()) !=1) {
				jsonMessage.setCode("3");
				jsonMessage.setMessage("非法应用ID");
				return jsonMessage;
			} 

			WGoodsExample wGoodsExample = new  WGoodsExample();
			wGoodsExample.createCriteria().andSpuIdEqualTo(Integer.valueOf(Spu_id));
			List<WGoods> wGoodslist = wGoodsMapper.selectByExample(wGoodsExample);
			if(wGoodslist!=null&&wGoodslist.size()>0){
				// Each matching row is updated separately. Because the update is selective, only
				// Atlist and other non-null fields of the loaded row are written.
				for(int i=0;i<wGoodslist.size();i++){
					WGoods wGoods = wGoodslist.get(i);
					wGoods.setAtlist(atlist);
					wGoodsMapper.updateByPrimaryKeySelective(wGoods);
				}
			}else{
				jsonMessage.setCode("7");
				jsonMessage.setMessage("无此Spu_id商品");
				return jsonMessage;
			}

			apply.setLastlocadtime(new Date());// 更新上次调用应用软件时间
			applyMapper.updateByPrimaryKeySelective(apply);
			// An atlist of 1 reports being put on sale, and any other value reports being taken
			// off; both return code "0".
			if(atlist==1){
				jsonMessage.setCode("0");
				jsonMessage.setMessage("上架成功");
			}else{
				jsonMessage.setCode("0");
				jsonMessage.setMessage("下架成功");
			}

		} catch (Exception e) {
			jsonMessage.setCode("12");
			jsonMessage.setMessage("其他错误");
		}
		return jsonMessage;
	}

	/**
	 * 根据Spu_id获得商品条码
	 */
	@Override
	public JsonMessage getbarcode(Map<String, Object> map) {

		// Returns spu_id and barcode pairs for the goods with this spu id, skipping null or empty
		// barcodes.
		JsonMessage jsonMessage = new JsonMessage();
		try {
			String ApplyID =map.get("ApplyID").toString();
			String Sign = map.get("Sign").toString();
			String Spu_id = map.get("Spu_id")==null?null:map.get("Spu_id").toString();
			String DateTime =map.get("DateTime")==null?null:map.get("DateTime").toString();
			DateTime=(DateTime==null)?"":DateTime.trim();

			// 验证调用时间
			if (DateTime.trim().equals("")) {
				jsonMessage.setCode("9");
				jsonMessage.setMessage("缺乏调用时间");
				return jsonMessage;
			}
			try {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = df.parse(DateTime);
				if (Math.abs(new Date().getTime() - date.getTime()) > 300000) {
					jsonMessage.setCode("6");
					jsonMessage.setMessage("链接超时");
					return jsonMessage;
				}
			} catch (Exception e) {
				jsonMessage.setCode("5");
				jsonMessage.setMessage("时间格式错误");
				return jsonMessage;
			}
			
			// 验证应用程序ID key
			WApply apply = applyMapper.selectByPrimaryKey(ApplyID);
			if (apply == null) {
				jsonMessage.setCode("3");
				jsonMessage.setMessage("非法应用ID");
				return jsonMessage;
			} 
			if (Spu_id==null) {
				jsonMessage.setCode("1");
				jsonMessage.setMessage("入参缺Spu_id");
				return jsonMessage;
			}
			if (Spu_id.equals("")) {
				jsonMessage.setCode("1");
				jsonMessage.setMessage("Spu_id不能空");
				return jsonMessage;
			}
			
			List<String> param = new ArrayList<String>();//参数
			param.add(ApplyID);
			param.add(Spu_id);
			param.add(DateTime);
			 if (validService.checkSignature(param, Sign, apply.getApplykey()) !=1) {
				jsonMessage.setCode("3");
				jsonMessage.setMessage("非法应用ID");
				return jsonMessage;
			} 

			 JSONArray jsonArray = new JSONArray();
			WGoodsExample wGoodsExample = new  WGoodsExample();
			wGoodsExample.createCriteria().andSpuIdEqualTo(Integer.valueOf(Spu_id));
			List<WGoods> wGoodslist = wGoodsMapper.selectByExample(wGoodsExample);
			if(wGoodslist!=null&&wGoodslist.size()>0){
				BarcodeExample barcodeExample = new  BarcodeExample();
				// Only the first matching goods row is used, so when several rows share a spu id,
				// the barcodes of the others are not listed.
				barcodeExample.createCriteria().andGoodsidEqualTo(wGoodslist.get(0).getGoodsid());
				List<Barcode> barcodeslist = barcodeMapper.selectByExample(barcodeExample);
				
				// A goods that exists but has no usable barcodes still succeeds, with an empty
				// array.
				for(int i=0;i<barcodeslist.size();i++){
					if(barcodeslist.get(i).getBarcode()!=null&&!"".equals(barcodeslist.get(i).getBarcode())){
						JSONObject jObject = new JSONObject();
						jObject.put("spu_id", Spu_id);
						jObject.put("barcode", barcodeslist.get(i).getBarcode());
						
						jsonArray.add(jObject);
					}
				}
			}else{
				jsonMessage.setCode("7");
				jsonMessage.setMessage("无此Spu_id商品");
				return jsonMessage;
			}

			apply.setLastlocadtime(new Date());// 更新上次调用应用软件时间
			applyMapper.updateByPrimaryKeySelective(apply);
			jsonMessage.setCode("0");
			jsonMessage.setMessage("获取成功");
			jsonMessage.setData(jsonArray);

		} catch (Exception e) {
			jsonMessage.setCode("12");
			jsonMessage.setMessage("其他错误");
		}
		return jsonMessage;
	
	}

	/**
	 * 根据条码更改商品库存
	 */
	@Override
	public JsonMessage updatestorebycode(Map<String, Object> map) {
		JsonMessage jsonMessage = new JsonMessage();
		try {
			String ApplyID =map.get("ApplyID").toString();
			String Sign = map.get("Sign").toString();
			String Spu_id = map.get("Spu_id")==null?null:map.get("Spu_id").toString();
			String DateTime =map.get("DateTime")==null?null:map.get("DateTime").toString();
			String barcode = map.get("Barcode")==null?null:map.get("Barcode").toString();
			String Quantity = map.get("Quantity")==null?null:map.get("Quantity").toString();
			// Type defaults to "1" when it is absent or empty. "2" adds Quantity to the current
			// stock, and any other value replaces the stock.
			String Type = map.get("Type")==null?"1":("".equals(map.get("Type").toString())?"1":map.get("Type").toString());
			DateTime=(DateTime==null)?"":DateTime.trim();

			// 验证调用时间
			if (DateTime.trim().equals("")) {
				jsonMessage.setCode("9");
				jsonMessage.setMessage("缺乏调用时间");
				return jsonMessage;
			}
			try {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = df.parse(DateTime);
				if (Math.abs(new Date().getTime() - date.getTime()) > 300000) {
					jsonMessage.setCode("6");
					jsonMessage.setMessage("链接超时");
					return jsonMessage;
				}
			} catch (Exception e) {
				jsonMessage.setCode("5");
				jsonMessage.setMessage("时间格式错误");
				return jsonMessage;
			}
			
			// 验证应用程序ID key
			WApply apply = applyMapper.selectByPrimaryKey(ApplyID);
			if (apply == null) {
				jsonMessage.setCode("3");
				jsonMessage.setMessage("非法应用ID");
				return jsonMessage;
			} 
			if (Spu_id==null) {
				jsonMessage.setCode("1");
				jsonMessage.setMessage("入参缺Spu_id");
				return jsonMessage;
			}
			if (Spu_id.equals("")) {
				jsonMessage.setCode("1");
				jsonMessage.setMessage("Spu_id不能空");
				return jsonMessage;
			}
			
			if (barcode==null) {
				jsonMessage.setCode("1");
				jsonMessage.setMessage("入参缺Barcode");
				return jsonMessage;
			}
			if (barcode.equals("")) {
				jsonMessage.setCode("1");
				jsonMessage.setMessage("Barcode不能空");
				return jsonMessage;
			}
			
			if (Quantity==null) {
				jsonMessage.setCode("1");
				jsonMessage.setMessage("入参缺Quantity");
				return jsonMessage;
			}
			if (Quantity.equals("")) {
				jsonMessage.setCode("1");
				jsonMessage.setMessage("Quantity不能空");
				return jsonMessage;
			}
			
			// The signature covers only ApplyID, Spu_id and DateTime, so the client signs none of
			// Barcode, Quantity or Type.
			List<String> param = new ArrayList<String>();//参数
			param.add(ApplyID);
			param.add(Spu_id);
			param.add(DateTime);
			 if (validService.checkSignature(param, Sign, apply.getApplykey()) !=1) {
				jsonMessage.setCode("3");
				jsonMessage.setMessage("非法应用ID");
				return jsonMessage;
			} 

			WGoodsExample wGoodsExample = new  WGoodsExample();
			wGoodsExample.createCriteria().andSpuIdEqualTo(Integer.valueOf(Spu_id));
			List<WGoods> wGoodslist = wGoodsMapper.selectByExample(wGoodsExample);
			if(wGoodslist!=null&&wGoodslist.size()>0){
				BarcodeExample barcodeExample = new  BarcodeExample();
				// The barcode must belong to the first goods row with this spu id. A barcode that
				// belongs to another goods is reported as code "7".
				barcodeExample.createCriteria().andBarcodeEqualTo(barcode).andGoodsidEqualTo(wGoodslist.get(0).getGoodsid());
				List<Barcode> barcodeslist = barcodeMapper.selectByExample(barcodeExample);
				if(barcodeslist!=null&&barcodeslist.size()>0){
					// The stock row is keyed by the goods, color and size taken from the barcode
					// row.
					WStore wStore =new WStore();
					wStore.setGoodsid(barcodeslist.get(0).getGoodsid());
					wStore.setColorid(barcodeslist.get(0).getColorid());
					wStore.setSizeid(barcodeslist.get(0).getSizeid());
					if("2".equals(Type)){
						// Add mode reads the current stock row first, treating a null stored
						// quantity as 0. For example, a stored 5 with Quantity -2 gives 3.
						WStoreKey wStoreKey = new WStoreKey();
						wStoreKey.setGoodsid(barcodeslist.get(0).getGoodsid());
						wStoreKey.setColorid(barcodeslist.get(0).getColorid());
						wStoreKey.setSizeid(barcodeslist.get(0).getSizeid());
						wStore= wStoreMapper.selectByPrimaryKey(wStoreKey);
						Integer qty = (wStore.getQuantity()==null)?0:wStore.getQuantity();
						wStore.setQuantity(qty+Integer.valueOf(Quantity));
					}else{
						wStore.setQuantity(Integer.valueOf(Quantity));
					}
					
					// Zero updated rows means there is no stock row for that goods, color and
					// size, which is reported as code "7".
					if(wStoreMapper.updateByPrimaryKeySelective(wStore)==0){
						jsonMessage.setCode("7");
						jsonMessage.setMessage("无此Barcode商品");
						return jsonMessage;
					}
				}else{
					jsonMessage.setCode("7");
					jsonMessage.setMessage("无此Barcode商品");
					return jsonMessage;
				}
			}else{
				jsonMessage.setCode("7");
				jsonMessage.setMessage("无此Spu_id商品");
				return jsonMessage;
			}
			

			apply.setLastlocadtime(new Date());// 更新上次调用应用软件时间
			applyMapper.updateByPrimaryKeySelective(apply);
			jsonMessage.setCode("0");
			jsonMessage.setMessage("更新库存成功");

		} catch (Exception e) {
			jsonMessage.setCode("12");
			jsonMessage.setMessage("其他错误");
		}
		return jsonMessage;
	}

	/*
	 * 根据Skuid更改库存
	 */
	@Override
	public JsonMessage updatestore(Map<String, Object> map) {
		// Sets or adds Quantity on every stock row whose sku id matches, with Type working as in
		// the barcode variant.
		JsonMessage jsonMessage = new JsonMessage();
		try {
			String ApplyID =map.get("ApplyID").toString();
			String Sign = map.get("Sign").toString();
			String Sku_id = map.get("Sku_id")==null?null:map.get("Sku_id").toString();
			String DateTime =map.get("DateTime")==null?null:map.get("DateTime").toString();
			String Quantity = map.get("Quantity")==null?null:map.get("Quantity").toString();
			String Type = map.get("Type")==null?"1":("".equals(map.get("Type").toString())?"1":map.get("Type").toString());
			DateTime=(DateTime==null)?"":DateTime.trim();

			// 验证调用时间
			if (DateTime.trim().equals("")) {
				jsonMessage.setCode("9");
				jsonMessage.setMessage("缺乏调用时间");
				return jsonMessage;
			}
			try {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = df.parse(DateTime);
				if (Math.abs(new Date().getTime() - date.getTime()) > 300000) {
					jsonMessage.setCode("6");
					jsonMessage.setMessage("链接超时");
					return jsonMessage;
				}
			} catch (Exception e) {
				jsonMessage.setCode("5");
				jsonMessage.setMessage("时间格式错误");
				return jsonMessage;
			}
			
			// 验证应用程序ID key
			WApply apply = applyMapper.selectByPrimaryKey(ApplyID);
			if (apply == null) {
				jsonMessage.setCode("3");
				jsonMessage.setMessage("非法应用ID");
				return jsonMessage;
			} 
			if (Sku_id==null) {
				jsonMessage.setCode("1");
				jsonMessage.setMessage("入参缺Sku_id");
				return jsonMessage;
			}
			if (Sku_id.equals("")) {
				jsonMessage.setCode("1");
				jsonMessage.setMessage("Sku_id不能空");
				return jsonMessage;
			}
			
			if (Quantity==null) {
				jsonMessage.setCode("1");
				jsonMessage.setMessage("入参缺Quantity");
				return jsonMessage;
			}
			if (Quantity.equals("")) {
				jsonMessage.setCode("1");
				jsonMessage.setMessage("Quantity不能空");
				return jsonMessage;
			}
			
			List<String> param = new ArrayList<String>();//参数
			param.add(ApplyID);
			param.add(Sku_id);
			param.add(DateTime);
			 if (validService.checkSignature(param, Sign, apply.getApplykey()) !=1) {
				jsonMessage.setCode("3");
				jsonMessage.setMessage("非法应用ID");
				return jsonMessage;
			} 

			WStoreExample wStoreExample = new WStoreExample();
			// A Sku_id that is not an integer throws and ends in code "12".
			wStoreExample.createCriteria().andSkuIdEqualTo(Integer.valueOf(Sku_id));
			List<WStore> wStoreslist = wStoreMapper.selectByExample(wStoreExample);
			if(wStoreslist!=null&&wStoreslist.size()>0){
				// Each row is updated on its own, and add mode uses each row's own stored
				// quantity. For example, two rows at 4 and null with Quantity 3 become 7 and 3.
				for(int i=0;i<wStoreslist.size();i++){
					WStore wStore = wStoreslist.get(i);
					if("2".equals(Type)){
						Integer qty = (wStore.getQuantity()==null)?0:wStore.getQuantity();
						wStore.setQuantity(qty+Integer.valueOf(Quantity));
					}else{
						wStore.setQuantity(Integer.valueOf(Quantity));
					}
					wStoreMapper.updateByPrimaryKeySelective(wStore);
				}
			}else{
				jsonMessage.setCode("7");
				jsonMessage.setMessage("无此Sku_id商品");
				return jsonMessage;
			}

			apply.setLastlocadtime(new Date());// 更新上次调用应用软件时间
			applyMapper.updateByPrimaryKeySelective(apply);
			jsonMessage.setCode("0");
			jsonMessage.setMessage("更新库存成功");

		} catch (Exception e) {
			jsonMessage.setCode("12");
			jsonMessage.setMessage("其他错误");
		}
		return jsonMessage;
	}

}
