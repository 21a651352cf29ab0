/*
 * Exposes a SOAP endpoint through which an outside system reports order shipments, store pickups,
 * returns received back and stock levels, each answered with a small JSON string. The signed
 * operations follow the same path: stamp the current time, reject empty required parameters with
 * Parameter_Error, rebuild a signature by joining the business parameters in a fixed order and
 * passing the result to MD5Util.sign, and only on a case-insensitive match look up and update rows
 * through the injected services or mapper. A signature mismatch yields No_Server, a row that is
 * missing or no longer in the expected state yields Repeat, and any exception becomes
 * Server_Error. The methods share no mutable state beyond the injected collaborators.
 */
package com.telmedor.ws.api.impl;

import com.telmedor.ws.data.dao.BarcodeMapper;
import com.telmedor.ws.data.entity.Barcode;
import com.telmedor.ws.data.entity.BarcodeExample;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.EshoporderExample;
import com.telmedor.ws.data.entity.WReturn;
import com.telmedor.ws.data.entity.WReturnExample;
import com.telmedor.ws.data.entity.WStore;
import com.telmedor.ws.data.entity.WStoreExample;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWReturnService;
import com.telmedor.ws.service.IWStoreService;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.MD5Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;

@WebService()
@SOAPBinding(style=SOAPBinding.Style.RPC)
public class WebServiceApi {

	/**
	 * Collaborators filled in by Spring through field injection; if the endpoint instance is
	 * created outside the Spring context they stay null, and any call that passes the signature
	 * check then ends up in Server_Error through the catch blocks.
	 */
	@Autowired
	IWConfigService iwConfigService;
	@Autowired
	IEshoporderService iEshoporderService;
	@Autowired
	DBUtil dbUtil;
	/**
	 * Used by both return operations to find the return record tied to an order.
	 */
	@Autowired
	IWReturnService iwReturnService;
	/**
	 * Mapper used directly, only by ProductStockUpdate, to resolve a barcode to goods, colour and
	 * size ids.
	 */
	@Autowired
	BarcodeMapper barcodeMapper;
	/**
	 * Holds the stock rows that ProductStockUpdate overwrites.
	 */
	@Autowired
	IWStoreService iwStoreService;
	
	/**
	 * Connectivity check that needs no signature; it echoes name together with the server time.
	 * The JSON is assembled by hand, so name is inserted exactly as received.
	 */
	@WebMethod
    public String HelloWorld(@WebParam(name = "name") String name){
        Date date = new Date();
        // A new formatter is built per call because SimpleDateFormat is not thread-safe and the
        // endpoint may serve concurrent requests.
        SimpleDateFormat time =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//可以方便地修改日期格式
        String resulttime = time.format(date);
        return "{\"result\":\"" + "HelloWorld!~" + "\"," + "\"resulttime\":\"" + resulttime + "\"," + "\"name\":\"" + name + "\"" + "}";
    }
    
