/*
 * Serves the marketing pages of a member shop: a shake-for-coupon game and a nine-grid lucky draw,
 * both keyed by a promotion id in the URL. Every handler that needs a member reads it from the
 * session attribute "vip". Each handler returns either a view model or a JsonMessage whose code
 * string tells the page what happened. The lucky draw spans several calls: rotary renders the page
 * with the member's plays, checkroll decides whether another draw may start, rotarycalculation
 * charges points and stores the picked prize in the session, and getprize consumes that session
 * value to award it. Point charges go to one of several external member systems chosen from active
 * interface settings, or to a local record when none of them applies.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.api.IMyRegentApiService;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.api.impl.BaisonApiService;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.DeductsalespointMapper;
import com.telmedor.ws.data.dao.WLuckyMapper;
import com.telmedor.ws.data.dao.WLuckyenterMapper;
import com.telmedor.ws.data.entity.Deductsalespoint;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WLucky;
import com.telmedor.ws.data.entity.WLuckyExample;
import com.telmedor.ws.data.entity.WLuckyKey;
import com.telmedor.ws.data.entity.WLuckyenter;
import com.telmedor.ws.data.entity.WLuckyenterExample;
import com.telmedor.ws.data.entity.WPromotions;
import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.data.entity.WVipticketExample;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWInterfaceoutService;
import com.telmedor.ws.service.IWPromotionsService;
import com.telmedor.ws.service.IWPromotionsTickService;
import com.telmedor.ws.service.IWVipGiftService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.service.impl.WTicketService;
import com.telmedor.ws.util.DBUtil;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * Every route below is prefixed with /marketing and takes the promotion id as a path segment;
 * Integer.valueOf throws NumberFormatException on a non-numeric id.
 */
@RequestMapping("/marketing")
@Controller
public class MarketingController {

	/**
	 * All collaborators are injected by Spring and the controller holds no other fields, so
	 * per-member draw state lives in the HTTP session and the database.
	 */
	@Autowired
	IWConfigService iwConfigService;
	@Autowired
	IWPromotionsService iwPromotionsService;
	@Autowired
	IWPromotionsTickService iwPromotionsTickService;
	@Autowired
	IWVipTicketService iwVipTicketService;
	@Autowired
	WTicketService wTicketService;
	@Autowired
	WLuckyenterMapper wLuckyenterMapper;
	@Autowired
	IWVipGiftService iwVipGiftService;
	@Autowired
	IVipSevice iVipSevice;
	@Autowired
	IWInterfaceoutService interfaceoutService;
	@Autowired
	DBUtil dbUtil;
	@Autowired
	DeductsalespointMapper deductsalespointMapper;
	@Autowired
	BaisonApiService baisonApiService;
	@Autowired
	WLuckyMapper wLuckyMapper;
	@Autowired
	IMyRegentApiService iMyRegentApiService;
	@Autowired
	IZhxApiService iZhxApiService;
	@Autowired
	IZhxF100ApiService iZhxF100ApiService;


