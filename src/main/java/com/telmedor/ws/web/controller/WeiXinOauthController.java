/*
 * Handles WeChat OAuth callbacks for several landing pages, logs the visitor in as a member and
 * redirects the browser onward. Every callback endpoint except syncmodel reads the code and state
 * query parameters, passes the code to oauth, and then builds a target URL from the appid and
 * service URL stored in the WConfig table. oauth exchanges the code for a token and the WeChat
 * profile, and syncs that profile into the matching Vip row. It also records a visit for a
 * recommender taken from the session, and stores the results as session attributes that later
 * requests and the callers read. When oauth returns -1, the caller sends the user back through
 * WeChat authorization with the snsapi_userinfo scope and a redirect URI that points at the same
 * endpoint, so the second pass gets the full profile.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.api.IWFootscanService;
import com.telmedor.ws.data.dao.WVisitorsMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.SNSUserInfo;
import com.telmedor.ws.data.entity.TpAreas;
import com.telmedor.ws.data.entity.TpAreasExample;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WDistributer;
import com.telmedor.ws.data.entity.WDistributerExample;
import com.telmedor.ws.data.entity.WFootscan;
import com.telmedor.ws.data.entity.WFootscanExample;
import com.telmedor.ws.data.entity.WVisitors;
import com.telmedor.ws.data.entity.WVisitorsExample;
import com.telmedor.ws.data.entity.WeixinOauth2Token;
import com.telmedor.ws.data.entity.WeixinUserInfo;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWDistributerService;
import com.telmedor.ws.service.IWGuideService;
import com.telmedor.ws.service.impl.TpAreasService;
import com.telmedor.ws.service.impl.WechatService;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.DBUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * 本地微信授权登陆
 *
 */
@Controller
@RequestMapping(value = "/weixinoauth")
public class WeiXinOauthController {

	/**
	 * Injected collaborators are shared by all requests; the controller keeps no per-request state
	 * in fields, only in the HTTP session.
	 */
	@Autowired
	WechatService wechatService;
	@Autowired
	IWConfigService iwConfigService;
	@Autowired
	TpAreasService tpAreasService;
	@Autowired
	IVipSevice iVipSevice;
	@Autowired
	IWDistributerService iwDistributerService;
	/**
	 * Used directly rather than through a service, for reading and writing visit records keyed by
	 * openid and recommender or distributer.
	 */
	@Autowired
	WVisitorsMapper wVisitorsMapper;
	/**
	 * Supplies new numeric primary keys for W_Visitors rows; the returned string is parsed with
	 * Long.valueOf.
	 */
	@Autowired
	DBUtil dbUtil;
	@Autowired
	IWGuideService iwGuideService;
	@Autowired
	IWFootscanService iwFootscanService;
	@Autowired
	IDepartmentService iDepartmentService;
	
