/*
 * Manages which guide employees serve which VIP customers, and lists customers, chats, targets,
 * labels, maps and gift cards for the guide screens. The generated CRUD calls and several named
 * queries go straight to WGuideMapper. Most list methods build SQL text by joining their arguments
 * into literal strings and hand it to a mapper method, usually guidevips(page, sql), sometimes
 * after putting an order-by clause on the PagingView. They return a map holding the page and the
 * rows. addguide is the main write path: it sets the customer's belonging guide, moves the default
 * flag, clears shared relations as config item 191 directs, upserts the relation, and then pushes
 * the customer to an external API through zhxupdatevip.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.EmployeeMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WGrouplabeldtlMapper;
import com.telmedor.ws.data.dao.WGuideMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WGuide;
import com.telmedor.ws.data.entity.WGuideExample;
import com.telmedor.ws.data.entity.WGuideKey;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.service.IWGuideService;
import com.telmedor.ws.util.PagingView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered under the explicit bean name "WGuideService", so lookups by that name find this
 * class.
 */
@Service("WGuideService")
public class WGuideService implements IWGuideService {
	
	/**
	 * Every method reaches the database through this mapper, both for the W_Guide CRUD calls and
	 * for the SQL strings built below.
	 */
	@Autowired
	private WGuideMapper wGuideMapper;
	/**
	 * Read only by zhxupdatevip to find the active interface row for the "Zhx" subsystem.
	 */
	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;
	@Autowired
	WGrouplabeldtlMapper wGrouplabeldtlMapper;
	/**
	 * Used only by labelvips, to get the count that a customer's distinct label types must match.
	 */
	@Autowired
	WLabelService wLabelService;
	/**
	 * Looks up employees in addguide, vipslist and guideallvips.
	 */
	@Autowired
	EmployeeMapper employeeMapper;
	/**
	 * Used only by addguide, to write the belonging guide onto a VIP.
	 */
	@Autowired
	VipMapper vipMapper;
	/**
	 * Used only by mapslist, to read the department's province, city and county.
	 */
	@Autowired
	DepartmentMapper departmentMapper;
	/**
	 * Used only by addguide, to read config item 191.
	 */
	@Autowired
	WConfigMapper wConfigMapper;
	/**
	 * Receives the VIP push when the active interface version is anything other than "F100".
	 */
	@Autowired
    IZhxApiService iZhxApiService;
	/**
	 * Receives the VIP push when the active interface version equals "F100".
	 */
	@Autowired
	IZhxF100ApiService iZhxF100ApiService;
    
