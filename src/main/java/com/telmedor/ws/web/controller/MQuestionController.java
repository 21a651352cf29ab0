/*
 * Serves questionnaire pages and stores a member's answers. The questionnaire entry redirects to
 * questionList, going through WeChat OAuth first when the user agent is WeChat's. questionList
 * decides from the questionnaire's status and time window what the questionnaire view shows.
 * referQuestion saves a submission at most once per member and questionnaire, and finishQuestion
 * renders the closing page. The answer-related paths read a Vip from the session attribute "vip".
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WQuestionnaire;
import com.telmedor.ws.data.entity.WVipanswer;
import com.telmedor.ws.data.entity.WVipanswerExample;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWQuestionDtlService;
import com.telmedor.ws.service.IWQuestionnaireService;
import com.telmedor.ws.service.IWVipAnswerService;
import com.telmedor.ws.util.Common;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/mquestion")
public class MQuestionController {

	@Autowired
	IWQuestionnaireService iwQuestionnaireService;
	@Autowired
	IWQuestionDtlService iwQuestionDtlService;
	@Autowired
	IWVipAnswerService iwVipAnswerService;
	@Autowired
	IWConfigService iwConfigService;
	

	/**
	 * A missing or non-numeric QtID makes Integer.valueOf throw before any view is built.
	 */
	@RequestMapping("questionList")
	public ModelAndView mquestion(HttpServletRequest request) {
		HashMap<String,Object> map = new HashMap<String,Object>();
		String QtID = request.getParameter("QtID");
		WQuestionnaire wQuestionnaire = this.iwQuestionnaireService.selectByPrimaryKey(Integer.valueOf(QtID));
		String from = request.getParameter("from");
		// Any non-empty "from" gives a preview: the questions are listed with from = "0", and the
		// status and time checks are skipped.
		if (from != null && !from.equals("")) {
			map.put("from", "0");
			map.put("wQuestionnaire", wQuestionnaire);
			map.put("questionList", this.iwQuestionDtlService.questionList(QtID));
		} else {
			// Only status 1 is open to answering; an unknown id or any other status renders with
			// status "end" and no questionnaire.
			if (wQuestionnaire != null && wQuestionnaire.getStatus() == (byte) 1) {
				Long beginTime = wQuestionnaire.getBegintime().getTime();
				Long endTime = wQuestionnaire.getEndtime().getTime();
				Long now = new Date().getTime();
				String status = "";
				// Both ends of the window are inclusive. With begin 1000 and end 2000, now = 999
				// gives "nostart", now = 2000 gives "started" and now = 2001 gives "end".
				if (now < beginTime){
					status = "nostart";
				}else if(now >= beginTime && now <= endTime){
					status = "started";
					// The started case needs a Vip in the session so it can count earlier answers;
					// answerCount lets the view tell whether this member already answered.
					Vip vip = (Vip)request.getSession().getAttribute("vip");
					WVipanswerExample example = new WVipanswerExample();
					example.createCriteria().andVipidEqualTo(vip.getVipid()).andQtidEqualTo(Integer.valueOf(QtID));
					int count = iwVipAnswerService.countByExample(example);
					map.put("answerCount", count);
					map.put("questionList", this.iwQuestionDtlService.questionList(QtID));
				}else{
					status = "end";
				}
				map.put("status",status);
				map.put("wQuestionnaire", wQuestionnaire);
			} else {
				map.put("status","end");
			}
		}
		return new ModelAndView("questionnaire/questionnaire", map);
	}
	
	@RequestMapping("questionnaire")
	public ModelAndView questionnaire(HttpServletRequest request){
		String qtid = request.getParameter("QtID");
		WConfigExample example = new WConfigExample();
		example.createCriteria().andKindEqualTo("69");
		// Takes the item value of the first config row of kind "69" as the base of the
		// questionList URL; if no row exists, get(0) throws.
		String domain = iwConfigService.selectByExample(example).get(0).getItemvalue();
		String url = domain + "/mquestion/questionList.html?QtID="+qtid;
		String ua = request.getHeader("user-agent");
		// Inside WeChat the redirect goes to the OAuth authorize page instead, with redirect_uri
		// pointing back to OAuthController.do and the config value of key 6 used as the appid.
		if(null != ua && ua.indexOf("MicroMessenger") > -1){
			String oauthurl = request.getScheme() + "://" + request.getServerName()
	        + request.getContextPath() + "/OAuthController.do";
			String appid = iwConfigService.selectByPrimaryKey(Short.valueOf("6")).getItemvalue();
			url = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=" + appid
					+ "&redirect_uri=" + URLEncoder.encode(oauthurl) + "&response_type=code&scope=snsapi_base&state="
					+ qtid + "question#wechat_redirect"; //后面拼question到时候好分辨这是一个跳转到微信的问卷
		}
		return new ModelAndView("redirect:"+url);
		
	}

	/**
	 * Returns a JSON string: "already" when answers exist, the service's result map on success, or
	 * "fail" on any exception.
	 */
	@RequestMapping("/referQuestion")
	@ResponseBody
	public String referQuestion(HttpServletRequest request,@RequestBody List<WVipanswer> wVipanswers){
		Vip vip = (Vip)request.getSession().getAttribute("vip");
		String qtid = request.getParameter("qtid");
		try {
			WVipanswerExample example = new WVipanswerExample();
			example.createCriteria().andVipidEqualTo(vip.getVipid()).andQtidEqualTo(Integer.valueOf(qtid));
			// Locks on the interned string vipid_qtid (for example "7_3"), so concurrent
			// submissions for the same member and questionnaire in this JVM run the count check
			// and insert one at a time and only the first is saved.
			synchronized ((vip.getVipid() + "_" + qtid).intern()) {
				int count = iwVipAnswerService.countByExample(example);
				if(count > 0){
					return JSON.toJSONString("already");
				}else{
					HashMap<String, Object> map = iwVipAnswerService.referQuestion(wVipanswers,vip,qtid);
					return JSON.toJSONString(map);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return JSON.toJSONString("fail");
		
	}
	
	/**
	 * Parameters go to the view as given, except that a missing ticket becomes "0" and titStr is
	 * passed through Common.unescape.
	 */
	@RequestMapping("/finishQuestion")
	public ModelAndView finishQuestion(HttpServletRequest request){
		String ticket = request.getParameter("ticket");
		String de = request.getParameter("de");
		String po = request.getParameter("po");
		String titStr = request.getParameter("titStr");
		HashMap<String, Object> map = new HashMap<String,Object>();
		map.put("ticket", ticket==null?"0":ticket);
		map.put("de", de);
		map.put("po", po);
		map.put("titStr", Common.unescape(titStr));
		return new ModelAndView("questionnaire/finishQuestion", map);
	}
	
}
