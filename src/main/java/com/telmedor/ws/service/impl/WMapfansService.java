/*
 * Records share and read events for map items and, for shares, may grant loyalty points through
 * whichever external points interface is active, falling back to a local points row. record()
 * inserts a WMapfans row, bumps the map's share or read counter, tracks a per-VIP resend count in
 * WVipresend, and calls givingpoint() when the configured limit allows. givingpoint() picks the
 * interface from the active WInterfaceout rows, grants the points, then sends a WeChat
 * account-change notice through WechatService when the grant succeeded. givepoint() and postHttp()
 * build and send the signed request for the VIP subsystem. The remaining methods delegate straight
 * to WMapfansMapper.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.api.IMyRegentApiService;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.DeductsalespointMapper;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WMapMapper;
import com.telmedor.ws.data.dao.WMapfansMapper;
import com.telmedor.ws.data.entity.Deductsalespoint;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WMap;
import com.telmedor.ws.data.entity.WMapfans;
import com.telmedor.ws.data.entity.WMapfansExample;
import com.telmedor.ws.data.entity.WVipresend;
import com.telmedor.ws.service.IWMapfansService;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.FunctionTextMd5;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("WMapfansService")
public class WMapfansService implements IWMapfansService{
	@Autowired
	WMapfansMapper wMapfansMapper;
	@Autowired
	WMapMapper wMapMapper;
	@Autowired
	WConfigMapper wConfigMapper;
	@Autowired
	VipMapper vipMapper;
	@Autowired
	DeductsalespointMapper deductsalespointMapper;
	@Autowired
	WechatService wechatService;
	@Autowired
	WVipresendService wVipresendService;
	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;
	@Autowired
	IZhxApiService iZhxApiService;
	@Autowired
	IZhxF100ApiService iZhxF100ApiService;
	@Autowired
	SysLogMapper sysLogMapper;
	@Autowired
	IMyRegentApiService iMyRegentApiService;
	@Autowired
	DBUtil dbUtil;
	@Override
	public int countByExample(WMapfansExample example) {
		return wMapfansMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(Long mapfansid) {
		return wMapfansMapper.deleteByPrimaryKey(mapfansid);
	}

	@Override
	public int insert(WMapfans record) {
		return wMapfansMapper.insert(record);
	}

	@Override
	public int insertSelective(WMapfans record) {
		return wMapfansMapper.insertSelective(record);
	}

	@Override
	public List<WMapfans> selectByExample(WMapfansExample example) {
		return wMapfansMapper.selectByExample(example);
	}

	@Override
	public int updateByPrimaryKeySelective(WMapfans record) {
		return wMapfansMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WMapfans record) {
		return wMapfansMapper.updateByPrimaryKey(record);
	}

	@Override
	public WMapfans selectByPrimaryKey(Long mapfansid) {
		return wMapfansMapper.selectByPrimaryKey(mapfansid);
	}
	/**
	 * 记录分享|阅读
	 * @param vipid
	 * @param mapid
	 * @param fantype 1分享，其他为阅读
	 * @param settingcount
	 * @return
	 */
	@Override
	@Transactional(rollbackFor=Exception.class)
	public String record(String vipid,String mapid,byte fantype,String settingcount) {
		// Stays "success" unless a share by a non-empty vipid falls outside the resend limit; a
		// missing map also returns "success" with nothing written.
		String result="success";
		WVipresend wVipresend=new WVipresend();
		// mapid must parse as a short; a non-numeric value throws here before anything is written.
		wVipresend.setMapid(Short.parseShort(mapid));
		wVipresend.setVipid(vipid);
		// Looked up before any insert so the share branch can tell a first share (null) from a
		// repeat.
		WVipresend wVipresend2=wVipresendService.selectByPrimaryKey(wVipresend);
		WMap wMap=wMapMapper.selectByPrimaryKey(Short.valueOf(mapid));
		if(wMap!=null&&wMap.getMapid()!=null) {
			Date date=new Date();
			WMapfans wMapfans=new WMapfans();
			wMapfans.setEntertime(date);
			wMapfans.setFantype(fantype);
			wMapfans.setMapid(wMap.getMapid());
			wMapfans.setVipid(vipid);
			wMapfansMapper.insertSelective(wMapfans);
			if(fantype==1) {
				Integer sharecount=wMap.getSharecount()==null?0:wMap.getSharecount();
				wMap.setSharecount(sharecount+1);
				wMapMapper.updateByPrimaryKeySelective(wMap);
				int resendnum = 0;
				if(wVipresend2!=null) {
					wVipresend2.setResendnum(wVipresend2.getResendnum()+1);
					wVipresendService.updateByPrimaryKey(wVipresend2);
					// Repointed at the stored row so the limit check below reads the incremented
					// count in both branches.
					wVipresend=wVipresend2;
				}else {
					wVipresend.setResendnum(resendnum+1);
					wVipresendService.insert(wVipresend);
				}
				if(vipid!=null&&!"".equals(vipid)) {
					// Points are given only while settingcount is non-zero and at least the new
					// resend count: with settingcount "3", shares 1 to 3 earn points and the
					// fourth returns "nopoint". A null or empty settingcount also gives "nopoint";
					// a non-numeric one throws NumberFormatException and rolls back the inserts
					// above.
					if(settingcount!=null&&!"".equals(settingcount)&&Integer.valueOf(settingcount)!=0&&Integer.valueOf(settingcount)>=wVipresend.getResendnum()) {
						// givingpoint catches its own exceptions, so a failed grant does not roll
						// back the share record.
						givingpoint(vipid, wMap.getTitle(), date);
					}else {
						result="nopoint";
					}
				}
				
			}else {
				Integer readcount=wMap.getReadcount()==null?0:wMap.getReadcount();
				wMap.setReadcount(readcount+1);
				wMapMapper.updateByPrimaryKeySelective(wMap);
			}
		}
		return result;
	}
	/**
	 * 分享赠送积分
	 * @param vipid
	 * @param maptitle
	 * @param date
	 */
	private void givingpoint(String vipid,String maptitle,Date date) {
		try {
		WConfig wConfig=wConfigMapper.selectByPrimaryKey((short) 167);
		// The amount comes from config row 167; a missing, empty or non-positive value skips both
		// the grant and the notice.
		if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())&&Double.valueOf(wConfig.getItemvalue())>0) {
			// Set to a positive value only when a grant path reports success; it gates the WeChat
			// notice below.
			int in=0;
			Vip vip=vipMapper.selectByPrimaryKey(vipid);
			//接口配置
			WInterfaceoutExample example=new WInterfaceoutExample();
			example.createCriteria().andActiveEqualTo((byte) 1);
			List<WInterfaceout> wInterfaceouts=wInterfaceoutMapper.selectByExample(example);
			if(wInterfaceouts.size()>0) {
				WInterfaceout wInterfaceout=new WInterfaceout();
				// Keeps the last active row whose subsystem is VIP, REGENT or Zhx. If none
				// matches, the placeholder keeps a null subsystem, no branch below runs and in
				// stays 0.
				for(int i=0;i<wInterfaceouts.size();i++) {
					if("VIP".equals(wInterfaceouts.get(i).getSubsystem())) {
						wInterfaceout=wInterfaceouts.get(i);
					}if("REGENT".equals(wInterfaceouts.get(i).getSubsystem())) {
						wInterfaceout=wInterfaceouts.get(i);
					}if("Zhx".equals(wInterfaceouts.get(i).getSubsystem())) {
						wInterfaceout=wInterfaceouts.get(i);
					}
				}
				if(wInterfaceout!=null&&"VIP".equals(wInterfaceout.getSubsystem())) {
					//百胜接口赠送积分
					JSONObject pointResult=this.givepoint("转发图文消息赠送（"+maptitle+"）",vip.getVipno(),"",wConfig.getItemvalue().replaceAll(" ",""),wInterfaceout);
					if(pointResult!=null&&"1".equals(pointResult.optString("status"))) {
						in=1;
					}
				}else if(wInterfaceout!=null&&"REGENT".equals(wInterfaceout.getSubsystem())&&wInterfaceout.getUrlsup()!=null&&!"".equals(wInterfaceout.getUrlsup())&&wInterfaceout.getKeysup()!=null&&!"".equals(wInterfaceout.getKeysup())&&wInterfaceout.getPassword()!=null&&!"".equals(wInterfaceout.getPassword())){
					//REGENT 接口赠送积分
					JSONObject jsonObject=iMyRegentApiService.VIPAddIntegral(wInterfaceout.getUrlsup(), wInterfaceout.getKeysup(), wInterfaceout.getPassword(), vip.getVipno(),wConfig.getItemvalue().replaceAll(" ",""),"转发图文消息赠送（"+maptitle+"）");
					// Success means a flag of "1"; getString throws if flag is absent, and the
					// outer catch absorbs that.
					if (jsonObject!=null) {
						String flag=jsonObject.getString("flag");
						if("1".equals(flag)) {
							in=1;
						}
					}
				}else if(wInterfaceout!=null&&"REGENT".equals(wInterfaceout.getSubsystem())){
					//未配置接口地址时直接写入 REGENT 数据库
					try {
						// Switches the data-source key to reach the REGENT database; both the
						// success and catch paths restore "dataSource", otherwise later queries
						// would use the wrong database.
						MultipleDataSource.setDataSourceKey("dataSource3");
						dbUtil.fx_VIPPoint_add(vip.getVipno(),new BigDecimal(wConfig.getItemvalue().replaceAll(" ","")), "转发图文消息赠送（"+maptitle+"）");
						in=1;
						MultipleDataSource.setDataSourceKey("dataSource");
					} catch (Exception e) {
						MultipleDataSource.setDataSourceKey("dataSource");
					}
				}else if(wInterfaceout!=null&&"Zhx".equals(wInterfaceout.getSubsystem())){
					//Zhx 接口赠送积分
					BigDecimal point=new BigDecimal(wConfig.getItemvalue().replaceAll(" ",""));
					// Version "F100" selects the F100 client and any other version the default
					// client; both calls are counted as success without checking a result.
					if("F100".equals(wInterfaceout.getVersion())) {
						iZhxF100ApiService.ChangeVipPoint(wInterfaceout, vip, point,"转发图文消息赠送（"+maptitle+"）", "");
					}else {
						iZhxApiService.ChangeVipPoint(wInterfaceout, vip, point,"转发图文消息赠送（"+maptitle+"）", "");
					}
					in=1;
				}
			}else {
				//无外部接口时写入本地积分记录
				Deductsalespoint deductsalespoint=new Deductsalespoint();
				deductsalespoint.setVipid(vipid);
				// Stored as a negative deduction with style 3: an amount of "5" is written as -5.
				deductsalespoint.setDeductsalespoint(new BigDecimal(wConfig.getItemvalue().replaceAll(" ","")).multiply(new BigDecimal(-1)));
				deductsalespoint.setDeductreason("转发图文消息赠送（"+maptitle+"）");
				deductsalespoint.setDeductdate(date);
				deductsalespoint.setEditor("系统管理员");
				deductsalespoint.setStyle((byte) 3);
				// in takes the inserted row count, so one inserted row enables the notice.
				in=deductsalespointMapper.insertSelective(deductsalespoint);
			}
			//赠送成功后发送微信通知
			if(in>0&&vip!=null&&vip.getWxid()!=null&&!"".equals(vip.getWxid())&&!"null".equals(vip.getWxid())&&!"undefined".equals(vip.getWxid())) {
				String context="您已获得"+wConfig.getItemvalue()+"积分";
				List<Short> configidList = new ArrayList<Short>();
				configidList.add((short) 6);
				configidList.add((short) 10);
				configidList.add((short) 69);
				configidList.add((short) 120);//模版编号
				WConfigExample configExample = new WConfigExample();
				configExample.createCriteria().andConfigidIn(configidList);
				configExample.setOrderByClause(" ConfigID ASC");
				// Fetches the four configs in one query; the loop maps each configid to its
				// variable, and a missing row leaves that variable empty.
				List<WConfig> wConfigs = wConfigMapper.selectByExample(configExample);
				String appid = "";// 微信账号appID
				String servicetel = "";// 客服电话
				String ipurl = "";// 网址
				String templateid = "";// 模版编号
				String configtype="";
				for (int j = 0; j < wConfigs.size(); j++) {
					if (wConfigs.get(j).getConfigid() == 6) {
						appid = wConfigs.get(j).getItemvalue();
					}
					if (wConfigs.get(j).getConfigid() == 10) {
						servicetel = wConfigs.get(j).getItemvalue();
					}
					if (wConfigs.get(j).getConfigid() == 69) {
						ipurl = wConfigs.get(j).getItemvalue();
					}
					if (wConfigs.get(j).getConfigid() == 120) {
						templateid = wConfigs.get(j).getItemvalue();
						configtype=String.valueOf(wConfigs.get(j).getConfigtype());
					}
				}
				// Both appid and templateid must be non-empty for the notice; servicetel and ipurl
				// may stay empty.
				if (appid != null && !"".equals(appid) && templateid != null && !"".equals(templateid)) {
					wechatService.VipAccountChanged(vip.getVip(), vip.getMobilephone(), context, servicetel, "mypoint", vip.getWxid(), ipurl, appid, templateid, configtype);
				}
			}
		}
		} catch (Exception e) {
			// Any failure in lookup, grant or notice is only printed, so record() sees no error.
			e.printStackTrace();
		}
	}
	/**
	 * Opens the URL with openStream, a plain GET, and returns the whole body read one char at a
	 * time; on IOException it prints the URL and returns an empty string.
	 */
	public static String postHttp(String urlStr,String postData) {

	    String ret = "";
	    BufferedReader r = null;
	    try {

	        URL url = new URL(urlStr);
	        r = new BufferedReader(new InputStreamReader(url.openStream()));
	        int c;
	        while((c = r.read()) != -1)
	          ret = ret + (char)c;

	    } catch (IOException e) {
	        System.out.println("连接失败:"+urlStr);
	    } finally {
	        if (r != null) {
	            try {
	                r.close();
	            } catch (IOException e) {
	            }
	        }
	    }

	    return ret;
	}
	
	/**
	 * Changes a customer's points on the VIP subsystem: builds a signed query string, sends it
	 * through postHttp and returns the parsed JSON, or null if any step throws. A status other
	 * than "1" is logged to SysLog but the JSON is still returned, so callers check status
	 * themselves.
	 */
	public JSONObject givepoint(String type,String customer_code,String relation_code,String integral,WInterfaceout interfaceout) {
		JSONObject jsonObject=null;
		try {
			//积分变动地址
			String app_act = "crm/customer/change_integral_by_customer_code";
			//百胜域名
			String url = interfaceout.getUrlsup();
			//商家密钥
			String app_key = interfaceout.getKeysup();
			//app_secret
			String app_secret = interfaceout.getPassword();
			//积分原因
			String remark = type;
			//类型
			String create_type = "10";
			// The amount is truncated to a whole number, so "5.9" becomes 5 in both the signature
			// and the query.
			Integer jf = Double.valueOf(integral).intValue();
			//当前时间的毫秒数
			long time = new Date().getTime();
			//拼接参数
			String sign = "create_type" + create_type + "customer_code" + customer_code + "integral" + jf + "key"+ app_key + "relation_code" + relation_code + "remark" + remark+ "timestamp" + String.valueOf(time);
			//MD5(app_key + sign + app_secret)
			sign = new FunctionTextMd5().md5_3(app_key + sign + app_secret);

			// remark is URL-encoded here but signed unencoded above; the other values go into the
			// query raw.
			url = url + "?app_act=" + app_act + "&timestamp=" + time + "&key=" + app_key + "&sign=" + sign + "&customer_code=" + customer_code + "&relation_code=" + relation_code + "&remark=" + URLEncoder.encode(remark,"UTF-8") + "&integral=" + jf + "&create_type=" + create_type;

			String ret = postHttp(url,"");
			jsonObject=jsonObject.fromObject(ret.toString());
			// getString throws when status is absent; the catch below logs that as an exception
			// and returns null.
			String status=jsonObject.getString("status");
			if("1".equals(status)){
			}else{
				//接口返回异常
		        SysLog sysLog=new SysLog();
		        sysLog.setMemo("百胜接口赠送积分失败："+jsonObject.toString());
		        sysLog.setModelname("");
		        sysLog.setTime(new Date());
		        sysLogMapper.insertSelective(sysLog);
			}
		} catch (Exception e) {
			e.printStackTrace();
	        //请求异常
			jsonObject=null;
			SysLog sysLog=new SysLog();
		    sysLog.setMemo("百胜接口赠送积分异常："+e.getMessage());
		    sysLog.setModelname("");
		    sysLog.setTime(new Date());
		    sysLogMapper.insertSelective(sysLog);
		}
		return jsonObject;
	}
	

}