    /**
     * Marks a home-delivery order as shipped. It accepts only an order whose number equals
     * salesOrder, whose delivery type is "快递上门" and whose flag is 8, and moves it to flag 5 with
     * courier name, tracking number, delivery time and memo. expressCode takes part only in the
     * signature.
     */
    @WebMethod
    public String ExpressSend(@WebParam(name = "salesOrder") String salesOrder,
			  				  @WebParam(name = "express") String express,
			  				  @WebParam(name = "expressNo") String expressNo,
			  				  @WebParam(name = "expressCode") String expressCode,
			  				  @WebParam(name = "dlyDate") String dlyDate,
			  				  @WebParam(name = "remark") String remark,
			  				  @WebParam(name = "key") String key,
			  				  @WebParam(name = "sign") String sign){
    	JSONObject jsonObject = new JSONObject();
    	try {
    		Date date = new Date();
        	SimpleDateFormat time =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//可以方便地修改日期格式
        	String resulttime = time.format(date); 
        	// Checks run in this order and stop at the first failure, so a request missing several
        	// fields gets a single Parameter_Error; remark is the only optional text field.
        	if(sign == null || sign.equals("")){
        		jsonObject.put("result", "Parameter_Error");
    			jsonObject.put("resulttime", resulttime);
    			return jsonObject.toString();
        	}
        	if(salesOrder == null || salesOrder.equals("")){
        		jsonObject.put("result", "Parameter_Error");
    			jsonObject.put("resulttime", resulttime);
    			return jsonObject.toString();
        	}
        	if(express == null || express.equals("")){
        		jsonObject.put("result", "Parameter_Error");
    			jsonObject.put("resulttime", resulttime);
    			return jsonObject.toString();
        	}
        	if(expressNo == null || expressNo.equals("")){
        		jsonObject.put("result", "Parameter_Error");
    			jsonObject.put("resulttime", resulttime);
    			return jsonObject.toString();
        	}
        	if(expressCode == null || expressCode.equals("")){
        		jsonObject.put("result", "Parameter_Error");
    			jsonObject.put("resulttime", resulttime);
    			return jsonObject.toString();
        	}
        	if(dlyDate == null || dlyDate.equals("")){
        		jsonObject.put("result", "Parameter_Error");
    			jsonObject.put("resulttime", resulttime);
    			return jsonObject.toString();
        	}
        	// A null remark becomes empty so the signature string does not contain the literal
        	// text null that Java concatenation would produce; the caller must sign with an empty
        	// remark in that case.
        	if(remark == null){
        		remark = "";
        	}
        		// Fields are joined with no separator in parameter order, e.g. salesOrder "A1",
        		// express "SF", expressNo "77", expressCode "SF", dlyDate D and an empty remark
        		// give "A1SF77SF" followed by D.
        		String newsignstr = salesOrder + express + expressNo + expressCode + dlyDate + remark;
            	String newsign = MD5Util.sign(newsignstr, "", "");
            	// Both sides are lower-cased, so the caller may send the signature in either
            	// letter case.
            	if(sign.toLowerCase().equals(newsign.toLowerCase())){
            		EshoporderExample example = new EshoporderExample();
            		// Requiring flag 8 means that after the first successful call the order
            		// carries flag 5, so a repeated call matches nothing and answers Repeat.
            		example.createCriteria().andNoEqualTo(salesOrder).andDeliverytypeEqualTo("快递上门").andOrderFlagEqualTo((short) 8);
            		List<Eshoporder> list = iEshoporderService.selectByExample(example);
            		if(list.size() > 0){
            			// Only the first match is updated if several rows share the order number.
            			Eshoporder eshoporder = list.get(0);
            			eshoporder.setPostCompanyname(express);
            			eshoporder.setPostNo(expressNo);
            			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            			// dlyDate must fit yyyy-MM-dd HH:mm:ss; a ParseException here jumps to the
            			// catch before the update runs, so the row stays unchanged even though the
            			// fields above were already set on the in-memory object.
            			eshoporder.setSalesTime(sdf.parse(dlyDate));
            			eshoporder.setSellerMemo(remark);
            			eshoporder.setOrderFlag((short) 5);
            			// The selective update writes only the non-null properties of the loaded
            			// entity.
            			iEshoporderService.updateByPrimaryKeySelective(eshoporder);
            			jsonObject.put("result", "OK");
            			jsonObject.put("resulttime", resulttime);
            		}
            		else{
            			// Also reached when the number exists but with another delivery type or
            			// flag, so Repeat does not distinguish unknown orders from already-shipped
            			// ones.
            			jsonObject.put("result", "Repeat");
            			jsonObject.put("resulttime", resulttime);
            			return jsonObject.toString();
            		}
            	}
            	else{
            		// No_Server is the signature-mismatch answer, not a connectivity failure.
            		jsonObject.put("result", "No_Server");
            		jsonObject.put("resulttime", resulttime);
            		return jsonObject.toString();
            	}
        	}
        	catch(Exception e) {
    			// resulttime is scoped to the try block, so the timestamp is recomputed here for
    			// the error reply.
    			jsonObject.put("result", "Server_Error");
    			Date date = new Date();
            	SimpleDateFormat time =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//可以方便地修改日期格式
            	String resulttime = time.format(date);  
            	jsonObject.put("resulttime", resulttime);
    		}
		return jsonObject.toString();
    }
    