	/**
	 * The CRUD methods from here to updateByPrimaryKey pass their argument unchanged to the mapper
	 * method of the same name and return its result.
	 */
	@Override
	public int countByExample(WGuideExample example) {
		return wGuideMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(WGuideKey key) {
		return wGuideMapper.deleteByPrimaryKey(key);
	}

	@Override
	public int insert(WGuide record) {
		return wGuideMapper.insert(record);
	}

	@Override
	public int insertSelective(WGuide record) {
		return wGuideMapper.insertSelective(record);
	}

	@Override
	public List<WGuide> selectByExample(WGuideExample example) {
		return wGuideMapper.selectByExample(example);
	}

	@Override
	public WGuide selectByPrimaryKey(WGuideKey key) {
		return wGuideMapper.selectByPrimaryKey(key);
	}

	@Override
	public int updateByPrimaryKeySelective(WGuide record) {
		return wGuideMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WGuide record) {
		return wGuideMapper.updateByPrimaryKey(record);
	}

	@Override
	public List<LinkedHashMap<String,Object>> queryMyguideBySql(String vipid,PagingView page) {
		return wGuideMapper.queryMyguideBySql(vipid,page);
	}

	/**
	 * Coordinates and distance arrive as strings and go to the mapper's distance query as they
	 * are.
	 */
	@Override
	public List<LinkedHashMap<String, Object>> queryguideByDistance(String vipid,String lang,String lat,PagingView page,String distance) {
		return wGuideMapper.queryguideByDistance(vipid,lang,lat,page,distance);
	}

	@Override
	public List<LinkedHashMap<String, Object>> queryAddguideBySql(String vipid, String lang,String lat, PagingView page,String distance) {
		return wGuideMapper.queryAddguideBySql(vipid,lang,lat,page,distance);
	}

	/**
	 * 查询同事
	 */
	@Override
	public List<LinkedHashMap<String, Object>> theirGuiders(String vipid, String departmentid) {
		return wGuideMapper.theirGuiders(vipid, departmentid);
	}

	/**
	 * 已有的导购员
	 */
	@Override
	public List<LinkedHashMap<String, Object>> getExistGuide(String vipid, String departmentid) {
		return wGuideMapper.getExistGuide(vipid, departmentid);
	}

	/**
	 * 删除该导购同一部门的其他导购关系
	 */
	@Override
	public int delSameDeptGuide(String vipid, String departmentid) {
		return wGuideMapper.delSameDeptGuide(vipid, departmentid);
	}

	/**
	 * addguide also calls the mapper's sharevipdel when config item 191 is not "1".
	 */
	@Override
	public int sharevipdel(String vipid, String employeeid) {
		return wGuideMapper.sharevipdel(vipid, employeeid);
	}
	//根据VIPID获取各导购的未读信息数
	/**
	 * vipid：VIPID
	 */
	@Override
	public List<LinkedHashMap<String, Object>> news(String vipid) {
		// Yields one row per GuideID, with the number of unread (Readed=0) messages whose Sender
		// is 2 for this VIP. The vipid is placed inside quotes in the SQL text.
		String sql = "select GuideID,COUNT(SendContent) as news from W_Chat (nolock) where Readed=0 and Sender=2 and VIPID='"+vipid+"' group by GuideID";
		return wGuideMapper.news(sql);
	}
	//按类型查询聊天记录或头像信息，聊天记录附带显示时间
	/**
	 * vipid：VIPID、导购ID或ID列表，依类型而定
	 * keyword：关键字
	 * type：类型
	 */
	@Override
	public List<LinkedHashMap<String, Object>> consultation(String vipid,String keyword,String type) {
		// Stays empty if type matches none of the branches, and the empty string is then handed to
		// the mapper as the query.
		String sql = "";
		// type must not be null, because equals is called on it here and again further down.
		if (type.equals("vip")) {
		 // For "vip", the vipid argument holds a guide id: the query matches it against GuideID
		 // and returns, for each VIP, the highest ChatID among unread messages whose Sender is 1,
		 // newest first.
		 sql = "select vipid,MAX(ChatID) as ChatID from W_Chat (nolock) where Readed=0 and Sender=1 and GuideID='"+vipid+"' group by vipid order by ChatID desc";
		}else if (type.equals("myguideconsultation")) {
	     // The inner query takes the highest ChatID for each guide of this VIP. The outer query
	     // returns those whole chat rows, newest SendTime first, plus empty photourl and vip
	     // columns so the rows have the same shape as the avatar results.
	     sql = "select *,'' as photourl,'' as vip from W_Chat (nolock) where ChatID in (select top 10000000000 MAX(ChatID) as ChatID from W_Chat (nolock) where VIPID='"+vipid+"' group by GuideID) order by SendTime desc";	
		}else if (type.equals("consultation")) {
		 // Mirror of the branch above from the guide side: the latest message with each VIP of
		 // guide vipid, newest first.
		 sql ="select *,'' as photourl,'' as vip from W_Chat (nolock) where ChatID in (select top 10000000000 MAX(ChatID) as ChatID from W_Chat (nolock) where GuideID='"+vipid+"' group by vipid) order by SendTime desc";
		}else if (type.equals("photourl")) {
		 // Here vipid is a list that goes unquoted into IN (...), so the caller has to pass ids
		 // already quoted and comma-separated, for example 'a','b'.
		 sql = "select vipid,isnull(vip,'') as vip,isnull(photourl,'') as photourl from VIP (nolock) where VIPID in ("+vipid+")";
		 // An optional keyword narrows the avatar rows by name, LINE nickname or mobile phone.
		 if (keyword!=null && !"".equals(keyword)) {
			sql = sql+" and (VIP like '%"+keyword+"%' or LineNickname like '%"+keyword+"%' or MobilePhone like '%"+keyword+"%')";
		}
		}else if (type.equals("photourl2")) {
		 // Employee names are aliased as vip, so the rows carry the same vip and photourl keys as
		 // the VIP avatar branch.
		 sql = "select EmployeeID,isnull(Name,'') as vip,isnull(photourl,'') as photourl from Employee (nolock) where EmployeeID in ("+vipid+")";
		 if (keyword!=null && !"".equals(keyword)) {
			 sql = sql+" and (Name like '%"+keyword+"%' or MobilPhone like '%"+keyword+"%')"; 
		 }
		}else if (type.equals("guide")) 
		{
     // Same filter as news(), but it returns the latest unread ChatID for each guide instead of a
     // count.
     sql = "select GuideID,MAX(ChatID) as ChatID from W_Chat (nolock) where Readed=0 and Sender=2 and VIPID='"+vipid+"' group by GuideID";
		}
		List<LinkedHashMap<String,Object>> list = wGuideMapper.consultation(sql);
		// Only the two types that return whole chat rows get display times. The other types are
		// returned as the mapper produced them.
		if (type.equals("consultation") || type.equals("myguideconsultation")) {
		// now is read once, so every row is compared with the same instant.
		Date now = new Date();
		for (LinkedHashMap<String,Object> map : list) {
			// Each row of these two query types needs a non-null SendTime of type Date for the
			// steps below.
			Date sendtime = (Date) map.get("SendTime");
			//当前时间
			Calendar c1 = Calendar.getInstance();
			//发送时间
			Calendar c2 = Calendar.getInstance();
			c1.setTime(now);
			c2.setTime(sendtime);
			//计算天数差 判断今天取时间,昨天直接显示"昨天"，
			//大于昨天，小于一周则取当天是星期几，大于1周的则显示日期
			int day1 = c1.get(Calendar.DAY_OF_YEAR);
			int day2 = c2.get(Calendar.DAY_OF_YEAR);
			//相差几天
			int between = day2 - day1;
			between = Math.abs(between);
			// HH:mm is the default and stays in place when between is 0, so a message sent today
			// at 09:05 shows as "09:05".
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			String showTime = format.format(sendtime);
			//一天
			if (between == 1 ) {
				showTime = "昨天 ";
			} else if(between>1 && between<=7){
				String[] weeks = {"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};
				// DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 indexes the array from
				// Sunday. A Wednesday gives 4 - 1 = 3, which is the fourth name.
				int week_index = c2.get(Calendar.DAY_OF_WEEK) - 1;
				if (week_index < 0) {
					week_index = 0;
				}
				showTime = weeks[week_index];
			} else if(between>7){
				// Gaps over seven days show the full date as yyyy-MM-dd.
				format = new SimpleDateFormat("yyyy-MM-dd");
				showTime = format.format(sendtime);
			}
			// Adds lowercase keys: time holds the epoch milliseconds for client-side sorting, and
			// showtime holds the label. vipsconsult writes Time and ShowTime instead.
			map.put("time", sendtime.getTime());
			map.put("showtime", showTime);
		}
		}
		return list;
	}

	@Override
	public List<LinkedHashMap<String, Object>> autoguide() {
		return wGuideMapper.autoguide();
	}

	@Override
	public List<LinkedHashMap<String, Object>> guideinfo(String employeeid) {
		return wGuideMapper.guideinfo(employeeid);
	}

	@Override
	public List<LinkedHashMap<String, Object>> selectvipsbyguideid(String conditions) {
		return wGuideMapper.selectvipsbyguideid(conditions);
	}

	@Override
	public List<LinkedHashMap<String, Object>> mapsrecord(String sql, PagingView page) {
		return wGuideMapper.mapsrecord(sql, page);
	}

	@Override
	public List<LinkedHashMap<String, Object>> guidevip(String conditions) {
		return wGuideMapper.guidevip(conditions);
	}

	@Override
	public List<LinkedHashMap<String, Object>> searchvip(String conditions) {
		return wGuideMapper.searchvip(conditions);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void addguide(String employeeid, Vip vip,String type) {
		Employee employee = employeeMapper.selectByPrimaryKey(employeeid);
		if (employee!=null && employee.getStopflag()==false && employee.getIsguide()==true) {
			// Only a VIP with no belonging guide yet gets this employee. A fresh Vip that carries
			// only the id and the guide goes to the selective update, so only the belonging-guide
			// column is written. The passed-in object is updated too, so the later API push
			// carries the new value.
			if (vip.getBelongguide()==null || vip.getBelongguide().equals("")) {
				vip.setBelongguide(employeeid);
				Vip vip2 = new Vip();
				vip2.setVipid(vip.getVipid());
				vip2.setBelongguide(employeeid);
				vip.setBelongguide(employeeid);
				vipMapper.updateByPrimaryKeySelective(vip2);
			}
			
			//添加导购
			WGuide wGuide = new WGuide();
			wGuide.setVipid(vip.getVipid());
			wGuide.setEmployeeid(employeeid);
			// Created is set here and is written by the update below as well as by the insert.
			wGuide.setCreated(new Date());

			WGuideExample wGuideExample = new WGuideExample();
			// Finds the VIP's current default relation. When several rows are flagged, only the
			// first one returned is used.
			wGuideExample.createCriteria().andVipidEqualTo(vip.getVipid()).andIsdefaultEqualTo((byte)1);
			List<WGuide> wGuideslist = wGuideMapper.selectByExample(wGuideExample);
			if (wGuideslist!=null && wGuideslist.size()>0) {
				WGuide defaultGuide = wGuideslist.get(0);
				// When the default already belongs to this employee, wGuide's isdefault is left
				// unset, so the later selective write leaves that flag as it is.
				if (!defaultGuide.getEmployeeid().equals(employeeid)) {
					Employee defaultEmployee = employeeMapper.selectByPrimaryKey(defaultGuide.getEmployeeid());
					// Same department as the old default guide: the new guide takes over as
					// default. Different department with type "add": the new relation is not
					// default and the old one keeps the flag. Any other type in another department
					// takes over as with the same department.
					if (defaultEmployee.getDepartmentid().equals(employee.getDepartmentid())) {
						defaultGuide.setIsdefault((byte) 0);
						wGuide.setIsdefault((byte)1);
						wGuideMapper.updateByPrimaryKeySelective(defaultGuide);
					}else if("add".equals(type)) {
						//手工添加
						wGuide.setIsdefault((byte) 0);
					}else {
						defaultGuide.setIsdefault((byte) 0);
						wGuide.setIsdefault((byte) 1);
						wGuideMapper.updateByPrimaryKeySelective(defaultGuide);
					}
				}
			}else {
				// A VIP without any default relation makes this employee its default guide.
				wGuide.setIsdefault((byte)1);
			}

            //配置项191决定共享客户关系的清理方式
			WConfig wConfig = wConfigMapper.selectByPrimaryKey((short)191);
			if (wConfig != null && "1".equals(wConfig.getItemvalue())) {
				wGuideMapper.allsharevipdel(vip.getVipid());
            } else {
				wGuideMapper.sharevipdel(vip.getVipid(), employeeid);
            }

			// Upsert: the relation is first updated by primary key, and only when no row changed
			// is it inserted with a fresh Created time.
			int updateflag = wGuideMapper.updateByPrimaryKeySelective(wGuide);
			if (updateflag < 1) {
				wGuide.setCreated(new Date());
				wGuideMapper.insertSelective(wGuide);
			}

			// Runs last, after the database writes. Because zhxupdatevip catches every exception,
			// a failed push cannot roll back the transaction.
			zhxupdatevip(vip);
		}
	}

	/**
	 * Uses only the first active "Zhx" interface row. Version "F100" goes to the F100 client and
	 * any other version goes to the general client. With no active row, nothing is sent, and any
	 * exception during the lookup or the push is caught and ignored.
	 */
	public void zhxupdatevip(Vip vip) {
		try {
			WInterfaceoutExample example = new WInterfaceoutExample();
			example.createCriteria().andActiveEqualTo((byte)1).andSubsystemEqualTo("Zhx");
			List<WInterfaceout> list = wInterfaceoutMapper.selectByExample(example);
			//F100 版本走单独的接口
			if (list != null && list.size() > 0) {
				WInterfaceout wInterfaceout = list.get(0);
				if ("F100".equals(wInterfaceout.getVersion())) {
					iZhxF100ApiService.updateVipInfo(wInterfaceout, vip);
				} else {
					iZhxApiService.updateVipInfo(wInterfaceout, vip);
				}
			}
		} catch (Exception e) {
			//同步失败时忽略
		}
	}
	
	/**
	 * 所有导购客户
	 */
	@Override
	public Map<String, Object> guidevips(String employeeid,PagingView page) {
		Map<String, Object> map = new HashMap<>();
		// Lists the active VIPs linked to this employee in W_Guide, with type, department and a
		// CASE that turns RegistType codes 1 to 8 into labels; any other code falls back to the
		// last label. The rows are returned under the key "vip", not "list".
		String sql = "select distinct "
				+ "a.VIPID,b.VIPType,a.VIP,a.PhotoUrl,a.MobilePhone,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,d.Department,isnull(a.Sex,'') Sex,isnull(a.Province,'') Province, isnull(a.City,'') as City,"
				+ "\tcase a.RegistType when 1 then '直接注册' when 2 then '会员分享' when 3 then '扫描门店二维码' when 4 then '扫描导购二维码' when 5 then '其他注册' "
				+ "when 6 then '微信会员卡注册' when 7 then '导入' when 8 then '手工添加' else '其他注册' end as RegistType "
				+ "from VIP as a (nolock) left join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"' left JOIN Department AS d ON a.DepartmentID = d.DepartmentID where a.StopFlag=0 order by BeginDate desc";
		
		List<LinkedHashMap<String,Object>> vip = wGuideMapper.guidevips(page, sql);
		map.put("page", page);
		map.put("vip", vip);
		return map;
	}
	/*
	 * 查询导购员点评
	 */
	@Override
	public Map<String, Object> guidecomments(String employeeid, PagingView page,String comlevel) {
		Map<String, Object> map = new HashMap<>();
		// The optional comlevel is appended without quotes, so it must be numeric text. The
		// comments are ordered by Created, newest first.
		String sql = "SELECT EmployeeID,CONVERT(varchar(10),g.Created,120) as Created,v.VIP,g.ComLevel,g.Context from W_GuideComment as g inner join VIP as v on v.VIPID=g.VIPID where EmployeeID='"+employeeid+"'";
		if(comlevel!=null&&!"".equals(comlevel)) {
			sql+=" and ComLevel="+comlevel;
		}
		sql+= " order by Created desc";
		List <LinkedHashMap<String,Object>> guidecomments = wGuideMapper.guidecomment(sql, page);
		map.put("page", page);
		map.put("guidecomments", guidecomments);
		return map;
	}

	/**
	 * 查询导购员客户 sort_dec消费次数、消费金额、最近消费、注册时间
	 */
	@Override
	public Map<String, Object> guidevips(String employeeid, String keyword, String sort_dec,PagingView page) {
		Map<String, Object> map = new HashMap<>();
		// Subquery d totals each VIP's AllotSales from the selected order statuses, rounded to 2
		// places, and takes the latest order date. BuyTimes counts every WD_Orders row of the VIP
		// without the status filter. Interaction is 1 when InteractionTime lies less than 2880
		// minutes (48 hours) before now.
		String sql = "select distinct a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID left join (select VIPID,ROUND(SUM(isnull(wdd.AllotSales,0)),2) as PurchasedAmount,(select count(wds.date) from WD_Orders wds where wds.vipid=wd.vipid) as BuyTimes,MAX(wd.Date) as LastPurchasedDate from WD_Orders wd (nolock)  inner join WD_Ordersdtl wdd (nolock) on wd.OrderID=wdd.OrderID where wd.Status in (4,5,7,8) and wd.OrderType=1 and VIPID<>'' and VIPID<>'-111' group by VIPID) as d on a.VIPID=d.VIPID where a.StopFlag=0 and c.EmployeeID='"+employeeid+"' ";
		// The keyword is matched as a substring of name, LINE nickname or mobile phone.
		if (keyword!=null && !"".equals(keyword)) {
			sql = sql+" and (a.VIP like '%"+keyword+"%' or a.LineNickname like '%"+keyword+"%' or a.MobilePhone like '%"+keyword+"%') ";
		}
		// "salescount", "salesmoney" and "lastsales" sort by their figure, descending. Any other
		// value, null included, sorts by registration date. The VIP name breaks ties.
		if ("salescount".equals(sort_dec)) {
			sql = sql+" order by BuyTimes DESC,a.VIP ASC";
		}else if ("salesmoney".equals(sort_dec)) {
			sql = sql+" order by PurchasedAmount DESC,a.VIP ASC";
		}else if ("lastsales".equals(sort_dec)) {
			sql = sql+" order by LastPurchasedDate DESC,a.VIP ASC";
		}else {
			sql = sql+" order by BeginDate DESC,a.VIP ASC";
		}
		List<LinkedHashMap<String,Object>> list = wGuideMapper.guidevips(page,sql);
		map.put("page", page);
		map.put("list", list);
		return map;
	}
	
	/**
	 * 服务提醒客户
	 */
	@Override
	public Map<String, Object> guidevips(String employeeid, String day, PagingView page,String type) {
		 Map<String, Object> map = new HashMap<>();
		String sql = "";
		String LastPurchasedDate = "";
		// type and day must not be null, since equals is called on both. A type other than the two
		// handled leaves sql empty.
		if (type.equals("serviceafter")) 
		{
			// DateDiff(dd) counts day boundaries, so a purchase on Monday matches "3day" on
			// Thursday. "today" means 0 days, and any unrecognised day value means exactly 7.
			if (day.equals("today")) {
				LastPurchasedDate = "\tand DateDiff(dd,d.LastPurchasedDate,getdate())=0";
			}else if (day.equals("3day")) {
				LastPurchasedDate = "\t and DateDiff(dd,d.LastPurchasedDate,getdate())=3 ";
			}else {
				LastPurchasedDate = "\t and DateDiff(dd,d.LastPurchasedDate,getdate())=7 ";
			}
		sql = "select a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType, a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID left join (select VIPID,ROUND(SUM(isnull(wdd.AllotSales,0)),2) as PurchasedAmount,(select count(wds.date) from WD_Orders wds where wds.vipid=wd.vipid) as BuyTimes,MAX(wd.Date) as LastPurchasedDate from WD_Orders wd (nolock) inner join WD_Ordersdtl wdd (nolock) on wd.OrderID=wdd.OrderID where wd.Status in (4,5,7,8) and wd.OrderType=1 and VIPID<>'' and VIPID<>'-111' group by VIPID)  as d on a.VIPID=d.VIPID where a.StopFlag=0  "
				+ "  and c.EmployeeID='"+employeeid+"' "+LastPurchasedDate+" order by LastPurchasedDate DESC,VIP ASC";
		
		}else if (type.equals("unconsumed")) {
			// Customers whose last purchase was exactly 90 or 180 days ago, or 360 days for any
			// other day value.
			if (day.equals("3month")) {
				LastPurchasedDate = "\tand DateDiff(dd,d.LastPurchasedDate,getdate())=90";
			}else if (day.equals("6month")) {
				LastPurchasedDate = "\t and DateDiff(dd,d.LastPurchasedDate,getdate())=180 ";
			}else {
				LastPurchasedDate = "\t and DateDiff(dd,d.LastPurchasedDate,getdate())=360 ";
			}
			sql = "select a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType, a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID left join (select VIPID,ROUND(SUM(isnull(wdd.AllotSales,0)),2) as PurchasedAmount,(select count(wds.date) from WD_Orders wds where wds.vipid=wd.vipid) as BuyTimes,MAX(wd.Date) as LastPurchasedDate from WD_Orders wd (nolock) inner join WD_Ordersdtl wdd (nolock) on wd.OrderID=wdd.OrderID where wd.Status in (4,5,7,8) and wd.OrderType=1 and VIPID<>'' and VIPID<>'-111' group by VIPID)  as d on a.VIPID=d.VIPID where a.StopFlag=0 "
					+ "  and c.EmployeeID='"+employeeid+"' "+LastPurchasedDate+" order by LastPurchasedDate DESC,VIP ASC";
		}
		
		List<LinkedHashMap<String,Object>> list = wGuideMapper.guidevips(page,sql);
		map.put("page", page);
		map.put("list", list);
		return map;
	}
	
	/**
	 * 当前门店所有员工
	 */
	@Override
	public Map<String,Object> guideallguides(String employeeid,String sort_dec ,PagingView page,String type) {
		Map<String, Object> map = new HashMap<>();
		String sql="";
		List<LinkedHashMap<String,Object>> list = null; 
		//取当前日期
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Builds the date as the year followed by a two-digit month and day, so month 3 and day 5
		// are appended as "03" and "05".
		String aimdate = String.valueOf(year) + (month < 10 ? "0" + String.valueOf(month) : String.valueOf(month))
				+ (day < 10 ? "0" + String.valueOf(day) : String.valueOf(day));
		//按当天的目标查询，无结果时改查门店全部导购
		if(type.equals("aimdate")) {
			// The AimDate condition sits in WHERE, so employees without a target row for today are
			// dropped even though the join is a left join. That is why the fallback query below
			// exists. aimdate is compared unquoted, as a number.
			sql = "select e.*,g.SellAim,g.VipAim  from Employee e (nolock)  left join W_GuideAim g on g.EmployeeID=e.EmployeeID  where IsGuide=1 and g.AimDate="+aimdate+"   and "
					+ "departmentid=(select departmentid from Employee where employeeid='"+employeeid+"') ";
			// "hadout" lists stopped employees (stopflag=1). Any other sort_dec value lists active
			// ones.
			if("hadout".equals(sort_dec)) {
				sql += " and stopflag=1 ";
			}else {
				sql +=" and stopflag=0 ";
			}
			sql += " order by  zw ";
			
			list = wGuideMapper.guidevips(page, sql);
			// When no target rows exist for today, the same department's guides are listed without
			// target columns. The code expects the mapper to return a non-null list here.
			if(list.size()>0) {
				map.put("list", list);
			}else {
				sql = "select e.*   from Employee e (nolock)     where IsGuide=1   and "
						+ "departmentid=(select departmentid from Employee where employeeid='"+employeeid+"') ";
				if("hadout".equals(sort_dec)) {
					sql += " and stopflag=1 ";
				}else {
					sql +=" and stopflag=0 ";
				}
				sql += " order by  zw ";
				
				list = wGuideMapper.guidevips(page, sql);
				map.put("list", list);
			}
		}else if(type.equals("aimmonth")) {
			
			// Monthly variant: targets are matched on the current year and the 1-based month from
			// above, with the same fallback when nothing matches.
			sql = "select e.*,g.SellAim,g.VipAim from Employee e (nolock)  left join W_GuideMonthAim g on g.EmployeeID=e.EmployeeID where IsGuide=1   and  "
					+ "g.AimYear="+year+" and g.AimMonth="+month+" and  departmentid=(select departmentid from Employee where employeeid='"+employeeid+"') ";
			if("hadout".equals(sort_dec)) {
				sql += " and stopflag=1 ";
			}else {
				sql +=" and stopflag=0 ";
			}
			sql += " order by  zw ";
			
			list = wGuideMapper.guidevips(page, sql);
			if(list.size()>0) {
				map.put("list", list);
			}else {
				sql = "select e.*   from Employee e (nolock)     where IsGuide=1   and "
						+ "departmentid=(select departmentid from Employee where employeeid='"+employeeid+"') ";
				if("hadout".equals(sort_dec)) {
					sql += " and stopflag=1 ";
				}else {
					sql +=" and stopflag=0 ";
				}
				sql += " order by  zw ";
				
				list = wGuideMapper.guidevips(page, sql);
				map.put("list", list);
			}
		}else if(type.equals("all")) {
			// "all" lists the department's guides with no target data. For any other type, list
			// stays null and the map holds only the page.
			sql = "select * from Employee (nolock) where IsGuide=1 and departmentid=(select departmentid from Employee where employeeid='"+employeeid+"')  ";
			if("hadout".equals(sort_dec)) {
				sql += " and stopflag=1 ";
			}else {
				sql +=" and stopflag=0 ";
			}
			sql += " order by  zw ";
			
			list = wGuideMapper.guidevips(page, sql);
			map.put("list", list);
		}		
		map.put("page", page);
		return map;
		
	}
    
	@Override
	public List<LinkedHashMap<String,Object>> vipslist(String employeeid,PagingView page,String allocatingtype){
		new HashMap<>();
		String sql="";
		// allocatingtype must not be null. "1" lists active VIPs of the employee's department that
		// have no guide from that department, the customers still open for assignment. Any other
		// value lists the VIPs already linked to this employee.
		if(allocatingtype.equals("1")) {
			// Type "1" needs the employee to exist, because its department id is read directly.
			Employee employee=employeeMapper.selectByPrimaryKey(employeeid);
		sql ="  select * from (select distinct a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10), a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount, "
				    +"CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate, isnull(d.BuyTimes,0) as BuyTimes,case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction " 
				    +" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID "
				    +" left join (select VIPID,ROUND(SUM(isnull(wdd.AllotSales,0)),2) as PurchasedAmount,(select count(wds.date) from WD_Orders wds where wds.vipid=wd.vipid) as BuyTimes,"
				    +"MAX(wd.Date) as LastPurchasedDate from WD_Orders wd (nolock) inner join WD_Ordersdtl wdd (nolock) on wd.OrderID=wdd.OrderID"
				    +" where wd.Status in (4,5,7,8) and wd.OrderType=1 and VIPID<>'' and VIPID<>'-111' group by VIPID) as d  on a.VIPID=d.VIPID  where a.StopFlag=0 "
				    +" and a.DepartmentID='"+employee.getDepartmentid()+"' and "
				    +" a.vipid not in "
				    +"(select a.vipid from vip a left join w_guide  b  on a.vipid = b.vipid"
				    +" left join Employee c on c.Employeeid=b.Employeeid "
				    +" where a.DepartmentID='"+employee.getDepartmentid()+"'  and c.Departmentid='"+employee.getDepartmentid()+"') ) t ";
				    sql+=" order by BeginDate DESC,VIP ASC";
		}else {
			 sql = " select distinct"
				    +" a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,"
				    +"isnull(d.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,"
				    +"case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction "
				    +"from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID "
				    +"inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"' "
				    +"left join (select VIPID,ROUND(SUM(isnull(wdd.AllotSales,0)),2) as PurchasedAmount,"
				    +"(select count(wds.date) from WD_Orders wds where wds.vipid=wd.vipid) as BuyTimes,"
				    +"MAX(wd.Date) as LastPurchasedDate from WD_Orders wd (nolock) inner join WD_Ordersdtl wdd (nolock) on wd.OrderID=wdd.OrderID "
				    +"where wd.Status in (4,5,7,8) and wd.OrderType=1 and VIPID<>'' and VIPID<>'-111' group by VIPID) as d "
				    +"on a.VIPID=d.VIPID where a.StopFlag=0 ";
			    sql+=" order by BeginDate DESC,VIP ASC";
		}
		return wGuideMapper.guidevips(page,sql);
	}
	
	/**
	 * 当前门店所有客户
	 */
	@Override
	public Map<String, Object> guideallvips(String employeeid, String keyword, String sort_dec,PagingView page) {
		Map<String, Object> map = new HashMap<>();
		// The employee must exist, and its district-manager flag is unboxed, so that flag must not
		// be null.
		Employee employee = employeeMapper.findEmployeeById(employeeid);
		String sql="";
		if (employee.getDistrictmanagerflag()) {
			// District managers see active VIPs of every department listed for them in
			// W_DistrictManager. Other employees see the VIPs of their own department through the
			// join on Employee.
			sql="select   a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate, "
					+"isnull(d.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,"
					+" case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction "
					+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID "
					+" left join (select VIPID,ROUND(SUM(isnull(wdd.AllotSales,0)),2) as PurchasedAmount,(select count(wds.date) from WD_Orders wds where wds.vipid=wd.vipid)"
					+" as BuyTimes,MAX(wd.Date) as LastPurchasedDate from WD_Orders wd (nolock) inner join WD_Ordersdtl wdd (nolock) on wd.OrderID=wdd.OrderID"
					+" where wd.Status in (4,5,7,8) and wd.OrderType=1 and VIPID<>'' and VIPID<>'-111' group by VIPID) as d on a.VIPID=d.VIPID " 
					+" where a.StopFlag=0 and "
					+" a.DepartmentID in (select DepartmentID from W_DistrictManager where Employeeid='"+employeeid+"')";
					
		}else {
			sql = "select distinct a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join Employee as c (nolock) on a.DepartmentID=c.DepartmentID and c.EmployeeID='"+employeeid+"' left join (select VIPID,ROUND(SUM(isnull(wdd.AllotSales,0)),2) as PurchasedAmount,(select count(wds.date) from WD_Orders wds where wds.vipid=wd.vipid) as BuyTimes,MAX(wd.Date) as LastPurchasedDate from WD_Orders wd (nolock) inner join WD_Ordersdtl wdd (nolock) on wd.OrderID=wdd.OrderID where wd.Status in (4,5,7,8) and wd.OrderType=1 and VIPID<>'' and VIPID<>'-111' group by VIPID) as d on a.VIPID=d.VIPID where a.StopFlag=0 ";
		}
		// Both base queries already end in a WHERE clause, so the keyword filter and the sort
		// options are appended with "and" and "order by".
		if (keyword!=null && !"".equals(keyword)) {
			sql = sql+" and (a.VIP like '%"+keyword+"%' or a.LineNickname like '%"+keyword+"%' or a.MobilePhone like '%"+keyword+"%') ";
		}
		if ("salescount".equals(sort_dec)) {
			sql = sql+" order by BuyTimes DESC,VIP ASC";
		}else if ("salesmoney".equals(sort_dec)) {
			sql = sql+" order by PurchasedAmount DESC,VIP ASC";
		}else if ("lastsales".equals(sort_dec)) {
			sql = sql+" order by LastPurchasedDate DESC,VIP ASC";
		}else {
			sql = sql+" order by BeginDate DESC,VIP ASC";
		}
		System.out.println(sql);
		List<LinkedHashMap<String,Object>> list = wGuideMapper.guidevips(page, sql);
		map.put("page", page);
		map.put("list", list);
		return map;
	}

	/**
	 * 按标签统计导购客户数（LabelType=1）
	 */
	@Override
	public Map<String, Object> vipslabel(String employeeid, PagingView page) {
		Map<String, Object> map = new HashMap<>();
		// Counts, for each label with LabelType=1, how many active VIPs of this employee carry it.
		// The inner joins leave out labels that none of them carry.
		String sql = "select a.LabelID,a.LabelName,a.Color,COUNT(b.VIPID) as VipCount from W_Label as a (nolock) inner join W_VipLabel as b (nolock)"
				+ " on a.LabelID=b.LabelID inner join W_Guide as c (nolock) on b.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"' inner join VIP as d (nolock) on b.VIPID=d.VIPID and d.StopFlag=0"
				+ " where a.LabelType=1 group by a.LabelID,a.LabelName,a.Color order by a.LabelName";
		List<LinkedHashMap<String,Object>> list = wGuideMapper.guidevips(page, sql);
		map.put("page", page);
		map.put("list", list);
		return map;
	}

	/**
	 * 按标签统计导购客户数（LabelType=3）
	 */
	@Override
	public Map<String, Object> vipsgroup(String employeeid, PagingView page) {
		Map<String, Object> map = new HashMap<>();
		// Same count as vipslabel, for labels with LabelType=3.
		String sql = "select a.LabelID,a.LabelName,a.Color,COUNT(b.VIPID) as VipCount from W_Label as a (nolock) inner join W_VipLabel as b (nolock)"
				+ " on a.LabelID=b.LabelID inner join W_Guide as c (nolock) on b.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"' inner join VIP as d (nolock) on b.VIPID=d.VIPID and d.StopFlag=0"
				+ " where a.LabelType=3 group by a.LabelID,a.LabelName,a.Color order by a.LabelName";
		List<LinkedHashMap<String,Object>> list = wGuideMapper.guidevips(page, sql);
		map.put("page", page);
		map.put("list", list);
		return map;
	}

	/**
	 * 查询生日客户 birth_sort时间维度
	 */
	@Override
	public Map<String, Object> vipsbirth(String employeeid, String birth_sort, PagingView page) {
		Map<String, Object> map = new HashMap<>();
		// The ordering is handed to the PagingView, not written into the SQL text.
		page.setOrderBy(" order by BirthDay DESC,VIP ASC");
		String sql = "select a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,CONVERT(varchar(10),a.BirthDay,121) as BirthDay from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"' left join (select VIPID,ROUND(SUM(isnull(f.AllotSales,0)),2) as PurchasedAmount,(select count(wds.date) from WD_Orders wds where wds.vipid=e.vipid) as BuyTimes,MAX(e.Date) as LastPurchasedDate from WD_Orders e (nolock)  inner join WD_Ordersdtl f (nolock) on e.OrderID=f.OrderID where e.Status in (4,5,7,8) and e.OrderType=1 group by VIPID) as d on a.VIPID=d.VIPID where a.StopFlag=0 and a.BirthDay is not null ";
		// "thismonth" matches the birth month, "today" matches month and day, and any unrecognised
		// birth_sort adds no date filter beyond a non-null birthday.
		if ("thismonth".equals(birth_sort)) {
			sql = sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) ";
		}else if ("nextmonth".equals(birth_sort)) {
			sql = sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE())+1 ";
		}else if ("today".equals(birth_sort)) {
			sql = sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) and DATEPART(D,a.BirthDay)=DATEPART(D,GETDATE()) ";
		}else if ("3day".equals(birth_sort)) {
			// The birthday is moved into the current year with dateadd and datediff and compared
			// with the date three days ahead as yyyy-mm-dd text. "7day" does the same seven days
			// ahead.
			sql = sql+" and  (dateadd(year,datediff(year,a.BirthDay ,getdate()),a.BirthDay)) =  CONVERT(varchar(10),getdate()+3,121)";
		}else if ("7day".equals(birth_sort)) {
			sql = sql+" and  (dateadd(year,datediff(year,a.BirthDay ,getdate()),a.BirthDay)) =  CONVERT(varchar(10),getdate()+7,121)";
		}
		List<LinkedHashMap<String,Object>> list = wGuideMapper.guidevips(page, sql);
		map.put("page", page);
		map.put("list", list);
		return map;
	}

