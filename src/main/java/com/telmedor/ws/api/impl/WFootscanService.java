/*
 * Stores foot scans and exchanges foot-scan data with remote HTTP JSON services. The CRUD methods
 * pass straight to WFootscanMapper. saveFootScan authorizes the caller by matching the scan's key
 * and secret against a WApply row. It then obtains a new ID from the procedure DAO and writes the
 * scan, its sizes, and its left and right detail and image rows under that one ID in a single
 * transaction. setfootdata attaches a member ID and mobile to the newest scan for an openid, then
 * may forward them through sendFootMobile. sendFootMobile and UserShoeTrees each POST a JSON body
 * and return the parsed reply, or null on any failure.
 */
package com.telmedor.ws.api.impl;

import com.telmedor.ws.api.IWFootscanService;
import com.telmedor.ws.data.dao.IProcedureDao;
import com.telmedor.ws.data.dao.WApplyMapper;
import com.telmedor.ws.data.dao.WFootimgMapper;
import com.telmedor.ws.data.dao.WFootscanMapper;
import com.telmedor.ws.data.dao.WFootscandtlMapper;
import com.telmedor.ws.data.dao.WFootsizeMapper;
import com.telmedor.ws.data.entity.WApply;
import com.telmedor.ws.data.entity.WFootimg;
import com.telmedor.ws.data.entity.WFootscan;
import com.telmedor.ws.data.entity.WFootscanExample;
import com.telmedor.ws.data.entity.WFootscandtl;
import com.telmedor.ws.data.entity.WFootsize;
import com.telmedor.ws.service.IWApplyService;
import com.telmedor.ws.util.MD5Util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("wFootscanService")
public class WFootscanService implements IWFootscanService
{
	@Autowired
	WFootscanMapper footscanMapper;
	@Autowired
	IProcedureDao procedureDao;
	@Autowired
	IWApplyService applyService;
	@Autowired
	WFootsizeMapper footsizeMapper;
	@Autowired
	WFootscandtlMapper footscandtlMapper;
	@Autowired
	WFootimgMapper footimgMapper;
	@Autowired
	WApplyMapper wApplyMapper;

	@Override
	public int deleteByPrimaryKey(Integer footscanid)
	{
		return footscanMapper.deleteByPrimaryKey(footscanid);
	}

	@Override
	public List<WFootscan> selectByExample(WFootscanExample example)
	{
		return footscanMapper.selectByExample(example);
	}

	@Override
	public WFootscan selectByPrimaryKey(Integer footscanid)
	{
		return footscanMapper.selectByPrimaryKey(footscanid);
	}

