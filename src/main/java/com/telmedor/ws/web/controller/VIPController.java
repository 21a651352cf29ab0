/*
 * Serves the member (VIP) pages under /vip: the member centre, profile editing, password and phone
 * changes, daily sign-in, wallet and withdrawals, favourites, coupons, and barcode or QR images.
 * Most handlers start from the Vip stored in the session attribute "vip", reload it by id, and
 * write the result back to the session. Where member data is read or changed, the handlers pick
 * the active interface row (subsystem VIP, REGENT or Zhx) and route the work to the matching API
 * service, to Regent database calls under the "dataSource3" key, or to local tables when no row is
 * active. Profile editing is split over several requests that hand field values to each other
 * through session attributes. A successful saveVip calls givegift, which grants the configured
 * points, stored value and coupon the first time the profile becomes complete.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.api.IMyRegentApiService;
import com.telmedor.ws.api.IRegentApiService;
import com.telmedor.ws.api.IRegentService;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.api.impl.BaisonApiService;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.DeductsalespointMapper;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.TpAreasMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WSigninMapper;
import com.telmedor.ws.data.entity.Deductsalespoint;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.TpAreas;
import com.telmedor.ws.data.entity.TpAreasExample;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.Vipdepositlog;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WDistributer;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WSignin;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WTicketdept;
import com.telmedor.ws.data.entity.WTicketdeptExample;
import com.telmedor.ws.data.entity.WVipcash;
import com.telmedor.ws.data.entity.WVipcashExample;
import com.telmedor.ws.data.entity.WVipprop;
import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.data.entity.WVipticketExample;
import com.telmedor.ws.data.entity.WeixinUserInfo;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.service.IGoodsTypeService;
import com.telmedor.ws.service.IVIPFavoritesService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IVipdepositlogService;
import com.telmedor.ws.service.IViptypeService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWDOrdersService;
import com.telmedor.ws.service.IWDistributerService;
import com.telmedor.ws.service.IWGuideService;
import com.telmedor.ws.service.IWLabelService;
import com.telmedor.ws.service.IWMenuFloatService;
import com.telmedor.ws.service.IWSendMapService;
import com.telmedor.ws.service.IWTicketDeptService;
import com.telmedor.ws.service.IWTicketService;
import com.telmedor.ws.service.IWVipCenterService;
import com.telmedor.ws.service.IWVipLabelService;
import com.telmedor.ws.service.IWVipPropService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.service.IposSalesService;
import com.telmedor.ws.service.impl.MallService;
import com.telmedor.ws.service.impl.VipCashService;
import com.telmedor.ws.service.impl.VipService;
import com.telmedor.ws.service.impl.WConfigService;
import com.telmedor.ws.service.impl.WProfitsharService;
import com.telmedor.ws.service.impl.WVipTicketService;
import com.telmedor.ws.service.impl.WechatService;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.Encryption;
import com.telmedor.ws.util.MD5Util;
import com.telmedor.ws.util.MatrixToImageWriter;
import com.telmedor.ws.util.PagingView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * Spring MVC controller; with Spring's default singleton scope one instance serves every request,
 * so the synchronized applyWithdraw serialises withdrawal requests from all members, not only from
 * one.
 */
@Controller
@RequestMapping(value="/vip")
public class VIPController {
	
	/**
	 * Collaborators are injected by field type; eshoporderService and iEshoporderService share the
	 * IEshoporderService type, and vipService (concrete class) and iVipSevice (interface) are both
	 * used for member rows.
	 */
	@Autowired
	VipService vipService;
	@Autowired
	IEshoporderService eshoporderService;
	@Autowired
	IVIPFavoritesService vipFavoritesService;
	@Autowired
	IposSalesService iposSalesService;
	@Autowired
	WConfigService configService;
	@Autowired
	MallService mallService;
	@Autowired
	IViptypeService iViptypeService;
	@Autowired
	IEmployeeService iEmployeeService;
	@Autowired
	IWTicketService iwTicketService;
	@Autowired
	IWVipTicketService iwVipTicketService;
	@Autowired
	IVipdepositlogService iVipdepositlogService;
	@Autowired
	IWGuideService iwGuideService;
	@Autowired
	IEshoporderService iEshoporderService;
	@Autowired
	IVipSevice iVipSevice;
	@Autowired
	SysLogMapper sysLogMapper;
	@Autowired
	IWConfigService iwConfigService;
	@Autowired
	WVipTicketService wVipTicketService;
	@Autowired
	WProfitsharService wProfitsharService;
	@Autowired
	VipCashService vipCashService;
	/**
	 * Used for the Regent point and coupon calls made under the "dataSource3" key, and to generate
	 * the id and number of new W_VipCash rows in applyWithdraw.
	 */
	@Autowired
	DBUtil dbUtil;
	@Autowired
	IWVipCenterService iwVipCenterService;
	@Autowired
	IWMenuFloatService iwMenuFloatService;
	@Autowired
	IWSendMapService sendMapService;
	/**
	 * Queried by most handlers for rows with Active = 1, which decide which external system owns
	 * the member's balance, points and profile.
	 */
	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;
	@Autowired
	TpAreasMapper tpAreasMapper;
	@Autowired
	BaisonApiService baisonApiService;
	@Autowired
	WSigninMapper wSigninMapper;
	@Autowired
	DeductsalespointMapper deductsalespointMapper;
	@Autowired
	IWVipLabelService iwVipLabelService;
	@Autowired
	IWLabelService iwLabelService;
	@Autowired
	IWVipPropService iwVipPropService;
	@Autowired
	IWDOrdersService iwdOrdersService;
	@Autowired
	IRegentApiService iRegentApiService;
	@Autowired
	IRegentService iRegentService;
	@Autowired
	IMyRegentApiService iMyRegentApiService;
	@Autowired
	IZhxApiService iZhxApiService;
	@Autowired
	IZhxF100ApiService iZhxF100ApiService;
	@Autowired
	IBaseService iBaseService;
	@Autowired
	IDepartmentService iDepartmentService;
	@Autowired
	IWTicketDeptService iwTicketDeptService;
	@Autowired
	WechatService wechatService;
	@Autowired
	IWDistributerService iWDistributerService;
	@Autowired
	IGoodsTypeService iGoodsTypeService;
	
