package com.telmedor.ws.web.controller;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.WChatMapper;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.WChat;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WMap;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWGuideService;
import com.telmedor.ws.service.IWMapService;
import com.telmedor.ws.service.impl.WechatService;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/salescenter")
public class SalesCenterController{
@Autowired
IWConfigService iwConfigService ;
@Autowired
IWGuideService iwGuideService ;
@Autowired
IWMapService iwMapService ;
@Autowired
IEmployeeService iEmployeeService;
@Autowired
WChatMapper   wChatMapper;
@Autowired
WechatService wechatService;
public class sendmessageThread implements Runnable{
	private String context; //文本内容
	private String  mapid; //图文id，或-1、-2、-3
	private String  employeeid;
	private String  category;
	private String  subcategory;
	private String  keyword;
	private String  typeid;
	private String rfmid;
	public  String linkurl;
	public  String imgurl;
	public  void run(){//线程
		  try{
			 int succsum=0;
			 int errsum=0;
			 int allsum=0;
			 // 转义单引号，防止拼接SQL时被注入
			 if(keyword != null) keyword = keyword.replace("'", "''");
			 if(employeeid != null) employeeid = employeeid.replace("'", "''");
			 if(typeid != null) typeid = typeid.replace("'", "''");
			 if(rfmid != null) rfmid = rfmid.replace("'", "''");
			 if(subcategory != null) subcategory = subcategory.replace("'", "''");
			WMap map= iwMapService.selectByPrimaryKey(Short.valueOf(mapid));
			if(map != null){ //图文
					String SendContent=map.getTitle();//分享标题
					String ImgUrl=map.getFace();//封面图片地址
					String LinkUrl=map.getMapurl();//文章链接
					
					Employee employee=iEmployeeService.selectByPrimaryKey(employeeid);
					if(employee != null){
						String GuideID=employee.getEmployeeid();//导购ID
						String GuideNick=employee.getName();//导购姓名
						
						//通过分类ID得到会话
						String sql="";
						if("all".equals(category)){//通讯录
							sql="select a.*,Convert(varchar(19),a.InteractionTime,121) as Interaction from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+GuideID+"' where a.StopFlag=0 ";
							if(keyword !=null && !"".equals(keyword)){
								sql =sql+" and (a.VIP like '%"+keyword+"%' or a.LineNickname like '%"+keyword+"%' or a.MobilePhone like '%"+keyword+"%') ";
							}
						}else if("birth".equals(category)){ //VIP生日
							sql="select a.*,Convert(varchar(19),a.InteractionTime,121) as Interaction from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"' where a.StopFlag=0 and a.BirthDay is not null ";
							if("thismonth".equals(subcategory)){ //本月生日
								sql =sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) ";
							}else if("nextmonth".equals(subcategory)){//下月生日
								sql =sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE())+1 ";
							}else{//今天生日
								sql =sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) and DATEPART(D,a.BirthDay)=DATEPART(D,GETDATE()) ";
							}
						}else if("classify".equals(category)){//VIP分类
							sql="select distinct a.wxId,a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,Convert(varchar(19),a.InteractionTime,121) as Interaction "
									+",isnull(e.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),e.LastPurchasedDate,121) as LastPurchasedDate,isnull(e.BuyTimes,0) as BuyTimes"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_VipLabel as d (nolock) on a.VIPID=d.VIPID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"'"
									+"left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as e on a.VIPID=e.VIPID"
									+" where a.VIPTypeID='"+typeid+"'";
						}else if("bydepartmen".equals(category)){//ERP分类
							sql="select distinct a.wxId,a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,Convert(varchar(19),a.InteractionTime,121) as Interaction "
									+",isnull(d.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes from VIP as a (nolock)"
									+" inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join Employee as c (nolock) on a.DepartmentID=c.DepartmentID and c.EmployeeID='"+employeeid+"'"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as d on a.VIPID=d.VIPID where a.StopFlag=0 ";
						}else if("rfm".equals(category)){//RFM分类
							sql="select distinct a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(e.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),e.LastPurchasedDate,121) as LastPurchasedDate,isnull(e.BuyTimes,0) as BuyTimes,case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction"
									+ " from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"' "
									+ " inner join W_VipLabel as d (nolock) on a.VIPID=d.VIPID "
									+ " inner JOIN (select distinct VIPID from W_VipLabel where LabelID = '"+rfmid+"' ) lb on lb.VIPID=a.VIPID "
									+ " left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as  LastPurchasedDate from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as e on a.VIPID=e.VIPID order by BeginDate DESC,VIP ASC ";
						}else if("vipbirth".equals(category)){
							sql="select a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,CONVERT(varchar(10),a.BirthDay,121) as BirthDay"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"'"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as d on a.VIPID=d.VIPID"
									+" where a.StopFlag=0 and a.BirthDay is not null  and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) and DATEPART(D,a.BirthDay)=DATEPART(D,GETDATE()) ";
								
							if("today".equals(subcategory)){ //当日生日
								sql =sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) and DATEPART(D,a.BirthDay)=DATEPART(D,GETDATE()) ";
							}else if("3day".equals(subcategory)){//3天生日
								sql =sql+" and DATEPART(mm, a.BirthDay) = DATEPART(mm, GETDATE()) and DATEPART(d,a.BirthDay)=DATEPART(d,GETDATE())+3";
							}else if("7day".equals(subcategory)){//7天生日
								 sql =sql+" and DATEPART(mm, a.BirthDay) = DATEPART(mm, GETDATE())  and DATEPART(d,a.BirthDay)=DATEPART(d,GETDATE())+7";
							}
						}else if("serviceaftervip".equals(category)){//最近消费VIP
							sql="select distinct a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType, a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,"
									+"CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) " 
									+" where Status in (4,5,7,8) and VIPID<>'' and VIPID<>'-111' group by VIPID) "
									+" as d on a.VIPID=d.VIPID where a.StopFlag=0 "	
									+"   and c.EmployeeID='"+employeeid+"' ";
							
							if(subcategory.equals("today")){
								sql += "\tand DateDiff(dd,d.LastPurchasedDate,getdate())=0";								
							}else if(subcategory.equals("3day")){
								sql+="\t and DateDiff(dd,d.LastPurchasedDate,getdate())=3 ";								
							}
							else {
								sql+="\t and DateDiff(dd,d.LastPurchasedDate,getdate())=7 ";
							}
							
						}else if("unconsumed".equals(category)){//未消费VIP
							sql="select distinct a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType, a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,"
									+"CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) "
									+" where Status in (4,5,7,8) and VIPID<>'' and VIPID<>'-111' group by VIPID)  as d on a.VIPID=d.VIPID where a.StopFlag=0  "	
									+" and c.EmployeeID='"+employeeid+"' ";
		
							if(subcategory.equals("3month")){
								sql+= " and DateDiff(dd,d.LastPurchasedDate,getdate())=90";								
							}else if(subcategory.equals("6month")){
								sql+= " and DateDiff(dd,d.LastPurchasedDate,getdate())=180 ";								
							}
							else {
								sql+= "  and DateDiff(dd,d.LastPurchasedDate,getdate())=360 ";
							}
						}else if("vipregister".equals(category)){
							sql="select a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,CONVERT(varchar(10),a.BirthDay,121) as BirthDay"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"'"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as d on a.VIPID=d.VIPID" 
									+" where a.StopFlag=0 and a.BeginDate is not null ";
							if("3hour".equals(subcategory)){//三小时前注册VIP
								sql=sql+" and DATEPART(d,GETDATE())=DATEPART(d,a.BeginDate)  "
								+"and DATEPART(mm,GETDATE())=DATEPART(mm,a.BeginDate)  "
								+"and DATEPART(yyyy,GETDATE())=DATEPART(yyyy,a.BeginDate)  "
								+"and DATEPART(hh,GETDATE())-DATEPART(hh,a.BeginDate)=3";

							}else if("3day".equals(subcategory)){//三天前注册VIP
								sql=sql+" and DATEPART(yyyy,GETDATE())=DATEPART(yyyy,a.BeginDate)  "
								+"and DATEPART(mm,GETDATE())=DATEPART(mm,a.BeginDate)   "
								+"and DATEPART(d,GETDATE())-DATEPART(d,a.BeginDate)=3 ";

							}else if("15day".equals(subcategory)){//15天前注册VIP
								sql=sql+" and DATEPART(yyyy,GETDATE())=DATEPART(yyyy,a.BeginDate)  "
									+"and DATEPART(mm,GETDATE())=DATEPART(mm,a.BeginDate)   "
									+"and DATEPART(d,GETDATE())-DATEPART(d,a.BeginDate)=15 ";
							}
						}else{//微信分类
							sql="select DISTINCT  a.VIPID,a.Code,a.Vip,a.MobilePhone,a.Sex,a.DepartmentId,a.BeginDate,a.EndDate,a.BirthDay,a.ModifyDate,a.UseFlag,a.StopFlag,a.SalesPoint,a.UsablePoint,a.UsableDepositAmount"
									+",a.OftenEvection,a.Province,a.City,a.EnrollmentDate,a.LineNickName,a.RecommenderCode,a.wxId,a.VipPassword,a.IsDistribute,a.FreezeAmount"
									+",a.FreezeAmount,a.FreezePoint,a.PhotoUrl,a.DefaultLoginFlag,a.RegistType,a.BelongGuide,a.AllowedArrearFlag,a.AllowDepositRate"
									+",a.LastChatDate,a.Attention,a.InteractionTime,Convert(varchar(19),a.InteractionTime,121) as Interaction"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='" +employeeid+"'"
									+" inner join W_VipLabel as d (nolock) on a.VIPID=d.VIPID and d.LabelID in (select LabelID from W_GroupLabelDtl where GroupLabelID ='"+subcategory+"')"
									+" where a.StopFlag=0 ";
						}
						List<LinkedHashMap<String,Object>> vips=iwGuideService.sendvips(sql);
						allsum=vips.size();