    /**
     * Records a store pickup: an order with delivery type "门店自提" and flag 4 or 8 gets the pickup
     * time and memo and moves to flag 7. Signed fields are salesOrder, goodsCode, dlyDate and
     * remark in that order; goodsCode takes part only in the signature.
     */
    @WebMethod
    public String StorePicku(@WebParam(name = "salesOrder") String salesOrder,
			  				  @WebParam(name = "goodsCode") String goodsCode,
			  				  @WebParam(name = "dlyDate") String dlyDate,
			  				  @WebParam(name = "remark") String remark,
			  				  @WebParam(name = "key") String key,
			  				  @WebParam(name = "sign") String sign){
    	JSONObject jsonObject = new JSONObject();
    	try {
    		Date date = new Date();
        	SimpleDateFormat time =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//可以方便地修改日期格式
        	String resulttime = time.format(date);
        	if(sign == null || sign.equals("")){
        		jsonObject.put("result", "Parameter_Error");
    			jsonObject.put("resulttime", resulttime);
    			return jsonObject.toString();
        	}
        	if(salesOrder == null || salesOrder.equals("")){
        		jsonObject.put("result", "Parameter_Error");
    			jsonObject.put("resulttime", resulttime);
    			return jsonObject.toString();
        	}
        	if(goodsCode == null || goodsCode.equals("")){
        		jsonObject.put("result", "Parameter_Error");
    			jsonObject.put("resulttime", resulttime);
    			return jsonObject.toString();
        	}
        	if(dlyDate == null || dlyDate.equals("")){
        		jsonObject.put("result", "Parameter_Error");
    			jsonObject.put("resulttime", resulttime);
    			return jsonObject.toString();
        	}
        	if(remark == null){
        		remark = "";
        	}
        		String newsignstr = salesOrder + goodsCode + dlyDate + remark;
            	String newsign = MD5Util.sign(newsignstr, "", "");
            	if(sign.toLowerCase().equals(newsign.toLowerCase())){
            		// The two accepted starting flags are collected for the IN condition below.
            		List<Short> orderflaglist = new ArrayList<Short>();
            		orderflaglist.add((short) 4);
            		orderflaglist.add((short) 8);
            		EshoporderExample example = new EshoporderExample();
            		example.createCriteria().andNoEqualTo(salesOrder).andDeliverytypeEqualTo("门店自提").andOrderFlagIn(orderflaglist);
            		List<Eshoporder> list = iEshoporderService.selectByExample(example);
            		// A second call for the same order finds it at flag 7, outside the accepted
            		// list, and answers Repeat.
            		if(list.size() > 0){
            			Eshoporder eshoporder = list.get(0);
            			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            			// Same format rule as ExpressSend; an unparsable date ends in Server_Error
            			// with nothing written.
            			eshoporder.setSalesTime(sdf.parse(dlyDate));
            			eshoporder.setSellerMemo(remark);
            			eshoporder.setOrderFlag((short) 7);
            			iEshoporderService.updateByPrimaryKeySelective(eshoporder);
            			jsonObject.put("result", "OK");
            			jsonObject.put("resulttime", resulttime);
            		}
            		else{
            			jsonObject.put("result", "Repeat");
            			jsonObject.put("resulttime", resulttime);
            			return jsonObject.toString();
            		}
            	}
            	else{
            		jsonObject.put("result", "No_Server");
            		jsonObject.put("resulttime", resulttime);
            		return jsonObject.toString();
            	}
        	}
        	catch(Exception e) {
    			jsonObject.put("result", "Server_Error");
    			Date date = new Date();
            	SimpleDateFormat time =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//可以方便地修改日期格式
            	String resulttime = time.format(date);  
            	jsonObject.put("resulttime", resulttime);
    		}
		return jsonObject.toString();
    }
    