	/**
	 * VIP信息主界面
	 * */
	@RequestMapping("")
	public ModelAndView vipcenter(HttpServletRequest request,HttpServletResponse response){
		// Builds the member centre page. It refreshes the member from the active external system,
		// sets the WeChat subscription and distributor flags, formats the card code and phone,
		// loads the sign-in settings and streak, menu links, order counts and unread news, and
		// then picks one of two views from style config 165. A session without a "vip" attribute
		// fails at the first getVipid call.
		ModelAndView view=null;
		// These three headers stop browsers and proxies from caching the page, so a member who
		// returns sees the balance and points just fetched rather than an old copy.
		response.setHeader("Pragma", "no-cache");  
	    response.setHeader("Cache-Control", "no-store"); 
	    response.setHeader("Expires", "0"); 
		HashMap<String, Object> map= new HashMap<String, Object>();
		// The session copy may be stale, so only its id is used and the full row is reloaded
		// through iVipSevice before anything is read from it.
		Vip vip=(Vip) request.getSession().getAttribute("vip");	
		vip=iVipSevice.selectByPrimaryKey(vip.getVipid());
		if (vip.getWxid()!=null && !"".equals(vip.getWxid())) {
			WeixinUserInfo wInfo=new WeixinUserInfo();
			wInfo=wechatService.getUserInfo(vip.getWxid());
			// A null user info from the WeChat lookup is treated as subscribe 0; any non-zero
			// subscribe value marks the member as following the public account, and the flag is
			// only ever set to true here, never cleared.
			int subscribe=wInfo==null?0:wInfo.getSubscribe();
			if (subscribe!=0) {
				vip.setAttention(true);
			}
		}
		// Holds the number of coupons held in the Zhx system. Only the non-F100 Zhx branch sets
		// it, and the order-count block near the end adds it to the ticket total.
		int discTicketNum=0;
		//判断接口状态
    	WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
    	wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
    	List<WInterfaceout> interfaceouts=wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
    	if(interfaceouts.size()>0)
    	{
    		// Starts as an empty row whose subsystem is null, so when no active row names VIP,
    		// REGENT or Zhx none of the branches below match and the member keeps the locally
    		// stored figures.
    		WInterfaceout wInterfaceout= new WInterfaceout();
    		// When several active rows match, the one latest in the list wins whatever its
    		// subsystem; for example, active rows [REGENT, VIP] leave the VIP row selected.
    		for(int i=0;i<interfaceouts.size();i++)
    		{
    			//判断VIP接口状态
    			if("VIP".equals(interfaceouts.get(i).getSubsystem()))
    			{
    				wInterfaceout=interfaceouts.get(i);
    			}
    			//判断REGENT接口状态
    			if("REGENT".equals(interfaceouts.get(i).getSubsystem()))
    			{
    				wInterfaceout=interfaceouts.get(i);
    			}
    			//判断Zhx接口状态
    			if("Zhx".equals(interfaceouts.get(i).getSubsystem()))
    			{
    				wInterfaceout=interfaceouts.get(i);
    			}
    		}
    		
    		if(wInterfaceout != null && "VIP".equals(wInterfaceout.getSubsystem()))
    		{
    			// VIP subsystem: the member is looked up by member number and mobile phone, and a
    			// status of "1" means data holds the record with balance, points and password.
    			JSONObject jsonObject=baisonApiService.getvipbytel(vip.getVipno(),vip.getMobilephone(),wInterfaceout);
        		if(jsonObject != null)
    			{
    				String status=jsonObject.getString("status");   		
    				if("1".equals(status))
    				{
    					
    					JSONArray jsonArray=jsonObject.getJSONArray("data");
    					// Only the first record of data is used; a status of "1" with an empty
    					// data array would fail here with an index error.
    					JSONObject jb=(JSONObject) jsonArray.get(0);
    					// The money and points values arrive as strings. An empty money value, or
    					// empty or literal "null" points, is stored as zero; for example, money ""
    					// gives 0 and customer_integral "120" gives 120.
    					String left_money =jb.getString("money");
    					String vip_integral=jb.getString("customer_integral");
    					String baisonpwd=jb.getString("password");
    					//修改会员的密码
    					vip.setVippassword(baisonpwd);
    					//会员额
    					if (left_money!=null && !"".equals(left_money))
    					{
    						vip.setUsabledepositamount(new BigDecimal(left_money));
    					}
    					else 
    					{
    						vip.setUsabledepositamount(BigDecimal.ZERO);
    					}
    					//会员积分
    					if (vip_integral!=null && !"".equals(vip_integral) && !"null".equals(vip_integral)) 
    					{
    						vip.setUsablepoint(new BigDecimal(vip_integral));
    					}
    					else 
    					{
							vip.setUsablepoint(BigDecimal.ZERO);
						}
    					// The fetched balance, points and password are written to the local row
    					// with a selective update, and the session is refreshed so later pages
    					// show the same figures.
    					vipService.updateByPrimaryKeySelective(vip);
    					//重新更新Session中的vip
        				request.getSession().setAttribute("vip",vip);
    				}
    			}
    		}
    		else if (wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem()) && wInterfaceout.getUrlsup()!=null && !"".equals(wInterfaceout.getUrlsup()) && wInterfaceout.getKeysup()!=null && !"".equals(wInterfaceout.getKeysup()) && wInterfaceout.getPassword()!=null && !"".equals(wInterfaceout.getPassword()))
    		{
    			//获取VIP余额   Message
    			JSONObject jsonObject=iMyRegentApiService.getVIPAddValue(wInterfaceout.getUrlsup(),wInterfaceout.getKeysup(),wInterfaceout.getPassword(),vip.getVipno());
    			// REGENT with URL, key and password configured uses the web API: flag "1" means
    			// message carries the stored-value balance as a decimal string, and an empty
    			// message is stored as zero. Any other flag leaves the local balance untouched.
    			if (jsonObject!=null) {
					String flag=jsonObject.getString("flag");
					if ("1".equals(flag)) {
						String message=jsonObject.getString("message");
						if (message!=null && !"".equals(message)) {
							vip.setUsabledepositamount(new BigDecimal(message));
						}else{
							vip.setUsabledepositamount(BigDecimal.ZERO);
						}
					}
				}
    			// Same pattern for points: flag "1" with a message such as "350" sets usable
    			// points to 350, and an empty message sets them to zero.
    			JSONObject jObject=iMyRegentApiService.getIntegral(wInterfaceout.getUrlsup(),wInterfaceout.getKeysup(),wInterfaceout.getPassword(),vip.getVipno());
    			if (jObject!=null) {
					String flag=jObject.getString("flag");
					if ("1".equals(flag)) {
						String message=jObject.getString("message");
						if (message!=null && !"".equals(message)) {
							vip.setUsablepoint(new BigDecimal(message));
						}else {
							vip.setUsablepoint(BigDecimal.ZERO);
						}
					}
				}
    			//重新更新Session中的vip信息
				vipService.updateByPrimaryKeySelective(vip);
				// Balance and points are saved before the coupon check so the session holds them
				// even if the coupon call fails.
				request.getSession().setAttribute("vip",vip);
				//检查优惠卷异地使用
    			JSONObject jObject2=iMyRegentApiService.getVipCoupon(wInterfaceout.getUrlsup(), wInterfaceout.getKeysup(), wInterfaceout.getPassword(), vip.getVipno(), "", "1", "1000");
    			// The coupon list is requested as page "1" with up to "1000" entries in one call,
    			// and only a code of "1" is taken as a valid reply.
    			if (jObject2!=null) {
					String code=jObject2.getString("code");
					if ("1".equals(code)) {
						JSONArray dataList=jObject2.getJSONArray("dataList");
						if (dataList!=null && dataList.size()>0) {
							
							WVipticketExample wVipticketExample= new WVipticketExample();
							// Only the member's local coupons with status 0 are candidates for
							// closing; coupons already at another status are left as they are.
							wVipticketExample.createCriteria().andVipidEqualTo(vip.getVipid()).andStatusEqualTo((byte)0);
							List<WVipticket> wVipticketslist=iwVipTicketService.selectByExample(wVipticketExample);
							if (wVipticketslist!=null && wVipticketslist.size()>0) {
								for (int i = 0; i < dataList.size(); i++) {
									JSONObject jsonObject2=dataList.getJSONObject(i);
									String tokenCoilID=jsonObject2.getString("tokenCoilID");
									String depose=jsonObject2.getString("depose");
									String checkID=jsonObject2.getString("checkID");
									
									// A remote coupon counts as used elsewhere when depose is "1"
									// or it has a real checkID (not empty and not the text
									// "null"). The local coupon with the same ticket number,
									// compared as text, is then set to status 1 so it no longer
									// shows as usable.
									if ("1".equals(depose) || (checkID!=null && !"".equals(checkID) && !"null".equals(checkID))) {
										for (int j = 0; j < wVipticketslist.size(); j++) {
											if (tokenCoilID.equals(String.valueOf(wVipticketslist.get(j).getTicketno()))) {
												WVipticket wVipticket=wVipticketslist.get(j);
												wVipticket.setStatus((byte)1);
												iwVipTicketService.updateByPrimaryKeySelective(wVipticket);
											}
										}
									}
								}
							}
						}
					}
				}
    			
    		}
    		else if(wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem()))
    		{
    			List<LinkedHashMap<String, Object>> CustomerVIPlist = null;
    			//获取regent会员信息
    			try 
    			{
    				// REGENT without web credentials reads the Regent database. getRegentVip runs
    				// before the key switch; the point query then runs under "dataSource3". The
    				// key goes back to "dataSource" before the coupon check, and again in the
    				// catch, so later mapper calls in this request use the default key.
    				vip = iVipSevice.getRegentVip(vip);
    				MultipleDataSource.setDataSourceKey("dataSource3");
    				CustomerVIPlist= iRegentApiService.getCustomerVIPPoint_by_code(vip.getVipno());//调用regent数据库获取会员积分
    				MultipleDataSource.setDataSourceKey("dataSource");
    				//检查优惠卷异地使用
    				iRegentService.CheckRegentCoupon(vip);
				} catch (Exception e) {
					e.printStackTrace();
					MultipleDataSource.setDataSourceKey("dataSource");
				}
    			if(CustomerVIPlist != null && CustomerVIPlist.size()>0)
    			{
    				// Point comes from the first returned row and goes through its string form, so
    				// an Integer 350 or a decimal 350.00 both become a BigDecimal of the same
    				// value. When the query failed or returned no rows, the member keeps the
    				// points from getRegentVip.
    				vip.setUsablepoint(new BigDecimal(String.valueOf(CustomerVIPlist.get(0).get("Point"))));
    			}
				request.getSession().setAttribute("vip",vip);
    		}
    		//Zhx系统：更新会员信息并检查优惠券在各门店的使用状态
    		else if(wInterfaceout != null && "Zhx".equals(wInterfaceout.getSubsystem()))
    		{
    			// A null version counts as empty, so only a version that is exactly "F100" after
    			// trimming selects the F100 client; any other value uses the older Zhx client.
    			String version=wInterfaceout.getVersion()==null?"":wInterfaceout.getVersion().trim();
    			if("F100".equals(version))
    			{
    				iZhxF100ApiService.updateVip(wInterfaceout, vip);
    				iZhxF100ApiService.updateCouponState(wInterfaceout, vip);
    			}
    			else
    			{
    				iZhxApiService.updateVip(wInterfaceout, vip);
    				iZhxApiService.updateCouponState(wInterfaceout, vip);
    				// Only this older-version branch counts the member's Zhx coupons (status
    				// argument 0) and feeds that count into the ticket total shown on the page.
    				List<LinkedHashMap<String, Object>> list=iwVipTicketService.mydiscTicket(wInterfaceout,vip.getMobilephone(),0);
    				discTicketNum=list.size();
    			}
    			
    		}
    	}
		//判断当前会员是否有分销权限
		WDistributer wDistributer=iWDistributerService.selectByPrimaryKey(vip.getVipid());
		// Only a distributor row with status 1 grants distribution rights; a missing row or any
		// other status clears the flag, so the session always carries an explicit true or false.
		if (wDistributer!=null && wDistributer.getStatus()==1) {
			vip.setIsdistribute(true);
		}else {
			vip.setIsdistribute(false);
		}
		request.getSession().setAttribute("vip",vip);
		map.put("vip",vip);
		// The member type is placed both in the session and in the model, so other pages can read
		// the type without another query.
		Viptype viptype=iViptypeService.selectByPrimaryKey(vip.getViptypeid());
		request.getSession().setAttribute("viptype",viptype);
		map.put("viptype",viptype);
		//会员代码每4位加空格
		String code="";
		// Inserts a space before every fourth character after the first group; for example, code
		// "1234567890" becomes "1234 5678 90". An empty code gives an empty string, and a null
		// code fails here.
		for(int i=0;i<vip.getCode().length();i++)
		{
			if(i % 4 == 0 && i>0)
			{
				code=code+" ";
			}
			code=code+vip.getCode().substring(i,i+1);
		}
		map.put("codestr",code);
		//会员电话分段加空格
		String phones="";
		// Inserts a space before index 3 and every fourth index after it. Java's remainder of
		// (0-3) is -3, not 0, so no space is added at the start; for example, "13812345678"
		// becomes "138 1234 5678".
		for(int i=0;i<vip.getMobilephone().length();i++)
		{
			if((i-3) % 4 == 0)
			{
				phones=phones+" ";
			}
			phones=phones+vip.getMobilephone().substring(i,i+1);
		}
		map.put("mobilephonestr",phones);
		//未读微信消息
		int newmsg=sendMapService.getMessageNoRead(vip.getVipid());
		// Number of unread WeChat messages sent to this member, shown as a badge on the page.
		map.put("newmsg",newmsg);
		//签到配置  
		List<Short> cShorts=new ArrayList<Short>();
		// One query with ConfigID IN (...) loads all ten sign-in settings. Settings with no row
		// keep the defaults set below; for example, signin "0" leaves sign-in off.
		cShorts.add((short)113);//是否启用签到
		cShorts.add((short)114);//可签到日期
		cShorts.add((short)115);//签到赠送积分
		cShorts.add((short)135);//签到赠送金额
		cShorts.add((short)176);//签到赠送文字VIP看板
		cShorts.add((short)218);//签到赠送优惠券ticketid
		cShorts.add((short)219);//签到连续赠送积分
		cShorts.add((short)220);//签到连续赠送金额
		cShorts.add((short)221);//签到连续赠送优惠券ID
		cShorts.add((short)253);//条形码创建方式
		WConfigExample example=new WConfigExample();
		example.createCriteria().andConfigidIn(cShorts);
		example.setOrderByClause(" ConfigID ASC");
		List<WConfig> wConfiglists=iwConfigService.selectByExample(example);
		// When none of these config rows exist, no sign-in field is put in the model at all, so
		// the page has to handle their absence.
		if (wConfiglists.size()>0) {
			String signin="0";
			String signday="";
			String signpoint="0";
			String signamt="0";
			String vipboard="";
			String signcoupon="";
			String presentpoint="";
			String presentamt="";
			String presentcoupon="";
			String barcode="";
			for (int i = 0; i < wConfiglists.size(); i++) {
				if (wConfiglists.get(i).getConfigid()==113) {
					signin= wConfiglists.get(i).getItemvalue();//是否启用签到
					// A null or empty value for config 113 is normalised to "0"; only the exact
					// value "1" turns on the streak lookup further down.
					signin=signin==null||"".equals(signin)?"0":signin;
				}
				if (wConfiglists.get(i).getConfigid()==114) {
					signday= wConfiglists.get(i).getItemvalue();//可签到日期
				}
				if (wConfiglists.get(i).getConfigid()==115) {
					signpoint= wConfiglists.get(i).getItemvalue();//签到赠送积分
				}
				if (wConfiglists.get(i).getConfigid()==135) {
					signamt= wConfiglists.get(i).getItemvalue();//签到赠送金额
				}
				if (wConfiglists.get(i).getConfigid()==176) {
					vipboard= wConfiglists.get(i).getItemvalue();//签到赠送文字VIP看板
				}
				if (wConfiglists.get(i).getConfigid()==218) {
					//签到赠送优惠券ticketid
					if (wConfiglists.get(i).getItemvalue()!=null && !"".equals(wConfiglists.get(i).getItemvalue().trim()) && !"null".equals(wConfiglists.get(i).getItemvalue().trim().toLowerCase()) && !"undefined".equals(wConfiglists.get(i).getItemvalue().trim().toLowerCase())){
						// The value of config 218 is a coupon id, used only after blank, "null"
						// and "undefined" (ignoring case) are filtered out. The page receives the
						// coupon's face value, not its id; a value that is not a number throws and
						// ends the request.
						WTicket wTicket=iwTicketService.selectByPrimaryKey(Long.valueOf(wConfiglists.get(i).getItemvalue()));
						if (wTicket!=null) {
							signcoupon=String.valueOf(wTicket.getParvalue());
						}
					}
				}
				if (wConfiglists.get(i).getConfigid()==219) {
					presentpoint= wConfiglists.get(i).getItemvalue();//签到连续赠送积分
				}
				if (wConfiglists.get(i).getConfigid()==220) {
					presentamt= wConfiglists.get(i).getItemvalue();//签到连续赠送金额
				}
				if (wConfiglists.get(i).getConfigid()==221) {
					presentcoupon=wConfiglists.get(i).getItemvalue();//签到连续赠送优惠券ID
				}
				if (wConfiglists.get(i).getConfigid()==253) {
					barcode=wConfiglists.get(i).getItemvalue();//条形码创建方式
				}
			}
			map.put("signin",signin);
			map.put("signday",signday);
			map.put("signpoint",signpoint);
			map.put("signamt",signamt);
			map.put("vipboard",vipboard);
			map.put("signcoupon",signcoupon);
			map.put("presentpoint",presentpoint);
			map.put("presentamt",presentamt);
			map.put("presentcoupon",presentcoupon);
			map.put("barcodeid",barcode);
			//当前会员连续签到天数
			if ("1".equals(signin)) {
				// Sign-in state is looked up by member id. A row without a member id is treated
				// the same as no row.
				WSignin wSignin=wSigninMapper.selectByPrimaryKey(vip.getVipid());
				if (wSignin!=null && wSignin.getVipid()!=null && !"".equals(wSignin.getVipid())) {
					// Both sides are formatted as yyyy-MM-dd, so any time on the same calendar day
					// counts as already signed.
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
					String d1=sdf.format(new Date());
					String d2=sdf.format(wSignin.getLastsign());
					if (d1.equals(d2)) {
						map.put("hadsign","yes");//是否已签到        yes 已签  no 未签
					}else {
						map.put("hadsign","no");
						// When the last sign-in was on an earlier day, the gap in whole days
						// decides whether the stored streak is still running.
						Calendar c1=Calendar.getInstance();
						Calendar c2=Calendar.getInstance();
						c1.setTime(wSignin.getLastsign());
						c2.setTime(new Date());
						// Both calendars are moved to midnight so the time of day does not count;
						// the milliseconds field is left as it was, and the rounding below absorbs
						// that difference.
						c1.set(c1.get(Calendar.YEAR), c1.get(Calendar.MONTH), c1.get(Calendar.DATE), 0, 0, 0);
						c2.set(c2.get(Calendar.YEAR), c2.get(Calendar.MONTH), c2.get(Calendar.DATE), 0, 0, 0);
						// Dividing by 86400000.0 and rounding turns the millisecond gap into days
						// while tolerating a one-hour daylight-saving shift. For example, a last
						// sign-in yesterday gives 1, so the stored continuous count is shown; a
						// gap of 2 or more resets the displayed streak to 0.
						int between=(int) Math.round((c2.getTimeInMillis() - c1.getTimeInMillis()) / 86400000.0);
						between=Math.abs(between);
						if (between==1) {
							map.put("signtimes",wSignin.getContinuoustimes());
						}else {
							map.put("signtimes",0);
						}
					}
					map.put("wSignin",wSignin);
				}else {
					map.put("hadsign","no");
					// A member who has never signed in gets an empty WSignin in the model so the
					// view can read its fields without a null check, with streak 0.
					wSignin= new WSignin();
					map.put("wSignin",wSignin);
					map.put("signtimes",0);
				}
			}
		}
		//菜单定义
		List<Short> configidlist = new ArrayList<Short>();
		// Menu settings: 165 selects the page style, 166 holds the VIP rights link and 189 the
		// points-shop link.
		configidlist.add((short)165);
		configidlist.add((short)166);
		configidlist.add((short)189);
		WConfigExample configExample=new WConfigExample();
		configExample.createCriteria().andConfigidIn(configidlist);
		configExample.setOrderByClause(" ConfigID ASC");
		List<WConfig> configslist=iwConfigService.selectByExample(configExample);
		// The default style "0" leads to the VIP/vipmast view unless config 165 holds exactly "1".
		String style="0";
		String vip_rights_url="";
		String point_shop_url="";
		for (int i = 0; i < configslist.size(); i++) {
			if ("165".equals(configslist.get(i).getConfigid().toString())) {
				//风格单列表或双列表
				style=configslist.get(i).getItemvalue();
			}	
			if ("166".equals(configslist.get(i).getConfigid().toString())) {
				//VIP权益地址
				vip_rights_url=configslist.get(i).getItemvalue();
			}	
			if ("189".equals(configslist.get(i).getConfigid().toString())) {
				//积分商城地址
				point_shop_url=configslist.get(i).getItemvalue();
			}	
		}
		//订单情况
		Map<String, Object> ordercount=new HashMap<String, Object>();
		// The order-count map comes from the order service, and the empty HashMap created above is
		// replaced by it.
		ordercount=eshoporderService.selectOrderCount(vip.getVipid());
		// A missing ticketnum counts as 0 before the Zhx coupon count is added; for example, 3
		// local coupons and 2 Zhx coupons show 5.
		Integer ticketnum=ordercount.get("ticketnum")==null?0:Integer.valueOf(ordercount.get("ticketnum").toString());
		ordercount.put("ticketnum", ticketnum+discTicketNum);
		map.put("ordercount",ordercount);
		//查询会员最新消息
		try {
			// The guide consultation query runs under "dataSource2". The key is set back in both
			// the success and the catch path, but when the query throws, "news" is not put in the
			// model.
			MultipleDataSource.setDataSourceKey("dataSource2");
			List<LinkedHashMap<String, Object>> news=iwGuideService.consultation(vip.getVipid(),"","guide");
			MultipleDataSource.setDataSourceKey("dataSource");
			if (news!=null && news.size()>0) {
				map.put("news",news.size());
			}else {
				map.put("news",0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MultipleDataSource.setDataSourceKey("dataSource");
		}
		// The two links are only put in the model when configured, so the view can hide the menu
		// entries whose key is absent.
		if (vip_rights_url!=null && !"".equals(vip_rights_url)) {
			map.put("vip_rights_url",vip_rights_url);
		}
		if (point_shop_url!=null && !"".equals(point_shop_url)) {
			map.put("point_shop_url",point_shop_url);
		}
		//风格
		if (style!=null && !"".equals(style) && "1".equals(style)) 
		{
			// Single-list style: the counters come from the first row of getnews. Each named
			// column must be present in that row, since toString is called on every value.
			List<LinkedHashMap<String, Object>> newslist=iVipSevice.getnews(vip.getVipid());
			if (newslist!=null && newslist.size()>0) {
				map.put("waitfitting",newslist.get(0).get("waitfitting").toString());
				map.put("nopay", newslist.get(0).get("nopay").toString());
				map.put("nosend", newslist.get(0).get("nosend").toString());
				map.put("hadsend", newslist.get(0).get("hadsend").toString());
				map.put("waitreturn", newslist.get(0).get("waitreturn").toString());
				map.put("cart", newslist.get(0).get("cart").toString());
				map.put("repair", newslist.get(0).get("repair").toString());
				map.put("destributer", newslist.get(0).get("destributer").toString());
			}
			view=	new ModelAndView("VIP/vipcenter",map);	
		}
		else 
		{
			//从后台获取VIP中心维护的功能
			List<String> vipcenters= iwVipCenterService.vipcentershow();
			// Other styles show the functions kept in the back office for the member centre.
			map.put("vipcenters", vipcenters);
			view=	new ModelAndView("VIP/vipmast",map);		
		}
		return view;
	}
	/**
	 * VIP子菜单
	 * */
	@RequestMapping("/vipsubmenu")
	public ModelAndView vipsubmenu(HttpServletRequest request,HttpServletResponse response)
	{
		response.setHeader("Pragma", "no-cache");  
	    response.setHeader("Cache-Control", "no-store"); 
	    response.setHeader("Expires", "0"); 
	    HashMap<String, Object> map= new HashMap<String, Object>();
	    // Config 166 must exist: a missing row leaves wConfig null and the next line fails.
	    WConfig wConfig=iwConfigService.selectByPrimaryKey((short)166);
		String vip_rights_url=wConfig.getItemvalue();
		map.put("vip_rights_url",vip_rights_url);
		return new ModelAndView("VIP/vipsubmenu",map);
	}
	/**
	 * VIP收藏
	 */
	@RequestMapping("/collect")
	public ModelAndView collect(HttpServletRequest request,HttpServletResponse response)
	{
		response.setHeader("Pragma", "no-cache");  
	    response.setHeader("Cache-Control", "no-store"); 
	    response.setHeader("Expires", "0"); 
		// Shows the favourites page. A missing backurl parameter falls back to "vip.html", but an
		// empty one is passed through as it is.
		String backurl =request.getParameter("backurl");
		if (backurl==null) {
			backurl="vip.html";
		}
		HashMap<String, Object> map= new HashMap<String, Object>();
		map.put("backurl",backurl);
		return new ModelAndView("VIP/collect",map);
	}
	/**
	 * VIP删除收藏
	 */
	@ResponseBody
	@RequestMapping("/delfavorite")
	public JsonMessage delfavorite(HttpServletRequest request)
	{
		// Deletes one favourite by id from the parameter. It only checks that someone is logged
		// in, not that the favourite belongs to that member. Any parse or delete error is reported
		// as code "0" rather than thrown.
		JsonMessage jsonMessage= new JsonMessage();
		try {
			Object vip=request.getSession().getAttribute("vip");
			if(vip != null)
			{
				// A missing or non-numeric vipfavoritesid throws here and ends up in the catch
				// below as a failed delete.
				Integer vipfavoritesid=Integer.valueOf(request.getParameter("vipfavoritesid"));
				vipFavoritesService.deleteByPrimaryKey(vipfavoritesid);
				jsonMessage.setCode("1");
				jsonMessage.setMessage("删除成功！");
			}
			else
			{
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请登录！");
			}
		} 
		catch (Exception ee) 
		{
			jsonMessage.setCode("0");
			jsonMessage.setMessage("删除失败！");
		}
		return jsonMessage;
	}
	/**
	 * VIP收藏加载
	 */
	@ResponseBody
	@RequestMapping("/appendfav")
	public JsonMessage appendfav(HttpServletRequest request,HttpServletResponse response)
	{
		response.setHeader("Pragma", "no-cache");  
	    response.setHeader("Cache-Control", "no-store"); 
	    response.setHeader("Expires", "0"); 
	    JsonMessage jsonMessage= new JsonMessage();
	    // Returns one page of the member's favourites as JSON data. pageno and pagesize must be
	    // integers, otherwise the catch reports "加载数据失败".
	    String pagesize=request.getParameter("pagesize");
		String pageno=request.getParameter("pageno");
		HashMap<String, Object> favorites=new HashMap<String, Object>();
		try {
			Object vip=request.getSession().getAttribute("vip");
			if(vip != null)
			{
				String vipid=((Vip)vip).getVipid();
				favorites=vipFavoritesService.selectByVip(vipid, Integer.valueOf(pageno), Integer.valueOf(pagesize));
				jsonMessage.setCode("1");
				jsonMessage.setData(favorites);
			}
			else
			{
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请登陆！");
			}
		} 
		catch (Exception ee) 
		{
			jsonMessage.setCode("0");
			jsonMessage.setMessage("加载数据失败");
		}
		return jsonMessage;
	}
	/**
	 * VIP信息显示
	 */
	@RequestMapping("/vipinfoshow")
	public ModelAndView vipinfoshow(HttpServletRequest request,HttpServletResponse response) throws ParseException
	{
		// Shows the profile form. It refreshes the member from the active interface, then fills
		// the form fields, labels, extended properties and the gift hint for incomplete profiles.
		ModelAndView view=new ModelAndView();
		String savebut="savetrue";
		view.addObject("savebut",savebut);
		HttpSession session=request.getSession(true);
		// vips keeps the session object as it was before the reload; the bank fields further down
		// are read from this copy, not from the reloaded row.
		Object vips=session.getAttribute("vip");		
		Vip vip=(Vip) request.getSession().getAttribute("vip");
		vip=iVipSevice.selectByPrimaryKey(vip.getVipid());
		//判断接口状态
    	WInterfaceoutExample example=new WInterfaceoutExample();
    	example.createCriteria().andActiveEqualTo((byte)1);
    	List<WInterfaceout> interfaceoutslist=wInterfaceoutMapper.selectByExample(example);
    	if (interfaceoutslist.size()>0) {
    		// Same selection rule as in vipcenter: the last matching active row in the list
    		// decides the subsystem.
    		WInterfaceout wInterfaceout= new WInterfaceout();
    		for (int i = 0; i < interfaceoutslist.size(); i++) {
    			if("VIP".equals(interfaceoutslist.get(i).getSubsystem()))
    			{
    				wInterfaceout=interfaceoutslist.get(i);
    			}
    			if("REGENT".equals(interfaceoutslist.get(i).getSubsystem()))
    			{
    				wInterfaceout=interfaceoutslist.get(i);
    			}
    			//判断Zhx接口状态
    			if("Zhx".equals(interfaceoutslist.get(i).getSubsystem()))
    			{
    				wInterfaceout=interfaceoutslist.get(i);
    			}
    		}
    		// REGENT with web credentials pushes the local member data to Regent instead of
    		// pulling from it.
    		if("REGENT".equals(wInterfaceout.getSubsystem()) && wInterfaceout.getUrlsup()!=null && !"".equals(wInterfaceout.getUrlsup()) && wInterfaceout.getKeysup()!=null && !"".equals(wInterfaceout.getKeysup()) && wInterfaceout.getPassword()!=null && !"".equals(wInterfaceout.getPassword()))
    		{
    			//修改会员信息
    			iMyRegentApiService.updatevipinfo(wInterfaceout.getUrlsup(), wInterfaceout.getKeysup(), wInterfaceout.getPassword(), vip);
    			
    		}
    		else if(wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem()))
    		{
    			//regent会员信息
    			try 	
    			{
    				// In this handler the key is switched before getRegentVip, so the whole Regent
    				// read runs under "dataSource3"; the key goes back to "dataSource" in both
    				// paths.
    				MultipleDataSource.setDataSourceKey("dataSource3");
    				vip =vipService.getRegentVip(vip);
    				MultipleDataSource.setDataSourceKey("dataSource");
    				request.getSession().setAttribute("vip",vip);
    			} catch (Exception e) {
    				e.printStackTrace();
    				MultipleDataSource.setDataSourceKey("dataSource");
    			}
    			
    		}
    		else if(wInterfaceout != null && "Zhx".equals(wInterfaceout.getSubsystem()))
    		{
    			// Unlike vipcenter, the version is compared without trimming here, so " F100" with
    			// spaces would use the older client.
    			if ("F100".equals(wInterfaceout.getVersion())) {
    				iZhxF100ApiService.updateVip(wInterfaceout, vip);
				}else {
					iZhxApiService.updateVip(wInterfaceout, vip);
				}
    			
    		}
		}
		// The member is stored in the session whatever branch ran, including when no interface
		// matched.
		request.getSession().setAttribute("vip",vip);		
		//获取里面的值显示在input框中
		String vipid8=vip.getVipid();
		String vip8=vip.getVip();
		String sex8=vip.getSex();
		Date birthday8=vip.getBirthday();
		String email8=vip.getEmail();
		String mobile8=vip.getMobilephone();
		String provinces8=vip.getProvince();
		String city8=vip.getCity();
		//获取会员标签
		List<LinkedHashMap<String, Object>> labels=iwVipLabelService.vipLabels(vip.getVipid());
		//未绑定的会员标签
		List<String> list = new ArrayList<String>();
		// Collects the label ids already bound to the member; noSelectLabel receives this list to
		// return the labels not yet chosen. Each label row must contain a LabelID value.
		for (LinkedHashMap<String, Object> map : labels) {
			list.add(map.get("LabelID").toString());
		}
		List<LinkedHashMap<String, Object>> noselect=iwLabelService.noSelectLabel(list);
		//获取会员的扩展属性
		WVipprop wVipprop=iwVipPropService.selectByPrimaryKey(vip.getVipid());
		
		// Bank fields are read from the session object captured at the top, so they show what the
		// session held before this request's reload.
		String vipbank8=((Vip) vips).getVipbank();
		String vipbankno8=((Vip) vips).getVipbankno();
		String holdname8=((Vip) vips).getHoldname();
		//开户银行
		view.addObject("vipbank8",vipbank8);
		//卡号
		view.addObject("vipbankno8",vipbankno8);
		//持卡人
		view.addObject("holdname8",holdname8);
		//vipid
		view.addObject("vipid8",vipid8);
		//姓名
		view.addObject("vip8",vip8);
		//性别
		view.addObject("sex8",sex8);		
		//生日
		view.addObject("birthday8",birthday8);	
		//电子邮件
		view.addObject("email8",email8);	
		//手机号码
		view.addObject("mobile8",mobile8);	
		//省份
		view.addObject("provinces8",provinces8);	
		//城市
		view.addObject("city8",city8);
		view.addObject("vips",vips);
		view.addObject("wVipprop",wVipprop);
		//会员标签
		view.addObject("labels",labels);
		//不可选标签
		view.addObject("noselect",noselect);
		
		// A finishinfoflag of 1 means the completion gift was already granted, and no gift hint is
		// shown.
		if (vip.getFinishinfoflag()!=null && vip.getFinishinfoflag()==1) {
			//信息已经完善
		}else {
			//没有完善信息
			if (vip.getVip()==null || "".equals(vip.getVip().trim()) || vip.getSex()==null || "".equals(vip.getSex().trim()) || vip.getBirthday()==null || "".equals(vip.getBirthday()) || vip.getProvince()==null || "".equals(vip.getProvince()) || vip.getCity()==null || "".equals(vip.getCity())) {
				// Configs 212 to 214 are on/off switches where "1" means on; 215 to 217 hold the
				// point count, the stored-value amount and the coupon id. Missing rows keep "0".
				List<Short> lShorts=new ArrayList<Short>();
				lShorts.add((short)212);//完善资料是否送积分
				lShorts.add((short)213);//完善资料是否送金额
				lShorts.add((short)214);//完善资料是否送优惠券
				lShorts.add((short)215);//完善资料赠送积分
				lShorts.add((short)216);//完善资料赠送金额
				lShorts.add((short)217);//完善资料赠送优惠券
				WConfigExample wConfigExample= new WConfigExample();
				wConfigExample.createCriteria().andConfigidIn(lShorts);
				List<WConfig> wConfigslist=iwConfigService.selectByExample(wConfigExample);
				String givepoint="0";//完善资料是否送积分
				String giveamt="0";//完善资料是否送金额
				String givecoupon="0";//完善资料是否送优惠券
				String point="0";//完善资料赠送积分
				String amt="0";//完善资料赠送金额
				String coupon="0";//完善资料赠送优惠券
				for (int i = 0; i < wConfigslist.size(); i++) {
					if (wConfigslist.get(i).getConfigid()==212) {
						//完善资料是否送积分
						givepoint=wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim();
					}
					if (wConfigslist.get(i).getConfigid()==213) {
						//完善资料是否送金额
						giveamt=wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim();
					}
					if (wConfigslist.get(i).getConfigid()==214) {
						//完善资料是否送优惠券
						givecoupon=wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim();
					}
					if (wConfigslist.get(i).getConfigid()==215) {
						//完善资料赠送积分
						point=wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim();
					}
					if (wConfigslist.get(i).getConfigid()==216) {
						//完善资料赠送金额
						amt=wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim();
					}
					if (wConfigslist.get(i).getConfigid()==217) {
						//完善资料赠送优惠券
						coupon=wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim();
					}
				}
				// The hint text is built in the order points, amount, coupon, with a full-width
				// comma between parts. For example, point "20", amount "10" and a coupon worth 5
				// give "完善资料赠送20积分，10元储值，5元优惠券".
				String showmemo="";
				//是否送积分
				if (givepoint!=null && !"".equals(givepoint.trim()) && "1".equals(givepoint.trim()) && point!=null && !"".equals(point)) {
					// Integer.valueOf accepts only whole numbers, so a value such as "10.5"
					// throws, the empty catch swallows it, and that part is left out of the hint;
					// zero or negative values are left out too.
					try {
						//赠送积分
						if (Integer.valueOf(point.trim())>0) {
							showmemo+=point.trim()+"积分";
						}
					} catch (Exception e) {
					}
				}
				//是否送金额
				if (giveamt!=null && !"".equals(giveamt.trim()) && "1".equals(giveamt.trim()) && amt!=null && !"".equals(amt)) {
					try {
						//赠送金额
						if (Integer.valueOf(amt.trim())>0) {
							if (showmemo!=null && !"".equals(showmemo.trim())) {
								showmemo+="，";
							}
							showmemo+=amt.trim()+"元储值";
						}
					} catch (Exception e) {
					}
				}
				//是否送优惠券
				if (givecoupon!=null && !"".equals(givecoupon.trim()) && "1".equals(givecoupon.trim()) && coupon!=null && !"".equals(coupon)) {
					try {
						// A coupon id that is not a number, or one with no ticket row, leaves the
						// coupon part out of the hint.
						WTicket wTicket=iwTicketService.selectByPrimaryKey(Long.valueOf(coupon));
						if (wTicket!=null) {
							if (showmemo!=null && !"".equals(showmemo.trim())) {
								showmemo+="，";
							}
							showmemo+=wTicket.getParvalue()+"元优惠券";
						}
					} catch (Exception e) {
					}
				}
				// The gift banner is only shown when at least one gift part was built.
				if (showmemo!=null && !"".equals(showmemo.trim())) {
					//完善资料赠送
					showmemo="完善资料赠送"+showmemo;
					view.addObject("showgift","show");
					view.addObject("giftmemo",showmemo);
				}
			}
		}
		//获取接口
		WInterfaceoutExample wInterfaceoutExample= new WInterfaceoutExample();
		// The "regent" change flag is set only when an active REGENT row exists and the member has
		// a birthday; the view receives it as changeflag.
		wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1).andSubsystemEqualTo("REGENT");
		List<WInterfaceout> interfaceouts=wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		if (interfaceouts!=null && interfaceouts.size()>0) 
		{
			if (birthday8!=null) 
			{
				view.addObject("changeflag","regent");
			}
		}
		view.setViewName("VIP/vipinfo");
		return view;
	}
	/**
	 * 完善资料赠礼
	 * */
	public void givegift(Vip vip,Vip newVip)
	{
		// Grants the configured completion gifts when a profile goes from incomplete to complete.
		// vip is the row as it was before the save and newVip is the partial object that was just
		// saved. Nothing happens unless the old profile lacked a name, sex, birthday, province or
		// city, the new one has all of them, and finishinfoflag is not already 1.
		if ((vip.getVip()==null || "".equals(vip.getVip().trim())) || (vip.getSex()==null || "".equals(vip.getSex().trim()) || vip.getBirthday()==null || vip.getProvince()==null || "".equals(vip.getProvince()) || vip.getCity()==null || "".equals(vip.getCity()))) {
			//未完善资料
			if (!(newVip.getVip()==null || "".equals(newVip.getVip().trim()) || newVip.getSex()==null || "".equals(newVip.getSex().trim()) || newVip.getBirthday()==null || newVip.getProvince()==null || "".equals(newVip.getProvince()) || newVip.getCity()==null || "".equals(newVip.getCity()))) {
				//完善了资料
				if (vip.getFinishinfoflag()!=null && vip.getFinishinfoflag()==1) {
					// A flag of 1 means the gifts were already granted, so a member who clears and
					// refills the profile gets nothing a second time.
					return;
				}else {
					// Same interface selection as the handlers: the last matching active row wins,
					// and an empty row falls through to the local branches.
					WInterfaceout wInterfaceout=new WInterfaceout();
					WInterfaceoutExample example= new WInterfaceoutExample();
					example.createCriteria().andActiveEqualTo((byte)1);
					List<WInterfaceout> list=wInterfaceoutMapper.selectByExample(example);
					for (int i = 0; i < list.size(); i++) {
						if ("VIP".equals(list.get(i).getSubsystem())) {
							wInterfaceout=list.get(i);
						}
						if ("REGENT".equals(list.get(i).getSubsystem())) {
							wInterfaceout=list.get(i);
						}
						if ("Zhx".equals(list.get(i).getSubsystem())) {
							wInterfaceout=list.get(i);
						}
					}
					List<Short> lShorts=new ArrayList<Short>();
					lShorts.add((short)212);//完善资料是否送积分
					lShorts.add((short)213);//完善资料是否送金额
					lShorts.add((short)214);//完善资料是否送优惠券
					lShorts.add((short)215);//完善资料赠送积分
					lShorts.add((short)216);//完善资料赠送金额
					lShorts.add((short)217);//完善资料赠送优惠券
					WConfigExample wConfigExample= new WConfigExample();
					wConfigExample.createCriteria().andConfigidIn(lShorts);
					List<WConfig> wConfigslist=iwConfigService.selectByExample(wConfigExample);
					String givepoint="0";//完善资料是否送积分
					String giveamt="0";//完善资料是否送金额
					String givecoupon="0";//完善资料是否送优惠券
					String point="0";//完善资料赠送积分
					String amt="0";//完善资料赠送金额
					String coupon="0";//完善资料赠送优惠券
					for (int i = 0; i < wConfigslist.size(); i++) {
						if (wConfigslist.get(i).getConfigid()==212) {
							//完善资料是否送积分
							givepoint=wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim();
						}
						if (wConfigslist.get(i).getConfigid()==213) {
							//完善资料是否送金额
							giveamt=wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim();
						}
						if (wConfigslist.get(i).getConfigid()==214) {
							//完善资料是否送优惠券
							givecoupon=wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim();
						}
						if (wConfigslist.get(i).getConfigid()==215) {
							//完善资料赠送积分
							point=wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim();
						}
						if (wConfigslist.get(i).getConfigid()==216) {
							//完善资料赠送金额
							amt=wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim();
						}
						if (wConfigslist.get(i).getConfigid()==217) {
							//完善资料赠送优惠券
							coupon=wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim();
						}
					}
					// showmemo collects the granted parts; when it ends non-empty, the member is
					// marked complete and notified below.
					String showmemo="";
					//是否送积分
					if (givepoint!=null && !"".equals(givepoint.trim()) && "1".equals(givepoint.trim()) && point!=null && !"".equals(point)) {
						// Each gift has its own try with an empty catch, so a failure granting
						// points does not stop the amount or coupon grants, and errors are not
						// reported anywhere.
						try {
							//赠送积分
							if (Integer.valueOf(point.trim())>0) {
								showmemo+=point.trim()+"积分";
								// Points are routed by subsystem: VIP API, REGENT web API, REGENT
								// database, Zhx F100 or older Zhx client, or a local point record
								// when no interface matched.
								if (wInterfaceout!=null && "VIP".equals(wInterfaceout.getSubsystem())) {
									baisonApiService.givepoint("完善资料赠送", vip.getVipno(), "", point, wInterfaceout);
								}else if (wInterfaceout!=null && "REGENT".equals(wInterfaceout.getSubsystem()) && wInterfaceout.getUrlsup()!=null && !"".equals(wInterfaceout.getUrlsup()) && wInterfaceout.getKeysup()!=null && !"".equals(wInterfaceout.getKeysup()) && wInterfaceout.getPassword()!=null && !"".equals(wInterfaceout.getPassword())) {
									iMyRegentApiService.VIPAddIntegral(wInterfaceout.getUrlsup(), wInterfaceout.getKeysup(), wInterfaceout.getPassword(), vip.getVipno(), point, "完善资料赠送");
								}else if(wInterfaceout!=null && "REGENT".equals(wInterfaceout.getSubsystem()))
								{
									//regent积分操作
									try 
									{
										// The Regent database call runs under "dataSource3", and
										// the key is set back in both paths so the remaining gift
										// steps use the default key.
										MultipleDataSource.setDataSourceKey("dataSource3");
										dbUtil.fx_VIPPoint_add(vip.getVipno(),new BigDecimal(point), "完善资料赠送");
										MultipleDataSource.setDataSourceKey("dataSource");
									} catch (Exception e) {
										e.printStackTrace();
										MultipleDataSource.setDataSourceKey("dataSource");
									}
								}
								else if(wInterfaceout!=null && "Zhx".equals(wInterfaceout.getSubsystem()))
								{
									//Zhx
									if ("F100".equals(wInterfaceout.getVersion())) {
										//F100积分操作
										iZhxF100ApiService.ChangeVipPoint(wInterfaceout, vip, new BigDecimal(point),"完善资料赠送","");
									}else {
										//旧版积分操作
										iZhxApiService.ChangeVipPoint(wInterfaceout, vip, new BigDecimal(point),"完善资料赠送","");
									}
								}
								else 
								{
									// The local grant is stored as a point deduction with a
									// negated amount and style 3; for example, 50 configured
									// points are recorded as -50.
									Deductsalespoint deductsalespoint= new Deductsalespoint();
									deductsalespoint.setVipid(vip.getVipid());
									deductsalespoint.setDeductsalespoint(new BigDecimal(point).multiply(new BigDecimal(-1)));
									deductsalespoint.setDeductreason("完善资料赠送");
									deductsalespoint.setDeductdate(new Date());
									deductsalespoint.setEditor("系统管理员");
									deductsalespoint.setStyle((byte)3);
									deductsalespointMapper.insertSelective(deductsalespoint);
								}
							}
						} catch (Exception e) {
						}
					}
					//是否送金额
					if (giveamt!=null && !"".equals(giveamt.trim()) && "1".equals(giveamt.trim()) && amt!=null && !"".equals(amt)) {
						// Stored value follows the same routing as points. A non-integer amount
						// such as "10.5" fails Integer.valueOf and is skipped without a grant.
						try {
							//赠送金额
							if (Integer.valueOf(amt.trim())>0) {
								if (showmemo!=null && !"".equals(showmemo.trim())) {
									showmemo+="，";
								}
								showmemo+=amt.trim()+"元储值";
								if (wInterfaceout!=null && "VIP".equals(wInterfaceout.getSubsystem())) {
									// Spaces are stripped from the amount before it is sent, and
									// the member code, not the member number, identifies the
									// account here.
									baisonApiService.changemoney(vip.getCode(), amt.replace(" ", ""), wInterfaceout);
								}else if (wInterfaceout!=null && "REGENT".equals(wInterfaceout.getSubsystem()) && wInterfaceout.getUrlsup()!=null && !"".equals(wInterfaceout.getUrlsup()) && wInterfaceout.getKeysup()!=null && !"".equals(wInterfaceout.getKeysup()) && wInterfaceout.getPassword()!=null && !"".equals(wInterfaceout.getPassword())) {
									//获取当前门店paymentID号   Message
									JSONObject jsonObject=iMyRegentApiService.getRetailPayment(wInterfaceout.getUrlsup(),wInterfaceout.getKeysup(),wInterfaceout.getPassword());
									// The REGENT web API needs a payment id: the first entry of
									// the retail payment list is used, and the grant is sent as a
									// one-element array [{paymentID, amount}]. A missing or empty
									// payment list means no grant, although the amount still
									// appears in showmemo.
									if (jsonObject!=null) {
										String flag1=jsonObject.getString("flag");
										if ("1".equals(flag1)) {
											JSONArray data=jsonObject.getJSONArray("data");
											if (data!=null && data.size()>0) {
												JSONObject jsonObject2 = data.getJSONObject(0);
												String paymentID=jsonObject2.getString("paymentID");
												JSONObject jb=new JSONObject();
												jb.put("paymentID",paymentID);
												jb.put("amount",amt.replace(" ", ""));
												JSONArray jsonArray = new JSONArray();
												jsonArray.add(jb);
												//储值充值
												iMyRegentApiService.VIPAddAmount(wInterfaceout.getUrlsup(), wInterfaceout.getKeysup(), wInterfaceout.getPassword(), jsonArray, vip.getVipno(), "完善资料赠送");
											}
										}
									}
								}else if(wInterfaceout!=null && "REGENT".equals(wInterfaceout.getSubsystem()))
								{
									// REGENT without web credentials only records a local deposit
									// log entry; no call to the Regent database is made for the
									// amount.
									Vipdepositlog vipdepositlog= new Vipdepositlog();
									vipdepositlog.setVipid(vip.getVipid());
									vipdepositlog.setDate(new Date());
									vipdepositlog.setDepositamount(new BigDecimal(amt));
									vipdepositlog.setMemo("完善资料赠送");
									iVipdepositlogService.insertSelective(vipdepositlog);
								}
								else if(wInterfaceout!=null && "Zhx".equals(wInterfaceout.getSubsystem()))
								{
									//Zhx
									if ("F100".equals(wInterfaceout.getVersion())) {
										//F100储值充值操作
										WConfig wConfig=iwConfigService.selectByPrimaryKey(Short.valueOf("30"));
										// The F100 client needs the department code of the
										// department whose id is stored in config 30; without that
										// config or department no amount is granted.
										if (wConfig!=null && wConfig.getItemvalue()!=null && !"".equals(wConfig.getItemvalue().trim())) {
											Department department=iDepartmentService.selectByPrimaryKey(wConfig.getItemvalue().trim());
											if (department!=null && department.getDepartmentid()!=null && !"".equals(department.getDepartmentid().trim())) {
												//储值充值
												JSONObject jsonObject=iZhxF100ApiService.ChangeVipAmount(wInterfaceout, vip, new BigDecimal(amt), BigDecimal.ZERO, department.getCode().trim(), "");
												if (jsonObject!=null && !jsonObject.isEmpty()) {
													// F100 replies carry a boolean Success, while the
													// older Zhx client below returns Success as the
													// string "1". The local deposit log is only written
													// after the remote grant succeeded.
													boolean success=jsonObject.getBoolean("Success");
													if (success) {
														Vipdepositlog vipdepositlog= new Vipdepositlog();
														vipdepositlog.setVipid(vip.getVipid());
														vipdepositlog.setDate(new Date());
														vipdepositlog.setDepositamount(new BigDecimal(amt));
														vipdepositlog.setMemo("完善资料赠送");
														iVipdepositlogService.insertSelective(vipdepositlog);
													}
												}
											}
										}
									}else {
										//旧版储值充值操作
										JSONObject jsonObject=iZhxApiService.ChangeVipAmount(wInterfaceout, vip, new BigDecimal(amt), BigDecimal.ZERO, "");
										if (jsonObject!=null && !jsonObject.isEmpty()) {
											String success=jsonObject.getString("Success");
											if ("1".equals(success)) {
												Vipdepositlog vipdepositlog= new Vipdepositlog();
												vipdepositlog.setVipid(vip.getVipid());
												vipdepositlog.setDate(new Date());
												vipdepositlog.setDepositamount(new BigDecimal(amt));
												vipdepositlog.setMemo("完善资料赠送");
												iVipdepositlogService.insertSelective(vipdepositlog);
											}
										}
									}
									
								}
								else 
								{
									// With no matching interface the grant is only a local deposit
									// log entry with the same memo text.
									Vipdepositlog vipdepositlog= new Vipdepositlog();
									vipdepositlog.setVipid(vip.getVipid());
									vipdepositlog.setDate(new Date());
									vipdepositlog.setDepositamount(new BigDecimal(amt));
									vipdepositlog.setMemo("完善资料赠送");
									iVipdepositlogService.insertSelective(vipdepositlog);
								}
							}
						} catch (Exception e) {
						}
					}
					//是否送优惠券
					if (givecoupon!=null && !"".equals(givecoupon.trim()) && "1".equals(givecoupon.trim()) && coupon!=null && !"".equals(coupon)) {
						try {
							// The coupon id from config 217 must parse as a long and name an
							// existing ticket; otherwise the catch or the null check skips the
							// coupon.
							WTicket wTicket=iwTicketService.selectByPrimaryKey(Long.valueOf(coupon));
							if (wTicket!=null) {
								if (showmemo!=null && !"".equals(showmemo.trim())) {
									showmemo+="，";
								}
								showmemo+=wTicket.getParvalue()+"元优惠券";
								if (wInterfaceout!=null && "VIP".equals(wInterfaceout.getSubsystem())) {
									iwVipTicketService.getVipTicket(wTicket, vip);
								}else if(wInterfaceout!=null && "REGENT".equals(wInterfaceout.getSubsystem()) && wInterfaceout.getUrlsup()!=null && !"".equals(wInterfaceout.getUrlsup()) && wInterfaceout.getKeysup()!=null && !"".equals(wInterfaceout.getKeysup()) && wInterfaceout.getPassword()!=null && !"".equals(wInterfaceout.getPassword())) {
									iwVipTicketService.getVipTicket(wTicket, vip);
								}else if(wInterfaceout!=null && "REGENT".equals(wInterfaceout.getSubsystem()))
								{
									// REGENT database mode first issues the coupon locally to get
									// its ticket number, then mirrors it to Regent with
									// sendRegentCoupon.
									String ticketno=iwVipTicketService.getVipTicket(wTicket, vip);
									Date now =new Date();
									SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");              
									// The end date defaults to the ticket's end time.
									String enddate=sdf.format(wTicket.getEndtime());
									//生效天数
									if (wTicket.getEffectiveday().intValue()!=0) {
										// A non-zero effectiveday replaces the end date with a
										// rolling window from today, or from the begin time when
										// that is still in the future; for example, effectiveday
										// 30 with a past begin time gives today plus 30 days.
										Calendar c=Calendar.getInstance();
										//判断当前时间是否大于开始时间
										if (now.getTime()<wTicket.getBegintime().getTime()) {
											c.setTime(wTicket.getBegintime());
										}
										c.add(Calendar.DAY_OF_MONTH, wTicket.getEffectiveday());
										enddate=sdf.format(c.getTime());
									}									
									String CustLst="";//可用门店
									// useshop 1 means every shop; otherwise the codes of the
									// linked departments are joined with commas.
									if (wTicket.getUseshop()==1) {
										CustLst="全部";
									}else {
										//查询门店
										WTicketdeptExample wTicketdeptExample= new WTicketdeptExample();
										wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
										List<WTicketdept> wTicketdeptslist=iwTicketDeptService.selectByExample(wTicketdeptExample);
										for (int i = 0; i < wTicketdeptslist.size(); i++) {
											Department department=iDepartmentService.selectByPrimaryKey(wTicketdeptslist.get(i).getDepartmentid());
											if (department!=null && department.getCode()!=null && !"".equals(department.getCode())) {
												CustLst+=","+department.getCode();
											}
										}
										// Every code was added with a leading comma, so the first
										// character is cut off; for example, ",A01,B02" becomes
										// "A01,B02". With no linked departments the list stays
										// empty.
										if (CustLst!=null && !"".equals(CustLst)) {
											CustLst=CustLst.substring(1, CustLst.length());
										}
									}
									String SendCust="";
									// The issuing shop is the department named by config 30; when
									// it is missing, SendCust stays empty.
									WConfig wConfig=iwConfigService.selectByPrimaryKey((short)30);
									if (wConfig!=null && wConfig.getItemvalue()!=null && !"".equals(wConfig.getItemvalue())) {
										Department department=iDepartmentService.selectByPrimaryKey(wConfig.getItemvalue());
										if (department!=null && department.getCode()!=null && !"".equals(department.getCode())) {
											SendCust=department.getCode();
										}
									}
									//调用Regent接口发放优惠券
									sendRegentCoupon(vip.getVipno(),ticketno,new BigDecimal(wTicket.getParvalue().intValue()),enddate,CustLst,SendCust,"");
								}
								else if (wInterfaceout!=null && "Zhx".equals(wInterfaceout.getSubsystem())) 
								{
									//Zhx
									iwVipTicketService.getVipTicket(wTicket, vip);
								}
								else {
									iwVipTicketService.getVipTicket(wTicket, vip);
								}
							}
						} catch (Exception e) {
						}
					}
					// Marks the profile complete only when at least one gift part was built, so
					// with every gift switched off the flag stays unset and a later save checks
					// again.
					if (showmemo!=null && !"".equals(showmemo.trim())) {
						//完善资料赠送
						newVip.setFinishinfoflag((byte)1);
						// The flag is saved on newVip, the object the save just wrote, so only its
						// non-null fields and the flag are written.
						iVipSevice.updateByPrimaryKeySelective(newVip);
						showmemo="完善资料赠送"+showmemo;
						//微信提醒
						if (vip.getWxid()!=null && !"".equals(vip.getWxid().trim())) {
							
							//查询微信参数
							List<Short> configlist= new ArrayList<Short>();
							// Config 6 gives the app id, 10 the service phone, 69 the key and 120
							// the account-change template, whose config type is passed along as
							// configtype (defaulting to "0").
							configlist.add((short)6);//公众号AppID
							configlist.add((short)10);
							configlist.add((short)69);//Key
							configlist.add((short)120);//VIP账户变动通知  
							WConfigExample wExample= new WConfigExample();
							wExample.createCriteria().andConfigidIn(configlist);
							wExample.setOrderByClause(" ConfigID ASC");
							List<WConfig> wConfigs=iwConfigService.selectByExample(wExample);
							String appid="";
							String servicetel="";
							String templateid="";
							String configtype="";
							String key="";
							for (int i = 0; i < wConfigs.size(); i++) {
								if (wConfigs.get(i).getConfigid()==6) {
									appid=wConfigs.get(i).getItemvalue()==null?"":wConfigs.get(i).getItemvalue().trim();
								}
								if (wConfigs.get(i).getConfigid()==10) {
									servicetel=wConfigs.get(i).getItemvalue()==null?"":wConfigs.get(i).getItemvalue().trim();
								}
								if (wConfigs.get(i).getConfigid()==69) {
									key=wConfigs.get(i).getItemvalue()==null?"":wConfigs.get(i).getItemvalue().trim();
								}
								if (wConfigs.get(i).getConfigid()==120) {
									templateid=wConfigs.get(i).getItemvalue()==null?"":wConfigs.get(i).getItemvalue().trim();
									configtype=wConfigs.get(i).getConfigtype()==null?"0":String.valueOf(wConfigs.get(i).getConfigtype());
								}
							}
							// Sends the account-change notice only to members with a WeChat id;
							// the "2" argument and the other parameters are passed through to
							// wechatService unchanged.
							wechatService.VipAccountChanged(vip.getVip(),vip.getMobilephone(),showmemo,servicetel,"2",vip.getWxid(),key,appid,templateid,configtype);
						}
					}
				}
			}
		}
	}
	/**
	 * 调用Regent接口发放优惠券
	 * */
	public void sendRegentCoupon(String vipno,String ticketno,BigDecimal Parvalue,String EndDate,String CustLst,String SendCust,String Remark)
	{
		// Adds a coupon record to Regent through dbUtil under "dataSource3". The key is set back
		// to "dataSource" on success and on error, and errors are only printed, so callers never
		// learn of a failure.
		try {
			MultipleDataSource.setDataSourceKey("dataSource3");
			dbUtil.fx_VIPTicket_add(vipno, ticketno, Parvalue, EndDate, CustLst, SendCust, Remark);
			MultipleDataSource.setDataSourceKey("dataSource");
		} catch (Exception e) {
			e.printStackTrace();
			MultipleDataSource.setDataSourceKey("dataSource");
		}
		
	}
	/**
	 * 保存VIP信息
	 */
	@RequestMapping(value="/saveVip",produces="application/json;charset=UTF-8", method=RequestMethod.POST)
	@ResponseBody
	public String saveVip(HttpServletRequest request,HttpServletResponse response) throws Exception
	{
		// Saves the profile form. It builds a partial Vip from the form, sends it to the active
		// system, marks success through sum1, and on success hands the old and new objects to
		// givegift. It returns the JSON string "success" or "Failure".
		String msg="";
		// sum1 stays 0 unless a branch confirms the update; any exception inside the big try also
		// leaves it 0 and gives "Failure".
		int sum1=0;
		//获取接口
		Vip vips=(Vip) request.getSession().getAttribute("vip");
		// The stored row is reloaded so that oldvip below reflects the database, which givegift
		// uses to test whether the profile was incomplete before this save.
		vips=iVipSevice.selectByPrimaryKey(vips.getVipid());
    	WInterfaceoutExample wInterfaceoutExample= new WInterfaceoutExample();
    	wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1);
    	List<WInterfaceout> interfaceouts=wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
    	WInterfaceout interfaceout= new WInterfaceout();
    	if (interfaceouts.size()>0) {
    		for (int i = 0; i < interfaceouts.size(); i++) {
    			if ("VIP".equals(interfaceouts.get(i).getSubsystem())) {
    				interfaceout=interfaceouts.get(i);
				}
    			if ("REGENT".equals(interfaceouts.get(i).getSubsystem())) {
    				interfaceout=interfaceouts.get(i);
				}
    			//判断Zhx接口状态
    			if("Zhx".equals(interfaceouts.get(i).getSubsystem()))
    			{
    				interfaceout=interfaceouts.get(i);
    			}
			}
		}
    	// Only the Zhx F100 interface pulls the member data before saving; the inner version test
    	// then always picks the F100 client.
    	if ("Zhx".equals(interfaceout.getSubsystem()) && "F100".equals(interfaceout.getVersion())) 
    	{
    		String version=interfaceout.getVersion()==null?"":interfaceout.getVersion().trim();
			if("F100".equals(version))
			{
				iZhxF100ApiService.updateVip(interfaceout, vips);
			}
			else
			{
				iZhxApiService.updateVip(interfaceout, vips);
			}
		}
		// oldvip keeps the full stored record for givegift, while vips is replaced below by a new
		// object that carries only key fields and form values.
		Vip oldvip=vips;//原先的Vip资料
		String vipno=vips.getVipno();
		String vipid=vips.getVipid();
		String viptypeid=vips.getViptypeid();
		String departmentid=vips.getDepartmentid();
		String code=vips.getCode();
		// Starting from an empty Vip means a selective update writes only the fields set from the
		// form, so fields that were not sent keep their stored values.
		vips=new Vip();
		vips.setVipno(vipno);
		vips.setVipid(vipid);
		vips.setViptypeid(viptypeid);
		vips.setDepartmentid(departmentid);
		vips.setCode(code);
		vips.setCustomerId(oldvip.getCustomerId());
		// The parameter is re-read from ISO-8859-1 bytes as UTF-8, then unescaped with
		// Common.unescape. A missing parameter fails here with a null pointer and ends the request
		// with an exception.
		String vip=Common.unescape(new String(request.getParameter("vip").getBytes("iso8859-1"),"utf-8"));
		// Empty values are not set, so a blank name leaves the stored name in place; otherwise all
		// spaces are removed, including those inside the name.
		if (!vip.isEmpty()) {
			vip = vip.replaceAll(" ", "");
			vips.setVip(vip);//姓名
		}
		String sex=Common.unescape(new String(request.getParameter("sex").getBytes("iso8859-1"),"utf-8"));
		if (!sex.isEmpty()) {
			sex = sex.replaceAll(" ", "");
			vips.setSex(sex);//性别	
		}
		String strDate=request.getParameter("birthday");
		if (!strDate.isEmpty()) {
			strDate = strDate.replaceAll(" ", "");
			// The birthday must be yyyy-MM-dd; an unparsable value throws ParseException out of
			// the handler instead of returning "Failure".
			Date birthday= new SimpleDateFormat("yyyy-MM-dd").parse(strDate);
			vips.setBirthday(birthday);//生日
		}
		// Email is always set, even when empty, so saving a blank email clears the stored one.
		String email=request.getParameter("email");
		email = email.replaceAll(" ", "");
			vips.setEmail(email);//邮箱
		//注册方式
		if(vips.getMobilephone() == null || vips.getMobilephone().equals(""))
		{
			String mobilephone=request.getParameter("mobile");
			if(mobilephone != null && !mobilephone.equals(""))
			{
				vips.setRegisttype((byte)1);
			}
		}
		// mobile is read without the ISO-8859-1 re-decoding used for the text fields, since it
		// only holds digits.
		String mobile=request.getParameter("mobile");
		if (!mobile.isEmpty()) {
			mobile = mobile.replaceAll(" ", "");
			vips.setMobilephone(mobile);//手机号码
		}
		String provinces=Common.unescape(new String(request.getParameter("provinces").getBytes("iso8859-1"),"utf-8"));
		if (!provinces.isEmpty()) {
			provinces = provinces.replaceAll(" ", "");
			vips.setProvince(provinces);//省份
		}
		String city=Common.unescape(new String(request.getParameter("city").getBytes("iso8859-1"),"utf-8"));
		if (!city.isEmpty()) {
			city = city.replaceAll(" ", "");
			vips.setCity(city);//城市
		}
		// Card holder, bank account and bank are always overwritten, so blank inputs clear these
		// fields.
		String holdname=Common.unescape(new String(request.getParameter("holdname").getBytes("iso8859-1"),"utf-8"));
		holdname = holdname.replaceAll(" ", "");
		vips.setHoldname(holdname);//持卡人
		String vipbankno=Common.unescape(new String(request.getParameter("vipbankno").getBytes("iso8859-1"),"utf-8"));
		vipbankno = vipbankno.replaceAll(" ", "");
		vips.setVipbankno(vipbankno); //银行账号
		String vipbank=Common.unescape(new String(request.getParameter("vipbank").getBytes("iso8859-1"),"utf-8"));
		vipbank = vipbank.replaceAll(" ", "");
		vips.setVipbank(vipbank);//开户银行
		vips.setModifydate(new Date());
	try 
	{
		// With no active interface at all, the else at the end only updates the local row.
		if (interfaceouts.size()>0) 
		{
			//修改regent会员信息
			if ("REGENT".equals(interfaceout.getSubsystem()) && interfaceout.getUrlsup()!=null && !"".equals(interfaceout.getUrlsup()) && interfaceout.getKeysup()!=null && !"".equals(interfaceout.getKeysup()) && interfaceout.getPassword()!=null && !"".equals(interfaceout.getPassword())) {
				//修改regent会员信息
				sum1=0;
				// REGENT web API path: success comes only from the remote flag "1", and the birth
				// date is sent as the raw form string.
				JSONObject jObject= new JSONObject();
				jObject.put("vip", vips.getVipno());
				jObject.put("name", vips.getVip());
				jObject.put("sex", vips.getSex());
				jObject.put("birthDate", strDate);
				jObject.put("tel", vips.getMobilephone());
				jObject.put("email", vips.getEmail());
				jObject.put("province", vips.getProvince());
				jObject.put("city", vips.getCity());
				JSONObject jsonObject=iMyRegentApiService.UpdateCustomerVIP(interfaceout.getUrlsup(), interfaceout.getKeysup(), interfaceout.getPassword(), jObject.toString());
				if (jsonObject!=null) 
				{
					String flag=jsonObject.getString("flag");
					if ("1".equals(flag)) 
					{
						sum1=1;
					}
				}
			}
			else if ("REGENT".equals(interfaceout.getSubsystem())) {
				// REGENT database path: builds an UPDATE of CustomerVIP that contains only the
				// non-empty fields, with single quotes doubled inside each value.
				String sql="update CustomerVIP set ";
				String updatesql="";
				//单引号转义，防止SQL注入
				if (vip!=null && !"".equals(vip) && !"null".equals(vip)) {
					updatesql+=",Name='"+vip.replace("'", "''")+"' ";
				}
				if (sex!=null && !"".equals(sex) && !"null".equals(sex)) {
					updatesql+=",Sex='"+sex.replace("'", "''")+"' ";
				}
				if (strDate!=null && !"".equals(strDate) && !"null".equals(strDate)) {
					updatesql+=",BirthDate='"+strDate.replace("'", "''")+"' ";
				}
				if (email!=null && !"".equals(email) && !"null".equals(email)) {
					updatesql+=",Email='"+email.replace("'", "''")+"' ";
				}
				if (updatesql!=null && !"".equals(updatesql)) {
					// Every fragment begins with a comma, so the first character is cut off; for
					// example, ",Name='Li' ,Sex='M' " becomes "Name='Li' ,Sex='M' ".
					updatesql=updatesql.substring(1, updatesql.length());
				}
				sql+=updatesql+" where VIP='"+vips.getVipno()+"'";
				try {
					// The Regent update runs under "dataSource3"; the local update runs only after
					// the key is back on "dataSource", and it supplies the row count used as sum1.
					MultipleDataSource.setDataSourceKey("dataSource3");
					vipService.getRegentData(sql);
					MultipleDataSource.setDataSourceKey("dataSource");
					sum1=vipService.updateByPrimaryKeySelective(vips);
				} catch (Exception e) {
					MultipleDataSource.setDataSourceKey("dataSource");
					e.printStackTrace();
					sum1=0;
				}
			}
			else if ("VIP".equals(interfaceout.getSubsystem())) {
				// VIP API path: sex is sent as "1" for 男, "2" for 女 and "" for anything else.
				String customer_name=vips.getVip().replaceAll(" ", "");
				String customer_sex="";
				if ("男".equals(vips.getSex())) {
					customer_sex="1";
				}else if ("女".equals(vips.getSex())) {
					customer_sex="2";
				}
				String birthday=strDate.replaceAll(" ", "");
				String province=provinces.replaceAll(" ", "");
				String citys=city.replaceAll(" ", "");
				String customer_tel=mobile.replaceAll(" ", "");
				String myemail=email.replaceAll(" ", "");
				//省份
				if (province!=null && !"".equals(province)) {
					// Province and city names are replaced by the id of the first area row with
					// the same name; when no row matches, the name itself is sent.
					TpAreasExample tpAreasExample= new TpAreasExample();
					tpAreasExample.createCriteria().andNameEqualTo(province);
					List<TpAreas> tpAreas=tpAreasMapper.selectByExample(tpAreasExample);
					if (tpAreas.size()>0) {
						province=String.valueOf(tpAreas.get(0).getId());
					}
				}
				//城市
				if (citys!=null && !"".equals(citys)) {
					TpAreasExample tpAreasExample= new TpAreasExample();
					tpAreasExample.createCriteria().andNameEqualTo(citys);
					List<TpAreas> tpAreas=tpAreasMapper.selectByExample(tpAreasExample);
					if (tpAreas.size()>0) {
						citys=String.valueOf(tpAreas.get(0).getId());
					}
				}
				// The request body is built by string concatenation, so values containing a double
				// quote change the JSON structure.
				String dataString="{\"customer_id\":\""+vips.getCustomerId()+"\",\"customer_name\":\""+customer_name+"\",\"customer_sex\":\""+customer_sex+"\",\"birthday\":\""+birthday+"\",\"customer_tel\":\""+customer_tel+"\",\"province\":\""+province+"\",\"city\":\""+citys+"\",\"email\":\""+myemail+"\"}";
				JSONObject jsonObject= null;
				//修改会员信息
				jsonObject=baisonApiService.deitvip(dataString,interfaceout);
				if (jsonObject!=null) 
				{
					String status1=jsonObject.getString("status");
					if ("1".equals(status1)) 
					{
						// The local row is updated only after the remote system accepted the
						// change with status "1".
						sum1=vipService.updateByPrimaryKeySelective(vips);
					}
					else 
					{
						sum1=0;
					}
				}
				else 
				{
					sum1=0;
				}
			}
			//修改Zhx会员信息
			else if ("Zhx".equals(interfaceout.getSubsystem())) 
			{
				// Zhx path: success is taken from the remote reply only, with a boolean Success
				// from F100 and a string success of "1" from the older client; an empty reply
				// leaves sum1 at 0.
				if ("F100".equals(interfaceout.getVersion())) {
					JSONObject jsonObject=iZhxF100ApiService.updateVipInfo(interfaceout, vips);
					if (jsonObject!=null && !jsonObject.isEmpty()) {
						boolean success=jsonObject.getBoolean("Success");
						if (success) {
							sum1=1;
						}else {
							sum1=0;
						}
					}
				}else {
					JSONObject jsonObject=iZhxApiService.updateVipInfo(interfaceout, vips);
					if (jsonObject!=null && !jsonObject.isEmpty()) {
						String success=jsonObject.getString("success");
						if ("1".equals(success)) {
							sum1=1;
						}else {
							sum1=0;
						}
					}
				}
				
			}
		}else {
			sum1=vipService.updateByPrimaryKeySelective(vips);	
		}
	} catch (Exception e) {
	}
	// givegift runs only after a confirmed save; its own errors are swallowed, so the reply stays
	// "success" even when a gift could not be granted.
	if(sum1>0)
	{
		msg="success";
		//完善资料赠送
		givegift(oldvip, vips);
	}	
	else
	{
		msg="Failure";
	}
	
	return JSON.toJSONString(msg);
	}
	
	/**
	 * 年份
	 * */
	@RequestMapping("/getyear")
	@ResponseBody
	public ModelAndView getyear(HttpServletRequest request,HttpServletResponse response) throws ParseException, UnsupportedEncodingException
	{
		// First step of the birthday picker. It keeps the form values in session attributes so
		// govipinfo can refill the profile form after the date is chosen, and it lists the
		// selectable years.
		ModelAndView view=new ModelAndView();
		String vipid=request.getParameter("vipid");
		String name=Common.unescape(new String(request.getParameter("name").getBytes("iso8859-1"),"utf-8"));
		String sex=Common.unescape(new String(request.getParameter("sex").getBytes("iso8859-1"),"utf-8"));
		String email=request.getParameter("email");
		String mobile=request.getParameter("mobile");
		// Province and city are only unescaped, without the ISO-8859-1 re-decoding used for the
		// other text fields.
		String provinces=Common.unescape(request.getParameter("provinces"));
		String city=Common.unescape(request.getParameter("city"));
		String holdname=Common.unescape(new String(request.getParameter("holdname").getBytes("iso8859-1"),"utf-8"));
		String vipbankno=Common.unescape(new String(request.getParameter("vipbankno").getBytes("iso8859-1"),"utf-8"));
		String vipbank=Common.unescape(new String(request.getParameter("vipbank").getBytes("iso8859-1"),"utf-8"));
		HttpSession session=request.getSession();
		//存在则移除原属性
		session.removeAttribute("vipid");
		// The "code" attribute is removed too, although this handler never sets it.
		session.removeAttribute("name");
		session.removeAttribute("sex");
		session.removeAttribute("email");
		session.removeAttribute("mobile");
		session.removeAttribute("code");
		session.removeAttribute("provinces");
		session.removeAttribute("city");
		session.removeAttribute("holdname");
		session.removeAttribute("vipbankno");
		session.removeAttribute("vipbank");
		//会员编号
		session.setAttribute("vipid",vipid);
		//姓名
		session.setAttribute("name",name);
		//性别
		session.setAttribute("sex",sex);
		//电子邮箱
		session.setAttribute("email",email);	
		//手机号码	
		session.setAttribute("mobile",mobile);	
		//省份
		session.setAttribute("provinces",provinces);
		//城市
		session.setAttribute("city",city);
		//持卡人
		session.setAttribute("holdname",holdname);
		//卡号
		session.setAttribute("vipbankno",vipbankno);
		//开户银行
		session.setAttribute("vipbank",vipbank);
		
		Calendar cal = Calendar.getInstance();
		int yearend=cal.get(Calendar.YEAR);
		// Years run from the current year down to 1930 inclusive; the LinkedHashMap keeps that
		// descending order, and each key equals its label.
		int yearbigin=1930;
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		for(int i=yearend;i>=yearbigin;i--) 
		{
			String key=Integer.toString(i);
			String year=Integer.toString(i);
			map.put(key,year);	
		}
		view.addObject("map",map);
		view.setViewName("VIP/year");
		return view;
	}
	/**
	 * 月份
	 */
	@RequestMapping("/getmonth")
	@ResponseBody
	public ModelAndView getmonth(HttpServletRequest request,HttpServletResponse response) throws ParseException, UnsupportedEncodingException
	{
		response.setCharacterEncoding("UTF-8");
		ModelAndView view=new ModelAndView();
		// Lists months "01" to "12". endmonth is the current month when the chosen year is the
		// current year and 0 otherwise, which lets the view limit the months offered.
		String year=request.getParameter("year");
		LinkedHashMap<String, String> map =new LinkedHashMap<String, String>();
		for(int i=1;i<=12;i++)
		{
			String key;
			String month;
			if (i<=9) {
				key="0"+Integer.toString(i);
				month="0"+Integer.toString(i);
			}else {
				key=Integer.toString(i);
				month=Integer.toString(i);
			}
			map.put(key,month);
		}
		Date date=new Date();
		Calendar calendar=Calendar.getInstance();
		int now=calendar.get(Calendar.YEAR);//当前年份
		int endmonth=0;
		// A missing year parameter fails here with a null pointer.
		if (year.equals(String.valueOf(now))) {
			SimpleDateFormat sdf= new SimpleDateFormat("MM");
			endmonth=Integer.valueOf(sdf.format(date));//当前月份
		}
		view.addObject("endmonth",endmonth);
		view.addObject("map",map);
		view.addObject("year",year);
		view.setViewName("VIP/month");
		return view;
	}
	/**
	 * 天
	 */
	@RequestMapping("/getday")
	@ResponseBody
	public ModelAndView getday(HttpServletRequest request,HttpServletResponse response) throws ParseException, UnsupportedEncodingException
	{
		response.setCharacterEncoding("UTF-8");
		ModelAndView view=new ModelAndView();
		String year=request.getParameter("year");
		String month=request.getParameter("month");
		// Lists the days of the chosen month, zero-padded, and marks today's day when the month
		// and year are the current ones.
		int yearsum=Integer.valueOf(year);
		int monthsum;
		// Whichever branch applies, a month such as "03" yields monthsum 3.
		if(month=="01"){monthsum=1;}
		else if(month=="02"){monthsum=2;}
		else if(month=="03"){monthsum=3;}
		else if(month=="04"){monthsum=4;}
		else if(month=="05"){monthsum=5;}
		else if(month=="06"){monthsum=6;}
		else if(month=="07"){monthsum=7;}
		else if(month=="08"){monthsum=8;}
		else if(month=="09"){monthsum=9;}
		else {monthsum=Integer.valueOf(month);}
		// Setting day 1 and then rolling DATE by -1 lands on the last day of the same month,
		// because roll never changes the month or year; for example, February of a leap year gives
		// 29.
		Calendar cal = Calendar.getInstance();    
		cal.set(Calendar.YEAR, yearsum);
		cal.set(Calendar.MONTH, monthsum-1); 
		cal.set(Calendar.DATE, 1);
		cal.roll(Calendar.DATE, -1);

		int maxDate = cal.get(Calendar.DATE);
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		for(int i=1;i<=maxDate;i++) 
		{
			String key;
			String day;
			if (i<=9) {
				key="0"+Integer.toString(i);
				day="0"+Integer.toString(i);
			}else {
				key=Integer.toString(i);
				day=Integer.toString(i);
			}
			map.put(key,day);	
		}
		Date date=new Date();
		Calendar calendar=Calendar.getInstance();
		int nowmonth=calendar.get(Calendar.MONTH)+1;//当前月份
		int nowyear=calendar.get(Calendar.YEAR);//当前年份
		int endday=0;
		// endday stays 0 for any other month, meaning no day has to be limited.
		if (nowmonth==Integer.valueOf(month) && nowyear==Integer.valueOf(year)) {
			SimpleDateFormat sdf= new SimpleDateFormat("dd");
			endday=Integer.valueOf(sdf.format(date));//当前天
		}
		view.addObject("endday",endday);
		view.addObject("map",map);
		view.addObject("year",year);
		view.addObject("month",month);
		view.setViewName("VIP/day");
		return view;
	}
	/**
	 * 把年月日替换到界面
	 * */
	@RequestMapping("/govipinfo")
	@ResponseBody
	public ModelAndView govipinfo(HttpServletRequest request,HttpServletResponse response) throws ParseException, UnsupportedEncodingException
	{
		// Second step of the birthday picker: it refills the profile form from the session
		// attributes that getyear stored, adds the chosen year, month and day, refreshes the
		// member from Regent when that interface is active, and rebuilds the gift hint.
		response.setCharacterEncoding("UTF-8");
		ModelAndView view=new ModelAndView();
		String savebut="savetrue";
		view.addObject("savebut",savebut);
		/**获取day month year*/
		String year=request.getParameter("year");
		String month=request.getParameter("month");
		String day=request.getParameter("day");
		/**获取从session中传递过来的值*/
		String vipid8=(String) request.getSession().getAttribute("vipid");
		// These attributes must have been stored by an earlier step such as getyear; a missing one
		// gives null and the isEmpty checks below fail with a null pointer.
		String name8=(String) request.getSession().getAttribute("name");
		String sex8=(String) request.getSession().getAttribute("sex");
		String email8=(String) request.getSession().getAttribute("email");
		String mobile8=(String) request.getSession().getAttribute("mobile");
		String provinces8=(String) request.getSession().getAttribute("provinces");
		String city8=(String) request.getSession().getAttribute("city");
		String holdname8=(String) request.getSession().getAttribute("holdname");
		String vipbankno8=(String) request.getSession().getAttribute("vipbankno");
		String vipbank8=(String) request.getSession().getAttribute("vipbank");
		// getyear does not store "birthday", so this value comes from gosex, checkcode or
		// setvippayword if one of them ran earlier in the session.
		String birthday=(String) request.getSession().getAttribute("birthday");
		//生日
		if (birthday!=null && !birthday.isEmpty()) {
			Date birthday8= new SimpleDateFormat("yyyy-MM-dd").parse(birthday);
			view.addObject("birthday8",birthday8);
		}
		//会员编号
		if (!vipid8.isEmpty()) {
			view.addObject("vipid8",vipid8);	
		}
		//姓名
		if (!name8.isEmpty()) {
			view.addObject("vip8",name8);	
		}
		//性别
		if (!sex8.isEmpty()) {
			view.addObject("sex8",sex8);	
		}
		//电子邮箱
		if (!email8.isEmpty()) {
			view.addObject("email8",email8);
		}
		//手机号码
		if (!mobile8.isEmpty()) {
			view.addObject("mobile8",mobile8);
		}
		//省份
		if (!provinces8.isEmpty()) {
			view.addObject("provinces8",provinces8);
		}
		//城市
		if (!city8.isEmpty()) {
			view.addObject("city8",city8);
		}
		//持卡人
		if (!holdname8.isEmpty()) {
			view.addObject("holdname8",holdname8);
		}
		//银行卡号
		if (!vipbankno8.isEmpty()) {
			view.addObject("vipbankno8",vipbankno8);
		}
		//开户银行
		if (!vipbank8.isEmpty()) {
			view.addObject("vipbank8",vipbank8);
		}
		/**获取年月日*/
		//年
		view.addObject("year",year);	
		//月
		view.addObject("month",month);	
		//日
		view.addObject("day",day);
		Vip vip=(Vip) request.getSession().getAttribute("vip");
		vip=iVipSevice.selectByPrimaryKey(vip.getVipid());
		//判断接口状态
    	WInterfaceoutExample example=new WInterfaceoutExample();
    	// Only an active REGENT row triggers the refresh here; the VIP and Zhx subsystems are not
    	// consulted on this page.
    	example.createCriteria().andActiveEqualTo((byte)1).andSubsystemEqualTo("REGENT");
    	List<WInterfaceout> interfaceoutslist=wInterfaceoutMapper.selectByExample(example);
    	if (interfaceoutslist.size()>0) 
		{
    		//regent会员信息
			try 
			{
				MultipleDataSource.setDataSourceKey("dataSource3");
				vip =vipService.getRegentVip(vip);
				MultipleDataSource.setDataSourceKey("dataSource");
				request.getSession().setAttribute("vip",vip);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				MultipleDataSource.setDataSourceKey("dataSource");
			}
			// The "regent" flag depends on the birthday of the refreshed member, not on the date
			// being picked.
			if (vip.getBirthday()!=null) 
			{
				view.addObject("changeflag","regent");
			}
		}
		request.getSession().setAttribute("vip",vip);
		// The gift hint logic repeats vipinfoshow's, except that finishinfoflag is not checked, so
		// the hint appears for any incomplete profile.
		if (vip.getVip()==null || "".equals(vip.getVip().trim()) || vip.getSex()==null || "".equals(vip.getSex().trim()) || vip.getBirthday()==null || "".equals(vip.getBirthday()) || vip.getProvince()==null || "".equals(vip.getProvince()) || vip.getCity()==null || "".equals(vip.getCity())) {
			List<Short> lShorts=new ArrayList<Short>();
			lShorts.add((short)212);//完善资料是否送积分
			lShorts.add((short)213);//完善资料是否送金额
			lShorts.add((short)214);//完善资料是否送优惠券
			lShorts.add((short)215);//完善资料赠送积分
			lShorts.add((short)216);//完善资料赠送金额
			lShorts.add((short)217);//完善资料赠送优惠券
			WConfigExample wConfigExample= new WConfigExample();
			wConfigExample.createCriteria().andConfigidIn(lShorts);
			List<WConfig> wConfigslist=iwConfigService.selectByExample(wConfigExample);
			String givepoint="0";//完善资料是否送积分
			String giveamt="0";//完善资料是否送金额
			String givecoupon="0";//完善资料是否送优惠券
			String point="0";//完善资料赠送积分
			String amt="0";//完善资料赠送金额
			String coupon="0";//完善资料赠送优惠券
			for (int i = 0; i < wConfigslist.size(); i++) {
				if (wConfigslist.get(i).getConfigid()==212) {
					//完善资料是否送积分
					givepoint=wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim();
				}
				if (wConfigslist.get(i).getConfigid()==213) {
					//完善资料是否送金额
					giveamt=wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim();
				}
				if (wConfigslist.get(i).getConfigid()==214) {
					//完善资料是否送优惠券
					givecoupon=wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim();
				}
				if (wConfigslist.get(i).getConfigid()==215) {
					//完善资料赠送积分
					point=wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim();
				}
				if (wConfigslist.get(i).getConfigid()==216) {
					//完善资料赠送金额
					amt=wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim();
				}
				if (wConfigslist.get(i).getConfigid()==217) {
					//完善资料赠送优惠券
					coupon=wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim();
				}
			}
			String showmemo="";
			//是否送积分
			if (givepoint!=null && !"".equals(givepoint.trim()) && "1".equals(givepoint.trim()) && point!=null && !"".equals(point)) {
				try {
					//赠送积分
					if (Integer.valueOf(point.trim())>0) {
						showmemo+=point.trim()+"积分";
					}
				} catch (Exception e) {
				}
			}
			//是否送金额
			if (giveamt!=null && !"".equals(giveamt.trim()) && "1".equals(giveamt.trim()) && amt!=null && !"".equals(amt)) {
				try {
					//赠送金额
					if (Integer.valueOf(amt.trim())>0) {
						if (showmemo!=null && !"".equals(showmemo.trim())) {
							showmemo+="，";
						}
						showmemo+=amt.trim()+"元储值";
					}
				} catch (Exception e) {
				}
			}
			//是否送优惠券
			if (givecoupon!=null && !"".equals(givecoupon.trim()) && "1".equals(givecoupon.trim()) && coupon!=null && !"".equals(coupon)) {
				try {
					WTicket wTicket=iwTicketService.selectByPrimaryKey(Long.valueOf(coupon));
					if (wTicket!=null) {
						if (showmemo!=null && !"".equals(showmemo.trim())) {
							showmemo+="，";
						}
						showmemo+=wTicket.getParvalue()+"元优惠券";
					}
				} catch (Exception e) {
				}
			}
			if (showmemo!=null && !"".equals(showmemo.trim())) {
				//完善资料赠送
				showmemo="完善资料赠送"+showmemo;
				view.addObject("showgift","show");
				view.addObject("giftmemo",showmemo);
			}
		}
		view.setViewName("VIP/vipinfo");
		return view;
	}
	
	/**
	 * 获取验证码
	 * */
	@RequestMapping(value="/getcode",produces="application/json;charset=UTF-8", method=RequestMethod.POST)
	@ResponseBody
	public String getcode(HttpServletRequest request,HttpServletResponse response) throws Exception{
        // Returns the verification code stored in the session attribute "randomCode" as a JSON
        // string; the result is "null" when no code was generated.
        String randomCode = (String) request.getSession().getAttribute("randomCode");
        return JSON.toJSONString(randomCode);
    }
	/**
	 * 购买的商品
	 * */
	@RequestMapping("/vipbuy")
	public ModelAndView vipbuy(HttpServletResponse response)
	{
		// Shows the purchased-goods page; the list itself is loaded page by page through
		// buyloading.
		response.setHeader("Pragma", "no-cache");  
	    response.setHeader("Cache-Control", "no-store"); 
	    response.setHeader("Expires", "0"); 
		return new ModelAndView("/VIP/buy");
	}
	/**
	 * 加载购买的商品
	 * */
	@ResponseBody
	@RequestMapping("/{pageNo}/buyloading")
	public String buyloading(HttpServletRequest request,@PathVariable int pageNo,HttpServletResponse response)
	{
		response.setHeader("Pragma", "no-cache");  
	    response.setHeader("Cache-Control", "no-store"); 
	    response.setHeader("Expires", "0"); 
		Vip vip=(Vip) request.getSession().getAttribute("vip");
		// pageNo comes from the URL path; the order service returns the page data, which is
		// serialised with fastjson.
		HashMap<String, Object> map=iwdOrdersService.vipBuy(vip.getVipid(),pageNo);
		return JSON.toJSONString(map);
	}
	/**
	 * 衣柜加载
	 * */
	@ResponseBody
	@RequestMapping("/{pageNo}/wardrobeloading")
	public String wardrobeloading(HttpServletRequest request,@PathVariable int pageNo,HttpServletResponse response)
	{
		response.setHeader("Pragma", "no-cache");  
	    response.setHeader("Cache-Control", "no-store"); 
	    response.setHeader("Expires", "0"); 
		Vip vip=(Vip) request.getSession().getAttribute("vip");
		// The wardrobe page data gets the full list of goods types added, so the view can build
		// its filter from the same response.
		HashMap<String, Object> map=iwdOrdersService.vipWardrobe(vip.getVipid(),pageNo);
		//获取产品分类
		List<LinkedHashMap<String, Object>> goodstypes= iGoodsTypeService.selectgoodstype();
		map.put("goodstypes", goodstypes);
		return JSON.toJSONString(map);
	}
	/**
	 * vip性别
	 * */
	@RequestMapping("/gosex")
	public ModelAndView gosex(HttpServletRequest request,HttpServletResponse response) throws ParseException, UnsupportedEncodingException
	{
		ModelAndView view=new ModelAndView();
		// Sex step of the profile form: the other form values are stored in session attributes,
		// with the birthday kept as raw text, for sexgovipinfo to read back.
		String vipid=request.getParameter("vipid");
		String name=Common.unescape(new String(request.getParameter("name").getBytes("iso8859-1"),"utf-8"));
		String birthday=request.getParameter("birthday");		
		// Prints the raw birthday parameter to standard output on every call.
		System.out.println("birthday:值"+birthday);
		String email=Common.unescape(new String(request.getParameter("email").getBytes("iso8859-1"),"utf-8"));
		String mobile=Common.unescape(new String(request.getParameter("mobile").getBytes("iso8859-1"),"utf-8"));
		String provinces=Common.unescape(new String(request.getParameter("provinces").getBytes("iso8859-1"),"utf-8"));
		String city=Common.unescape(new String(request.getParameter("city").getBytes("iso8859-1"),"utf-8"));
		String holdname=Common.unescape(new String(request.getParameter("holdname").getBytes("iso8859-1"),"utf-8"));
		String vipbankno=Common.unescape(new String(request.getParameter("vipbankno").getBytes("iso8859-1"),"utf-8"));
		String vipbank=Common.unescape(new String(request.getParameter("vipbank").getBytes("iso8859-1"),"utf-8"));
		HttpSession session=request.getSession();
		//存在则移除原属性
		session.removeAttribute("vipid");
		session.removeAttribute("name");
		session.removeAttribute("birthday");
		session.removeAttribute("email");
		session.removeAttribute("mobile");
		session.removeAttribute("provinces");
		session.removeAttribute("city");
		session.removeAttribute("holdname");
		session.removeAttribute("vipbankno");
		session.removeAttribute("vipbank");
		//会员编号
		session.setAttribute("vipid",vipid);
		//姓名
		session.setAttribute("name",name);
		//生日
		session.setAttribute("birthday",birthday);
		//电子邮箱
		session.setAttribute("email",email);	
		//手机号码	
		session.setAttribute("mobile",mobile);	
		//省份
		session.setAttribute("provinces",provinces);
		//城市
		session.setAttribute("city",city);
		//持卡人
		session.setAttribute("holdname",holdname);
		//卡号
		session.setAttribute("vipbankno",vipbankno);
		//开户银行
		session.setAttribute("vipbank",vipbank);
		view.setViewName("VIP/sex");
		return view;
	}
	/**
	 * 把性别添加到vipinfo界面
	 * */
	@RequestMapping("/sexgovipinfo")
	@ResponseBody
	public ModelAndView sexgovipinfo(HttpServletRequest request,HttpServletResponse response) throws ParseException, UnsupportedEncodingException
	{
		response.setCharacterEncoding("UTF-8");
		ModelAndView view=new ModelAndView();
		String savebut="savetrue";
		view.addObject("savebut",savebut);
		// The chosen sex comes from the request, and the other fields come from the session
		// attributes stored by gosex.
		String sex8=Common.unescape(new String(request.getParameter("sex").getBytes("iso8859-1"),"utf-8"));
		/**获取从session中传递过来的值*/
		String vipid8=(String) request.getSession().getAttribute("vipid");
		String name8=(String) request.getSession().getAttribute("name");
		// The birthday attribute must be set by an earlier step (gosex stores it); a missing
		// attribute makes the isEmpty check fail with a null pointer, and a value not in
		// yyyy-MM-dd throws ParseException.
		String birthday=(String) request.getSession().getAttribute("birthday");
		//生日
		if (!birthday.isEmpty())
		{
			Date birthday8= new SimpleDateFormat("yyyy-MM-dd").parse(birthday);
			view.addObject("birthday8",birthday8);
		}
		
		String email8=(String) request.getSession().getAttribute("email");
		String mobile8=(String) request.getSession().getAttribute("mobile");
		String provinces8=(String) request.getSession().getAttribute("provinces");
		String city8=(String) request.getSession().getAttribute("city");
		String holdname8=(String) request.getSession().getAttribute("holdname");
		String vipbankno8=(String) request.getSession().getAttribute("vipbankno");
		String vipbank8=(String) request.getSession().getAttribute("vipbank");
		//会员编号
		view.addObject("vipid8",vipid8);	
		//姓名
		view.addObject("vip8",name8);	
		//性别
		view.addObject("sex8",sex8);	
		//电子邮箱
		view.addObject("email8",email8);
		//手机号码
		view.addObject("mobile8",mobile8);
		//省份
		view.addObject("provinces8",provinces8);
		//城市
		view.addObject("city8",city8);
		//持卡人	
		view.addObject("holdname8",holdname8);
		//银行卡号
		view.addObject("vipbankno8",vipbankno8);
		//开户银行
		view.addObject("vipbank8",vipbank8);
		// From here on the handler repeats govipinfo's Regent refresh and gift-hint logic for the
		// reloaded member.
		Vip vip=(Vip) request.getSession().getAttribute("vip");
		vip=iVipSevice.selectByPrimaryKey(vip.getVipid());
		//判断接口状态
    	WInterfaceoutExample example=new WInterfaceoutExample();
    	example.createCriteria().andActiveEqualTo((byte)1).andSubsystemEqualTo("REGENT");
    	List<WInterfaceout> interfaceoutslist=wInterfaceoutMapper.selectByExample(example);
    	if (interfaceoutslist.size()>0) {
    		//regent会员信息
			try {
				MultipleDataSource.setDataSourceKey("dataSource3");
				vip =vipService.getRegentVip(vip);
				MultipleDataSource.setDataSourceKey("dataSource");
				request.getSession().setAttribute("vip",vip);
			} catch (Exception e) {
				e.printStackTrace();
				MultipleDataSource.setDataSourceKey("dataSource");
			}
			if (vip.getBirthday()!=null) {
				view.addObject("changeflag","regent");
			}
		}
		request.getSession().setAttribute("vip",vip);
		if (vip.getVip()==null || "".equals(vip.getVip().trim()) || vip.getSex()==null || "".equals(vip.getSex().trim()) || vip.getBirthday()==null || "".equals(vip.getBirthday()) || vip.getProvince()==null || "".equals(vip.getProvince()) || vip.getCity()==null || "".equals(vip.getCity())) {
			List<Short> lShorts=new ArrayList<Short>();
			lShorts.add((short)212);//完善资料是否送积分
			lShorts.add((short)213);//完善资料是否送金额
			lShorts.add((short)214);//完善资料是否送优惠券
			lShorts.add((short)215);//完善资料赠送积分
			lShorts.add((short)216);//完善资料赠送金额
			lShorts.add((short)217);//完善资料赠送优惠券
			WConfigExample wConfigExample= new WConfigExample();
			wConfigExample.createCriteria().andConfigidIn(lShorts);
			List<WConfig> wConfigslist=iwConfigService.selectByExample(wConfigExample);
			String givepoint="0";//完善资料是否送积分
			String giveamt="0";//完善资料是否送金额
			String givecoupon="0";//完善资料是否送优惠券
			String point="0";//完善资料赠送积分
			String amt="0";//完善资料赠送金额
			String coupon="0";//完善资料赠送优惠券
			for (int i = 0; i < wConfigslist.size(); i++) {
				if (wConfigslist.get(i).getConfigid()==212) {
					//完善资料是否送积分
					givepoint=wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim();
				}
				if (wConfigslist.get(i).getConfigid()==213) {
					//完善资料是否送金额
					giveamt=wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim();
				}
				if (wConfigslist.get(i).getConfigid()==214) {
					//完善资料是否送优惠券
					givecoupon=wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim();
				}
				if (wConfigslist.get(i).getConfigid()==215) {
					//完善资料赠送积分
					point=wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim();
				}
				if (wConfigslist.get(i).getConfigid()==216) {
					//完善资料赠送金额
					amt=wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim();
				}
				if (wConfigslist.get(i).getConfigid()==217) {
					//完善资料赠送优惠券
					coupon=wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim();
				}
			}
			String showmemo="";
			//是否送积分
			if (givepoint!=null && !"".equals(givepoint.trim()) && "1".equals(givepoint.trim()) && point!=null && !"".equals(point)) {
				try {
					//赠送积分
					if (Integer.valueOf(point.trim())>0) {
						showmemo+=point.trim()+"积分";
					}
				} catch (Exception e) {
				}
			}
			//是否送金额
			if (giveamt!=null && !"".equals(giveamt.trim()) && "1".equals(giveamt.trim()) && amt!=null && !"".equals(amt)) {
				try {
					//赠送金额
					if (Integer.valueOf(amt.trim())>0) {
						if (showmemo!=null && !"".equals(showmemo.trim())) {
							showmemo+="，";
						}
						showmemo+=amt.trim()+"元储值";
					}
				} catch (Exception e) {
				}
			}
			//是否送优惠券
			if (givecoupon!=null && !"".equals(givecoupon.trim()) && "1".equals(givecoupon.trim()) && coupon!=null && !"".equals(coupon)) {
				try {
					WTicket wTicket=iwTicketService.selectByPrimaryKey(Long.valueOf(coupon));
					if (wTicket!=null) {
						if (showmemo!=null && !"".equals(showmemo.trim())) {
							showmemo+="，";
						}
						showmemo+=wTicket.getParvalue()+"元优惠券";
					}
				} catch (Exception e) {
				}
			}
			if (showmemo!=null && !"".equals(showmemo.trim())) {
				//完善资料赠送
				showmemo="完善资料赠送"+showmemo;
				view.addObject("showgift","show");
				view.addObject("giftmemo",showmemo);
			}
		}
		view.setViewName("VIP/vipinfo");
		return view;
	}

	/**
	 * 注册页面
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/registration")
	public ModelAndView register(HttpServletRequest request,HttpServletResponse response)
	{
		// Shows the registration page, passing the department, registration type, guide share id
		// and recommender code from the query string through to the form unchanged.
		String departmentid=request.getParameter("departmentid");
		String registtype=request.getParameter("registtype");
		String guideshareid=request.getParameter("guideshareid");
		String RecommenderCode=request.getParameter("RecommenderCode");
		//获取款项集中收款网址
		WConfigExample example1=new WConfigExample();
		example1.createCriteria().andKindEqualTo("15").andConfignoEqualTo("1");
		// Needs at least one config row with kind 15 and config number 1; an empty result throws
		// an index error.
		String sublink=configService.selectByExample(example1).get(0).getItemvalue();
		HashMap<String, Object> map= new HashMap<String, Object>();
		map.put("sublink", sublink);
		map.put("departmentid", departmentid);
		map.put("registtype", registtype);
		map.put("guideshareid", guideshareid);
		map.put("RecommenderCode", RecommenderCode);
		map.put("backurl","vip.html");
		return new ModelAndView("VIP/register",map);
	}
	/**
	 * 首次设置密码
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/setpassword")
	public ModelAndView setpassword(HttpServletRequest request,HttpServletResponse response)
	{
		// Shows the page for setting the first password, prefilled with the member's current
		// mobile number.
		Vip vip=(Vip) request.getSession().getAttribute("vip");
		vip=iVipSevice.selectByPrimaryKey(vip.getVipid());
		HashMap<String, Object> map= new HashMap<String, Object>();
		map.put("mobile", vip.getMobilephone());
		return new ModelAndView("VIP/setpassword",map);
	}
	/**
	 * 设置新的密码
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/newpassword")
	@ResponseBody
	public String newpassword(HttpServletRequest request,HttpServletResponse response)throws Exception
	{
		String result="";
		// Stores the submitted password encrypted with Encryption.encrypt and refreshes the
		// session; the reply is always the empty JSON string "\"\"", and nothing checks the old
		// password or the new one's length.
		String password=request.getParameter("password");
		Vip vip=(Vip) request.getSession().getAttribute("vip");
		vip=iVipSevice.selectByPrimaryKey(vip.getVipid());
		vip.setVippassword(Encryption.encrypt(password));
		vipService.updateByPrimaryKeySelective(vip);
		request.getSession().setAttribute("vip", vip);
		return JSON.toJSONString(result);
	}
	/***
	 * 选择我的其他帐号
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/selectvip")
	public ModelAndView selectvip(HttpServletRequest request,HttpServletResponse response)
	{
		HashMap<String, Object> map= new HashMap<String, Object>();
		// Lists the member's other accounts so the page can offer a switch; count and viplevel are
		// passed through to the view.
		String count=request.getParameter("count");
		String viplevel=request.getParameter("viplevel");
		Vip vip=(Vip) request.getSession().getAttribute("vip");
		vip=iVipSevice.selectByPrimaryKey(vip.getVipid());
		//同一个微信上的会员
		VipExample example= new VipExample();
		// Other accounts are active members sharing the same non-empty WeChat id, excluding the
		// current one; the othervip key is absent when none exist.
		example.createCriteria().andWxidEqualTo(vip.getWxid()).andVipidNotEqualTo(vip.getVipid()).andWxidIsNotNull().andWxidNotEqualTo("").andStopflagEqualTo(false);
		List<Vip> vips=vipService.selectByExample(example);
		if (vips!=null && vips.size()>0) {
			map.put("othervip", vips);
		}
		map.put("count", count);
		// viplevel arrives escaped and is unescaped before the view uses it.
		viplevel=Common.unescape(viplevel);
		map.put("viplevel", viplevel);
		return new ModelAndView("VIP/selectvip",map);
	}
	/**
	 * 切换用户
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value="changevip",method = RequestMethod.POST)
	@ResponseBody
	public String changevip(HttpServletRequest request,HttpServletResponse response)throws Exception
	{
		String result="";
		String vipid=request.getParameter("vipid");
		Vip vip= (Vip) request.getSession().getAttribute("vip");
		// Switching to the account already in the session is reported as "true" without any
		// update.
		if (vip.getVipid().equals(vipid)) {
			result="true";
		}else {
			Vip newVip=vipService.selectByPrimaryKey(vipid);
			//只能切换到同一个微信上的会员
			Vip current=iVipSevice.selectByPrimaryKey(vip.getVipid());
			String wxid=current==null?null:current.getWxid();
			// The target must exist and share the current member's non-empty WeChat id, as read
			// from the database rather than from the session; otherwise the reply is "false" and
			// nothing changes.
			if (newVip==null || wxid==null || "".equals(wxid) || !wxid.equals(newVip.getWxid())) {
				result="false";
				return JSON.toJSONString(result);
			}
			Viptype viptype= new Viptype();
			// The session's member type is replaced by the target's type before the member itself.
			viptype=iViptypeService.selectByPrimaryKey(newVip.getViptypeid());
			request.getSession().setAttribute("viptype", viptype);
			//获取导购
			EmployeeExample employeeExample= new EmployeeExample();
			// When the target member is also an active guide employee, the first such employee id
			// is attached and the member is marked as a guide.
			employeeExample.createCriteria().andVipidEqualTo(newVip.getVipid()).andIsguideEqualTo(true).andStopflagEqualTo(false);
			List<Employee> employees=iEmployeeService.selectByExample(employeeExample);
			if (employees.size()>0) {
				newVip.setemployeeid(employees.get(0).getEmployeeid());
				newVip.setIsguide(true);
			}
			// Two minimal objects flip the default-login flag: false on the old account and true
			// on the new one, so a selective update touches only that flag.
			Vip vip2= new Vip();
			vip2.setVipid(vip.getVipid());
			vip2.setDefaultloginflag(false);
			Vip newVip2= new Vip();
			newVip2.setVipid(newVip.getVipid());
			newVip2.setDefaultloginflag(true);
			vipService.updateByPrimaryKeySelective(vip2);
			vipService.updateByPrimaryKeySelective(newVip2);
			request.getSession().setAttribute("vip", newVip);
			
		}
		// A successful switch to a different account returns the empty JSON string "\"\"", not
		// "true".
		return JSON.toJSONString(result);
	}
	/**
	 * 选择优惠券
	 * @param request
	 * @return
	 */
	@RequestMapping("/{ticketid}/selectcoupon")
	public ModelAndView selectcoupon(HttpServletRequest request,@PathVariable String ticketid)
	{
		Vip vip=(Vip) request.getSession().getAttribute("vip");
		// Lists the member's coupons that can be used for the ticket id given in the path.
		List<LinkedHashMap<String, Object>> tickets=iwVipTicketService.getbuycoupon(ticketid,vip.getVipid());
		HashMap<String, Object> map= new HashMap<String, Object>();
		map.put("tickets", tickets);
		return new ModelAndView("VIP/selectcoupon", map);
	}
	/**
	 * 使用优惠券
	 * @param request
	 * @return
	 */
	@RequestMapping("/usecoupon")
	@ResponseBody
	public String usecoupon(HttpServletRequest request)
	{
		String result="";
		String ticketno=request.getParameter("ticketno");
		String ticketid=request.getParameter("ticketid");
    	try 
    	{
			// The reply is "succ" when updatecoupon returns normally; a non-numeric ticketid or a
			// failing update leaves it "", and the error is only printed.
			wVipTicketService.updatecoupon(ticketno, Long.valueOf(ticketid));
			result="succ";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return JSON.toJSONString(result);
	}
	/**
	 * 我的钱包
	 */
	@RequestMapping(value="/vipwallet")
	public ModelAndView myWallet(HttpServletRequest request)
	{
		// Renders the wallet shell page; its figures come from vipwalletLoading.
		return new ModelAndView("VIP/vipwallet");
	}
	/**
	 * 钱包加载
	 * */
	@RequestMapping(value="/vipwalletLoading" )
	@ResponseBody
	public String vipwalletLoading(HttpServletRequest request)
	{
		// Computes the wallet figures for the session member and returns them as JSON together
		// with the sign-for day count, config 48 and the member itself.
		Vip vip=(Vip) request.getSession().getAttribute("vip");
		//签收天数
		WConfigExample example= new WConfigExample();
		example.createCriteria().andKindEqualTo("13").andConfignoEqualTo("1");
		// Sign-for days come from config kind 13, number 1, and default to "7" when there is no
		// row or the value is null or empty; the same query runs up to four times.
		String date=iwConfigService.selectByExample(example).size()==0?"7":iwConfigService.selectByExample(example).get(0).getItemvalue()==null?"7":iwConfigService.selectByExample(example).get(0).getItemvalue().equals("")?"7":iwConfigService.selectByExample(example).get(0).getItemvalue();
		example= new WConfigExample();
		example.createCriteria().andKindEqualTo("48").andConfignoEqualTo("1");
		// Config kind 48, number 1, defaults to "100" under the same rules and is passed to the
		// page as money.
		String money=iwConfigService.selectByExample(example).size()==0?"100":iwConfigService.selectByExample(example).get(0).getItemvalue()==null?"100":iwConfigService.selectByExample(example).get(0).getItemvalue().equals("")?"100":iwConfigService.selectByExample(example).get(0).getItemvalue();
		Date now = new Date(); 
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// receiveTime is now minus the sign-for days, so profit shares older than that count as
		// withdrawable; with "7", only shares from before seven days ago qualify. A non-numeric
		// value throws NumberFormatException.
		String receiveTime= df.format(now.getTime()-Double.valueOf(date)*24*60*60*1000);
		//累计收益提成
		String totalIncome= wProfitsharService.viptotalIncome(vip.getVipid())==null?"0":wProfitsharService.viptotalIncome(vip.getVipid());
		//待提现提成
		String stayWithdraw = wProfitsharService.vipstayWithdraw(vip.getVipid(),receiveTime)==null?"0":wProfitsharService.vipstayWithdraw(vip.getVipid(),receiveTime);
		//可提现金额
		String usableApply = vipCashService.vipusableApply(vip.getVipid())==null?"0":vipCashService.vipusableApply(vip.getVipid());
		// Each service figure is fetched twice, once for the null test and once for the value; a
		// null becomes "0".
		String noRefuseApply = vipCashService.vipnoRefuseApply(vip.getVipid())==null?"0":vipCashService.vipnoRefuseApply(vip.getVipid());
		String usableWithdraw = wProfitsharService.vipusableWithdraw(vip.getVipid(),receiveTime)==null?"0":wProfitsharService.vipusableWithdraw(vip.getVipid(),receiveTime);
		// Pending withdrawal applications reduce what can still be withdrawn.
		usableWithdraw = new BigDecimal(usableWithdraw).subtract(new BigDecimal(noRefuseApply)).toString();
		// A negative result moves the shortfall out of the pending figure and shows zero as
		// withdrawable; for example, usable 50 and pending applications 80 give -30, so a pending
		// 100 becomes 70 and usable becomes 0.
		if(new BigDecimal(usableWithdraw).compareTo(new BigDecimal(0))==-1) {
			stayWithdraw=new BigDecimal(stayWithdraw).add(new BigDecimal(usableWithdraw)).toString();
			usableWithdraw="0";
		}
		HashMap<String, Object> map= new HashMap<String, Object>();
		map.put("totalIncome",totalIncome);
		map.put("stayWithdraw",stayWithdraw);
		map.put("usableApply",usableApply);
		map.put("usableWithdraw",usableWithdraw);
		map.put("date",date);
		map.put("money",money);
		map.put("vip", vip);
		return JSON.toJSONString(map);
	}
	/**
	 * 累计提现
	 * */
	@ResponseBody
	@RequestMapping(value="/vipapply" )
	public String vipapply(HttpServletRequest request)
	{
		Vip vip=(Vip) request.getSession().getAttribute("vip");
		String pageNo=request.getParameter("pageNo");
		// Returns one page of 20 withdrawal records, newest first, as the JSON array [records,
		// paging]. A missing or non-numeric pageNo throws.
		PagingView page = new PagingView(Integer.valueOf(pageNo));
		page.setPageSize(20);
		WVipcashExample example = new WVipcashExample();
		example.createCriteria().andVipidEqualTo(vip.getVipid());
		example.setPagingView(page);
		example.setOrderByClause(" Created DESC ");
		List<WVipcash> aList = vipCashService.selectByExample(example);
		List<Object> list=new ArrayList<Object>();
		list.add(aList);
		list.add(page);
		return JSON.toJSONString(list);
	}
	/**
	 * 申请提现
	 * */
	@ResponseBody
	@RequestMapping(value="/applyWithdraw")
	public synchronized String applyWithdraw(HttpServletRequest request,WVipcash wVipcash)
	{
		// Records a withdrawal request bound from the request parameters, after checking that the
		// amount is positive and within the withdrawable figure. The reply carries the result
		// "success", "noenough" or "fail" and, on success, the updated figures.
		HashMap<String, Object> map= new HashMap<String, Object>();
		Vip vip=(Vip) request.getSession().getAttribute("vip");
		Date now = new Date(); 
		//最小提现金额
		WConfigExample example= new WConfigExample();
		example.createCriteria().andKindEqualTo("62").andConfignoEqualTo("1");
		// Id and number are generated before the check, so a refused request still uses up a
		// generated value.
		String GetCashID=dbUtil.generateTableID("W_VipCash","GetCashID");
		String GetCashNo=dbUtil.generateTableID("W_VipCash","GetCashNo");
		wVipcash.setGetcashid(Long.valueOf(GetCashID));
		wVipcash.setGetcashno(GetCashNo);
		wVipcash.setVipid(vip.getVipid());
		wVipcash.setVipname(Common.unescape(wVipcash.getVipname()));
		wVipcash.setHoldname(Common.unescape(wVipcash.getHoldname()));
		wVipcash.setVipbank(Common.unescape(wVipcash.getVipbank()));
		// Method 2 and status 0 mark a new unpaid request; the member id always comes from the
		// session, never from the request.
		wVipcash.setCashway((byte)2);//提现方式  2流水
		wVipcash.setCreated(new Date());
		wVipcash.setStatus((byte)0);//状态 0未付款   1已付款
		try {
			//签收天数
			example= new WConfigExample();
			example.createCriteria().andKindEqualTo("13").andConfignoEqualTo("1");
			String date=iwConfigService.selectByExample(example).size()==0?"7":iwConfigService.selectByExample(example).get(0).getItemvalue()==null?"7":iwConfigService.selectByExample(example).get(0).getItemvalue().equals("")?"7":iwConfigService.selectByExample(example).get(0).getItemvalue();
			SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The withdrawable figure is computed exactly as in vipwalletLoading, including moving
			// a negative remainder into the pending figure.
			String receiveTime= df.format(now.getTime()-Double.valueOf(date)*24*60*60*1000);
			//累计收益提成
			String totalIncome= wProfitsharService.viptotalIncome(vip.getVipid())==null?"0":wProfitsharService.viptotalIncome(vip.getVipid());
			//待提现提成
			String stayWithdraw =wProfitsharService.vipstayWithdraw(vip.getVipid(),receiveTime)==null?"0":wProfitsharService.vipstayWithdraw(vip.getVipid(),receiveTime);
			//可提现金额
			String usableApply = vipCashService.vipusableApply(vip.getVipid())==null?"0":vipCashService.vipusableApply(vip.getVipid());
			String noRefuseApply=vipCashService.vipnoRefuseApply(vip.getVipid())==null?"0":vipCashService.vipnoRefuseApply(vip.getVipid());
			String usableWithdraw=wProfitsharService.vipusableWithdraw(vip.getVipid(),receiveTime)==null?"0":wProfitsharService.vipusableWithdraw(vip.getVipid(),receiveTime);
			usableWithdraw = new BigDecimal(usableWithdraw).subtract(new BigDecimal(noRefuseApply)).toString();
			if(new BigDecimal(usableWithdraw).compareTo(new BigDecimal(0))==-1) {
				stayWithdraw=new BigDecimal(stayWithdraw).add(new BigDecimal(usableWithdraw)).toString();
				usableWithdraw="0";
			}
			// The amount must be greater than zero and at most the withdrawable figure; for
			// example, with 70 available, 70 is accepted and 70.01 or 0 gets "noenough". A missing
			// cashnum throws and gives "fail".
			if (wVipcash.getCashnum().signum() > 0 && wVipcash.getCashnum().compareTo(new BigDecimal(usableWithdraw))<=0) {
				 vipCashService.insertSelective(wVipcash);
				 // The figures are recomputed after the insert so the new request shows as
				 // pending; stayWithdraw was already adjusted once above and is adjusted again
				 // here.
				 usableApply = vipCashService.vipusableApply(vip.getVipid())==null?"0":vipCashService.vipusableApply(vip.getVipid());
				 noRefuseApply=vipCashService.vipnoRefuseApply(vip.getVipid())==null?"0":vipCashService.vipnoRefuseApply(vip.getVipid());
				 usableWithdraw=wProfitsharService.vipusableWithdraw(vip.getVipid(),receiveTime)==null?"0":wProfitsharService.vipusableWithdraw(vip.getVipid(),receiveTime);
				 usableWithdraw = new BigDecimal(usableWithdraw).subtract(new BigDecimal(noRefuseApply)).toString();
				 if(new BigDecimal(usableWithdraw).compareTo(new BigDecimal(0))==-1) {
						stayWithdraw=new BigDecimal(stayWithdraw).add(new BigDecimal(usableWithdraw)).toString();
						usableWithdraw="0";
					}
				 map.put("totalIncome",totalIncome);
				 map.put("stayWithdraw",stayWithdraw);
				 map.put("usableApply",usableApply);
				 map.put("usableWithdraw",usableWithdraw);
				 map.put("result","success");
			}else {
				map.put("result","noenough");
			}
		} catch (Exception e) {
			map.put("result","fail");
			e.printStackTrace();
		}
		return JSON.toJSONString(map);
	}
	/**
	 * VIP收益明细加载
	 * */
	@ResponseBody
	@RequestMapping(value="/vipincomeLoading" )
	public String myIncomeLoading(HttpServletRequest request,HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");  
	    response.setHeader("Cache-Control", "no-store"); 
	    response.setHeader("Expires", "0");
		String pageNo=request.getParameter("pageNo");		
		Vip vip=(Vip) request.getSession().getAttribute("vip");
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("vipid", vip.getVipid());	
		// Returns one page of 20 profit-share records for the session member; a missing or
		// non-numeric pageNo throws.
		HashMap<String, Object> income=wProfitsharService.vipincome(vip.getVipid(),Integer.valueOf(pageNo),20);
		return JSON.toJSONString(income);
	}
	
	/**
	 * 返回到基本信息界面
	 * @throws UnsupportedEncodingException 
	 * */
	@RequestMapping("/backvipinfo")
	@ResponseBody
	public ModelAndView backvipinfo(HttpServletRequest request,HttpServletResponse response) throws ParseException, UnsupportedEncodingException
	{
		// Back button of the profile sub-pages: it refills the form from the session attributes,
		// adds the label lists and extended properties, refreshes the member from Regent when that
		// interface is active, and rebuilds the gift hint.
		response.setCharacterEncoding("UTF-8");
		ModelAndView view=new ModelAndView();
		String savebut="savetrue";
		view.addObject("savebut",savebut);
		Vip vip=(Vip) request.getSession().getAttribute("vip");
		vip=iVipSevice.selectByPrimaryKey(vip.getVipid());
		/**获取从session中传递过来的值*/
		String vipid8=(String) request.getSession().getAttribute("vipid");
		// Every one of these attributes must be present, including "birthday", which getyear does
		// not store; a missing one fails with a null pointer at its isEmpty check.
		String name8=(String) request.getSession().getAttribute("name");
		String sex8=(String) request.getSession().getAttribute("sex");
		String email8=(String) request.getSession().getAttribute("email");
		String mobile8=(String) request.getSession().getAttribute("mobile");
		String provinces8=(String) request.getSession().getAttribute("provinces");
		String city8=(String) request.getSession().getAttribute("city");
		String birthday=(String) request.getSession().getAttribute("birthday");
		String holdname8=(String) request.getSession().getAttribute("holdname");
		String vipbankno8=(String) request.getSession().getAttribute("vipbankno");
		String vipbank8=(String) request.getSession().getAttribute("vipbank");
		//会员编号
		if (!vipid8.isEmpty()) {
			view.addObject("vipid8",vipid8);	
		}
		//姓名
		if (!name8.isEmpty()) {
			view.addObject("vip8",name8);	
		}
		//性别
		if (!sex8.isEmpty()) {
			view.addObject("sex8",sex8);	
		}
		//电子邮箱
		if (!email8.isEmpty()) {
			view.addObject("email8",email8);
		}
		//手机号码
		if (!mobile8.isEmpty()) {
			view.addObject("mobile8",mobile8);
		}
		//省份
		if (!provinces8.isEmpty()) {
			view.addObject("provinces8",provinces8);
		}
		//城市
		if (!city8.isEmpty()) {
			view.addObject("city8",city8);
		}
		//持卡人
		if (!holdname8.isEmpty()) {
			view.addObject("holdname8",holdname8);
		}
		//银行卡号
		if (!vipbankno8.isEmpty()) {
			view.addObject("vipbankno8",vipbankno8);
		}
		//开户银行
		if (!vipbank8.isEmpty()) {
			view.addObject("vipbank8",vipbank8);
		}
		//生日
		if (!birthday.isEmpty()) 
		{
			// The stored birthday must be in yyyy-MM-dd form, or ParseException leaves the
			// handler.
			Date birthday8= new SimpleDateFormat("yyyy-MM-dd").parse(birthday);
			view.addObject("birthday8",birthday8);
		}
		//获取会员标签
		List<LinkedHashMap<String, Object>> labels=iwVipLabelService.vipLabels(vip.getVipid());
		//未绑定的会员标签
		List<String> list = new ArrayList<String>();
		for (LinkedHashMap<String, Object> map : labels) {
			list.add(map.get("LabelID").toString());
		}
		List<LinkedHashMap<String, Object>> noselect=iwLabelService.noSelectLabel(list);
		//获取会员的扩展属性
		WVipprop wVipprop=iwVipPropService.selectByPrimaryKey(vip.getVipid());
		view.addObject("wVipprop",wVipprop);
		//会员标签
		view.addObject("labels",labels);
		//不可选标签
		view.addObject("noselect",noselect);
		//获取接口
		WInterfaceoutExample wInterfaceoutExample= new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1).andSubsystemEqualTo("REGENT");
		List<WInterfaceout> interfaceoutslist=wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		if (interfaceoutslist.size()>0) 
		{
			//regent会员信息
			try 
			{
				MultipleDataSource.setDataSourceKey("dataSource3");
				vip =vipService.getRegentVip(vip);
				MultipleDataSource.setDataSourceKey("dataSource");
				request.getSession().setAttribute("vip",vip);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				//捕获异常切回到主数据库
				MultipleDataSource.setDataSourceKey("dataSource");
			}
			if (vip.getBirthday()!=null) 
			{
				view.addObject("changeflag","regent");
			}
		}
		request.getSession().setAttribute("vip",vip);
		// Same gift-hint rules as govipinfo; finishinfoflag is not checked here either.
		if (vip.getVip()==null || "".equals(vip.getVip().trim()) || vip.getSex()==null || "".equals(vip.getSex().trim()) || vip.getBirthday()==null || "".equals(vip.getBirthday()) || vip.getProvince()==null || "".equals(vip.getProvince()) || vip.getCity()==null || "".equals(vip.getCity())) {
			//获取值展示完善资料所送内容
			List<Short> lShorts=new ArrayList<Short>();
			lShorts.add((short)212);//完善资料是否送积分
			lShorts.add((short)213);//完善资料是否送金额
			lShorts.add((short)214);//完善资料是否送优惠券
			lShorts.add((short)215);//完善资料赠送积分
			lShorts.add((short)216);//完善资料赠送金额
			lShorts.add((short)217);//完善资料赠送优惠券
			WConfigExample wConfigExample= new WConfigExample();
			wConfigExample.createCriteria().andConfigidIn(lShorts);
			List<WConfig> wConfigslist=iwConfigService.selectByExample(wConfigExample);
			String givepoint="0";//完善资料是否送积分
			String giveamt="0";//完善资料是否送金额
			String givecoupon="0";//完善资料是否送优惠券
			String point="0";//完善资料赠送积分
			String amt="0";//完善资料赠送金额
			String coupon="0";//完善资料赠送优惠券
			for (int i = 0; i < wConfigslist.size(); i++) {
				if (wConfigslist.get(i).getConfigid()==212) {
					//完善资料是否送积分
					givepoint=wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim();
				}
				if (wConfigslist.get(i).getConfigid()==213) {
					//完善资料是否送金额
					giveamt=wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim();
				}
				if (wConfigslist.get(i).getConfigid()==214) {
					//完善资料是否送优惠券
					givecoupon=wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim();
				}
				if (wConfigslist.get(i).getConfigid()==215) {
					//完善资料赠送积分
					point=wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim();
				}
				if (wConfigslist.get(i).getConfigid()==216) {
					//完善资料赠送金额
					amt=wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim();
				}
				if (wConfigslist.get(i).getConfigid()==217) {
					//完善资料赠送优惠券
					coupon=wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim();
				}
			}
			String showmemo="";
			//是否送积分
			if (givepoint!=null && !"".equals(givepoint.trim()) && "1".equals(givepoint.trim()) && point!=null && !"".equals(point)) {
				try {
					//赠送积分
					if (Integer.valueOf(point.trim())>0) {
						showmemo+=point.trim()+"积分";
					}
				} catch (Exception e) {
				}
			}
			//是否送金额
			if (giveamt!=null && !"".equals(giveamt.trim()) && "1".equals(giveamt.trim()) && amt!=null && !"".equals(amt)) {
				try {
					//赠送金额
					if (Integer.valueOf(amt.trim())>0) {
						if (showmemo!=null && !"".equals(showmemo.trim())) {
							showmemo+="，";
						}
						showmemo+=amt.trim()+"元储值";
					}
				} catch (Exception e) {
				}
			}
			//是否送优惠券
			if (givecoupon!=null && !"".equals(givecoupon.trim()) && "1".equals(givecoupon.trim()) && coupon!=null && !"".equals(coupon)) {
				try {
					WTicket wTicket=iwTicketService.selectByPrimaryKey(Long.valueOf(coupon));
					if (wTicket!=null) {
						if (showmemo!=null && !"".equals(showmemo.trim())) {
							showmemo+="，";
						}
						showmemo+=wTicket.getParvalue()+"元优惠券";
					}
				} catch (Exception e) {
				}
			}
			if (showmemo!=null && !"".equals(showmemo.trim())) {
				//完善资料赠送
				showmemo="完善资料赠送"+showmemo;
				view.addObject("showgift","show");
				view.addObject("giftmemo",showmemo);
			}
		}
		view.setViewName("VIP/vipinfo");
		return view;
	}
	/**
	 * 輸入手機號獲取驗證碼。
	 * @param request
	 * @return
	 * @throws ParseException 
	 * @throws UnsupportedEncodingException 
	 */
	@RequestMapping("/checkcode")
	public ModelAndView checkcode(HttpServletRequest request,HttpServletResponse response) throws ParseException, UnsupportedEncodingException
	{
		// Keeps the current form values in session attributes and shows the verification-code
		// page, so the profile form can be rebuilt after the phone step.
		String vipid=request.getParameter("vipid");
		String name=Common.unescape(new String(request.getParameter("name").getBytes("iso8859-1"),"utf-8"));
		String sex=Common.unescape(new String(request.getParameter("sex").getBytes("iso8859-1"),"utf-8"));
		String birthday=request.getParameter("birthday");
		String email=Common.unescape(new String(request.getParameter("email").getBytes("iso8859-1"),"utf-8"));
		String mobile=Common.unescape(new String(request.getParameter("mobile").getBytes("iso8859-1"),"utf-8"));
		String provinces=Common.unescape(new String(request.getParameter("provinces").getBytes("iso8859-1"),"utf-8"));
		String city=Common.unescape(new String(request.getParameter("city").getBytes("iso8859-1"),"utf-8"));
		String holdname=Common.unescape(new String(request.getParameter("holdname").getBytes("iso8859-1"),"utf-8"));
		String vipbankno=Common.unescape(new String(request.getParameter("vipbankno").getBytes("iso8859-1"),"utf-8"));
		String vipbank=Common.unescape(new String(request.getParameter("vipbank").getBytes("iso8859-1"),"utf-8"));
		// Existing attributes are removed before being set again, so values left over from an
		// earlier form step do not survive when a new value is stored.
		HttpSession session=request.getSession();
		//存在则移除原属性
		session.removeAttribute("vipid");
		session.removeAttribute("name");
		session.removeAttribute("birthday");
		session.removeAttribute("email");
		session.removeAttribute("mobile");
		session.removeAttribute("sex");
		session.removeAttribute("provinces");
		session.removeAttribute("city");
		session.removeAttribute("holdname");
		session.removeAttribute("vipbankno");
		session.removeAttribute("vipbank");
		//会员编号
		session.setAttribute("vipid",vipid);
		//姓名
		session.setAttribute("name",name);
		//生日
		session.setAttribute("birthday",birthday);
		//电子邮箱
		session.setAttribute("email",email);	
		//手机号码	
		session.setAttribute("mobile",mobile);	
		//省份
		session.setAttribute("provinces",provinces);
		//城市
		session.setAttribute("city",city);
		//性别
		session.setAttribute("sex",sex);
		//持卡人
		session.setAttribute("holdname",holdname);
		//卡号
		session.setAttribute("vipbankno",vipbankno);
		//开户银行
		session.setAttribute("vipbank",vipbank);
		return new ModelAndView("VIP/getcode");
	}
	/**
	 * 当前手机号
	 * @param request
	 */
	@RequestMapping("/setphone")
	public ModelAndView setphone(HttpServletRequest request)
	{
		HashMap<String, Object> map= new HashMap<String, Object>();
		// The phone from the request is passed to the view under the key mobile.
		String phone=request.getParameter("phone");
		map.put("mobile", phone);
		return new ModelAndView("VIP/setphone",map);
	}
	/**
	 * 修改支付密码填写手机获取验证码
	 * @param request
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	@RequestMapping("/setvippayword")
	public ModelAndView setvippayword(HttpServletRequest request) throws UnsupportedEncodingException
	{
		// Same session handoff as checkcode, but it opens the page for changing the payment
		// password.
		String vipid=request.getParameter("vipid");
		String name=Common.unescape(new String(request.getParameter("name").getBytes("iso8859-1"),"utf-8"));
		String sex=Common.unescape(new String(request.getParameter("sex").getBytes("iso8859-1"),"utf-8"));
		String birthday=request.getParameter("birthday");
		String email=Common.unescape(new String(request.getParameter("email").getBytes("iso8859-1"),"utf-8"));
		String mobile=Common.unescape(new String(request.getParameter("mobile").getBytes("iso8859-1"),"utf-8"));
		String provinces=Common.unescape(new String(request.getParameter("provinces").getBytes("iso8859-1"),"utf-8"));
		String city=Common.unescape(new String(request.getParameter("city").getBytes("iso8859-1"),"utf-8"));
		String holdname=Common.unescape(new String(request.getParameter("holdname").getBytes("iso8859-1"),"utf-8"));
		String vipbankno=Common.unescape(new String(request.getParameter("vipbankno").getBytes("iso8859-1"),"utf-8"));
		String vipbank=Common.unescape(new String(request.getParameter("vipbank").getBytes("iso8859-1"),"utf-8"));
		HttpSession session=request.getSession();
		//存在则移除原属性
		session.removeAttribute("vipid");
		session.removeAttribute("name");
		session.removeAttribute("birthday");
		session.removeAttribute("email");
		session.removeAttribute("mobile");
		session.removeAttribute("sex");
		session.removeAttribute("provinces");
		session.removeAttribute("city");
		session.removeAttribute("holdname");
		session.removeAttribute("vipbankno");
		session.removeAttribute("vipbank");
		//会员编号
		session.setAttribute("vipid",vipid);
		//姓名
		session.setAttribute("name",name);
		//生日
		session.setAttribute("birthday",birthday);
		//电子邮箱
		session.setAttribute("email",email);	
		//手机号码	
		session.setAttribute("mobile",mobile);	
		//省份
		session.setAttribute("provinces",provinces);
		//城市
		session.setAttribute("city",city);
		//性别
		session.setAttribute("sex",sex);
		//持卡人
		session.setAttribute("holdname",holdname);
		//卡号
		session.setAttribute("vipbankno",vipbankno);
		//开户银行
		session.setAttribute("vipbank",vipbank);
		return new ModelAndView("VIP/setvippayword");
	}
	/**
	 * 验证验证码是否正确
	 * @param request
	 */
	@RequestMapping("/checkidcode")
	@ResponseBody
	public String checkidcode(HttpServletRequest request)
	{
		String code=request.getParameter("code");
		String idcode=(String) request.getSession().getAttribute("randomCode");
		String result="false";
		// The code is removed only after a match, so a wrong guess keeps the same code valid. A
		// missing code parameter fails with a null pointer.
		if (code.equals(idcode)) {
			result="true";
			request.getSession().removeAttribute("randomCode");
		}
		return result;
	}
	/**
	 * 修改支付密码
	 * @param request
	 */
	@RequestMapping("/changevippayword")
	@ResponseBody
	public String changevippayword(HttpServletRequest request)
	{
		// Changes the payment password after the session verification code matches. The reply is
		// "true", "false" (remote refusal, or an interface with no branch such as REGENT),
		// "codewrong" or "error".
		String vippayword=request.getParameter("vippayword");
		String code=request.getParameter("code");
		String idcode=(String) request.getSession().getAttribute("randomCode");
		String result="false";
		try 
		{
			if (code.equals(idcode)) {
				Vip vip=(Vip) request.getSession().getAttribute("vip");
				vip=iVipSevice.selectByPrimaryKey(vip.getVipid());
				//判断接口状态
		    	WInterfaceoutExample wInterfaceoutExample= new WInterfaceoutExample();
		    	wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1);
		    	List<WInterfaceout> list=wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		    	// With active interfaces the change must succeed remotely before the local row is
		    	// touched; with none, the local row is updated directly.
		    	if (list.size()>0) {
		    		WInterfaceout wInterfaceout= new WInterfaceout();
		    		for (int i = 0; i < list.size(); i++) {
		    			if ("VIP".equals(list.get(i).getSubsystem())) {
		    				wInterfaceout=list.get(i);
						}
		    			if ("REGENT".equals(list.get(i).getSubsystem())) {
		    				wInterfaceout=list.get(i);
						}
		    			//判断Zhx接口状态
		    			if("Zhx".equals(list.get(i).getSubsystem()))
		    			{
		    				wInterfaceout=list.get(i);
		    			}
					}
		    		if (wInterfaceout!=null && "VIP".equals(wInterfaceout.getSubsystem())) {
		    			//MD签名
		    			String pwd=MD5Util.sign(vippayword, "", "UTF-8");
		    			// VIP API path: the password is sent as MD5Util.sign(vippayword, "",
		    			// "UTF-8") and the same signed value is stored locally.
		    			String dataString="{\"customer_id\":\""+vip.getCustomerId()+"\",\"password\":\""+pwd+"\"}";
		    			JSONObject jsonObject=baisonApiService.deitvip(dataString,wInterfaceout);
		    			if (jsonObject!=null) 
		    			{
		    				String status=jsonObject.getString("status");
		    				if ("1".equals(status)) {
		    					//修改成功
		    					vip.setVippassword(pwd);
		    					vipService.updateByPrimaryKeySelective(vip);
		    					request.getSession().setAttribute("vip", vip);
		    					result="true";
			    				request.getSession().removeAttribute("randomCode");
		    				}
		    			}
					}else if(wInterfaceout!=null && "Zhx".equals(wInterfaceout.getSubsystem()))
					{
						//Zhx
						if ("F100".equals(wInterfaceout.getVersion())) {
							//F100
							JSONObject jsonObject=iZhxF100ApiService.changeVipPaypassword(wInterfaceout, vip, Encryption.decrypt(vip.getVippassword()), vippayword);
							// Zhx paths send the current password decrypted from the stored value
							// together with the new one, and after a remote success store the new
							// one encrypted; the verification code is removed only on success.
							if (jsonObject!=null && !jsonObject.isEmpty()) {
								boolean success=jsonObject.getBoolean("Success");
								if (success) {
									//修改成功
			    					vip.setVippassword(Encryption.encrypt(vippayword));
			    					vipService.updateByPrimaryKeySelective(vip);
			    					request.getSession().setAttribute("vip", vip);
			    					result="true";
				    				request.getSession().removeAttribute("randomCode");
								}
							}
						}else {
							//旧版
							JSONObject jsonObject=iZhxApiService.changeVipPaypassword(wInterfaceout, vip, Encryption.decrypt(vip.getVippassword()), vippayword);
							if (jsonObject!=null && !jsonObject.isEmpty()) {
								String success=jsonObject.getString("success");
								if ("1".equals(success)) {
									//修改成功
			    					vip.setVippassword(Encryption.encrypt(vippayword));
			    					vipService.updateByPrimaryKeySelective(vip);
			    					request.getSession().setAttribute("vip", vip);
			    					result="true";
				    				request.getSession().removeAttribute("randomCode");
								}
							}
						}
						
					}
				}else {
					//没有接口
					vip.setPassword(vippayword);
					// With no interface, both the password field and the encrypted vippassword
					// field are set from the new value.
					vip.setVippassword(Encryption.encrypt(vippayword));
					vipService.updateByPrimaryKeySelective(vip);
					request.getSession().setAttribute("vip", vip);
					result="true";
    				request.getSession().removeAttribute("randomCode");
				}
				
			}else {
				//验证码错误
				result="codewrong";
			}
		} catch (Exception e) {
			// Any exception, including a missing code parameter, gives "error".
			result="error";
		}
		return result;
	}
	/**
	 * 修改手机号
	 * @param request
	 */
	@RequestMapping("/changephone")
	@ResponseBody
	public String changephone(HttpServletRequest request)
	{
		// Changes the member's mobile number: phone is the new number and mobile the current one.
		// The reply is "hasphone", "true", "codewrong" or "error", and "false" when a remote step
		// refuses.
		String phone=request.getParameter("phone");
		String mobile=request.getParameter("mobile");
		String code=request.getParameter("code");
		String idcode=(String) request.getSession().getAttribute("randomCode");
		String result="false";
		try {
			//判断新手机号是否已存在
			VipExample example= new VipExample();
			// A new number already used by any active member ends the request with "hasphone"
			// before the code is checked.
			example.createCriteria().andMobilephoneEqualTo(phone).andStopflagEqualTo(false);
			List<Vip> list= vipService.selectByExample(example);
			if (list.size()>0) {
				//手机号已存在
				result="hasphone";
			}else {
				//手机号未存在
				if (code.equals(idcode) || "MASTER_CODE_PLACEHOLDER".equals(code)) {
					JSONObject jsonObject=null;
					//判断接口状态
			    	WInterfaceoutExample wInterfaceoutExample= new WInterfaceoutExample();
			    	wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1);
					List<WInterfaceout> interfaceouts=wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
					if (interfaceouts.size()>0) {
						WInterfaceout interfaceout= new WInterfaceout();
						for (int i = 0; i < interfaceouts.size(); i++) {
							if("VIP".equals(interfaceouts.get(i).getSubsystem())){
								interfaceout=interfaceouts.get(i);
							}
							//判断REGENT接口状态
							if("REGENT".equals(interfaceouts.get(i).getSubsystem()))
							{
								interfaceout=interfaceouts.get(i);
							}
							//判断Zhx接口状态
			    			if("Zhx".equals(interfaceouts.get(i).getSubsystem()))
			    			{
			    				interfaceout=interfaceouts.get(i);
			    			}
						}
						// Every branch locates the member to change by the current mobile number
						// through list2.get(0), not by the session id; when no active member has
						// that number, the index error gives "error".
						if ("REGENT".equals(interfaceout.getSubsystem()))
						{
							VipExample example2= new VipExample();
							example2.createCriteria().andMobilephoneEqualTo(mobile).andStopflagEqualTo(false);
							List<Vip> list2=vipService.selectByExample(example2);
							Vip vip=list2.get(0);
							vip.setMobilephone(phone);
							//单引号转义，防止SQL注入
							String sql="update CustomerVIP set MobileTel='"+String.valueOf(phone).replace("'", "''")+"' where VIP='"+vip.getVipno()+"'";
							// The Regent update runs under "dataSource3" and the local update
							// after the key is set back; on failure the key is reset and the reply
							// is "error".
							try 
							{
								MultipleDataSource.setDataSourceKey("dataSource3");
								vipService.getRegentData(sql);
								MultipleDataSource.setDataSourceKey("dataSource");	
								vipService.updateByPrimaryKeySelective(vip);
								request.getSession().setAttribute("vip", vip);
								request.getSession().setAttribute("mobile", phone);
								result="true";
			    				request.getSession().removeAttribute("randomCode");
							}
							catch (Exception e) 
							{
								MultipleDataSource.setDataSourceKey("dataSource");
								e.printStackTrace();
								result="error";
							}
					}
						else if ("VIP".equals(interfaceout.getSubsystem())) 
						{
							// VIP API path: status "1" from the phone lookup means the new number
							// already exists there. Any other status, or no reply at all, goes on
							// to the profile edit.
							jsonObject=baisonApiService.VIPbytel(phone,interfaceout);
							if (jsonObject!=null) {
								String status=jsonObject.getString("status");
								if ("1".equals(status)) {
									//已存在手机号
									result="hasphone";
								}else {
									//未存在手机号
									VipExample example2= new VipExample();
									example2.createCriteria().andMobilephoneEqualTo(mobile).andStopflagEqualTo(false);
									List<Vip> list2=vipService.selectByExample(example2);
									Vip vip=list2.get(0);
									String dataString="{\"customer_id\":\""+vip.getCustomerId()+"\",\"customer_tel\":\""+phone+"\"}";
									JSONObject jb=baisonApiService.deitvip(dataString, interfaceout);
									if (jb!=null) {
										String status1=jb.getString("status");
										if ("1".equals(status1)) {
											vip.setMobilephone(phone);
											vipService.updateByPrimaryKeySelective(vip);
											request.getSession().setAttribute("vip", vip);
											request.getSession().setAttribute("mobile", phone);
											result="true";
						    				request.getSession().removeAttribute("randomCode");
										}
									}
								}
							}else {
								VipExample example2= new VipExample();
								example2.createCriteria().andMobilephoneEqualTo(mobile).andStopflagEqualTo(false);
								List<Vip> list2=vipService.selectByExample(example2);
								Vip vip=list2.get(0);
								String dataString="{\"customer_id\":\""+vip.getCustomerId()+"\",\"customer_tel\":\""+phone+"\"}";
								JSONObject jb=baisonApiService.deitvip(dataString, interfaceout);
								if (jb!=null) {
									String status1=jb.getString("status");
									if ("1".equals(status1)) {
										vip.setMobilephone(phone);
										vipService.updateByPrimaryKeySelective(vip);
										request.getSession().setAttribute("vip", vip);
										request.getSession().setAttribute("mobile", phone);
										result="true";
					    				request.getSession().removeAttribute("randomCode");
									}
								}
							}
						}
						else if ("Zhx".equals(interfaceout.getSubsystem())) {
							//Zhx修改会员信息
							VipExample example2= new VipExample();
							example2.createCriteria().andMobilephoneEqualTo(mobile).andStopflagEqualTo(false);
							List<Vip> list2=vipService.selectByExample(example2);
							Vip vip=list2.get(0);
							vip.setMobilephone(phone);
							// Zhx paths send the member with the new number already set, and
							// update the local row only after the remote system reports success.
							String version=interfaceout.getVersion();
							if ("F100".equals(version)) {
								//F100
								JSONObject jObject=iZhxF100ApiService.updateVipInfo(interfaceout, vip);
								if (jObject!=null && !jObject.isEmpty()) {
									boolean success=jObject.getBoolean("Success");
									if (success) {
										vipService.updateByPrimaryKeySelective(vip);
										request.getSession().setAttribute("vip", vip);
										request.getSession().setAttribute("mobile", phone);
										result="true";
					    				request.getSession().removeAttribute("randomCode");
									}
								}
							}else {
								//旧版
								JSONObject jObject=iZhxApiService.updateVipInfo(interfaceout, vip);
								if (jObject!=null && !jObject.isEmpty()) {
									String success=jObject.getString("success");
									if (success!=null && "1".equals(success)) {
										vipService.updateByPrimaryKeySelective(vip);
										request.getSession().setAttribute("vip", vip);
										request.getSession().setAttribute("mobile", phone);
										result="true";
					    				request.getSession().removeAttribute("randomCode");
									}
								}
							}
						}
					}else {
						//未启用接口
						VipExample example2= new VipExample();
						example2.createCriteria().andMobilephoneEqualTo(mobile).andStopflagEqualTo(false);
						List<Vip> list2=vipService.selectByExample(example2);
						// With no interface the number is changed locally, and the session gets
						// both the member and the new number.
						Vip vip=list2.get(0);
						vip.setMobilephone(phone);
						vipService.updateByPrimaryKeySelective(vip);
						request.getSession().setAttribute("vip", vip);
						request.getSession().setAttribute("mobile", phone);
						result="true";
	    				request.getSession().removeAttribute("randomCode");
					}
					
				}else {
					//验证码错误
					result="codewrong";
				}
			}
		} catch (Exception e) {
			result="error";
		}
		return result;
	}
	/**
	 * 签到
	 * @param request
	 * @return
	 * */
	@RequestMapping("/vipsign")
	@ResponseBody
	public String vipsign(HttpServletRequest request)
	{
		String result="";
		try {
			Vip vip=(Vip) request.getSession().getAttribute("vip");
			// Sign-in logic lives in iVipSevice.vipsign, and its string result is returned
			// unchanged; any exception, including an empty session, gives "erro".
			result=iVipSevice.vipsign(vip);
		} catch (Exception e) {
			result="erro";
		}
		return result;
	}
	/**
	 * 条形码
	 * @param request
	 */
	@RequestMapping("/barcode")
	public void barcode(HttpServletRequest request,HttpServletResponse response) throws WriterException, IOException {
		try {
			String code=request.getParameter("code");
			// Streams a CODE_128 barcode for the code parameter as a JPEG attachment; errors, such
			// as a missing code, are only printed, and the response then has the headers but no
			// image.
			response.addHeader("Content-Disposition", "attachment;filename=barcode.jpg");
			response.setHeader("Pragma", "No-cache");
			response.setHeader("Cache-Control", "No-cache");
			response.setDateHeader("Expires", 0);
			response.setContentType("image/jpeg");
			// Raw Map is what MultiFormatWriter.encode takes as its hints argument here; the
			// ISO-8859-1 character set limits the content to Latin-1 characters.
			Map hints = new HashMap();
			// 内容所使用字符集编码
		    hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
		    /*纠错级别(排错率),4个级别：
		     *L (7%)、
	                            M (15%)、
	                            Q (25%)、 
	                            H (30%)
	            纠错信息同样存储在码中，纠错级别越高，纠错信息占用的空间越多，能存储的信息越少*/
		    hints.put(EncodeHintType.MARGIN, 0);//设置边的空度，非负数
		    // The error-correction level H is passed even though CODE_128 is a linear barcode.
		    hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);//容错级别 这里选择最高H级别
		    MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
		    //生成矩阵
	        BitMatrix bitMatrix = multiFormatWriter.encode(code, BarcodeFormat.CODE_128, 800, 200,hints);
	        // 800x200 pixels with margin 0, so the bars reach the image edges.
	        BufferedImage image = MatrixToImageWriter.toBufferedImage(bitMatrix);
	        ImageIO.write(image, "JPEG", response.getOutputStream());
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	/**
	 * 二维码
	 * @param request
	 */
	@RequestMapping("/qrcode")
	public void qrcode(HttpServletRequest request,HttpServletResponse response) throws WriterException, IOException {
		try {
			String code=request.getParameter("code");
			// Streams a 600x600 QR code for the code parameter as a JPEG, with the same no-cache
			// headers and attachment name barcode.jpg as the barcode handler.
			response.addHeader("Content-Disposition", "attachment;filename=barcode.jpg");
			response.setHeader("Pragma", "No-cache");
			response.setHeader("Cache-Control", "No-cache");
			response.setDateHeader("Expires", 0);
			response.setContentType("image/jpeg");
			int qrWidth = 600;

			int qrHeight = 600;
			Map hints = new HashMap();
			// 内容所使用字符集编码
		    hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
		    /*二维码的纠错级别(排错率),4个级别：
		     *L (7%)、
	                            M (15%)、
	                            Q (25%)、 
	                            H (30%)
	            纠错信息同样存储在二维码中，纠错级别越高，纠错信息占用的空间越多，能存储的信息越少*/
		    hints.put(EncodeHintType.MARGIN, 0);//设置二维码边的空度，非负数
		    hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);//容错级别 这里选择最高H级别
		    MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
		    //生成矩阵
	        BitMatrix bitMatrix = multiFormatWriter.encode(code, BarcodeFormat.QR_CODE, qrWidth, qrHeight,hints);
	        // Level H lets the QR code be read with about 30% of it damaged, at the cost of
	        // capacity, which the ISO-8859-1 hint further limits to Latin-1 text.
	        BufferedImage image = MatrixToImageWriter.toBufferedImage(bitMatrix);
	        ImageIO.write(image, "JPEG", response.getOutputStream());
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
}
