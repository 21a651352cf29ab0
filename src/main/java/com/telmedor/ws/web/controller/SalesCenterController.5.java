package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.api.IMyRegentApiService;
import com.telmedor.ws.api.IRegentApiService;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.api.impl.BaisonApiService;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WVipphoto;
import com.telmedor.ws.data.entity.WVipphotodtl;
import com.telmedor.ws.data.entity.WVipphotodtlExample;
import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.data.entity.WVipticketExample;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWDOrdersService;
import com.telmedor.ws.service.IWDistributerService;
import com.telmedor.ws.service.IWLabelService;
import com.telmedor.ws.service.IWVipLabelService;
import com.telmedor.ws.service.IWVipPhotoDtlService;
import com.telmedor.ws.service.IWVipPhotoService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.service.impl.VipService;
import com.telmedor.ws.service.impl.posSalesService;
import com.telmedor.ws.util.PagingView;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/salescenter")
public class SalesCenterController {

	@Autowired
	IWConfigService iwConfigService;
	@Autowired
	IEmployeeService iEmployeeService;
	@Autowired
	IWLabelService iwLabelService;
	@Autowired
	IVipSevice iVipSevice;
	@Autowired
	IWVipLabelService iwVipLabelService;
	@Autowired
	IWDistributerService iwDistributerService;
	@Autowired
	IWVipPhotoService iwVipPhotoService;
	@Autowired
	IWVipPhotoDtlService iwVipPhotoDtlService;
	@Autowired
	IWVipTicketService iwVipTicketService;
	@Autowired
	posSalesService posSalesService;
	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;
	@Autowired
	VipService vipService;
	@Autowired
	BaisonApiService baisonApiService;
	@Autowired
	IRegentApiService iRegentApiService;
	@Autowired
	IMyRegentApiService iMyRegentApiService;
	@Autowired
	IZhxApiService iZhxApiService;
	@Autowired
	IZhxF100ApiService iZhxF100ApiService;
	@Autowired
	IWDOrdersService iWdordersService;