    /**
     * Confirms that goods returned by courier have arrived. It finds the order by backOrder, then
     * a return record for that order with status 4, and hands that return's id to dbUtil.recieve
     * for the actual processing; checkresult takes part only in the signature.
     */
    @WebMethod
    public String ExpressBackGoods(@WebParam(name = "backOrder") String backOrder,
			  				  @WebParam(name = "checkresult") String checkresult,
			  				  @WebParam(name = "dlyDate") String dlyDate,
			  				  @WebParam(name = "remark") String remark,
			  				  @WebParam(name = "key") String key,
			  				  @WebParam(name = "sign") String sign){
    	JSONObject jsonObject = new JSONObject();
    	try {
    		Date date = new Date();
        	SimpleDateFormat time =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//可以方便地修改日期格式
        	String resulttime = time.format(date);
        	if(sign == null || sign.equals("")){
        		jsonObject.put("result", "Parameter_Error");
    			jsonObject.put("resulttime", resulttime);
    			return jsonObject.toString();
        	}
        	if(backOrder == null || backOrder.equals("")){
        		jsonObject.put("result", "Parameter_Error");
    			jsonObject.put("resulttime", resulttime);
    			return jsonObject.toString();
        	}
        	if(checkresult == null || checkresult.equals("")){
        		jsonObject.put("result", "Parameter_Error");
    			jsonObject.put("resulttime", resulttime);
    			return jsonObject.toString();
        	}
        	if(dlyDate == null || dlyDate.equals("")){
        		jsonObject.put("result", "Parameter_Error");
    			jsonObject.put("resulttime", resulttime);
    			return jsonObject.toString();
        	}
        	if(remark == null){
        		remark = "";
        	}
        		String newsignstr = backOrder + checkresult + dlyDate + remark;
            	String newsign = MD5Util.sign(newsignstr, "", "");
            	if(sign.toLowerCase().equals(newsign.toLowerCase())){
            		EshoporderExample eshoporderExample = new EshoporderExample();
            		// Only the order number is matched here, with no delivery type or flag filter.
            		eshoporderExample.createCriteria().andNoEqualTo(backOrder);
            		List<Eshoporder> list = iEshoporderService.selectByExample(eshoporderExample);
            		if(list.size() > 0){
            			Eshoporder eshoporder = list.get(0);
            			WReturnExample example = new WReturnExample();
                		// Only returns in status 4 qualify; an order whose returns all have
                		// another status gets Repeat.
                		example.createCriteria().andEshoporderidEqualTo(eshoporder.getEshoporderid()).andStatusEqualTo((byte) 4);  
                		List<WReturn> list2 = iwReturnService.selectByExample(example);
                		if(list2.size() > 0){  
                			WReturn wReturn = list2.get(0);
                    		// Any exception thrown inside recieve surfaces as Server_Error through
                    		// the catch below, after OK has not yet been put.
                    		dbUtil.recieve(wReturn.getReturnid(), "");
                			
                			jsonObject.put("result", "OK");
                			jsonObject.put("resulttime", resulttime);
                		}
                		else{
                			jsonObject.put("result", "Repeat");
                			jsonObject.put("resulttime", resulttime);
                			return jsonObject.toString();
                		}
            		}
            		else{
            			// Unknown order numbers also get Repeat rather than a distinct answer.
            			jsonObject.put("result", "Repeat");
            			jsonObject.put("resulttime", resulttime);
            			return jsonObject.toString();
            		}
            		
            	}
            	else{
            		jsonObject.put("result", "No_Server");
            		jsonObject.put("resulttime", resulttime);
            		return jsonObject.toString();
            	}
        	}
        	catch(Exception e) {
    			jsonObject.put("result", "Server_Error");
    			Date date = new Date();
            	SimpleDateFormat time =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//可以方便地修改日期格式
            	String resulttime = time.format(date);  
            	jsonObject.put("resulttime", resulttime);
    		}
		return jsonObject.toString();
    }
    
