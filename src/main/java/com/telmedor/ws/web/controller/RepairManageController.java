/*
 * Serves the back-office pages and JSON endpoints for repair orders: listing and filtering,
 * review, shipping, pricing and spreadsheet export. The list and export requests pass through
 * builcondition, which turns request parameters into a SQL WHERE fragment handed to
 * IWRepairService. Each state change loads a WRepair, checks its numeric status and writes it back
 * with updateByPrimaryKeySelective. The status moves from 0 (pending review) to 1 on approval or 8
 * on rejection, to 3 on pricing, and from 4 to 5 on shipping. Most handlers read the logged-in
 * WUser from the session attribute "user", and the repair pages look up role rights under module
 * 504.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WRepair;
import com.telmedor.ws.data.entity.WRepairdtl;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IWRepairDtlService;
import com.telmedor.ws.service.IWRepairService;
import com.telmedor.ws.service.impl.RoleRightService;
import com.telmedor.ws.service.impl.WechatService;
import com.telmedor.ws.util.SqlParamFilter;
import com.telmedor.ws.util.impl.XmlRepairFile;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/repairmanage")
public class RepairManageController {
	@Autowired
	IWRepairService iwRepairService;
	@Autowired
	IWRepairDtlService iwRepairDtlService;
	@Autowired
	RoleRightService rightservice;
	@Autowired
	WechatService wechatService;
	
	/**
	 * 维修单列表界面
	 * @param request
	 * @return
	 */
	  @RequestMapping("/repairview")
	    public ModelAndView repairview(HttpServletRequest request){
	    	// The view model carries the operation IDs the role may use on module 504 and an
	    	// optional fixed store name for the page.
	    	HashMap<String, Object> map = new HashMap<String,Object>();
			//权限设置
			WUser user = (WUser)request.getSession().getAttribute("user");
			List<String> rights = rightservice.selectOperatingID(user.getRoleid(), 504);
			map.put("rights", rights);
			//门店
			if(user.getUsertype() == 2 && user.getDepartmentname() != null && !user.getDepartmentname().equals("")){
				map.put("deptname", user.getDepartmentname());
			}else{
				map.put("deptname", "");
			}
	    	return new ModelAndView("ordermanager/repair", map);
	    }
	  
	  @RequestMapping("/repairlist")
	  @ResponseBody
	    public JsonMessage repairlist(HttpServletRequest request){
	    	JsonMessage jsonMessage = new JsonMessage();
	    	
	    	//构建查询条件
	    	String conditions = "";
	    	// A filter value rejected by builcondition comes back as code "0" with the exception's
	    	// message, before any query runs.
	    	try {
				conditions  = builcondition(request);
	    	} catch (Exception e) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage(e.getMessage());
				return jsonMessage;
			}
	    	
	    	// The paging values are parsed outside the try. A missing or non-numeric pageno or
	    	// pagesize is therefore not turned into a code-0 reply.
	    	String pagesize = request.getParameter("pagesize");
	    	String pageno = request.getParameter("pageno");
			//权限设置
			WUser user = (WUser)request.getSession().getAttribute("user");
			
	    	HashMap<String, Object> repairlist = iwRepairService.repairlist(conditions, Integer.valueOf(pageno),Integer.valueOf(pagesize));
	    	List<LinkedHashMap<String, Object>> rights = rightservice.selectDtlByModel(user.getRoleid(), 504);
			// A "详情" (detail) action with operation ID 504007 is built here for every role. It is
			// put at index 0, ahead of the role's own actions, so each row always offers the
			// detail link.
			LinkedHashMap<String, Object> moreview = new LinkedHashMap<String, Object>();
			moreview.put("RoleID", user.getRoleid());
			
			moreview.put("OperatingID", 504007);
			moreview.put("PoperatingID", 504);
			moreview.put("Operating", "详情");
			moreview.put("OPeratetype", 2);
			// @keyvalue is left in the event text as a placeholder for the row key on the page.
			moreview.put("Event", "redirctForm('repairmanage/repairdetail.html', '@keyvalue')");
			rights.add(0, moreview);
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("repairlist", repairlist);
			map.put("rights", rights);
			
	    	jsonMessage.setCode("1");
			jsonMessage.setData(map);
	    	return jsonMessage;
	    }
	  
		/**
		 * 构建条件表达式
		 * @param request
		 * @return
		 * @throws Exception
		 */
		private String builcondition(HttpServletRequest request) throws Exception{
	    	// Starting from " 1=1 " lets every filter below be added with a leading " and "
	    	// whether or not an earlier one was added. With no filters set, the WHERE fragment
	    	// matches all rows.
	    	String conditions = " 1=1 ";
	    	
	    	String RepairNo = request.getParameter("no");
	    	// Each parameter is first passed to SqlParamFilter.IsHaveAttack, and a false result
	    	// stops the build with a field-specific message. Blank values add no clause. Values
	    	// that pass are trimmed, except the dates, and have quotes doubled before they are
	    	// embedded.
	    	if(!SqlParamFilter.IsHaveAttack(RepairNo)){
	    		throw new Exception("维修单号有非法字符");
	    	}
	    	if(!RepairNo.trim().equals("")){
	    		conditions+=" and r.RepairNo like '%"+quoteLiteral(RepairNo.trim())+"%'";
	    	}
	    	
	    	String bdate = request.getParameter("bdate");
	    	if(!SqlParamFilter.IsHaveAttack(bdate)){
	    		throw new Exception("申请时间有非法字符");
	    	}
	    	if(!bdate.trim().equals("")){
	    		conditions+=" and r.Created>= convert(datetime,'"+quoteLiteral(bdate)+"')";
	    	}
	    	
	    	String edate = request.getParameter("edate");
	    	if(!SqlParamFilter.IsHaveAttack(edate)){
	    		throw new Exception("申请时间有非法字符");
	    	}
	    	// The end date is read as yyyy-MM-dd and moved forward one day, and the clause uses a
	    	// strict less-than. Records created at any time on the chosen end day are therefore
	    	// included. A value in another format makes df.parse throw, and the callers report
	    	// that as a failure.
	    	if(!edate.trim().equals("")){
	    		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
	    		Date d = df.parse(edate);
	    		Calendar calendar = new GregorianCalendar(); 
	            calendar.setTime(d); 
	            calendar.add(calendar.DATE,1);
	            //申请结束时间为查询当天+1天
	            edate = df.format(calendar.getTime());
	       	
	    		conditions+=" and r.Created< convert(datetime,'"+quoteLiteral(edate)+"')";
	    	}
	    	
	    	
	    	//会员号
	    	String vip =  request.getParameter("vip");
	    	if(!SqlParamFilter.IsHaveAttack(vip)){
	    		throw new Exception("会员有非法字符");
	    	}
	    	if(!vip.trim().equals("")){
	    		// One vip value matches either the member's mobile phone or the VIP number, with
	    		// substring matching on both.
	    		conditions+=" and (v.MobilePhone like '%"+quoteLiteral(vip.trim())+"%' or v.VIP like '%"+quoteLiteral(vip.trim())+"%')"; 
	    	}
	    	
	    	//维修门店
	    	String department =  request.getParameter("department");
	    	if(!SqlParamFilter.IsHaveAttack(department)){
	    		throw new Exception("维修门店有非法字符");
	    	}
	    	if(!department.trim().equals("")){
	    		conditions+=" and d.Department like '%"+quoteLiteral(department.trim())+"%' ";
	    	}
	    	
	    	//接口订单号
	    	String orderno =  request.getParameter("orderno");
	    	if(!SqlParamFilter.IsHaveAttack(orderno)){
	    		throw new Exception("订单号有非法字符");
	    	}
	    	if(!orderno.trim().equals("")){
	    		conditions+=" and e.No like '%"+quoteLiteral(orderno.trim())+"%' ";
	    	}
	    	
	    	//商品编号
	    	String goodsno =  request.getParameter("goodsno");
	    	if(!SqlParamFilter.IsHaveAttack(goodsno)){
	    		throw new Exception("商品编号有非法字符");
	    	}
	    	if(!goodsno.trim().equals("")){
	    		// The goods number is matched exactly against W_Goods.Code through the repair's
	    		// detail lines. A repair is kept if any of its lines has that goods code.
	    		conditions+=" and (r.RepairID in (select rd.RepairID from W_RepairDtl as rd inner join W_Goods as g on rd.GoodsID=g.GoodsID where rd.RepairID=r.RepairID and g.Code= '"+quoteLiteral(goodsno.trim())+"')) ";
	    	}
	    	
	    	//物流单号
	    	String postno =  request.getParameter("postno");
	    	if(!SqlParamFilter.IsHaveAttack(postno)){
	    		throw new Exception("物流单号有非法字符");
	    	}
	    	if(!postno.trim().equals("")){
	    		conditions+=" and r.PostNo like '%"+quoteLiteral(postno.trim())+"%' ";
	    	}
	    	
	    	//维修单类型-状态
	    	String status =  request.getParameter("orderflag");
	    	if(!SqlParamFilter.IsHaveAttack(status)){
	    		throw new Exception("维修单状态有非法字符");
	    	}
	    	if(!status.trim().equals("")){
	    		// The status is compared for equality with the orderflag text, unlike the
	    		// substring matches above.
	    		conditions+=" and r.status='"+quoteLiteral(status.trim())+"' ";
	    	}
	    	
	    	return conditions;
	    }
		
		/**
		 * 将文本转为SQL字符串字面量内容（单引号加倍）
		 * @param value
		 * @return
		 */
		private static String quoteLiteral(String value){
			// Doubling each single quote keeps the value inside its SQL string literal; for
			// example O'Brien becomes O''Brien.
			return value.replace("'", "''");
		}
	  
	  /**
	   * 审核维修单
	   * @param request
	   * @param type 同意-yes 拒绝-no
	   * @return
	   */
	  @RequestMapping("/{repairid}/{type}/respondrepair")
	   @ResponseBody
	    public JsonMessage respondrepair(HttpServletRequest request,@PathVariable String repairid,@PathVariable String type){
	    	JsonMessage jsonMessage = new JsonMessage();
	    	//当前登录用户
			WUser user = (WUser)request.getSession().getAttribute("user");
			
	    	try {
				WRepair wRepair  = iwRepairService.selectByPrimaryKey(Long.valueOf(repairid));
				if(wRepair != null){
					// The status is turned into a Chinese label, used only in the refusal message
					// below. A status outside 0–8 leaves the label empty.
					String r = "";
					if(wRepair.getStatus()==0){
						r = "待审核";
					}else if(wRepair.getStatus()==1){
						r = "待返修";
					}else if(wRepair.getStatus()==2){
						r = "待定价";
					}else if(wRepair.getStatus()==3){
						r = "待支付";
					}else if(wRepair.getStatus()==4){
						r = "待维修";
					}else if(wRepair.getStatus()==5){
						r = "待收货";
					}else if(wRepair.getStatus()==6){
						r = "已完成";
					}else if(wRepair.getStatus()==7){
						r = "已取消";
					}else if(wRepair.getStatus()==8){
						r = "已拒绝";
					}
					// Only status 0 can be answered. Any type other than "yes" counts as a
					// rejection and sets status 8, and both outcomes record who confirmed it and
					// when.
					if(wRepair.getStatus()==0){
						if(type.equals("yes")){
							wRepair.setStatus((byte)1);
						}else{
							wRepair.setStatus((byte)8);
						}
						wRepair.setConfirmer(user.getUsername());
						wRepair.setConfirmed(new Date());
						iwRepairService.updateByPrimaryKeySelective(wRepair);
						
						jsonMessage.setCode("1");
						if(type.equals("yes")){
							jsonMessage.setMessage("同意成功！");
						}else{
							jsonMessage.setMessage("拒绝成功！");
						}
						
					}else{
						jsonMessage.setCode("1");	
						jsonMessage.setMessage(r+"状态的维修单不能同意！");
					}
					
				}else{
					jsonMessage.setCode("0");
					jsonMessage.setMessage("维修单不存在！");
				}
			} catch (Exception e) {
				e.printStackTrace();
				jsonMessage.setCode("0");
				if(type.equals("yes")){
					jsonMessage.setMessage("同意失败！");
				}else{
					jsonMessage.setMessage("拒绝失败！");
				}
				
			}
			return jsonMessage;
	    }
	  
	  /**
	      * 维修发货
	   * @param request
	   * @return
	   */
	  @RequestMapping("/{repairid}/sendGoods")
	  @ResponseBody
	    public JsonMessage sendGoods(HttpServletRequest request,@PathVariable String repairid){
	    	JsonMessage jsonMessage = new JsonMessage();
	    	//当前登录用户
			WUser user = (WUser)request.getSession().getAttribute("user");
			// Missing carrier or tracking parameters are stored as empty strings rather than null.
			String postname = request.getParameter("postname") == null?"":request.getParameter("postname");
			String postno = request.getParameter("postno") == null?"":request.getParameter("postno");
			
	    	try {
				WRepair wRepair  = iwRepairService.selectByPrimaryKey(Long.valueOf(repairid));
				if(wRepair != null){
					String r = "";
					if(wRepair.getStatus()==0){
						r = "待审核";
					}else if(wRepair.getStatus()==1){
						r = "待返修";
					}else if(wRepair.getStatus()==2){
						r = "待定价";
					}else if(wRepair.getStatus()==3){
						r = "待支付";
					}else if(wRepair.getStatus()==4){
						r = "待维修";
					}else if(wRepair.getStatus()==5){
						r = "待收货";
					}else if(wRepair.getStatus()==6){
						r = "已完成";
					}else if(wRepair.getStatus()==7){
						r = "已取消";
					}else if(wRepair.getStatus()==8){
						r = "已拒绝";
					}
					// Shipping is allowed only from status 4. It fills the second set of post
					// fields, the send time and the sender, then moves the status to 5.
					if(wRepair.getStatus()==4){
						wRepair.setPostname1(postname);
						wRepair.setPostno1(postno);
						
						wRepair.setSendtime(new Date());
						wRepair.setSendperson(user.getUsername());
						wRepair.setStatus((byte)5);
						iwRepairService.updateByPrimaryKeySelective(wRepair);
						
						jsonMessage.setCode("1");
						jsonMessage.setMessage("发货成功！");
						
						// The WeChat notice is sent after the record is saved, in its own try. A
						// failure there is only printed and does not change the success reply.
						try{
							wechatService.repairsendTemplate(wRepair);
						}catch(Exception exec){
							System.out.println(exec.getMessage());
						}
					}else{
						jsonMessage.setCode("1");	
						jsonMessage.setMessage(r+"状态的维修单不能发货！");
					}
					
				}else{
					jsonMessage.setCode("0");
					jsonMessage.setMessage("维修单不存在！");
				}
			} catch (Exception e) {
				e.printStackTrace();
				jsonMessage.setCode("0");
				jsonMessage.setMessage("发货失败！");
			}
			return jsonMessage;
	    }
	  
	  /**
	   * 打开维修单详情界面
	   * @param request
	   * @return
	   */
	  @RequestMapping("/repairdetail")
	    public ModelAndView repairdetail(HttpServletRequest request){
		    //权限设置
	  	    WUser user = (WUser)request.getSession().getAttribute("user");
			
		  	// The repair ID arrives as parmString. The detail rows are copied out of the
		  	// repairgoodsdtl result under "repairdtl" and merged into the repair's own map, along
		  	// with the detail-page rights, to form the view model.
		  	String repairid = request.getParameter("parmString");
		  	HashMap<String, Object> repair = iwRepairService.repairinfo(repairid);
		  	HashMap<String, Object> repairdtl = iwRepairService.repairgoodsdtl(repairid);
		  	
			List<String> rights = rightservice.selectDtlOperatingID(user.getRoleid(), 504);
			repair.put("repairdtl", repairdtl.get("repairdtl"));
			repair.put("rights", rights);
			
			return new ModelAndView("ordermanager/repairdtl", repair);
	    }
	  
	  /**
		 * 批量同意
		 * @param request
		 * @return
		 */
	    @RequestMapping("/batchyes")
	    @ResponseBody
	    public JsonMessage batchyes(HttpServletRequest request){
	    	JsonMessage jsonMessage = new JsonMessage();
			WUser user = (WUser)request.getSession().getAttribute("user");
			
			String repairjson = request.getParameter("repairjson");
			// repairjson is a comma-separated list of repair IDs, not JSON. For example "12,15"
			// approves repairs 12 and 15 if each is at status 0.
			String[] repairids = repairjson.split("\\,");
			try {
				// IDs that are not found or not at status 0 are skipped without a message. A
				// non-numeric ID throws, which ends the loop at that point and returns code "0"
				// with the exception message.
				for(String repairid:repairids){
					//查询需要修改的维修单
					WRepair wRepair  = iwRepairService.selectByPrimaryKey(Long.valueOf(repairid));
					if(wRepair != null){
						if(wRepair.getStatus()==0){
							wRepair.setStatus((byte)1);
							wRepair.setConfirmer(user.getUsername());
							wRepair.setConfirmed(new Date());
							iwRepairService.updateByPrimaryKeySelective(wRepair);
						}
					}
				}
				jsonMessage.setCode("1");
				jsonMessage.setMessage("批量同意成功！");
			} catch (Exception e) {
				e.printStackTrace();
				jsonMessage.setCode("0");
				jsonMessage.setMessage("批量同意失败！"+e.getMessage());
			}
			return jsonMessage;
	    }
	  
	   /**
	   * 维修单下载
	   * @param request
	   * @param response
	   * @throws ParseException
	   */
	  @RequestMapping("/outputrepair")
	    public void outputrepair(HttpServletRequest request, HttpServletResponse response) throws ParseException{
	    	//构建查询条件
	    	String conditions = "";
	    	// Any failure here, including a rejected filter, is only printed. No error reply is
	    	// written to the response in that case.
	    	try{
	    		conditions = builcondition(request);
	    		//维修单列表
	    		List<LinkedHashMap<String, Object>> repair = iwRepairService.repairOut(conditions);
	    		
	    		String encode = "UTF-8"; 
	    		try{  
	             //根据浏览器标识选择文件名编码
	             String userAgent = request.getHeader("USER-AGENT"); 
	             // A User-Agent containing "Mozilla" switches the file-name encoding to ISO8859-1.
	             // If the header is missing, the exception is swallowed and UTF-8 is kept.
	             if (userAgent.indexOf("Mozilla") >= 0) { 
	                    encode = "ISO8859-1"; 
	             } 
	    		} catch(Exception err){
	    			
	    		}
	    	  //维修单商品列表
	          List<LinkedHashMap<String, Object>> repairdtl = iwRepairService.repairdtlOut(conditions);
	          // Both the repair rows and the detail rows use the same conditions, so the export's
	          // two parts cover the same set of repairs.
	          XmlRepairFile xml = new XmlRepairFile();
	    	  String xmlhead = xml.repairXml(repair,repairdtl);
	    	  xml.downloadFile(response, encode, xmlhead, "维修单信息.xls");
	    	} catch(Exception err){
	    		err.printStackTrace();
	    	}
	    }
	  
	   /**
	    * 维修单-定价商品
	    * @param request
	    * @return
	    */
	  
	  @RequestMapping("/{repairid}/setgoods")
	  @ResponseBody
	    public JsonMessage setgoods(HttpServletRequest request,@PathVariable String repairid){
	    	JsonMessage jsonMessage = new JsonMessage();
	    	HashMap<String, Object> map = new HashMap<String,Object>();
			try {
				//维修单商品列表
			  	HashMap<String, Object> repairdtl = iwRepairService.repairgoodsdtl(repairid);
			  	
			  	// The whole repairgoodsdtl result is nested under "repairdtl". repairdetail, by
			  	// contrast, unwraps the inner "repairdtl" entry.
			  	map.put("repairdtl", repairdtl);
			  	jsonMessage.setCode("1");
				jsonMessage.setData(map);
			  	
			} catch (Exception e) {
				e.printStackTrace();
				jsonMessage.setCode("0");
				jsonMessage.setMessage("获取定价商品失败！"+e.getMessage());
			}
			return jsonMessage;
	    }
	  
	  /**
	   * 提交定价
	   * @param request
	   * @return
	   * @throws UnsupportedEncodingException 
	   */
	  @RequestMapping("/setfee")
	  @ResponseBody
	    public JsonMessage setfee(HttpServletRequest request) throws UnsupportedEncodingException{
	    	JsonMessage jsonMessage = new JsonMessage();
	    	try {
				//当前登录用户
				WUser user = (WUser)request.getSession().getAttribute("user");
				String postfee = request.getParameter("postfee").trim();
				String repairid = request.getParameter("repairid").trim();
				
				WRepair current = iwRepairService.selectByPrimaryKey(Long.valueOf(repairid));
				if(current == null){
					jsonMessage.setCode("0");
					jsonMessage.setMessage("维修单不存在！");
					return jsonMessage;
				}
				// Pricing is accepted for statuses 0 to 3, so a repair already priced (3) can be
				// priced again. Statuses above 3 are refused with code "0".
				if(current.getStatus() > 3){
					jsonMessage.setCode("0");
					jsonMessage.setMessage("当前状态的维修单不能定价！");
					return jsonMessage;
				}
				
				String json = request.getParameter("json");
				// The json parameter is URL-decoded once more before parsing. It must be an array
				// of objects with fee, repairid, goodsid, colorid and sizeid.
				json = URLDecoder.decode(json, "UTF-8");
				JSONArray jsonList = JSONArray.parseArray(json);
				//保存明细
				BigDecimal allfee = BigDecimal.ZERO;
				for(Object object:jsonList){
					JSONObject repairJSON = JSONObject.parseObject(object.toString());
					BigDecimal fee = new BigDecimal(repairJSON.get("fee").toString());
					// Only positive fees are added to the total, but every line's fee is stored,
					// zero or negative included. For example, fees 30, 0 and 12.5 give an allfee
					// of 42.5.
					if(fee.compareTo(BigDecimal.ZERO)>0){
						allfee=allfee.add(fee);
					}
					
					WRepairdtl wRepairdtl = new WRepairdtl();
					// Each detail line takes its repair ID from its own JSON object, not from the
					// repairid parameter.
					wRepairdtl.setRepairid(Long.valueOf(repairJSON.get("repairid").toString()));
					wRepairdtl.setGoodsid(repairJSON.get("goodsid").toString());
					wRepairdtl.setColorid(repairJSON.get("colorid").toString());
					wRepairdtl.setSizeid(repairJSON.get("sizeid").toString());
					wRepairdtl.setFee(fee);
					
					//更新明细
					iwRepairDtlService.updateByPrimaryKeySelective(wRepairdtl);
				}
				//维修单定价
				WRepair wRepair = new WRepair();
				wRepair.setRepairid(Long.valueOf(repairid));
				wRepair.setFee(allfee);
				wRepair.setPostfee(new BigDecimal(postfee));
				wRepair.setStatus((byte)3);
				
				wRepair.setPricetime(new Date());
				wRepair.setPriceperson(user.getUsername());
				
				iwRepairService.updateByPrimaryKeySelective(wRepair);
				jsonMessage.setCode("1");
				jsonMessage.setMessage("定价成功！");
			} catch (Exception e) {
				e.printStackTrace();
				jsonMessage.setCode("0");
				jsonMessage.setMessage("定价失败！"+e.getMessage());
			}
			return jsonMessage;
	    }
}
