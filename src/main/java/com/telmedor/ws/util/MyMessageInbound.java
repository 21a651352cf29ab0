/*
 * Each instance serves one Tomcat WebSocket connection: onOpen adds it to the list from
 * SocketServlet.getSocketList and onClose removes it, so the broadcast loops reach the open
 * connections. A text message is parsed as JSON and, depending on its type field, becomes either
 * full order and order-detail data fetched through the order service or just an order id and flag,
 * and the result is written to every registered connection. refreshorder and refreshgiftcard push
 * small JSON notices to the same list and can be called on any instance.
 */
package com.telmedor.ws.util;

import com.alibaba.fastjson.JSONObject;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.service.IEshoporderService;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Logger;

import org.apache.catalina.websocket.MessageInbound;
import org.apache.catalina.websocket.WsOutbound;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.stereotype.Service;

/*
 * WebSocket消息处理，向所有连接广播订单信息
 */

@Service("MyMessageInbound")
public class MyMessageInbound extends MessageInbound
{
	private int userIdName = 0;

	private Logger logger = Logger.getLogger(MyMessageInbound.class.getName());
	
	/**
	 * Static, so the three XML configurations are loaded once when the class initializes rather
	 * than per connection; onTextMessage looks up the "eshoporderService" bean here.
	 */
	private static ApplicationContext ac = new ClassPathXmlApplicationContext(new String[] {"spring.xml","spring-security.xml","spring-mybatis.xml"});;

	public int getUserIdName() {
		return userIdName;
	}
	
	@Override
	protected void onOpen(WsOutbound outbound) {

		super.onOpen(outbound);
		// Adding the instance to the shared list is what makes it a target for onTextMessage,
		// refreshorder and refreshgiftcard broadcasts.
		SocketServlet.getSocketList().add(this);//连接进来后加到集合里
		logger.info("Server onOpen");
	}

	@Override
	protected void onClose(int status) {
		// Once removed, later broadcasts no longer write to this connection; each send loop also
		// catches IOException per connection, so one failed peer does not stop the rest.
		SocketServlet.getSocketList().remove(this);
		super.onClose(status);
		
		logger.info("Server onClose");
	}


	@Override
	protected void onBinaryMessage(ByteBuffer buffer) throws IOException {
		// Binary frames are only logged with their byte count and are not broadcast.
		logger.info("Binary Message Receive: "+buffer.remaining());
	}