	//会员详情
	@RequestMapping("/vipdetail")
	public ModelAndView vipdetail(HttpServletRequest request,HttpServletResponse response) {
		response.setHeader("Pragma","no-cache");
		response.setHeader("Cache-Control","no-store");
		response.setHeader("Expires","0");
		HashMap<String, Object> map = new HashMap<String, Object>();
		Employee employee=(Employee) request.getSession().getAttribute("employee");
		String vipid=request.getParameter("vipid");
		Vip vip=iVipSevice.selectByPrimaryKey(vipid);
		String type=request.getParameter("type");
		String isguidemanager=request.getParameter("isguidemanager");

		//更新会员信息
		WInterfaceoutExample wInterfaceoutExample=new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1);//1是启用
		List<WInterfaceout> interfaceouts=wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		if (interfaceouts.size()>0) {
			WInterfaceout wInterfaceout=new WInterfaceout();
			for (int i=0;i<interfaceouts.size();i++){
				//百胜
				if ("VIP".equals(interfaceouts.get(i).getSubsystem())) {
					wInterfaceout=interfaceouts.get(i);
				}
				//丽晶
				if ("REGENT".equals(interfaceouts.get(i).getSubsystem())) {
					wInterfaceout=interfaceouts.get(i);
				}
				//中汇讯
				if ("Zhx".equals(interfaceouts.get(i).getSubsystem())) {
					wInterfaceout=interfaceouts.get(i);
				}

			}
			if (wInterfaceout!=null&&"VIP".equals(wInterfaceout.getSubsystem())){
				JSONObject jsonObject=baisonApiService.getvipbytel(vip.getVipno(),vip.getMobilephone(),wInterfaceout);
				if (jsonObject!=null){
					String status=jsonObject.getString("status");
					if ("1".equals(status)){
						JSONArray jsonArray=jsonObject.getJSONArray("data");
						JSONObject jb = (JSONObject) jsonArray.get(0);
						String left_money=jb.getString("money");//余额
						String vip_integral=jb.getString("customer_integral");//积分
						String baisonpwd=jb.getString("password");//实体卡密码

						vip.setVippassword(baisonpwd);
						if (left_money!=null&&!"".equals(left_money)) {
							vip.setUsabledepositamount(new BigDecimal(left_money));
						} else {
							vip.setUsabledepositamount(BigDecimal.ZERO);
						}
						if (vip_integral!=null&&!"".equals(vip_integral)&&!"null".equals(vip_integral)) {
							vip.setUsablepoint(new BigDecimal(vip_integral));
						} else {
							vip.setUsablepoint(BigDecimal.ZERO);
						}
						vipService.updateByPrimaryKeySelective(vip);
					}
				}
			}
			if (wInterfaceout!=null&&"REGENT".equals(wInterfaceout.getSubsystem())&&wInterfaceout.getUrlsup()!=null&&!"".equals(wInterfaceout.getUrlsup())&&wInterfaceout.getKeysup()!=null&&!"".equals(wInterfaceout.getKeysup())&&wInterfaceout.getPassword()!=null&&!"".equals(wInterfaceout.getPassword())){
				//余额
				JSONObject jsonObject=iMyRegentApiService.getVIPAddValue(wInterfaceout.getUrlsup(),wInterfaceout.getKeysup(),wInterfaceout.getPassword(),vip.getVipno());
				if (jsonObject!=null){
					String flag = jsonObject.getString("flag");
					if ("1".equals(flag)){
						String message=jsonObject.getString("message");
						if (message!=null&&!"".equals(message)){
							vip.setUsabledepositamount(new BigDecimal(message));
						}else{
							vip.setUsabledepositamount(BigDecimal.ZERO);
						}
					}
				}
				//积分
				JSONObject jObject=iMyRegentApiService.getIntegral(wInterfaceout.getUrlsup(),wInterfaceout.getKeysup(),wInterfaceout.getPassword(),vip.getVipno());
				if (jObject!=null){
					String flag = jObject.getString("flag");
					if ("1".equals(flag)){
						String message=jObject.getString("message");
						if (message!=null&&!"".equals(message)){
							vip.setUsablepoint(new BigDecimal(message));
						}else{
							vip.setUsablepoint(BigDecimal.ZERO);
						}
					}
				}
				vipService.updateByPrimaryKeySelective(vip);
				iMyRegentApiService.updatevipinfo(wInterfaceout.getUrlsup(),wInterfaceout.getKeysup(),wInterfaceout.getPassword(),vip);

				//券
				JSONObject jObject2=	iMyRegentApiService.getVipCoupon(wInterfaceout.getUrlsup(),wInterfaceout.getKeysup(),wInterfaceout.getPassword(),vip.getVipno(),"","1","1000");
				if (jObject2!=null){
					String code = jObject2.getString("code");
					if ("1".equals(code)){
						JSONArray dataList=jObject2.getJSONArray("dataList");
						if (dataList!=null&&dataList.size()>0){
							//查找未验证的券
							WVipticketExample wVipticketExample=new WVipticketExample();
							wVipticketExample.createCriteria().andVipidEqualTo(vip.getVipid()).andStatusEqualTo((byte)0);
							List<WVipticket> wVipticketslist=iwVipTicketService.selectByExample(wVipticketExample);
							if (wVipticketslist!=null&&wVipticketslist.size()>0){
								for (int i=0;i<dataList.size();i++){
									JSONObject jsonObject2=dataList.getJSONObject(i);
									String tokenCoilID=jsonObject2.getString("tokenCoilID");//唯一标示
									String depose= jsonObject2.getString("depose");
									String checkID=jsonObject2.getString("checkID");//被哪个单使用了
									if ("1".equals(depose)||(checkID!=null&&!"".equals(checkID)&&!"null".equals(checkID))){
										for (int j=0;j<wVipticketslist.size();j++){
											if (tokenCoilID.equals(String.valueOf(wVipticketslist.get(j).getTicketno()))){
												WVipticket wVipticket=wVipticketslist.get(j);
												wVipticket.setStatus((byte) 1);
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
			else if (wInterfaceout!=null&&"REGENT".equals(wInterfaceout.getSubsystem())) {
				List<LinkedHashMap<String,Object>> CustomerVIPlist = null;
				try {
					vip =  iVipSevice.getRegentVip(vip);
					MultipleDataSource.setDataSourceKey("dataSource3");
					CustomerVIPlist = iRegentApiService.getCustomerVIPPoint_by_code(vip.getVipno());
					MultipleDataSource.setDataSourceKey("dataSource");
				}catch (Exception e){
					e.printStackTrace();
					MultipleDataSource.setDataSourceKey("dataSource");
				}
				if (CustomerVIPlist!=null&&CustomerVIPlist.size()>0){
					vip.setUsablepoint(new BigDecimal(String.valueOf(CustomerVIPlist.get(0).get("Point"))));

				}
			}
			else if (wInterfaceout!=null&&"Zhx".equals(wInterfaceout.getSubsystem())) {
				//中汇讯 根据不同版本读取不同数据
				if ("F100".equals(wInterfaceout.getVersion())){
					//中汇讯f100
					iZhxF100ApiService.updateVip(wInterfaceout,vip);
					iZhxF100ApiService.updateCouponState(wInterfaceout, vip);
				}else {
					//中汇讯
					iZhxApiService.updateVip(wInterfaceout,vip);
					iZhxApiService.updateCouponState(wInterfaceout, vip);
				}
			}
		}


		List<LinkedHashMap<String, Object>> vipinfo=iVipSevice.vipinfo(vipid);
		List<LinkedHashMap<String, Object>> vippreference=iVipSevice.vippreference(vipid);
		List<LinkedHashMap<String, Object>> labels=iwVipLabelService.vipLabels(vipid);
		List<String> list=new ArrayList<String>();
		for (LinkedHashMap<String, Object> map2 : labels) {
			list.add(map2.get("LabelID").toString());
		}
		List<LinkedHashMap<String, Object>> noselect=iwLabelService.noSelectLabel(list);
		WConfig wConfig = iwConfigService.selectByPrimaryKey((short)66);
		if (wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())) {
			map.put("chaturl", wConfig.getItemvalue());
		}

		//销售统计
		LinkedHashMap<String, Object> buysum=posSalesService.vipBuySum(vipid);

		//退货统计
		LinkedHashMap<String, Object> returnsum=iWdordersService.vipReturnSum(vipid);

		map.put("returntimes",returnsum==null?0:returnsum.get("Times")==null?0:returnsum.get("Times"));
		map.put("returnprice",returnsum==null?0:returnsum.get("Returnprice")==null?0:returnsum.get("Returnprice"));

		map.put("buytimes",buysum==null?0:buysum.get("Times")==null?0:buysum.get("Times"));
		map.put("purchasedamount",buysum==null?0.00:buysum.get("purchasedamount")==null?0.00:buysum.get("purchasedamount"));
		map.put("buyprice",buysum==null?0.00:buysum.get("buyPrice")==null?0.00:buysum.get("buyPrice"));


		map.put("type", type);
		map.put("employeeid", employee.getEmployeeid());
		map.put("vipid", vipid);
		map.put("vipinfo", vipinfo);
		map.put("vippreference", vippreference);
		map.put("labels", labels);
		map.put("noselect", noselect);
		map.put("isguidemanager", isguidemanager);
		return new ModelAndView("guide/vipdetail", map);
	}
	//会员标签
	@RequestMapping("/viplabel")
	@ResponseBody
	public String viplabel(HttpServletRequest request,HttpServletResponse response) {
		response.setHeader("Pragma","no-cache");
		response.setHeader("Cache-Control","no-store");
		response.setHeader("Expires","0");
		HashMap<String, Object> map = new HashMap<String, Object>();
		String vipid=request.getParameter("vipid");
		List<LinkedHashMap<String, Object>> viplabels=iwVipLabelService.vipLabels(vipid);
		List<String> list=new ArrayList<String>();
		for (LinkedHashMap<String, Object> map2 : viplabels) {
			list.add(map2.get("LabelID").toString());
		}
		List<LinkedHashMap<String, Object>> noselect=iwLabelService.noSelectLabel(list);
		Employee employee=(Employee) request.getSession().getAttribute("employee");
		Vip vip=iVipSevice.selectByPrimaryKey(vipid);
		map.put("vip", vip);
		map.put("viplabels", viplabels);
		map.put("vipid", vipid);
		map.put("employeeid", employee.getEmployeeid());
		map.put("noselect", noselect);
		return JSON.toJSONString(map);
	}

	//商品推荐
	@RequestMapping("/goodsrecommend")
	@ResponseBody
	public String goodsrecommend(HttpServletRequest request,HttpServletResponse response) {
		response.setHeader("Pragma","no-cache");
		response.setHeader("Cache-Control","no-store");
		response.setHeader("Expires","0");
		HashMap<String, Object> map = new HashMap<String, Object>();
		String vipid=request.getParameter("vipid");
		int pageNo=Integer.valueOf(request.getParameter("pageNo"));
		 PagingView page=new PagingView(pageNo);
         page.setPageSize(20);
         Map<String, Object> recommends=iVipSevice.viprecommend(vipid, page);
         List<LinkedHashMap<String, Object>> recommendgoods=(List<LinkedHashMap<String, Object>>) recommends.get("list");
         map.put("recommendgoods", recommendgoods);
         map.put("page", page);
		return JSON.toJSONString(map);
	}

	//购买历史
	@RequestMapping("/purchasehistory")
	@ResponseBody
	public String purchasehistory(HttpServletRequest request,HttpServletResponse response) {
		response.setHeader("Pragma","no-cache");
		response.setHeader("Cache-Control","no-store");
		response.setHeader("Expires","0");
		HashMap<String, Object> map = new HashMap<String, Object>();
		String vipid=request.getParameter("vipid");
		int pageNo=Integer.valueOf(request.getParameter("pageNo"));
		 PagingView page=new PagingView(pageNo);
         page.setPageSize(5);
		List<LinkedHashMap<String, Object>> purchasedate=iVipSevice.purchasedate(vipid, page);
		String datelist="";
		String departmentlist="";
		for (int i = 0; i < purchasedate.size(); i++) {
			datelist+=",'"+purchasedate.get(i).get("Date").toString()+"'";
			departmentlist+=",'"+purchasedate.get(i).get("Department").toString()+"'";
		}
		JSONObject jsonObject=new JSONObject();
		if(datelist!=null&&!"".equals(datelist)){
			datelist=datelist.substring(1, datelist.length());
			departmentlist=departmentlist.substring(1, departmentlist.length());
			List<LinkedHashMap<String, Object>> purchasehistory=iVipSevice.purchasehistory(vipid, datelist, departmentlist);
			for (int i = 0; i < purchasedate.size(); i++) {
				String date_key=purchasedate.get(i).get("Date").toString();
				String department_key=purchasedate.get(i).get("Department").toString();
				JSONArray jsonArray=new JSONArray();
				for (int j = 0; j < purchasehistory.size(); j++) {
					String date_val=purchasehistory.get(j).get("Date").toString();
					String department_val=purchasehistory.get(j).get("Department").toString();
					if (date_key.equals(date_val)&&department_key.equals(department_val)) {
						jsonArray.add(purchasehistory.get(j));
					}
				}
				jsonObject.put(date_key+","+department_key, jsonArray);
			}
			if (jsonObject!=null&&jsonObject.size()>0) {
				map.put("purchasehistory",jsonObject.toString());
			}
		}else{
			map.put("purchasehistory","");
		}
		 map.put("page", page);
		return JSON.toJSONString(map);
	}


	//会员图片
	@RequestMapping("/vipphotos")
	public ModelAndView vipphotos(HttpServletRequest request,HttpServletResponse response) {
		response.setHeader("Pragma","no-cache");
		response.setHeader("Cache-Control","no-store");
		response.setHeader("Expires","0");
		HashMap<String, Object> map = new HashMap<String, Object>();
		Employee employee=(Employee) request.getSession().getAttribute("employee");
		String vipid=request.getParameter("vipid");
		String isguidemanager=request.getParameter("isguidemanager");
		WVipphoto wVipphoto=iwVipPhotoService.selectByPrimaryKey(vipid);
		WVipphotodtlExample wVipphotodtlExample=new WVipphotodtlExample();
		wVipphotodtlExample.createCriteria().andVipidEqualTo(vipid);
		wVipphotodtlExample.setOrderByClause(" PhotoIndex ASC");
		List<WVipphotodtl> wVipphotodtlslist=iwVipPhotoDtlService.selectByExample(wVipphotodtlExample);
		map.put("isguidemanager", isguidemanager);
		map.put("employeeid", employee.getEmployeeid());
	    map.put("vipid", vipid);
	    map.put("wVipphoto", wVipphoto);
	    map.put("wVipphotodtlslist", wVipphotodtlslist);
		return new ModelAndView("guide/vipphotos", map);
	}

	//保存会员相片
	@RequestMapping("/savephoto")
	@ResponseBody
	public String savephoto(HttpServletRequest request,HttpServletResponse response) {
		response.setHeader("Pragma","no-cache");
		response.setHeader("Cache-Control","no-store");
		response.setHeader("Expires","0");
		String result="fail";
		try {
			String employeeid=request.getParameter("employeeid");
			String  vipid=request.getParameter("vipid");
			String remarkname=request.getParameter("remarkname");
			String remarkinfo= request.getParameter("remarkinfo");
			String photojson= request.getParameter("json");
			iwVipPhotoService.saveremark(employeeid, vipid, remarkname, remarkinfo, photojson);
			result="success";
		} catch (Exception e) {
			 e.printStackTrace();
		}
		return result;
	}

	//删除图片
	@RequestMapping("/delphoto")
	@ResponseBody
	public String delphoto(HttpServletRequest request,HttpServletResponse response) {
		response.setHeader("Pragma","no-cache");
		response.setHeader("Cache-Control","no-store");
		response.setHeader("Expires","0");
		String result="fail";
		try {
			String photoid=request.getParameter("photoid");
			if (photoid!=null&&!"".equals(photoid)) {
				iwVipPhotoDtlService.deleteByPrimaryKey(Long.valueOf(photoid));
				result="success";
			}
		} catch (Exception e) {
			 e.printStackTrace();
		}
		return result;
	}
	//销量排行
	@RequestMapping("/salesrank")
	public ModelAndView salesrank(HttpServletRequest request,HttpServletResponse response) {
		response.setHeader("Pragma","no-cache");
		response.setHeader("Cache-Control","no-store");
		response.setHeader("Expires","0");
		HashMap<String, Object> map = new HashMap<String, Object>();
		Employee employee=(Employee) request.getSession().getAttribute("employee");
		map.put("employeeid", employee.getEmployeeid());
		return new ModelAndView("fx/salesrank", map);
	}

	//全部
	@RequestMapping("/shopallload")
	@ResponseBody
	public String shopallload(HttpServletRequest request,HttpServletResponse response) {
		response.setHeader("Pragma","no-cache");
		response.setHeader("Cache-Control","no-store");
		response.setHeader("Expires","0");
		List<Object> list = new ArrayList<Object>();
		String employeeid=request.getParameter("employeeid");
		Employee employee=iEmployeeService.selectByPrimaryKey(employeeid);
		WConfig wConfig = iwConfigService.selectByPrimaryKey((short)53);
		//分销商排名显示方式
		if (wConfig.getItemvalue()!=null&&"1".equals(wConfig.getItemvalue())){
			int pageNo=Integer.valueOf(request.getParameter("pageNo"));
			Map<String, Object> m=iwDistributerService.wdistributerSalesRanking("",pageNo,20);
			List<LinkedHashMap<String, Object>> all=(List<LinkedHashMap<String, Object>>) m.get("list");
			 PagingView page=(PagingView) m.get("pv");
			list.add(employee.getVipid());
			list.add(all);
			list.add(page);
			if (pageNo<2) {
				String queryStr=" where t.vipid='"+employee.getVipid()+"' ";
				Map<String, Object> m2=iwDistributerService.wdistributerSalesRanking(queryStr,pageNo,1);
				List<LinkedHashMap<String, Object>> mysale=(List<LinkedHashMap<String, Object>>) m2.get("list");
				list.add(mysale);
			}
		}
		return JSON.toJSONString(list);
	}

}
