/*
 * Serves the member pages for a VIP's delivery addresses (consignees), covering listing, adding,
 * editing and deleting them, plus the province, city and county pickers and the member-info page.
 * Each address handler takes the VIP from the session attribute "vip" and scopes queries to that
 * vipid. The add/edit form spans several requests, and they must run in order. getprovinces parks
 * the typed fields in the session, getcity, getcounty and goaddVipConsignee each store the chosen
 * area name there, and goaddVipConsignee rebuilds the form from those values. Saves, edits and
 * deletes end by re-listing the VIP's addresses with allotflag rows first.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.entity.TpAreas;
import com.telmedor.ws.data.entity.TpAreasExample;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Vipconsignee;
import com.telmedor.ws.data.entity.VipconsigneeExample;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.service.ITpAreasService;
import com.telmedor.ws.service.IVIPConsigneeService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWDistributerService;
import com.telmedor.ws.service.IWTicketService;
import com.telmedor.ws.util.Common;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * Every handler below is reached under /VIPConsignee and returns a ModelAndView whose view name
 * starts with VIP/.
 */
@Controller
@RequestMapping("/VIPConsignee")
public class VIPConsController{
	@Autowired
	IWConfigService iwConfigService;
	/**
	 * Used directly, without a service, only by govipinfo to check for an active REGENT interface
	 * row.
	 */
	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;
	/**
	 * Used by govipinfo to reload the VIP by key and to fetch the REGENT copy of the profile.
	 */
	@Autowired
	IVipSevice iVipSevice;
	/**
	 * Used only to look up the coupon ticket whose face value appears in the gift message of
	 * govipinfo.
	 */
	@Autowired
	IWTicketService iwTicketService;
	
	@Autowired
	private IVIPConsigneeService iVIPConsigneeService;
	
    /**
     * Writes the same field that field injection fills, so the service can also be supplied by
     * hand.
     */
    public void setIVIPConsigneeService(IVIPConsigneeService iVIPConsigneeService) {
		this.iVIPConsigneeService = iVIPConsigneeService;
	}
    
    @Autowired
	private ITpAreasService iTpAreasService;
    
    public void setITpAreasService(ITpAreasService iTpAreasService) {
		this.iTpAreasService = iTpAreasService;
	}
    
	
	@Autowired
	private IWDistributerService iWDistributerService;
	
	public void setIWDistributerService(IWDistributerService iWDistributerService) {
		this.iWDistributerService = iWDistributerService;
	}
	
	/**
	 * Lists the signed-in VIP's addresses. A Vip must be in the session under "vip"; without one,
	 * getVipid throws NullPointerException.
	 */
	@RequestMapping(value = "/showConsignee")
	public ModelAndView showConsignee(HttpServletRequest request, HttpServletResponse response) throws ParseException {
		ModelAndView view =new ModelAndView();
		Object vip = request.getSession().getAttribute("vip");	
		String vipid=((Vip)vip).getVipid();
		VipconsigneeExample vipconsigneeExample =new VipconsigneeExample();
		VipconsigneeExample.Criteria cri =vipconsigneeExample.createCriteria();
		cri.andVipidEqualTo(vipid);
		// Rows with allotflag true sort ahead of false ones, so the default address is shown
		// first.
		vipconsigneeExample.setOrderByClause("allotflag desc");
		List<Vipconsignee> vipconsignees=iVIPConsigneeService.selectByExample(vipconsigneeExample);
		view.addObject("vipconsignees",vipconsignees);
		view.setViewName("VIP/VIPConsignee");
		return view;
	}
	
	/**
	 * Opens a blank add form by clearing session keys a previous picker walk may have left. It
	 * then sets firstinfo and addshow and adds the showidcard and hadaddr flags.
	 */
	@RequestMapping(value = "/showaddConsignee")
    public ModelAndView showaddConsignee(HttpServletRequest request, HttpServletResponse response) throws ParseException {
	    ModelAndView view =new ModelAndView();
	    HttpSession session = request.getSession();
        // Removed so goaddVipConsignee cannot refill this new form with values from an earlier add
        // or edit.
        session.removeAttribute("vipconsigneeid");
        session.removeAttribute("vipid");
        session.removeAttribute("name");
        session.removeAttribute("mobile");
        session.removeAttribute("addr");
        session.removeAttribute("zipcode");
        session.removeAttribute("provinces");
        session.removeAttribute("city");
        session.removeAttribute("county");
        session.removeAttribute("positiveimg");
        session.removeAttribute("inverseimg");
        String firstinfo="ok";
        String addshow="true";
        view.addObject("firstinfo",firstinfo);
	    view.addObject("addshow",addshow);
		
		// showidcard is "1" only when config row 137 exists and its first item value is exactly
		// "1". A missing row, a null value or any other value gives "2". The same check recurs in
		// goaddVipConsignee and showEditVipConsignee.
		WConfigExample wConfigExample=new WConfigExample();
		wConfigExample.createCriteria().andConfigidEqualTo((short)137);
		List<WConfig> list=iwConfigService.selectByExample(wConfigExample);
		if(list!=null&&list.size()>0){
			if("1".equals(list.get(0).getItemvalue())){
				view.addObject("showidcard","1");
			}else{
				view.addObject("showidcard","2");
			}
		}else{
			view.addObject("showidcard","2");
		}
		
		//查询是否已经有收货地址
		Vip vip = (Vip)request.getSession().getAttribute("vip");
		// hadaddr is "1" when this VIP already owns at least one address, and "0" for an empty or
		// null result.
		VipconsigneeExample vipconsigneeExample = new VipconsigneeExample();
		vipconsigneeExample.createCriteria().andVipidEqualTo(vip.getVipid());
		List<Vipconsignee> vipconsigneeslist=iVIPConsigneeService.selectByExample(vipconsigneeExample);
		if(vipconsigneeslist!=null && vipconsigneeslist.size()>0){
			view.addObject("hadaddr","1");
		}else{
			view.addObject("hadaddr","0");
		}
		
	    view.setViewName("VIP/addVipConsignee");
	    return view;
    }
	
