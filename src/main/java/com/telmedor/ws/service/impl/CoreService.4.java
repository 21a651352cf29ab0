package com.telmedor.ws.service.impl;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.WSigninMapper;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WSignin;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWTicketService;
import com.telmedor.ws.util.DBUtil;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 核心服务
 */
@Service("coreService")
public class CoreService {
	@Autowired
    private VipMapper vipMapper;
	@Autowired
	IWConfigService iwConfigService;
	@Autowired
	DBUtil myBatisUtil;
	@Autowired
	IWTicketService iwTicketService;
	@Autowired
    WSigninMapper wSigninMapper;
	@Autowired
	IVipSevice iVipSevice;

	
	/**
	 * Builds the reply text for a sign-in by openid. It finds the bound member, applies the
	 * sign-in rules from config, records the sign-in and sends gifts, then appends a WeChat OAuth
	 * link. The result is always non-empty text.
	 */
	private String VipSign(final String openid){
	String result = "";
	
	List<Short> configlist=new ArrayList<Short>();
	configlist.add((short)6);//YXMP_CONFIG_APPID_KEY 
	configlist.add((short)69);//YXMP_CONFIG_ROOTURL_KEY 
	WConfigExample wExample=new WConfigExample();
	wExample.createCriteria().andConfigidIn(configlist);
	// Sorting by ConfigID puts 6 before 69, so index 0 holds the app id and index 1 holds the root
	// URL. Both rows must exist, or get(1) throws.
	wExample.setOrderByClause(" ConfigID ASC");
	List<WConfig> configs = iwConfigService.selectByExample(wExample);

	String appid =configs.get(0).getItemvalue();
	String oauthurl =configs.get(1).getItemvalue()+"/OAuthController.do"; 

	 VipExample example = new VipExample();
     example.createCriteria().andWxidEqualTo(openid).andStopflagEqualTo(false);
     // Several active members may share one openid. The one with the default-login flag sorts
     // first and is the only one used.
     example.setOrderByClause(" DefaultLoginFlag DESC"); 
     List<Vip> list = vipMapper.selectByExample(example);
     if (list.size()>0)
     {
         Vip vip=list.get(0);

	     List<Short> shorts=new ArrayList<Short>();
	     //签到有效
	     short WC_SAL_HK_SIGN_VALID = 113;
	     short WC_SAL_HK_SIGN_CONTINUOUS_DAYCOUNT = 114;
	     short WC_SAL_HK_SIGN_POINT_COUNT = 115;
	     short WC_SAL_HK_SIGN_ORDERCASH_COUNT = 135;
	     //签到赠礼设置
	     //#赠送优惠券
	     short WC_SAL_HK_SIGN_PRESENT_TICKET_ENABLE = 218;
	     short WC_SAL_HK_SIGN_PRESENT_TICKET = 219;
	     short WC_SAL_HK_SIGN_PRESENT_POINT_ENABLE = 220;
	     short WC_SAL_HK_SIGN_PRESENT_POINT = 221;
	     shorts.add(WC_SAL_HK_SIGN_VALID);
	     shorts.add(WC_SAL_HK_SIGN_CONTINUOUS_DAYCOUNT);
	     shorts.add(WC_SAL_HK_SIGN_POINT_COUNT);
	     shorts.add(WC_SAL_HK_SIGN_ORDERCASH_COUNT);
	     shorts.add(WC_SAL_HK_SIGN_PRESENT_TICKET_ENABLE);
	     shorts.add(WC_SAL_HK_SIGN_PRESENT_TICKET);
	     shorts.add(WC_SAL_HK_SIGN_PRESENT_POINT_ENABLE);
	     shorts.add(WC_SAL_HK_SIGN_PRESENT_POINT);
	     WConfigExample wConfigExample=new WConfigExample();
	     wConfigExample.createCriteria().andConfigidIn(shorts);
	     wConfigExample.setOrderByClause(" ConfigID ASC");
	     List<WConfig> wConfigslist=iwConfigService.selectByExample(wConfigExample);
	
	     String opensign="0";
	     String signday="";
	     String signpoint="0";
	     String signamt="0";
	     String signcoupon="";
	     String presentpoint="";
	     String presentamt="";
	     String presentcoupon="";
	
	     // Ids missing from the result keep the defaults above, and a null value becomes "0". Each
	     // id fills only the variable assigned in its own branch. For example, 219 fills
	     // presentpoint, and 218 fills signcoupon, which is later parsed as a ticket id.
	     for(int i=0;i<wConfigslist.size();i++)
	     {
	         if ("113".equals(wConfigslist.get(i).getConfigid().toString()))
	         {
	             opensign = wConfigslist.get(i).getItemvalue() == null ? "0" : (wConfigslist.get(i).getItemvalue() == ""?"0":wConfigslist.get(i).getItemvalue());
	         }
	         if ("114".equals(wConfigslist.get(i).getConfigid().toString()))
	         {
	             signday = wConfigslist.get(i).getItemvalue() == null ? "0" : (wConfigslist.get(i).getItemvalue() == ""?"0":wConfigslist.get(i).getItemvalue());
	         }
	         if ("115".equals(wConfigslist.get(i).getConfigid().toString()))
	         {
	             signpoint = wConfigslist.get(i).getItemvalue() == null ? "0" : (wConfigslist.get(i).getItemvalue() == ""?"0":wConfigslist.get(i).getItemvalue());
	         }
	         if ("135".equals(wConfigslist.get(i).getConfigid().toString()))
	         {
	             signamt = wConfigslist.get(i).getItemvalue() == null ? "0" : (wConfigslist.get(i).getItemvalue() == ""?"0":wConfigslist.get(i).getItemvalue());
	         }
	         if ("218".equals(wConfigslist.get(i).getConfigid().toString()))
	         {
	             signcoupon = wConfigslist.get(i).getItemvalue() == null ? "0" : (wConfigslist.get(i).getItemvalue() == ""?"0":wConfigslist.get(i).getItemvalue());
	         }
	         if ("219".equals(wConfigslist.get(i).getConfigid().toString()))
	         {
	             presentpoint = wConfigslist.get(i).getItemvalue() == null ? "0" : (wConfigslist.get(i).getItemvalue() == ""?"0":wConfigslist.get(i).getItemvalue());
	         }
	         if ("220".equals(wConfigslist.get(i).getConfigid().toString()))
	         {
	             presentamt = wConfigslist.get(i).getItemvalue() == null ? "0" : (wConfigslist.get(i).getItemvalue() == ""?"0":wConfigslist.get(i).getItemvalue());
	         }
	         if ("221".equals(wConfigslist.get(i).getConfigid().toString()))
	         {
	             presentcoupon = wConfigslist.get(i).getItemvalue() == null ? "0" : (wConfigslist.get(i).getItemvalue() == ""?"0":wConfigslist.get(i).getItemvalue());
	         }
	     }
	
	     // Only the value "1" opens sign-in. Any other value, or a missing row, gives the closed
	     // message, and the member-centre link is still appended below.
	     if("1".equals(opensign))
	     {
	         // There is one sign-in row per member, keyed by vip id. Null means the member has
	         // never signed in.
	         WSignin wSignin = wSigninMapper.selectByPrimaryKey(vip.getVipid());
	         if(wSignin!=null)
	         {
	             //重复签到时间计算天数
	             if(signday!=null&&!"".equals(signday)&&!"1".equals(signday))
	             {
	                 Calendar c1 = Calendar.getInstance();
	                 Calendar c2 = Calendar.getInstance();
	                 c1.setTime(wSignin.getLastsign());
	                 c2.setTime(new Date());
	                 // Days are compared by day of year, and the gap is made absolute. Last sign
	                 // on day 100 and today on day 101 gives 1, so the streak continues. A gap of
	                 // 0 means already signed today, and any other gap restarts the streak.
	                 int day1 = c1.get(Calendar.DAY_OF_YEAR);
	                 int day2 = c2.get(Calendar.DAY_OF_YEAR);
	                 int between = day2 - day1;
	                 between = Math.abs(between);
	
	                 if (between == 1)
	                 {
	                     //累加连续签到次数
	                     wSignin.setContinuoustimes(wSignin.getContinuoustimes() + 1);
	                     result = "签到成功！\n\n您已连续签到" + wSignin.getContinuoustimes() + "天";
	                     // A day is a reward day when the streak is at least signday and a
	                     // multiple of it. With signday 7 that is days 7, 14 and 21, but not day
	                     // 8. On other days the text explains the rule instead. For example,
	                     // streak 3 with signpoint 10 gives "您已连续签到3天。\n\n签到说明：连续签到7天送10积分。", and
	                     // day 7 gives "您已连续签到7天，获得10积分奖励。".
	                     if (!(wSignin.getContinuoustimes() >= Integer.valueOf(signday) && wSignin.getContinuoustimes() % Integer.valueOf(signday) == 0))
	                     {
	                         result = result + "。\n\n签到说明：连续签到" + signday + "天送";
	                     }
	                     //如果本次连续签到次数等于预设次数,则记录赠送信息

	                     if("1".equals(presentpoint))
	                     {
	                         if (wSignin.getContinuoustimes() >= Integer.valueOf(signday) && wSignin.getContinuoustimes() % Integer.valueOf(signday) == 0)
	                         {
	                             result = result + "，获得" + signpoint + "积分";
	                         }
	                         else
	                         {
	                             result = result + signpoint + "积分";
	                         }
	                     }
	
	                     if ("1".equals(presentamt))
	                     {
	                         if (wSignin.getContinuoustimes() >= Integer.valueOf(signday) && wSignin.getContinuoustimes() % Integer.valueOf(signday) == 0)
	                         {
	                             result = result + "，获得" + signamt + "元储值";
	                         }
	                         else if ("1".equals(presentamt))
	                         {
	                             result = result + "，" + signamt + "元储值";
	                         }
	                         else
	                         {
	                             result = result + signamt + "元储值";
	                         }
	                     }
	                     //如果到达设定天数赠送优惠券
	                     if ("1".equals(presentcoupon) && signcoupon != null && !"".equals(signcoupon.trim()))
	                     {
	                         // signcoupon must be numeric, since it is parsed as a ticket id. If
	                         // no ticket is found, the coupon part of the text is left out.
	                         WTicket wTicket=iwTicketService.selectByPrimaryKey(Long.valueOf(signcoupon));
	                         if (wTicket != null)
	                         {
	                             if (wSignin.getContinuoustimes() >= Integer.valueOf(signday) && wSignin.getContinuoustimes() % Integer.valueOf(signday) == 0)
	                             {
	                                 result = result + "，获得" + wTicket.getParvalue() + "元优惠券";
	                             }
	                             else if ("1".equals(presentamt) || "1".equals(presentpoint) )
	                             {
	                                 result = result + "，" + wTicket.getParvalue() + "元优惠券";
	                             }
	                             else
	                             {
	                                 result = result + wTicket.getParvalue() + "元优惠券";
	                             }
	                         }
	                     }
	                     if (wSignin.getContinuoustimes() >= Integer.valueOf(signday) && wSignin.getContinuoustimes() % Integer.valueOf(signday) == 0)
	                     {
	                         result = result + "奖励";
	                     }
	                     result = result + "。";
	
	                     // Last sign time and total count are written before any gift is sent, so
	                     // the gift calls receive the updated row.
	                     wSignin.setLastsign(new Date());
	                     wSignin.setTotaltime(wSignin.getTotaltime()+1);

                         wSigninMapper.updateByPrimaryKeySelective(wSignin);
					
	                     //给会员送储值

	                     if ("1".equals(presentamt) && signamt != null && !"".equals(signamt) && !"0".equals(signamt))
	                     {
	                         
		                     iVipSevice.signsentamt( wSignin,vip,signday,signamt);
	                     }

	                     //给会员送积分

	                     if ("1".equals(presentpoint) && signpoint != null && !"".equals(signpoint) && !"0".equals(signpoint))
	                     {
	                         iVipSevice.signsentpoint( wSignin,vip,signday,signpoint);
	                     }
	                     //给会员送优惠券

	                     if("1".equals(presentcoupon) && signcoupon != null && !"".equals(signcoupon.trim()) && !"0".equals(signcoupon.trim()))
	                     {
	                         if (wSignin.getContinuoustimes() >= Integer.valueOf(signday) && wSignin.getContinuoustimes() % Integer.valueOf(signday) == 0)
	                         {
	                             iVipSevice.signsentcoupon( wSignin,vip,signday,signcoupon);
	                         }
	                     }

	                 }
	                 else if (between == 0)
	                 {
	                     result = "亲，今天您已签到过。";
	                 }
	                 else
	                 {
	                     //中断后重新开始计算连续签到次数
	                     wSignin.setContinuoustimes(1);
	                     result = "签到成功！\n\n您已连续签到" + wSignin.getContinuoustimes() + "天。\n\n签到说明：连续签到" + signday + "天送";
	
	                     if("1".equals(presentpoint))
	                     {
	                         result = result + signpoint + "积分";
	                     }
	
	                     if("1".equals(presentamt))
	                     {
	                         if ("1".equals(presentpoint))
	                         {
	                             result = result + "，";
	                         }
	                         result = result + signamt + "元储值";
	                     }
	
	                     if("1".equals(presentcoupon) && signcoupon != null && !"".equals(signcoupon.trim()) && !"0".equals(signcoupon.trim()))
	                     {
	                         WTicket wTicket=iwTicketService.selectByPrimaryKey(Long.valueOf(signcoupon));
	                         if (wTicket != null)
	                         {
	                             if ("1".equals(presentpoint) || "1".equals(presentamt) )
	                             {
	                                 result = result + "，";
	                             }
	                             result = result + wTicket.getParvalue() + "元优惠券";
	                         }
	                     }
	                     result = result + "。";
	
	                     wSignin.setLastsign(new Date());
	                     wSignin.setTotaltime(wSignin.getTotaltime() + 1);

	                     wSigninMapper.updateByPrimaryKeySelective(wSignin);
	                 }
	
	
	
	
	             }
	             else
	             {
	
	                 Calendar c1 = Calendar.getInstance();
	                 Calendar c2 = Calendar.getInstance();
	                 c1.setTime(wSignin.getLastsign());
	                 c2.setTime((new Date()));
	                 int day1 = c1.get(Calendar.DAY_OF_YEAR);
	                 int day2 = c2.get(Calendar.DAY_OF_YEAR);
	                 int between = day2 - day1;
	                 between = Math.abs(between);
	                 if (between == 0)
	                 {
	                     result = "亲，今天您已签到过。";
	                 }
	                 else
	                 {
	                     result = "签到成功！\n\n本次签到，您获得";

	                     if("1".equals(presentpoint))
	                     {
	                         result = result + signpoint + "积分";
	                     }

	                     if("1".equals(presentamt))
	                     {
	                         if ("1".equals(presentpoint))
	                         {
	                             result = result + "，";
	                         }
	                         result = result + signamt + "元储值";
	                     }
	                     if ("1".equals(presentcoupon) && signcoupon != null && !"".equals(signcoupon.trim()) && !"0".equals(signcoupon.trim()))
	                     {
	                         WTicket wTicket=iwTicketService.selectByPrimaryKey(Long.valueOf(signcoupon));
	                         if (wTicket != null)
	                         {
	                             if ("1".equals(presentpoint) || "1".equals(presentamt) )
	                             {
	                                 result = result + "，";
	                             }
	                             result = result + wTicket.getParvalue() + "元优惠券";
	                         }
	
	                     }
	                     result = result + "奖励。";

	                     wSignin.setLastsign(new Date());
	                     wSignin.setContinuoustimes(1);
	                     wSignin.setTotaltime(wSignin.getTotaltime()+1);

	                     wSigninMapper.updateByPrimaryKeySelective(wSignin);

	                     if ("1".equals(presentamt) && signamt != null && !"".equals(signamt) && !"0".equals(signamt))
	                     {
	                         
	                         iVipSevice.signsentamt( wSignin,vip,signday,signamt);
	                     }
	
	                     if ("1".equals(presentpoint) && signpoint !=null && !"".equals(signpoint) && !"0".equals(signpoint))
	                     {
	                         iVipSevice.signsentpoint( wSignin,vip,signday,signpoint);
	                     }
	
	                     if ("1".equals(presentcoupon) && signcoupon != null && !"".equals(signcoupon.trim()) && !"0".equals(signcoupon.trim()))
	                     {
	                         iVipSevice.signsentcoupon( wSignin,vip,signday,signcoupon);
	                     }
	
	                 }

	
	             }
	
	         }
	         else
	         {
	
	             // First sign-in for this member: the row starts with streak 1 and total 1.
	             // wSignin is pointed at it so the gift calls get the new row.
	             WSignin wSignin2 = new WSignin();
	             wSignin2.setVipid(vip.getVipid());
	             wSignin2.setLastsign(new Date());
	             wSignin2.setContinuoustimes(1);
	             wSignin2.setTotaltime(1);

	             wSigninMapper.insertSelective(wSignin2);
	
	             wSignin = wSignin2;
	             //新添加第一次签到
	             if(signday!=null&&!"".equals(signday)&&!"1".equals(signday))
	             {
		
	                 // In streak mode a first sign-in sends gifts only when day 1 meets the reward
	                 // rule. Otherwise it only builds the explanation text.
	                 result = "签到成功！\n\n您已连续签到" + wSignin2.getContinuoustimes() + "天";
	                 if (!(wSignin2.getContinuoustimes() >= Integer.valueOf(signday) && wSignin2.getContinuoustimes() % Integer.valueOf(signday) == 0))
	                 {
	                     result = result + "。\n\n签到说明：连续签到" + signday + "天送";
	                 }
	                 //如果本次连续签到次数等于预设次数,则记录赠送信息

	                 if ("1".equals(presentpoint))
	                 {
	                     if (wSignin2.getContinuoustimes() >= Integer.valueOf(signday) && wSignin2.getContinuoustimes() % Integer.valueOf(signday) == 0)
	                     {
	                         result = result + "，获得" + signpoint + "积分";
	                         if (signpoint != null && !"".equals(signpoint) && !"0".equals(signpoint))
	                         {
	                        	 iVipSevice.signsentpoint( wSignin,vip,signday,signpoint);
	                         }
	                     }
	                     else
	                     {
	                         result = result + signpoint + "积分";
	                     }
	                 }

	                 if ("1".equals(presentamt))
	                 {
	                     if (wSignin2.getContinuoustimes() >= Integer.valueOf(signday) && wSignin2.getContinuoustimes() % Integer.valueOf(signday) == 0)
	                     {
	                         result = result + "，获得" + signamt + "元储值";
	                         if (signamt != null && !"".equals(signamt) && !"0".equals(signamt))
	                         {
	                        	 iVipSevice.signsentamt( wSignin,vip,signday,signamt);
	                         }
	                     }
	                     else
	                     {
	                         if ("1".equals(presentpoint))
	                         {
	                             result = result + "，";
	                         }
	                         result = result + signamt + "储值";
	                     }
	                 }
	
	                 if ("1".equals(presentcoupon))
	                 {
	                     if (wSignin2.getContinuoustimes() >= Integer.valueOf(signday) && wSignin2.getContinuoustimes() % Integer.valueOf(signday) == 0)
	                     {
	                         if (signcoupon != null && !"".equals(signcoupon) && !"0".equals(signcoupon))
	                         {
	                             WTicket wTicket=iwTicketService.selectByPrimaryKey(Long.valueOf(signcoupon));
	                             if (wTicket != null)
	                             {
	                                 result = result + "，获得" + wTicket.getParvalue() + "元优惠券";
	                                 iVipSevice.signsentcoupon( wSignin,vip,signday,signcoupon);
	
	                             }
	
	                         }
	
	                     }
	                     else
	                     {
	                         if ("1".equals(presentamt) || "1".equals(presentpoint))
	                         {
	                             result = result + "，";
	                         }
	                         result = result + signamt + "元优惠券";
	                     }
	                 }
	                 if (wSignin2.getContinuoustimes() >= Integer.valueOf(signday) && wSignin2.getContinuoustimes() % Integer.valueOf(signday) == 0)
	                 {
	                     result = result + "奖励";
	                 }
	                 result = result + "。";
	             }
	             else
	             {
	                 // In every-day mode a first sign-in sends all enabled gifts at once.
	                 result = "签到成功！\n\n本次签到，您获得";
	
	                 if("1".equals(presentpoint))
	                 {
	                     result = result + signpoint + "积分";
	                 }
	
	                 if ("1".equals(presentamt))
	                 {
	                     if ("1".equals(presentpoint))
	                     {
	                         result = result + "，";
	                     }
	                     result = result + signamt + "元储值";
	                 }
	                 if ("1".equals(presentcoupon))
	                 {
	                     WTicket wTicket=iwTicketService.selectByPrimaryKey(Long.valueOf(signcoupon));
	                     if (wTicket != null)
	                     {
	                         if ("1".equals(presentpoint) || "1".equals(presentamt) )
	                         {
	                             result = result + "，";
	                         }
	                         result = result + wTicket.getParvalue() + "元优惠券";
	                     }
	                 }
	                 result = result + "奖励。";
               
                     if ("1".equals(presentamt) && signamt != null && !"".equals(signamt) && !"0".equals(signamt))
                     {
                         iVipSevice.signsentamt( wSignin,vip,signday,signamt);
                     }

                     if("1".equals(presentpoint) && signpoint != null && !"".equals(signpoint) && !"0".equals(signpoint))
                     {
                         iVipSevice.signsentpoint( wSignin,vip,signday,signpoint);
                     }

                     if("1".equals(presentcoupon) && signcoupon != null && !"".equals(signcoupon.trim()) && !"0".equals(signcoupon.trim()))
                     {
                         iVipSevice.signsentcoupon( wSignin,vip,signday,signcoupon);
                     }
             }
         }

	 }

	 else 
     {
		 result = "签到活动已关闭。";
     }
	
	
     // redirect_uri is a query value inside the authorize URL, so it is URL-encoded. The
     // one-argument encode uses the platform default charset. This link and the binding link share
     // the same redirect and differ only in state (2 versus viplogin).
     String url="https://open.weixin.qq.com/connect/oauth2/authorize?appid="+appid+"&redirect_uri="+URLEncoder.encode(oauthurl)+"&response_type=code&scope=snsapi_base&state=2#wechat_redirect";
     result += "\n\n<a href='" + url + "'>>>点此进入会员中心 </a>";
	            
     }
     else
     {
         // No active member is bound to this openid, so only the phone-binding link is returned.
         result = "亲，您还未绑定手机。";
         String vipurl = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=" + appid + "&redirect_uri=" + URLEncoder.encode(oauthurl) + "&response_type=code&scope=snsapi_base&state=viplogin#wechat_redirect";
	    result += "\n\n<a href='" + vipurl + "'>>>点此进入手机绑定 </a>";

     }


	 return result;
	}

	/**
	 * Adds a ticket to a member through myBatisUtil against the dataSource3 connection.
	 */
	public void sendRegentCoupon(final String vipno, final String ticketno,final BigDecimal Parvalue,
			final String EndDate,final String CustLst,final String SendCust, final String Remark) {
		try{
		// The data source key is switched only for this call and is set back to "dataSource" on
		// both the normal and the exception path. Exceptions are printed and swallowed, so the
		// caller never learns of a failure.
		MultipleDataSource.setDataSourceKey("dataSource3");
		myBatisUtil.fx_VIPTicket_add(vipno, ticketno, Parvalue, EndDate, CustLst, SendCust, Remark);
		MultipleDataSource.setDataSourceKey("dataSource");
		}catch(Exception e)
		{
			e.printStackTrace();
			MultipleDataSource.setDataSourceKey("dataSource");
		}
		
	}
}
