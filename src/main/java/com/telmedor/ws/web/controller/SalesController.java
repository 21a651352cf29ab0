/*
 * Serves a guide's view of one goods item. It sends no-cache headers and requires a session
 * employee with a non-empty employee id. It then fills the "sales/goodsdetail" view with the goods
 * row, its images, its stock and the guide's id, each read by goodsid through the three services.
 */
package com.telmedor.ws.web.controller;

import java.net.URLEncoder;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.WGoodsimgExample;
import com.telmedor.ws.service.IWGoodsImgService;
import com.telmedor.ws.service.IWGoodsService;
import com.telmedor.ws.service.IWStoreService;

/**
 * 导购端：商品详情
 */
@Controller
@RequestMapping("/sales")
public class SalesController {

	@Autowired
	IWGoodsService iwGoodsService;

	@Autowired
	IWGoodsImgService iwGoodsImgService;

	@Autowired
	IWStoreService iwStoreService;

	//导购查看商品：图片、各颜色尺码库存，以及带导购ID的会员分享链接
	@RequestMapping("/goodsdetail")
	public ModelAndView goodsdetail(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// These three headers stop browsers and proxies from showing a stored copy, so stock and
		// the guide id are read fresh on every visit.
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		String goodsid = request.getParameter("goodsid");
		Employee employee = (Employee) request.getSession().getAttribute("employee");
		// Without a logged-in guide, the request is sent to the login page with back_url holding
		// this page. For example, goodsid=12 becomes sales%2Fgoodsdetail.html%3Fgoodsid%3D12, and
		// a missing goodsid is written as the text null.
		if (employee == null || employee.getEmployeeid() == null || "".equals(employee.getEmployeeid())) {
			return new ModelAndView("redirect:/sales/login.html?back_url="
					+ URLEncoder.encode("sales/goodsdetail.html?goodsid=" + goodsid, "UTF-8"));
		}
		WGoodsimgExample imgExample = new WGoodsimgExample();
		imgExample.createCriteria().andGoodsidEqualTo(goodsid);
		// Images come back in ascending ImgIndex order, which is the order the view receives them
		// in imgList.
		imgExample.setOrderByClause(" ImgIndex asc ");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("goods", iwGoodsService.selectByPrimaryKey(goodsid));
		map.put("imgList", iwGoodsImgService.selectByExample(imgExample));
		map.put("inventory", iwStoreService.inventory(goodsid));
		map.put("employeeid", employee.getEmployeeid());
		return new ModelAndView("sales/goodsdetail", map);
	}
}
