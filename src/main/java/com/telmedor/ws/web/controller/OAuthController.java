/*
 * Handles the WeChat OAuth callback: it trades the code for an openid and token, reads the
 * caller's WeChat profile, matches province and city against the area table, and loads the active
 * member whose wxid is that openid. It then syncs that member's nickname, avatar, sex, region and
 * follow flag, and records a referral visit in W_Visitors when the session holds a sharing member
 * (thisVip). It also stamps a first enrollment date. Last, it picks a branch by keywords found
 * inside the state parameter, logs the member into the session and redirects. Session attributes
 * such as thisVip, DistributeCode, backurl and cart_json carry data between this callback and the
 * pages that started the flow.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSONArray;
import com.telmedor.ws.api.impl.BaisonApiService;
import com.telmedor.ws.data.dao.EmployeeMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WVisitorsMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.SNSUserInfo;
import com.telmedor.ws.data.entity.TpAreas;
import com.telmedor.ws.data.entity.TpAreasExample;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.WCart;
import com.telmedor.ws.data.entity.WCartKey;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WDistributer;
import com.telmedor.ws.data.entity.WDistributerExample;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WVisitors;
import com.telmedor.ws.data.entity.WVisitorsExample;
import com.telmedor.ws.data.entity.WeixinOauth2Token;
import com.telmedor.ws.data.entity.WeixinUserInfo;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IVipdepositlogService;
import com.telmedor.ws.service.IViptypeService;
import com.telmedor.ws.service.IWCartService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWDistributerService;
import com.telmedor.ws.service.IWGoodsService;
import com.telmedor.ws.service.IWGuideService;
import com.telmedor.ws.service.IWMoldService;
import com.telmedor.ws.service.IWTicketService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.service.impl.TpAreasService;
import com.telmedor.ws.service.impl.VipService;
import com.telmedor.ws.service.impl.WConfigService;
import com.telmedor.ws.service.impl.WechatService;
import com.telmedor.ws.util.DBUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 *   点击授权按钮后会跳转到此处  web项目目录+/OAuthController  然后会进行重定向到相应的跳转路径
 */
@Controller
@RequestMapping("/OAuthController")
public class OAuthController extends HttpServlet{
	private static final long serialVersionUID = -1847238807216447030L;
	/**
	 * Used only by the regoods and seckill branches, to find the employee whose vipid is the
	 * sharing member; that employee's id becomes the salesid query parameter.
	 */
	@Autowired
	EmployeeMapper employeeMapper;
	/**
	 * Finds members by openid for the list that every later branch tests for an existing member,
	 * and reloads a member by key in the store branch.
	 */
	@Autowired
	private VipMapper vipMapper;
	/**
	 * Supplies the three WeChat calls used below: code-for-token exchange, follower info by
	 * openid, and the OAuth profile read with the user's own access token.
	 */
	@Autowired
	WechatService wechatService;
	/**
	 * Reads configuration rows. These are the appid (kind 6, configno 1), the popup switch (kind
	 * 61), and rows fetched by key such as 205 and 69.
	 */
	@Autowired
	IWConfigService iwConfigService;
	@Autowired
	IWMoldService iwMoldService;
	/**
	 * Loads members by key or by code and writes partial updates. Most updates below build a Vip
	 * holding only the columns to change.
	 */
	@Autowired
	IVipSevice iVipSevice;
	@Autowired
	IViptypeService iViptypeService;
	@Autowired
	IEmployeeService iEmployeeService;
	/**
	 * Binds a member to a guide through addguide and lists a member's existing guide bindings
	 * within one store.
	 */
	@Autowired
	IWGuideService iwGuideService;
	/**
	 * A second configuration accessor, used here for the kind 15 redirect URL and for the row with
	 * key 30.
	 */
	@Autowired
	WConfigService wConfigService;
	@Autowired
	IWTicketService iwTicketService;
	@Autowired
	IWVipTicketService iwVipTicketService;
	@Autowired
	IVipdepositlogService iVipdepositlogService;
	/**
	 * Generates new W_Visitors ids through generateTableID. It also registers members from WeChat
	 * data through wx_registerVIPByWeiXin, which returns the new member code.
	 */
	@Autowired
	DBUtil myBatisUtil;
	/**
	 * setvipsession puts a loaded member into the session; each branch that logs a member in calls
	 * it before redirecting.
	 */
	@Autowired
	VipService vipService;
	@Autowired
	IWGoodsService iwGoodsService;
	/**
	 * Reads and writes cart rows keyed by member, goods, color, size and buy kind when the session
	 * cart is merged at login.
	 */
	@Autowired
	IWCartService iwCartService;
	/**
	 * Reads and writes W_Visitors rows that tie an openid to the recommender and distributor whose
	 * link it followed; queries here sort them newest VisitorDate first.
	 */
	@Autowired
	WVisitorsMapper wVisitorsMapper;
	/**
	 * Used to tell whether the sharing member has an active distributor row (status 1).
	 */
	@Autowired
	IWDistributerService iwDistributerService;
	/**
	 * Lists active outbound interfaces; the subsystem of the chosen row decides how a member's
	 * store change is applied.
	 */
	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;
	/**
	 * Its deitvip call sends a member's new store to the external system and returns a JSON object
	 * whose status is checked.
	 */
	@Autowired
	BaisonApiService baisonApiService;
	/**
	 * Maps a department id to the store code sent with deitvip.
	 */
	@Autowired
	IDepartmentService iDepartmentService;
	/**
	 * Looks up province and city names so WeChat region values can be replaced by the area table's
	 * names.
	 */
	@Autowired
	TpAreasService tpAreasService;
	@Autowired
	IBaseService iBaseService;