    /**
     * Same lookup as ExpressBackGoods, but completes the status-4 return in place instead of
     * delegating: it sets status 6, stamps the finish date and clears the finisher, then saves
     * with a selective update.
     */
    @WebMethod
    public String StoreBackGoods(@WebParam(name = "backOrder") String backOrder,
			  				  @WebParam(name = "checkresult") String checkresult,
			  				  @WebParam(name = "dlyDate") String dlyDate,
			  				  @WebParam(name = "remark") String remark,
			  				  @WebParam(name = "key") String key,
			  				  @WebParam(name = "sign") String sign){
    	JSONObject jsonObject = new JSONObject();
    	try {
    		Date date = new Date();
        	SimpleDateFormat time =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//可以方便地修改日期格式
        	String resulttime = time.format(date);
        	if(sign == null || sign.equals("")){
        		jsonObject.put("result", "Parameter_Error");
    			jsonObject.put("resulttime", resulttime);
    			return jsonObject.toString();
        	}
        	if(backOrder == null || backOrder.equals("")){
        		jsonObject.put("result", "Parameter_Error");
    			jsonObject.put("resulttime", resulttime);
    			return jsonObject.toString();
        	}
        	if(checkresult == null || checkresult.equals("")){
        		jsonObject.put("result", "Parameter_Error");
    			jsonObject.put("resulttime", resulttime);
    			return jsonObject.toString();
        	}
        	if(dlyDate == null || dlyDate.equals("")){
        		jsonObject.put("result", "Parameter_Error");
    			jsonObject.put("resulttime", resulttime);
    			return jsonObject.toString();
        	}
        	if(remark == null){
        		remark = "";
        	}
        		String newsignstr = backOrder + checkresult + dlyDate + remark;
            	String newsign = MD5Util.sign(newsignstr, "", "");
            	if(sign.toLowerCase().equals(newsign.toLowerCase())){
            		EshoporderExample eshoporderExample = new EshoporderExample();
            		eshoporderExample.createCriteria().andNoEqualTo(backOrder);
            		List<Eshoporder> list = iEshoporderService.selectByExample(eshoporderExample);
            		if(list.size() > 0){
            			Eshoporder eshoporder = list.get(0);
            			WReturnExample example = new WReturnExample();
                		example.createCriteria().andEshoporderidEqualTo(eshoporder.getEshoporderid()).andStatusEqualTo((byte) 4);  
                		List<WReturn> list2 = iwReturnService.selectByExample(example);
                		if(list2.size() > 0){  
                			WReturn wReturn = list2.get(0);
                    		
                			// Moving to status 6 takes the record out of the status-4 filter, so a
                			// repeated call answers Repeat.
                			wReturn.setStatus((byte) 6);
                			// dlyDate is validated and signed, but the stored finish date is the
                			// server clock at the moment of the call.
                			wReturn.setFinishdate(new Date());
                			// The empty string is not null, so the selective update does write it
                			// over any previous finisher.
                			wReturn.setFinisher("");
                			iwReturnService.updateByPrimaryKeySelective(wReturn);
                			jsonObject.put("result", "OK");
                			jsonObject.put("resulttime", resulttime);
                		}
                		else{
                			jsonObject.put("result", "Repeat");
                			jsonObject.put("resulttime", resulttime);
                			return jsonObject.toString();
                		}
            		}
            		else{
            			jsonObject.put("result", "Repeat");
            			jsonObject.put("resulttime", resulttime);
            			return jsonObject.toString();
            		}
            		
            	}
            	else{
            		jsonObject.put("result", "No_Server");
            		jsonObject.put("resulttime", resulttime);
            		return jsonObject.toString();
            	}
        	}
        	catch(Exception e) {
    			jsonObject.put("result", "Server_Error");
    			Date date = new Date();
            	SimpleDateFormat time =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//可以方便地修改日期格式
            	String resulttime = time.format(date);  
            	jsonObject.put("resulttime", resulttime);
    		}
		return jsonObject.toString();
    }
    
