/*
 * Serves the /api endpoints for foot-scan data: it stores uploaded scans, renders a member's foot
 * profile, sends QR-code scans to login or WeChat OAuth, draws the QR image, forwards cart and
 * goods calls to their services, and builds the customization page. A scan moves through the
 * endpoints in order: the upload returns a codeUrl pointing at footqrcode, whose QR encodes the
 * jump URL, and jump leads on to footdata. There footdata ties the scan to the member and may
 * start a background SMS thread. Every page handler branches on the session attribute "vip", and
 * config row 6 supplies the OAuth appid while row 69 supplies the site base URL.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.api.IWCartService;
import com.telmedor.ws.api.IWFootscanService;
import com.telmedor.ws.api.IWGoodsService;
import com.telmedor.ws.data.dao.WFootscandtlMapper;
import com.telmedor.ws.data.dao.WFootsizeMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WApply;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WFootscan;
import com.telmedor.ws.data.entity.WFootscanExample;
import com.telmedor.ws.data.entity.WFootscandtl;
import com.telmedor.ws.data.entity.WFootscandtlExample;
import com.telmedor.ws.data.entity.WFootsize;
import com.telmedor.ws.data.entity.WFootsizeExample;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IWApplyService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.MatrixToImageWriter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/api")
public class FootApiController {

    @Autowired
    IWFootscanService footscanService;
    
    @Autowired
    IWConfigService iwConfigService;
    
    /**
     * Mapper used directly to read the per-foot detail rows of a scan.
     */
    @Autowired
    WFootscandtlMapper wFootscandtlMapper;
    
    @Autowired
    IWApplyService iwApplyService;
    
    @Autowired
    IDepartmentService iDepartmentService;
    
    @Autowired
    IWCartService cartService;
    
    @Autowired
    IWGoodsService goodsService;
    
    /**
     * Mapper that reads stored size rows and inserts the shoe-tree sizes fetched by customized.
     */
    @Autowired
    WFootsizeMapper wFootsizeMapper;
    
    /**
     * 随行足寸上传
     */
	@RequestMapping("/suixingsendfootdata")
	@ResponseBody
	public Map suixingsendfootdata(HttpServletRequest request,@RequestBody WFootscan footscan) {
		Map map=new HashMap();
		try {
			// The service returns "success" or an error text; result is 1 only on an exact
			// "success" match, and the text is echoed as msg.
			String result=footscanService.saveFootScan(footscan);
			map.put("result", result.equals("success") ? 1 :0 );
			map.put("msg", result);
			// Config row 69 is the base URL; codeUrl points the client at footqrcode with the
			// uploaded openid and key, and is empty unless the save succeeded.
			WConfig wConfig=iwConfigService.selectByPrimaryKey((short)69);
			String qrcodeurl=wConfig.getItemvalue()+"/api/footqrcode.html?openid="+footscan.getOpenid()+"&key="+footscan.getKey();
			map.put("codeUrl", result.equals("success")? qrcodeurl:"");
		} catch (Exception e) {
			// Any exception, including a null config row 69 failing at getItemvalue, sets result
			// back to 0 with a fixed failure message, even if the save itself had succeeded.
			e.printStackTrace();
			map.put("result", 0);
			map.put("msg", "数据上传失败！");
		}
		return map;
	}
	
    /**
     * 展示足寸，登记会员
     */
    @RequestMapping("/footdata")
    public ModelAndView footdata(HttpServletRequest request) {
    	HashMap<String, Object> map=new HashMap<String,Object>();
    	Vip vip=(Vip)request.getSession().getAttribute("vip");  
    	String footid=request.getParameter("footid");
    	String key=request.getParameter("key");
    	// No member in session: inside a MicroMessenger browser, redirect to WeChat OAuth unless
    	// the session attribute footoauth already equals "footoauth", so the redirect is not
    	// repeated once that attribute is set.
    	if(vip==null) {
    		
    		String footoauth=(String)request.getSession().getAttribute("footoauth");
			String ua = request.getHeader("user-agent");
			if(ua!=null && ua.indexOf("MicroMessenger")>-1 && !"footoauth".equals(footoauth)) {
				List<Short> configidlist=new ArrayList<Short>();
				configidlist.add((short)6);
				configidlist.add((short)69);
				WConfigExample example=new WConfigExample();
				example.createCriteria().andConfigidIn(configidlist);
				example.setOrderByClause(" ConfigID ASC");
				List<WConfig> wConfigslist=iwConfigService.selectByExample(example);
				String appid="";
				String domainurl="";
				for (int i = 0; i < wConfigslist.size(); i++) {
					if(wConfigslist.get(i).getConfigid().shortValue()==6) {
						appid=wConfigslist.get(i).getItemvalue();
					}
					if(wConfigslist.get(i).getConfigid().shortValue()==69) {
						domainurl=wConfigslist.get(i).getItemvalue();
					}
				}
				String oauthurl=domainurl+"/weixinoauth/footdata.html";
				String url="https://open.weixin.qq.com/connect/oauth2/authorize?appid=APPID&redirect_uri=REDIRECT_URI&response_type=code&scope=snsapi_base&state=STATE#wechat_redirect";
				// footid travels as the OAuth state so the callback can return to the same scan; a
				// null footid becomes an empty state.
				url=url.replace("APPID", appid).replace("REDIRECT_URI", URLEncoder.encode(oauthurl)).replace("STATE", footid==null?"":footid);
				
				return new ModelAndView("redirect:"+url); 
			}
			//跳过微信登记
			String wxheadurl=(String)request.getSession().getAttribute("wxheadurl");
			
    		map.put("name", "未注册");
    		map.put("headurl", wxheadurl);
    	}else {
    		map.put("name", vip.getVip());  
    		map.put("headurl", vip.getPhotourl()); 
    	}
    	
    	WFootscan wFootscan=null; 
    	boolean suixing_flag=false;
    	// footid counts as absent when null, empty, or the literal text "null", "NULL" or
    	// "undefined". It is matched against the scan's openid, and only the newest scan (highest
    	// FootScanID) is used.
    	if(footid != null && !"".equals(footid) && !"null".equals(footid) && !"NULL".equals(footid) && !"undefined".equals(footid)) {
    		WFootscanExample wFootscanExample=new WFootscanExample();
    		wFootscanExample.createCriteria().andOpenidEqualTo(footid);
    		wFootscanExample.setOrderByClause(" FootScanID desc");
    		List<WFootscan> wFootscanslist=footscanService.selectByExample(wFootscanExample);
    		if(wFootscanslist!=null && wFootscanslist.size()>0) {
    			wFootscan=wFootscanslist.get(0);
    			// With a logged-in member, the scan is claimed by copying the member's id and
    			// mobile onto it; suixing_flag then triggers the SMS thread below.
    			if(vip!=null) {
    				wFootscan.setVipid(vip.getVipid());
    				wFootscan.setMobile(vip.getMobilephone());
    				footscanService.updateByPrimaryKeySelective(wFootscan);
    				suixing_flag=true;
    			}
    		}else {
    			map.put("foottype", "未扫描");
    		}
    	}else {
    		// Without a usable footid, the member's own newest scan is shown; an anonymous visitor
    		// without footid always gets the "未扫描" label.
    		List<WFootscan> wFootscanslist=null; 
    		if(vip !=null){
    			WFootscanExample wFootscanExample=new WFootscanExample();
        		wFootscanExample.createCriteria().andVipidEqualTo(vip.getVipid());
        		wFootscanExample.setOrderByClause(" FootScanID desc");
        		wFootscanslist=footscanService.selectByExample(wFootscanExample);
    		}
    		if(wFootscanslist!=null && wFootscanslist.size()>0) {
    			wFootscan=wFootscanslist.get(0); 
    		}else {
    			map.put("foottype", "未扫描");
    		}
    	}

    	if(wFootscan!=null) {
    		String foottype="未知";
    		WFootscandtlExample wFootscandtlExample=new WFootscandtlExample();
    		wFootscandtlExample.createCriteria().andFootscanidEqualTo(wFootscan.getFootscanid());
    		List<WFootscandtl> wFootscandtlslist=wFootscandtlMapper.selectByExample(wFootscandtlExample); 
    		for (int i = 0; i < wFootscandtlslist.size(); i++) {
				// Rorl 1 is the left foot and any other value the right; if several rows share a
				// side, the last one in the list wins.
				if(wFootscandtlslist.get(i).getRorl().intValue()==1) {
					map.put("leftfoot", wFootscandtlslist.get(i));
					String footmold="未知";
		    		// Type codes 1 to 5 map to arch labels; any other code keeps "未知".
		    		if(wFootscandtlslist.get(i).getType().intValue()==1) {
		    			footmold="高弓足";
		    		}else if(wFootscandtlslist.get(i).getType().intValue()==2) {
		    			footmold="正常足";
		    		}else if(wFootscandtlslist.get(i).getType().intValue()==3) {
		    			footmold="略微扁平";
		    		}else if(wFootscandtlslist.get(i).getType().intValue()==4) {
		    			footmold="轻度扁平";
		    		}else if(wFootscandtlslist.get(i).getType().intValue()==5) {
		    			footmold="中度扁平";
		    		} 
		    		map.put("leftmold", footmold);
		    		// The toe-shape label comes only from the left-foot row's digit code (1 to 3);
		    		// without a matching left row foottype stays "未知".
		    		if(wFootscandtlslist.get(i).getDigit().intValue()==1) {
		    			foottype="埃及脚";
		    		}else if(wFootscandtlslist.get(i).getDigit().intValue()==2) {
		    			foottype="罗马脚";
		    		}else if(wFootscandtlslist.get(i).getDigit().intValue()==3) {
		    			foottype="希腊脚";
		    		}
				}else {
					map.put("rightfoot", wFootscandtlslist.get(i));
					String footmold="未知";
		    		if(wFootscandtlslist.get(i).getType().intValue()==1) {
		    			footmold="高弓足";
		    		}else if(wFootscandtlslist.get(i).getType().intValue()==2) {
		    			footmold="正常足";
		    		}else if(wFootscandtlslist.get(i).getType().intValue()==3) {
		    			footmold="略微扁平";
		    		}else if(wFootscandtlslist.get(i).getType().intValue()==4) {
		    			footmold="轻度扁平";
		    		}else if(wFootscandtlslist.get(i).getType().intValue()==5) {
		    			footmold="中度扁平";
		    		} 
		    		map.put("rightmold", footmold);
				}
			}
    		map.put("foottype", foottype);
    		
    		// Only the first size row's Size value is shown; the empty string is used when the
    		// scan has none.
    		String footsize="";
    		WFootsizeExample wFootsizeExample=new WFootsizeExample();
    		wFootsizeExample.createCriteria().andFootscanidEqualTo(wFootscan.getFootscanid());
    		List<WFootsize> wFootsizeslist=wFootsizeMapper.selectByExample(wFootsizeExample);
    		if(wFootsizeslist!=null && wFootsizeslist.size()>0) {
    			footsize=wFootsizeslist.get(0).getSize();
    		}
    		map.put("footsize", footsize);
    		
    		// SMS is sent only for a scan found through footid and just bound to the member; it
    		// runs on its own thread so the page does not wait, and a failure to start it is
    		// printed without affecting the page.
    		if(suixing_flag) {
        		//发送扫描连接短信
    			try {
    				sendFootMobileThread cThread = new sendFootMobileThread();
                	cThread.setOpenid(footid);
                	cThread.setMobile(wFootscan.getMobile());
                	cThread.setKey(key);
                	Thread t = new Thread(cThread);
                	t.start();
                	
    			}catch (Exception e) { 
    				e.printStackTrace();
    			}
    		}
    	} 
        return new ModelAndView("footscan/footdata",map);
    }
    
    
    /**
     * Inner, non-static class so run can use the controller's injected services; fields are set
     * through the setters before the thread starts.
     */
    public class sendFootMobileThread implements Runnable {
		private String openid;
		private String mobile;
		private String key;
		public String getOpenid() {
			return openid;
		}
		public void setOpenid(String openid) {
			this.openid = openid;
		}
		public String getMobile() {
			return mobile;
		}
		public void setMobile(String mobile) {
			this.mobile = mobile;
		}
		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
		@Override
		public void run() {
			// Does nothing when key is null or empty; otherwise the apply record with that key
			// supplies the id and key passed to sendFootMobile along with openid and mobile.
			if(key!=null && !"".equals(key)) {
				WApply wApply=iwApplyService.selectByPrimaryKey(key);
				footscanService.sendFootMobile(wApply.getApplyid(), wApply.getApplykey(), openid, mobile);
			}
			
		}
    	
    }
    
    
    /**
     * 足寸扫描跳转
     */
    @RequestMapping("/{openid}/{key}/jump")
    public ModelAndView jump(HttpServletRequest request, @PathVariable String openid,@PathVariable String key) {
        // Default target is the mall login page on the current scheme and host; the port is
        // appended unless it is 80.
        String url = request.getScheme() + "://" + request.getServerName() + (request.getServerPort() == 80 ? ""
                : ":" + request.getServerPort()) + request.getContextPath() + "/mall/login.html";
        Vip vip=(Vip)request.getSession().getAttribute("vip");
        
        // A logged-in member goes straight to footdata, with the path openid as footid so that
        // page binds the scan.
        if(vip!=null) {
        	url = request.getScheme() + "://" + request.getServerName() + (request.getServerPort() == 80 ? ""
                    : ":" + request.getServerPort()) + request.getContextPath() + "/api/footdata.html?footid="+openid+"&key="+key;
        }else {
        	String  ua = request.getHeader("user-agent");  
        	// In a MicroMessenger browser without a member, the redirect goes to WeChat OAuth with
        	// key in the callback path and openid as the state.
        	if (ua != null && ua.indexOf("MicroMessenger") > -1) {
        		List<Short> configidlist=new ArrayList<Short>();
				configidlist.add((short)6);
				configidlist.add((short)69);
				WConfigExample example=new WConfigExample();
				example.createCriteria().andConfigidIn(configidlist);
				example.setOrderByClause(" ConfigID ASC");
				List<WConfig> wConfigslist=iwConfigService.selectByExample(example);
				String appid="";
				String domainurl="";
				for (int i = 0; i < wConfigslist.size(); i++) {
					if(wConfigslist.get(i).getConfigid().shortValue()==6) {
						appid=wConfigslist.get(i).getItemvalue();
					}
					if(wConfigslist.get(i).getConfigid().shortValue()==69) {
						domainurl=wConfigslist.get(i).getItemvalue();
					}
				}
				String oauthurl=domainurl+"/weixinoauth/"+key+"/footscan.html";
				url="https://open.weixin.qq.com/connect/oauth2/authorize?appid=APPID&redirect_uri=REDIRECT_URI&response_type=code&scope=snsapi_base&state=STATE#wechat_redirect";
				url=url.replace("APPID", appid).replace("REDIRECT_URI", URLEncoder.encode(oauthurl)).replace("STATE", openid);
				return new ModelAndView("redirect:"+url);        		
        	}
        	// The footdata URL is kept in the session as backurl so the login flow can return to
        	// the scan.
        	String backurl=request.getScheme() + "://" + request.getServerName() + (request.getServerPort() == 80 ? ""
                    : ":" + request.getServerPort()) + request.getContextPath() + "/api/footdata.html?footid="+openid+"&key="+key;
        	request.getSession().setAttribute("backurl", Common.unescape(backurl));
        	
            String departmentid="";
        	// The department comes from the first scan with this openid: its deviceid is matched
        	// against an active department code (stopflag false). Lookup errors are printed and
        	// leave departmentid empty, so the redirect still happens.
        	try {
        		WFootscanExample wFootscanExample=new WFootscanExample();
        		wFootscanExample.createCriteria().andOpenidEqualTo(openid);
        		List<WFootscan> wFootscanslist=footscanService.selectByExample(wFootscanExample);
        		if(wFootscanslist!=null && wFootscanslist.size()>0 ) {
        			DepartmentExample departmentExample=new DepartmentExample();
        			departmentExample.createCriteria().andCodeEqualTo(wFootscanslist.get(0).getDeviceid()).andStopflagEqualTo(false);
        			List<Department> departmentslist=iDepartmentService.selectByExample(departmentExample);
        			if(departmentslist!=null && departmentslist.size()>0) {
        				departmentid=departmentslist.get(0).getDepartmentid();
        			}
        		}
        	}catch (Exception e) {
				e.printStackTrace();
			}
            // Parameters are appended to the login URL, for example
            // .../mall/login.html?footid=abc&key=k1&departmentid=D1&backurl=...; departmentid is
            // omitted when none was found.
            if(departmentid!=null && !"".equals(departmentid)) {
            	url = url+"?footid="+openid+"&key="+key+"&departmentid="+departmentid+"&backurl="+Common.unescape(backurl);
            	
            }else {
            	url = url+"?footid="+openid+"&key="+key+"&backurl="+Common.unescape(backurl);
            }
        }
        return new ModelAndView("redirect:"+url); 
    }
    
    
    /**
     * 二维码生成
     */
    @RequestMapping("/footqrcode")
    @ResponseBody
	public void footqrcode(HttpServletRequest request,  HttpServletResponse response) throws Exception {
		try {
			String openid=request.getParameter("openid");
			String key=request.getParameter("key");
			// The QR encodes the jump URL on the base address from config row 69, built from the
			// openid and key query parameters.
			WConfig wConfig=iwConfigService.selectByPrimaryKey((short)69);
			String url=wConfig.getItemvalue()+"/api/"+openid+"/"+key+"/jump.html";
			
		    // Headers make the browser save the image as barcode.jpg and stop it from caching it.
		    response.addHeader("Content-Disposition", "attachment;filename=barcode.jpg");    
            response.setHeader("Pragma", "No-cache");    
            response.setHeader("Cache-Control", "No-cache");    
            response.setDateHeader("Expires", 0);    
            response.setContentType("image/jpeg");
            // The QR is 400 by 400 with no quiet-zone margin, ISO-8859-1 byte encoding and error
            // correction level H; the image is written straight to the response stream.
            int imgsqu = 400;
            Map hints = new HashMap();     
            hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");//二维码采用何种编码来转化为字节   
            hints.put(EncodeHintType.MARGIN, 0);//二维码边的空白宽度   
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);//纠错等级设为最高
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();     
            BitMatrix bitMatrix = multiFormatWriter.encode(url, BarcodeFormat.QR_CODE, imgsqu, imgsqu, hints);     
            BufferedImage image = MatrixToImageWriter.toBufferedImage(bitMatrix);
      
            ImageIO.write(image, "JPEG", response.getOutputStream());    
		} catch (Exception e) {
			// Errors are only printed; the client receives whatever was written before the
			// failure.
			e.getMessage();
			e.printStackTrace();
		}
	}
    
    /**
     * 上传购物车
     */
    @RequestMapping(value="/uploadcart")
    @ResponseBody
    public JsonMessage uploadcart(HttpServletRequest request,@RequestBody Map<String, Object> map) {
        try {
        	// The caller's address is added to the request body map under "remortip" before the
        	// cart service handles it.
        	map.put("remortip", Common.getRemoteIP(request));
            return cartService.uploadcart(map);
        } catch (Exception e) {
            // Any exception from the cart service becomes code "13" with a generic error message,
            // not an error status.
            JsonMessage jsonMessage = new JsonMessage();
            jsonMessage.setCode("13");
            jsonMessage.setMessage("其他错误");
            return jsonMessage; 
        }
    }
    
    @RequestMapping(value = "/getgoodsdtl")
    @ResponseBody
    public JsonMessage getgoodsdtl(HttpServletRequest request) {
        // Request parameters and the caller's address are passed to the goods service; exceptions
        // are not caught here.
        Map<String, Object> map = Common.getParameterStringMap(request);
        map.put("remortip", Common.getRemoteIP(request));
        return goodsService.getgoodsdtl(map);
    }
    
    
    /**
     * 进入定制模块
     */
    @RequestMapping("/customized")
    public ModelAndView customized(HttpServletRequest request,HttpServletResponse response) {
    	HashMap<String, Object> map =new HashMap(); 
    	Vip vip=(Vip)request.getSession().getAttribute("vip");
    	
        // Loads config rows 6 and 69 for OAuth and the base URL, and rows 185 to 188 for the
        // company id, footsupplier, bgimg and customizedurl values used below.
        List<Short> configidlist=new ArrayList<Short>();
		configidlist.add((short)6);
		configidlist.add((short)69);
		configidlist.add((short)185);
		configidlist.add((short)186);
		configidlist.add((short)187);
		configidlist.add((short)188);
		WConfigExample example=new WConfigExample();
		example.createCriteria().andConfigidIn(configidlist);
		example.setOrderByClause(" ConfigID ASC");
		List<WConfig> wConfigslist=iwConfigService.selectByExample(example);
		String appid="";
		String domainurl="";
		String Company_ID="";
		String footsupplier="";
		String customizedurl="";
		String bgimg="";
		for (int i = 0; i < wConfigslist.size(); i++) {
			if(wConfigslist.get(i).getConfigid().shortValue()==6) {
				appid=wConfigslist.get(i).getItemvalue();
			}
			if(wConfigslist.get(i).getConfigid().shortValue()==69) {
				domainurl=wConfigslist.get(i).getItemvalue();
			}
			if(wConfigslist.get(i).getConfigid().shortValue()==185) {
				Company_ID=wConfigslist.get(i).getItemvalue();
			}
			if(wConfigslist.get(i).getConfigid().shortValue()==186) {
				footsupplier=wConfigslist.get(i).getItemvalue();
			}
			if(wConfigslist.get(i).getConfigid().shortValue()==187) {
				bgimg=wConfigslist.get(i).getItemvalue();
			} 
			if(wConfigslist.get(i).getConfigid().shortValue()==188) {
				customizedurl=wConfigslist.get(i).getItemvalue();
			} 
		}
		
		// No member: inside a MicroMessenger browser, OAuth runs once per session (skipped when
		// the session attribute customized equals "customized"); otherwise the visitor goes to
		// login with backurl set to this page.
		if(vip==null) {
			
    		
    		String customized=(String)request.getSession().getAttribute("customized");
			String ua = request.getHeader("user-agent");
			if(ua!=null && ua.indexOf("MicroMessenger")>-1 && !"customized".equals(customized)) {				
				String oauthurl=domainurl+"/weixinoauth/customized.html";
				String url="https://open.weixin.qq.com/connect/oauth2/authorize?appid=APPID&redirect_uri=REDIRECT_URI&response_type=code&scope=snsapi_base&state=STATE#wechat_redirect";
				url=url.replace("APPID", appid).replace("REDIRECT_URI", URLEncoder.encode(oauthurl)).replace("STATE", "customized");
				return new ModelAndView("redirect:"+url); 
			}
			String backurl=domainurl+"/api/customized.html";
			request.getSession().setAttribute("backurl", Common.unescape(backurl));
			String url=domainurl+"/mall/login.html?backurl="+Common.unescape(backurl);
			return new ModelAndView("redirect:"+url);
		}
		map.put("footsupplier", footsupplier);
		map.put("customizedurl", customizedurl);
		map.put("bgimg", bgimg);
		map.put("VIPID", vip.getVipid());
		
    	WFootscan wFootscan=null;
		WFootscanExample wFootscanExample=new WFootscanExample();
		wFootscanExample.createCriteria().andVipidEqualTo(vip.getVipid());
		wFootscanExample.setOrderByClause(" FootScanID desc");
		// Sizes are taken from the member's newest scan; with no scan the page renders without a
		// size value.
		List<WFootscan> wFootscanslist=footscanService.selectByExample(wFootscanExample);
		if(wFootscanslist!=null && wFootscanslist.size()>0) {
			wFootscan=wFootscanslist.get(0);
			String size="";
			WFootsizeExample wFootsizeExample=new WFootsizeExample();
    		// Stored size rows whose Size column is null count as already-fetched shoe-tree sizes,
    		// newest first.
    		wFootsizeExample.createCriteria().andFootscanidEqualTo(wFootscan.getFootscanid()).andSizeIsNull();
    		wFootsizeExample.setOrderByClause(" FootSizeID desc");
    		List<WFootsize> wFootsizeslist=wFootsizeMapper.selectByExample(wFootsizeExample);
    		if(wFootsizeslist!=null && wFootsizeslist.size()>0) {
    			for (int i = 0; i < wFootsizeslist.size(); i++) {
    				// Numbers are joined with leading underscores, then the first one is cut off;
    				// rows "39" and "38" give "_39_38", which becomes "39_38".
    				size=size+"_"+wFootsizeslist.get(i).getNumber();
				} 
    			if(size!=null && !"".equals(size)) {
    				size=size.substring(1, size.length());
    			}
				map.put("size",size);
			}else {
				// Nothing stored yet: ask the scan service for shoe trees, using the first apply
				// record, version "1.0", the scan's openid, the caller's IP and the company id.
				// The call is skipped if there is no apply record or the company id is empty.
				String ip = request.getRemoteAddr();
				List<WApply> wApplieslist=iwApplyService.selectByExample(null);
				if(wApplieslist!=null && wApplieslist.size()>0 && Company_ID!=null && !"".equals(Company_ID)) {
					WApply wApply=wApplieslist.get(0);
					JSONObject  jsonObject =footscanService.UserShoeTrees(wApply.getApplyid(), wApply.getApplykey(), "1.0", wFootscan.getOpenid(), ip, Company_ID);
				  	if(jsonObject !=null) {
				  		try {
				  			// Only a result of "1" is processed; any parse or conversion error
				  			// below is printed and leaves size unset in the model.
				  			String result =jsonObject.get("result").toString();
					  		if("1".equals(result)) {
					  			JSONArray jsonArray=jsonObject.getJSONArray("data");
					  			JSONObject maxjb=new JSONObject();
					  			int maxstar=0;
					  			// Items are walked in order as runs sharing the first character of
					  			// number; within a run, the item with the highest star above 0 is
					  			// kept, and ties keep the first one.
					  			for (int i = 0; i < jsonArray.size(); i++) {
					  				JSONObject jObject=(JSONObject)jsonArray.get(i);
					  				String number=jObject.getString("number");
					  				int star=jObject.getInt("star");
					  				String firstnumber=number.substring(0,1);
					  				
					  				if(star>maxstar) {
					  					maxstar=star;
					  					maxjb=jObject;
					  				}
					  				// A run ends at the last item or when the next item's first
					  				// character differs. For example "35" (star 2), "36" (star 4),
					  				// "40" (star 3) keeps "36" and then "40", giving "36_40".
					  				if(i==jsonArray.size()-1 || !firstnumber.equals(((JSONObject)jsonArray.get(i+1)).getString("number").substring(0,1))) {
					  					maxstar=0;
						  				if(maxjb!=null) {
						  					String shoe_tree_code = maxjb.getString("shoe_tree_code");
						  					String shoe_number = maxjb.getString("number");
						  					String length=maxjb.getString("length");
											String width=maxjb.getString("width");
											String height=maxjb.getString("height");
											String girth=maxjb.getString("girth");
											String arch_length=maxjb.getString("arch_length");
											String total =maxjb.getString("total");
											// Blank measurements default to "0" so the BigDecimal
											// and Byte conversions below accept them; a total
											// outside the byte range throws and ends the loop
											// through the catch.
											if(length==null|| "".equals(length)) {
												length="0";
											}
											if(width==null || "".equals(width)) {
												width="0";
											} 
											if(height==null || "".equals(height)) {
												height="0";
											} 
											if(girth==null || "".equals(girth)) {
												girth="0";
											} 
											if(arch_length==null || "".equals(arch_length)) {
												arch_length="0";
											} 
											if(total==null || "".equals(total)) {
												total="0";
											}  
											size=size+"_"+shoe_number;
											// Size is left unset on these rows; the cached lookup
											// above selects rows whose Size is null.
											WFootsize footsize=new WFootsize();
											footsize.setFootscanid(wFootscan.getFootscanid());
											footsize.setNumber(shoe_number);
											footsize.setShoetreecode(shoe_tree_code);
											footsize.setLength(new BigDecimal(length));
											footsize.setWidth(new BigDecimal(width));
											footsize.setHeight(new BigDecimal(height));
											footsize.setGirth(new BigDecimal(girth));
											footsize.setArchlength(new BigDecimal(arch_length));
											footsize.setTotal(Byte.valueOf(total));
											footsize.setStar(maxjb.getString("star"));
											wFootsizeMapper.insertSelective(footsize);
											// Clearing the kept item lets the next run start its
											// own selection.
											maxjb=null;
						  				}
					  				}
						  			
								}
					  			// Drops the leading underscore added by the first appended number.
					  			if(size!=null && !"".equals(size)) {
					  				size=size.substring(1, size.length());
					  			}
								map.put("size",size);
					  		}
				  		}catch (Exception e) {
				  			e.printStackTrace();
						}
				  		
				  	}
				}
			}
		}
		return new ModelAndView("footscan/customized",map);
    }
    

}