	/**
	 * 查询聊天列表客户
	 */
	@Override
	public Map<String, Object> vipsconsult(String employeeid, String keyword,String type,String idlist, PagingView page) {
		Map<String, Object> map = new HashMap<>();
		List<LinkedHashMap<String,Object>> list = new ArrayList<>();
		String sql = "";
		// "photo" returns name and avatar rows for the ids in idlist that are linked to this
		// employee. idlist goes unquoted into IN (...), and these rows are fetched without paging.
		if ("photo".equals(type)) {
		sql = " select a.VIPID,a.VIP,a.LineNickname,a.PhotoUrl from VIP as a (nolock) inner join W_Guide as b (nolock) on a.VIPID=b.VIPID and b.EmployeeID='"+employeeid+"' where a.StopFlag=0 and a.VIPID in ("+idlist+")";
		if (keyword!=null && !"".equals(keyword)) {
			sql = sql+" and (a.VIP like '%"+keyword+"%' or a.LineNickname like '%"+keyword+"%' or a.MobilePhone like '%"+keyword+"%') ";
		}
		list = wGuideMapper.sendvips(sql);
		}else {
			page.setOrderBy(" order by CID desc");
			// First query, paged by CID descending: the latest ChatID of each VIP this guide has
			// chatted with.
			sql = "select * from (select VIPID,MAX(ChatID) as CID from W_Chat where GuideID='"+employeeid+"' group by VIPID) as tb ";
			list = wGuideMapper.guidevips(page, sql);
			String chatidlist = "";
			// Joins the ids with a leading comma, for example ",12,15", and the substring below
			// drops that first comma to give "12,15".
			for (int i = 0; i < list.size(); i++) {
				chatidlist = chatidlist+","+list.get(i).get("CID");
			}
			if (chatidlist != null && !"".equals(chatidlist)) {
				chatidlist = chatidlist.substring(1,chatidlist.length());
			}
			// Second query fetches the full chat rows for those ids, newest first, then by
			// VIPNICK.
			sql = "select * from W_Chat (nolock) where ChatID in ("+chatidlist+") order by SendTime desc,VIPNICK asc";
			list = wGuideMapper.sendvips(sql);
		}
		// Same display-time rule as consultation, written under the keys Time and ShowTime. The
		// "yesterday" label has no trailing space here.
		if (!"photo".equals(type)) {
		Date now = new Date();
		for (LinkedHashMap<String,Object> map1 : list) {
			Date sendtime = (Date) map1.get("SendTime");
			//当前时间
			Calendar c1 = Calendar.getInstance();
			//发送时间
			Calendar c2 = Calendar.getInstance();
			c1.setTime(now);
			c2.setTime(sendtime);
			//计算天数差 判断今天取时间,昨天直接显示"昨天"，
			//大于昨天，小于一周则取当天是星期几，大于1周的则显示日期
			int day1 = c1.get(Calendar.DAY_OF_YEAR);
			int day2 = c2.get(Calendar.DAY_OF_YEAR);
			//相差几天
			int between = day2 - day1;
			between = Math.abs(between);
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			String showTime = format.format(sendtime);
			//一天
			if (between == 1 ) {
				showTime = "昨天";
			} else if(between>1 && between<=7){
				String[] weeks = {"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};
				int week_index = c2.get(Calendar.DAY_OF_WEEK) - 1;
				if (week_index < 0) {
					week_index = 0;
				}
				showTime = weeks[week_index];
			} else if(between>7){
				format = new SimpleDateFormat("yyyy-MM-dd");
				showTime = format.format(sendtime);
			}
			map1.put("Time", sendtime.getTime());
			map1.put("ShowTime", showTime);
		}
		}
		map.put("page", page);
		map.put("list", list);
		return map;
	}

	/**
	 * 查询rfm标签下所有相关客户
	 */
	@Override
	public Map<String, Object> rfmvips(String employeeid, String labelid, String keyword, String sort_dec,PagingView page) {
		Map<String, Object> map = new HashMap<>();
		// The lb subquery keeps only the employee's customers that hold label labelid. The extra
		// join on W_VipLabel d repeats rows once per label, and distinct folds them back into one.
		String sql="select distinct a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,"
				+ "isnull(e.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),e.LastPurchasedDate,121) as LastPurchasedDate,"
				+ "isnull(e.BuyTimes,0) as BuyTimes,case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction "
				+ "from VIP as a (nolock)  inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID  "
				+ "inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"'  " 
				+ "inner join W_VipLabel as d (nolock) on a.VIPID=d.VIPID "
				+ "inner JOIN (select distinct VIPID from W_VipLabel where LabelID = '"+labelid+"' ) lb on lb.VIPID=a.VIPID "
				+ " left join (select VIPID,ROUND(SUM(isnull(f.AllotSales,0)),2) as PurchasedAmount,"
				+ "(select count(wds.date) from WD_Orders wds where wds.vipid=e.vipid) as BuyTimes,"
				+ "MAX(e.Date) as LastPurchasedDate from WD_Orders e (nolock)  "
				+ "inner join WD_Ordersdtl f (nolock) on e.OrderID=f.OrderID where e.Status in (4,5,7,8) and e.OrderType=1 group by VIPID) as e on a.VIPID=e.VIPID ";
		// The base query has no WHERE clause, so the keyword filter starts one.
		if (keyword!=null && !"".equals(keyword)) {
			sql = sql+" where (a.VIP like '%"+keyword+"%' or a.LineNickname like '%"+keyword+"%' or a.MobilePhone like '%"+keyword+"%') ";
		}
		if ("salescount".equals(sort_dec)) {
			sql = sql + " order by BuyTimes DESC,VIP ASC";
			page = null;
		}else if ("salesmoney".equals(sort_dec)) {
			sql = sql + " order by PurchasedAmount DESC,VIP ASC";
			page = null;
		}else if ("lastsales".equals(sort_dec)) {
			sql += " order by LastPurchasedDate DESC,VIP ASC";
			page = null;
		}else {
			sql += " order by BeginDate DESC,VIP ASC";
			page = null;
		}
		List<LinkedHashMap<String,Object>> list = wGuideMapper.guidevips(page, sql);	
		map.put("page", page);
		map.put("list", list);
		return map;
	}

	/**
	 * 查询标签下所有相关客户 
	 */
	@Override
	public Map<String, Object> labelvips(String employeeid, String labelid, String keyword, String sort_dec,PagingView page) {
		Map<String, Object> map = new HashMap<>();
		// Used below as the number of distinct label types a VIP must have among the group's
		// labels.
		int labeltypecount = wLabelService.getlabeltypecountbygrouplabelid(labelid);
		
		String sql ="select V.VIPID, v.VIP,v.PhotoUrl,v.MobilePhone,v.Attention,vt.VIPType,v.VIPTypeID,"
				+"CONVERT(varchar(10),v.BeginDate,121) as BeginDate,isnull(e.PurchasedAmount,0.00) as PurchasedAmount,"
				+"CONVERT(varchar(10),e.LastPurchasedDate,121) as LastPurchasedDate,isnull(e.BuyTimes,0) as BuyTimes, "
				+"case when DATEDIFF(mi,v.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction "
				+"from VIP v (nolock)  inner join VIPType as vt (nolock) on v.VIPTypeID = vt.VIPTypeID  "
				+"inner join W_Guide as wg (nolock) on v.VIPID=wg.VIPID and wg.EmployeeID='"+employeeid+"'"
				+" inner join "
				+"(select t.VIPID,COUNT(*) num from "
				+"(select distinct a.VIPID,b.LabelType vtype from W_VipLabel a "
				+"inner join W_Label b on a.LabelID=b.LabelID  "
				+"inner join W_GroupLabelDtl  c on c.LabelID=b.LabelID where c.GroupLabelID="+labelid+") t " 
				+"group by t.VIPID having(COUNT(*)="+labeltypecount+") ) y on v.VIPID=y.VIPID "
				+"left join (select VIPID,ROUND(SUM(isnull(wdd.AllotSales,0)),2) as PurchasedAmount,"
				+"(select count(wds.date) from WD_Orders wds where wds.vipid=wd.vipid) as BuyTimes,"
				+"MAX(wd.Date) as LastPurchasedDate from WD_Orders wd (nolock) "
				+"inner join WD_Ordersdtl wdd (nolock) on wd.OrderID=wdd.OrderID "
				+"where wd.Status in (4,5,7,8) and wd.OrderType=1 group by VIPID) as e on v.VIPID=e.VIPID ";
		
		if (keyword!=null && !"".equals(keyword)) {
			sql = sql+" where (v.VIP like '%"+keyword+"%' or v.LineNickname like '%"+keyword+"%' or v.MobilePhone like '%"+keyword+"%') ";
		}
		if ("salescount".equals(sort_dec)) {
			sql = sql+" order by BuyTimes DESC,VIP ASC";
			page = null;
		}else if ("salesmoney".equals(sort_dec)) {
			sql = sql+" order by PurchasedAmount DESC,VIP ASC";
			page = null;
		}else if ("lastsales".equals(sort_dec)) {
			sql = sql+" order by LastPurchasedDate DESC,VIP ASC";
			page = null;
		}else {
			sql = sql+" order by BeginDate DESC,VIP ASC";
			page = null;
		}
		List<LinkedHashMap<String,Object>> list = wGuideMapper.guidevips(page, sql);
		map.put("page", page);
		map.put("list", list);
		return map;
}

	/**
	 * 查询会员类型下所有相关客户 
	 */
	@Override
	public Map<String, Object> viptypevips(String employeeid, String viptypeid, String keyword,String sort_dec, PagingView page) {
		Map<String, Object> map = new HashMap<>();
		// The left join on W_VipLabel can repeat a VIP once per label, which distinct collapses.
		// The VIP type filter is already the WHERE clause, so the keyword is added with "and".
		String sql ="select distinct a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,"
				+"isnull(e.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),e.LastPurchasedDate,121) as LastPurchasedDate,"
				+"isnull(e.BuyTimes,0) as BuyTimes,case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction "
				+"from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID "
				+"left join W_VipLabel as d (nolock) on a.VIPID=d.VIPID  "
				+"inner join W_Guide as c (nolock) on a.VIPID=c.VIPID  and c.EmployeeID='"+employeeid+"'"
				+"left join (select VIPID,ROUND(SUM(isnull(wdd.AllotSales,0)),2) as PurchasedAmount,"
				+"(select count(wds.date) from WD_Orders wds where wds.vipid=wd.vipid) as BuyTimes,"
				+"MAX(wd.Date) as LastPurchasedDate from WD_Orders wd (nolock) "
				+"inner join WD_Ordersdtl wdd (nolock) on wd.OrderID=wdd.OrderID "
				+"where wd.Status in (4,5,7,8) and wd.OrderType=1 group by VIPID) as e on a.VIPID=e.VIPID where a.VIPTypeID='"+viptypeid+"'";
		if (keyword!=null && !"".equals(keyword)) {
			sql = sql+" and (a.VIP like '%"+keyword+"%' or a.LineNickname like '%"+keyword+"%' or a.MobilePhone like '%"+keyword+"%') ";
		}
		if ("salescount".equals(sort_dec)) {
			sql = sql+" order by BuyTimes DESC,VIP ASC";
			page = null;
		}else if ("salesmoney".equals(sort_dec)) {
			sql = sql+" order by PurchasedAmount DESC,VIP ASC";
			page = null;
		}else if ("lastsales".equals(sort_dec)) {
			sql = sql+" order by LastPurchasedDate DESC,VIP ASC";
			page = null;
		}else {
			sql = sql+" order by BeginDate DESC,VIP ASC";
			page = null;
		}
		List<LinkedHashMap<String,Object>> list = wGuideMapper.guidevips(page, sql);
		map.put("page", page);
		map.put("list", list);
		return map;
	}
	/**
	 * 地图数据
	 */
	@Override
	public List<LinkedHashMap<String, Object>> mapslist(String departmentid, PagingView page) {
		// Rows with Kind=1 are always included. A department adds its own Kind=3 rows, plus Kind=2
		// rows whose province, city and county match the department's or are blank.
		page.setOrderBy(" order by Created desc");
		String sql = "select *,Convert(varchar(10),Created,121) as createdate from (select * from W_Map where Kind=1 ";
		if (departmentid != null && !"".equals(departmentid)) {
			sql = sql + " union all select * from W_Map where Kind=3 and DepartmentID='"+departmentid+"' ";
			// A non-empty departmentid must name an existing department, because its fields are
			// read directly.
			Department department = departmentMapper.selectByPrimaryKey(departmentid);
			String Province = department.getProvince()==null?"":department.getProvince();
			String City = department.getCity()==null?"":department.getCity();
			String County = department.getCounty()==null?"":department.getCounty();
			// With no province on the department, no Kind=2 rows are added at all.
			if (!"".equals(Province)) {
				sql = sql + " union all select * from W_Map a where a.Kind=2 and (a.Province='"+Province+"' or a.Province='' or a.Province is null) ";
				if (!"".equals(City)) {
					sql = sql + " and (a.City='"+City+"' or a.City='' or a.City is null) ";
				} else {
					// A department without a city admits only Kind=2 rows whose city is blank or
					// null. County is handled the same way below.
					sql = sql + " and (a.City='' or a.City is null) ";
				}
				if (!"".equals(County)) {
					sql = sql + " and (a.County='"+County+"' or a.County='' or a.County is null) ";
				} else {
					sql = sql + " and (a.County='' or a.County is null) ";
				}
			}
		}
		// The union is wrapped as the derived table "maps", so the outer select can add createdate
		// (Created as yyyy-mm-dd) and the page can apply its ordering.
		sql = sql + ") as maps ";
		return wGuideMapper.mapsrecord(sql, page);
	}
	/**
	 * 按传入的SQL查询
	 */
	@Override
	public List<LinkedHashMap<String, Object>> sendvips(String sql) {
		// Runs whatever SQL text the caller passes.
		return wGuideMapper.sendvips(sql);
	}

	/**
	 * 礼品卡列表
	 */
	@Override
	public Map<String, Object> giftcardlist(String employeeid,PagingView page) {
		Map<String, Object> map = new HashMap<>();
		page.setOrderBy(" order by BeginTime desc,EndTime asc,CardName asc,Created desc");
		// Gift cards whose BeginTime to EndTime window includes the current time, with both ends
		// inclusive.
		String sql = "select * from W_GiftCard (nolock)where BeginTime<=GETDATE() and EndTime>=GETDATE()";
		List<LinkedHashMap<String,Object>> list = wGuideMapper.guidevips(page, sql);
		map.put("page", page);
		map.put("list", list);
		return map;
	}

	/**
	 * 查询该客户的所有导购
	 */
	@Override
	public List<LinkedHashMap<String, Object>> getGuidersOfVip(String vipid) {
		return wGuideMapper.getGuidersOfVip(vipid);
	}
	
	/**
	 * 客户聊天记录
	 */
	@Override
	public Map<String, Object> vipchatlist(String vipid,PagingView page){
		Map<String, Object> map = new HashMap<>();
		page.setOrderBy(" order by SendTime desc");
		// ChatTime joins the date (style 121) and the hh:mi:ss time (style 108) with an HTML line
		// break for two-line display. The page is returned under "pv".
		String sql = "select *,CONVERT(varchar(10),SendTime, 121) + '<br/>'+ "
				+ "CONVERT(varchar(10),SendTime, 108) AS ChatTime from W_Chat (nolock)"
				+ "where VIPID='"+vipid+"'";
		List<LinkedHashMap<String,Object>> list = wGuideMapper.guidevips(page, sql);
		map.put("pv", page);
		map.put("list", list);
		return map;
	}
	
	/**
	 * 导购聊天
	 */
	@Override
	public Map<String, Object> guidechatlist(String employeeid,PagingView page){
		Map<String, Object> map = new HashMap<>();
		page.setOrderBy(" order by SendTime desc");
		String sql = "select *,CONVERT(varchar(10),SendTime, 121) + '<br/>'+ "
				+ "CONVERT(varchar(10),SendTime, 108) AS ChatTime from W_Chat (nolock)"
				+ "where GuideId='"+employeeid+"' order by SendTime";
		List<LinkedHashMap<String,Object>> list = wGuideMapper.guidevips(page, sql);
		map.put("pv", page);
		map.put("list", list);
		return map;
	}

	/**
	 * 查找该部门的关系
	 */
	@Override
	public List<LinkedHashMap<String, Object>> getguidebydeptandvip(String vipid, String departmentid) {
		// Returns this VIP's W_Guide rows whose employee belongs to the given department.
		String paramSQL = "select * from W_Guide with(nolock) where VIPID='"+vipid+"' and EmployeeID in (select EmployeeID from Employee where DepartmentID='"+departmentid+"')";
		return wGuideMapper.sendvips(paramSQL);
	}

	@Override
	public List<LinkedHashMap<String, Object>> queryguideByGeneralstore() {
		return wGuideMapper.queryguideByGeneralstore();
	}

	/**
	 * 分配
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void allocating(String selectguideid, String changeguideid, String selectvipid) {
		
		// Wraps each comma-separated id in quotes and joins them, so "a,b" becomes 'a','b' for the
		// IN list below.
		String vipid = "";
		String[] vipids = selectvipid.split(",");
		for (int i = 0; i < vipids.length; i++) {
		if("".equals(vipid)) {	
		vipid = "'"+vipids[i]+"'";
		}else {
		vipid +=",'" +vipids[i]+"'";			
		}
	}
		if (vipid != null && !"".equals(vipid.trim())) {
			// Moves every listed VIP's relation from changeguideid to selectguideid and marks it
			// as default.
			String paramSQL = "update W_Guide set EmployeeID='"+selectguideid+"' , IsDefault=1 where VIPID in ("+vipid+") and EmployeeID='"+changeguideid+"'  ";
			    int r = wGuideMapper.sendmaps(paramSQL);
			    // Inserts new default relations for every id only when the update changed no row
			    // at all. When some rows were updated, nothing is inserted.
			    if(r<1) {
			    	for(int i=0;i<vipids.length;i++) {
						WGuide wGuide = new WGuide();
						wGuide.setVipid(vipids[i]);
						wGuide.setIsdefault((byte) 1);
						wGuide.setEmployeeid(selectguideid);
						wGuideMapper.insertSelective(wGuide);
			    	}
			    }
		     }
			}

	/**
	 * 会员注册信息
	 */
	@Override
	public Map<String, Object> vipsregister(String employeeid, String registerdate, PagingView page) {
		Map<String, Object> map = new HashMap<>();
		page.setOrderBy(" order by BeginDate DESC,VIP ASC");
		String sql = "select a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,CONVERT(varchar(10),a.BirthDay,121) as BirthDay from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"' left join (select VIPID,ROUND(SUM(isnull(wdd.AllotSales,0)),2) as PurchasedAmount,(select count(wds.date) from WD_Orders wds where wds.vipid=wd.vipid) as BuyTimes,MAX(wd.Date) as LastPurchasedDate from WD_Orders wd (nolock)  inner join WD_Ordersdtl wdd (nolock) on wd.OrderID=wdd.OrderID where wd.Status in (4,5,7,8) and wd.OrderType=1 and VIPID<>'' and VIPID<>'-111' group by VIPID) as d on a.VIPID=d.VIPID where a.StopFlag=0 and a.BeginDate is not null ";
		
		// "3hour" matches registrations on today's date whose hour is exactly 3 less than the
		// current hour, for example 09:xx when it is now 12:xx.
		if("3hour".equals(registerdate)) {
			sql= sql + " and DATEPART(d,GETDATE())=DATEPART(d,a.BeginDate)  and DATEPART(mm,GETDATE())=DATEPART(mm,a.BeginDate)  and DATEPART(yyyy,GETDATE())=DATEPART(yyyy,a.BeginDate)  and DATEPART(hh,GETDATE())-DATEPART(hh,a.BeginDate)=3";
		}else if("3day".equals(registerdate)) {
			// Moves BeginDate into the current year and compares it with the date 3 days ago, or
			// 15 days ago below. Any other registerdate adds no date filter.
			sql= sql + "  and   CONVERT(varchar(10),(dateadd(year,datediff(year,a.BeginDate ,getdate()),a.BeginDate)),121)  =  CONVERT(varchar(10),getdate()-3,121) ";
		}else if("15day".equals(registerdate)) {
			sql= sql +"  and   CONVERT(varchar(10),(dateadd(year,datediff(year,a.BeginDate ,getdate()),a.BeginDate)),121)  =  CONVERT(varchar(10),getdate()-15,121)  ";
		}
		List<LinkedHashMap<String,Object>> list = wGuideMapper.guidevips(page, sql);
		map.put("page", page);
		map.put("list", list);
		return map;
	}

	/**
	 * 客单价（ATV）在标签区间内的VIP列表
	 */
	@Override
	public Map<String, Object> atvvips(String employeeid, String labelid, String keyword, String sort_dec, PagingView page) {
		Map<String, Object> map = new HashMap<>();
		String sql =" select distinct a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,"
				+"CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(e.PurchasedAmount,0.00) as PurchasedAmount,"
				+"CONVERT(varchar(10),e.LastPurchasedDate,121) as LastPurchasedDate,isnull(e.BuyTimes,0) as BuyTimes,"
				+"case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction  from VIP as a (nolock)   "
				+"inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID    "
				+" inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and "
				+"    c.EmployeeID='"+employeeid+"'  "
				+"left join (select VIPID,ROUND(SUM(isnull(wdd.AllotSales,0)),2) as PurchasedAmount,"
				+"(select count(wds.date) from WD_Orders wds where wds.vipid=wd.vipid) as BuyTimes,"
				+"MAX(wd.Date) as LastPurchasedDate from WD_Orders wd (nolock) "
				+"inner join WD_Ordersdtl wdd (nolock) on wd.OrderID=wdd.OrderID "
				+"where wd.Status in (4,5,7,8) and wd.OrderType=1 and VIPID<>'' and VIPID<>'-111' "
				+"group by VIPID) as e on a.VIPID=e.VIPID "
				+"\t where (e.PurchasedAmount/e.BuyTimes)"
				+" >(select  MinLastBuy from W_Label  where LabelType=10  and  LabelID ="+labelid+")   "
				+"and  (e.PurchasedAmount/e.BuyTimes)<(select  MaxLastBuy from W_Label  where LabelType=10  and  LabelID = "+labelid+") ";
		if (keyword!=null && !"".equals(keyword)) {
			sql = sql+" and (a.VIP like '%"+keyword+"%' or a.LineNickname like '%"+keyword+"%' or a.MobilePhone like '%"+keyword+"%') ";
		}
		if ("salescount".equals(sort_dec)) {
			sql = sql+" order by BuyTimes DESC,VIP ASC";
			page = null;
		}else if ("salesmoney".equals(sort_dec)) {
			sql = sql+" order by PurchasedAmount DESC,VIP ASC";
			page = null;
		}else if ("lastsales".equals(sort_dec)) {
			sql = sql+" order by LastPurchasedDate DESC,VIP ASC";
			page = null;
		}else {
			sql = sql+" order by BeginDate DESC,VIP ASC";
			page = null;
		}
		List<LinkedHashMap<String,Object>> list = wGuideMapper.guidevips(page, sql);
		map.put("page", page);
		map.put("list", list);
		return map;
	}

	@Override
	public List<WGuide> selectByPrimaryVIPID(String vipid) {
		return wGuideMapper.selectByPrimaryVIPID(vipid);
	}
}