	/*
	 * type为order时查询订单及订单明细并广播，否则广播订单id和订单状态
	 */
	@Override
	protected void onTextMessage(CharBuffer buffer) throws IOException {
		String msgOriginal = buffer.toString();
		// Expected input looks like {"type":"order","orderid":"12"} or
		// {"type":"x","orderid":"12","orderflag":"2"}; a missing type falls into the orderflag
		// branch.
		JSONObject json = JSONObject.parseObject(msgOriginal);
		String orderid = json.getString("orderid");		
		String type = json.getString("type");
		net.sf.json.JSONObject jsonObject = new net.sf.json.JSONObject();
		if("order".equals(type)){
			IEshoporderService iEshoporderService = (IEshoporderService)ac.getBean("eshoporderService");
			// Integer.valueOf throws NumberFormatException for a missing or non-numeric orderid,
			// and that exception leaves this handler.
			Eshoporder eshoporder = iEshoporderService.selectByPrimaryKey(Integer.valueOf(orderid));
			if(eshoporder == null){
				logger.info("Order not found: "+orderid);
				return;
			}
			List<LinkedHashMap<String,Object>> orderDetailList = iEshoporderService.orderList(eshoporder.getEshoporderid().toString());
			
			net.sf.json.JSONObject jsonObject1 = new net.sf.json.JSONObject();
			jsonObject1.put("eshoporderid", eshoporder.getEshoporderid().toString());
			jsonObject1.put("date", eshoporder.getDate().toString());
			jsonObject1.put("no", eshoporder.getNo().toString());
			jsonObject1.put("orderFlag", eshoporder.getOrderFlag().toString());
			jsonObject1.put("amountsum", eshoporder.getAmountsum().toString());
			
			// Each detail is appended with a leading comma, so two rows give ",{..},{..}" and
			// dropping the first character leaves "{..},{..}"; an empty list stays "" and
			// orderdetail becomes "[]".
			String jString = "";
			for(int i=0;i<orderDetailList.size();i++){
				net.sf.json.JSONObject jObject = new net.sf.json.JSONObject(); 
				jObject.put("ViewColor", orderDetailList.get(i).get("ViewColor").toString());
				jObject.put("ViewSize", orderDetailList.get(i).get("ViewSize").toString());
				jObject.put("Color", orderDetailList.get(i).get("Color").toString());
				jObject.put("Size", orderDetailList.get(i).get("Size").toString());
				jObject.put("PayByPoint", orderDetailList.get(i).get("PayByPoint").toString());
				jObject.put("ImgPath", orderDetailList.get(i).get("ImgPath").toString());
				jObject.put("GoodName", orderDetailList.get(i).get("GoodName").toString());
				jObject.put("UnitPrice", orderDetailList.get(i).get("UnitPrice").toString());
				jObject.put("Quantity", orderDetailList.get(i).get("Quantity").toString());
				jString = jString+","+jObject.toString();
			}
			if(jString.length()>0){
				jString = jString.substring(1,jString.length());
			}
			jsonObject.put("type", "order");
			jsonObject.put("order", "["+jsonObject1 .toString()+"]");
			jsonObject.put("orderdetail", "["+jString+"]");
		}else{
			// getString returns null for an absent key, and the toString calls below then throw
			// NullPointerException before anything is sent.
			String orderflag = json.getString("orderflag");
			jsonObject.put("type", "orderflag");
			jsonObject.put("orderid", orderid.toString());
			jsonObject.put("orderflag", orderflag.toString());
		}
		String jsonStr = jsonObject.toString();
	   
		// The same payload goes to every registered connection, including the sender.
		for(MyMessageInbound messageInbound : SocketServlet.getSocketList())
		{
			try {
				WsOutbound outbound = messageInbound.getWsOutbound();
				outbound.writeTextMessage(CharBuffer.wrap(jsonStr));
				outbound.flush();
			} catch (IOException e) {
				logger.info("Send failed: "+e.getMessage());
			}
		}
	 }
	
	/**
	 * 刷新订单info
	 */
	public void refreshorder(String orderid) throws IOException
	{
		net.sf.json.JSONObject jsonObject = new net.sf.json.JSONObject();
		// Only the part before the first underscore is sent, e.g. "1024_3" becomes "1024"; an id
		// without an underscore is sent unchanged.
		if(orderid.indexOf("_")>-1){
			orderid = orderid.substring(0,orderid.indexOf("_"));
		}
		jsonObject.put("orderid", orderid.toString());
		String jsonStr = jsonObject.toString();
		
		for(MyMessageInbound messageInbound : SocketServlet.getSocketList())
		{
			try {
				WsOutbound outbound = messageInbound.getWsOutbound();
				outbound.writeTextMessage(CharBuffer.wrap(jsonStr));
				outbound.flush();
			} catch (IOException e) {
				logger.info("Send failed: "+e.getMessage());
			}
		}
	}
	
	/**
	 * 刷新礼品卡
	 */
	public void refreshgiftcard(String cardcode) throws IOException
	{
		net.sf.json.JSONObject jsonObject = new net.sf.json.JSONObject();
		jsonObject.put("cardcode", cardcode.toString());
		String jsonStr = jsonObject.toString();
		
		for(MyMessageInbound messageInbound : SocketServlet.getSocketList())
		{
			try {
				WsOutbound outbound = messageInbound.getWsOutbound();
				outbound.writeTextMessage(CharBuffer.wrap(jsonStr));
				outbound.flush();
			} catch (IOException e) {
				logger.info("Send failed: "+e.getMessage());
			}
		}
	}
	
}
