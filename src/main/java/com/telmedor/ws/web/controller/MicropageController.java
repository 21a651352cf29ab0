/*
 * Serves article pages built from map records. jumptoarticle stores the referrer, records it
 * against the visitor's openid and redirects to the article, first routing WeChat visitors without
 * a session vip through WeChat OAuth. article builds the page model from the map, its context and
 * an optional micro form, logs goods and unique visits and counts a read. preview renders the same
 * view from request parameters without logging anything, and sharerecord counts a share. The
 * handlers read vip and openid from the session and write the referrer into thisVip; article and
 * sharerecord both pass the config 603 value to iwMapfansService.record.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.data.dao.WMapMapper;
import com.telmedor.ws.data.dao.WMapcontextMapper;
import com.telmedor.ws.data.dao.WMicroformMapper;
import com.telmedor.ws.data.dao.WVisitorsMapper;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WGoodstype;
import com.telmedor.ws.data.entity.WGoodstypeExample;
import com.telmedor.ws.data.entity.WMap;
import com.telmedor.ws.data.entity.WMapcontext;
import com.telmedor.ws.data.entity.WMicroform;
import com.telmedor.ws.data.entity.WVisitors;
import com.telmedor.ws.data.entity.WVisitorsExample;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IDataService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWGoodsPvService;
import com.telmedor.ws.service.IWGoodsTypeService;
import com.telmedor.ws.service.IWMapfansService;
import com.telmedor.ws.service.IWMenuFloatService;
import com.telmedor.ws.util.DBUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value="/micropage")
public class MicropageController {
  
  
	@Autowired
    IWConfigService iwConfigService;
	@Autowired
	IBaseService iBaseService;
    @Autowired
    IWMapfansService iwMapfansService;
    @Autowired
    IWMenuFloatService iwMenuFloatService;
    @Autowired
	IWGoodsTypeService iwGoodsTypeService;
    @Autowired
    IDataService iDataService;
    @Autowired
    IWGoodsPvService iwGoodsPvService;
    
    /**
     * Used directly to find the latest visitor row for an openid and to update or insert it.
     */
    @Autowired
    WVisitorsMapper wVisitorsMapper;
    
	/**
	 * Supplies new VisitorID values for inserted visitor rows.
	 */
	@Autowired
	DBUtil dBUtil;
    
    //文章超链接跳转
    @RequestMapping("/jumptoarticle")
    public void jumptoarticle(HttpServletRequest request,HttpServletResponse response) throws IOException
    {
      String mapid = request.getParameter("mapid");//文章ID
      String shareVip = request.getParameter("shareVip");//推荐人ID
      Vip vip = (Vip) request.getSession().getAttribute("vip");//来访人
      String openid = (String) request.getSession().getAttribute("openid");
      // Blank values and the literal strings null and undefined, in any letter case, are treated
      // as no referrer.
      if(shareVip!=null && !"".equals(shareVip.trim()) && !"null".equals(shareVip.trim().toLowerCase()) && !"undefined".equals(shareVip.trim().toLowerCase())){
    	  request.getSession().setAttribute("thisVip", shareVip);
      }
      // Attribution is written only for a logged-in vip who is not the referrer and whose session
      // holds a usable openid.
      if(vip!=null && vip.getVipid()!=null){
    	  if(shareVip!=null && !"".equals(shareVip.trim()) && !"null".equals(shareVip.trim().toLowerCase()) && !"undefined".equals(shareVip.trim().toLowerCase())){
    		  if(!vip.getVipid().equals(shareVip.trim())){//此访客与推荐人不是同一人
    			  if(openid!=null&&!"".equals(openid.trim())&&!"null".equals(openid.trim().toLowerCase())&&!"undefined".equals(openid.trim().toLowerCase())){
    				  WVisitorsExample example = new WVisitorsExample();
    				  example.createCriteria().andWxidEqualTo(openid);
    				  // Newest visit first, so get(0) below is the most recent row for this
    				  // openid.
    				  example.setOrderByClause(" VisitorDate DESC");
    				  List<WVisitors> vList= wVisitorsMapper.selectByExample(example);
    				  if(vList!=null && vList.size()>0){
    					  WVisitors wVisitors = vList.get(0);
    					  wVisitors.setRecommenderid(shareVip);//置为最新的一个推荐人
    					  // Only the latest row's recommender is overwritten; older rows keep
    					  // their referrer.
    					  wVisitorsMapper.updateByPrimaryKeySelective(wVisitors);
    				  }else{
    					  // No earlier visit for this openid, so a row is inserted with a
    					  // generated ID, the current time and the referrer.
    					  WVisitors wVisitors = new WVisitors();
    					  // generateTableID returns a string, which Long.valueOf requires to be
    					  // numeric.
    					  String VisitorID=dBUtil.generateTableID("W_Visitors", "VisitorID");
    					  wVisitors.setVisitorid(Long.valueOf(VisitorID));
    					  wVisitors.setWxid(openid);
    					  wVisitors.setVisitordate(new Date());
    					  wVisitors.setRecommenderid(shareVip);
    					  wVisitorsMapper.insertSelective(wVisitors);
    				  }
    			  }
    		  }
    	  }
      }
      
      // The redirect prefix is the item value of the first config row of kind 69; at least one
      // such row must exist or get(0) throws.
      WConfigExample example = new WConfigExample();
      example.createCriteria().andKindEqualTo("69");
      String domain = ( iwConfigService.selectByExample(example)).get(0).getItemvalue();
      // For example, domain D and mapid 12 give D/micropage/article.html?mapid=12.
      String url = domain+"/micropage/article.html?mapid="+mapid;
      
      String ua = request.getHeader("user-agent");
      // Inside the WeChat browser, recognised by MicroMessenger in the user agent, a visitor with
      // no session vip goes to WeChat OAuth instead; the snsapi_base scope obtains the openid
      // without a consent prompt.
      if (ua != null && ua.indexOf("MicroMessenger") > -1) {
    	if (vip==null) {//微信端
    		String oauthurl = request.getScheme() + "://" + request.getServerName() + request.getContextPath()+"/OAuthController.do";
    		String appid =  iwConfigService.selectByPrimaryKey((short) 6).getItemvalue();
    		// The state is the mapid followed by the literal article, for example 12article, and
    		// the callback is this application's OAuthController.do, URL-encoded with the platform
    		// default charset.
    		url = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=" + appid + "&redirect_uri="+URLEncoder.encode(oauthurl)+"&response_type=code&scope=snsapi_base&state="+mapid+"article#wechat_redirect";
    	}
      }
      response.sendRedirect(url);
    }
    
    
    /*
     * 跳转到文章页面
     *
     */
    @RequestMapping("/article")
    public ModelAndView article(HttpServletRequest request,HttpServletResponse response){
    	// mapid must parse as a short, since Short.valueOf is applied to it for both the map and
    	// its context.
    	String mapid = request.getParameter("mapid");
    	// A type of preview skips the read count at the end.
    	String type = request.getParameter("type");
    	String shareVip = request.getParameter("shareVip");
    	if(shareVip!=null && !"".equals(shareVip.trim()) && !"null".equals(shareVip.trim().toLowerCase()) && !"undefined".equals(shareVip.trim().toLowerCase())){
      	  request.getSession().setAttribute("thisVip", shareVip);
        }
    	Map<String, Object> map=new HashMap<>();
    	map.put("mapid", mapid);
    	// The map row and its context share the same key. Either may be missing, and its fields
    	// are then simply absent from the model.
    	WMap wMap=(WMap)iBaseService.selectByPrimaryKey(Short.valueOf(mapid), WMapMapper.class, "selectByPrimaryKey");
    	if(wMap!=null){
    		map.put("title", wMap.getTitle());
    		map.put("dec", wMap.getDec());
    		map.put("face", wMap.getFace());
    	}
    	WMapcontext wMapcontext=(WMapcontext) iBaseService.selectByPrimaryKey(Short.valueOf(mapid),WMapcontextMapper.class,"selectByPrimaryKey");
    	if(wMapcontext!=null){
    		map.put("context", wMapcontext.getContext());
    		// Navigation, layout, goods types and visit logging are added only when the context
    		// links to an existing micro form.
    		if(wMapcontext.getFormid()!=null){
    			WMicroform wMicroform = (WMicroform) iBaseService.selectByPrimaryKey(wMapcontext.getFormid(), WMicroformMapper.class, "selectByPrimaryKey");
    			if(wMicroform!=null){
    				map.put("micropageurl", wMicroform.getFormurl());
    				
    				map.put("wMicroform", wMicroform);
    				map.put("formid", wMicroform.getFormid());
    				
    				Vip vip = (Vip) request.getSession().getAttribute("vip");
    				//获取小屏导航
	    				HashMap<String,Object> menumap = iwMenuFloatService.mallMenu();
	    				map.put("firstMenu", menumap.get("firstMenu"));
	    				map.put("secondMenu", menumap.get("secondMenu"));
	    				map.put("thirdMenu", menumap.get("thirdMenu"));
	    				map.put("firstList", menumap.get("firstList"));
	    				map.put("secondList", menumap.get("secondList"));
	    				map.put("thirdList", menumap.get("thirdList"));
	    				//获取左右结构or上下结构
	    				String isTwoLines="0";
	    				WConfig wConfig=iwConfigService.selectByPrimaryKey((short) 106);
	    	    		if(wConfig!=null){
	    	    			// Falls back to 0 when config 106 is missing, null or empty; otherwise
	    	    			// its item value is passed through unchanged.
	    	    			isTwoLines=wConfig.getItemvalue()==null?"0":(wConfig.getItemvalue().equals("")?"0":wConfig.getItemvalue());
	    	    		}
	    	    		map.put("isTwoLines", isTwoLines);
    				
    			    //获取所有的分类
					WGoodstypeExample wGoodstypeExample=new WGoodstypeExample();
					wGoodstypeExample.setOrderByClause(" DisplayInx ");
					List<WGoodstype> goodsTypeList=iwGoodsTypeService.selectByExample(wGoodstypeExample);
					map.put("gtList", goodsTypeList);

					if(wMicroform.getFormid()!=null && !wMicroform.getFormid().equals("")){
						//商城商品访问记录表中插入一条数据。 
						iwGoodsPvService.Record("", vip==null?"":vip.getVipid(), String.valueOf(wMicroform.getFormid()));
					}
					// Called twice with the same form id, kind 2 and then kind 0; an anonymous
					// visitor is passed as a null vip.
					iDataService.UV(request,vip, String.valueOf(wMicroform.getFormid()), (byte) 2);//记录独立访客
					iDataService.UV(request,vip, String.valueOf(wMicroform.getFormid()), (byte) 0);//记录网站独立访客
    			}
    		}
    	}
    	//得到设置的阀值
    	String settingcount=iwConfigService.selectByPrimaryKey((short) 603).getItemvalue();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        // Falls back to today's date when the map row is missing.
        String createday=wMap!=null?sf.format(wMap.getCreated()):sf.format(new Date());
    	map.put("createday", createday);
    	//获取微信服务号
    	String weixinname="";
    	String weixincode="";
    	String weixinqrcode="";
    	List<Short> configidlist=new ArrayList<Short>();
    	configidlist.add((short) 149);
    	configidlist.add((short) 164);
    	configidlist.add((short) 238);
    	WConfigExample wConfigExample=new WConfigExample();
    	// One query fetches all three WeChat settings. Each is matched by ConfigID in the loop, so
    	// row order does not matter, and a missing row leaves its value empty.
    	wConfigExample.createCriteria().andConfigidIn(configidlist);
    	wConfigExample.setOrderByClause(" ConfigID ASC");
    	List<WConfig> wConfigs=iwConfigService.selectByExample(wConfigExample);
    	for (int i = 0; i < wConfigs.size(); i++) {
			if(wConfigs.get(i).getConfigid().shortValue()==149){
				weixincode = wConfigs.get(i).getItemvalue();
			}
			if(wConfigs.get(i).getConfigid().shortValue()==164){
				weixinname = wConfigs.get(i).getItemvalue();
			}
			
			if(wConfigs.get(i).getConfigid().shortValue()==238){
				weixinqrcode = wConfigs.get(i).getItemvalue();
			}
		}
    	map.put("weixinname", weixinname);
    	map.put("weixincode", weixincode);
    	map.put("weixinqrcode", weixinqrcode);
    	// shareVip in the model is the session's own vipid, not the request's shareVip parameter.
    	Vip vip = (Vip) request.getSession().getAttribute("vip");
    	if(vip!=null && vip.getVipid()!=null && !"".equals(vip.getVipid())){
    		map.put("shareVip", vip.getVipid());//获取vipid
    	}
    	//增加访问量
    	if(!"preview".equals(type)){//不是预览
    		if(wMap!=null){
    			// Counting a read with kind 2 is best effort: any exception is printed and the
    			// page still renders. An anonymous reader is recorded with an empty vipid.
    			try{
    				String vipid = "";
    				if(vip!=null && vip.getVipid()!=null && !"".equals(vip.getVipid())){
    					vipid = vip.getVipid();
    					}
    				iwMapfansService.record(vipid, mapid, (byte) 2, settingcount);
    			}catch (Exception e) {
    	              e.printStackTrace();
    	        }
    		}
    	}
    	
        // The same view as preview, which fills only some of these model keys.
        return new ModelAndView("wmap/article",map);
    }
    
    
    /**
    * 预览
    * @param request
    * @param response
    * @return
     */
    @RequestMapping("/preview")
    public ModelAndView preview(HttpServletRequest request,HttpServletResponse response){
    	// Unsaved title and context come straight from the request, while the date and form URL
    	// still come from stored rows; nothing is logged or counted.
    	String context = request.getParameter("context");
    	String mapid = request.getParameter("mapid");
    	String title = request.getParameter("title");
    	String formid = request.getParameter("formid");
    	Map<String, Object> map=new HashMap<>();
    	map.put("mapid", mapid);
    	map.put("title", title);
    	map.put("context", context);
    	//时间显示
    	WMap wMaps=(WMap)iBaseService.selectByPrimaryKey(Short.valueOf(mapid), WMapMapper.class, "selectByPrimaryKey");
    	SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
    	if(wMaps!=null){
    		String createday=sf.format(wMaps.getCreated());
    		map.put("createday", createday);
    	}else{
    		String createday=sf.format(new Date());
    		map.put("createday", createday);
    	}
    	// formid is parsed as an Integer only when it is non-blank and not the text null or
    	// undefined; this check is case-sensitive and does not trim.
    	if(formid!=null && !"".equals(formid) && !"null".equals(formid) && !"undefined".equals(formid)){
    		WMicroform wMicroform = (WMicroform) iBaseService.selectByPrimaryKey(Integer.valueOf(formid), WMicroformMapper.class, "selectByPrimaryKey");
			if(wMicroform!=null){
				map.put("micropageurl", wMicroform.getFormurl());
			}
    	}
    	//获取微信服务号
    	String weixinname="";
    	String weixincode="";
    	// Unlike article, only the name and code are loaded, not the QR code setting.
    	List<Short> configidlist=new ArrayList<Short>();
    	configidlist.add((short) 149);
    	configidlist.add((short) 164);
    	WConfigExample wConfigExample=new WConfigExample();
    	wConfigExample.createCriteria().andConfigidIn(configidlist);
    	wConfigExample.setOrderByClause(" ConfigID ASC");
    	List<WConfig> wConfigs=iwConfigService.selectByExample(wConfigExample);
    	for (int i = 0; i < wConfigs.size(); i++) {
			if(wConfigs.get(i).getConfigid().shortValue()==149){
				weixincode = wConfigs.get(i).getItemvalue();
			}
			if(wConfigs.get(i).getConfigid().shortValue()==164){
				weixinname = wConfigs.get(i).getItemvalue();
			}	
		}
    	map.put("weixinname", weixinname);
    	map.put("weixincode", weixincode);
        return new ModelAndView("wmap/article",map);
    }
    
    /*
     * 记录分享
     * 
     */
    @RequestMapping("/sharerecord")
	@ResponseBody
	public String  sharerecord(HttpServletRequest request){
    	
		// Returns success when mapid is unusable and nothing is recorded, record's own result when
		// it is called, and fail on any exception, including a missing config 603.
		String result = "success";
		try{
			String vipid = request.getParameter("vipid");
	    	String mapid = request.getParameter("mapid");
	    	//得到设置的阀值
	    	String settingcount=iwConfigService.selectByPrimaryKey((short) 603).getItemvalue();
			// A vipid from the client is only a fallback, because a logged-in session vip replaces
			// it.
			if(vipid==null || "null".equals(vipid) || "undefined".equals(vipid)){
				vipid = "";
			}
	    	Vip vip = (Vip) request.getSession().getAttribute("vip");
				if(vip!=null && vip.getVipid()!=null && !"".equals(vip.getVipid())){
					vipid = vip.getVipid();
				}
				if(mapid!=null && !"".equals(mapid) && !"null".equals(mapid) && !"undefined".equals(mapid)){
					// Kind 1 is passed for a share, where article passes 2 for a read.
					result = iwMapfansService.record(vipid, mapid, (byte) 1, settingcount);	
				}
			}catch (Exception e) {
	            e.printStackTrace();
	            result = "fail";
	        }
		 return result;
	}
}
