/*
 * Serves the color and size pages and their JSON data under the /color path. Page handlers build a
 * model from the session user, config rows and role rights. Before rendering the two list pages,
 * they may first call a Zhx interface service. The list endpoints assemble a raw SQL condition
 * string from filters plus a supplier restriction and pass it with paging values to the color
 * service. The save, delete, repeat-check and import endpoints read request parameters, apply a
 * per-supplier ownership rule for user type 3, and return a JsonMessage whose code is "1" for
 * success and "0" for failure.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.api.impl.ZhxF100ApiService;
import com.telmedor.ws.data.dao.impl.ProcedureDao;
import com.telmedor.ws.data.entity.Color;
import com.telmedor.ws.data.entity.ColorExample;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.Size;
import com.telmedor.ws.data.entity.SizeExample;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WStore;
import com.telmedor.ws.data.entity.WStoreExample;
import com.telmedor.ws.data.entity.WSupplier;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IColorService;
import com.telmedor.ws.service.ISizeService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWInterfaceoutService;
import com.telmedor.ws.service.IWStoreService;
import com.telmedor.ws.service.IWSupplierService;
import com.telmedor.ws.service.impl.RoleRightService;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.SqlParamFilter;

import java.text.ParseException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value = "/color")
public class colorController {

	@Autowired
	IColorService iColorService;
	
	/**
	 * The field shares its type's name; in expressions such as ProcedureDao.generateTableID36(...)
	 * Java resolves the name to this injected field, not to the class.
	 */
	@Autowired
	ProcedureDao ProcedureDao;
	
	@Autowired
	ISizeService iSizeService;
	
	@Autowired
	IWConfigService iwConfigService;
	
	@Autowired
	RoleRightService rightservice;
	
	@Autowired
	IWStoreService  iwStoreService ;
	
	@Autowired
	IWSupplierService supplierService;
	
	@Autowired
	IWInterfaceoutService interfaceoutService;
	
	@Autowired
	IZhxApiService iZhxApiService;//Zhx接口
	
	@Autowired
	IZhxF100ApiService iZhxF100ApiService;//Zhx接口（F100）
	/**
	 * The concrete class is injected beside its interface; both the color and size page handlers
	 * call this one when the configured version is F100.
	 */
	@Autowired
	ZhxF100ApiService zhxF100ApiService;//Zhx接口（F100）
	
	/*  跳转至colorNew.html页面  */
	@RequestMapping("/showColorNew")
	public ModelAndView showColorNew(HttpServletRequest request,HttpServletResponse response) throws ParseException {
		/*  调取Zhx的接口  */
		WInterfaceout interfaceout= interfaceoutService.selectByPrimaryKey("Zhx");
		// The "Zhx" interface row runs only when it exists and its active flag is exactly 1; a
		// version equal to "F100" runs the concrete F100 service's ColorInfo(), and any other
		// version, null included, runs iZhxApiService.ColorInfo(), all before the page model is
		// built.
		if(interfaceout!=null&&interfaceout.getActive()!=null&&interfaceout.getActive()==1){
			if(interfaceout.getVersion()!=null&& "F100".equals(interfaceout.getVersion())){
				//Zhx F100
				zhxF100ApiService.ColorInfo();
				}else if("F100".equals(interfaceout.getVersion())){
					//Zhx F100
					iZhxF100ApiService.ColorInfo();
				}
				else {
					//Zhx其它
					iZhxApiService.ColorInfo();
				}		
		}
		// Page model keys: usedfx and prop (only when their config rows exist), crmversiontype,
		// rights, supplierid, suppliername and usertype.
		HashMap<String,Object> map = new HashMap<String, Object>();
		//判断该公司是否启用复选
		List<WConfig> config=iwConfigService.selectByKindvalue("39","1");
		// Only the first row returned for kind "39" is used; with no rows, usedfx is left out of
		// the model.
		if(config.size()>0){
			map.put("usedfx", config.get(0).getItemvalue());
		}
		//如果有 配置过商品属性名称
		config=iwConfigService.selectByKindvalue("73", "1");
		if(config.size()>0){
			map.put("prop", config.get(0).getItemvalue());
			}
		
		// 获取用户信息
		WUser user = (WUser) request.getSession().getAttribute("user");
		// The module id used to look up rights depends on user type: 1102 for type 3 and 203 for
		// all others. A session without a user fails here with a NullPointerException.
		Integer moldid = 203;
		if(user.getUsertype()==3){
			moldid = 1102;
		}
		
		// The request value is passed to the view unchecked and may be null.
		String supplierid=request.getParameter("supplierid");
		/* 判断是否是升级的旗舰版 */
		String ver = request.getSession().getAttribute("crmversiontype") == null?"":request.getSession().getAttribute("crmversiontype").toString();
		map.put("crmversiontype", ver.equals("旗舰版")?1:0);// 旗舰版为1，其它为0
		// 查出该用户的权限
		List<String> rights = rightservice.selectOperatingID(user.getRoleid(),moldid);
		map.put("rights", rights);
		
		map.put("supplierid", supplierid);
		map.put("suppliername", user.getSuppliername()); 
		map.put("usertype", user.getUsertype());
	
		return new ModelAndView("Config/colorNew",map);		
	}
	
	@RequestMapping("/colorlistdata")
	@ResponseBody
	public JsonMessage colorlistdata(HttpServletRequest request){
		// Conditions are joined with " and " only when something is already present, so an unset
		// filter leaves no dangling connector. Example for a non-supplier user with no="A1",
		// color="red" and supplierid="": " No like '%A1%'  and  Color like '%red%'  and
		// Supplierid = " followed by the user's own supplier id.
		String conditions = "";
		JsonMessage jsonMessage = new JsonMessage();
		//判断页面数和页面大小
	    String pagesize=request.getParameter("pagesize");
	    String pageno=request.getParameter("pageno");
	    //颜色编号
	    String no=request.getParameter("no");
	    // When SqlParamFilter.IsHaveAttack returns false, the request ends with code "0". A null
	    // "no" reaches the trim below and throws.
	    if(!SqlParamFilter.IsHaveAttack(no)){
	    	jsonMessage.setCode("0");
	        jsonMessage.setMessage("颜色编号包含非法字符");
	        return jsonMessage;
	    }
	    if(!no.trim().equals("")){//编号
    		// The value is trimmed before escaping, and quotes are doubled so it stays inside the
    		// LIKE literal.
    		conditions = " No like '%"+escapeLiteral(no.trim())+"%' ";
    	}
	    // Spaces become '+' again, so a '+' turned into a space by form decoding still matches;
	    // this also means a typed space is searched as '+'. Unlike "no", the value is escaped
	    // untrimmed.
	    String color=request.getParameter("color").replace(' ', '+');
	    if(!SqlParamFilter.IsHaveAttack(color)){
	    	jsonMessage.setCode("0");
	        jsonMessage.setMessage("颜色包含非法字符");
	        return jsonMessage;
	    }
	    if(!color.trim().equals("")){//颜色
	    	if(!conditions.equals("")){conditions = conditions + " and ";}
			conditions = conditions + " Color like '%"+escapeLiteral(color)+"%' ";
    	}
	    // Supplier users (type 3) are always limited to their own supplier id, and any supplierid
	    // parameter is ignored.
	    WUser user = (WUser) request.getSession().getAttribute("user");
	    //判断当前用户的用户类型  如果是供应商，则只能显示该供应商下的颜色  否则根据条件显示对应供应商下的颜色
	    if(user.getUsertype()==3){//是供应商
		    if(!conditions.equals("")){conditions = conditions + " and ";}
	    	conditions = conditions+" Supplierid = "+user.getSupplierid();
	    }else{
	    	String supplierid = request.getParameter("supplierid");//供应商ID
	    		// The pattern "-?\d*" also accepts an empty string, which the branch below turns
	    		// into the user's own supplier id; for example, "12" yields " Supplierid = 12".
	    		if(!SqlParamFilter.IsHaveAttack(supplierid)||!supplierid.trim().matches("-?\\d*")){
	    			jsonMessage.setCode("0");
	    			jsonMessage.setMessage("供应商有误");
	    			return jsonMessage;
	    		}
		    	if(!conditions.equals("")){conditions = conditions + " and ";}
		    	if(!supplierid.trim().equals("")){
		    		conditions = conditions+" Supplierid = "+supplierid;
		    	}else{
		    		conditions = conditions+" Supplierid = "+user.getSupplierid();
		    	}
		   }
		// Same module id rule as the page handler: 1102 for supplier users and 203 otherwise, so
		// the rights list matches the page.
		Integer moldid = 203;
		if(user.getUsertype()==3){
			moldid = 1102;
		}
	    // The service returns a mutable map, and this method adds fxflag and rights to it before
	    // sending it.
	    HashMap<String, Object> colors=iColorService.colorlist(conditions,Integer.valueOf(pageno),Integer.valueOf(pagesize));
	    // 获取权限列表
	    List<LinkedHashMap<String, Object>> rights =rightservice.selectDtlByModel(user.getRoleid(),moldid);
	    //判断有没有启用复选  0为无   
	    List<WConfig> config=iwConfigService.selectByKindvalue("39", "1");
	    
	    // fxflag takes the first kind "39" row's value, or "0" when there is no such row.
	    if(config.size()>0){
	    	colors.put("fxflag", config.get(0).getItemvalue());
	    	if(config.get(0).getItemvalue().equals("1") ){
	    		// When the value is "1", entries whose OperatingID is 203006 or 1102006 are
	    		// removed from the rights list in place.
	    		for (int i = 0; i < rights.size(); i++) {
						if(rights.get(i).get("OperatingID").toString().equals("203006")||rights.get(i).get("OperatingID").toString().equals("1102006")){
							rights.remove(i);
						}
					}
	    		}
	    }else{
	    	colors.put("fxflag", "0");
	    }
	    colors.put("rights", rights);
	    jsonMessage.setCode("1");
	    jsonMessage.setData(colors);
		return jsonMessage;
	}
	
	/*  颜色编辑  */
	@RequestMapping("/showEditcolor")
	public ModelAndView showEditcolor(HttpServletRequest request,HttpServletResponse response) throws ParseException {
		// Loads one color for the shared add/edit view; an unknown or missing colorid gives null
		// colors, and the supplier fields are then left unset.
		ModelAndView view=new ModelAndView();
		String colorid=request.getParameter("colorid");
		Color colors=iColorService.selectByPrimaryKey(colorid);
		//如果有 配置过商品属性名称
		List<WConfig> config=iwConfigService.selectByKindvalue("73", "1");
		if(config.size()>0){
			view.addObject("prop", config.get(0).getItemvalue());
			}
		if(colors!=null){
			// The supplier name and id come from the supplier table, using the color's own
			// supplier id.
			WSupplier supplier=supplierService.selectByPrimaryKey(colors.getSupplierid());
			if(supplier!=null){
				view.addObject("suppliername", supplier.getSuppliername());
				view.addObject("supplierid", supplier.getSupplierid());
			}
		}
		WUser user = (WUser) request.getSession().getAttribute("user");
		/* 判断是否是升级的旗舰版 */
		String ver = request.getSession().getAttribute("crmversiontype") == null?"":request.getSession().getAttribute("crmversiontype").toString();
		view.addObject("crmversiontype", ver.equals("旗舰版")?1:0);// 旗舰版为1，其它为0		
		view.addObject("colors", colors);
		view.addObject("usertype", user.getUsertype());
		view.setViewName("Config/addOrEditColor");
		return view;
	}
	
	/*  颜色添加  */
	@RequestMapping("/addcolor")
	public ModelAndView addcolor(HttpServletRequest request,HttpServletResponse response) throws ParseException {
		// Opens the same add/edit view as editing, with no colors object; only supplier users get
		// their supplier preset.
		ModelAndView view=new ModelAndView();
		//如果有 配置过商品属性名称
		List<WConfig> config=iwConfigService.selectByKindvalue("73", "1");
		if(config.size()>0){
			view.addObject("prop", config.get(0).getItemvalue());
			}
		WUser user = (WUser) request.getSession().getAttribute("user");
		if(user.getUsertype()==3){
			view.addObject("supplierid", user.getSupplierid());
			view.addObject("suppliername", user.getSuppliername());
		}
		/* 判断是否是升级的旗舰版 */
		String ver = request.getSession().getAttribute("crmversiontype") == null?"":request.getSession().getAttribute("crmversiontype").toString();
		view.addObject("crmversiontype", ver.equals("旗舰版")?1:0);// 旗舰版为1，其它为0
		view.addObject("usertype", user.getUsertype()); 
		view.setViewName("Config/addOrEditColor");
		return view;
	}
	
	/*  颜色保存	 */
	@RequestMapping(value="/saveColorNew",produces={"application/json;charset=UTF-8"},method=RequestMethod.POST)
	@ResponseBody
	public JsonMessage saveColorNew(HttpServletRequest request){
		// Creates a color when colorid is empty and otherwise updates it. The response is code "1"
		// on success, or code "0" with a message on a rule failure or any exception.
		JsonMessage jsonMessage=new JsonMessage();
		 Color color=new Color();
		 String colorid=request.getParameter("colorid");
		 String no=request.getParameter("no");
		 String colors=request.getParameter("color");
		 String supplierid= request.getParameter("supplierid");
		 // A missing or empty supplierid becomes "0" before parsing, so Integer.valueOf only
		 // throws on non-numeric text.
		 if(supplierid==null||supplierid.equals("")){
			 supplierid="0";
		 }
		 color.setNo(no);
		 color.setColor(colors);
		 color.setSupplierid(Integer.valueOf(supplierid));
		 WUser user = (WUser) request.getSession().getAttribute("user");
		 //供应商用户或未选供应商时  根据当前登陆用户取供应商
		if( user.getUsertype()==3||(supplierid==null||supplierid.equals("")||supplierid.equals("0") )){
			color.setSupplierid(user.getSupplierid());
			supplierid=user.getSupplierid().toString();
		}
		try {
			// Edits by supplier users are allowed only when the stored color exists and belongs to
			// their supplier; other user types skip this check.
			if(colorid!=null&& !"".equals(colorid)){
				if(user.getUsertype()==3){
					Color old=iColorService.selectByPrimaryKey(colorid);
					if(old==null||!user.getSupplierid().equals(old.getSupplierid())){
						jsonMessage.setCode("0");
						jsonMessage.setMessage("无权修改！");
						return jsonMessage;
					}
				}
				color.setColorid(colorid);
				iColorService.updateByPrimaryKeySelective(color);
			}
			else
			{
				//验证是否有重复
				ColorExample example=new ColorExample();
				// Uniqueness is checked on the pair (No, supplier) and only for inserts, so an
				// update can change No to a duplicate value.
				example.createCriteria().andNoEqualTo(no).andSupplieridEqualTo(Integer.valueOf(supplierid));
				List<Color> list=iColorService.selectByExample(example);
				if(list.size()>0){
					jsonMessage.setCode("0");
					jsonMessage.setMessage("编码有重复，请重新输入！");
					return jsonMessage;
				}
				// A new key comes from the procedure DAO with argument 1; the size path uses 2.
				colorid=ProcedureDao.generateTableID36(1);
				color.setColorid(colorid);
				iColorService.insertSelective(color);
			}
			jsonMessage.setCode("1");
			jsonMessage.setMessage("提交成功！");
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
	}
	
	@RequestMapping(value="/saveSizeNew",produces={"application/json;charset=UTF-8"},method=RequestMethod.POST)
	@ResponseBody
	public JsonMessage saveSizeNew(HttpServletRequest request){
		// Same flow as saveColorNew, with one difference: only supplier users have their supplier
		// replaced, so another user who leaves supplierid empty saves the size under supplier 0.
		JsonMessage jsonMessage=new JsonMessage();
		 Size size=new Size();
		 String sizeid=request.getParameter("sizeid");
		 String no=request.getParameter("no");
		 String sizes=request.getParameter("size");
		 String supplierid= request.getParameter("supplierid");
		 if(supplierid==null||supplierid.equals("")){
			 supplierid="0";
		 }
		 size.setNo(no);
		 size.setSize(sizes);
		 size.setSupplierid(Integer.valueOf(supplierid));
		 if(supplierid!=null&&!supplierid.equals("0")){
			 size.setSupplierid(Integer.valueOf(supplierid));
		 }
		WUser user = (WUser) request.getSession().getAttribute("user");
		 //如果用户是供应商则只能修改供应商的信息
		if( user.getUsertype()==3 ){
			size.setSupplierid(user.getSupplierid());
			supplierid=user.getSupplierid().toString();
		}
		try {
			if(sizeid!=null && !"".equals(sizeid)){
				if(user.getUsertype()==3){
					Size old=iSizeService.selectByPrimaryKey(sizeid);
					if(old==null||!user.getSupplierid().equals(old.getSupplierid())){
						jsonMessage.setCode("0");
						jsonMessage.setMessage("无权修改！");
						return jsonMessage;
					}
				}
				size.setSizeid(sizeid);
				iSizeService.updateByPrimaryKeySelective(size);
			}
			else
			{
				//验证是否有重复编号
				SizeExample example=new SizeExample();
				// The duplicate check uses the supplier id left after the supplier-user override,
				// so it matches the supplier the row will be inserted under.
				example.createCriteria().andNoEqualTo(no).andSupplieridEqualTo(Integer.valueOf(supplierid));
				List<Size> list=iSizeService.selectByExample(example);
				if(list.size()>0){
					jsonMessage.setCode("0");
					jsonMessage.setMessage("编码有重复，请重新输入！");
					return jsonMessage;
				}
				
				// Argument 2 to the ID generator gives size keys, where colors use 1.
				sizeid=ProcedureDao.generateTableID36(2);
				size.setSizeid(sizeid);
				iSizeService.insertSelective(size);
			}
			jsonMessage.setCode("1");
			jsonMessage.setMessage("提交成功！");
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
	}

	@RequestMapping("/delcolor")
	@ResponseBody
	public JsonMessage delcolor(HttpServletRequest request){
		JsonMessage jsonMessage=new JsonMessage();
		String colorid=request.getParameter("colorid");
		try {
			// The usage check runs first: a color referenced by any WStore row is never deleted,
			// whoever asks.
			WStoreExample example=new WStoreExample();
			example.createCriteria().andColoridEqualTo(colorid);
			List<WStore> list=iwStoreService.selectByExample(example);
			if(list.size()>0){
				jsonMessage.setCode("0");
				jsonMessage.setMessage("已有商品使用,删除失败！");
				return jsonMessage;
			}
			WUser user = (WUser) request.getSession().getAttribute("user");
			// Only supplier users are checked for ownership; a missing color gives "无权删除！" for
			// them, while other user types go on to the delete.
			if(user.getUsertype()==3){
				Color old=iColorService.selectByPrimaryKey(colorid);
				if(old==null||!user.getSupplierid().equals(old.getSupplierid())){
					jsonMessage.setCode("0");
					jsonMessage.setMessage("无权删除！");
					return jsonMessage;
				}
			}
			iColorService.deleteByPrimaryKey(colorid);
			jsonMessage.setCode("1");
			jsonMessage.setMessage("删除成功！");
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		
		return jsonMessage;
	}

	@RequestMapping("/delsize")
	@ResponseBody
	public JsonMessage delsize(HttpServletRequest request){
		JsonMessage jsonMessage=new JsonMessage();
		String sizeid=request.getParameter("sizeid");
		try {
			//验证是否有商品使用
			WStoreExample example=new WStoreExample();
			// Sizes follow the same order as colors: the WStore usage check first, then ownership
			// for supplier users, then the delete.
			example.createCriteria().andSizeidEqualTo(sizeid);
			List<WStore> list=iwStoreService.selectByExample(example);
			if(list.size()>0){
				jsonMessage.setCode("0");
				jsonMessage.setMessage("已有商品使用,删除失败！");
				return jsonMessage;
			}
			WUser user = (WUser) request.getSession().getAttribute("user");
			if(user.getUsertype()==3){
				Size old=iSizeService.selectByPrimaryKey(sizeid);
				if(old==null||!user.getSupplierid().equals(old.getSupplierid())){
					jsonMessage.setCode("0");
					jsonMessage.setMessage("无权删除！");
					return jsonMessage;
				}
			}
			iSizeService.deleteByPrimaryKey(sizeid);
			jsonMessage.setCode("1");
			jsonMessage.setMessage("删除成功！");
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		
		return jsonMessage;
	}
	
	/*  跳转至sizeNew.html页面	 */
	@RequestMapping("/showSize")
	public ModelAndView showSize(HttpServletRequest request,HttpServletResponse response) throws ParseException {
		/*  调取Zhx的接口  */
		WInterfaceout interfaceout= interfaceoutService.selectByPrimaryKey("Zhx");
		// Same Zhx dispatch as the color page, using the SizeInfo() calls.
		if(interfaceout!=null&&interfaceout.getActive()!=null&&interfaceout.getActive()==1){
			if(interfaceout.getVersion()!=null&& "F100".equals(interfaceout.getVersion())){
				//Zhx F100
				zhxF100ApiService.SizeInfo();
			}else if("F100".equals(interfaceout.getVersion())){
				//Zhx F100
				iZhxF100ApiService.SizeInfo();
			}
			else {
				//Zhx其它
				iZhxApiService.SizeInfo();
			}	
		}
		HashMap<String,Object> map = new HashMap<String, Object>();
		//判断该公司是否启用复选
		List<WConfig> config=iwConfigService.selectByKindvalue("39","1");
		if(config.size()>0){
			map.put("usedfx", config.get(0).getItemvalue());
		}
		//如果有 配置过商品属性名称
		config=iwConfigService.selectByKindvalue("74", "1");
		if(config.size()>0){
			map.put("prop", config.get(0).getItemvalue());
			}
		// 获取用户信息
		WUser user = (WUser) request.getSession().getAttribute("user");
		// Size pages use module 1103 for supplier users and 204 otherwise, and read the attribute
		// name from config kind "74" instead of "73".
		Integer moldid = 204;
		if(user.getUsertype()==3){
			moldid = 1103;
		}
        String supplierid=request.getParameter("supplierid");
		
		/* 判断是否是升级的旗舰版 */
		String ver = request.getSession().getAttribute("crmversiontype") == null?"":request.getSession().getAttribute("crmversiontype").toString();
        map.put("crmversiontype", ver.equals("旗舰版")?1:0);// 旗舰版为1，其它为0
		// 查出该用户的权限
		List<String> rights = rightservice.selectOperatingID(user.getRoleid(),moldid);
		map.put("rights", rights);
		
		map.put("supplierid", supplierid);
		map.put("suppliername", user.getSuppliername());
		map.put("usertype", user.getUsertype());
		return new ModelAndView("Config/sizeNew",map);		
	}
	@RequestMapping("/sizelistdata")
	@ResponseBody
	public JsonMessage sizelistdata(HttpServletRequest request){
		String conditions = "";
		JsonMessage jsonMessage = new JsonMessage();
	    // Builds the size filter the same way as colorlistdata, except that the size value keeps
	    // its spaces and is not trimmed before escaping.
	    String pagesize=request.getParameter("pagesize");
	    String pageno=request.getParameter("pageno");
	    //编号
	    String no=request.getParameter("no");  
	    if(!SqlParamFilter.IsHaveAttack(no)){
	    	jsonMessage.setCode("0");
	        jsonMessage.setMessage("编号包含非法字符");
	        return jsonMessage;
	    }
	    if(!no.trim().equals("")){
    		conditions = " No like '%"+escapeLiteral(no.trim())+"%' ";
    	}
	    String size=request.getParameter("size");
	    if(!SqlParamFilter.IsHaveAttack(size)){
	    	jsonMessage.setCode("0");
	        jsonMessage.setMessage("包含非法字符");
	        return jsonMessage;
	    }
	    if(!size.trim().equals("")){
	    	if(!conditions.equals("")){conditions = conditions + " and ";}
			conditions = conditions + " Size like '%"+escapeLiteral(size)+"%' ";
    	}
	    WUser user = (WUser) request.getSession().getAttribute("user");
	    if(user.getUsertype()==3){
		    if(!conditions.equals("")){conditions = conditions + " and ";}
	    	conditions = conditions+" Supplierid = "+user.getSupplierid();
	    }else{
	    	String supplierid = request.getParameter("supplierid");
	    	if(!SqlParamFilter.IsHaveAttack(supplierid)||!supplierid.trim().matches("-?\\d*")){
		    	jsonMessage.setCode("0");
		        jsonMessage.setMessage("供应商有误");
		        return jsonMessage;
		    }
	    	if(!conditions.equals("")){conditions = conditions + " and ";}
	    	// For non-supplier users, both "" and "0" fall back to the session user's supplier id;
	    	// the color list only falls back on "".
	    	if(!supplierid.trim().equals("")&&!supplierid.equals("0")){
	    		conditions = conditions+" Supplierid = "+supplierid;
	    	}else{
	    		conditions = conditions+" Supplierid = "+user.getSupplierid();
	    	}
		}
	    Integer moldid = 204;
		if(user.getUsertype()==3){
			moldid = 1103;
		}
	    // The size list comes from the color service's sizelist method, which takes the same
	    // condition and paging arguments.
	    HashMap<String, Object> sizes=iColorService.sizelist(conditions, Integer.valueOf(pageno), Integer.valueOf(pagesize));
	    // 获取权限列表
	    List<LinkedHashMap<String, Object>> rights =rightservice.selectDtlByModel(user.getRoleid(),moldid);
	    // The map holds a reference to the rights list, so the removals below still show up in the
	    // response.
	    sizes.put("rights", rights);
	    //判断有没有启用复选  0为无   1为有
	    List<WConfig> config=iwConfigService.selectByKindvalue("39", "1");
	    if(config.size()>0){
	    	sizes.put("fxflag", config.get(0).getItemvalue());
	    	 // When fxflag is "1", entries whose OperatingID is 204006 or 1103006 are removed.
	    	 if(config.get(0).getItemvalue().equals("1")  ){
		    		for (int i = 0; i < rights.size(); i++) {
							if(rights.get(i).get("OperatingID").toString().equals("204006")||rights.get(i).get("OperatingID").toString().equals("1103006")){
								rights.remove(i);
							}
						}
		    		}
	    }else{
	    	sizes.put("fxflag", "0");
	    }
	    jsonMessage.setCode("1");
	    jsonMessage.setData(sizes);
		return jsonMessage;
	}
	
	/*  尺码编辑  */
	@RequestMapping("/showEditsize")
	public ModelAndView showEditsize(HttpServletRequest request,HttpServletResponse response) throws ParseException {
		ModelAndView view=new ModelAndView();
		String sizeid=request.getParameter("sizeid");
		// Can be null when sizeid is unknown; the view then gets null sizes and no supplier
		// fields.
		Size sizes=iSizeService.selectByPrimaryKey(sizeid);
		//如果有 配置过商品属性名称
		List<WConfig> config=iwConfigService.selectByKindvalue("74", "1");
		if(config.size()>0){
			view.addObject("prop", config.get(0).getItemvalue());
			}
		WUser user = (WUser) request.getSession().getAttribute("user");
		if(sizes!=null){
			WSupplier supplier=supplierService.selectByPrimaryKey(sizes.getSupplierid());
			if(supplier!=null){
				view.addObject("suppliername", supplier.getSuppliername());
				view.addObject("supplierid", supplier.getSupplierid());
			}
		}
		/* 判断是否是升级的旗舰版 */
		String ver = request.getSession().getAttribute("crmversiontype") == null?"":request.getSession().getAttribute("crmversiontype").toString();
		view.addObject("crmversiontype", ver.equals("旗舰版")?1:0);// 旗舰版为1，其它为0
		view.addObject("sizes", sizes);
		view.addObject("usertype", user.getUsertype());
		view.setViewName("Config/addOrEditSize");
		return view;
	}
	
	/*  尺码添加  */
	@RequestMapping("/addsize")
	public ModelAndView addsize(HttpServletRequest request,HttpServletResponse response) throws ParseException {
		// Prefills supplier fields only for supplier users; other users pick a supplier in the
		// view.
		ModelAndView view=new ModelAndView();

		List<WConfig> config=iwConfigService.selectByKindvalue("74", "1");
		if(config.size()>0){
			view.addObject("prop", config.get(0).getItemvalue());
			}
		WUser user = (WUser) request.getSession().getAttribute("user");
		if(user.getUsertype()==3){
			view.addObject("supplierid", user.getSupplierid());
			view.addObject("suppliername", user.getSuppliername());
		}
		/* 判断是否是升级的旗舰版 */
		String ver = request.getSession().getAttribute("crmversiontype") == null?"":request.getSession().getAttribute("crmversiontype").toString();
		view.addObject("crmversiontype", ver.equals("旗舰版")?1:0);// 旗舰版为1，其它为0
		view.addObject("usertype", user.getUsertype());
		view.setViewName("Config/addOrEditSize");
		return view;
	}

	@RequestMapping("/savesize")
	@ResponseBody
	public JsonMessage savesize(HttpServletRequest request,@RequestBody List<Size> sizes){
		// The JSON request body is bound to a list of Size objects and handed to insertOrEditSize
		// in a single call. Any exception becomes code "0" with its message.
		JsonMessage jsonMessage=new JsonMessage();
		try {
			iSizeService.insertOrEditSize(sizes);
			jsonMessage.setCode("1");
			jsonMessage.setMessage("保存成功！");
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
	}
	
	
	@RequestMapping(value="/sizenorepeat",produces={"application/json;charset=UTF-8"},method=RequestMethod.POST)
	@ResponseBody
	public String  sizenorepeat(HttpServletRequest request,HttpServletResponse response)throws Exception{
		// Returns a JSON-encoded string: "" when the (No, supplier) pair is unused, otherwise a
		// duplicate message.
		String message = "";
		String no = request.getParameter("no");
		String supplierid = request.getParameter("supplierid");
		if(supplierid==null||supplierid.equals("")){
			 supplierid="0";
		 }
		SizeExample sizeExample=new SizeExample();
		SizeExample.Criteria cri=sizeExample.createCriteria();
		// Unlike saveColorNew, an empty supplierid is checked against supplier 0 here, not against
		// the session user's supplier.
		cri.andNoEqualTo(no).andSupplieridEqualTo(Integer.valueOf(supplierid));
		int sum=iSizeService.countByExample(sizeExample);
		// The message text includes the first kind "74" config value, or nothing when no row
		// exists.
		if(sum>=1){
			String sz = "";
			List<WConfig> config=iwConfigService.selectByKindvalue("74", "1");
			if(config.size()>0){
				sz = config.get(0).getItemvalue();
				}
			message = "输入的"+sz+"编码有重复，请重新输入！";
		}else{
			message = "";
		}
		return JSON.toJSONString(message);	
	}
	@RequestMapping(value="/sizenamerepeat",produces={"application/json;charset=UTF-8"},method=RequestMethod.POST)
	@ResponseBody
	public String  sizenamerepeat(HttpServletRequest request,HttpServletResponse response)throws Exception{
		// Same as sizenorepeat, except that it matches on the size name from the "sizename"
		// parameter instead of No.
		String message = "";
		String sizename = request.getParameter("sizename");
		String supplierid=  request.getParameter("supplierid");
		 if(supplierid==null||supplierid.equals("")){
			 supplierid="0";
		 }
		 SizeExample sizeExample=new SizeExample();
		 SizeExample.Criteria cri=sizeExample.createCriteria();
		 cri.andSizeEqualTo(sizename).andSupplieridEqualTo(Integer.valueOf(supplierid));
		 int sum=iSizeService.countByExample(sizeExample);
		if(sum>=1){
			String sz = "";
			List<WConfig> config=iwConfigService.selectByKindvalue("74", "1");
			if(config.size()>0){
				sz = config.get(0).getItemvalue();
				}
			message = "输入的"+sz+"名有重复，请重新输入！";
		}else{
			message = "";
		}
		return JSON.toJSONString(message);	
	}
	
	@RequestMapping(value="/colornorepeat",produces={"application/json;charset=UTF-8"},method=RequestMethod.POST)
	@ResponseBody
	public String  colornorepeat(HttpServletRequest request,HttpServletResponse response)throws Exception{
		// Color counterpart of sizenorepeat; the message uses config kind "73".
		String message = "";
		String no = request.getParameter("no");
		String supplierid = request.getParameter("supplierid");
		if(supplierid==null||supplierid.equals("")){
			 supplierid="0";
		 }
		ColorExample colorExample=new ColorExample();
		ColorExample.Criteria cri=colorExample.createCriteria();
		cri.andNoEqualTo(no).andSupplieridEqualTo(Integer.valueOf(supplierid));
		int sum=iColorService.countByExample(colorExample);
		if(sum>=1){
			String sz = "";
			List<WConfig> config=iwConfigService.selectByKindvalue("73", "1");
			if(config.size()>0){
				sz = config.get(0).getItemvalue();
				}
			message = "输入的"+sz+"编码有重复，请重新输入！";
		}else{
			message = "";
		}
		return JSON.toJSONString(message);	
	}
	@RequestMapping(value="/colornamerepeat",produces={"application/json;charset=UTF-8"},method=RequestMethod.POST)
	@ResponseBody
	public String  colornamerepeat(HttpServletRequest request,HttpServletResponse response)throws Exception{
		// Checks whether a color name ("colorname") already exists for the supplier; an empty
		// supplierid means supplier 0.
		String message = "";
		String colorname = request.getParameter("colorname");
		String supplierid=  request.getParameter("supplierid");
		 if(supplierid==null||supplierid.equals("")){
			 supplierid="0";
		 }
		 ColorExample colorExample=new ColorExample();
		 ColorExample.Criteria cri=colorExample.createCriteria();
		 cri.andColorEqualTo(colorname).andSupplieridEqualTo(Integer.valueOf(supplierid));
		 int sum=iColorService.countByExample(colorExample);
		if(sum>=1){
			String sz = "";
			List<WConfig> config=iwConfigService.selectByKindvalue("73", "1");
			if(config.size()>0){
				sz = config.get(0).getItemvalue();
				}
			message = "输入的"+sz+"名有重复，请重新输入！";
		}else{
			message = "";
		}
		return JSON.toJSONString(message);	
	}
	
	//导入颜色Excel
	@RequestMapping("/uploadcolor")
	@ResponseBody //返回JSON字符串
	public  String uploadcolor(HttpServletRequest request){
		// The import result is wrapped in a hand-built string in which the message value is passed
		// through Common.escape. Every outcome, including failure, returns a string instead of a
		// JsonMessage.
		String excelfile=request.getParameter("excelfile");
		try {
			WUser aUser = (WUser)request.getSession().getAttribute("user");
	        // The upload endpoints check for a missing session user before use, which the other
	        // handlers here do not.
	        if(aUser == null){  
	        	return "{message:\""+Common.escape("请登录！")+"\"}";
	        }
	        String result = iColorService.inpuColor(request, excelfile);
			return "{message:\""+ Common.escape(result)+"\"}";
		} catch (Exception e) {
			// An exception is returned as a message prefixed with 导入失败！, not thrown.
			return "{message:\""+ Common.escape("导入失败！"+e.getMessage())+"\"}";
		}
	}
	
	//导入尺码Excel
	@RequestMapping("/uploadsize")
	@ResponseBody //返回JSON字符串
	public  String uploadsize(HttpServletRequest request){
		// Same as uploadcolor, but calls inpuSize on the color service.
		String excelfile=request.getParameter("excelfile");
		try {
			WUser aUser = (WUser)request.getSession().getAttribute("user");
	        if(aUser == null){  
	        	return "{message:\""+Common.escape("请登录！")+"\"}";
	        }
	        String result = iColorService.inpuSize(request, excelfile);
			return "{message:\""+ Common.escape(result)+"\"}";
		} catch (Exception e) {
			return "{message:\""+ Common.escape("导入失败！"+e.getMessage())+"\"}";
		}
	}
	
	@RequestMapping("/colorofsuplier")
	@ResponseBody
	public JsonMessage colorofsuplier(HttpServletRequest request){
		JsonMessage jsonMessage=new JsonMessage();
		
		String supplierid = request.getParameter("supplierid");
		// 供应商ID直接拼入查询条件，只接受数字
		if(supplierid==null||!supplierid.matches("-?\\d+")){
			jsonMessage.setCode("0");
			return jsonMessage;
		}
		
		// The validated id is put directly into the condition, for example " SupplierId=15".
		String condition=" SupplierId="+supplierid;		
		
		//传递一个供应商ID  返回该供应商的颜色列表
		List<LinkedHashMap<String,Object>> colors=iColorService.getcolorlist(condition);
		// An empty result also returns code "0", so callers cannot tell "no colors" apart from a
		// rejected id.
		if(colors.size()>0){
			jsonMessage.setCode("1");
			jsonMessage.setData(colors);
			return jsonMessage;
		}
		jsonMessage.setCode("0");
		return jsonMessage;
	}
	
	
	
	
	@RequestMapping("/selectcolorListdata")
	@ResponseBody
	public JsonMessage selectcolorListdata(HttpServletRequest request){

		JsonMessage jsonMessage = new JsonMessage();
		
		// Calls the one-argument colorlist with null, unlike the paged three-argument call used by
		// colorlistdata; the result is always returned with code "1".
		HashMap<String, Object> colors = iColorService.colorlist(null);
		jsonMessage.setCode("1");
		jsonMessage.setData(colors);
		return jsonMessage;
	}

	/* 将文本作为SQL字符串常量的内容，单引号加倍 */
	private static String escapeLiteral(String value){
		// Doubling quotes keeps the text inside a quoted SQL literal. For example, O'Neil becomes
		// O''Neil, so " No like '%O''Neil%' " is read as a single literal.
		return value.replace("'", "''");
	}
}