    /**
     * Overwrites the stock quantity of the item identified by a barcode. The barcode row supplies
     * goods, colour and size ids, which locate the first matching stock row, whose quantity is
     * then set to stock as sent.
     */
    @WebMethod
    public String ProductStockUpdate(@WebParam(name = "code") String code,
			  				  @WebParam(name = "stock") Integer stock,
			  				  @WebParam(name = "key") String key,
			  				  @WebParam(name = "sign") String sign){
    	JSONObject jsonObject = new JSONObject();
    	try {
    		Date date = new Date();
        	SimpleDateFormat time =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//可以方便地修改日期格式
        	String resulttime = time.format(date);
        	if(sign == null || sign.equals("")){
        		jsonObject.put("result", "Parameter_Error");
    			jsonObject.put("resulttime", resulttime);
    			return jsonObject.toString();
        	}
        	if(code == null || code.equals("")){
        		jsonObject.put("result", "Parameter_Error");
    			jsonObject.put("resulttime", resulttime);
    			return jsonObject.toString();
        	}
        	// stock is an Integer, so a missing SOAP value arrives as null instead of zero and is
        	// rejected here.
        	if(stock == null){
        		jsonObject.put("result", "Parameter_Error");
    			jsonObject.put("resulttime", resulttime);
    			return jsonObject.toString();
        	}
        		// String.valueOf turns the number into decimal text, e.g. code "690123" with stock
        		// 15 is signed as "69012315"; a negative stock contributes its minus sign.
        		String newsignstr = code + String.valueOf(stock);
            	String newsign = MD5Util.sign(newsignstr, "", "");
            	if(sign.toLowerCase().equals(newsign.toLowerCase())){
            		BarcodeExample example = new BarcodeExample();
            		example.createCriteria().andBarcodeEqualTo(code);
            		List<Barcode> list = barcodeMapper.selectByExample(example);
            		if(list.size() > 0){
            			Barcode barcode = list.get(0);
            			WStoreExample storeExample = new WStoreExample();
            			// All three ids must match, so a barcode for one colour and size updates
            			// only that variant's row.
            			storeExample.createCriteria().andGoodsidEqualTo(barcode.getGoodsid()).andColoridEqualTo(barcode.getColorid()).andSizeidEqualTo(barcode.getSizeid());
            			List<WStore> sList = iwStoreService.selectByExample(storeExample);
            			if(sList.size() > 0){
                			WStore store = sList.get(0);
                			// The quantity is replaced by the sent value rather than adjusted by
                			// it, so sending 15 twice leaves 15.
                			store.setQuantity(stock);
                			iwStoreService.updateByPrimaryKeySelective(store);
                			jsonObject.put("result", "OK");
                			jsonObject.put("resulttime", resulttime);
                		}
            			
            		}
            		else{
            			// Unknown barcodes answer Repeat.
            			jsonObject.put("result", "Repeat");
            			jsonObject.put("resulttime", resulttime);
            			return jsonObject.toString();
            		}
            		
            	}
            	else{
            		jsonObject.put("result", "No_Server");
            		jsonObject.put("resulttime", resulttime);
            		return jsonObject.toString();
            	}
        	}
        	catch(Exception e) {
    			jsonObject.put("result", "Server_Error");
    			Date date = new Date();
            	SimpleDateFormat time =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//可以方便地修改日期格式
            	String resulttime = time.format(date);  
            	jsonObject.put("resulttime", resulttime);
    		}
		return jsonObject.toString();
    }
}