						// 获取uuid
						String uuid = UUID.randomUUID().toString();
						
						//获取H5 URL
						WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 66);	
						for (int i = 0; i < vips.size(); i++) {
							String VIPID=vips.get(i).get("VIPID").toString();//客户ID
							String VIPNick=vips.get(i).get("VIP")==null?(vips.get(i).get("LineNickname")==null?"":vips.get(i).get("LineNickname").toString()):vips.get(i).get("VIP").toString();//客户名称
							//客户最近互动时间
							String interactionTime = vips.get(i).get("Interaction")==null?"0":vips.get(i).get("Interaction").toString();
							
							// 发送时间
							Date date = new Date();
							String SendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
							
							// 封装对象
							WChat wChat = new WChat();
							wChat.setUid(uuid);     // uuid
							wChat.setVipid(VIPID);  // 客户id
							wChat.setVipnick(VIPNick); // 客户名
							wChat.setGuideid(GuideID); // 导购id
							wChat.setGuidenick(GuideNick); // 导购名
							wChat.setSendcontent(SendContent); // 聊天信息
							wChat.setSender((byte) 2); // 2：导购向客户
							wChat.setSendtime(date); // 发送时间
							wChat.setReaded(false);    // 客户是否已读
							wChat.setCtype((byte) 2);  // 消息类型
							wChat.setImgurl(ImgUrl);   // 图片地址
							wChat.setLinkurl(LinkUrl); // 链接地址
	
							int a = 0;
							try{
							MultipleDataSource.setDataSourceKey("dataSource2");
							a = wChatMapper.insertSelective(wChat);
							MultipleDataSource.setDataSourceKey("dataSource");
							if(a > 0){
								succsum++; 
								//发送图文按配置消息：当近2天有互动则发客服消息，否则发模板消息
								/**
								 *  1,如果最近互动时间为0则发送模板消息
								 *  2,如果最近互动时间不为0，则计算是否在2天内，在则发送客服接口，不在则发送模板消息
								 */
								if(!"0".equals(interactionTime)){
									
									//日期判断
									SimpleDateFormat sdf =   new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
						        	Date time1 = sdf.parse(interactionTime);
						        	Date time2 = new Date();
						        	if((time2.getTime()-time1.getTime())<24*60*60*1000*2){
						        		//配置80开启时才发送客服消息
						        		WConfig wConfig2 = iwConfigService.selectByPrimaryKey((short) 80);
						        		String configtype=String.valueOf(wConfig2.getConfigtype()==null?"0":wConfig2.getConfigtype());
						        		if(!"0".equals(configtype)){
							        		if(vips.get(i).get("wxId") != null  && !"".equals(vips.get(i).get("wxId").toString()))//判断客户微信id是否存在，存在就发送
							        		{	
						    				     JSONObject jObject = new JSONObject();
										     	 jObject.put("touser", vips.get(i).get("wxId").toString());
										         jObject.put("msgtype", "news");
										         // 设置news
										         JSONObject jObject2 = new JSONObject();
										         jObject2.put("title", map.getTitle());
										         jObject2.put("description", map.getDec());
										         jObject2.put("url", map.getMapurl());
										         jObject2.put("picurl", map.getFace());
										         JSONArray jsonArray = new JSONArray();
										         jsonArray.add(jObject2);
										         JSONObject jObject3 = new JSONObject();
										         jObject3.put("articles", jsonArray);
										         jObject.put("news", jObject3);
										         wechatService.customsend_map(jObject.toString());
										     } 
						        		}
						        	}else{
						        		if(wConfig!=null&&wConfig.getConfigid()!=null&&vips.get(i).get("wxId")!=null&&!"".equals(vips.get(i).get("wxId").toString())){
											String url = wConfig.getItemvalue();
											url = url+"/chat/toChat.html?vipid="+VIPID+"&salesid="+GuideID+"&type=vip";
											wechatService.VisitorTemplate(url,vips.get(i).get("wxId").toString(),VIPNick,GuideNick,SendTime);
										}
						        	}
								}else{
									//发送模板消息H5页面
									if(wConfig!=null&&wConfig.getConfigid()!=null&&vips.get(i).get("wxId")!=null&&!"".equals(vips.get(i).get("wxId").toString())){
										String url = wConfig.getItemvalue();
										url = url+"/chat/toChat.html?vipid="+VIPID+"&salesid="+GuideID+"&type=vip";
										wechatService.VisitorTemplate(url,vips.get(i).get("wxId").toString(),VIPNick,GuideNick,SendTime);
									}
								}
							} 
							}catch (Exception e) {
								errsum++;
								MultipleDataSource.setDataSourceKey("dataSource");
							}
						}
					}
			}else if(mapid.equals("-1"))//文本
			{
			    String SendContent = context;
			    String ImgUrl ="";
			    String LinkUrl = "";
			    Employee employee=iEmployeeService.selectByPrimaryKey(employeeid);
			    if(employee != null){
			    			String GuideID=employee.getEmployeeid();//导购ID
							String GuideNick=employee.getName();//导购姓名
							
							//通过分类ID得到会话
							String sql="";
							if("all".equals(category)){//通讯录
								sql="select a.*,Convert(varchar(19),a.InteractionTime,121) as Interaction from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+GuideID+"' where a.StopFlag=0 ";
								if(keyword !=null && !"".equals(keyword)){
									sql =sql+" and (a.VIP like '%"+keyword+"%' or a.LineNickname like '%"+keyword+"%' or a.MobilePhone like '%"+keyword+"%') ";
								}
							}else if("birth".equals(category)){ //VIP生日
								sql="select a.*,Convert(varchar(19),a.InteractionTime,121) as Interaction from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"' where a.StopFlag=0 and a.BirthDay is not null ";
								if("thismonth".equals(subcategory)){ //本月生日
									sql =sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) ";
								}else if("nextmonth".equals(subcategory)){//下月生日
									sql =sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE())+1 ";
								}else{//今天生日
									sql =sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) and DATEPART(D,a.BirthDay)=DATEPART(D,GETDATE()) ";
								}
							}else if("classify".equals(category)){//VIP分类
								sql="select distinct a.wxId,a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,Convert(varchar(19),a.InteractionTime,121) as Interaction "
										+",isnull(e.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),e.LastPurchasedDate,121) as LastPurchasedDate,isnull(e.BuyTimes,0) as BuyTimes"
										+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_VipLabel as d (nolock) on a.VIPID=d.VIPID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"'"
										+"left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate "
										+" from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as e on a.VIPID=e.VIPID"
										+" where a.VIPTypeID='"+typeid+"'";
							
							}else if("bydepartmen".equals(category)){//ERP分类
								sql="select distinct a.wxId,a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,Convert(varchar(19),a.InteractionTime,121) as Interaction "
										+",isnull(d.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes from VIP as a (nolock)"
										+" inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join Employee as c (nolock) on a.DepartmentID=c.DepartmentID and c.EmployeeID='"+employeeid+"'"
										+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate"
										+" from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as d on a.VIPID=d.VIPID where a.StopFlag=0 ";
								
							}else if("rfm".equals(category)){//RFM分类
								sql="select distinct a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(e.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),e.LastPurchasedDate,121) as LastPurchasedDate,isnull(e.BuyTimes,0) as BuyTimes,case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction"
										+ " from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"' "
										+ " inner join W_VipLabel as d (nolock) on a.VIPID=d.VIPID "
										+ " inner JOIN (select distinct VIPID from W_VipLabel where LabelID = '"+rfmid+"' ) lb on lb.VIPID=a.VIPID "
										+ " left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as  LastPurchasedDate from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as e on a.VIPID=e.VIPID order by BeginDate DESC,VIP ASC ";
							}else if("vipbirth".equals(category)){
								sql="select a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,CONVERT(varchar(10),a.BirthDay,121) as BirthDay"
										+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"'"
										+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as d on a.VIPID=d.VIPID" 
										+" where a.StopFlag=0 and a.BirthDay is not null  and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) and DATEPART(D,a.BirthDay)=DATEPART(D,GETDATE()) ";
										
									if("today".equals(subcategory)){ //当日生日
										sql =sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) and DATEPART(D,a.BirthDay)=DATEPART(D,GETDATE()) ";
									}else if("3day".equals(subcategory)){//3天生日
										sql =sql+" and DATEPART(mm, a.BirthDay) = DATEPART(mm, GETDATE()) and DATEPART(d,a.BirthDay)=DATEPART(d,GETDATE())+3";
									}else if("7day".equals(subcategory)){//7天生日
										 sql =sql+" and DATEPART(mm, a.BirthDay) = DATEPART(mm, GETDATE())  and DATEPART(d,a.BirthDay)=DATEPART(d,GETDATE())+7";
									}
						}else if("serviceaftervip".equals(category)){//最近消费VIP
							sql="select distinct a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType, a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,"
									+"CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) " 
									+" where Status in (4,5,7,8) and VIPID<>'' and VIPID<>'-111' group by VIPID) "
									+" as d on a.VIPID=d.VIPID where a.StopFlag=0 "	
									+"   and c.EmployeeID='"+employeeid+"' ";
							
							if(subcategory.equals("today")){
								sql += "\tand DateDiff(dd,d.LastPurchasedDate,getdate())=0";								
							}else if(subcategory.equals("3day")){
								sql+="\t and DateDiff(dd,d.LastPurchasedDate,getdate())=3 ";								
							}
							else {
								sql+="\t and DateDiff(dd,d.LastPurchasedDate,getdate())=7 ";
							}
							
						}else if("unconsumed".equals(category)){//未消费VIP
							sql="select distinct a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType, a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,"
									+"CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) "
									+" where Status in (4,5,7,8) and VIPID<>'' and VIPID<>'-111' group by VIPID)  as d on a.VIPID=d.VIPID where a.StopFlag=0  "	
									+" and c.EmployeeID='"+employeeid+"' ";
							if(subcategory.equals("3month")){
								sql+= " and DateDiff(dd,d.LastPurchasedDate,getdate())=90";								
							}else if(subcategory.equals("6month")){
								sql+= " and DateDiff(dd,d.LastPurchasedDate,getdate())=180 ";								
							}
							else {
								sql+= "  and DateDiff(dd,d.LastPurchasedDate,getdate())=360 ";
							}
						}else if("vipregister".equals(category)){
							sql="select a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,CONVERT(varchar(10),a.BirthDay,121) as BirthDay"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"'"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as d on a.VIPID=d.VIPID" 
									+" where a.StopFlag=0 and a.BeginDate is not null ";
							if("3hour".equals(subcategory)){//三小时前注册VIP
								sql=sql+" and DATEPART(d,GETDATE())=DATEPART(d,a.BeginDate)  "
								+"and DATEPART(mm,GETDATE())=DATEPART(mm,a.BeginDate)  "
								+"and DATEPART(yyyy,GETDATE())=DATEPART(yyyy,a.BeginDate)  "
								+"and DATEPART(hh,GETDATE())-DATEPART(hh,a.BeginDate)=3";

							}else if("3day".equals(subcategory)){//三天前注册VIP
								sql=sql+" and DATEPART(yyyy,GETDATE())=DATEPART(yyyy,a.BeginDate)  "
								+"and DATEPART(mm,GETDATE())=DATEPART(mm,a.BeginDate)   "
								+"and DATEPART(d,GETDATE())-DATEPART(d,a.BeginDate)=3 ";

							}else if("15day".equals(subcategory)){//15天前注册VIP
								sql=sql+" and DATEPART(yyyy,GETDATE())=DATEPART(yyyy,a.BeginDate)  "
									+"and DATEPART(mm,GETDATE())=DATEPART(mm,a.BeginDate)   "
									+"and DATEPART(d,GETDATE())-DATEPART(d,a.BeginDate)=15 ";
							}
						}else{//微信分类
							sql="select DISTINCT  a.VIPID,a.Code,a.Vip,a.MobilePhone,a.Sex,a.DepartmentId,a.BeginDate,a.EndDate,a.BirthDay,a.ModifyDate,a.UseFlag,a.StopFlag,a.SalesPoint,a.UsablePoint,a.UsableDepositAmount"
									+",a.OftenEvection,a.Province,a.City,a.EnrollmentDate,a.LineNickName,a.RecommenderCode,a.wxId,a.VipPassword,a.IsDistribute,a.FreezeAmount"
									+",a.FreezeAmount,a.FreezePoint,a.PhotoUrl,a.DefaultLoginFlag,a.RegistType,a.BelongGuide,a.AllowedArrearFlag,a.AllowDepositRate"
									+",a.LastChatDate,a.Attention,a.InteractionTime,Convert(varchar(19),a.InteractionTime,121) as Interaction"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='" +employeeid+"'"
									+" inner join W_VipLabel as d (nolock) on a.VIPID=d.VIPID and d.LabelID in (select LabelID from W_GroupLabelDtl where GroupLabelID ='"+subcategory+"')"
									+" where a.StopFlag=0 ";
							if(keyword !=null && !"".equals(keyword)){
								sql =sql+" and (a.VIP like '%"+keyword+"%' or a.LineNickname like '%"+keyword+"%' or a.MobilePhone like '%"+keyword+"%') ";
							}
						}
						List<LinkedHashMap<String,Object>> vips=iwGuideService.sendvips(sql);
						allsum=vips.size();

						// 获取uuid
						String uuid = UUID.randomUUID().toString();
						
						//获取H5 URL
						WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 66);	
						for (int i = 0; i < vips.size(); i++) {
							String VIPID=vips.get(i).get("VIPID").toString();//客户ID
							String VIPNick=vips.get(i).get("VIP")==null?(vips.get(i).get("LineNickname")==null?"":vips.get(i).get("LineNickname").toString()):vips.get(i).get("VIP").toString();//客户名称
							//客户最近互动时间
							String interactionTime = vips.get(i).get("Interaction")==null?"0":vips.get(i).get("Interaction").toString();
							
							// 发送时间
							Date date = new Date();
							String SendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
							
							// 封装对象
							WChat wChat = new WChat();
							wChat.setUid(uuid);     // uuid
							wChat.setVipid(VIPID);  // 客户id
							wChat.setVipnick(VIPNick); // 客户名
							wChat.setGuideid(GuideID); // 导购id
							wChat.setGuidenick(GuideNick); // 导购名
							wChat.setSendcontent(SendContent); // 聊天信息
							wChat.setSender((byte) 2); // 2：导购向客户
							wChat.setSendtime(date); // 发送时间
							wChat.setReaded(false);    // 客户是否已读
							wChat.setCtype((byte) 0);  // 消息类型
							wChat.setImgurl(ImgUrl);   // 图片地址
							wChat.setLinkurl(LinkUrl); // 链接地址
							
							int a = 0;
							
							//通知信息
							String title;
							title="导购"+GuideNick+"给你发了一条消息";       
							String curl= wConfig.getItemvalue();
							String chaturl = curl+"/chat/toChat.html?vipid="+VIPID+"&salesid="+GuideID+"&type=vip";  
							try{
							MultipleDataSource.setDataSourceKey("dataSource2");
							a = wChatMapper.insertSelective(wChat);
							MultipleDataSource.setDataSourceKey("dataSource");
							if(a > 0){
								succsum++; 
								//发送图文按配置消息：当近2天有互动则发客服消息，否则发模板消息
								/**
								 *  1,如果最近互动时间为0则发送模板消息
								 *  2,如果最近互动时间不为0，则计算是否在2天内，在则发送客服接口，不在则发送模板消息
								 */
								if(!"0".equals(interactionTime)){
									
									//日期判断
									SimpleDateFormat sdf =   new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
						        	Date time1 = sdf.parse(interactionTime);
						        	Date time2 = new Date();
						        	if((time2.getTime()-time1.getTime())<24*60*60*1000*2){
						        		//配置80开启时才发送客服消息
						        		WConfig wConfig2 = iwConfigService.selectByPrimaryKey((short) 80);
						        		String configtype=String.valueOf(wConfig2.getConfigtype()==null?"0":wConfig2.getConfigtype());
						        		if(!"0".equals(configtype)){
							        		if(vips.get(i).get("wxId") != null  && !"".equals(vips.get(i).get("wxId").toString()))//判断客户微信id是否存在，存在就发送
							        		{	
						    				     JSONObject jObject = new JSONObject();
										     	 jObject.put("touser", vips.get(i).get("wxId").toString());
										         jObject.put("msgtype", "news");
										         // 设置news
										         JSONObject jObject2 = new JSONObject();
										         jObject2.put("title", title);
										         jObject2.put("description", SendContent);
										         jObject2.put("url", chaturl);
										         jObject2.put("picurl","");
										         JSONArray jsonArray = new JSONArray();
										         jsonArray.add(jObject2);
										         JSONObject jObject3 = new JSONObject();
										         jObject3.put("articles", jsonArray);
										         jObject.put("news", jObject3);
										         wechatService.customsend_map(jObject.toString());
										     } 
						        		}
						        	}else{
						        		if(wConfig!=null&&wConfig.getConfigid()!=null&&vips.get(i).get("wxId")!=null&&!"".equals(vips.get(i).get("wxId").toString())){
											String url = wConfig.getItemvalue();
											url = url+"/chat/toChat.html?vipid="+VIPID+"&salesid="+GuideID+"&type=vip";
											wechatService.VisitorTemplate(url,vips.get(i).get("wxId").toString(),VIPNick,GuideNick,SendTime);
										}
						        	}
								}else{
									//发送模板消息H5页面
									if(wConfig!=null&&wConfig.getConfigid()!=null&&vips.get(i).get("wxId")!=null&&!"".equals(vips.get(i).get("wxId").toString())){
										String url = wConfig.getItemvalue();
										url = url+"/chat/toChat.html?vipid="+VIPID+"&salesid="+GuideID+"&type=vip";
										wechatService.VisitorTemplate(url,vips.get(i).get("wxId").toString(),VIPNick,GuideNick,SendTime);
									}
								}
							} 
							}catch (Exception e) {
								errsum++;
								MultipleDataSource.setDataSourceKey("dataSource");
							}
						}
					}
			}else if(mapid.equals("-2")) //图片消息
			{
				String SendContent=context;//发送内容
			    String ImgUrl ="";
			    String LinkUrl = "";
				Employee employee=iEmployeeService.selectByPrimaryKey(employeeid);
				if(employee != null){
					String GuideID=employee.getEmployeeid();//导购ID
					String GuideNick=employee.getName();//导购姓名
						
					//通过分类ID得到会话
					String sql="";

					if("all".equals(category)){//通讯录
						sql="select a.*,Convert(varchar(19),a.InteractionTime,121) as Interaction from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+GuideID+"' where a.StopFlag=0 ";
						if(keyword !=null && !"".equals(keyword)){
							sql =sql+" and (a.VIP like '%"+keyword+"%' or a.LineNickname like '%"+keyword+"%' or a.MobilePhone like '%"+keyword+"%') ";
						}
					}else if("birth".equals(category)){ //VIP生日
						sql="select a.*,Convert(varchar(19),a.InteractionTime,121) as Interaction from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"' where a.StopFlag=0 and a.BirthDay is not null ";
						if("thismonth".equals(subcategory)){ //本月生日
							sql =sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) ";
						}else if("nextmonth".equals(subcategory)){//下月生日
							sql =sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE())+1 ";
						}else{//今天生日
							sql =sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) and DATEPART(D,a.BirthDay)=DATEPART(D,GETDATE()) ";
						}
					}else if("classify".equals(category)){//VIP分类
						sql="select distinct a.wxId,a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,Convert(varchar(19),a.InteractionTime,121) as Interaction "
									+",isnull(e.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),e.LastPurchasedDate,121) as LastPurchasedDate,isnull(e.BuyTimes,0) as BuyTimes"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_VipLabel as d (nolock) on a.VIPID=d.VIPID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"'"
									+"left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate"
									+" from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as e on a.VIPID=e.VIPID where a.VIPTypeID='"+typeid+"'";
						}else if("bydepartmen".equals(category)){//ERP分类
							sql="select distinct a.wxId,a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,Convert(varchar(19),a.InteractionTime,121) as Interaction "
									+",isnull(d.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes from VIP as a (nolock)"
									+" inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join Employee as c (nolock) on a.DepartmentID=c.DepartmentID and c.EmployeeID='"+employeeid+"'"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as d on a.VIPID=d.VIPID where a.StopFlag=0 ";
							
						}else if("rfm".equals(category)){//RFM分类
								sql="select distinct a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(e.PurchasedAmount,0.00) as PurchasedAmount,"
										+ "CONVERT(varchar(10),e.LastPurchasedDate,121) as LastPurchasedDate,isnull(e.BuyTimes,0) as BuyTimes,case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction"
										+ " from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"' "
										+ " inner join W_VipLabel as d (nolock) on a.VIPID=d.VIPID "
										+ " inner JOIN (select distinct VIPID from W_VipLabel where LabelID = '"+rfmid+"' ) lb on lb.VIPID=a.VIPID "
										+ " left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as  LastPurchasedDate from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as e on a.VIPID=e.VIPID order by BeginDate DESC,VIP ASC ";
							}else if("vipbirth".equals(category)){
							sql="select a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,CONVERT(varchar(10),a.BirthDay,121) as BirthDay"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"'"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as d on a.VIPID=d.VIPID" 
									+" where a.StopFlag=0 and a.BirthDay is not null  and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) and DATEPART(D,a.BirthDay)=DATEPART(D,GETDATE()) ";

							if("today".equals(subcategory)){ //当日生日
								sql =sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) and DATEPART(D,a.BirthDay)=DATEPART(D,GETDATE()) ";
							}else if("3day".equals(subcategory)){//3天生日
								sql=sql+" and DATEPART(mm, a.BirthDay) = DATEPART(mm, GETDATE()) and DATEPART(d,a.BirthDay)=DATEPART(d,GETDATE())+3";
							}else if("7day".equals(subcategory)){//7天生日
								sql=sql+" and DATEPART(mm, a.BirthDay) = DATEPART(mm, GETDATE())  and DATEPART(d,a.BirthDay)=DATEPART(d,GETDATE())+7";
							}
						}else if("serviceaftervip".equals(category)){//最近消费VIP
							sql="select distinct a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType, a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,"
									+"CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) " 
									+" where Status in (4,5,7,8) and VIPID<>'' and VIPID<>'-111' group by VIPID) "
									+" as d on a.VIPID=d.VIPID where a.StopFlag=0 "	
									+"   and c.EmployeeID='"+employeeid+"' ";
							
							if(subcategory.equals("today")){
								sql += "\tand DateDiff(dd,d.LastPurchasedDate,getdate())=0";								
							}else if(subcategory.equals("3day")){
								sql+="\t and DateDiff(dd,d.LastPurchasedDate,getdate())=3 ";								
							}
							else {
								sql+="\t and DateDiff(dd,d.LastPurchasedDate,getdate())=7 ";
							}
							
						}else if("unconsumed".equals(category)){//未消费VIP
							sql="select distinct a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType, a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,"
									+"CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) "
									+" where Status in (4,5,7,8) and VIPID<>'' and VIPID<>'-111' group by VIPID)  as d on a.VIPID=d.VIPID where a.StopFlag=0  "	
									+" and c.EmployeeID='"+employeeid+"' ";
							if(subcategory.equals("3month")){
								sql+= " and DateDiff(dd,d.LastPurchasedDate,getdate())=90";								
							}else if(subcategory.equals("6month")){
								sql+= " and DateDiff(dd,d.LastPurchasedDate,getdate())=180 ";								
							}
							else {
								sql+= "  and DateDiff(dd,d.LastPurchasedDate,getdate())=360 ";
							}
						}else if("vipregister".equals(category)){
							sql="select a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,CONVERT(varchar(10),a.BirthDay,121) as BirthDay"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"'"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as d on a.VIPID=d.VIPID" 
									+" where a.StopFlag=0 and a.BeginDate is not null ";
							if("3hour".equals(subcategory)){//三小时前注册VIP
								sql=sql+" and DATEPART(d,GETDATE())=DATEPART(d,a.BeginDate)  "
								+"and DATEPART(mm,GETDATE())=DATEPART(mm,a.BeginDate)  "
								+"and DATEPART(yyyy,GETDATE())=DATEPART(yyyy,a.BeginDate)  "
								+"and DATEPART(hh,GETDATE())-DATEPART(hh,a.BeginDate)=3";

							}else if("3day".equals(subcategory)){//三天前注册VIP
								sql=sql+" and DATEPART(yyyy,GETDATE())=DATEPART(yyyy,a.BeginDate)  "
								+"and DATEPART(mm,GETDATE())=DATEPART(mm,a.BeginDate)   "
								+"and DATEPART(d,GETDATE())-DATEPART(d,a.BeginDate)=3 ";

							}else if("15day".equals(subcategory)){//15天前注册VIP
								sql=sql+" and DATEPART(yyyy,GETDATE())=DATEPART(yyyy,a.BeginDate)  "
									+"and DATEPART(mm,GETDATE())=DATEPART(mm,a.BeginDate)   "
									+"and DATEPART(d,GETDATE())-DATEPART(d,a.BeginDate)=15 ";
							}
						}else{//微信分类
							sql="select DISTINCT  a.VIPID,a.Code,a.Vip,a.MobilePhone,a.Sex,a.DepartmentId,a.BeginDate,a.EndDate,a.BirthDay,a.ModifyDate,a.UseFlag,a.StopFlag,a.SalesPoint,a.UsablePoint,a.UsableDepositAmount"
									+",a.OftenEvection,a.Province,a.City,a.EnrollmentDate,a.LineNickName,a.RecommenderCode,a.wxId,a.VipPassword,a.IsDistribute,a.FreezeAmount"
									+",a.FreezeAmount,a.FreezePoint,a.PhotoUrl,a.DefaultLoginFlag,a.RegistType,a.BelongGuide,a.AllowedArrearFlag,a.AllowDepositRate"
									+",a.LastChatDate,a.Attention,a.InteractionTime,Convert(varchar(19),a.InteractionTime,121) as Interaction"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='" +employeeid+"'"
									+" inner join W_VipLabel as d (nolock) on a.VIPID=d.VIPID and d.LabelID in (select LabelID from W_GroupLabelDtl where GroupLabelID ='"+subcategory+"')"
									+" where a.StopFlag=0 ";
							if(keyword !=null && !"".equals(keyword)){
								sql =sql+" and (a.VIP like '%"+keyword+"%' or a.LineNickname like '%"+keyword+"%' or a.MobilePhone like '%"+keyword+"%') ";
							}
						}
					List<LinkedHashMap<String,Object>> vips=iwGuideService.sendvips(sql);
					allsum=vips.size();

					// 获取uuid
					String uuid = UUID.randomUUID().toString();
						
					//获取H5 URL
					WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 66);	
					for (int i = 0; i < vips.size(); i++) {
						String VIPID=vips.get(i).get("VIPID").toString();//客户ID
						String VIPNick=vips.get(i).get("VIP")==null?(vips.get(i).get("LineNickname")==null?"":vips.get(i).get("LineNickname").toString()):vips.get(i).get("VIP").toString();//客户名称
						//客户最近互动时间
						String interactionTime = vips.get(i).get("Interaction")==null?"0":vips.get(i).get("Interaction").toString();
						
						// 发送时间
						Date date = new Date();
						String SendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
						
						// 封装对象
						WChat wChat = new WChat();
						wChat.setUid(uuid);     // uuid
						wChat.setVipid(VIPID);  // 客户id
						wChat.setVipnick(VIPNick); // 客户名
						wChat.setGuideid(GuideID); // 导购id
						wChat.setGuidenick(GuideNick); // 导购名
						wChat.setSendcontent(SendContent); // 聊天信息
						wChat.setSender((byte) 2); // 2：导购向客户
						wChat.setSendtime(date); // 发送时间
						wChat.setReaded(false);    // 客户是否已读
						wChat.setCtype((byte) 3);  // 消息类型
						wChat.setImgurl(ImgUrl);   // 图片地址
						wChat.setLinkurl(LinkUrl); // 链接地址

						int a = 0;
						
						//通知信息
						String title;
						title="导购"+GuideNick+"给你发了一条消息";       
						String curl= wConfig.getItemvalue();
						String chaturl = curl+"/chat/toChat.html?vipid="+VIPID+"&salesid="+GuideID+"&type=vip";   //聊天页
						
						try{
						MultipleDataSource.setDataSourceKey("dataSource2");
						a = wChatMapper.insertSelective(wChat);
						MultipleDataSource.setDataSourceKey("dataSource");
						if(a > 0){
							succsum++;
							//发送图文按配置消息：当近2天有互动则发客服消息，否则发模板消息
							/**
							 *  1,如果最近互动时间为0则发送模板消息
							 *  2,如果最近互动时间不为0，则计算是否在2天内，在则发送客服接口，不在则发送模板消息
							 */
							if(!"0".equals(interactionTime)){
								
								//日期判断
								SimpleDateFormat sdf =   new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
					        	Date time1 = sdf.parse(interactionTime);
					        	Date time2 = new Date();
					        	if((time2.getTime()-time1.getTime())<24*60*60*1000*2){
					        		//配置80开启时才发送客服消息
					        		WConfig wConfig2 = iwConfigService.selectByPrimaryKey((short) 80);
					        		String configtype=String.valueOf(wConfig2.getConfigtype()==null?"0":wConfig2.getConfigtype());
					        		if(!"0".equals(configtype)){
						        		if(vips.get(i).get("wxId") != null  && !"".equals(vips.get(i).get("wxId").toString()))//判断客户微信id是否存在，存在就发送
						        		{	
					    				     JSONObject jObject = new JSONObject();
									     	 jObject.put("touser", vips.get(i).get("wxId").toString());
									         jObject.put("msgtype", "news");
									         // 设置news
									         JSONObject jObject2 = new JSONObject();
									         jObject2.put("title", title);
									         jObject2.put("description", "一条图片消息");
									         jObject2.put("url", chaturl);
									         jObject2.put("picurl","");
									         JSONArray jsonArray = new JSONArray();
									         jsonArray.add(jObject2);
									         JSONObject jObject3 = new JSONObject();
									         jObject3.put("articles", jsonArray);
									         jObject.put("news", jObject3);
									         wechatService.customsend_map(jObject.toString());
									     } 
					        		}
					        	}else{
					        		if(wConfig!=null&&wConfig.getConfigid()!=null&&vips.get(i).get("wxId")!=null&&!"".equals(vips.get(i).get("wxId").toString())){
										String url = wConfig.getItemvalue();
										url = url+"/chat/toChat.html?vipid="+VIPID+"&salesid="+GuideID+"&type=vip";
										wechatService.VisitorTemplate(url,vips.get(i).get("wxId").toString(),VIPNick,GuideNick,SendTime);
									}
					        	}
							}else{
								//发送模板消息H5页面
								if(wConfig!=null&&wConfig.getConfigid()!=null&&vips.get(i).get("wxId")!=null&&!"".equals(vips.get(i).get("wxId").toString())){
									String url = wConfig.getItemvalue();
									url = url+"/chat/toChat.html?vipid="+VIPID+"&salesid="+GuideID+"&type=vip";
									wechatService.VisitorTemplate(url,vips.get(i).get("wxId").toString(),VIPNick,GuideNick,SendTime);
								}
							}
						} 
						}catch (Exception e) {
							errsum++;
							MultipleDataSource.setDataSourceKey("dataSource");
						}
					}
				}
			}else if(mapid.equals("-3"))//商品
			{
			    String SendContent = context;
			    String ImgUrl =imgurl;
			    String LinkUrl = linkurl;
				Employee employee=iEmployeeService.selectByPrimaryKey(employeeid);
				if(employee != null){
					String GuideID=employee.getEmployeeid();//导购ID
					String GuideNick=employee.getName();//导购姓名
						
					//通过分类ID得到会话
					String sql="";

					if("all".equals(category)){//通讯录
						sql="select a.*,Convert(varchar(19),a.InteractionTime,121) as Interaction from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+GuideID+"' where a.StopFlag=0 ";
						if(keyword !=null && !"".equals(keyword)){
							sql =sql+" and (a.VIP like '%"+keyword+"%' or a.LineNickname like '%"+keyword+"%' or a.MobilePhone like '%"+keyword+"%') ";
						}
					}else if("birth".equals(category)){ //VIP生日
						sql="select a.*,Convert(varchar(19),a.InteractionTime,121) as Interaction from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"' where a.StopFlag=0 and a.BirthDay is not null ";
						if("thismonth".equals(subcategory)){ //本月生日
							sql =sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) ";
						}else if("nextmonth".equals(subcategory)){//下月生日
							sql =sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE())+1 ";
						}else{//今天生日
							sql =sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) and DATEPART(D,a.BirthDay)=DATEPART(D,GETDATE()) ";
						}
					}else if("classify".equals(category)){//VIP分类
						sql="select distinct a.wxId,a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,Convert(varchar(19),a.InteractionTime,121) as Interaction "
									+",isnull(e.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),e.LastPurchasedDate,121) as LastPurchasedDate,isnull(e.BuyTimes,0) as BuyTimes"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_VipLabel as d (nolock) on a.VIPID=d.VIPID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"'"
									+"left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate"
									+" from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as e on a.VIPID=e.VIPID where a.VIPTypeID='"+typeid+"'";
						}else if("bydepartmen".equals(category)){//ERP分类
							sql="select distinct a.wxId,a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,Convert(varchar(19),a.InteractionTime,121) as Interaction "
									+",isnull(d.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes from VIP as a (nolock)"
									+" inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join Employee as c (nolock) on a.DepartmentID=c.DepartmentID and c.EmployeeID='"+employeeid+"'"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as d on a.VIPID=d.VIPID where a.StopFlag=0 ";
							
						}else if("rfm".equals(category)){//RFM分类
								sql="select distinct a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(e.PurchasedAmount,0.00) as PurchasedAmount,"
										+ "CONVERT(varchar(10),e.LastPurchasedDate,121) as LastPurchasedDate,isnull(e.BuyTimes,0) as BuyTimes,case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction"
										+ " from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"' "
										+ " inner join W_VipLabel as d (nolock) on a.VIPID=d.VIPID "
										+ " inner JOIN (select distinct VIPID from W_VipLabel where LabelID = '"+rfmid+"' ) lb on lb.VIPID=a.VIPID "
										+ " left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as  LastPurchasedDate from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as e on a.VIPID=e.VIPID order by BeginDate DESC,VIP ASC ";
							}else if("vipbirth".equals(category)){
							sql="select a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,CONVERT(varchar(10),a.BirthDay,121) as BirthDay"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"'"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as d on a.VIPID=d.VIPID" 
									+" where a.StopFlag=0 and a.BirthDay is not null  and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) and DATEPART(D,a.BirthDay)=DATEPART(D,GETDATE()) ";

							if("today".equals(subcategory)){ //当日生日
								sql =sql+" and DATEPART(M,a.BirthDay)=DATEPART(M,GETDATE()) and DATEPART(D,a.BirthDay)=DATEPART(D,GETDATE()) ";
							}else if("3day".equals(subcategory)){//3天生日
								sql=sql+" and DATEPART(mm, a.BirthDay) = DATEPART(mm, GETDATE()) and DATEPART(d,a.BirthDay)=DATEPART(d,GETDATE())+3";
							}else if("7day".equals(subcategory)){//7天生日
								sql=sql+" and DATEPART(mm, a.BirthDay) = DATEPART(mm, GETDATE())  and DATEPART(d,a.BirthDay)=DATEPART(d,GETDATE())+7";
							}
						}else if("serviceaftervip".equals(category)){//最近消费VIP
							sql="select distinct a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType, a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,"
									+"CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) "
									+" where Status in (4,5,7,8) and VIPID<>'' and VIPID<>'-111' group by VIPID) "
									+" as d on a.VIPID=d.VIPID where a.StopFlag=0 "	
									+"   and c.EmployeeID='"+employeeid+"' ";
							if(subcategory.equals("today")){
								sql += "\tand DateDiff(dd,d.LastPurchasedDate,getdate())=0";								
							}else if(subcategory.equals("3day")){
								sql+="\t and DateDiff(dd,d.LastPurchasedDate,getdate())=3 ";								
							}
							else {
								sql+="\t and DateDiff(dd,d.LastPurchasedDate,getdate())=7 ";
							}
							
						}else if("unconsumed".equals(category)){//未消费VIP
							sql="select distinct a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType, a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,"
									+"CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,case when DATEDIFF(mi,a.InteractionTime,GETDATE())<2880 then 1 else 0 end as Interaction"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) "
									+" where Status in (4,5,7,8) and VIPID<>'' and VIPID<>'-111' group by VIPID)  as d on a.VIPID=d.VIPID where a.StopFlag=0  "	
									+" and c.EmployeeID='"+employeeid+"' ";
							if(subcategory.equals("3month")){
								sql+= " and DateDiff(dd,d.LastPurchasedDate,getdate())=90";								
							}else if(subcategory.equals("6month")){
								sql+= " and DateDiff(dd,d.LastPurchasedDate,getdate())=180 ";								
							}
							else {
								sql+= "  and DateDiff(dd,d.LastPurchasedDate,getdate())=360 ";
							}
						}else if("vipregister".equals(category)){
							sql="select a.VIPID,a.VIP,a.PhotoUrl,a.VIPTypeID,b.VIPType,a.Attention,CONVERT(varchar(10),a.BeginDate,121) as BeginDate,isnull(d.PurchasedAmount,0.00) as PurchasedAmount,CONVERT(varchar(10),d.LastPurchasedDate,121) as LastPurchasedDate,isnull(d.BuyTimes,0) as BuyTimes,CONVERT(varchar(10),a.BirthDay,121) as BirthDay"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='"+employeeid+"'"
									+" left join (select VIPID,ROUND(SUM(AmountSum),2) as PurchasedAmount,COUNT(Date) as BuyTimes,MAX(Date) as LastPurchasedDate from WD_Orders (nolock) where Status in (4,5,7,8) group by VIPID) as d on a.VIPID=d.VIPID" 
									+" where a.StopFlag=0 and a.BeginDate is not null ";
							if("3hour".equals(subcategory)){//三小时前注册VIP
								sql=sql+" and DATEPART(d,GETDATE())=DATEPART(d,a.BeginDate)  "
								+"and DATEPART(mm,GETDATE())=DATEPART(mm,a.BeginDate)  "
								+"and DATEPART(yyyy,GETDATE())=DATEPART(yyyy,a.BeginDate)  "
								+"and DATEPART(hh,GETDATE())-DATEPART(hh,a.BeginDate)=3";

							}else if("3day".equals(subcategory)){//三天前注册VIP
								sql=sql+" and DATEPART(yyyy,GETDATE())=DATEPART(yyyy,a.BeginDate)  "
								+"and DATEPART(mm,GETDATE())=DATEPART(mm,a.BeginDate)   "
								+"and DATEPART(d,GETDATE())-DATEPART(d,a.BeginDate)=3 ";

							}else if("15day".equals(subcategory)){//15天前注册VIP
								sql=sql+" and DATEPART(yyyy,GETDATE())=DATEPART(yyyy,a.BeginDate)  "
									+"and DATEPART(mm,GETDATE())=DATEPART(mm,a.BeginDate)   "
									+"and DATEPART(d,GETDATE())-DATEPART(d,a.BeginDate)=15 ";
							}
						}else{//微信分类
							sql="select DISTINCT  a.VIPID,a.Code,a.Vip,a.MobilePhone,a.Sex,a.DepartmentId,a.BeginDate,a.EndDate,a.BirthDay,a.ModifyDate,a.UseFlag,a.StopFlag,a.SalesPoint,a.UsablePoint,a.UsableDepositAmount"
									+",a.OftenEvection,a.Province,a.City,a.EnrollmentDate,a.LineNickName,a.RecommenderCode,a.wxId,a.VipPassword,a.IsDistribute,a.FreezeAmount"
									+",a.FreezeAmount,a.FreezePoint,a.PhotoUrl,a.DefaultLoginFlag,a.RegistType,a.BelongGuide,a.AllowedArrearFlag,a.AllowDepositRate"
									+",a.LastChatDate,a.Attention,a.InteractionTime,Convert(varchar(19),a.InteractionTime,121) as Interaction"
									+" from VIP as a (nolock) inner join VIPType as b (nolock) on a.VIPTypeID=b.VIPTypeID inner join W_Guide as c (nolock) on a.VIPID=c.VIPID and c.EmployeeID='" +employeeid+"'"
									+" inner join W_VipLabel as d (nolock) on a.VIPID=d.VIPID and d.LabelID in (select LabelID from W_GroupLabelDtl where GroupLabelID ='"+subcategory+"')"
									+" where a.StopFlag=0 ";
							if(keyword !=null && !"".equals(keyword)){
								sql =sql+" and (a.VIP like '%"+keyword+"%' or a.LineNickname like '%"+keyword+"%' or a.MobilePhone like '%"+keyword+"%') ";
							}
						}
					List<LinkedHashMap<String,Object>> vips=iwGuideService.sendvips(sql);
					allsum=vips.size();

					// 获取uuid
					String uuid = UUID.randomUUID().toString();
						
					//获取H5 URL
					WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 66);	
					for (int i = 0; i < vips.size(); i++) {
						String VIPID=vips.get(i).get("VIPID").toString();//客户ID
						String VIPNick=vips.get(i).get("VIP")==null?(vips.get(i).get("LineNickname")==null?"":vips.get(i).get("LineNickname").toString()):vips.get(i).get("VIP").toString();//客户名称
						//客户最近互动时间
						String interactionTime = vips.get(i).get("Interaction")==null?"0":vips.get(i).get("Interaction").toString();
						
						// 发送时间
						Date date = new Date();
						String SendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
						
						// 封装对象
						WChat wChat = new WChat();
						wChat.setUid(uuid);     // uuid
						wChat.setVipid(VIPID);  // 客户id
						wChat.setVipnick(VIPNick); // 客户名
						wChat.setGuideid(GuideID); // 导购id
						wChat.setGuidenick(GuideNick); // 导购名
						wChat.setSendcontent(SendContent); // 聊天信息
						wChat.setSender((byte) 2); // 2：导购向客户
						wChat.setSendtime(date); // 发送时间
						wChat.setReaded(false);    // 客户是否已读
						wChat.setCtype((byte) 1);  // 消息类型
						wChat.setImgurl(ImgUrl);   // 图片地址
						wChat.setLinkurl(LinkUrl); // 链接地址

						int a = 0;
						
						//通知信息
						String title;
						title="导购"+GuideNick+"给你发了一个商品";        
						String curl= wConfig.getItemvalue();
						String chaturl = curl+"/chat/toChat.html?vipid="+VIPID+"&salesid="+GuideID+"&type=vip";   //聊天页
						
						try{
						MultipleDataSource.setDataSourceKey("dataSource2");
						a = wChatMapper.insertSelective(wChat);
						MultipleDataSource.setDataSourceKey("dataSource");
						if(a > 0){
							succsum++;
							//发送图文按配置消息：当近2天有互动则发客服消息，否则发模板消息
							/**
							 *  1,如果最近互动时间为0则发送模板消息
							 *  2,如果最近互动时间不为0，则计算是否在2天内，在则发送客服接口，不在则发送模板消息
							 */
							if(!"0".equals(interactionTime)){
								
								//日期判断
								SimpleDateFormat sdf =   new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
					        	Date time1 = sdf.parse(interactionTime);
					        	Date time2 = new Date();
					        	if((time2.getTime()-time1.getTime())<24*60*60*1000*2){
					        		//配置80开启时才发送客服消息
					        		WConfig wConfig2 = iwConfigService.selectByPrimaryKey((short) 80);
					        		String configtype=String.valueOf(wConfig2.getConfigtype()==null?"0":wConfig2.getConfigtype());
					        		if(!"0".equals(configtype)){
						        		if(vips.get(i).get("wxId") != null  && !"".equals(vips.get(i).get("wxId").toString()))//判断客户微信id是否存在，存在就发送
						        		{	
					    				     JSONObject jObject = new JSONObject();
									     	 jObject.put("touser", vips.get(i).get("wxId").toString());
									         jObject.put("msgtype", "news");
									         // 设置news
									         JSONObject jObject2 = new JSONObject();
									         jObject2.put("title", title);
									         jObject2.put("description", SendContent);
									         jObject2.put("url", chaturl);
									         jObject2.put("picurl","");
									         JSONArray jsonArray = new JSONArray();
									         jsonArray.add(jObject2);
									         JSONObject jObject3 = new JSONObject();
									         jObject3.put("articles", jsonArray);
									         jObject.put("news", jObject3);
									         wechatService.customsend_map(jObject.toString());
									     } 
					        		}
					        	}else{
					        		if(wConfig!=null&&wConfig.getConfigid()!=null&&vips.get(i).get("wxId")!=null&&!"".equals(vips.get(i).get("wxId").toString())){
										String url = wConfig.getItemvalue();
										url = url+"/chat/toChat.html?vipid="+VIPID+"&salesid="+GuideID+"&type=vip";
										wechatService.VisitorTemplate(url,vips.get(i).get("wxId").toString(),VIPNick,GuideNick,SendTime);
									}
					        	}
							}else{
								//发送模板消息H5页面
								if(wConfig!=null&&wConfig.getConfigid()!=null&&vips.get(i).get("wxId")!=null&&!"".equals(vips.get(i).get("wxId").toString())){
									String url = wConfig.getItemvalue();
									url = url+"/chat/toChat.html?vipid="+VIPID+"&salesid="+GuideID+"&type=vip";
									wechatService.VisitorTemplate(url,vips.get(i).get("wxId").toString(),VIPNick,GuideNick,SendTime);
								}
							}
						} 
						}catch (Exception e) {
							errsum++;
							MultipleDataSource.setDataSourceKey("dataSource");
						}
					}
				}
			}
		  }catch(Exception ee){
			  MultipleDataSource.setDataSourceKey("dataSource");
			  ee.printStackTrace();
		  }
	}
}
}