	/**
	 * Returns 0 when no token comes back for the code, and -1 when the scope is snsapi_base, the
	 * user has not followed the account, and no complete member profile exists. It returns 1 in
	 * every other case. It fills many session attributes (openid, winfo, subscribe, wxsex,
	 * wxprovince, wxcity, unionid, wxname, wxheadurl) and finishes by calling setvipsession for
	 * the first matching member. The list argument is reassigned locally, so the caller's variable
	 * is not filled.
	 */
	public int oauth(HttpServletRequest request, String code, List<Vip> list){
		int result=0;
		// The recommender id is read before anything else; giftcard sets it in the session just
		// before calling this method when the state carries a recommendvip suffix.
		String thisVip=(String) request.getSession().getAttribute("thisVip");
		WeixinOauth2Token weixinOauth2Token=wechatService.getOauth2AccessToken(code);
		if(weixinOauth2Token==null){	
			return 0;
		}
		// Placeholder only; the real scope is taken from the token after the user-info block,
		// whatever happens inside it.
		String	scope="snsapi_base";
		int subscribe=0;
		String wxname="",wxheadurl="",openid="",accessToken="",wxprovince="",wxcity="";
		int  wxsex=0;
		String unionid = "";
		// Starts as an empty object so the subscribed branch below has something to read if
		// getUserInfo throws before assigning it.
		WeixinUserInfo wInfo=new WeixinUserInfo();
		// Any exception from getUserInfo is printed and swallowed, leaving subscribe at 0, so the
		// user is then handled as not subscribed.
		try {		
			accessToken=weixinOauth2Token.getAccessToken();
			openid=weixinOauth2Token.getOpenId();
			request.getSession().setAttribute("openid", openid);			
			wInfo = wechatService.getUserInfo(openid);
			request.getSession().setAttribute("winfo", wInfo);
			// A null user-info result counts as not subscribed (0), with an empty province, city
			// and unionid and sex 0.
			subscribe	=wInfo==null?0:wInfo.getSubscribe();
			request.getSession().setAttribute("subscribe", subscribe);
			wxsex=wInfo==null?0:wInfo.getSex();
			request.getSession().setAttribute("wxsex", wxsex);
			wxprovince=wInfo==null?"":wInfo.getProvince();
			request.getSession().setAttribute("wxprovince", wxprovince);
			wxcity=wInfo==null?"":wInfo.getCity();
			request.getSession().setAttribute("wxcity", wxcity);
			unionid = wInfo==null?"":wInfo.getUnionid();
			request.getSession().setAttribute("unionid", unionid);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		scope=weixinOauth2Token.getScope();
		// With the silent snsapi_base scope, nickname and avatar are only available when the user
		// follows the account (subscribe > 0). Otherwise the snsapi_userinfo branch fetches the
		// SNS profile with the OAuth access token, and its unionid overwrites the one stored in
		// the session earlier.
		if(scope.equals("snsapi_base")){
			if(subscribe>0){
				wxname=wInfo.getNickname();
				wxheadurl=wInfo.getHeadImgUrl();
				wxsex=wInfo.getSex();
				wxprovince=wInfo.getProvince();
				wxcity=wInfo.getCity();
			}
		}else{
			////获取用户信息	
			SNSUserInfo sInfo=new SNSUserInfo();		
			sInfo=wechatService.getSNSUserInfo(accessToken, openid);
			wxname=sInfo.getNickname();
			wxheadurl=sInfo.getHeadImgUrl();
			wxsex=sInfo.getSex();
			wxprovince=sInfo.getProvince();
			wxcity=sInfo.getCity();
			unionid = sInfo.getUnionid();
			request.getSession().setAttribute("unionid", unionid);
		}
		// Normalizes the WeChat province to the stored area name: it searches areas of type 2
		// whose name contains the WeChat value and takes the first hit. The session copy is
		// replaced only when a hit is found.
		if(wxprovince!=null&&!"".equals(wxprovince)){
			TpAreasExample example2 =new TpAreasExample();
			example2.createCriteria().andTypeEqualTo(2).andNameLike("%"+wxprovince+"%");
			List<TpAreas> tpAreaslist=tpAreasService.selectByExample(example2);
			if(tpAreaslist!=null&&tpAreaslist.size()>0){
				wxprovince=tpAreaslist.get(0).getName();
				request.getSession().setAttribute("wxprovince", wxprovince);
			}
		}
		// Same normalization for the city, using area type 3; without a match the raw WeChat city
		// is kept.
		if(wxcity!=null&&!"".equals(wxcity)){
			TpAreasExample example2 =new TpAreasExample();
			example2.createCriteria().andTypeEqualTo(3).andNameLike("%"+wxcity+"%");
			List<TpAreas> tpAreaslist=tpAreasService.selectByExample(example2);
			if(tpAreaslist!=null&&tpAreaslist.size()>0){
				wxcity=tpAreaslist.get(0).getName();
				request.getSession().setAttribute("wxcity", wxcity);
			}
		}
		// Only active (stopflag false) members bound to this openid are considered. Sorting by
		// DefaultLoginFlag descending puts the default-login member first, and that first row is
		// the one used everywhere below.
		VipExample example =new VipExample();
		example.createCriteria().andWxidEqualTo(openid).andStopflagEqualTo(false);
		example.setOrderByClause("DefaultLoginFlag desc");
		list=iVipSevice.selectByExample(example);
		//静默授权且未关注时，会员资料不全需要用户授权
		if("snsapi_base".equals(scope)&&subscribe<1){
			if(list.size()>0){
				Vip vip=list.get(0);
				if(vip.getLinenickname()==null||"".equals(vip.getLinenickname())||vip.getPhotourl()==null||"".equals(vip.getPhotourl())||vip.getSex()==null||"".equals(vip.getSex())||vip.getProvince()==null||"".equals(vip.getProvince())||vip.getCity()==null||"".equals(vip.getCity())){
					return -1;
				}
			}else {
				return -1;
			}
		}
		// From here on, an existing member's profile is synced with the WeChat data and its
		// attention flag is made to match subscribe; each branch writes only when at least one
		// field changed.
		if(list!=null&&list.size()>0){//会员存在 
			Vip loginVip=new Vip();
			loginVip=list.get(0);
			// Subscribed user: the attention flag is set true in every sub-branch.
			if(subscribe>0){//关注过公众号
				// The member's five profile fields are all non-empty, so the equals calls below
				// cannot hit a null on the member side.
				if(loginVip.getLinenickname()!=null&&!"".equals(loginVip.getLinenickname())&&loginVip.getPhotourl()!=null&&!"".equals(loginVip.getPhotourl())&&loginVip.getSex()!=null&&!"".equals(loginVip.getSex())&&loginVip.getProvince()!=null&&!"".equals(loginVip.getProvince())&&loginVip.getCity()!=null&&!"".equals(loginVip.getCity())){
					// Nickname, photo, province and city already equal the WeChat values, so at
					// most the attention flag needs writing.
					if(loginVip.getLinenickname().equals(wxname)&&loginVip.getPhotourl().equals(wxheadurl)&&wxprovince.equals(loginVip.getProvince())&&wxcity.equals(loginVip.getCity())&&loginVip.getSex()!=null&&!"".equals(loginVip.getSex())&&loginVip.getProvince()!=null&&!"".equals(loginVip.getProvince())&&loginVip.getCity()!=null&&!"".equals(loginVip.getCity())){
						boolean updateflag=false;
						if(loginVip.getAttention()==null||!loginVip.getAttention()){
							loginVip.setAttention(true);
							updateflag=true;
						}
						if(updateflag){
							iVipSevice.updateByPrimaryKeySelective(loginVip);
						}
					}else{
						boolean updateflag=false;
						// Each differing field is overwritten with the WeChat value. Sex is only
						// filled when empty, and never replaced once set.
						if(!loginVip.getLinenickname().equals(wxname)) {
							loginVip.setLinenickname(wxname);
							updateflag=true;
						}
						if(!loginVip.getPhotourl().equals(wxheadurl)) {
							loginVip.setPhotourl(wxheadurl);
							updateflag=true;
						}	
						// An empty member name falls back to the WeChat nickname.
						if(loginVip.getVip()==null||loginVip.getVip().equals("")) {
							loginVip.setVip(wxname);
							updateflag=true;
						}
						// WeChat sex 1 maps to 男 and any other non-zero value to 女; 0 means
						// unknown and leaves the field untouched.
						if((loginVip.getSex()==null||"".equals(loginVip.getSex()))&&wxsex!=0){
							if(wxsex==1){
								loginVip.setSex("男");
							}else{
								loginVip.setSex("女");
							}	
							updateflag=true;
						}
						// Province and city are overwritten whenever they are empty or differ from
						// the normalized WeChat value.
						if(loginVip.getProvince()==null||"".equals(loginVip.getProvince())||!wxprovince.equals(loginVip.getProvince())){
							loginVip.setProvince(wxprovince);
							updateflag=true;
						}
						if(loginVip.getCity()==null||"".equals(loginVip.getCity())||!wxcity.equals(loginVip.getCity())){
							loginVip.setCity(wxcity);
							updateflag=true;
						}
						if(loginVip.getAttention()==null||!loginVip.getAttention()){
							loginVip.setAttention(true);
							updateflag=true;
						}
						if(updateflag){
							iVipSevice.updateByPrimaryKeySelective(loginVip);
						}
					}
				}else{
					// At least one profile field is empty: empty fields are filled and differing
					// ones replaced. The rules match the branch above, but empty member values are
					// checked before calling equals.
					boolean updateflag=false;
					if(loginVip.getLinenickname()!=null&&!"".equals(loginVip.getLinenickname())){
						if(!loginVip.getLinenickname().equals(wxname)){
							loginVip.setLinenickname(wxname);
							updateflag=true;
						}			
					}else{
						loginVip.setLinenickname(wxname);
						updateflag=true;
					}
					if(loginVip.getVip()==null||loginVip.getVip().equals("")) {
						loginVip.setVip(wxname);
						updateflag=true;
					}
					if(loginVip.getPhotourl()!=null&&!"".equals(loginVip.getPhotourl())){
						if(!loginVip.getPhotourl().equals(wxheadurl)){
							loginVip.setPhotourl(wxheadurl);
							updateflag=true;
						}
					}else{
						loginVip.setPhotourl(wxheadurl);
						updateflag=true;
					}
					if((loginVip.getSex()==null||"".equals(loginVip.getSex()))&&wxsex!=0){
						if(wxsex==1){
							loginVip.setSex("男");
						}else{
							loginVip.setSex("女");
						}	
						updateflag=true;
					}
					if(loginVip.getProvince()==null||"".equals(loginVip.getProvince())||!wxprovince.equals(loginVip.getProvince())){
						loginVip.setProvince(wxprovince);
						updateflag=true;
					}
					if(loginVip.getCity()==null||"".equals(loginVip.getCity())||!wxcity.equals(loginVip.getCity())){
						loginVip.setCity(wxcity);
						updateflag=true;
					}
					if(loginVip.getAttention()==null||!loginVip.getAttention()){
						loginVip.setAttention(true);
						updateflag=true;
					}
					if(updateflag){
						iVipSevice.updateByPrimaryKeySelective(loginVip);
					}
				}
			
			}else{//没关注
				// A complete profile is left as it is apart from clearing attention, because
				// without a subscription or userinfo scope the WeChat data may be empty.
				if(loginVip.getLinenickname()!=null&&!"".equals(loginVip.getLinenickname())&&loginVip.getPhotourl()!=null&&!"".equals(loginVip.getPhotourl())&&loginVip.getSex()!=null&&!"".equals(loginVip.getSex())&&loginVip.getProvince()!=null&&!"".equals(loginVip.getProvince())&&loginVip.getCity()!=null&&!"".equals(loginVip.getCity())){
					boolean updateflag=false;
					if(loginVip.getAttention()!=null&&loginVip.getAttention()){
						loginVip.setAttention(false);
						updateflag=true;
					}
					if(updateflag){
						iVipSevice.updateByPrimaryKeySelective(loginVip);
					}
				}else{
					// Only the snsapi_userinfo scope reaches a profile update here; a snsapi_base
					// caller with an incomplete profile has already returned -1 above.
					if(!scope.equals("snsapi_base")){
						if(loginVip.getLinenickname()!=null&&!"".equals(loginVip.getLinenickname())&&loginVip.getPhotourl()!=null&&!"".equals(loginVip.getPhotourl())&&loginVip.getSex()!=null&&!"".equals(loginVip.getSex())&&loginVip.getProvince()!=null&&!"".equals(loginVip.getProvince())&&loginVip.getCity()!=null&&!"".equals(loginVip.getCity())){
							if(loginVip.getLinenickname().equals(wxname)&&loginVip.getPhotourl().equals(wxheadurl)&&wxprovince.equals(loginVip.getProvince())&&wxcity.equals(loginVip.getCity())&&loginVip.getSex()!=null&&!"".equals(loginVip.getSex())&&loginVip.getProvince()!=null&&!"".equals(loginVip.getProvince())&&loginVip.getCity()!=null&&!"".equals(loginVip.getCity())){
								boolean updateflag=false;
								if(loginVip.getAttention()!=null&&loginVip.getAttention()){
									loginVip.setAttention(false);
									updateflag=true;
								}
								if(updateflag){
									iVipSevice.updateByPrimaryKeySelective(loginVip);
								}
							}else{
								boolean updateflag=false;
								if(!loginVip.getLinenickname().equals(wxname)) {
									loginVip.setLinenickname(wxname);
									updateflag=true;
								}
								if(!loginVip.getPhotourl().equals(wxheadurl)) {
									loginVip.setPhotourl(wxheadurl);
									updateflag=true;
								}	
								if(loginVip.getVip()==null||loginVip.getVip().equals("")) {
									loginVip.setVip(wxname);
									updateflag=true;
								}
								if((loginVip.getSex()==null||"".equals(loginVip.getSex()))&&wxsex!=0){
									if(wxsex==1){
										loginVip.setSex("男");
									}else{
										loginVip.setSex("女");
									}	
									updateflag=true;
								}
								if(loginVip.getProvince()==null||"".equals(loginVip.getProvince())||!wxprovince.equals(loginVip.getProvince())){
									loginVip.setProvince(wxprovince);
									updateflag=true;
								}
								if(loginVip.getCity()==null||"".equals(loginVip.getCity())||!wxcity.equals(loginVip.getCity())){
									loginVip.setCity(wxcity);
									updateflag=true;
								}
								if(loginVip.getAttention()!=null&&loginVip.getAttention()){
									loginVip.setAttention(false);
									updateflag=true;
								}
								if(updateflag){
									iVipSevice.updateByPrimaryKeySelective(loginVip);
								}
							}
						}else{	
							// Incomplete profile with userinfo scope: fill or replace fields from
							// the SNS profile, using the same rules as the subscribed branch, and
							// clear attention.
							boolean updateflag=false;
							if(loginVip.getLinenickname()!=null&&!"".equals(loginVip.getLinenickname())){
								if(!loginVip.getLinenickname().equals(wxname)){
									loginVip.setLinenickname(wxname);
									updateflag=true;
								}			
							}else{
								loginVip.setLinenickname(wxname);
								updateflag=true;
							}
							if(loginVip.getVip()==null||loginVip.getVip().equals("")) {
								loginVip.setVip(wxname);
								updateflag=true;
							}
							if(loginVip.getPhotourl()!=null&&!"".equals(loginVip.getPhotourl())){
								if(!loginVip.getPhotourl().equals(wxheadurl)){
									loginVip.setPhotourl(wxheadurl);
									updateflag=true;
								}
							}else{
								loginVip.setPhotourl(wxheadurl);
								updateflag=true;
							}
							if((loginVip.getSex()==null||"".equals(loginVip.getSex()))&&wxsex!=0){
								if(wxsex==1){
									loginVip.setSex("男");
								}else{
									loginVip.setSex("女");
								}	
								updateflag=true;
							}
							if(loginVip.getProvince()==null||"".equals(loginVip.getProvince())||!wxprovince.equals(loginVip.getProvince())){
								loginVip.setProvince(wxprovince);
								updateflag=true;
							}
							if(loginVip.getCity()==null||"".equals(loginVip.getCity())||!wxcity.equals(loginVip.getCity())){
								loginVip.setCity(wxcity);
								updateflag=true;
							}
							if(loginVip.getAttention()!=null&&loginVip.getAttention()){
								loginVip.setAttention(false);
								updateflag=true;
							}
							if(updateflag){
								iVipSevice.updateByPrimaryKeySelective(loginVip);
							}
						}
					}
				}				
			}
		}
		// Stored after the sync so the session holds the WeChat nickname and avatar even when no
		// member row exists.
		request.getSession().setAttribute("wxname", wxname);
		request.getSession().setAttribute("wxheadurl", wxheadurl);	
		// Visit tracking runs only when a recommender id is in the session. A member who is the
		// recommender themselves is skipped, and a visitor with no member row is still recorded by
		// openid.
		if(thisVip!=null&&!"".equals(thisVip)){
			if(list!=null&&list.size()>0){
				Vip vip=list.get(0);
				if(!vip.getVipid().equals(thisVip)){
					WDistributerExample  wDistributerExample=new WDistributerExample();
					// A recommender counts as a distributer only when an active (status 1)
					// distributer row exists for that member id. This choice decides whether the
					// visit is matched on DistributeID or on RecommenderID.
					wDistributerExample.createCriteria().andVipEqualTo(thisVip).andStatusEqualTo((byte)1);
					List<WDistributer>  distributerslist=iwDistributerService.selectByExample(wDistributerExample);
					WDistributer  wDistributer=null;
					if (distributerslist.size()>0) {
						wDistributer=distributerslist.get(0);
					}
					if (wDistributer!=null) {
						WVisitorsExample  visitorsExample=new WVisitorsExample();
						visitorsExample.createCriteria().andWxidEqualTo(openid).andDistributeidEqualTo(thisVip);
						// Newest visit first, so an existing row has only its latest visit date
						// refreshed and no duplicate row is inserted.
						visitorsExample.setOrderByClause(" VisitorDate DESC");
						List<WVisitors> vList = wVisitorsMapper.selectByExample(visitorsExample);//访问记录查询
						// First visit through this distributer: a new row is inserted with both
						// recommender and distributer set to the recommender id.
						if (vList.size()<1) {
							//记录成功的访问信息
							WVisitors wVisitors = new WVisitors();
							String VisitorID = dbUtil.generateTableID("W_Visitors","VisitorID");//表ID   
							wVisitors.setWxid(openid);
							wVisitors.setVisitorid(Long.valueOf(VisitorID));
							wVisitors.setRecommenderid(thisVip);
							wVisitors.setDistributeid(thisVip);
							wVisitors.setVisitordate(new Date());
							wVisitorsMapper.insertSelective(wVisitors);
						}else{
							WVisitors wVisitors =vList.get(0);
							wVisitors.setVisitordate(new Date());
							wVisitorsMapper.updateByPrimaryKeySelective(wVisitors);
						}
					} else {
						// Plain recommender: visits are matched on RecommenderID and new rows
						// leave DistributeID unset.
						WVisitorsExample  visitorsExample=new WVisitorsExample();
						visitorsExample.createCriteria().andWxidEqualTo(openid).andRecommenderidEqualTo(thisVip);
						visitorsExample.setOrderByClause(" VisitorDate DESC");
						List<WVisitors> vList = wVisitorsMapper.selectByExample(visitorsExample);//访问记录查询
						if (vList!=null&&vList.size()>0) {
							WVisitors wVisitors =vList.get(0);
							wVisitors.setVisitordate(new Date());
							wVisitorsMapper.updateByPrimaryKeySelective(wVisitors);
						}else{
							WVisitors wVisitors = new WVisitors();
							String VisitorID = dbUtil.generateTableID("W_Visitors","VisitorID");//表ID   
							wVisitors.setWxid(openid);
							wVisitors.setVisitorid(Long.valueOf(VisitorID));
							wVisitors.setRecommenderid(thisVip);
							wVisitors.setVisitordate(new Date());
							wVisitorsMapper.insertSelective(wVisitors);
						}
					}
				}
			}else{
				// No member row exists for this openid yet; the same distributer-or-recommender
				// recording is applied.
				WDistributerExample  wDistributerExample=new WDistributerExample();
				wDistributerExample.createCriteria().andVipEqualTo(thisVip).andStatusEqualTo((byte)1);
				List<WDistributer>  distributerslist=iwDistributerService.selectByExample(wDistributerExample);
				WDistributer  wDistributer=null;
				if (distributerslist.size()>0) {
					wDistributer=distributerslist.get(0);
				}
				if (wDistributer!=null) {
					WVisitorsExample  visitorsExample=new WVisitorsExample();
					visitorsExample.createCriteria().andWxidEqualTo(openid).andDistributeidEqualTo(thisVip);
					visitorsExample.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> vList = wVisitorsMapper.selectByExample(visitorsExample);//访问记录查询
					if (vList.size()>0) {
						WVisitors wVisitors =vList.get(0);
						wVisitors.setVisitordate(new Date());
						wVisitorsMapper.updateByPrimaryKeySelective(wVisitors);
					}else{
						WVisitors wVisitors = new WVisitors();
						String VisitorID = dbUtil.generateTableID("W_Visitors","VisitorID");//表ID   
						wVisitors.setWxid(openid);
						wVisitors.setVisitorid(Long.valueOf(VisitorID));
						wVisitors.setRecommenderid(thisVip);
						wVisitors.setDistributeid(thisVip);
						wVisitors.setVisitordate(new Date());
						wVisitorsMapper.insertSelective(wVisitors);
					}
				} else {
					WVisitorsExample  visitorsExample=new WVisitorsExample();
					visitorsExample.createCriteria().andWxidEqualTo(openid).andRecommenderidEqualTo(thisVip);
					visitorsExample.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> vList = wVisitorsMapper.selectByExample(visitorsExample);//访问记录查询
					if (vList.size()>0) {
						WVisitors wVisitors =vList.get(0);
						wVisitors.setVisitordate(new Date());
						wVisitorsMapper.updateByPrimaryKeySelective(wVisitors);
					}else{
						WVisitors wVisitors = new WVisitors();
						String VisitorID = dbUtil.generateTableID("W_Visitors","VisitorID");//表ID   
						wVisitors.setWxid(openid);
						wVisitors.setVisitorid(Long.valueOf(VisitorID));
						wVisitors.setRecommenderid(thisVip);
						wVisitors.setVisitordate(new Date());
						wVisitorsMapper.insertSelective(wVisitors);
					}
				}
			}
		}
		// The member is re-read by primary key so the session receives the stored row after the
		// updates above rather than the in-memory copy.
		if(list!=null&&list.size()>0){
			Vip vip = iVipSevice.selectByPrimaryKey(list.get(0).getVipid());
			iVipSevice.setvipsession(request, vip);		
		}
		result=1;
		return result;
	}
	
	/**
	 * 礼品卡跳转
	 * 
	 * */
	@RequestMapping(value = "/{giftcardid}/giftcard", method = RequestMethod.GET)
	public void giftcard(HttpServletRequest request, HttpServletResponse response,@PathVariable String giftcardid) throws IOException {
		// gb2312 is set on both request and response before any parameter is read.
		request.setCharacterEncoding("gb2312");
		response.setCharacterEncoding("gb2312");
		String code = request.getParameter("code");
		String state = request.getParameter("state");
		// A denied authorization ("authdeny") or a missing or empty code ends the request without
		// sending any redirect.
		if (!"authdeny".equals(code)) {
			if (code != null && !code.equals("")) {
				String appid="";
		        String serviceurl = request.getScheme() + "://" + request.getServerName() + request.getContextPath();
				// Config row 6 supplies the appid and row 69 the base service URL. If row 69 is
				// absent, the URL built from the current request's scheme, host and context path
				// is kept.
				List<Short> idList =new ArrayList<Short>();
				idList.add((short)6);
				idList.add((short)69);		
				WConfigExample example =new WConfigExample();
				example.createCriteria().andConfigidIn(idList);
				example.setOrderByClause(" ConfigID asc");
				List<WConfig> configslist=iwConfigService.selectByExample(example);				
				for(int i=0;i<configslist.size();i++){			
					if(configslist.get(i).getConfigid() == (short)6){
						appid=configslist.get(i).getItemvalue();		
					}	
					if(configslist.get(i).getConfigid() == (short)69){
						 serviceurl = configslist.get(i).getItemvalue();
					}						
				}
				// Saved in the session together with the appid, and reused below as the redirect
				// URI when authorization has to be repeated.
				String oauthurl = serviceurl+"/weixinoauth/"+giftcardid+"/giftcard.html";
				request.getSession().setAttribute("oauthurl", oauthurl);
				request.getSession().setAttribute("appid", appid);
				String guideid="";
				String recommendvip="";
				// The state carries an id followed by a marker: for example "12guide" gives
				// guideid "12", and "A7recommendvip" gives recommendvip "A7". When both markers
				// appear, only "guide" is used.
				if(state.indexOf("guide")>-1){
					guideid=state.substring(0,state.indexOf("guide"));	
				}else if(state.indexOf("recommendvip")>-1){
					recommendvip=state.substring(0,state.indexOf("recommendvip"));	
				}
				// Must be in the session before oauth runs, because oauth reads thisVip at its
				// start to record the visit.
				if(recommendvip!=null&&!"".equals(recommendvip)){
					request.getSession().setAttribute("thisVip", recommendvip);
				}
				List<Vip> list = null;
				int result = oauth(request,code,list);
				////设置回调接口
				String url=serviceurl+"/posSales/giftcard.html?giftcardid="+giftcardid+"&guideid="+guideid+"&recommendvip="+recommendvip;
				// Literal "null", "NULL" and "undefined" strings coming from the client are
				// treated as no guide.
				if(guideid!=null&&!"".equals(guideid)&&!"null".equals(guideid)&&!"NULL".equals(guideid)&&!"undefined".equals(guideid)){
					request.getSession().setAttribute("giftcardguideid", guideid);
				}                 
				// Incomplete profile: the state is passed on unchanged so the guide or recommender
				// suffix survives the second authorization round.
				if(result==-1){
					url = "https://open.weixin.qq.com/connect/oauth2/authorize?" +
							"appid="+appid+"&redirect_uri="+java.net.URLEncoder.encode(oauthurl)+"&response_type=code" +
							"&scope=snsapi_userinfo&state="+state+"" +
							"#wechat_redirect";
				}else{
					// Binding the guide needs a logged-in member in the session; failures are
					// printed and do not stop the redirect.
					try{
						Vip vip=(Vip) request.getSession().getAttribute("vip");
						if(guideid!=null&&!"".equals(guideid)&&!"null".equals(guideid)&&!"NULL".equals(guideid)&&!"undefined".equals(guideid)){
							if(vip!=null){
								iwGuideService.addguide(guideid, vip,"add");//记录导购绑定信息
							}
						}
					}catch (Exception  e) {
						e.printStackTrace();
					}	
				}
				response.sendRedirect(url);
			}
		}
	}
	
	
	/**
	 * 脚型数据跳转
	 * 
	 * */
	@RequestMapping(value = "/footdata", method = RequestMethod.GET)
	public void footdata(HttpServletRequest request, HttpServletResponse response) throws IOException {
		request.setCharacterEncoding("gb2312");
		response.setCharacterEncoding("gb2312");
		String code = request.getParameter("code");
		String state = request.getParameter("state");
		if (!"authdeny".equals(code)) {
			if (code != null && !code.equals("")) {
				List<Vip> list = null;
				// Unlike giftcard, oauth runs before the config lookup, and the state value is
				// used directly as the foot data id.
				int result = oauth(request,code,list);
		        String appid="";
		        String serviceurl = request.getScheme() + "://" + request.getServerName() + request.getContextPath();
				List<Short> idList =new ArrayList<Short>();
				idList.add((short)6);
				idList.add((short)69);		
				WConfigExample example =new WConfigExample();
				example.createCriteria().andConfigidIn(idList);
				example.setOrderByClause(" ConfigID asc");
				List<WConfig> configslist=iwConfigService.selectByExample(example);			
				for(int i=0;i<configslist.size();i++){					
					if(configslist.get(i).getConfigid() == (short)6){
						appid=configslist.get(i).getItemvalue();		
					}	
					if(configslist.get(i).getConfigid() == (short)69){
						 serviceurl = configslist.get(i).getItemvalue();
					}						
				}
				String url=serviceurl+"/api/footdata.html?footid="+state;
				// On -1 the oauthurl and appid session attributes are set only in this case, and
				// authorization is repeated with the same state.
				if(result==-1){
					String oauthurl = serviceurl+"/weixinoauth/footdata.html";
					request.getSession().setAttribute("oauthurl", oauthurl);
					request.getSession().setAttribute("appid", appid);
					url = "https://open.weixin.qq.com/connect/oauth2/authorize?" +
							"appid="+appid+"&redirect_uri="+java.net.URLEncoder.encode(oauthurl)+"&response_type=code" +
							"&scope=snsapi_userinfo&state="+state+"" +
							"#wechat_redirect";
				}
				// Marks the session as having come through the foot-data authorization, whether or
				// not the retry redirect is taken.
				request.getSession().setAttribute("footoauth", "footoauth");
				response.sendRedirect(url);
			}
		}
	}
	
	
	/**
	 * 脚型扫码数据跳转
	 * 
	 * */
	@RequestMapping(value = "/{key}/footscan", method = RequestMethod.GET)
	public void footscan(HttpServletRequest request, HttpServletResponse response,@PathVariable String key) throws IOException {
		request.setCharacterEncoding("gb2312");
		response.setCharacterEncoding("gb2312");
		String code = request.getParameter("code");
		String state = request.getParameter("state");
		if (!"authdeny".equals(code)) {
			if (code != null && !code.equals("")) {
				List<Vip> list = null;
				int result = oauth(request,code,list);
		        String appid="";
		        String serviceurl = request.getScheme() + "://" + request.getServerName() + request.getContextPath();
				List<Short> idList =new ArrayList<Short>();
				idList.add((short)6);
				idList.add((short)69);		
				WConfigExample example =new WConfigExample();
				example.createCriteria().andConfigidIn(idList);
				example.setOrderByClause(" ConfigID asc");
				List<WConfig> configslist=iwConfigService.selectByExample(example);			
				for(int i=0;i<configslist.size();i++){					
					if(configslist.get(i).getConfigid() == (short)6){
						appid=configslist.get(i).getItemvalue();		
					}	
					if(configslist.get(i).getConfigid() == (short)69){
						 serviceurl = configslist.get(i).getItemvalue();
					}						
				}
				// The path key is carried both into the target URL and into the retry redirect
				// URI, so it survives a second authorization.
				String url=serviceurl+"/api/footdata.html?footid="+state+"&key="+key;
				if(result==-1){
					String oauthurl = serviceurl+"/weixinoauth/"+key+"/footscan.html";
					request.getSession().setAttribute("oauthurl", oauthurl);
					request.getSession().setAttribute("appid", appid);
					url = "https://open.weixin.qq.com/connect/oauth2/authorize?" +
							"appid="+appid+"&redirect_uri="+java.net.URLEncoder.encode(oauthurl)+"&response_type=code" +
							"&scope=snsapi_userinfo&state="+state+"" +
							"#wechat_redirect";
				}else{	
					Vip vip=(Vip) request.getSession().getAttribute("vip"); // Vip的会员信息
					// Authorized but no member in the session: the target page is stored as
					// backurl and the user is sent to the login page instead.
					if(vip==null){
						String backurl=serviceurl+"/api/footdata.html?footid="+state+"&key="+key;
						request.getSession().setAttribute("backurl", Common.unescape(backurl));
						//先根据该设备编码查询店铺ID
						String departmentid="";
						try{
							 // The state value is matched against the openid column of the
							 // foot-scan records. The device id of the first hit is then looked up
							 // as an active department code to preselect a store on login.
							 WFootscanExample wFootscanExample = new WFootscanExample();
							 wFootscanExample.createCriteria().andOpenidEqualTo(state);
							List<WFootscan> wFootscanslist= iwFootscanService.selectByExample(wFootscanExample);
							if(wFootscanslist!=null&&wFootscanslist.size()>0){
								DepartmentExample departmentExample = new DepartmentExample();
								departmentExample.createCriteria().andCodeEqualTo(wFootscanslist.get(0).getDeviceid()).andStopflagEqualTo(false);	
								List<Department> departmentslist=iDepartmentService.selectByExample(departmentExample);
								if(departmentslist!=null&&departmentslist.size()>0){
									departmentid=departmentslist.get(0).getDepartmentid();
								}
							}							
						}catch (Exception  e) {
							e.printStackTrace();
						}
						// Without a department id the login URL simply omits that parameter;
						// lookup failures are printed and fall back to this form.
						if(departmentid!=null&&!"".equals(departmentid)){
							url=serviceurl+"/mall/login.html?footid="+state+"&key="+key+"&departmentid="+departmentid+"&backurl="+URLEncoder.encode(backurl);
						}else{
							url=serviceurl+"/mall/login.html?footid="+state+"&key="+key+"&backurl="+URLEncoder.encode(backurl);
						}
					}
				}
				request.getSession().setAttribute("footoauth", "footoauth");
				response.sendRedirect(url);
			}
		}
	}
	
	/**
	 * 定制跳转
	 * 
	 * */
	@RequestMapping(value = "/customized", method = RequestMethod.GET)
	public void customized(HttpServletRequest request, HttpServletResponse response) throws IOException {
		request.setCharacterEncoding("gb2312");
		response.setCharacterEncoding("gb2312");
		String code = request.getParameter("code");
		String state = request.getParameter("state");
		if (!"authdeny".equals(code)) {
			if (code != null && !code.equals("")) {
				List<Vip> list = null;
				int result = oauth(request,code,list);
		        String appid="";
		        String serviceurl = request.getScheme() + "://" + request.getServerName() + request.getContextPath();
				List<Short> idList =new ArrayList<Short>();
				idList.add((short)6);
				idList.add((short)69);		
				WConfigExample example =new WConfigExample();
				example.createCriteria().andConfigidIn(idList);
				example.setOrderByClause(" ConfigID asc");
				List<WConfig> configslist=iwConfigService.selectByExample(example);			
				for(int i=0;i<configslist.size();i++){					
					if(configslist.get(i).getConfigid() == (short)6){
						appid=configslist.get(i).getItemvalue();		
					}	
					if(configslist.get(i).getConfigid() == (short)69){
						 serviceurl = configslist.get(i).getItemvalue();
					}						
				}
				// Same authorize-or-login flow as footscan, but with a fixed target page and no
				// store lookup.
				String url=serviceurl+"/api/customized.html";
				if(result==-1){
					String oauthurl = serviceurl+"/weixinoauth/customized.html";
					request.getSession().setAttribute("oauthurl", oauthurl);
					request.getSession().setAttribute("appid", appid);
					url = "https://open.weixin.qq.com/connect/oauth2/authorize?" +
							"appid="+appid+"&redirect_uri="+java.net.URLEncoder.encode(oauthurl)+"&response_type=code" +
							"&scope=snsapi_userinfo&state="+state+"" +
							"#wechat_redirect";
				}else{	
					Vip vip=(Vip) request.getSession().getAttribute("vip"); // Vip的会员信息
					if(vip==null){
						String backurl=serviceurl+"/api/customized.html";
						request.getSession().setAttribute("backurl", Common.unescape(backurl));
						// Here the back URL is unescaped rather than URL-encoded before being
						// appended to the login address.
						url=serviceurl+"/mall/login.html?backurl="+Common.unescape(backurl);
					}
				}
				request.getSession().setAttribute("customized", "customized");
				response.sendRedirect(url);
			}
		}
	}

	/**
	 * 云觅菜单点击跳转
	 * 
	 * */
	@RequestMapping(value = "/cloudream", method = RequestMethod.GET)
	public void cloudream(HttpServletRequest request, HttpServletResponse response) throws IOException {
		request.setCharacterEncoding("gb2312");
		response.setCharacterEncoding("gb2312");
		String code = request.getParameter("code");
		String state = request.getParameter("state");
		if (!"authdeny".equals(code)) {
			if (code != null && !code.equals("")) {
				List<Vip> list = null;
				// The return value is ignored, so no re-authorization is attempted; only the
				// openid and unionid that oauth leaves in the session are needed.
				oauth(request,code,list);
		        String appid="";
				List<Short> idList =new ArrayList<Short>();
				idList.add((short)6);
				WConfigExample example =new WConfigExample();
				// The appid is read from config rows of kind "6" and config number "1", and then
				// taken from the row whose ConfigID is 6.
				example.createCriteria().andKindEqualTo("6").andConfignoEqualTo("1");
				example.setOrderByClause(" ConfigID asc");
				List<WConfig> configslist=iwConfigService.selectByExample(example);			
				for(int i=0;i<configslist.size();i++){					
					if(configslist.get(i).getConfigid() == (short)6){
						appid=configslist.get(i).getItemvalue();		
					}	
				}
				// Missing session values become empty strings so the outgoing URL never contains
				// the text "null".
				String openid = (String) request.getSession().getAttribute("openid");
				if(openid==null){
					openid = "";
				}
				String unionid = (String) request.getSession().getAttribute("unionid");
				if(unionid==null){
					unionid = "";
				}
				String url="http://api.zh.cloudream.com/weixin/clickMenu?appid="+appid+"&openid="+openid+"&unionid="+unionid;
				// State "qrcode" is set only by syncmodel, which also stores sync_id in the
				// session, so this branch forwards that id to the external sync endpoint.
				if("qrcode".equals(state)){
					String sync_id= (String) request.getSession().getAttribute("sync_id");
					if(sync_id==null){
						sync_id = "";
					}
					url="http://api.zh.cloudream.com/weixin/syncModel?sync_id="+sync_id+"&appid="+appid+"&openid="+openid+"&unionid="+unionid;
				}
				response.sendRedirect(url);
			}
		}
	}
	
	
	/**
	 * 云觅扫码同步跳转
	 * 
	 * */
	@RequestMapping(value = "/syncmodel", method = RequestMethod.GET)
	public void syncmodel(HttpServletRequest request, HttpServletResponse response) throws IOException {
		request.setCharacterEncoding("gb2312");
		response.setCharacterEncoding("gb2312");
		// The sync_id is kept in the session because the WeChat redirect back to cloudream cannot
		// carry it; that request reads it from the session.
		String sync_id = request.getParameter("sync_id");
		request.getSession().setAttribute("sync_id", sync_id);
		String appid="";
		List<Short> idList =new ArrayList<Short>();
		idList.add((short)6);
		WConfigExample example =new WConfigExample();
		example.createCriteria().andKindEqualTo("6").andConfignoEqualTo("1");
		example.setOrderByClause(" ConfigID asc");
		List<WConfig> configslist=iwConfigService.selectByExample(example);			
		for(int i=0;i<configslist.size();i++){					
			if(configslist.get(i).getConfigid() == (short)6){
				appid=configslist.get(i).getItemvalue();		
			}	
		}
		// The callback is always built from the current request's scheme, host and context path,
		// because this method does not read the service URL config row.
		String redirect_uri=request.getScheme() + "://" + request.getServerName() + request.getContextPath()+"/weixinoauth/cloudream.html";
		redirect_uri=URLEncoder.encode(redirect_uri);
		// Uses silent snsapi_base authorization with state "qrcode"; cloudream ignores oauth's -1
		// result, so no profile prompt follows.
		String url = "https://open.weixin.qq.com/connect/oauth2/authorize?appid="+appid+"&redirect_uri="+redirect_uri+"&response_type=code&scope=snsapi_base&state=qrcode#wechat_redirect";
		response.sendRedirect(url);
	}
	
}