	@Override
	public int updateByPrimaryKeySelective(WFootscan record)
	{
		return footscanMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WFootscan record)
	{
		return footscanMapper.updateByPrimaryKey(record);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public String saveFootScan(WFootscan footscan)
	{
		// The scan's key is used as the application ID, and its secret must equal that
		// application's applykey.
		String appid = footscan.getKey();
		// 校验
		WApply apply = applyService.selectByPrimaryKey(appid);
		// An unknown application or a wrong secret returns an error text and writes nothing.
		if (apply!=null&&apply.getApplykey().equals(footscan.getSecret()))
		{	
			// 生成脚型ID
			Integer scanid = Integer.valueOf(procedureDao.generateTableID("W_FootScan", "FootScanID"));
			// The ID is generated before the insert so every child row below can carry the same
			// footscanid.
			footscan.setFootscanid(scanid);
			footscanMapper.insertSelective(footscan);
			//尺寸
			List<WFootsize > footsizes=footscan.getSize();
			// Each size row is linked to the new scan ID before it is inserted.
			for (WFootsize size : footsizes)
			{
				size.setFootscanid(scanid);
				footsizeMapper.insertSelective(size);
			}			
			//脚左图片
			WFootscandtl left = footscan.getLeft();
			left.setFootscanid(scanid);
			// rorl marks the side: 1 for left and 2 for right. The value is set on both the detail
			// row and each of its image rows.
			left.setRorl(Byte.valueOf("1"));
			footscandtlMapper.insertSelective(left);
			String[] leftimgs=left.getImg();
			// Left images are optional; a null or empty array inserts no image rows.
			if (leftimgs!=null&&leftimgs.length>0)
			{
				for (String img : leftimgs)
				{				
					WFootimg wFootimg=new WFootimg();
					wFootimg.setFootscanid(scanid);
					wFootimg.setRorl(Byte.valueOf("1"));
					wFootimg.setImg(img);
					footimgMapper.insertSelective(wFootimg);
				}
			}
			//脚右照片
			WFootscandtl right = footscan.getRight();
			right.setFootscanid(scanid);
			right.setRorl(Byte.valueOf("2"));
			footscandtlMapper.insertSelective(right);
			String[] rightimgs=right.getImg();
			if (rightimgs!=null)
			{
				for (String img : rightimgs)
				{				
					WFootimg wFootimg=new WFootimg();
					wFootimg.setFootscanid(scanid);
					wFootimg.setRorl(Byte.valueOf("2"));
					wFootimg.setImg(img);
					footimgMapper.insertSelective(wFootimg);
				}
			}
			// The literal "success" is the only return value that means the scan and its rows were
			// saved.
			return "success";
		}
		return "授权码错误。";
	}
	
	/**
	 * 将脚型记录与手机号关联
	 */
	@Override
	public JSONObject sendFootMobile(String key,String secret,String openId,String mobile)
	{
		JSONObject jsonObject = new JSONObject();
		try 
		{
			// 创建url资源
			String posturl="http://api.suixing.net/api/FootMobile";
			// The body is built by string concatenation from the four arguments, as key, secret,
			// openId and mobile fields.
			String postjson="{\"key\": \""+key+"\",\"secret\": \""+secret+"\",\"openId\": \""+openId+"\",\"mobile\": \""+mobile+"\"}";
			URL url = new URL(posturl);   
	        // 打开连接
			HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
		    //设置连接方法
			urlCon.setRequestMethod("POST");
			urlCon.setDoOutput(true);  
			urlCon.setRequestProperty("Content-Type", "application/json");
			// Closing the output stream completes the request body before the response is read.
			try (OutputStream os=urlCon.getOutputStream()) {
				//这里发送数据，就是请求后台接口的参数！   
				os.write(postjson.toString().getBytes("UTF-8")); 
			}
			String bufferString = null;  
			StringBuffer buffer = new StringBuffer();
			// Response lines are joined without separators and decoded with the platform default
			// charset.
			try (InputStream isInputStream = urlCon.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(isInputStream))) {
				while ((bufferString = br.readLine()) != null){  
					   buffer.append(bufferString);  
				}  
			}
			jsonObject = JSONObject.fromObject(buffer.toString());
		}
		catch (Exception e) 
		{  
			e.printStackTrace();
			// Any exception, including an HTTP error status (which makes getInputStream throw) or
			// a reply that is not JSON, yields null. Callers must check for null.
			jsonObject=null;
		}
		return jsonObject;
	}
	/**
	 * 将会员号和手机号绑定到最新的脚型记录
	 */
	@Override
	public void setfootdata(String footid, String key, String vipid, String mobilephone)
	{
		// Besides null and empty, the literal strings "null", "NULL" and "undefined" are treated
		// as no openid, and nothing is done.
		if (footid != null && !"".equals(footid)&&!"null".equals(footid)&&!"NULL".equals(footid)&&!"undefined".equals(footid))
		{
			try
			{
				//获取脚型记录
				WFootscanExample wFootscanExample = new WFootscanExample();
				wFootscanExample.createCriteria().andOpenidEqualTo(footid);
				// Sorting by FootScanID descending makes get(0) the newest scan for this openid.
				wFootscanExample.setOrderByClause(" FootScanID desc");
				List<WFootscan> wFootscanslist = footscanMapper.selectByExample(wFootscanExample);
				if (wFootscanslist != null && wFootscanslist.size() > 0)
				{
					WFootscan wFootscan = wFootscanslist.get(0);
					wFootscan.setVipid(vipid);// 绑定会员号
					wFootscan.setMobile(mobilephone);
					// Only fields set on the record are written. The member ID and mobile are
					// bound together in this one update.
					footscanMapper.updateByPrimaryKeySelective(wFootscan);// 保存到数据库
					//如果有应用ID，将手机号同步到远程接口
	                if (key!=null&&!"".equals(key)) 
					{		                	
	                	WApply wApply=wApplyMapper.selectByPrimaryKey(key);
	                	// The application ID and key are sent as key and secret. The reply is
	                	// ignored, and any failure is only printed by the catch below, leaving the
	                	// local update in place.
	                	this.sendFootMobile(wApply.getApplyid(), wApply.getApplykey(), wFootscan.getOpenid(), wFootscan.getMobile());
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public JSONObject UserShoeTrees(String key, String secret,String ver, String openId,String ip,
			String company_id)
	{
		JSONObject jsonObject = new JSONObject();
		try 
		{			
			// 创建url资源
			String posturl="http://sso.suixing.net:8082/api/Company/UserShoeTrees";
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// The signature is MD5Util.sign over key, secret, ver and today's date as yyyy-MM-dd
			// concatenated in that order, with an empty second argument. Requests signed on
			// different days therefore differ.
			String signature = MD5Util.sign(key + secret + ver + sdf.format(date).toLowerCase(), "","UTF-8");
			// company_id is inserted unquoted, so it must already be valid JSON number text.
			// return_shoe_trees is always sent as 1.
			String postjson="{\"key\": \""+key+"\",\"secret\": \""+secret+"\",\"signature\": \""+signature+
						"\",\"ver\": \""+ver+"\",\"ip\": \""+ip+
						"\",\"data\": {\"company_id\": "+company_id+",\"foot_id\": \""+openId+"\",\"return_shoe_trees\": 1}}";
			URL url = new URL(posturl);   
	        // 打开连接
			HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
		    //设置连接方法
			urlCon.setRequestMethod("POST");
			urlCon.setDoOutput(true);  
			urlCon.setRequestProperty("Content-Type", "application/json");
			try (OutputStream os=urlCon.getOutputStream()) {
				//这里发送数据，就是请求后台接口的参数！   
				os.write(postjson.toString().getBytes("UTF-8")); 
			}
			//开始得到数据
			String bufferString = null;  
			StringBuffer buffer = new StringBuffer();
			try (InputStream isInputStream = urlCon.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(isInputStream))) {
				//读取数据
				while ((bufferString = br.readLine()) != null){  
					   buffer.append(bufferString);  
				}  
			}
			//拼装数据成JsonObject对象
			jsonObject = JSONObject.fromObject(buffer.toString());
		}
		catch (Exception e) 
		{  
			e.printStackTrace();
			// As with sendFootMobile, every failure collapses to a null return after the stack
			// trace is printed.
			jsonObject=null;
		}
		return jsonObject;
	}
}
