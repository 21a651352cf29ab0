/*
 * Handles a GET on a shared mall link: it picks which sharer to credit, stores that sharer and the
 * shared goods in the session, then redirects. Inside the WeChat browser the redirect goes to the
 * WeChat OAuth authorize page, with the app id read from config kind 6, number 1, and a state
 * naming where to land. Elsewhere it goes straight to the mall or to a goods detail page. Later
 * handlers rely on the session keys thisVip, DistributeCode, regoodsid and seckillid set here.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.data.dao.EmployeeMapper;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IWConfigService;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/AllShareController")
public class AllShareController extends HttpServlet {
	private static final long serialVersionUID = 1L;
	@Autowired
	IVipSevice iVipSevice;
	@Autowired
	IWConfigService iwConfigService;
	@Autowired
	EmployeeMapper employeeMapper;

	@RequestMapping(method = RequestMethod.GET)
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// DistributeCode is read twice. It is tested as a sharer, and it is also used as thisVip,
		// which goes into every direct URL unchanged even when the sharer is rejected. A missing
		// parameter shows up as the text null in the URL.
		String DistributeCode=request.getParameter("DistributeCode");//分享者会员ID或密钥
		String thisVip=request.getParameter("DistributeCode");
		request.getSession().setAttribute("thisVip", thisVip);//渠道编号
		String thisDistribute="";
		String parentdistribute=request.getParameter("parentdistribute");//上级分享者
		// A blank value, or the text null in any case, counts as absent. Example: for
		// DistributeCode=abc whose Vip has isdistribute true, abc is credited; if abc is unknown
		// or not a distributor, parentdistribute is credited instead, even when that is absent.
		if(DistributeCode!=null&&!DistributeCode.equals("")&&!DistributeCode.toLowerCase().equals("null")){//分享者ID不为空
			Vip vip=iVipSevice.selectByPrimaryKey(DistributeCode);
			if(vip!=null&&vip.getIsdistribute()){//分享者可以正常分享，保存分享者
				request.getSession().setAttribute("DistributeCode", DistributeCode);//保存分享者ID
				thisDistribute=DistributeCode;
			}else{
				request.getSession().setAttribute("DistributeCode", parentdistribute);//保存上级分享者ID
				thisDistribute=parentdistribute;
			}
		}else if(parentdistribute!=null&&!parentdistribute.equals("")&&!parentdistribute.toLowerCase().equals("null")){//上级分享者ID不为空
			request.getSession().setAttribute("DistributeCode", parentdistribute);//保存上级分享者ID
			thisDistribute=parentdistribute;
		}else{
			// With no usable sharer the session holds an empty string and thisDistribute stays
			// empty, so the URL carries distribute= with no value.
			request.getSession().setAttribute("DistributeCode","");//保存分享者ID
		}
		String promotionsid=request.getParameter("promotionsid");
		String goodsid=request.getParameter("goodsid");
		// This is the fallback target, the mall home, used outside WeChat when no goods id is
		// given. departmentid is 0 in every direct URL built here.
		String reurl="mall.html?vipid="+thisVip+"&distribute="+thisDistribute+"&departmentid="+0;
		if(goodsid!=null&&!goodsid.equals("")){
			request.getSession().setAttribute("regoodsid", goodsid);
		}
		// seckillid is stored under the goodsid test, so a promotionsid sent without a goodsid is
		// not kept in the session.
		if(goodsid!=null&&!goodsid.equals("")){
			request.getSession().setAttribute("seckillid", promotionsid);
		}
		// 获取用户浏览器平台
		String ua = request.getHeader("user-agent");
		if (ua != null && ua.indexOf("MicroMessenger") > -1) {// 是微信公众号请求
				String oauthurl = request.getScheme() + "://" + request.getServerName()
				+ request.getContextPath() + "/OAuthController.do";
				
				WConfigExample example1 = new WConfigExample();
				example1.createCriteria().andKindEqualTo("6").andConfignoEqualTo("1");
				// The first matching config row gives the app id. With no such row, get(0) throws
				// and no redirect is sent.
				String appid = iwConfigService.selectByExample(example1).get(0).getItemvalue();
				
				request.getSession().setAttribute("thisVip", thisVip);//渠道编号
				// The OAuth state tells the callback where to land: seckill when both goods and
				// promotion ids are given, regoods for goods alone, and remalls otherwise. The ids
				// themselves travel only through the session.
				if(goodsid!=null&&!goodsid.equals("")){
					if(promotionsid!=null&&!promotionsid.equals("")){
						reurl="https://open.weixin.qq.com/connect/oauth2/authorize?appid="+appid+"&redirect_uri="+URLEncoder.encode(oauthurl)+"&response_type=code&scope=snsapi_base&state=seckill#wechat_redirect";
					}else{
						reurl="https://open.weixin.qq.com/connect/oauth2/authorize?appid="+appid+"&redirect_uri="+URLEncoder.encode(oauthurl)+"&response_type=code&scope=snsapi_base&state=regoods#wechat_redirect";
					}
					
				}else{
					reurl="https://open.weixin.qq.com/connect/oauth2/authorize?appid="+appid+"&redirect_uri="+URLEncoder.encode(oauthurl)+"&response_type=code&scope=snsapi_base&state=remalls#wechat_redirect";
				}
		}else{
			if(goodsid!=null&&!goodsid.equals("")){
				if(promotionsid!=null&&!promotionsid.equals("")){
					reurl="mallseckill/"+goodsid+"/goodsdetail.html?promotionsid="+promotionsid+"&vipid="+thisVip+"&distribute="+thisDistribute+"&departmentid="+0;
				}else{
					// For a plain goods link, the first Employee tied to thisVip supplies salesid.
					// With none, salesid is sent empty.
					EmployeeExample employeeExample = new EmployeeExample();
					employeeExample.createCriteria().andVipidEqualTo(thisVip);
					List<Employee> emps = employeeMapper.selectByExample(employeeExample);
					String employeeid = "";
					if (emps != null && emps.size() > 0) {
						employeeid = emps.get(0).getEmployeeid();
					}
					reurl="mallgoods/"+goodsid+"/goodsdetail.html?vipid="+thisVip+"&distribute="+thisDistribute+"&departmentid="+0+"&salesid="+employeeid;
				}
			}
		}
		response.sendRedirect(reurl);
	}

}