	/**
	 * First picker step for both add and edit. It re-decodes the form fields typed so far, parks
	 * them in the session, and returns the top-level areas for province choice.
	 */
	@RequestMapping(value = "/getprovinces")
	public ModelAndView getprovinces(HttpServletRequest request, HttpServletResponse response)
			throws ParseException, UnsupportedEncodingException {
		ModelAndView view =new ModelAndView();
		String vipconsigneeid=request.getParameter("vipconsigneeid");
		String vipid=request.getParameter("vipid");
		// Each text parameter is turned back into its ISO-8859-1 bytes and read again as UTF-8,
		// which recovers UTF-8 input the container decoded as ISO-8859-1. Common.unescape then
		// runs on the result. All seven parameters must be present, since a null from getParameter
		// throws here.
		String name=Common.unescape(new String(request.getParameter("name").getBytes("iso8859-1"), "utf-8"));
		String mobile=Common.unescape(new String(request.getParameter("mobile").getBytes("iso8859-1"), "utf-8"));
		String addr=Common.unescape(new String(request.getParameter("addr").getBytes("iso8859-1"), "utf-8"));
		String zipcode=Common.unescape(new String(request.getParameter("zipcode").getBytes("iso8859-1"), "utf-8"));
		String cardnumber=Common.unescape(new String(request.getParameter("cardnumber").getBytes("iso8859-1"), "utf-8"));
        String positiveimg=Common.unescape(new String(request.getParameter("positiveimg").getBytes("iso8859-1"), "utf-8"));
        String inverseimg=Common.unescape(new String(request.getParameter("inverseimg").getBytes("iso8859-1"), "utf-8"));
        
		HttpSession session = request.getSession();
		// Old values are replaced so goaddVipConsignee reads only this request's values.
		// vipconsigneeid is stored raw and later decides between the add page and the edit page.
		session.removeAttribute("vipconsigneeid");
		session.removeAttribute("vipid");
		session.removeAttribute("name");
		session.removeAttribute("mobile");
		session.removeAttribute("addr");
		session.removeAttribute("zipcode");
		session.removeAttribute("cardnumber");
        session.removeAttribute("positiveimg");
        session.removeAttribute("inverseimg");
        session.setAttribute("vipconsigneeid", vipconsigneeid);
		session.setAttribute("vipid", vipid);
		session.setAttribute("name", name);
		session.setAttribute("mobile", mobile);
		session.setAttribute("addr", addr);
		session.setAttribute("zipcode", zipcode);
		session.setAttribute("cardnumber", cardnumber);
        session.setAttribute("positiveimg", positiveimg);
        session.setAttribute("inverseimg", inverseimg);
		
		TpAreasExample tpAreasExample = new TpAreasExample();
		TpAreasExample.Criteria cri1 =tpAreasExample.createCriteria();
		// Areas form a tree through parentId, and the rows whose parent is 1 are offered as
		// provinces.
		cri1.andParentIdEqualTo(Long.valueOf("1"));
		List<TpAreas> tpAreass=iTpAreasService.selectByExample(tpAreasExample);
		view.addObject("tpAreass",tpAreass);
		view.setViewName("VIP/provinces");
		return view;
	}
	/**
	 * Province list for the member-info page. Unlike getprovinces, it reads no form fields, writes
	 * nothing to the session and renders provinces1.
	 */
	@RequestMapping(value = "/getprovincesvipinfo")
	public ModelAndView getprovincesvipinfo(HttpServletRequest request, HttpServletResponse response)
			throws ParseException, UnsupportedEncodingException {
		ModelAndView view =new ModelAndView();
		TpAreasExample tpAreasExample = new TpAreasExample();
		TpAreasExample.Criteria cri1 =tpAreasExample.createCriteria();
		cri1.andParentIdEqualTo(Long.valueOf("1"));
		List<TpAreas> tpAreass=iTpAreasService.selectByExample(tpAreasExample);
		view.addObject("tpAreass",tpAreass);
		view.setViewName("VIP/provinces1");
		return view;
	}
	
