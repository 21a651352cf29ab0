/*
 * Answers a signed request with the full list of goods types. getgoodtype checks, in order, that
 * DateTime is present, well formed and within five minutes of server time; that ApplyID exists;
 * and that the signature over ApplyID, DateTime and IP verifies. Only then does it query the types
 * with empty conditions and stamp the application's last load time. Each failure returns its own
 * code, with code 12 for any unexpected exception.
 */
package com.telmedor.ws.api.impl;

import com.telmedor.ws.api.IWGoodsTypeService;
import com.telmedor.ws.data.dao.WApplyMapper;
import com.telmedor.ws.data.dao.WGoodstypeMapper;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WApply;
import com.telmedor.ws.service.impl.ValidService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WGoodsTypeApi")
public class WGoodsTypeService implements IWGoodsTypeService
{
	@Autowired
	WGoodstypeMapper wGoodstypeMapper;
	@Autowired
	WApplyMapper wApplyMapper;
	@Autowired
	ValidService validService;
	//获取类别
	@Override
	public JsonMessage getgoodtype(Map<String, Object> map) {
		JsonMessage jsonMessage=new JsonMessage();
		try {
			String ApplyID=map.get("ApplyID")==null?null:map.get("ApplyID").toString();
			String Sign=map.get("Sign")==null?null:map.get("Sign").toString();
			String DateTime=map.get("DateTime")==null?null:map.get("DateTime").toString();
			DateTime=DateTime==null?"":DateTime.trim();
			String ip=map.get("remortip")==null?null:map.get("remortip").toString();
			// Code 9 means DateTime is missing or blank.
			if(DateTime.trim().equals(""))
			{
				jsonMessage.setCode("9");
				return jsonMessage;
			}
			else{
				Date date=new Date();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try{
					date = df.parse(DateTime);
				}catch(Exception e)
				{
					jsonMessage.setCode("5");
					return jsonMessage;
				}
				Date newdate=new Date();
				// The current time is formatted and parsed back to drop milliseconds, so both
				// times are compared to the second. For example, 10:00:00.900 becomes
				// 10:00:00.000.
				String newDateStr=df.format(newdate);
				if (Math.abs(df.parse(newDateStr).getTime()-date.getTime())>300000)
				{
					jsonMessage.setCode("6");
					return jsonMessage;
				}
			}
			WApply apply=wApplyMapper.selectByPrimaryKey(ApplyID);
			if(apply==null)
			{
				jsonMessage.setCode("3");
				return jsonMessage;
			}	
			List<String> param=new ArrayList<>();
			param.add(ApplyID);
			param.add(DateTime);
			param.add(ip);
			int result= validService.checkSignature(param,Sign,apply.getApplykey());
			if(result!=1) {
				// A bad signature returns 4 here, unlike WCartService, which uses 3 for it.
				jsonMessage.setCode("4");
				return jsonMessage;
			}
			// An empty conditions value is passed to the mapper under the key "conditions".
			String conditions = "";
			
			HashMap<String, Object> selectmap=new HashMap<>();
			selectmap.put("conditions", conditions);
			List<LinkedHashMap<String, Object>> wGoodstype = wGoodstypeMapper.getgoodtype(selectmap);
			// The last load time is updated on every successful fetch. An error in this update
			// falls to code 12, and the list is not returned.
			apply.setLastlocadtime(new Date());
			wApplyMapper.updateByPrimaryKeySelective(apply);
			jsonMessage.setCode("0");
			jsonMessage.setData(wGoodstype);
			return jsonMessage;
		}catch(Exception ex)
		{
			jsonMessage.setCode("12");
			return jsonMessage;
		}
	}

}
