/*
 * Backs the member's size page. mysize gathers the measurements and the chosen and unchosen style
 * labels for the view. updateSize saves measurements and derives clothing and shoe sizes from the
 * size chart, and updateStyleLabel adds or removes one style label. All three read the member from
 * the "vip" session attribute, which must already be set. Sizes flow from WVipprop measurements,
 * through a WSizechart row whose ranges contain them, to a Size row whose size text is copied onto
 * the Vip record.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.data.entity.Size;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WSizechart;
import com.telmedor.ws.data.entity.WSizechartExample;
import com.telmedor.ws.data.entity.WViplabelExample;
import com.telmedor.ws.data.entity.WViplabelKey;
import com.telmedor.ws.data.entity.WVipprop;
import com.telmedor.ws.service.IWLabelService;
import com.telmedor.ws.service.IWSzieChartService;
import com.telmedor.ws.service.IWVipLabelService;
import com.telmedor.ws.service.IWVipPropService;
import com.telmedor.ws.service.impl.SizeService;
import com.telmedor.ws.service.impl.VipService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("quantitybody")
public class QuantityBodyController {
	@Autowired
	IWVipPropService iwVipPropService;
	@Autowired
	IWVipLabelService iwVipLabelService;
	@Autowired
	IWLabelService iwLabelService;
	@Autowired
	IWSzieChartService iwSzieChartService;
	@Autowired
	SizeService sizeService;
	@Autowired
	VipService vipService;


	/**
	 * 我的尺码
	 */
	@RequestMapping("/mysize")
	public ModelAndView mysize(HttpServletRequest request) {

		Vip vip = (Vip) request.getSession().getAttribute("vip");
		// 用户已经选择风格标签
		List<LinkedHashMap<String,Object>> labels = iwVipLabelService.vipLabels(vip.getVipid());
		List<String> list = new ArrayList<String>();
		for(LinkedHashMap<String,Object> map:labels){
			// Each selected label row must carry a non-null "LabelID"; the ids collected here are
			// passed to noSelectLabel to get the remaining labels.
			list.add(map.get("LabelID").toString());
		}
		// 未选风格标签
		List<LinkedHashMap<String, Object>> noselect = iwLabelService.noSelectLabel(list);
		WVipprop wVipprop = iwVipPropService.selectByPrimaryKey(vip.getVipid());

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("wVipprop",wVipprop);
		map.put("labels",labels);
		map.put("noselect",noselect);

		// wVipprop may be null for a member who has never saved measurements, since updateSize
		// inserts that row only on first save.
		return new ModelAndView("quantitybody/mysize",map);
	}
	
	/**
	 * 更新尺码属性
	 */
	@RequestMapping("/updateSize")
	@ResponseBody
	public void updateSize(HttpServletRequest request,WVipprop wVipprop) {
		Vip sessionvip = (Vip) request.getSession().getAttribute("vip");
		Vip vip = vipService.selectByPrimaryKey(sessionvip.getVipid());
		try {
			// Request parameters bind onto wVipprop, and vipid is then forced to the session
			// member's id, so the row saved is always that member's.
			wVipprop.setVipid(vip.getVipid());
			WVipprop vipprop = iwVipPropService.selectByPrimaryKey(vip.getVipid());
			if(vipprop!=null){
				// A selective update writes only the posted non-null fields, so the row is re-read
				// to get the merged measurements that drive the lookups.
				iwVipPropService.updateByPrimaryKeySelective(wVipprop);
				vipprop = iwVipPropService.selectByPrimaryKey(vip.getVipid());

				if(vipprop.getHeight() != null && !vipprop.getHeight().equals("")
					&& vipprop.getWeight() != null && !vipprop.getWeight().equals("")){
					// A type-1 row matches when height lies within height1..height2 and weight
					// within weight1..weight2, with inclusive bounds. Height 170 and weight 60
					// match a row spanning 165-175 and 55-65, and the first match gives the
					// clothing size.
					WSizechartExample wSizechartExample = new WSizechartExample();
					wSizechartExample.createCriteria()
							.andSizetypeEqualTo((byte)1)
							.andHeight1LessThanOrEqualTo(new BigDecimal(vipprop.getHeight()))
							.andHeight2GreaterThanOrEqualTo(new BigDecimal(vipprop.getHeight()))
							.andWeight1LessThanOrEqualTo(new BigDecimal(vipprop.getWeight()))
							.andWeight2GreaterThanOrEqualTo(new BigDecimal(vipprop.getWeight()));
					List<WSizechart> list = iwSzieChartService.selectByExample(wSizechartExample);
					if(list!=null && list.size()>0){
						WSizechart wSizechart = list.get(0);
						Size size = sizeService.selectByPrimaryKey(wSizechart.getSizeid());
						vip.setClothingsize(size.getSize());
					}
				}

				if(vipprop.getFootlen() != null && !vipprop.getFootlen().equals("")
						&& vipprop.getFootcycle() != null && !vipprop.getFootcycle().equals("")){
					// Shoe rows use sizetype 2 and reuse the same columns: foot length is checked
					// against height1..height2 and foot circumference against weight1..weight2.
					WSizechartExample wSizechartExample = new WSizechartExample();
					wSizechartExample.createCriteria()
							.andSizetypeEqualTo((byte)2)
							.andHeight1LessThanOrEqualTo(new BigDecimal(vipprop.getFootlen()))
							.andHeight2GreaterThanOrEqualTo(new BigDecimal(vipprop.getFootlen()))
							.andWeight1LessThanOrEqualTo(new BigDecimal(vipprop.getFootcycle()))
							.andWeight2GreaterThanOrEqualTo(new BigDecimal(vipprop.getFootcycle()));
					List<WSizechart> list = iwSzieChartService.selectByExample(wSizechartExample);
					if(list!=null && list.size()>0){
						WSizechart wSizechart = list.get(0);
						Size size = sizeService.selectByPrimaryKey(wSizechart.getSizeid());
						vip.setShoessize(size.getSize());
					}
				}
				// Saved even when neither lookup matched; the sizes that were not matched keep
				// their stored values.
				vipService.updateByPrimaryKeySelective(vip);
			}else{
				// A first save only inserts the measurements; sizes are derived on the next call,
				// once the row exists.
				iwVipPropService.insertSelective(wVipprop);

			}

		} catch (Exception e) {
			e.printStackTrace();
			// A non-numeric measurement makes new BigDecimal throw, and that error surfaces here
			// wrapped as a RuntimeException.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 更新风格标签
	 */
	@RequestMapping("/updateStyleLabel")
	@ResponseBody
	public String updateStyleLabel(HttpServletRequest request) {
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		String id = request.getParameter("id");
		String action = request.getParameter("action");
		try {
			// Action "choice" removes the member-label link, and any other value adds it. A null
			// action or a non-numeric id throws inside the try and yields "fail".
			if(action.equals("choice")){
				WViplabelKey key = new WViplabelKey();
				key.setVipid(vip.getVipid());
				key.setLabelid(Integer.valueOf(id));
				iwVipLabelService.deleteByPrimaryKey(key);
			}else{
				WViplabelExample example = new WViplabelExample();
				example.createCriteria().andVipidEqualTo(vip.getVipid()).andLabelidEqualTo(Integer.valueOf(id));
				int count = iwVipLabelService.countByExample(example);
				// The count check keeps a label from being linked twice to the same member.
				if(count==0){
					WViplabelKey key = new WViplabelKey();
					key.setVipid(vip.getVipid());
					key.setLabelid(Integer.valueOf(id));
					iwVipLabelService.insertSelective(key);
				}
			}
			// toJSONString of a plain string yields a quoted JSON string, so the body is "success"
			// with its quotes.
			return JSON.toJSONString("success");
		} catch (Exception e) {
			e.printStackTrace();
			return JSON.toJSONString("fail");
		}
	}
}