	/**
	 * Second picker step, where parentId is the chosen province's id. The area is looked up by
	 * that id and its name stored in the session as "provinces". The areas whose parent is that id
	 * are then listed as cities.
	 */
	@RequestMapping(value = "/getcity")
	public ModelAndView getcity(HttpServletRequest request, HttpServletResponse response)
			throws ParseException, UnsupportedEncodingException {
		// Sets UTF-8 on the response before the view writes the area names.
		response.setCharacterEncoding("UTF-8");
		ModelAndView view =new ModelAndView();
		String parentId=request.getParameter("parentId");
        String provincesid=parentId;
		
		TpAreasExample tpAreasExample2 = new TpAreasExample();
		TpAreasExample.Criteria cri2 =tpAreasExample2.createCriteria();
		// A missing or non-numeric parentId makes Long.valueOf throw NumberFormatException. An id
		// with no area row makes get(0) below throw.
		cri2.andIdEqualTo(Long.valueOf(provincesid));
		List<TpAreas> provincesS=iTpAreasService.selectByExample(tpAreasExample2);
		
        HttpSession session = request.getSession();
        session.removeAttribute("provinces");
        session.setAttribute("provinces", provincesS.get(0).getName());
		
		TpAreasExample tpAreasExample = new TpAreasExample();
		TpAreasExample.Criteria cri1 =tpAreasExample.createCriteria();
		cri1.andParentIdEqualTo(Long.valueOf(parentId));
		List<TpAreas> citys=iTpAreasService.selectByExample(tpAreasExample);
		view.addObject("citys",citys);
		view.addObject("provinces",session.getAttribute("provinces"));
		view.setViewName("VIP/city");
		return view;
	}
	/**
	 * Member-info variant that lists cities under the given province id and echoes provincesid
	 * back to the page. It makes no session writes, so nothing here feeds goaddVipConsignee.
	 */
	@RequestMapping(value = "/getcityvipinfo")
	public ModelAndView getcityvipinfo(HttpServletRequest request, HttpServletResponse response)
			throws ParseException, UnsupportedEncodingException {
		response.setCharacterEncoding("UTF-8");
		ModelAndView view =new ModelAndView();
		String provincesid=request.getParameter("parentId");
		
		TpAreasExample tpAreasExample = new TpAreasExample();
		TpAreasExample.Criteria cri1 =tpAreasExample.createCriteria();
		cri1.andParentIdEqualTo(Long.valueOf(provincesid));
		List<TpAreas> citys=iTpAreasService.selectByExample(tpAreasExample);
		view.addObject("citys",citys);
		view.addObject("provincesid",provincesid);
		view.setViewName("VIP/city1");
		return view;
	}
	
	
	/**
	 * Third step, where parentId is the chosen city id. Its name is stored as "city" and its child
	 * areas are returned as counties. The page also gets the province name getcity stored, so
	 * skipping getcity leaves that value absent.
	 */
	@RequestMapping(value = "/getcounty")
	public ModelAndView getcounty(HttpServletRequest request, HttpServletResponse response)
			throws ParseException, UnsupportedEncodingException {
		ModelAndView view =new ModelAndView();
		
		String parentId=request.getParameter("parentId");
        String cityid=parentId;
        
        TpAreasExample tpAreasExample3 = new TpAreasExample();
		TpAreasExample.Criteria cri3 =tpAreasExample3.createCriteria();
		cri3.andIdEqualTo(Long.valueOf(cityid));
		// provincesS here holds the city row looked up by id, not a province.
		List<TpAreas> provincesS=iTpAreasService.selectByExample(tpAreasExample3);
		
        HttpSession session = request.getSession();
        session.removeAttribute("city");
        session.setAttribute("city", provincesS.get(0).getName());
        
		TpAreasExample tpAreasExample = new TpAreasExample();
		TpAreasExample.Criteria cri1 =tpAreasExample.createCriteria();
		cri1.andParentIdEqualTo(Long.valueOf(parentId));
		List<TpAreas> countys=iTpAreasService.selectByExample(tpAreasExample);
		view.addObject("countys",countys);
		view.addObject("provinces",session.getAttribute("provinces"));
		view.addObject("city",session.getAttribute("city"));
		view.setViewName("VIP/county");
		return view;
	}
	
