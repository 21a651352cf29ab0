/*
 * Returns the list of enabled logistics companies to signed external callers. Request fields are
 * read null-tolerantly, then the timestamp, the ApplyID and the signature are checked in order
 * with codes 9, 5, 6, 3 and 4. A passing request queries rows where enableFlag=1 and records the
 * apply's last load time. Any exception becomes code 12.
 */
package com.telmedor.ws.api.impl;

import com.telmedor.ws.api.ITpLogisticscompanyService;
import com.telmedor.ws.data.dao.TpLogisticscompanyMapper;
import com.telmedor.ws.data.dao.WApplyMapper;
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

@Service("TpLogisticscompanyApi")
public class TpLogisticscompanyService implements ITpLogisticscompanyService {
	@Autowired
	TpLogisticscompanyMapper tpLogisticscompanyMapper;
	@Autowired
	WApplyMapper wApplyMapper;
	@Autowired
	ValidService validService;

	@Override
	public JsonMessage getpost(Map<String, Object> map) {
		JsonMessage jsonMessage = new JsonMessage();
		try {
			// Unlike the size service, a missing ApplyID, Sign or remortip does not throw here.
			// Each becomes null, and a missing DateTime becomes "".
			String ApplyID = map.get("ApplyID") == null ? null : map.get("ApplyID").toString();
			String Sign = map.get("Sign") == null ? null : map.get("Sign").toString();
			String DateTime = map.get("DateTime") == null ? null : map.get("DateTime").toString();
			DateTime = DateTime == null ? "" : DateTime.trim();
			String ip = map.get("remortip") == null ? null : map.get("remortip").toString();
			if (DateTime.trim().equals("")) {
				// 时间戳为空
				jsonMessage.setCode("9");
				return jsonMessage;
			}
			Date date = new Date();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
			try {
				date = df.parse(DateTime);
			} catch (Exception e) {
				// 时间戳格式错误
				jsonMessage.setCode("5");
				return jsonMessage;
			}
			Date newdate = new Date();
			String newDateStr = df.format(newdate);
			// The current time is formatted and re-parsed to drop milliseconds before the 300000
			// ms check, so a timestamp 5 minutes and 1 second away gives code 6.
			if (Math.abs(df.parse(newDateStr).getTime() - date.getTime()) > 5 * 60 * 1000) {
			   // 请求时间戳与服务器时间相差过大
				jsonMessage.setCode("6");
				return jsonMessage;
			}		
			WApply apply = wApplyMapper.selectByPrimaryKey(ApplyID);
			if (apply == null) {
				// ApplyID 错误
				jsonMessage.setCode("3");
				return jsonMessage;
			}
			// The signed values are ApplyID, DateTime and ip in this fixed order. A null ApplyID
			// or ip is added to the list as null.
			List<String> param = new ArrayList<String>();
			param.add(ApplyID);
			param.add(DateTime);
			param.add(ip);
			if (validService.checkSignature(param, Sign,
					apply.getApplykey()) != 1) {
				// 签名错误
				jsonMessage.setCode("4");
				return jsonMessage;
			}
			// The fixed condition enableFlag=1 limits the result to enabled companies, and no
			// request value enters the SQL.
			String conditions = " enableFlag=1 ";			
			HashMap<String, Object> selectmap = new HashMap<String, Object>();
			selectmap.put("conditions", conditions);
			List<LinkedHashMap<String, Object>> logisticscompany = tpLogisticscompanyMapper.getpost(selectmap);
			apply.setLastlocadtime(new Date());
			wApplyMapper.updateByPrimaryKeySelective(apply);
			jsonMessage.setCode("0");
			jsonMessage.setData(logisticscompany);
			return jsonMessage;
		} catch (Exception ex) {
			jsonMessage.setCode("12");
		}
		return jsonMessage;
	}

}