	/**
	 * OAuth回调
	 */
	@RequestMapping(method=RequestMethod.GET)
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		//前端传过来的参数   微信授权跳转时会带上参数，state随业务不同而变化
		request.setCharacterEncoding("gb2312");
		// Both encodings are set before the getParameter calls below, because a request encoding
		// only applies to parameters not yet read; moving them later would decode code and state
		// with the container default.
		response.setCharacterEncoding("gb2312");
		// The value authdeny, null or empty skips all of the work below and goes to the final
		// else, which only redirects to mall.html.
		String code = request.getParameter("code");
		// state is only matched by substring later, so with a valid code it must be present, or
		// the first indexOf call throws NullPointerException.
		String state = request.getParameter("state");
		// Read before any branch runs, so this is the sharing member left in the session by an
		// earlier request. Later branches may overwrite the attribute, but this local keeps the
		// old value for referral tracking.
		String thisVip =(String) request.getSession().getAttribute("thisVip");
		//根据code获取OAuth信息
		HttpSession session = request.getSession(true);
		if(!"authdeny".equals(code) && code != null && !code.equals("")){//用户同意授权
			// A failed exchange yields null, which skips the whole profile and member block.
			WeixinOauth2Token weixinOauth2Token = wechatService.getOauth2AccessToken(code);//通过code换取access_token和openid
			// Stays null when no token was obtained, so every later list check then treats the
			// caller as a non-member.
			List<Vip> list = null;
			// These defaults hold when the token is null or the profile calls throw: silent scope,
			// not subscribed (0), empty name, avatar and region, and sex 0.
			String scope = "snsapi_base";
			int subscribe = 0;
			String wxname = "";
			String wxheadurl = "";
			String openid = "";
			String accessToken = "";
			String wxprovince ="";
			String wxcity = "";
			int wxsex = 0;
			// Callback address built from scheme, host and context path, with no port. The
			// redirects below use it to send the user back to this controller with a wider scope.
			String oauthurl = request.getScheme() + "://" + request.getServerName()
					+ request.getContextPath() + "/OAuthController.do";
			request.getSession().setAttribute("oauthurl",oauthurl);

			// 获取配置表中的appid
			WConfigExample example1 = new WConfigExample();
			// Kind 6 with configno 1 holds the appid. get(0) throws IndexOutOfBoundsException when
			// that row is absent, before any redirect happens.
			example1.createCriteria().andKindEqualTo("6").andConfignoEqualTo("1");
			String appid = iwConfigService.selectByExample(example1).get(0).getItemvalue();
			session.setAttribute("appid",appid);
			// Everything up to the end of this block needs a token. Without one, openid stays
			// empty and the member lookup never runs.
			if(weixinOauth2Token != null ){//获取微信用户信息
				WeixinUserInfo wInfo = new WeixinUserInfo();
				// Any exception here is printed and swallowed, keeping whatever locals were set
				// before it. For example, a failure inside getUserInfo leaves subscribe 0 and no
				// winfo in the session.
				try {
					//获取微信用户基本信息
					//此时重新获取了这个微信用户的基本信息   --  主要是为了获取openID（用于检查本身是否已经有用户）
					// ，昵称，头像地址，性别，省份，城市  。之后如果是已经存在的用户就根据这些信息来判断是否需要更新
					accessToken = weixinOauth2Token.getAccessToken();
					openid = weixinOauth2Token.getOpenId();
					session.setAttribute("openid",openid);
					wInfo = wechatService.getUserInfo(openid);
					session.setAttribute("winfo",wInfo);
					// A null wInfo counts as not subscribed. A positive subscribe means the user
					// follows the account, and it is the test most later branches use.
					subscribe = wInfo==null?0:wInfo.getSubscribe(); //用户关注情况
					session.setAttribute("subscribe",subscribe);
					wxsex =  wInfo==null?0:wInfo.getSex();
					session.setAttribute("wxsex",wxsex);
					wxprovince = wInfo==null?"":wInfo.getProvince();
					session.setAttribute("wxprovince",wxprovince);
					wxcity = wInfo==null?"":wInfo.getCity();
					session.setAttribute("wxcity",wxcity);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The token's scope shows whether this pass came from a silent grant (snsapi_base)
				// or the profile grant.
				scope = weixinOauth2Token.getScope();//用户授权方式（静默授权或手动授权）
				// Under a silent grant, only the follower info fetched above carries nickname and
				// avatar. They are copied only when subscribe is positive; otherwise wxname and
				// wxheadurl stay empty.
				if(scope.equals("snsapi_base")){//静默授权下抽取用户名称，照片
					if(subscribe>0){
						// 微信全局变量
						wxname = wInfo.getNickname();
						wxheadurl = wInfo.getHeadImgUrl();
						wxsex = wInfo.getSex();
						wxprovince = wInfo.getProvince();
						wxcity= wInfo.getCity();
					}
				}else{
					// Any other scope, such as snsapi_userinfo after the redirect below, reads the
					// full profile with the user's access token. Its sex, province and city
					// replace the follower values read above.
					SNSUserInfo sInfo = new SNSUserInfo();
					sInfo = wechatService.getSNSUserInfo(accessToken, openid);
					wxname = sInfo.getNickname();
					wxheadurl = sInfo.getHeadImgUrl();
					wxsex = sInfo.getSex();
					wxprovince = sInfo.getProvince();
					wxcity= sInfo.getCity();
				}

				//省份
				if(wxprovince!=null && !"".equals(wxprovince)){
					TpAreasExample example = new TpAreasExample();
					example.createCriteria().andTypeEqualTo(2).andNameLike("%"+wxprovince+"%");
					List<TpAreas> tpAreaslist = tpAreasService.selectByExample(example);
					if(tpAreaslist!=null && tpAreaslist.size()>0){
						wxprovince = tpAreaslist.get(0).getName();
						session.setAttribute("wxprovince", wxprovince);
					}
				}
				//城市
				if(wxcity!=null && !"".equals(wxcity)){
					TpAreasExample example = new TpAreasExample();
					example.createCriteria().andTypeEqualTo(3).andNameLike("%"+wxcity+"%");
					List<TpAreas> tpAreaslist = tpAreasService.selectByExample(example);
					if(tpAreaslist!=null && tpAreaslist.size()>0){
						wxcity = tpAreaslist.get(0).getName();
						session.setAttribute("wxcity", wxcity);
					}
				}



				// 获取微信用户信息结束

				//读取会员信息   根据OpenID来判断本身是否存在--- 可以判断间接粉丝信息
				VipExample example = new VipExample();
				// Active members bound to this openid, sorted by DefaultLoginFlag descending. This
				// makes list.get(0), used everywhere below, the default-login record when several
				// rows share the openid.
				example.createCriteria().andWxidEqualTo(openid).andStopflagEqualTo(false);
				example.setOrderByClause("DefaultLoginFlag desc");
				list = vipMapper.selectByExample(example);
				//检查用户信息是否完整，以及是否跳转 静默授权-通过subscribe字段判断  之前如果信息不完整则跳转URL让其进行更为详细的授权
				if("snsapi_base".equals(scope) && subscribe <1){// URL为静默授权且用户未关注
					if(list.size()<=0){// 不存在会员则跳转至微信授权URL
						//使用URL连接    https://open.weixin.qq.com/connect/oauth2/authorize?appid=APPID&redirect_uri=REDIRECT_URI&response_type=code&scope=SCOPE&state=STATE#wechat_redirect
						//appid：已认证服务号的appid
						//oauthurl：用户授权后的回调地址  URLEncoder.encode(oauthurl)：对回调地址进行URL编码
						//scope：snsapi_base （不弹出授权页面，直接跳转，只能获取用户openid），snsapi_userinfo （弹出授权页面，可通过openid拿到昵称、性别、所在地）
						//state：重定向后会带上state参数，开发者可以填写a-zA-Z0-9的参数值，最多128字节  可以传递相应的参数  自行定义
						// 所以这个URL跳转也会不断进入到当前类 参数会根据不断变化
						String url = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=" + appid + "&redirect_uri="+ URLEncoder.encode(oauthurl)+"&response_type=code&scope=snsapi_userinfo&state="+state+"#wechat_redirect";
						// The return matters: carrying on would reach another sendRedirect on a
						// response that is already committed, which the servlet API rejects with
						// IllegalStateException.
						response.sendRedirect(url);
						return;
					}
					// An existing member is also sent for the wider grant when any of nickname,
					// photo, sex, province or city is null or empty. Only complete members
					// continue with silent data.
					Vip vip = list.get(0);
					if(vip.getLinenickname()==null || "".equals(vip.getLinenickname())
							|| vip.getPhotourl()==null || "".equals(vip.getPhotourl())
							|| vip.getSex()==null || "".equals(vip.getSex())
							|| vip.getProvince()==null || "".equals(vip.getProvince())
							|| vip.getCity()==null || "".equals(vip.getCity())){// 资料不完整则按照手动方式重定向至微信授权URL
						String url = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=" + appid + "&redirect_uri="+ URLEncoder.encode(oauthurl)+"&response_type=code&scope=snsapi_userinfo&state="+state+"#wechat_redirect";
						response.sendRedirect(url);
						return;
					}
				}
			} //end if(weixinOauth2Token != null )

			//根据情况更新会员表中的会员信息
			if(list!=null && list.size()>0){
				Vip vip2 = new Vip();
				vip2 = list.get(0);
				// For a follower, every path below ends with the attention flag true.
				if(subscribe>0){//如果已经关注
					boolean updateflag = false;
					// 不完整情况
					if(vip2.getLinenickname()==null || "".equals(vip2.getLinenickname())
							|| vip2.getPhotourl()==null || "".equals(vip2.getPhotourl())
							|| vip2.getSex()==null || "".equals(vip2.getSex())
							|| vip2.getProvince()==null || "".equals(vip2.getProvince())
							|| vip2.getCity()==null || "".equals(vip2.getCity())	) {
						// The line nickname always follows the WeChat nickname, while the member
						// name (vip) is filled from it only when empty.
						if(vip2.getLinenickname()==null || "".equals(vip2.getLinenickname()) ){
							vip2.setLinenickname(wxname);
							updateflag = true;
						}else if(!vip2.getLinenickname().equals(wxname)){
							vip2.setLinenickname(wxname);
							updateflag = true;
						}
						if(vip2.getVip()==null||vip2.getVip().equals("")){
							vip2.setVip(wxname);
							updateflag = true;
						}
						if(vip2.getPhotourl()==null || "".equals(vip2.getPhotourl()) ){
							vip2.setPhotourl(wxheadurl);
							updateflag = true;
						}else if(!vip2.getPhotourl().equals(wxheadurl)){
							vip2.setPhotourl(wxheadurl);
							updateflag = true;
						}
						//更新性别
						if((vip2.getSex()==null || "".equals(vip2.getSex())) && wxsex!=0){
							if(wxsex==1){
								vip2.setSex("男");
							}else{
								vip2.setSex("女");
							}
							updateflag = true;
						}
						// Province and city are replaced whenever they differ from the matched
						// WeChat value, so a value edited on the member changes back on the next
						// login through here.
						if(vip2.getProvince()==null || "".equals(vip2.getProvince()) || !wxprovince.equals(vip2.getProvince())){
							vip2.setProvince(wxprovince);
							updateflag = true;
						}
						if(vip2.getCity()==null || "".equals(vip2.getCity())||!wxcity.equals(vip2.getCity())){
							vip2.setCity(wxcity);
							updateflag = true;
						}
						//在更新所有信息后，将关注标识置为true
						if(vip2.getAttention()==null || !vip2.getAttention()){
							vip2.setAttention(true);
							updateflag = true;
						}
						// Only changed rows are written, so a repeat login with identical data
						// causes no update.
						if(updateflag){
							iVipSevice.updateByPrimaryKeySelective(vip2);
						}
					}else if(vip2.getLinenickname().equals(wxname) && vip2.getPhotourl().equals(wxheadurl)
							&& wxprovince.equals(vip2.getProvince()) && wxcity.equals(vip2.getCity())){//资料完整且无变化，只更新关注标识
						// This branch is reached when the profile is complete and nickname,
						// avatar, province and city all equal the WeChat values, so the attention
						// flag is the only possible change.
						if(vip2.getAttention()==null || !vip2.getAttention()){
							vip2.setAttention(true);
							updateflag = true;
						}
						if(updateflag){
							iVipSevice.updateByPrimaryKeySelective(vip2);
						}
					}else{//资料完整-无需去验签直接更新(如果有变化更新，无变化就不更新)
						// Complete but different: each differing field is copied from WeChat and
						// the same sex, name and region rules apply as for an incomplete profile.
						if(!vip2.getLinenickname().equals(wxname)){
							vip2.setLinenickname(wxname);
							updateflag = true;
						}
						if(!vip2.getPhotourl().equals(wxheadurl)){
							vip2.setPhotourl(wxheadurl);
							updateflag = true;
						}
						if(vip2.getVip()==null||vip2.getVip().equals("")){
							vip2.setVip(wxname);
							updateflag = true;
						}
						//更新性别
						if((vip2.getSex()==null || "".equals(vip2.getSex())) && wxsex!=0){
							if(wxsex==1){
								vip2.setSex("男");
							}else{
								vip2.setSex("女");
							}
							updateflag = true;
						}
						if(vip2.getProvince()==null || "".equals(vip2.getProvince())||!wxprovince.equals(vip2.getProvince())){
							vip2.setProvince(wxprovince);
							updateflag = true;
						}
						if(vip2.getCity()==null || "".equals(vip2.getCity())||!wxcity.equals(vip2.getCity())){
							vip2.setCity(wxcity);
							updateflag = true;
						}
						//在更新所有信息后，将关注标识置为true
						if(vip2.getAttention()==null || !vip2.getAttention()){
							vip2.setAttention(true);
							updateflag = true;
						}
						if(updateflag){
							iVipSevice.updateByPrimaryKeySelective(vip2);
						}
					}
				}else if(vip2.getLinenickname()!=null && !"".equals(vip2.getLinenickname())
						&& vip2.getPhotourl()!=null && !"".equals(vip2.getPhotourl())
						&& vip2.getSex()!=null && !"".equals(vip2.getSex())
						&& vip2.getProvince()!=null && !"".equals(vip2.getProvince())
						&& vip2.getCity()!=null && !"".equals(vip2.getCity())){//未关注且资料完整，取消关注标识
					// Non-follower with a complete profile: only the attention flag is cleared.
					// The stored profile is left as it is, because a silent grant may have
					// supplied no profile data.
					boolean updateflag = false;
					if(vip2.getAttention()!=null && vip2.getAttention()){
						vip2.setAttention(false);
						updateflag = true;
					}
					if(updateflag){
						iVipSevice.updateByPrimaryKeySelective(vip2);
					}
				}else if(!scope.equals("snsapi_base")){//未关注的手动授权，则更新基本资料到会员表中
					// Non-follower under the profile grant: the profile read by getSNSUserInfo is
					// copied onto the member and the attention flag is cleared.
					if(vip2.getLinenickname()!=null && !"".equals(vip2.getLinenickname())
							&& vip2.getPhotourl()!=null && !"".equals(vip2.getPhotourl())
							&& vip2.getSex()!=null && !"".equals(vip2.getSex())
							&& vip2.getProvince()!=null && !"".equals(vip2.getProvince())
							&& vip2.getCity()!=null && !"".equals(vip2.getCity())){
						if(vip2.getLinenickname().equals(wxname) && vip2.getPhotourl().equals(wxheadurl)
								&& wxprovince.equals(vip2.getProvince()) && wxcity.equals(vip2.getCity())){
							boolean updateflag = false;
							if(vip2.getAttention()!=null && vip2.getAttention()){
								vip2.setAttention(false);
								updateflag = true;
							}
							if(updateflag){
								iVipSevice.updateByPrimaryKeySelective(vip2);
							}
						}else{
							boolean updateflag = false;
							if(!vip2.getLinenickname().equals(wxname)){
								vip2.setLinenickname(wxname);
								updateflag = true;
							}
							if(!vip2.getPhotourl().equals(wxheadurl)){
								vip2.setPhotourl(wxheadurl);
								updateflag = true;
							}
							if(vip2.getVip()==null||vip2.getVip().equals("")){
								vip2.setVip(wxname);
								updateflag = true;
							}
							//更新性别
							if((vip2.getSex()==null || "".equals(vip2.getSex())) && wxsex!=0){
								if(wxsex==1){
									vip2.setSex("男");
								}else{
									vip2.setSex("女");
								}
								updateflag = true;
							}
							if(vip2.getProvince()==null || "".equals(vip2.getProvince())||!wxprovince.equals(vip2.getProvince())){
								vip2.setProvince(wxprovince);
								updateflag = true;
							}
							if(vip2.getCity()==null || "".equals(vip2.getCity())||!wxcity.equals(vip2.getCity())){
								vip2.setCity(wxcity);
								updateflag = true;
							}
							//未关注则将关注标识置为false
							if(vip2.getAttention()!=null && vip2.getAttention()){
								vip2.setAttention(false);
								updateflag = true;
							}
							if(updateflag){
								iVipSevice.updateByPrimaryKeySelective(vip2);
							}
						}
					}else{
						// Incomplete profile: every missing or differing field is filled from the
						// OAuth profile, and attention is set false, since a non-follower does not
						// keep the flag.
						boolean updateflag = false;
						if(vip2.getLinenickname()==null || "".equals(vip2.getLinenickname()) ){
							vip2.setLinenickname(wxname);
							updateflag = true;
						}else if(!vip2.getLinenickname().equals(wxname)){
							vip2.setLinenickname(wxname);
							updateflag = true;
						}
						if(vip2.getVip()==null||vip2.getVip().equals("")){
							vip2.setVip(wxname);
							updateflag = true;
						}
						if(vip2.getPhotourl()==null || "".equals(vip2.getPhotourl()) ){
							vip2.setPhotourl(wxheadurl);
							updateflag = true;
						}else if(!vip2.getPhotourl().equals(wxheadurl)){
							vip2.setPhotourl(wxheadurl);
							updateflag = true;
						}
						//更新性别
						if((vip2.getSex()==null || "".equals(vip2.getSex())) && wxsex!=0){
							if(wxsex==1){
								vip2.setSex("男");
							}else{
								vip2.setSex("女");
							}
							updateflag = true;
						}
						if(vip2.getProvince()==null || "".equals(vip2.getProvince())||!wxprovince.equals(vip2.getProvince())){
							vip2.setProvince(wxprovince);
							updateflag = true;
						}
						if(vip2.getCity()==null || "".equals(vip2.getCity())||!wxcity.equals(vip2.getCity())){
							vip2.setCity(wxcity);
							updateflag = true;
						}
						//未关注则将关注标识置为false(OAuth授权且未关注不给关注标识)
						if(vip2.getAttention()!=null && vip2.getAttention()){
							vip2.setAttention(false);
							updateflag = true;
						}
						if(updateflag){
							iVipSevice.updateByPrimaryKeySelective(vip2);
						}
					}
				}
			}//end if(list!=null && list.size()>0)

			//登录相关跳转
			session.setAttribute("wxname",wxname);
			session.setAttribute("wxheadurl",wxheadurl);
			// Referral tracking: when the session carries a sharing member, this visit is recorded
			// in W_Visitors. A member who opens their own link (vipid equals thisVip) records
			// nothing.
			if(thisVip!=null && !"".equals(thisVip)){
				if(list!=null&&list.size()>0){
					Vip vip = list.get(0);
					if(!vip.getVipid().equals(thisVip)){// 非自访问
						WDistributerExample  wDistributerExample = new  WDistributerExample();
						// The sharing member counts as a distributor only with an active
						// W_Distributer row (status 1); the first such row is used.
						wDistributerExample.createCriteria().andVipEqualTo(thisVip).andStatusEqualTo((byte)1);
						List<WDistributer> distributerslist = iwDistributerService.selectByExample(wDistributerExample);
						WDistributer wDistributer = null;
						if(distributerslist.size()>0){
						 wDistributer = distributerslist.get(0);
						}
						// Distributor links are tracked per openid and distributeid. The newest
						// matching row gets a fresh VisitorDate; otherwise a new row is inserted
						// with both recommender and distributor set to thisVip.
						if(wDistributer!=null){// *****************为代理商时*********************
							WVisitorsExample example = new WVisitorsExample();
							example.createCriteria().andWxidEqualTo(openid).andDistributeidEqualTo(thisVip);
							example.setOrderByClause(" VisitorDate DESC");
							List<WVisitors> vList = wVisitorsMapper.selectByExample(example);
							if(vList.size() <1){
								WVisitors wVisitors = new WVisitors();
								// generateTableID returns the next VisitorID as text, and
								// Long.valueOf throws NumberFormatException if that text is not
								// numeric.
								String VisitorID = myBatisUtil.generateTableID("W_Visitors", "VisitorID");
								wVisitors.setWxid(openid);
								wVisitors.setVisitorid(Long.valueOf(VisitorID));
								wVisitors.setRecommenderid(thisVip);
								wVisitors.setDistributeid(thisVip);
								wVisitors.setVisitordate(new Date());
								wVisitorsMapper.insertSelective(wVisitors);
							}else{
								WVisitors wVisitors = vList.get(0);
								wVisitors.setVisitordate(new Date());
								wVisitorsMapper.updateByPrimaryKeySelective(wVisitors);
							}

						}else{
							// Plain members are tracked per openid and recommenderid. The inserted
							// row leaves distributeid unset, so it never feeds the DistributeCode
							// lookups, which require a non-empty distributeid.
							WVisitorsExample example = new WVisitorsExample();
							example.createCriteria().andWxidEqualTo(openid).andRecommenderidEqualTo(thisVip);
							example.setOrderByClause(" VisitorDate DESC");
							List<WVisitors> vList = wVisitorsMapper.selectByExample(example);
							if(vList!=null && vList.size()>0){
								WVisitors wVisitors = vList.get(0);
								wVisitors.setVisitordate(new Date());
								wVisitorsMapper.updateByPrimaryKeySelective(wVisitors);

							}else{
								WVisitors wVisitors = new WVisitors();
								String VisitorID = myBatisUtil.generateTableID("W_Visitors", "VisitorID");
								wVisitors.setWxid(openid);
								wVisitors.setVisitorid(Long.valueOf(VisitorID));
								wVisitors.setRecommenderid(thisVip);
								wVisitors.setVisitordate(new Date());
								wVisitorsMapper.insertSelective(wVisitors);
							}
						}
					}
				}else{
					// A visitor with no member record gets the same tracking without the
					// self-visit check, since there is no member id to compare.
					WDistributerExample  wDistributerExample = new  WDistributerExample();
					wDistributerExample.createCriteria().andVipEqualTo(thisVip).andStatusEqualTo((byte)1);
					List<WDistributer> distributerslist = iwDistributerService.selectByExample(wDistributerExample);
					WDistributer wDistributer = null;
					if(distributerslist.size()>0){
					 wDistributer = distributerslist.get(0);
					}
					if(wDistributer!=null){//如果是代理商--此时也保存分配者为代理商
						WVisitorsExample example = new WVisitorsExample();
						example.createCriteria().andWxidEqualTo(openid).andDistributeidEqualTo(thisVip);
						example.setOrderByClause(" VisitorDate DESC");
						List<WVisitors> vList = wVisitorsMapper.selectByExample(example);
						if(vList.size()>0){
							WVisitors wVisitors = vList.get(0);
							wVisitors.setVisitordate(new Date());
							wVisitorsMapper.updateByPrimaryKeySelective(wVisitors);
						}else{
							WVisitors wVisitors = new WVisitors();
							String VisitorID = myBatisUtil.generateTableID("W_Visitors", "VisitorID");
							wVisitors.setWxid(openid);
							wVisitors.setVisitorid(Long.valueOf(VisitorID));
							wVisitors.setRecommenderid(thisVip);
							wVisitors.setDistributeid(thisVip);
							wVisitors.setVisitordate(new Date());
							wVisitorsMapper.insertSelective(wVisitors);
						}
					}else{
						WVisitorsExample example = new WVisitorsExample();
						example.createCriteria().andWxidEqualTo(openid).andRecommenderidEqualTo(thisVip);
						example.setOrderByClause(" VisitorDate DESC");
						List<WVisitors> vList = wVisitorsMapper.selectByExample(example);
						if(vList.size()>0){
							WVisitors wVisitors = vList.get(0);
							wVisitors.setVisitordate(new Date());
							wVisitorsMapper.updateByPrimaryKeySelective(wVisitors);
						}else{
							WVisitors wVisitors = new WVisitors();
							String VisitorID = myBatisUtil.generateTableID("W_Visitors", "VisitorID");
							wVisitors.setWxid(openid);
							wVisitors.setVisitorid(Long.valueOf(VisitorID));
							wVisitors.setRecommenderid(thisVip);
							wVisitors.setVisitordate(new Date());
							wVisitorsMapper.insertSelective(wVisitors);
						}
					}
				}
			}
			//第一次进来把当前的时间插进去
			if(list!=null && list.size()>0){
				Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
				if(vip.getEnrollmentdate()==null){
					vip.setEnrollmentdate(new Date());
					iVipSevice.updateByPrimaryKeySelective(vip);
				}
			}
			//判断  当前state是什么   随后根据state来判断跳转走那个一个类  具体的路径自行命名
			if(state.indexOf("deptid")>-1){//按门店进入
				String departmentid = state.substring(0,state.indexOf("deptid"));
				WConfigExample wExample = new WConfigExample();
				wExample.createCriteria().andKindEqualTo("61");
				List<WConfig> wList = iwConfigService.selectByExample(wExample);
				// Config kind 61 set to 1 switches store entry to the popup flow. Members with a
				// mobile phone are logged in, members without one go to registration, and
				// non-members go to login, both with registtype 3.
				if(wList!=null&&wList.size()>0&&wList.get(0).getItemvalue().equals("1")){//如果是门店会员来源是弹框操作
					if(list!=null&&list.size()>0){
						Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
						if(vip.getMobilephone()!=null&&!vip.getMobilephone().equals("")){
							// A store is assigned only when the member has none. A fresh Vip
							// carrying just the id and departmentid is written, so no other column
							// is touched.
							if(vip.getDepartmentid()==null||vip.getDepartmentid().equals("")){
								vip.setDepartmentid(departmentid);
								Vip newvip = new Vip();
								newvip.setVipid(vip.getVipid());
								newvip.setDepartmentid(departmentid);
								iVipSevice.updateByPrimaryKeySelective(newvip);
							}
							// Followers go to the mall. Non-followers go to the kind 15 URL when
							// such a row exists; otherwise they are logged in and sent to the mall
							// like followers.
							if(subscribe>0){//已关注
								vipService.setvipsession(request, vip);
								response.sendRedirect("mall.html");
							}else{//未关注跳转
								WConfigExample wConfigExample = new WConfigExample();
								wConfigExample.createCriteria().andKindEqualTo("15");
								List<WConfig> wConfigs = wConfigService.selectByExample(wConfigExample);
								if(wConfigs != null&&wConfigs.size()>0){
									response.sendRedirect(wConfigs.get(0).getItemvalue());
								}else{
									vipService.setvipsession(request, vip);
									response.sendRedirect("mall.html");
								}
							}
						}else{
							 response.sendRedirect("vip/registration.html?departmentid=" + departmentid + "&registtype=" + 3 );
						}
					}else{
						 response.sendRedirect("mall/login.html?departmentid=" + departmentid + "&registtype=" + 3);
					}
				}else{
					// Outside the popup flow, a member is moved into this store subject to the
					// active interface. Non-members go to login with registtype 3.
					if(list!=null&& list.size() > 0){//存在会员,会员代入该门店
						Vip vip = vipMapper.selectByPrimaryKey(list.get(0).getVipid());
						try {
							// A member who already has a store is moved only when that store
							// equals the id held in config key 30. With key 30 empty, no member
							// who already has a store is moved.
							if(vip.getDepartmentid()!=null&&!"".equals(vip.getDepartmentid())){//会员已有门店时，判断是否为第三方门店会员
								WConfig wConfig = wConfigService.selectByPrimaryKey((short)30);
								String tpdepartmentid = "";
								if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())){
									tpdepartmentid = wConfig.getItemvalue();//第三方门店ID
								}
								if(!"".equals(tpdepartmentid) && tpdepartmentid.equals(vip.getDepartmentid())){//如果该会员是第三方门店会员，则修改会员门店。
									WInterfaceoutExample example = new WInterfaceoutExample();
									example.createCriteria().andActiveEqualTo((byte)1);
									List<WInterfaceout> interfaceoutslist = wInterfaceoutMapper.selectByExample(example);
									WInterfaceout wInterfaceout = null;
									// Picks the interface to apply: the last active row whose
									// subsystem is VIP or Zhx wins. For example, rows VIP then Zhx
									// select Zhx, and Zhx then VIP select VIP.
									for(int i=0;i<interfaceoutslist.size();i++){
										if("VIP".equals(interfaceoutslist.get(i).getSubsystem())){
											wInterfaceout=interfaceoutslist.get(i);
										}
										if("Zhx".equals(interfaceoutslist.get(i).getSubsystem())){
											wInterfaceout=interfaceoutslist.get(i);
										}
									}
									// For VIP, the change goes to the external system first, with
									// customer_id and the store's code, and is stored locally only
									// when the reply has status 1. Zhx changes nothing, and with
									// neither interface the store is set directly.
									if(wInterfaceout!=null&&"VIP".equals(wInterfaceout.getSubsystem())){//百胜接口修改门店
										Department department = iDepartmentService.selectByPrimaryKey(departmentid);
										String data = "{\"customer_id\":\""+vip.getCustomerId()+"\",\"shop_code\":\""+department.getCode()+"\"}";
										JSONObject jsonObject = baisonApiService.deitvip(data,wInterfaceout);
										if(jsonObject!=null){
											String status = jsonObject.getString("status");
											if("1".equals(status)){
												vip.setDepartmentid(departmentid);
												Vip newvip = new Vip();
												newvip.setVipid(vip.getVipid());
												newvip.setDepartmentid(departmentid);
												iVipSevice.updateByPrimaryKeySelective(newvip);
											}
										}
									}else if(wInterfaceout!=null&&"Zhx".equals(wInterfaceout.getSubsystem())){//载慧新接口不修改门店
									}else{
										vip.setDepartmentid(departmentid);
										Vip newvip = new Vip();
										newvip.setVipid(vip.getVipid());
										newvip.setDepartmentid(departmentid);
										iVipSevice.updateByPrimaryKeySelective(newvip);
									}
								}
							}else{
								// A member with no store gets the same interface-dependent
								// assignment, without the key 30 check.
								WInterfaceoutExample example = new WInterfaceoutExample();
								example.createCriteria().andActiveEqualTo((byte)1);
								List<WInterfaceout> interfaceoutslist = wInterfaceoutMapper.selectByExample(example);
								WInterfaceout wInterfaceout = null;
								for(int i=0;i<interfaceoutslist.size();i++){
									if("VIP".equals(interfaceoutslist.get(i).getSubsystem())){
										wInterfaceout=interfaceoutslist.get(i);
									}
									if("Zhx".equals(interfaceoutslist.get(i).getSubsystem())){
										wInterfaceout=interfaceoutslist.get(i);
									}
								}
								if(wInterfaceout!=null&&"VIP".equals(wInterfaceout.getSubsystem())){//百胜接口修改门店
									Department department = iDepartmentService.selectByPrimaryKey(departmentid);
									String data = "{\"customer_id\":\""+vip.getCustomerId()+"\",\"shop_code\":\""+department.getCode()+"\"}";
									JSONObject jsonObject = baisonApiService.deitvip(data,wInterfaceout);
									if(jsonObject!=null){
										String status = jsonObject.getString("status");
										if("1".equals(status)){
											vip.setDepartmentid(departmentid);
											Vip newvip = new Vip();
											newvip.setVipid(vip.getVipid());
											newvip.setDepartmentid(departmentid);
											iVipSevice.updateByPrimaryKeySelective(newvip);
										}
									}
								}else if(wInterfaceout!=null&&"Zhx".equals(wInterfaceout.getSubsystem())){//载慧新接口不修改门店
								}else{
									vip.setDepartmentid(departmentid);
									Vip newvip = new Vip();
									newvip.setVipid(vip.getVipid());
									newvip.setDepartmentid(departmentid);
									iVipSevice.updateByPrimaryKeySelective(newvip);
								}
							}
						} catch (Exception exce) {
							// Any failure during the store change is printed and ignored. The
							// redirect logic below still runs with the member as loaded, plus any
							// store set in memory before the failure.
							exce.printStackTrace();
						}
						// Followers are logged in and matched with a guide among the store's
						// active, non-stopped guides. One guide is bound directly. Several guides
						// lead to the picker page unless the member is already bound there. No
						// guides means the mall.
						if(subscribe>0){//已关注
							vipService.setvipsession(request, vip);
							EmployeeExample employeeExample = new EmployeeExample();
							employeeExample.createCriteria().andDepartmentidEqualTo(departmentid).andIsguideEqualTo(true).andStopflagEqualTo(false);
							List<Employee> employeeslist = iEmployeeService.selectByExample(employeeExample);
							if(employeeslist!=null&&employeeslist.size()>0){
								if(employeeslist.size()==1){
									// Config key 205 set to 1 binds automatically only when the
									// member's store is this store. For example, a member left in
									// another store after the interface step goes to
									// addguidebydept to choose.
									WConfig wConfig = iwConfigService.selectByPrimaryKey((short)205);
									if(wConfig!=null&&wConfig.getItemvalue()!=null&&"1".equals(wConfig.getItemvalue().trim())){
										if(departmentid.equals(vip.getDepartmentid())){
											iwGuideService.addguide(employeeslist.get(0).getEmployeeid(), vip, "add");
											response.sendRedirect("mall.html");
										}else{
											response.sendRedirect("vip/addguidebydept.html?departmentid=" + departmentid );
										}
									}else{
										iwGuideService.addguide(employeeslist.get(0).getEmployeeid(), vip, "add");
										response.sendRedirect("mall.html");
									}
								}else{
									List<LinkedHashMap<String, Object>> guideList = iwGuideService.getguidebydeptandvip(vip.getVipid(),departmentid);
									if(guideList!=null&&guideList.size()>0){
										response.sendRedirect("mall.html");
									}else{
										response.sendRedirect("vip/addguidebydept.html?departmentid=" + departmentid );
									}
								}
							}else{
								response.sendRedirect("mall.html");
							}
						}else{//未关注跳转
							// Non-followers go to the kind 15 URL when it is set and non-empty;
							// otherwise they follow the same login and guide-binding path as
							// followers.
							WConfigExample wConfigExample = new WConfigExample();
							wConfigExample.createCriteria().andKindEqualTo("15");
							List<WConfig> wConfigs = wConfigService.selectByExample(wConfigExample);
							if(wConfigs != null&&wConfigs.size()>0&&!"".equals(wConfigs.get(0).getItemvalue())){
								response.sendRedirect(wConfigs.get(0).getItemvalue());
							}else{
								vipService.setvipsession(request, vip);
								EmployeeExample employeeExample = new EmployeeExample();
								employeeExample.createCriteria().andDepartmentidEqualTo(departmentid).andIsguideEqualTo(true).andStopflagEqualTo(false);
								List<Employee> employeeslist = iEmployeeService.selectByExample(employeeExample);
								if(employeeslist!=null&&employeeslist.size()>0){
									if(employeeslist.size()==1){
										WConfig wConfig = iwConfigService.selectByPrimaryKey((short)205);
										if(wConfig!=null&&wConfig.getItemvalue()!=null&&"1".equals(wConfig.getItemvalue().trim())){
											if(departmentid.equals(vip.getDepartmentid())){
												iwGuideService.addguide(employeeslist.get(0).getEmployeeid(), vip, "add");
												response.sendRedirect("mall.html");
											}else{
												response.sendRedirect("vip/addguidebydept.html?departmentid=" + departmentid );
											}
										}else{
											iwGuideService.addguide(employeeslist.get(0).getEmployeeid(), vip, "add");
											response.sendRedirect("mall.html");
										}
									}else{
										List<LinkedHashMap<String, Object>> guideList = iwGuideService.getguidebydeptandvip(vip.getVipid(),departmentid);
										if(guideList!=null&&guideList.size()>0){
											response.sendRedirect("mall.html");
										}else{
											response.sendRedirect("vip/addguidebydept.html?departmentid=" + departmentid );
										}
									}
								}else{
									response.sendRedirect("mall.html");
								}
							}
						}
					}else{
						response.sendRedirect("mall/login.html?departmentid=" + departmentid + "&registtype=" + 3);
					}
				}
			}else if(state.indexOf("cartlogin")>-1){//购物车提交到后台进行登陆
				// cartlogin merges the anonymous cart kept in the session as cart_json into the
				// member's stored cart, then returns to backurl. A non-member with an openid is
				// registered first and gets the same merge.
				if(list!=null&&list.size()>0){
					Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
					vipService.setvipsession(request, vip);
					//购物车的数据也相应的插入到数据库中
       				String cart_json = (String) session.getAttribute("cart_json");
       				if(cart_json!=null&&!cart_json.equals("")){
       					// cart_json is a JSON array of item maps with goodsid, colorid, sizeid,
       					// buykind, price, size, color and quantity; fastjson parses each one into
       					// a LinkedHashMap.
       					List<LinkedHashMap> jsonArray = JSONArray.parseArray(cart_json, LinkedHashMap.class);
       					for(LinkedHashMap map : jsonArray){
       						String buykind = (String) map.get("buykind");
       						WCartKey key = new WCartKey();
       						key.setVipid(vip.getVipid());
       						key.setGoodsid((String) map.get("goodsid"));
       						key.setColorid((String) map.get("colorid"));
       						key.setSizeid((String) map.get("sizeid"));
       						// The key identifies the stored cart row. Its buykind is set only for
       						// kind 2, so other items are looked up with buykind left unset.
       						if(buykind!=null && buykind.equals("2")){
       							key.setBuykind((byte)2);
       						}
       						WCart wCart = iwCartService.selectByPrimaryKey(key);
    						//同一个货品的ID 在购物车中相加
    						WCart cart=new WCart();
    						cart.setVipid(vip.getVipid());
    						cart.setGoodsid((String) map.get("goodsid"));
    						cart.setColorid((String) map.get("colorid"));
    						cart.setSizeid((String) map.get("sizeid"));
    						cart.setDepartmentid("");
    						WGoods goods = iwGoodsService.selectByPrimaryKey((String) map.get("goodsid"));
    						// Price is the catalogue price, except for buykind 2, which takes the
    						// price sent in the item. Every other kind is stored as buykind 1.
    						BigDecimal price = goods.getPrice();
    						if(buykind!=null && buykind.equals("2")){
       							cart.setBuykind((byte)2);
       							price = new BigDecimal((String) map.get("price"));
       						}else{
       							cart.setBuykind((byte)1);
       						}
       						//把信息拼成JSON入库
       						String dec = "{\"name\":\""+goods.getGoodname()+"\",\"size\":\""+map.get("size")+"\",\"color\":\""+map.get("color")+"\",\"imgpath\":\""+goods.getImgpath()+"\",\"price\":\""+price+"\"";
    						if(wCart!=null){
    							// An existing row is updated with the summed quantity, e.g. stored
    							// 2 plus incoming 3 gives 5 in both quantity and dec. Otherwise a
    							// new row is inserted with the incoming quantity.
    							int quantity = wCart.getQuantity()+Integer.valueOf(map.get("quantity").toString());
    							dec = dec + ",\"qty\":\""+quantity+"\"}";	//向json对象中添加qty字段
    							cart.setQuantity(quantity);	//修改购物车数量sql
    							cart.setDec(dec);//购物车中描述修改
    							iwCartService.updateByPrimaryKey(cart);
    						}else{
    							dec = dec + ",\"qty\":\""+map.get("quantity")+"\"}";	//向json对象中添加qty字段
    							cart.setQuantity(Integer.valueOf(map.get("quantity").toString())); //向购物车添加记录
    							cart.setDec(dec);
    							iwCartService.insert(cart); //保存购物车
    						}
       					}
       				}
       				// The session cart is removed after the merge, so a later login through here
       				// does not add it again. backurl is the page saved in the session before the
       				// login began.
       				session.removeAttribute("cart_json");//购物车的信息需要删除
       				String backurl = (String) session.getAttribute("backurl");
       				response.sendRedirect(backurl);//跳转刚刚储存的URL链接
				}else if("".equals(openid)){
					// With no openid there is nothing to register with, so the request fails with
					// ServletException.
					throw new ServletException("OAuth access token unavailable");
				}else{//不存在会员，根据微信信息注册会员
					String vipcode = "";
					String wxid = openid;
					// Registers a member from the openid, nickname and avatar. The returned member
					// code reloads the new row, which must exist for get(0) to succeed.
					vipcode = myBatisUtil.wx_registerVIPByWeiXin("" , wxid , "" , vipcode , "" , wxname, wxheadurl,"",1,0);		//保存到会员信息表
					VipExample vipExample = new VipExample();
					vipExample.createCriteria().andCodeEqualTo(vipcode);
					list = iVipSevice.selectByExample(vipExample);
					Vip vip = list.get(0);
					vipService.setvipsession(request, vip);
					String cart_json = (String) session.getAttribute("cart_json");
					if(cart_json!=null&&!cart_json.equals("")){
						List<LinkedHashMap> jsonArray = JSONArray.parseArray(cart_json, LinkedHashMap.class);
						for(LinkedHashMap map : jsonArray){
							String buykind = (String) map.get("buykind");
							WCartKey key = new WCartKey();
							key.setVipid(vip.getVipid());
							key.setGoodsid((String) map.get("goodsid"));
							key.setColorid((String) map.get("colorid"));
							key.setSizeid((String) map.get("sizeid"));
							if(buykind!=null && buykind.equals("2")){
								key.setBuykind((byte)2);
							}
							WCart wCart = iwCartService.selectByPrimaryKey(key);
							//同一个货品的ID 在购物车中相加
							WCart cart=new WCart();
							cart.setVipid(vip.getVipid());
							cart.setGoodsid((String) map.get("goodsid"));
							cart.setColorid((String) map.get("colorid"));
							cart.setSizeid((String) map.get("sizeid"));
							WGoods goods = iwGoodsService.selectByPrimaryKey((String) map.get("goodsid"));
							BigDecimal price = goods.getPrice();
							if(buykind!=null && buykind.equals("2")){
								cart.setBuykind((byte)2);
								price = new BigDecimal((String) map.get("price"));
							}else{
								cart.setBuykind((byte)1);
							}
							//把信息拼成JSON入库
							String dec = "{\"name\":\""+goods.getGoodname()+"\",\"size\":\""+map.get("size")+"\",\"color\":\""+map.get("color")+"\",\"imgpath\":\""+goods.getImgpath()+"\",\"price\":\""+price+"\"";
							if(wCart!=null){
								int quantity = wCart.getQuantity()+Integer.valueOf(map.get("quantity").toString());
								dec = dec + ",\"qty\":\""+quantity+"\"}";	//向json对象中添加qty字段
								cart.setQuantity(quantity);	//修改购物车数量sql
								cart.setDec(dec);//购物车中描述修改
								iwCartService.updateByPrimaryKey(cart);
							}else{
								dec = dec + ",\"qty\":\""+map.get("quantity")+"\"}";	//向json对象中添加qty字段
								cart.setQuantity(Integer.valueOf(map.get("quantity").toString())); //向购物车添加记录
								cart.setDec(dec);
								iwCartService.insert(cart); //保存购物车
							}
						}
					}
					session.removeAttribute("cart_json");//购物车的信息需要删除
					String backurl = (String) session.getAttribute("backurl");
					response.sendRedirect(backurl);//在session中取出登录的时候 不登录不可使用的页面
				}
			}else if(state.indexOf("viplogin")>-1){
				// viplogin only prepares session state for the login page, namely thisVip and
				// DistributeCode, then redirects with a random parameter.
				String distribute = "";
				String vipid = "";
				// 生成1个6位数随机数
				Random random = new  Random();
				// nextInt(899999) returns 0 to 899998, so the code always has six digits, from
				// 100000 to 999998.
				Integer randomCode =  random.nextInt(899999) + 100000;
				if(list!=null&&list.size()>0){
					Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
					vipService.setvipsession(request, vip);
					vipid = vip.getVipid();
					request.getSession().setAttribute("thisVip",vipid);
					// A distributor is its own DistributeCode. Any other member inherits the
					// distributor of the newest visit row that has one, or keeps the session value
					// when none exists.
					if(vip.getIsdistribute()){//是否代理商判断
						distribute = vip.getVipid();
						request.getSession().setAttribute("DistributeCode", distribute);
					}else{
						WVisitorsExample example = new WVisitorsExample();
						example.createCriteria().andWxidEqualTo(openid).andDistributeidIsNotNull().andDistributeidNotEqualTo("");
						example.setOrderByClause(" VisitorDate DESC");
						List<WVisitors> vList = wVisitorsMapper.selectByExample(example);
						if(vList.size()>0){
							distribute = vList.get(0).getDistributeid();
							request.getSession().setAttribute("DistributeCode", distribute);
						}
					}
				}else{
					// For a non-member, DistributeCode comes from the newest visit row with a
					// distributor, and thisVip from the newest row with a recommender. A missing
					// row leaves the earlier session value in place.
					WVisitorsExample example = new WVisitorsExample();
					example.createCriteria().andWxidEqualTo(openid).andDistributeidIsNotNull().andDistributeidNotEqualTo("");
					example.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> vList = wVisitorsMapper.selectByExample(example);
					if(vList.size()>0){
						distribute = vList.get(0).getDistributeid();
						request.getSession().setAttribute("DistributeCode", distribute);
					}
					WVisitorsExample example2 = new WVisitorsExample();
					example2.createCriteria().andWxidEqualTo(openid).andRecommenderidIsNotNull().andRecommenderidNotEqualTo("");
					example2.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> vList2 = wVisitorsMapper.selectByExample(example2);
					if(vList2.size()>0){
						vipid = vList2.get(0).getRecommenderid();
						request.getSession().setAttribute("thisVip",vipid);
					}
				}
				response.sendRedirect("mall/login.html?random=" + String.valueOf(randomCode));
			}
			else if(state.indexOf("autologin")>-1){
				// A known openid is logged in and sent back to backurl. An unknown one is
				// registered from WeChat data, as in cartlogin.
				if(list!=null&& list.size() > 0){	//已经注册的话直接根据 获取的openid登陆
					Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
					vipService.setvipsession(request, vip);
					String backurl = (String) session.getAttribute("backurl");
					response.sendRedirect(backurl);
				}else if("".equals(openid)){
					throw new ServletException("OAuth access token unavailable");
				}else{//还未注册的话，直接根据微信信息注册
					String vipcode = "";
					String wxid = openid;
					vipcode = myBatisUtil.wx_registerVIPByWeiXin("" , wxid , "" , vipcode , "" , wxname, wxheadurl,"",1,0);		//保存到会员信息表
					VipExample vipExample = new VipExample();
					vipExample.createCriteria().andCodeEqualTo(vipcode);
					list = iVipSevice.selectByExample(vipExample);
					Vip vip = list.get(0);
					vipService.setvipsession(request, vip);
					String backurl = (String) session.getAttribute("backurl");
					//昵称为空且要去会员中心或分销页面时，改为手动授权，否则跳转回原页面
					if(wxname.equals("")){//URL为静默授权
						if(backurl.indexOf("vip.html")>-1||backurl.indexOf("vip.do")>-1
								||backurl.indexOf("fxcontroller/showfx.html")>-1||backurl.indexOf("fxcontroller/showfx.do")>-1){//必须授权得到权限并且得到用户信息
							String urlString = "https://open.weixin.qq.com/connect/oauth2/authorize?appid="
									+appid+"&redirect_uri="+ URLEncoder.encode(oauthurl) +
									"&response_type=code&scope=snsapi_userinfo&state=autologin#wechat_redirect";//手工授权
							response.sendRedirect(urlString);
						}else{
							response.sendRedirect(backurl);//跳转回原页面
						}
					}else{

					response.sendRedirect(backurl);//跳转回原页面
					}// END if(wxname.equals(""))
				}

			}else if(state.indexOf("alogin")>-1){
				// alogin logs the member in, settles the distributor in the session, and returns
				// to the saved autoLoginUrl with the distributor added.
				if(list!=null&& list.size() > 0){
					Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
					vipService.setvipsession(request, vip);
					String DistributeCode = "";
					// For a non-distributor, a DistributeCode already in the session is written to
					// the newest visit row for this openid, with thisVip as recommender, or a new
					// row is inserted. Without one, the distributor stored on that newest row is
					// loaded into the session.
					if(vip.getIsdistribute()){//是否代理商判断
						request.getSession().setAttribute("DistributeCode", vip.getVipid());
						DistributeCode = vip.getVipid();
					}else{
						DistributeCode = (String) request.getSession().
								getAttribute("DistributeCode");
						if(DistributeCode!=null&&!DistributeCode.equals("")){
							WVisitorsExample example = new WVisitorsExample();
							example.createCriteria().andWxidEqualTo(openid);
							example.setOrderByClause(" VisitorDate DESC");
							List<WVisitors> vList = wVisitorsMapper.selectByExample(example);
							if(vList!=null&&vList.size()>0){
								WVisitors wVisitors = vList.get(0);
								wVisitors.setDistributeid(DistributeCode);
								wVisitors.setVisitordate(new Date());
								wVisitors.setRecommenderid(thisVip);
								wVisitorsMapper.updateByPrimaryKeySelective(wVisitors);
							}else{
								WVisitors wVisitors = new WVisitors();
								String VisitorID = myBatisUtil.generateTableID("W_Visitors", "VisitorID");
								wVisitors.setWxid(openid);
								wVisitors.setDistributeid(DistributeCode);
								wVisitors.setVisitorid(Long.valueOf(VisitorID));
								wVisitors.setRecommenderid(thisVip);
								wVisitors.setVisitordate(new Date());
								wVisitorsMapper.insertSelective(wVisitors);
							}
						}else{
							WVisitorsExample example = new WVisitorsExample();
							example.createCriteria().andWxidEqualTo(openid);
							example.setOrderByClause(" VisitorDate DESC");
							List<WVisitors> vList = wVisitorsMapper.selectByExample(example);
							if(vList!=null&&vList.size()>0){
								WVisitors wVisitors = vList.get(0);
								if(wVisitors.getDistributeid() != null&&!wVisitors.getDistributeid().equals("")){
									DistributeCode = wVisitors.getDistributeid();
									request.getSession().setAttribute("DistributeCode", DistributeCode);
								}
							}
						}
					}
					// nowxid marks the session as having no member for this openid; it is cleared
					// once a member is found.
					request.getSession().removeAttribute("nowxid");
				}else{
					request.getSession().setAttribute("nowxid", "1");
				}
				// autoLoginUrl is used once and removed, with the mall page as the fallback.
				String backurl = (String) session.getAttribute("autoLoginUrl");
				session.removeAttribute("autoLoginUrl");
				if(backurl==null||"".equals(backurl)){
					backurl = request.getScheme() + "://" + request.getServerName()
						+ request.getContextPath() + "/mall.html";
				}
				// Adds the session DistributeCode unless the URL already contains distribute,
				// using & or ? as needed. For example, mall.html with code V1 becomes
				// mall.html?distribute=V1, and mall.html?a=1 becomes mall.html?a=1&distribute=V1.
				backurl = backurl.indexOf("distribute")>-1?backurl:backurl.indexOf("?")>-1?backurl+"&distribute="+request.getSession().getAttribute("DistributeCode"):backurl+"?distribute="+request.getSession().getAttribute("DistributeCode");
				response.sendRedirect(backurl);
			}else if(state.indexOf("allowregistration")>-1){
				// The allowregistration flag stays in the session for the target page. The branch
				// then fills thisVip and DistributeCode the same way viplogin does.
				request.getSession().setAttribute("allowregistration", "yes");
				String distribute = "";
				String vipid = "";
				if(list!=null&& list.size() > 0){
					Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
					vipService.setvipsession(request, vip);
					vipid = vip.getVipid();
					request.getSession().setAttribute("thisVip",vipid);
					if(vip.getIsdistribute()){//是否代理商判断
						distribute = vip.getVipid();
						request.getSession().setAttribute("DistributeCode", distribute);
					}else{
						WVisitorsExample example = new WVisitorsExample();
						example.createCriteria().andWxidEqualTo(openid).andDistributeidIsNotNull().andDistributeidNotEqualTo("");
						example.setOrderByClause(" VisitorDate DESC");
						List<WVisitors> vList = wVisitorsMapper.selectByExample(example);
						if(vList.size()>0){
							distribute = vList.get(0).getDistributeid();
							request.getSession().setAttribute("DistributeCode", distribute);
						}
					}
				}else{
					WVisitorsExample example = new WVisitorsExample();
					example.createCriteria().andWxidEqualTo(openid).andDistributeidIsNotNull().andDistributeidNotEqualTo("");
					example.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> vList = wVisitorsMapper.selectByExample(example);
					if(vList.size()>0){
						distribute = vList.get(0).getDistributeid();
						request.getSession().setAttribute("DistributeCode", distribute);
					}
					WVisitorsExample example2 = new WVisitorsExample();
					example2.createCriteria().andWxidEqualTo(openid).andRecommenderidIsNotNull().andRecommenderidNotEqualTo("");
					example2.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> vList2 = wVisitorsMapper.selectByExample(example2);
					if(vList2.size()>0){
						vipid = vList2.get(0).getRecommenderid();
						request.getSession().setAttribute("thisVip",vipid);
					}
				}//end if(list!=null&& list.size() > 0)
				// AllowUrl is used once and removed, falling back to the mall page.
				String AllowUrl = (String)session.getAttribute("AllowUrl");
				request.getSession().removeAttribute("AllowUrl");
				if(AllowUrl == null || "".equals(AllowUrl)){
					AllowUrl = request.getScheme() + "://" + request.getServerName()
						+ request.getContextPath() + "/mall.html";
				}
				response.sendRedirect(AllowUrl);
			}else if(state.indexOf("vipauto")>-1){//固定微信跳转到会员中心
				// vipauto sends members to the member centre after filling the session.
				// Non-members go to the login page with the same distributor and recommender
				// lookup as viplogin.
				String distribute = "";
				String vipid = "";
				if(list!=null&& list.size() > 0){
					Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
					vipService.setvipsession(request, vip);
					vipid = vip.getVipid();
					request.getSession().setAttribute("thisVip",vipid);
					if(vip.getIsdistribute()){//是否代理商判断
						distribute = vip.getVipid();
						request.getSession().setAttribute("DistributeCode", distribute);
					}else{
						WVisitorsExample example = new WVisitorsExample();
						example.createCriteria().andWxidEqualTo(openid).andDistributeidIsNotNull().andDistributeidNotEqualTo("");
						example.setOrderByClause(" VisitorDate DESC");
						List<WVisitors> vList = wVisitorsMapper.selectByExample(example);
						if(vList.size()>0){
							distribute = vList.get(0).getDistributeid();
							request.getSession().setAttribute("DistributeCode", distribute);
						}
					}
					String url = request.getScheme() + "://" + request.getServerName()
							+ request.getContextPath() + "/vip.html";
					response.sendRedirect(url);
				}else{
					WVisitorsExample example = new WVisitorsExample();
					example.createCriteria().andWxidEqualTo(openid).andDistributeidIsNotNull().andDistributeidNotEqualTo("");
					example.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> vList = wVisitorsMapper.selectByExample(example);
					if(vList.size()>0){
						distribute = vList.get(0).getDistributeid();
						request.getSession().setAttribute("DistributeCode", distribute);
					}
					WVisitorsExample example2 = new WVisitorsExample();
					example2.createCriteria().andWxidEqualTo(openid).andRecommenderidIsNotNull().andRecommenderidNotEqualTo("");
					example2.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> vList2 = wVisitorsMapper.selectByExample(example2);
					if(vList2.size()>0){
						vipid = vList2.get(0).getRecommenderid();
						request.getSession().setAttribute("thisVip",vipid);
					}
					String url = request.getScheme() + "://" + request.getServerName()
							+ request.getContextPath() + "/mall/login.html";
					response.sendRedirect(url);
				}
			}else if(state.indexOf("regoods")>-1){
				// regoods opens the goods detail page for the product id saved in the session,
				// passing the sharing member, the distributor and that member's employee id.
				String regoodsid = (String) session.getAttribute("regoodsid");
				if(list!=null&& list.size() > 0){
					Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
					vipService.setvipsession(request, vip);
				}
				String thisDistribute =(String) session.getAttribute("DistributeCode");
				request.getSession().setAttribute("DistributeCode",thisDistribute);
				if(thisDistribute == null) thisDistribute = "";
				request.getSession().setAttribute("thisVip",thisVip);
				if(thisVip == null) thisVip="";

				// salesid stays empty unless some employee is linked to thisVip; with thisVip
				// empty, the lookup matches on an empty vipid.
				String salesid = "";
				EmployeeExample employeeExample = new EmployeeExample();
				employeeExample.createCriteria().andVipidEqualTo(thisVip);
				List<Employee> emps = employeeMapper.selectByExample(employeeExample);
				if(emps != null && emps.size() > 0){
					Employee employee = emps.get(0);
					salesid = employee.getEmployeeid();
				}
				// thisVip is removed after being put into the URL, so the next callback reads no
				// sharing member unless a page sets it again.
				session.removeAttribute("thisVip");
				response.sendRedirect("mallgoods/"+regoodsid+"/goodsdetail.html?vipid="+thisVip+"&distribute="+thisDistribute+"&departmentid="+0+"&salesid="+salesid);
			}else if(state.indexOf("distributers")>-1){
				// distributers differs from viplogin for non-members: thisVip comes from the same
				// newest distributor row as DistributeCode, not from a separate recommender query.
				String distribute = "";
				String vipid = "";
				Random random = new  Random();
				Integer randomCode =  random.nextInt(899999) + 100000;
				if(list!=null&& list.size() > 0){
					Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
					vipService.setvipsession(request, vip);
					vipid = vip.getVipid();
					request.getSession().setAttribute("thisVip",vipid);
					if(vip.getIsdistribute()){//是否代理商判断
						distribute = vip.getVipid();
						request.getSession().setAttribute("DistributeCode", distribute);
					}else{
						WVisitorsExample example = new WVisitorsExample();
						example.createCriteria().andWxidEqualTo(openid).andDistributeidIsNotNull().andDistributeidNotEqualTo("");
						example.setOrderByClause(" VisitorDate DESC");
						List<WVisitors> vList = wVisitorsMapper.selectByExample(example);
						if(vList.size()>0){
							distribute = vList.get(0).getDistributeid();
							request.getSession().setAttribute("DistributeCode", distribute);
						}
					}
				}else{
					WVisitorsExample example = new WVisitorsExample();
					example.createCriteria().andWxidEqualTo(openid).andDistributeidIsNotNull().andDistributeidNotEqualTo("");
					example.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> vList = wVisitorsMapper.selectByExample(example);
					if(vList.size()>0){
						distribute = vList.get(0).getDistributeid();
						request.getSession().setAttribute("DistributeCode", distribute);
						vipid = vList.get(0).getRecommenderid();
						request.getSession().setAttribute("thisVip",vipid);
					}
				}
				// The share page gets vipid, distribute and a six-digit random value; vipid stays
				// empty when no row supplies one.
				String url = "fxcontroller/showfx.html?vipid=" + vipid + "&distribute=" + distribute + "&random=" + String.valueOf(randomCode);
				response.sendRedirect(url);
			}else if(state.indexOf("myteam")>-1){
				// myteam fills the session exactly as distributers does and then opens the team
				// page.
				String distribute = "";
				String vipid = "";
				Random random = new  Random();
				Integer randomCode =  random.nextInt(899999) + 100000;
				if(list!=null&& list.size() > 0){
					Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
					vipService.setvipsession(request, vip);
					vipid = vip.getVipid();
					request.getSession().setAttribute("thisVip",vipid);
					if(vip.getIsdistribute()){//是否代理商判断
						distribute = vip.getVipid();
						request.getSession().setAttribute("DistributeCode", distribute);
					}else{
						WVisitorsExample example = new WVisitorsExample();
						example.createCriteria().andWxidEqualTo(openid).andDistributeidIsNotNull().andDistributeidNotEqualTo("");
						example.setOrderByClause(" VisitorDate DESC");
						List<WVisitors> vList = wVisitorsMapper.selectByExample(example);
						if(vList.size()>0){
							distribute = vList.get(0).getDistributeid();
							request.getSession().setAttribute("DistributeCode", distribute);
						}
					}
				}else{
					WVisitorsExample example = new WVisitorsExample();
					example.createCriteria().andWxidEqualTo(openid).andDistributeidIsNotNull().andDistributeidNotEqualTo("");
					example.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> vList = wVisitorsMapper.selectByExample(example);
					if(vList.size()>0){
						distribute = vList.get(0).getDistributeid();
						request.getSession().setAttribute("DistributeCode", distribute);
						vipid = vList.get(0).getRecommenderid();
						request.getSession().setAttribute("thisVip",vipid);
					}
				}
				String url = "fitting/team.html?vipid=" + vipid + "&distribute=" + distribute + "&random=" + String.valueOf(randomCode);
				response.sendRedirect(url);
			}else if(state.indexOf("mycoupon")>-1){
				// mycoupon fills thisVip and DistributeCode as viplogin does and opens the
				// member's coupon list.
				String distribute = "";
				String vipid = "";
				Random random = new  Random();
				Integer randomCode =  random.nextInt(899999) + 100000;
				if(list!=null&& list.size() > 0){
					Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
					vipService.setvipsession(request, vip);
					vipid = vip.getVipid();
					request.getSession().setAttribute("thisVip",vipid);
					if(vip.getIsdistribute()){//是否代理商判断
						distribute = vip.getVipid();
						request.getSession().setAttribute("DistributeCode", distribute);
					}else{
						WVisitorsExample example = new WVisitorsExample();
						example.createCriteria().andWxidEqualTo(openid).andDistributeidIsNotNull().andDistributeidNotEqualTo("");
						example.setOrderByClause(" VisitorDate DESC");
						List<WVisitors> vList = wVisitorsMapper.selectByExample(example);
						if(vList.size()>0){
							distribute = vList.get(0).getDistributeid();
							request.getSession().setAttribute("DistributeCode", distribute);
						}
					}
				}else{
					WVisitorsExample example = new WVisitorsExample();
					example.createCriteria().andWxidEqualTo(openid).andDistributeidIsNotNull().andDistributeidNotEqualTo("");
					example.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> vList = wVisitorsMapper.selectByExample(example);
					if(vList.size()>0){
						distribute = vList.get(0).getDistributeid();
						request.getSession().setAttribute("DistributeCode", distribute);
					}
					WVisitorsExample example2 = new WVisitorsExample();
					example2.createCriteria().andWxidEqualTo(openid).andRecommenderidIsNotNull().andRecommenderidNotEqualTo("");
					example2.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> vList2 = wVisitorsMapper.selectByExample(example2);
					if(vList2.size()>0){
						vipid = vList2.get(0).getRecommenderid();
						request.getSession().setAttribute("thisVip",vipid);
					}
				}
				String url = "vipticket/mycoupons.html?vipid=" + vipid + "&distribute=" + distribute + "&random=" + String.valueOf(randomCode);
				response.sendRedirect(url);
			}else if(state.indexOf("ticketcode")>-1 && state.indexOf("givingticketcode")<0){
				// givingticketcode also contains ticketcode, so it is excluded here and handled by
				// the next branch; for example, 77ticketcode gives ticketid 77.
				String ticketid = state.substring(0,state.indexOf("ticketcode"));
				String distribute = "";
				String vipid = "";
				Random random = new  Random();
				Integer randomCode =  random.nextInt(899999) + 100000;
				if(list!=null&& list.size() > 0){
					Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
					vipService.setvipsession(request, vip);
					vipid = vip.getVipid();
					request.getSession().setAttribute("thisVip",vipid);
					if(vip.getIsdistribute()){//是否代理商判断
						distribute = vip.getVipid();
						request.getSession().setAttribute("DistributeCode", distribute);
					}else{
						WVisitorsExample example = new WVisitorsExample();
						example.createCriteria().andWxidEqualTo(openid).andDistributeidIsNotNull().andDistributeidNotEqualTo("");
						example.setOrderByClause(" VisitorDate DESC");
						List<WVisitors> vList = wVisitorsMapper.selectByExample(example);
						if(vList.size()>0){
							distribute = vList.get(0).getDistributeid();
							request.getSession().setAttribute("DistributeCode", distribute);
						}
					}
				}else{
					WVisitorsExample example = new WVisitorsExample();
					example.createCriteria().andWxidEqualTo(openid).andDistributeidIsNotNull().andDistributeidNotEqualTo("");
					example.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> vList = wVisitorsMapper.selectByExample(example);
					if(vList.size()>0){
						distribute = vList.get(0).getDistributeid();
						request.getSession().setAttribute("DistributeCode", distribute);
					}
					WVisitorsExample example2 = new WVisitorsExample();
					example2.createCriteria().andWxidEqualTo(openid).andRecommenderidIsNotNull().andRecommenderidNotEqualTo("");
					example2.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> vList2 = wVisitorsMapper.selectByExample(example2);
					if(vList2.size()>0){
						vipid = vList2.get(0).getRecommenderid();
						request.getSession().setAttribute("thisVip",vipid);
					}
				}
				String url = "vipticket/getTicketPage.html?ticketid=" + ticketid + "&vipid=" + vipid + "&distribute=" + distribute + "&random=" + String.valueOf(randomCode);
				response.sendRedirect(url);
			}else if(state.indexOf("givingticketcode")>-1){
				// The prefix holds two comma-separated values; e.g. T1,V2givingticketcode gives
				// ticketno T1 and vipid V2. The URL's vipid is taken from the state, not from the
				// logged-in member.
				String parameter = state.substring(0,state.indexOf("givingticketcode"));
				String[] parameters = parameter.split(",");
				String distribute = "";
				String vipid = "";
				Random random = new  Random();
				Integer randomCode =  random.nextInt(899999) + 100000;
				if(list!=null&& list.size() > 0){
					Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
					vipService.setvipsession(request, vip);
					vipid = vip.getVipid();
					request.getSession().setAttribute("thisVip",vipid);
					if(vip.getIsdistribute()){//是否代理商判断
						distribute = vip.getVipid();
						request.getSession().setAttribute("DistributeCode", distribute);
					}else{
						WVisitorsExample example = new WVisitorsExample();
						example.createCriteria().andWxidEqualTo(openid).andDistributeidIsNotNull().andDistributeidNotEqualTo("");
						example.setOrderByClause(" VisitorDate DESC");
						List<WVisitors> vList = wVisitorsMapper.selectByExample(example);
						if(vList.size()>0){
							distribute = vList.get(0).getDistributeid();
							request.getSession().setAttribute("DistributeCode", distribute);
						}
					}
				}else{
					WVisitorsExample example = new WVisitorsExample();
					example.createCriteria().andWxidEqualTo(openid).andDistributeidIsNotNull().andDistributeidNotEqualTo("");
					example.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> vList = wVisitorsMapper.selectByExample(example);
					if(vList.size()>0){
						distribute = vList.get(0).getDistributeid();
						request.getSession().setAttribute("DistributeCode", distribute);
					}
					WVisitorsExample example2 = new WVisitorsExample();
					example2.createCriteria().andWxidEqualTo(openid).andRecommenderidIsNotNull().andRecommenderidNotEqualTo("");
					example2.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> vList2 = wVisitorsMapper.selectByExample(example2);
					if(vList2.size()>0){
						vipid = vList2.get(0).getRecommenderid();
						request.getSession().setAttribute("thisVip",vipid);
					}
				}
				String url = "vipticket/getGivingTicketPage.html?ticketno=" + parameters[0] + "&vipid=" + parameters[1] + "&distribute=" + distribute + "&random=" + String.valueOf(randomCode);
				response.sendRedirect(url);
			}else if(state.indexOf("ctcustomerservice")>-1){
				// ctcustomerservice fills the session as viplogin does, but passes only distribute
				// and random to the service page.
				String distribute = "";
				String vipid = "";
				Random random = new  Random();
				Integer randomCode =  random.nextInt(899999) + 100000;
				if(list!=null&& list.size() > 0){
					Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
					vipService.setvipsession(request, vip);
					vipid = vip.getVipid();
					request.getSession().setAttribute("thisVip",vipid);
					if(vip.getIsdistribute()){//是否代理商判断
						distribute = vip.getVipid();
						request.getSession().setAttribute("DistributeCode", distribute);
					}else{
						WVisitorsExample example = new WVisitorsExample();
						example.createCriteria().andWxidEqualTo(openid).andDistributeidIsNotNull().andDistributeidNotEqualTo("");
						example.setOrderByClause(" VisitorDate DESC");
						List<WVisitors> vList = wVisitorsMapper.selectByExample(example);
						if(vList.size()>0){
							distribute = vList.get(0).getDistributeid();
							request.getSession().setAttribute("DistributeCode", distribute);
						}
					}
				}else{
					WVisitorsExample example = new WVisitorsExample();
					example.createCriteria().andWxidEqualTo(openid).andDistributeidIsNotNull().andDistributeidNotEqualTo("");
					example.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> vList = wVisitorsMapper.selectByExample(example);
					if(vList.size()>0){
						distribute = vList.get(0).getDistributeid();
						request.getSession().setAttribute("DistributeCode", distribute);
					}
					WVisitorsExample example2 = new WVisitorsExample();
					example2.createCriteria().andWxidEqualTo(openid).andRecommenderidIsNotNull().andRecommenderidNotEqualTo("");
					example2.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> vList2 = wVisitorsMapper.selectByExample(example2);
					if(vList2.size()>0){
						vipid = vList2.get(0).getRecommenderid();
						request.getSession().setAttribute("thisVip",vipid);
					}
				}
				String url = "vip/ctcustomerservice.html?distribute=" + distribute + "&random=" + String.valueOf(randomCode);
				response.sendRedirect(url);
			}else if(state.indexOf("mypoint")>-1){
				// mypoint fills the session as viplogin does and opens the sales page with vipid
				// and distribute.
				String distribute = "";
				String vipid = "";
				Random random = new  Random();
				Integer randomCode =  random.nextInt(899999) + 100000;
				if(list!=null&& list.size() > 0){
					Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
					vipService.setvipsession(request, vip);
					vipid = vip.getVipid();
					request.getSession().setAttribute("thisVip",vipid);
					if(vip.getIsdistribute()){//是否代理商判断
						distribute = vip.getVipid();
						request.getSession().setAttribute("DistributeCode", distribute);
					}else{
						WVisitorsExample example = new WVisitorsExample();
						example.createCriteria().andWxidEqualTo(openid).andDistributeidIsNotNull().andDistributeidNotEqualTo("");
						example.setOrderByClause(" VisitorDate DESC");
						List<WVisitors> vList = wVisitorsMapper.selectByExample(example);
						if(vList.size()>0){
							distribute = vList.get(0).getDistributeid();
							request.getSession().setAttribute("DistributeCode", distribute);
						}
					}
				}else{
					WVisitorsExample example = new WVisitorsExample();
					example.createCriteria().andWxidEqualTo(openid).andDistributeidIsNotNull().andDistributeidNotEqualTo("");
					example.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> vList = wVisitorsMapper.selectByExample(example);
					if(vList.size()>0){
						distribute = vList.get(0).getDistributeid();
						request.getSession().setAttribute("DistributeCode", distribute);
					}
					WVisitorsExample example2 = new WVisitorsExample();
					example2.createCriteria().andWxidEqualTo(openid).andRecommenderidIsNotNull().andRecommenderidNotEqualTo("");
					example2.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> vList2 = wVisitorsMapper.selectByExample(example2);
					if(vList2.size()>0){
						vipid = vList2.get(0).getRecommenderid();
						request.getSession().setAttribute("thisVip",vipid);
					}
				}
				String url = "posSales/showposSalesAndD.html?vipid=" + vipid + "&distribute=" + distribute + "&random=" + String.valueOf(randomCode);
				response.sendRedirect(url);
			}else if(state.indexOf("myamount")>-1){
				// myamount fills the session the same way and opens the sales page variant ending
				// in AndVl.
				String distribute = "";
				String vipid = "";
				Random random = new  Random();
				Integer randomCode =  random.nextInt(899999) + 100000;
				if(list!=null&& list.size() > 0){
					Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
					vipService.setvipsession(request, vip);
					vipid = vip.getVipid();
					request.getSession().setAttribute("thisVip",vipid);
					if(vip.getIsdistribute()){//是否代理商判断
						distribute = vip.getVipid();
						request.getSession().setAttribute("DistributeCode", distribute);
					}else{
						WVisitorsExample example = new WVisitorsExample();
						example.createCriteria().andWxidEqualTo(openid).andDistributeidIsNotNull().andDistributeidNotEqualTo("");
						example.setOrderByClause(" VisitorDate DESC");
						List<WVisitors> vList = wVisitorsMapper.selectByExample(example);
						if(vList.size()>0){
							distribute = vList.get(0).getDistributeid();
							request.getSession().setAttribute("DistributeCode", distribute);
						}
					}
				}else{
					WVisitorsExample example = new WVisitorsExample();
					example.createCriteria().andWxidEqualTo(openid).andDistributeidIsNotNull().andDistributeidNotEqualTo("");
					example.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> vList = wVisitorsMapper.selectByExample(example);
					if(vList.size()>0){
						distribute = vList.get(0).getDistributeid();
						request.getSession().setAttribute("DistributeCode", distribute);
					}
					WVisitorsExample example2 = new WVisitorsExample();
					example2.createCriteria().andWxidEqualTo(openid).andRecommenderidIsNotNull().andRecommenderidNotEqualTo("");
					example2.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> vList2 = wVisitorsMapper.selectByExample(example2);
					if(vList2.size()>0){
						vipid = vList2.get(0).getRecommenderid();
						request.getSession().setAttribute("thisVip",vipid);
					}
				}
				String url = "posSales/showposSalesAndVl.html?vipid=" + vipid + "&distribute=" + distribute + "&random=" + String.valueOf(randomCode);
				response.sendRedirect(url);
			}else if(state.indexOf("rotary")>-1){
				// Members go to the promotion's rotary page, carrying the sharing member and
				// distributor. Non-members go to login with the rotary page as backurl.
				String promotionsid = state.substring(0,state.indexOf("rotary"));
				if(list!=null&&list.size() > 0){
					Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
					vipService.setvipsession(request, vip);
					String thisDistribute =(String) session.getAttribute("DistributeCode");
					if(thisDistribute == null) thisDistribute = "";
					if(thisVip == null) thisVip="";
					response.sendRedirect("marketing/"+promotionsid+"/rotary.html?vipid="+thisVip+"&distribute="+thisDistribute+"&departmentid="+0);
				}else{
					String backurl = "marketing/" + promotionsid + "/rotary.html";
					response.sendRedirect("mall/login.html?backurl=" + backurl);
				}
			}else if(state.indexOf("killpage")>-1){
				// killpage opens the seckill page for the promotion in the prefix whether or not a
				// member was found; only members are logged in.
				String promotionsid = state.substring(0,state.indexOf("killpage"));
				if(list!=null&& list.size() > 0){
					Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
					vipService.setvipsession(request, vip);
				}
				String thisDistribute =(String) session.getAttribute("DistributeCode");
				if(thisDistribute == null) thisDistribute = "";
				if(thisVip == null) thisVip="";
				response.sendRedirect("mallseckill/seckillpage.html?promotionid="+promotionsid+"&vipid="+thisVip+"&distribute="+thisDistribute+"&departmentid="+0);
			}else if(state.indexOf("seckill")>-1){
				// seckill takes the goods id from the session rather than the state, and otherwise
				// behaves like regoods.
				String regoodsid = (String) session.getAttribute("regoodsid");
				if(list!=null&& list.size() > 0){
					Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
					vipService.setvipsession(request, vip);
				}
				String thisDistribute =(String) session.getAttribute("DistributeCode");
				if(thisDistribute == null) thisDistribute = "";
				if(thisVip == null) thisVip="";

				String salesid = "";
				EmployeeExample employeeExample = new EmployeeExample();
				employeeExample.createCriteria().andVipidEqualTo(thisVip);
				List<Employee> emps = employeeMapper.selectByExample(employeeExample);
				if(emps != null && emps.size() > 0){
					Employee employee = emps.get(0);
					salesid = employee.getEmployeeid();
				}
				session.removeAttribute("thisVip");
				response.sendRedirect("mallgoods/"+regoodsid+"/goodsdetail.html?vipid="+thisVip+"&distribute="+thisDistribute+"&departmentid="+0+"&salesid="+salesid);
			}else if(state.indexOf("remalls")>-1){
				// remalls logs in a member if one exists and opens the mall, carrying the sharing
				// member and distributor, with departmentid 0.
				if(list!=null&& list.size() > 0){
					Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
					vipService.setvipsession(request, vip);
				}
				String thisDistribute =(String) session.getAttribute("DistributeCode");
				request.getSession().setAttribute("DistributeCode",thisDistribute);
				if(thisDistribute == null) thisDistribute = "";
				request.getSession().setAttribute("thisVip",thisVip);
				if(thisVip == null) thisVip="";
				response.sendRedirect("mall.html?vipid="+thisVip+"&distribute="+thisDistribute+"&departmentid="+0);
			}else if(state.indexOf("article")>-1){
				// The prefix is the article's mapid. The sharing member is passed twice, as vipid
				// and as shareVip.
				String mapid = state.substring(0,state.indexOf("article"));
				if(list!=null&& list.size() > 0){
					Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
					vipService.setvipsession(request, vip);
				}
				String thisDistribute =(String) session.getAttribute("DistributeCode");
				request.getSession().setAttribute("DistributeCode",thisDistribute);
				if(thisDistribute == null) thisDistribute = "";
				request.getSession().setAttribute("thisVip",thisVip);
				if(thisVip == null) thisVip="";
				response.sendRedirect("micropage/article.html?mapid="+mapid+"&vipid="+thisVip+"&distribute="+thisDistribute+"&departmentid="+0+"&shareVip="+thisVip);
			}else if(state.indexOf("orderpage")>-1){
				if(list!=null&& list.size() > 0){
					Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
					vipService.setvipsession(request, vip);
				}
				// Config key 69 holds the base URL placed before the order pages. A missing row
				// makes getItemvalue throw NullPointerException.
				String orderid = state.substring(0,state.indexOf("orderpage"));
				WConfig wConfig = iwConfigService.selectByPrimaryKey(Short.valueOf("69"));
				String url = wConfig.getItemvalue()+"/order/orderdetail.html?no="+orderid;
				response.sendRedirect(url);
			}else if(state.indexOf("orderdetail")>-1){
				if(list!=null&& list.size() > 0){
					Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
					vipService.setvipsession(request, vip);
				}
				String orderid = state.substring(0,state.indexOf("orderdetail"));
				WConfig wConfig = iwConfigService.selectByPrimaryKey(Short.valueOf("69"));
				// An order id gets the suffix _0 on the detail page. An empty prefix opens the
				// order list with orderflag 4 instead.
				if(orderid != null && !"".equals(orderid)){
					String url = wConfig.getItemvalue()+"/order/orderdetail.html?no="+orderid+"_0";
					response.sendRedirect(url);
				}else{
					String url = wConfig.getItemvalue()+"/order/orders.html?orderflag="+4;
					response.sendRedirect(url);
				}
			}else if(state.indexOf("orders")>-1){
				if(list!=null&& list.size() > 0){
					Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
					vipService.setvipsession(request, vip);
				}
				// The prefix is passed as orderflag to the order list on the key 69 base URL.
				String orderflag = state.substring(0,state.indexOf("orders"));
				WConfig wConfig = iwConfigService.selectByPrimaryKey(Short.valueOf("69"));
				String url = wConfig.getItemvalue()+"/order/orders.do?orderflag="+orderflag;
				response.sendRedirect(url);
			}else if(state.indexOf("repairdetail")>-1){
				if(list!=null&& list.size() > 0){
					Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
					vipService.setvipsession(request, vip);
				}
				// The prefix is the repair id for the repair detail page on the key 69 base URL.
				String repairid = state.substring(0,state.indexOf("repairdetail"));
				WConfig wConfig = iwConfigService.selectByPrimaryKey(Short.valueOf("69"));
				String url = wConfig.getItemvalue()+"/repair/repairdtl.html?repairid="+repairid;
				response.sendRedirect(url);
			}else if(state.indexOf("returndetail")>-1){
				if(list!=null&& list.size() > 0){
					Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
					vipService.setvipsession(request, vip);
				}
				// The prefix is the return id for the return detail page on the key 69 base URL.
				String returnid = state.substring(0,state.indexOf("returndetail"));
				WConfig wConfig = iwConfigService.selectByPrimaryKey(Short.valueOf("69"));
				String url = wConfig.getItemvalue()+"/return/returndtl.html?returnid="+returnid;
				response.sendRedirect(url);
			}else if(state.indexOf("register")>-1){
				// register and wxaddr log no one in. They keep the access token in the session and
				// forward code and the full state to a registration page, with registtype 2 and
				// the prefix as RecommenderCode.
				String RecommenderCode = state.substring(0,state.indexOf("register"));
				request.getSession().setAttribute("accessToken", accessToken);
				response.sendRedirect("mall/login.html?RecommenderCode="+RecommenderCode+"&registtype="+2+"&code="+code+"&state="+state);
			}else if(state.indexOf("wxaddr")>-1){
				String RecommenderCode = state.substring(0,state.indexOf("wxaddr"));
				request.getSession().setAttribute("accessToken", accessToken);
				response.sendRedirect("order/register.html?RecommenderCode="+RecommenderCode+"&registtype="+2+"&code="+code+"&state="+state+"#wechat_redirect");
			}else if(state.indexOf("gshare")>-1){//导购码活动弹框操作
				// gshare handles a guide's share code, whose prefix is the guide's employee id.
				// Its flow depends on the kind 61 popup switch, like the store branch.
				String gshareid = state.substring(0,state.indexOf("gshare"));
				WConfigExample wExample = new WConfigExample();
				wExample.createCriteria().andKindEqualTo("61");
				List<WConfig> wList = iwConfigService.selectByExample(wExample);
				if(wList!=null&&wList.size()>0&&wList.get(0).getItemvalue().equals("1")){//如果是门店会员来源是弹框操作
					if(list!=null&&list.size()>0){
						Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
						if(vip.getMobilephone()!=null&&!vip.getMobilephone().equals("")){
							// With a mobile phone on file, the member is bound to the guide from
							// the prefix. A binding failure is printed and the login still
							// continues.
							if(gshareid!=null&&!gshareid.equals("")&&gshareid!=null&&!gshareid.equals("")){
								try {
									iwGuideService.addguide(gshareid, vip, "add");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							vipService.setvipsession(request, vip);
							response.sendRedirect("mall.html");
						}else{
							String departmentid = "";
							String guideshareid = "";
							if(gshareid!=null&&!gshareid.equals("")){
								// Without a mobile phone, the guide's store and employee id come
								// from getVipcodeByID and go to the registration page with
								// registtype 4; both stay empty when no row is returned.
								List<LinkedHashMap<String, Object>> eList = iEmployeeService.getVipcodeByID(gshareid);
								if(eList!=null&&eList.size()>0){
									departmentid = eList.get(0).get("DepartmentID").toString();
									guideshareid = eList.get(0).get("EmployeeID").toString();
								}
							}
							response.sendRedirect("vip/registration.html?departmentid=" + departmentid + "&guideshareid="
									+ guideshareid + "&registtype=" + 4 );
						}
					}else{
						// For a non-member, the employee row gives the store, and guideshareid
						// passes the prefix unchanged to login with registtype 4.
						String departmentid = "";
						String guideshareid = gshareid;
						if(gshareid!=null&&!gshareid.equals("")){
							Employee employee = iEmployeeService.selectByPrimaryKey(gshareid);
							if(employee!=null&&employee.getEmployeeid()!=null&&!"".equals(employee.getEmployeeid())){
								departmentid = employee.getDepartmentid();
							}
						}
						response.sendRedirect("mall/login.html?departmentid=" + departmentid + "&guideshareid="
								+ guideshareid + "&registtype=" + 4);
					}
				}else{
					// Outside the popup flow, a member is logged in and sent to the guide QR page
					// with the guide id, member id and openid. A non-member goes to login as
					// above.
					if(list!=null&&list.size()>0){
						vipService.setvipsession(request, iVipSevice.selectByPrimaryKey(list.get(0).getVipid()));
						String url = "mall/openguideqrcode.html?gshareid="+gshareid+"&vipid="+list.get(0).getVipid()+"&openid="+openid;
						response.sendRedirect(url);
					}else{
						String departmentid = "";
						String guideshareid = gshareid;
						if(gshareid!=null&&!gshareid.equals("")){
							Employee employee = iEmployeeService.selectByPrimaryKey(gshareid);
							if(employee!=null&&employee.getEmployeeid()!=null&&!"".equals(employee.getEmployeeid())){
								departmentid = employee.getDepartmentid();
							}
						}
						response.sendRedirect("mall/login.html?departmentid=" + departmentid + "&guideshareid="
								+ guideshareid + "&registtype=" + 4);
					}
				}
			}else if(state.indexOf("guidemast")>-1){
				// guidemast fills the session as viplogin does and opens the guide centre page.
				String distribute = "";
				String vipid = "";
				Random random = new  Random();
				Integer randomCode =  random.nextInt(899999) + 100000;
				if(list!=null&& list.size() > 0){
					Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
					vipService.setvipsession(request, vip);
					vipid = vip.getVipid();
					request.getSession().setAttribute("thisVip",vipid);
					if(vip.getIsdistribute()){//是否代理商判断
						distribute = vip.getVipid();
						request.getSession().setAttribute("DistributeCode", distribute);
					}else{
						WVisitorsExample example = new WVisitorsExample();
						example.createCriteria().andWxidEqualTo(openid).andDistributeidIsNotNull().andDistributeidNotEqualTo("");
						example.setOrderByClause(" VisitorDate DESC");
						List<WVisitors> vList = wVisitorsMapper.selectByExample(example);
						if(vList.size()>0){
							distribute = vList.get(0).getDistributeid();
							request.getSession().setAttribute("DistributeCode", distribute);
						}
					}
				}else{
					WVisitorsExample example = new WVisitorsExample();
					example.createCriteria().andWxidEqualTo(openid).andDistributeidIsNotNull().andDistributeidNotEqualTo("");
					example.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> vList = wVisitorsMapper.selectByExample(example);
					if(vList.size()>0){
						distribute = vList.get(0).getDistributeid();
						request.getSession().setAttribute("DistributeCode", distribute);
					}
					WVisitorsExample example2 = new WVisitorsExample();
					example2.createCriteria().andWxidEqualTo(openid).andRecommenderidIsNotNull().andRecommenderidNotEqualTo("");
					example2.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> vList2 = wVisitorsMapper.selectByExample(example2);
					if(vList2.size()>0){
						vipid = vList2.get(0).getRecommenderid();
						request.getSession().setAttribute("thisVip",vipid);
					}
				}
				String url = "guidecenter/guidemast.html?vipid=" + vipid + "&distribute=" + distribute + "&random=" + String.valueOf(randomCode);
				response.sendRedirect(url);
			}else if(state.indexOf("shake")>-1){
				// shake opens the shake page for the promotion in the prefix, logging in the
				// member first if one exists.
				String promotionsid = state.substring(0,state.indexOf("shake"));
				if(list!=null&&list.size() > 0){
					Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
					vipService.setvipsession(request, vip);
				}
				response.sendRedirect("marketing/"+promotionsid+"/shake.html");
			}else if(state.indexOf("takeqrcode")>-1){//订单的拾取二维码
				// The prefix is an order id; the member, if any, is logged in and the order detail
				// page opens.
				String orderid = state.substring(0,state.indexOf("takeqrcode"));
				if(list!=null&&list.size() > 0){
					Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
					vipService.setvipsession(request, vip);
				}
				response.sendRedirect("gorder/orderdetail.html?orderid="+orderid);
			}else if(state.indexOf("question")>-1){//问卷调查
				// The prefix is the questionnaire id, passed as QtID.
				String questionid = state.substring(0,state.indexOf("question"));
				if(list!=null&&list.size() > 0){
					Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
					vipService.setvipsession(request, vip);
				}
				response.sendRedirect("mquestion/questionList.html?QtID="+questionid);
			}else if(state.indexOf("recomgift")>-1){//裂变礼品促销活动
				// The prefix is the promotion id for the referral gift activity page.
				String promotionsid = state.substring(0,state.indexOf("recomgift"));
				if(list!=null&&list.size() > 0){
					Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
					vipService.setvipsession(request, vip);
				}
				response.sendRedirect("recom/recomActivity.html?promotionsid="+promotionsid);
			}else if(state.indexOf("vipupgrade")>-1){
				// vipupgrade logs in the member if present and opens the sales page with the
				// vipupgrade flag.
				if(list!=null&&list.size() > 0){
					Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
					vipService.setvipsession(request, vip);
				}
				response.sendRedirect("posSales/showposSalesAndD.html?vipupgrade=vipupgrade");
			}else{
				// Any other state must be a numeric mold id, or Integer.valueOf throws
				// NumberFormatException. A member found here also gets the interaction time
				// stamped before the session login.
				String distribute = "";
				String vipid = "";
				Random random = new  Random();
				Integer randomCode =  random.nextInt(899999) + 100000;
				if(list!=null&& list.size() > 0){
					Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
					vip.setInteractiontime(new Date());
					vipService.updateByPrimaryKeySelective(vip);
					vipService.setvipsession(request, vip);
					vipid = vip.getVipid();
					request.getSession().setAttribute("thisVip",vipid);
					if(vip.getIsdistribute()){//是否代理商判断
						distribute = vip.getVipid();
						request.getSession().setAttribute("DistributeCode", distribute);
					}else{
						WVisitorsExample example = new WVisitorsExample();
						example.createCriteria().andWxidEqualTo(openid).andDistributeidIsNotNull().andDistributeidNotEqualTo("");
						example.setOrderByClause(" VisitorDate DESC");
						List<WVisitors> vList = wVisitorsMapper.selectByExample(example);
						if(vList.size()>0){
							distribute = vList.get(0).getDistributeid();
							request.getSession().setAttribute("DistributeCode", distribute);
						}
					}
				}else{
					WVisitorsExample example = new WVisitorsExample();
					example.createCriteria().andWxidEqualTo(openid).andDistributeidIsNotNull().andDistributeidNotEqualTo("");
					example.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> vList = wVisitorsMapper.selectByExample(example);
					if(vList.size()>0){
						distribute = vList.get(0).getDistributeid();
						request.getSession().setAttribute("DistributeCode", distribute);
					}
					WVisitorsExample example2 = new WVisitorsExample();
					example2.createCriteria().andWxidEqualTo(openid).andRecommenderidIsNotNull().andRecommenderidNotEqualTo("");
					example2.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> vList2 = wVisitorsMapper.selectByExample(example2);
					if(vList2.size()>0){
						vipid = vList2.get(0).getRecommenderid();
						request.getSession().setAttribute("thisVip",vipid);
					}
				}


				// The mold URL gets vipid, distribute and random; links containing mall.html also
				// get departmentid 0 after a ?. Other links use & when they already have a query,
				// e.g. a.html?x=1 becomes a.html?x=1&vipid=…
				String moldurl = iwMoldService.selectByPrimaryKey(Integer.valueOf(state)).getMoldurl();
				if(moldurl.indexOf("mall.html")>-1){
					response.sendRedirect(moldurl + "?vipid=" + vipid + "&distribute=" + distribute + "&departmentid=" + 0 + "&random=" + String.valueOf(randomCode));
				}else{
					if(moldurl.indexOf("?")>-1){
						moldurl = moldurl + "&vipid=" + vipid + "&distribute=" + distribute + "&random=" + String.valueOf(randomCode);
					}else{
						moldurl = moldurl + "?vipid=" + vipid + "&distribute=" + distribute + "&random=" + String.valueOf(randomCode);
					}	
					response.sendRedirect(moldurl);
				}
			}
		}else{
			// A denied or missing authorization skips every lookup and lands on the mall with a
			// six-digit random parameter.
			Random random = new  Random();
			Integer randomCode =  random.nextInt(899999) + 100000;
			response.sendRedirect("mall.html?random=" + randomCode);
		}
	}

}