	/**
	 * Last picker step, which stores the chosen county's name. It then rebuilds the form from the
	 * session: the three area names and the fields getprovinces saved, plus the same showidcard
	 * and hadaddr flags as showaddConsignee.
	 */
	@RequestMapping(value = "/goaddVipConsignee")
	public ModelAndView goaddVipConsignee(HttpServletRequest request, HttpServletResponse response)
			throws ParseException, UnsupportedEncodingException {
		ModelAndView view =new ModelAndView();
		
		String countyid=request.getParameter("countyid");
        
        TpAreasExample tpAreasExample4 = new TpAreasExample();
		TpAreasExample.Criteria cri4 =tpAreasExample4.createCriteria();
		cri4.andIdEqualTo(Long.valueOf(countyid));
		// provincesS here holds the county row looked up by countyid.
		List<TpAreas> provincesS=iTpAreasService.selectByExample(tpAreasExample4);
		
        HttpSession session = request.getSession();
        session.removeAttribute("county");
        session.setAttribute("county", provincesS.get(0).getName());
		
		view.addObject("provinces",session.getAttribute("provinces"));
		view.addObject("city",session.getAttribute("city"));
		view.addObject("county",session.getAttribute("county"));
		
		
		// getprovinces is the only method that sets vipconsigneeid, name, mobile, addr, zipcode,
		// cardnumber and the two image values. These reads therefore depend on it having run
		// earlier in the session.
		String vipconsigneeid=(String)request.getSession().getAttribute("vipconsigneeid");
		String name=(String)request.getSession().getAttribute("name");
		String mobile=(String)request.getSession().getAttribute("mobile");
		String addr=(String)request.getSession().getAttribute("addr");
		String zipcode=(String)request.getSession().getAttribute("zipcode");
		String cardnumber=(String)request.getSession().getAttribute("cardnumber");
        String positiveimg=(String)request.getSession().getAttribute("positiveimg");
        String inverseimg=(String)request.getSession().getAttribute("inverseimg");
        
		if(name!=null||name!=""){
			view.addObject("name",name);
		}
		if(mobile!=null||mobile!=""){
			view.addObject("mobile",mobile);
		}
		if(addr!=null||addr!=""){
			view.addObject("addr",addr);
		}
		if(zipcode!=null||zipcode!=""){
			view.addObject("zipcode",zipcode);
		}
		if(cardnumber!=null||cardnumber!=""){
			view.addObject("cardnumber",cardnumber);
		}
		if(positiveimg!=null||positiveimg!=""){
			view.addObject("positiveimg",positiveimg);
		}
		if(inverseimg!=null||inverseimg!=""){
			view.addObject("inverseimg",inverseimg);
		}
		
		WConfigExample wConfigExample=new WConfigExample();
		wConfigExample.createCriteria().andConfigidEqualTo((short)137);
		List<WConfig> list=iwConfigService.selectByExample(wConfigExample);
		if(list!=null&&list.size()>0){
			if("1".equals(list.get(0).getItemvalue())){
				view.addObject("showidcard","1");
			}else{
				view.addObject("showidcard","2");
			}
		}else{
			view.addObject("showidcard","2");
		}
		
		//查询是否已经有收货地址
		Vip vip = (Vip)request.getSession().getAttribute("vip");
		VipconsigneeExample vipconsigneeExample = new VipconsigneeExample();
		vipconsigneeExample.createCriteria().andVipidEqualTo(vip.getVipid());
		List<Vipconsignee> vipconsigneeslist=iVIPConsigneeService.selectByExample(vipconsigneeExample);
		if(vipconsigneeslist!=null && vipconsigneeslist.size()>0){
			view.addObject("hadaddr","1");
		}else{
			view.addObject("hadaddr","0");
		}
		
		// An empty vipconsigneeid selects the add page with addshow, and any other value selects
		// the edit page with editshow. A null value, when getprovinces never ran, makes isEmpty
		// throw.
		if(vipconsigneeid.isEmpty()){
		    view.setViewName("VIP/addVipConsignee");
		    String addshow="true";
	        view.addObject("addshow",addshow);
	    }else{
	    	view.setViewName("VIP/editVipConsignee");
	    	String editshow="true";
	        view.addObject("editshow",editshow);
	    }
		
		
		return view;
	}
	
	
	/**
	 * Member-info page that resolves the picked province and city ids to names (provinces8, city8)
	 * and refreshes the VIP. It may pull the profile from REGENT. When the profile is incomplete,
	 * it builds a message listing the configured gifts.
	 */
	@RequestMapping(value = "/govipinfo")
	public ModelAndView govipinfo(HttpServletRequest request, HttpServletResponse response)
			throws ParseException, UnsupportedEncodingException {
		ModelAndView view =new ModelAndView();
		
		String provincesid=request.getParameter("provincesid");
		String cityid=request.getParameter("cityid");
		
		
		TpAreasExample tpAreasExample2 = new TpAreasExample();
		TpAreasExample.Criteria cri2 =tpAreasExample2.createCriteria();
		// Both ids must be numeric and must match an area row, or Long.valueOf or get(0) below
		// throws.
		cri2.andIdEqualTo(Long.valueOf(provincesid));
		List<TpAreas> provincesS=iTpAreasService.selectByExample(tpAreasExample2);
		
		TpAreasExample tpAreasExample3 = new TpAreasExample();	
		TpAreasExample.Criteria cri3 =tpAreasExample3.createCriteria();
		cri3.andIdEqualTo(Long.valueOf(cityid));
		List<TpAreas> cityS=iTpAreasService.selectByExample(tpAreasExample3);
		
		String savebut="savetrue";
		view.addObject("savebut",savebut);
		view.setViewName("VIP/vipinfo");
	    String vipinfo="aaa";
	    view.addObject("vipinfo",vipinfo);
	    view.addObject("provinces8",provincesS.get(0).getName());
	    view.addObject("city8",cityS.get(0).getName());
	    
	    // 同步regent会员信息
	    Vip vip = (Vip)request.getSession().getAttribute("vip");
	    // Reloads the VIP by primary key so the checks below see stored values, not the session
	    // copy.
	    vip = iVipSevice.selectByPrimaryKey(vip.getVipid());
		WInterfaceoutExample example = new WInterfaceoutExample();
		// REGENT sync runs only when at least one WInterfaceout row has active = 1 and subsystem
		// REGENT.
		example.createCriteria().andActiveEqualTo((byte) 1).andSubsystemEqualTo("REGENT");
		List<WInterfaceout> interfaceoutslist =	wInterfaceoutMapper.selectByExample(example);
		if(interfaceoutslist.size()>0) {
			try{
				// The key chooses the data source for the calls that follow. It is set back to
				// "dataSource" both after getRegentVip and in the catch, so it is reset whether or
				// not the REGENT read succeeds.
				MultipleDataSource.setDataSourceKey("dataSource3");
				vip = iVipSevice.getRegentVip(vip);
				MultipleDataSource.setDataSourceKey("dataSource");
				request.getSession().setAttribute("vip", vip);
			}catch(Exception e){
				e.printStackTrace();
				MultipleDataSource.setDataSourceKey("dataSource");
			}
			// changeflag=regent is added whenever the resulting VIP has a birthday, whether or not
			// the REGENT read succeeded.
			if(vip.getBirthday()!=null){
				view.addObject("changeflag","regent");
			}
		}
		// 重新赋值设置
	    request.getSession().setAttribute("vip", vip);
	    
		// 判断是否需要赠送
		if(vip.getVip() == null || "".equals(vip.getVip().trim()) || 
				vip.getSex() == null || "".equals(vip.getSex().trim()) ||
				vip.getBirthday() == null || "".equals(vip.getBirthday()) ||
				vip.getProvince() == null || "".equals(vip.getProvince()) ||
				vip.getCity() == null || "".equals(vip.getCity()) ||
				vip.getEmail() == null || "".equals(vip.getEmail())) {
			// 查询赠送配置
			List<Short> lShorts = new ArrayList<Short>();
			// The gift block runs when any of vip, sex, birthday, province, city or email is null
			// or empty. It reads all settings in one query: 212, 213 and 214 fill the on/off
			// switches for points, stored value and coupon. 215, 216 and 217 fill the point count,
			// amount and coupon id.
			lShorts.add((short)212);
			lShorts.add((short)213);
			lShorts.add((short)214);
			lShorts.add((short)215);
			lShorts.add((short)216);
			lShorts.add((short)217);
			
			WConfigExample wConfigExample = new WConfigExample();
			wConfigExample.createCriteria().andConfigidIn(lShorts);
			List<WConfig> wConfigslist = iwConfigService.selectByExample(wConfigExample);
			// Every setting defaults to "0", and a row whose item value is null also gives "0", so
			// a missing config row turns that gift off.
			String givepoint = "0";// 是否赠送积分
			String giveamt = "0";// 是否赠送储值
			String givecoupon = "0";// 是否赠送优惠券
			String point = "0";// 积分
			String amt = "0";// 储值
			String coupon = "0";// 优惠券ID
			// Rows are matched by configid, so result order does not matter; if two rows share an
			// id, the later one wins.
			for(int i = 0;i < wConfigslist.size();i++) {
				if(wConfigslist.get(i).getConfigid()==212) {
					givepoint = (wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim());
				}
				if(wConfigslist.get(i).getConfigid()==213) {
					giveamt = (wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim());
				}
				if(wConfigslist.get(i).getConfigid()==214) {
					givecoupon = (wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim());
				}
				if(wConfigslist.get(i).getConfigid()==215) {
					point = (wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim());
				}
				if(wConfigslist.get(i).getConfigid()==216) {
					amt = (wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim());
				}
				if(wConfigslist.get(i).getConfigid()==217) {
					coupon = (wConfigslist.get(i).getItemvalue()==null?"0":wConfigslist.get(i).getItemvalue().trim());
				}
			}
			// showmemo collects the gift parts. Each of the three try blocks adds at most one part
			// and swallows its own errors, so a non-numeric point, amt or coupon value only drops
			// that part.
			String showmemo = "";
			try{
				if(givepoint!=null && !"".equals(givepoint.trim()) &&
						"1".equals(givepoint.trim()) &&	point!=null && !"".equals(point)) {
					// Points are listed only when the switch is exactly "1" and the count parses
					// above zero. For example, point "10" appends 10 and the points label, while
					// "0" or "abc" appends nothing.
					if(Integer.valueOf(point.trim())>0)
					showmemo = showmemo + point.trim() + "积分";
				}
			}catch(Exception e) {
				
			}
			try{
				if(giveamt!=null && !"".equals(giveamt.trim()) &&
						"1".equals(giveamt.trim()) &&	amt!=null && !"".equals(amt)) {
					if(Integer.valueOf(amt.trim())>0){
						// A full-width comma is put before a part only when an earlier part
						// already exists.
						if(showmemo!=null && !"".equals(showmemo.trim()))
							showmemo = showmemo + "，";
						showmemo = showmemo + amt.trim() + "元储值";
					}
				}
			}catch(Exception e) {
				
			}
			try{
				if(givecoupon!=null && !"".equals(givecoupon.trim()) &&
						"1".equals(givecoupon.trim()) &&	coupon!=null && !"".equals(coupon)) {
					// The coupon part shows the ticket's parvalue, not its id, and a coupon id
					// with no ticket adds nothing.
					WTicket wTicket = iwTicketService.selectByPrimaryKey(Long.valueOf(coupon));
					if(wTicket!=null){
						if(showmemo!=null && !"".equals(showmemo.trim()))
							showmemo = showmemo + "，";
						showmemo = showmemo + wTicket.getParvalue() + "元优惠券";
					}
				}
			}catch(Exception e) {
				
			}
			// Example: givepoint "1" with point "10", giveamt "1" with amt "0", and givecoupon "1"
			// with a ticket of parvalue 20. That gives the points part, a comma, then the 20
			// coupon part, all prefixed by the gift heading. showgift and giftmemo are set only
			// when at least one part was added.
			if(showmemo!=null && !"".equals(showmemo.trim())){
				showmemo = "完善资料赠送" + showmemo;// 显示完善资料赠送信息
				view.addObject("showgift","show");
				view.addObject("giftmemo",showmemo);
			}
		}
		
		return view;
	}
	