	/**
	 * Renders the shake page with shop branding, the promotion's share texts and a state in
	 * "type": "end" when the promotion is missing, stopped or past, and "notstart" or "start"
	 * otherwise, plus a millisecond countdown in "time".
	 */
	@RequestMapping("/{promotionsid}/shake")
	public  ModelAndView shake(HttpServletRequest request,@PathVariable String promotionsid){
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		List<String> configlist = new ArrayList<String>();
		// Config items 2 and 3 are read together; the first returned row is used as the logo and
		// the second as the name, so the service's result order decides which is which.
		configlist.add("2");
		configlist.add("3");
		List<WConfig> configs = iwConfigService.selectShareConfig(configlist);
		String shoplogo = "",shopname = "";

		shoplogo = configs.get(0).getItemvalue();
		shopname = configs.get(1).getItemvalue();

		map.put("shoplogo", shoplogo);
		map.put("shopname", shopname);
		
		WPromotions wPromotions = iwPromotionsService.selectByPrimaryKey(Integer.valueOf(promotionsid));
		String type = "";
		if(wPromotions!=null){
			// A stop flag of 1 ends the promotion regardless of its dates.
			if(wPromotions.getStopflag()==1){
				type = "end";
			}else{
				Long BeginTime = wPromotions.getBegintime().getTime();Long EndTime = wPromotions.getEndtime().getTime();  
				Long now = new Date().getTime();
				long time = 0;
				// Example: begin 10:00, end 12:00, now 11:00 gives "start" with time 3,600,000 ms
				// until the end; a begin or end exactly equal to now falls to "end" because both
				// comparisons are strict.
				if(BeginTime>now){
					type = "notstart";
					time = BeginTime - now;
				}else if(BeginTime<now&&EndTime>now){
					type = "start";
					time = EndTime - now;
				}else{
					type = "end"; 
				}
				// time stays 0 when the promotion has ended by date.
				map.put("time", time);
				//查询最大领取额
				if(!"end".equals(type)){
					// Only the first row's Parvalue is shown as the maximum, so this relies on the
					// query returning the largest face value first; with no rows MaxParvalue is
					// left out of the model.
					List<LinkedHashMap<String, Object>> redenvelopevalue = iwPromotionsTickService.redenvelopevalue(wPromotions.getPromotionsid());
					if(redenvelopevalue.size()>0){
						String MaxParvalue = redenvelopevalue.get(0).get("Parvalue").toString();//最大面额  
						map.put("MaxParvalue", MaxParvalue);
					}
				}
			}
			// Share fields are set for stopped promotions too, but not when no promotion exists.
			map.put("share_img", wPromotions.getShareimage());
			map.put("share_title", wPromotions.getSharetitle());
			map.put("share_dec", wPromotions.getSharesummary());
		}else{
			type = "end";
		}
		map.put("type", type);
		
		return new ModelAndView("marketing/shake", map);
	}
	/**
	 * Handles one shake: picks one of this promotion's coupons uniformly at random, then rolls 0
	 * to 99 against that coupon's WinRate, and issues it only if stock remains and the member
	 * holds fewer than ParVIP copies. Code "1" carries the face value, "0" means try again or
	 * carries an error message, "2" means the session has no member.
	 */
	@RequestMapping("/{promotionsid}/random")
	@ResponseBody
	public JsonMessage random(HttpServletRequest request,@PathVariable String promotionsid){
		JsonMessage jsonMessage = new JsonMessage();
		
		Vip vip = (Vip)request.getSession().getAttribute("vip");
		if(vip == null){
			jsonMessage.setCode("2");
			jsonMessage.setMessage("会员登录已失效，请重新登录");
			return jsonMessage;
		}
		try {
			//查询本场红包
			List<LinkedHashMap<String, Object>> shaketickets = iwPromotionsTickService.shaketickets(Integer.valueOf(promotionsid));
			if(shaketickets.size()>0){
				Random random = new Random();
				// nextInt(size) gives 0 to size-1, so each coupon has the same chance of being
				// considered whatever its win rate.
				int index = Math.round(random.nextInt(shaketickets.size()));
				String ticketid = shaketickets.get(index).get("TicketID").toString();//票券id
				String parvalue = shaketickets.get(index).get("Parvalue").toString();//票券面额
				int winrate = Integer.valueOf(shaketickets.get(index).get("WinRate").toString());//中奖概率
				int parvip = Integer.valueOf(shaketickets.get(index).get("ParVIP").toString());//每人最多领取几个
				int pringting = Integer.valueOf(shaketickets.get(index).get("Pringting").toString());//印刷数量 
				int sendout = Integer.valueOf(shaketickets.get(index).get("SendOut").toString());//发放数量
				// WinRate acts as a percentage: with WinRate 30, the values 0 to 29 win and 30 to
				// 99 lose.
				int num = random.nextInt(100);
				if(num<winrate){
					//查询会员已领票券
					WVipticketExample vipticketExample = new WVipticketExample();
					// Counts the coupons of this ticket the member already holds, for the
					// per-member limit below.
					vipticketExample.createCriteria().andTicketidEqualTo(Long.valueOf(ticketid)).andVipidEqualTo(vip.getVipid());
					List<WVipticket> wViptickets = iwVipTicketService.selectByExample(vipticketExample);
					//判断是否满足领取条件
					if(pringting > sendout){
						if(wViptickets.size()<parvip){
							// Issues one copy of the ticket to the member through the ticket
							// service.
							wTicketService.couponsend(vip, Long.valueOf(ticketid), "", 1);
							jsonMessage.setCode("1");
							jsonMessage.setMessage(parvalue);
						}else{
							jsonMessage.setCode("0");
							jsonMessage.setMessage("再摇一次");
						}
					}else{
						jsonMessage.setCode("0");
						jsonMessage.setMessage("再摇一次");
					}
					
				}else{
					jsonMessage.setCode("0");
					jsonMessage.setMessage("再摇一次");
				}
			}else{
				jsonMessage.setCode("0");
				jsonMessage.setMessage("再摇一次");
			}
		} catch (Exception e) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(e.getMessage());
		}
		return jsonMessage;
	}
	/**
	 * 九宫格预览
	 * @param request
	 * @param promotionsid
	 * @return
	 */
	@RequestMapping("/{promotionsid}/luckypreview")
	public ModelAndView lucky(HttpServletRequest request,@PathVariable String promotionsid){
		// Preview variant of the nine-grid page: no login is required and no date state or play
		// count is computed, so the view gets only the promotion and its prizes.
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		WPromotions wPromotions = iwPromotionsService.selectByPrimaryKey(Integer.valueOf(promotionsid));
		
		map.put("wPromotions", wPromotions);
		
		//查询九宫格奖项
		List<LinkedHashMap<String, Object>> rotarydetails = iwPromotionsService.rotarydetail(Integer.valueOf(promotionsid));
		map.put("rotarydetails", rotarydetails);

		return new ModelAndView("marketing/lucky", map);
	}
	/**
	 * 九宫格
	 * @param request
	 * @param promotionsid
	 * @return
	 */
	@RequestMapping("/{promotionsid}/rotary")
	public ModelAndView rotary(HttpServletRequest request,@PathVariable String promotionsid){
		// Members not in session are sent to log in first; logged-in members get the promotion,
		// its prizes, a date state in "sure" and how many draws count as played.
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		Vip vip = (Vip)request.getSession().getAttribute("vip");
		// A member counts as absent when the session object is missing or its id is null or empty.
		if(vip==null||vip.getVipid()==null||"".equals(vip.getVipid())){
			String ua = request.getHeader("user-agent");
			//判断是否微信登陆
			if( ua != null && ua.indexOf("MicroMessenger") > -1){
				//查询系统域名
				WConfigExample example = new WConfigExample();
				// Inside WeChat, login goes through WeChat OAuth: config kind 69 supplies the site
				// domain used to build the callback URL, and the first row is taken.
				example.createCriteria().andKindEqualTo("69");
				List<WConfig> domainlist = iwConfigService.selectByExample(example);
				String domain = domainlist.get(0).getItemvalue();
				
				String oauthurl = domain+"/OAuthController.do";
              
				//查询微信公众号
				WConfigExample example1 = new WConfigExample();
				// Kind 6 with config number 1 holds the official account app id.
				example1.createCriteria().andKindEqualTo("6").andConfignoEqualTo("1");
				List<WConfig> config6list = iwConfigService.selectByExample(example1);
				String appid = config6list.get(0).getItemvalue();
				// The silent snsapi_base scope is requested, and state carries the promotion id
				// followed by "rotary", e.g. "15rotary" for promotion 15.
				String url = "https://open.weixin.qq.com/connect/oauth2/authorize?appid="+appid+"&redirect_uri="+URLEncoder.encode(oauthurl)+"&response_type=code&scope=snsapi_base&state="+promotionsid+"rotary#wechat_redirect";
				
				return new ModelAndView("redirect:"+url);
				
			}else{
				// Outside WeChat, a backurl pointing back to this page is built from the request's
				// scheme, host, port and context path; Spring's redirect view appends model
				// attributes as query parameters, so the login page receives it.
				String backurl = request.getScheme() + "://" + request.getServerName() + ":"+ request.getServerPort() + request.getContextPath()+"/marketing/"+promotionsid+"/rotary.html";
				map.put("backurl", backurl);
				return new ModelAndView("redirect:/mall/login.html", map);
			}
		}
		
		WPromotions wPromotions = iwPromotionsService.selectByPrimaryKey(Integer.valueOf(promotionsid));
		
		map.put("wPromotions", wPromotions);
		
		//查询活动是否在活动期间
		Date date = new Date();
		// sure is 0 before the start time, 1 after the end time, and 2 in between, endpoints
		// included.
		if(wPromotions.getBegintime().getTime()>date.getTime()){
			//活动未开始
			map.put("sure", 0);
		}else if(wPromotions.getEndtime().getTime()<date.getTime()){
			//活动已过期
			map.put("sure", 1);
		}else{
			//活动正常
			map.put("sure", 2);
		}
		//查询九宫格奖项
		List<LinkedHashMap<String, Object>> rotarydetails = iwPromotionsService.rotarydetail(Integer.valueOf(promotionsid));
		map.put("rotarydetails", rotarydetails);
		
		
		//查询抽奖记录
		WLuckyenterExample example = new WLuckyenterExample();
		// Only the first entry record for this member and promotion is read; without one, played
		// is 0.
		example.createCriteria().andPromotionsidEqualTo(Integer.valueOf(promotionsid)).andVipidEqualTo(vip.getVipid());
		List<WLuckyenter> list = wLuckyenterMapper.selectByExample(example);

		if(list.size()>0){
			WLuckyenter wLuckyenter = list.get(0);
			//判断是否不限
			if(wPromotions.getLucky() == 0){
				//不限
				int played = wLuckyenter.getCurrenttime();
				// With Lucky 0 (unlimited) the stored count is shown as is, whatever day it was
				// recorded.
				map.put("played", played);
			}else{
				// For limited play the stored count only applies if the last draw happened today:
				// same day of year and same year in the server's default time zone, so day 40 of
				// this year counts and day 40 of last year does not.
				Calendar c1 = Calendar.getInstance();
				Calendar c2 = Calendar.getInstance();
				c1.setTime(wLuckyenter.getLasttime());
				c2.setTime(new Date());
				int day1 = c1.get(Calendar.DAY_OF_YEAR);
				int day2 = c2.get(Calendar.DAY_OF_YEAR);
				int between = day2 - day1;
				between = Math.abs(between);
				if(between == 0 && c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)){
					int played = wLuckyenter.getCurrenttime();
					map.put("played", played);
				}else{
					map.put("played", 0);
				}
			}
		}else{
			map.put("played", 0);
		}

	return new ModelAndView("marketing/rotary", map);

	}
	/**
	 * 判断抽奖次数
	 * @param request
	 * @param promotionsid
	 * @return
	 */
	@RequestMapping("/{promotionsid}/checkroll")
	@ResponseBody
	public JsonMessage checkroll(HttpServletRequest request,@PathVariable String promotionsid){
		// Decides whether another draw may start, without changing any counts. Codes: "1" allowed
		// for free, "3" allowed at the point cost sent in data, "0" refused or error, "4" not
		// enough points (only in the same-day branch), "2" no member in session.
		JsonMessage jsonMessage = new JsonMessage();
		try {
			//检测会员是否登陆
			Vip vip = (Vip)request.getSession().getAttribute("vip");
			if(vip != null){
				//查询活动
				WPromotions wPromotions = iwPromotionsService.selectByPrimaryKey(Integer.valueOf(promotionsid));
				//查询抽奖记录
				WLuckyenterExample example = new WLuckyenterExample();
				// As in rotary, only the first entry record for this member and promotion is used.
				example.createCriteria().andPromotionsidEqualTo(Integer.valueOf(promotionsid)).andVipidEqualTo(vip.getVipid());
				List<WLuckyenter> list = wLuckyenterMapper.selectByExample(example);
				if(list.size()>0){
					WLuckyenter wLuckyenter = list.get(0);
					//判断上次抽奖是否是今天
					Calendar c1 = Calendar.getInstance();
					Calendar c2 = Calendar.getInstance();
					c1.setTime(wLuckyenter.getLasttime());
					c2.setTime(new Date());
					int day1 = c1.get(Calendar.DAY_OF_YEAR);
					int day2 = c2.get(Calendar.DAY_OF_YEAR);
					int between = day2 - day1;
					between = Math.abs(between);
					// Same-day branch: the stored count is compared with Leadnum, and a Leadnum of
					// 0 disables the cap; e.g. Leadnum 3 with 3 plays today refuses, Leadnum 0
					// never does.
					if(between == 0 && c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)){
						//判断抽奖次数是否用完
						if(wPromotions.getLeadnum()<=wLuckyenter.getCurrenttime()&&wPromotions.getLeadnum()!=0){
							//判断抽奖类型
							if(wPromotions.getLucky() ==1){
								//天   
								jsonMessage.setCode("0");
								// Lucky 1 marks a daily limit, so the message points to tomorrow;
								// other values get the overall message.
								jsonMessage.setMessage("亲，您今日的抽奖次数已经用完，明日再来吧～");
							}else{
								jsonMessage.setCode("0");
								jsonMessage.setMessage("亲，您的抽奖次数已经用完，随便逛逛吧～");
							}
						}else{
							//可以抽奖
							BigDecimal deduction = wPromotions.getDeduction() == null ? BigDecimal.ZERO : wPromotions.getDeduction();
							// A positive deduction means each draw costs points, so the member's
							// current points are fetched through the member service before
							// comparing.
							if(deduction.compareTo(BigDecimal.ZERO) > 0 ){
								//查询会员积分
								vip = iVipSevice.getVipIntegral(vip);
								//判断积分是否满足抽奖
								BigDecimal usablepoint = vip.getUsablepoint() == null ? BigDecimal.ZERO : vip.getUsablepoint();
								// compareTo greater than -1 means at least equal: 50 points
								// against a cost of 50 passes.
								if(usablepoint.compareTo(deduction) > -1){
									String code = "1";
									// deduction is already positive here, so the code ends as "3"
									// with the cost in data.
									if(deduction.compareTo(BigDecimal.ZERO) > 0 ){
										code = "3";
									}
									jsonMessage.setCode(code);
									jsonMessage.setMessage("继续抽奖");
									jsonMessage.setData(deduction);
								}else{
									jsonMessage.setCode("4");
									jsonMessage.setMessage("OMG，积分居然不够！");
								}
							}else{
								jsonMessage.setCode("1");
								jsonMessage.setMessage("继续抽奖");
							}
						}
					}else{
						//判断抽奖类型
						if(wPromotions.getLucky() ==1){
							//天
							BigDecimal deduction = wPromotions.getDeduction() == null ? BigDecimal.ZERO : wPromotions.getDeduction();
							// Last draw was on an earlier day and the limit is daily: the count is
							// treated as reset, so only the point cost is checked.
							if(deduction.compareTo(BigDecimal.ZERO) > 0 ){
								//查询会员积分
								vip = iVipSevice.getVipIntegral(vip);
								//判断积分是否满足抽奖
								BigDecimal usablepoint = vip.getUsablepoint() == null ? BigDecimal.ZERO : vip.getUsablepoint();
								if(usablepoint.compareTo(deduction) > -1){
									String code = "1";
									if(deduction.compareTo(BigDecimal.ZERO) > 0 ){
										code = "3";
									}
									jsonMessage.setCode(code);
									jsonMessage.setMessage("继续抽奖");
									jsonMessage.setData(deduction);
								}else{
									jsonMessage.setCode("0");
									jsonMessage.setMessage("OMG，积分居然不够！");
								}
							}else{
								jsonMessage.setCode("1");
								jsonMessage.setMessage("继续抽奖");
							}
						}else{
							//判断抽奖次数是否用完
							if(wPromotions.getLeadnum()<=wLuckyenter.getCurrenttime()&&wPromotions.getLeadnum()!=0){
								// Non-daily limits keep counting across days, so the Leadnum cap
								// refuses here just as on the same day.
								jsonMessage.setCode("0");
								jsonMessage.setMessage("亲，您的抽奖次数已经用完，随便逛逛吧～");
							}else{
								//可以抽奖
								BigDecimal deduction = wPromotions.getDeduction() == null ? BigDecimal.ZERO : wPromotions.getDeduction();
								if(deduction.compareTo(BigDecimal.ZERO) > 0 ){
									//查询会员积分
									vip = iVipSevice.getVipIntegral(vip);
									//判断积分是否满足抽奖
									BigDecimal usablepoint = vip.getUsablepoint() == null ? BigDecimal.ZERO : vip.getUsablepoint();
									if(usablepoint.compareTo(deduction) > -1){
										String code = "1";
										if(deduction.compareTo(BigDecimal.ZERO) > 0 ){
											code = "3";
										}
										jsonMessage.setCode(code);
										jsonMessage.setMessage("继续抽奖");
										jsonMessage.setData(deduction);
									}else{
										jsonMessage.setCode("0");
										jsonMessage.setMessage("OMG，积分居然不够！");
									}
								}else{
									jsonMessage.setCode("1");
									jsonMessage.setMessage("继续抽奖");
								}
							}
						}
					}
					
				}else{
					//判断积分是否足够抽奖
					BigDecimal deduction = wPromotions.getDeduction() == null ? BigDecimal.ZERO : wPromotions.getDeduction();
					// No entry record yet: with no point cost and a nonzero Leadnum the first draw
					// is allowed outright; otherwise points are checked, and with zero cost and
					// zero Leadnum any non-negative balance gives code "1".
					if(deduction.compareTo(BigDecimal.ZERO) <= 0 && wPromotions.getLeadnum()!=0 ){
						jsonMessage.setCode("1");
						jsonMessage.setMessage("继续抽奖");
					}else{
							//查询会员积分
							vip = iVipSevice.getVipIntegral(vip);
							//判断积分是否满足抽奖
							BigDecimal usablepoint = vip.getUsablepoint() == null ? BigDecimal.ZERO : vip.getUsablepoint();
							if(usablepoint.compareTo(deduction) > -1){
								String code = "1";
								if(deduction.compareTo(BigDecimal.ZERO) > 0 ){
									code = "3";
								}
								jsonMessage.setCode(code);
								jsonMessage.setMessage("继续抽奖");
								jsonMessage.setData(deduction);
							}else{
								jsonMessage.setCode("0");
								jsonMessage.setMessage("OMG，积分居然不够！");
							}
					}
				}
			}else{
				jsonMessage.setCode("2");
				jsonMessage.setMessage("会员登录已失效，请重新登录");
			}
			
		} catch (Exception e) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(e.getMessage());
		}
		return jsonMessage;
	}
	
	/**
	 * 领取奖品
	 * @param request
	 * @param promotionsid
	 * @return
	 */
	@RequestMapping("/{promotionsid}/getprize")
	@ResponseBody
	public JsonMessage getprize(HttpServletRequest request,@PathVariable String promotionsid){
			// Awards the prize chosen by rotarycalculation: the luckyid stored under "prize" plus
			// the promotion id is read from the session and removed before the lookup, so each
			// draw is claimed at most once; a repeated call finds no value, the conversion throws
			// and the catch returns code "0".
			JsonMessage jsonMessage = new JsonMessage();
			try {
				Vip vip = (Vip) request.getSession().getAttribute("vip");
				//本次抽中的奖品：中奖概率计算存在会话中，领取一次即清除
				WLuckyKey key = new WLuckyKey();
				key.setPromotionsid(Integer.valueOf(promotionsid));
				key.setLuckyid(Byte.valueOf(String.valueOf(request.getSession().getAttribute("prize" + promotionsid))));
				request.getSession().removeAttribute("prize" + promotionsid);
				// Prizes are keyed by promotion id and luckyid together.
				WLucky wLucky = wLuckyMapper.selectByPrimaryKey(key);
				
				String luckyid = String.valueOf(wLucky.getLuckyid());
				String luckytype = String.valueOf(wLucky.getLuckytype());
				String ticketid = String.valueOf(wLucky.getTicketid());
				String luckynum = String.valueOf(wLucky.getLuckynum());
				String goodsid = wLucky.getGoodsid();
				// promotionstype comes from the request, not the promotion record, and is passed
				// on with the prize fields converted to strings.
				String promotionstype = request.getParameter("promotionstype");
				
				// The gift service builds the whole reply, so its codes and messages reach the
				// page unchanged.
				jsonMessage = iwVipGiftService.getprize(promotionsid, vip.getVipid(), luckyid, luckytype, ticketid, luckynum, goodsid, promotionstype);
							
			} catch (Exception e) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage(e.getMessage());
			}

			return jsonMessage;
	}

	/**
	 * 中奖概率计算
	 * @param request
	 * @param promotionsid
	 * @return
	 */
	@RequestMapping("/{promotionsid}/rotarycalculation")
	@ResponseBody
	public JsonMessage rotarycalculation(HttpServletRequest request,@PathVariable String promotionsid){
		// Charges the draw's point cost first, then picks a prize by weighted random choice and
		// stores its luckyid in the session for getprize. A failure in either step returns code
		// "0" with the exception message.
		JsonMessage jsonMessage = new JsonMessage();
		Date date = new Date();
		
		try {
			Vip vip = (Vip)request.getSession().getAttribute("vip");
			
			//查询活动积分
			WPromotions wPromotions = iwPromotionsService.selectByPrimaryKey(Integer.valueOf(promotionsid));
			//判断积分
			BigDecimal deduction = wPromotions.getDeduction() == null ? BigDecimal.ZERO : wPromotions.getDeduction();
			// With a zero or null cost the charging block is skipped and the draw runs for free.
			if(deduction.compareTo(BigDecimal.ZERO) > 0 ){
				//查询会员积分
				vip = iVipSevice.getVipIntegral(vip);
				//判断积分是否满足抽奖
				BigDecimal usablepoint = vip.getUsablepoint() == null ? BigDecimal.ZERO : vip.getUsablepoint();
				if(usablepoint.compareTo(deduction) > -1){
					//查询系统接口设置
					WInterfaceoutExample example = new WInterfaceoutExample();
					// Among the active interface settings, the last one whose subsystem is VIP,
					// REGENT or Zhx is kept, because each match overwrites the previous; if none
					// matches, the newly constructed object is what the branches below test.
					example.createCriteria().andActiveEqualTo((byte)1);
					List<WInterfaceout> wInterfaceoutslist = interfaceoutService.selectByExample(example);
					WInterfaceout wInterfaceout = new WInterfaceout();
					for(int i=0;i<wInterfaceoutslist.size();i++){
						if("VIP".equals(wInterfaceoutslist.get(i).getSubsystem())){
							wInterfaceout = wInterfaceoutslist.get(i);
						}
						if("REGENT".equals(wInterfaceoutslist.get(i).getSubsystem())){
							wInterfaceout = wInterfaceoutslist.get(i);
						}
						if("Zhx".equals(wInterfaceoutslist.get(i).getSubsystem())){
							wInterfaceout = wInterfaceoutslist.get(i);
						}
					}
					//判断是否走接口
					if(wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem()) && wInterfaceout.getUrlsup() != null && !"".equals(wInterfaceout.getUrlsup()) && wInterfaceout.getKeysup() != null && !"".equals(wInterfaceout.getKeysup()) && wInterfaceout.getPassword() != null && !"".equals(wInterfaceout.getPassword())){
						
						//走接口
						
						iMyRegentApiService.VIPAddIntegral(wInterfaceout.getUrlsup(), wInterfaceout.getKeysup(), wInterfaceout.getPassword() ,vip.getVipno(), String.valueOf(deduction.multiply(new BigDecimal(-1))), "幸运抽奖扣减");
											
					}else if(wInterfaceout != null && wInterfaceout.getSubsystem() != null && "REGENT".equals(wInterfaceout.getSubsystem())){
						// REGENT with URL, key and password all filled is charged through the
						// remote API with a negated amount (a cost of 50 is sent as "-50"); REGENT
						// without them runs here instead, calling a database routine on
						// "dataSource3" with the positive amount and config item 30.
						try {
							WConfig wConfig = iwConfigService.selectByPrimaryKey((short)30);
								
							//切换数据源
							MultipleDataSource.setDataSourceKey("dataSource3");
							// The key is reset to "dataSource" on success and, in the catch,
							// before rethrowing, so an error does not leave the other source
							// selected.
							dbUtil.fx_VIPPoint_Dec(vip.getVipno(),deduction,wConfig.getItemvalue(),"幸运抽奖扣减");
							//使用默认数据源
							MultipleDataSource.setDataSourceKey("dataSource");
							
						} catch (Exception e) {
							e.printStackTrace();
							//使用默认数据源
							MultipleDataSource.setDataSourceKey("dataSource");
							// Rethrowing sends the failure to the outer catch, which turns it into
							// code "0".
							throw e;
						}
					}else if(wInterfaceout != null && wInterfaceout.getSubsystem() != null && "VIP".equals(wInterfaceout.getSubsystem())){

						//走接口
						baisonApiService.givepoint("幸运抽奖扣减", vip.getVipno() , "", String.valueOf(deduction.multiply(new BigDecimal(-1))), wInterfaceout);
						
					}else if(wInterfaceout != null && wInterfaceout.getSubsystem() != null && "Zhx".equals(wInterfaceout.getSubsystem())){
						//走接口
						if("F100".equals(wInterfaceout.getVersion())) {
							//F100接口
							iZhxF100ApiService.ChangeVipPoint(wInterfaceout, vip, deduction.multiply(new BigDecimal(-1)), "幸运抽奖扣减","");
						}else {
							// Versions other than "F100" use the standard Zhx client; like the
							// F100 one it receives the negated amount, e.g. -50 for a cost of 50.
							iZhxApiService.ChangeVipPoint(wInterfaceout, vip, deduction.multiply(new BigDecimal(-1)), "幸运抽奖扣减","");
						}
					}else{
						//不走接口
						//新增积分变更记录
						Deductsalespoint deductsalespoint = new Deductsalespoint();
						// With no external system the cost is recorded locally as a positive
						// deduction row with style 3, dated at the request time.
						deductsalespoint.setVipid(vip.getVipid());
						deductsalespoint.setDeductsalespoint(deduction);
						deductsalespoint.setDeductreason("幸运抽奖扣减");
						deductsalespoint.setDeductdate(date);
						deductsalespoint.setEditor("系统管理员");
						deductsalespoint.setStyle((byte)3);
						deductsalespointMapper.insertSelective(deductsalespoint);
						
					}
				}else{
					// Not enough points: return before any prize is drawn, so nothing is stored in
					// the session.
					jsonMessage.setCode("0");
					jsonMessage.setMessage("OMG，积分居然不够！");
					
					return jsonMessage;
				}
			}
			
			
			//查询所有奖品
			WLuckyExample wLuckyExample = new WLuckyExample();
			// Candidates are this promotion's prizes other than luckyid 12 that have a positive
			// win rate; the rates act as relative weights, not percentages.
			wLuckyExample.createCriteria().andPromotionsidEqualTo(Integer.valueOf(promotionsid)).andLuckyidNotEqualTo((byte) 12).andWinrateIsNotNull().andWinrateGreaterThan(BigDecimal.ZERO);
			List<WLucky> luckieslist = wLuckyMapper.selectByExample(wLuckyExample);
			//计算权重    
	        double sumWeight=0;    
	        // Sums the weights, e.g. rates 10, 30 and 60 give sumWeight 100.
	        for(int i=0; i<luckieslist.size(); i++){    
	        	BigDecimal winrate = luckieslist.get(i).getWinrate() == null ? BigDecimal.ZERO : luckieslist.get(i).getWinrate();
	        	double weith = winrate.doubleValue();
		    	//计算已有的权重   
	            sumWeight+=weith;      
	        }    
	          
	        //计算概率  
	        /*************核心内容-随机算法************** 
	         * 将每个奖的权重除以权重和，得到各自在[0,1)上的区间；
	         * 取一个[0,1)的随机数，判断它落在哪个区间段内，该奖获得。
	         */  
	        double random=Math.random();    
	        // prizeid stays -1 when no interval is hit, including when the candidate list is
	        // empty.
	        int prizeid = -1;
	          
	        double d1 = 0.00,d2 = 0.00; 
	        //在区间内等比例随机产生中奖id    
	        for(int i=0; i<luckieslist.size(); i++){ 
	        	BigDecimal winrate = luckieslist.get(i).getWinrate() == null ? BigDecimal.ZERO : luckieslist.get(i).getWinrate();
	        	double weith = winrate.doubleValue();
	            // d2 is the running upper bound and d1 the previous one: with weights 10, 30 and
	            // 60 the intervals are [0, 0.1], [0.1, 0.4] and [0.4, 1.0], and a random 0.35
	            // lands in the second and picks that prize.
	            d2+=weith/sumWeight;        
	            if(i==0){                
	                d1 = 0.00;               
	            }else{                
	            	BigDecimal winrate1 = luckieslist.get(i-1).getWinrate() == null ? BigDecimal.ZERO : luckieslist.get(i-1).getWinrate();
	            	double weith1 = winrate1.doubleValue();
	                d1+=weith1/sumWeight;              
	            }   
	            //判断随机数落在哪个区间段内 
	            if(random>=d1 && random<=d2){
	            	// Both bounds are inclusive, so a value exactly on a boundary goes to the
	            	// earlier prize because the loop breaks on the first hit.
	            	prizeid = luckieslist.get(i).getLuckyid().byteValue();
	            	
	                break;    
	            }    
	        }    
	        // The choice is kept in the session under "prize" plus the promotion id; getprize
	        // reads and removes it, so this call must come before getprize.
	        request.getSession().setAttribute("prize" + promotionsid, prizeid);
			jsonMessage.setCode("1");
			jsonMessage.setMessage("OMG，居然抽中！");
			// Code "1" is returned for every completed draw, with the luckyid, possibly -1, in
			// data.
			jsonMessage.setData(prizeid);
		} catch (Exception e) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(e.getMessage());
		}

		return jsonMessage;
	}
	
}