	/**
	 * Creates an address for the session VIP and re-lists that VIP's addresses. vipid comes from
	 * the session, never from the request, so the new row is tied to the signed-in VIP.
	 */
	@RequestMapping(value = "/saveaddVipConsignee")
	public ModelAndView saveaddVipConsignee(HttpServletRequest request, HttpServletResponse response)
			throws ParseException, UnsupportedEncodingException {
		ModelAndView view =new ModelAndView();
		Object vip = request.getSession().getAttribute("vip");	
		String vipid=((Vip)vip).getVipid();
		String name=Common.unescape(new String(request.getParameter("name").getBytes("iso8859-1"), "utf-8"));
		// mobile and zipcode are taken as sent, without the re-decoding applied to the text
		// fields.
		String mobile=request.getParameter("mobile");
		String provinces=Common.unescape(new String(request.getParameter("provinces").getBytes("iso8859-1"), "utf-8"));
		String city=Common.unescape(new String(request.getParameter("city").getBytes("iso8859-1"), "utf-8"));
		String county=Common.unescape(new String(request.getParameter("county").getBytes("iso8859-1"), "utf-8"));
		String addr=Common.unescape(new String(request.getParameter("addr").getBytes("iso8859-1"), "utf-8"));
		String zipcode=request.getParameter("zipcode");
		String allotflag=request.getParameter("allotflag");
		String cardnumber=Common.unescape(new String(request.getParameter("cardnumber").getBytes("iso8859-1"), "utf-8"));
        String positiveimg=Common.unescape(new String(request.getParameter("positiveimg").getBytes("iso8859-1"), "utf-8"));
        String inverseimg=Common.unescape(new String(request.getParameter("inverseimg").getBytes("iso8859-1"), "utf-8"));
        
		Vipconsignee vipconsignee =new Vipconsignee();
		vipconsignee.setVipid(vipid);
		vipconsignee.setName(name);
		vipconsignee.setMobile(mobile);
		vipconsignee.setProvinces(provinces);
		vipconsignee.setCity(city);
		vipconsignee.setCounty(county);
		vipconsignee.setAddr(addr);
		vipconsignee.setZipcode(zipcode);
		vipconsignee.setIdcardno(cardnumber);
		vipconsignee.setIdcardface(positiveimg);
		vipconsignee.setIdcardback(inverseimg);
		
		// Only the exact string "true" marks the address as default, and any other value stores
		// false. A missing allotflag makes equals throw.
		if(allotflag.equals("true")){
			vipconsignee.setAllotflag(true);
		}else{
			vipconsignee.setAllotflag(false);
		}
		
		try {
			// For a default address, updateByVipID first receives a record holding only this vipid
			// and allotflag=false. It runs before insertSelective, so the new row is written after
			// that update.
			if(allotflag.equals("true")){
				Vipconsignee vipconsignee1 =new Vipconsignee();
				vipconsignee1.setAllotflag(false);
				vipconsignee1.setVipid(vipid);
				iVIPConsigneeService.updateByVipID(vipconsignee1);
			}
			iVIPConsigneeService.insertSelective(vipconsignee);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		VipconsigneeExample vipconsigneeExample =new VipconsigneeExample();
		VipconsigneeExample.Criteria cri =vipconsigneeExample.createCriteria();
		cri.andVipidEqualTo(vipid);
		vipconsigneeExample.setOrderByClause("allotflag desc");
		List<Vipconsignee> vipconsignees=iVIPConsigneeService.selectByExample(vipconsigneeExample);
		view.addObject("vipconsignees",vipconsignees);
		view.setViewName("VIP/VIPConsignee");
		return view;
	}
	
	/**
	 * Loads one address into the edit form. The query matches both the id and the session vipid,
	 * so another VIP's id finds no row, and get(0) then throws instead of showing it.
	 */
	@RequestMapping(value = "/showEditVipConsignee")
	public ModelAndView showEditVipConsignee(HttpServletRequest request, HttpServletResponse response)
			throws ParseException, UnsupportedEncodingException {
		ModelAndView view =new ModelAndView();
		String editshow="true";
        view.addObject("editshow",editshow);
        String vipconsigneeid=request.getParameter("vipconsigneeid");
        VipconsigneeExample vipconsigneeExample =new VipconsigneeExample();
		VipconsigneeExample.Criteria cri =vipconsigneeExample.createCriteria();
		// A missing or non-numeric vipconsigneeid makes Integer.valueOf throw before any query.
		cri.andVipconsigneeidEqualTo(Integer.valueOf(vipconsigneeid));
		cri.andVipidEqualTo(((Vip)request.getSession().getAttribute("vip")).getVipid());
		List<Vipconsignee> vipconsignees1=iVIPConsigneeService.selectByExample(vipconsigneeExample);
		System.out.println("getAllotflag值："+vipconsignees1.get(0).getAllotflag());
		view.addObject("vipconsigneeid",vipconsignees1.get(0).getVipconsigneeid());
		view.addObject("vipid",vipconsignees1.get(0).getVipid());
		view.addObject("name",vipconsignees1.get(0).getName());
		view.addObject("mobile",vipconsignees1.get(0).getMobile());
		view.addObject("provinces",vipconsignees1.get(0).getProvinces());
		view.addObject("city",vipconsignees1.get(0).getCity());
		view.addObject("county",vipconsignees1.get(0).getCounty());
		view.addObject("addr",vipconsignees1.get(0).getAddr());
		view.addObject("zipcode",vipconsignees1.get(0).getZipcode());
		view.addObject("allotflag",vipconsignees1.get(0).getAllotflag());
		view.addObject("cardnumber",vipconsignees1.get(0).getIdcardno());
		view.addObject("positiveimg",vipconsignees1.get(0).getIdcardface());
		view.addObject("inverseimg",vipconsignees1.get(0).getIdcardback());
		
		WConfigExample wConfigExample=new WConfigExample();
		wConfigExample.createCriteria().andConfigidEqualTo((short)137);
		List<WConfig> list=iwConfigService.selectByExample(wConfigExample);
		if(list!=null&&list.size()>0){
			if("1".equals(list.get(0).getItemvalue())){
				view.addObject("showidcard","1");
			}else{
				view.addObject("showidcard","2");
			}
		}else{
			view.addObject("showidcard","2");
		}
		
		view.setViewName("VIP/editVipConsignee");
		return view;
	}
	
	
	/**
	 * Updates an address after confirming it belongs to the session VIP. If no row matches both id
	 * and vipid, an IllegalArgumentException is thrown before any write.
	 */
	@RequestMapping(value = "/saveeditsaveVipConsignee")
	public ModelAndView saveeditsaveVipConsignee(HttpServletRequest request, HttpServletResponse response)
			throws ParseException, UnsupportedEncodingException {
		ModelAndView view =new ModelAndView();
		
		String vipconsigneeid=request.getParameter("vipconsigneeid");
		String vipid=((Vip)request.getSession().getAttribute("vip")).getVipid();
		String name=Common.unescape(new String(request.getParameter("name").getBytes("iso8859-1"), "utf-8"));
		String mobile=request.getParameter("mobile");
		String provinces=Common.unescape(new String(request.getParameter("provinces").getBytes("iso8859-1"), "utf-8"));
		String city=Common.unescape(new String(request.getParameter("city").getBytes("iso8859-1"), "utf-8"));
		String county=Common.unescape(new String(request.getParameter("county").getBytes("iso8859-1"), "utf-8"));
		String addr=Common.unescape(new String(request.getParameter("addr").getBytes("iso8859-1"), "utf-8"));
		String zipcode=request.getParameter("zipcode");
		String allotflag=request.getParameter("allotflag");
		String cardnumber=Common.unescape(new String(request.getParameter("cardnumber").getBytes("iso8859-1"), "utf-8"));
        String positiveimg=Common.unescape(new String(request.getParameter("positiveimg").getBytes("iso8859-1"), "utf-8"));
        String inverseimg=Common.unescape(new String(request.getParameter("inverseimg").getBytes("iso8859-1"), "utf-8"));
        
		VipconsigneeExample ownExample =new VipconsigneeExample();
		ownExample.createCriteria().andVipconsigneeidEqualTo(Integer.valueOf(vipconsigneeid)).andVipidEqualTo(vipid);
		if(iVIPConsigneeService.selectByExample(ownExample).isEmpty()){
			throw new IllegalArgumentException("vipconsigneeid");
		}
		Vipconsignee vipconsignee =new Vipconsignee();
		// The update is keyed by vipconsigneeid, and the selective update leaves untouched any
		// column whose property is null.
		vipconsignee.setVipconsigneeid(Integer.valueOf(vipconsigneeid));
		vipconsignee.setVipid(vipid);
		vipconsignee.setName(name);
		vipconsignee.setMobile(mobile);
		vipconsignee.setProvinces(provinces);
		vipconsignee.setCity(city);
		vipconsignee.setCounty(county);
		vipconsignee.setAddr(addr);
		vipconsignee.setZipcode(zipcode);
		vipconsignee.setIdcardno(cardnumber);
		vipconsignee.setIdcardface(positiveimg);
		vipconsignee.setIdcardback(inverseimg);
		
		if(allotflag.equals("true")){
			vipconsignee.setAllotflag(true);
		}else{
			vipconsignee.setAllotflag(false);
		}
		
		try {
			// Uses the same default handling as saveaddVipConsignee: the reset call runs before
			// this row's own update.
			if(allotflag.equals("true")){
				Vipconsignee vipconsignee1 =new Vipconsignee();
				vipconsignee1.setAllotflag(false);
				vipconsignee1.setVipid(vipid);
				iVIPConsigneeService.updateByVipID(vipconsignee1);
			}
			iVIPConsigneeService.updateByPrimaryKeySelective(vipconsignee);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		VipconsigneeExample vipconsigneeExample =new VipconsigneeExample();
		VipconsigneeExample.Criteria cri =vipconsigneeExample.createCriteria();
		cri.andVipidEqualTo(vipid);
		vipconsigneeExample.setOrderByClause("allotflag desc");
		List<Vipconsignee> vipconsignees=iVIPConsigneeService.selectByExample(vipconsigneeExample);
		view.addObject("vipconsignees",vipconsignees);
		view.setViewName("VIP/VIPConsignee");
		return view;
	}
	
	/**
	 * Deletes an address only if it belongs to the session VIP, and shows the VIP's list in every
	 * case. A foreign id is skipped silently, while a non-numeric id or a failing query or delete
	 * is caught and printed.
	 */
	@RequestMapping(value = "/deleteVipConsignee")
	public ModelAndView deleteVipConsignee(HttpServletRequest request, HttpServletResponse response)
			throws ParseException, UnsupportedEncodingException {
		ModelAndView view =new ModelAndView();
		
		String vipconsigneeid=request.getParameter("vipconsigneeid");
		String vipid=((Vip)request.getSession().getAttribute("vip")).getVipid();
		
		try {
			VipconsigneeExample ownExample =new VipconsigneeExample();
			ownExample.createCriteria().andVipconsigneeidEqualTo(Integer.valueOf(vipconsigneeid)).andVipidEqualTo(vipid);
			if(!iVIPConsigneeService.selectByExample(ownExample).isEmpty()){
				iVIPConsigneeService.deleteByPrimaryKey(Integer.valueOf(vipconsigneeid));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		VipconsigneeExample vipconsigneeExample =new VipconsigneeExample();
		VipconsigneeExample.Criteria cri =vipconsigneeExample.createCriteria();
		cri.andVipidEqualTo(vipid);
		vipconsigneeExample.setOrderByClause("allotflag desc");
		List<Vipconsignee> vipconsignees=iVIPConsigneeService.selectByExample(vipconsigneeExample);
		view.addObject("vipconsignees",vipconsignees);
		view.setViewName("VIP/VIPConsignee");
		return view;
	}
}
