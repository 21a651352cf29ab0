/*
 * Admin pages and actions for automatic chat replies. The follow and acquiesce pages each load one
 * reply by type code (2 and 1), and the keyword page loads the keyword list. Each page also gets
 * the rights that the session user's role holds for module 707, and the follow, acquiesce and edit
 * pages also get the kind-1 graphic list. savereply maps the form's type and kind onto one
 * WAutoreply, then updates it when an id is given or inserts it otherwise. For image replies,
 * uploadwechatphoto uploads the picture through WechatService and keeps the returned media id in
 * the text field. The save and delete actions answer with the plain strings succ or fail.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.data.entity.WAutoreply;
import com.telmedor.ws.data.entity.WAutoreplyExample;
import com.telmedor.ws.data.entity.WMap;
import com.telmedor.ws.data.entity.WMapExample;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IWAutoReplyService;
import com.telmedor.ws.service.IWMapService;
import com.telmedor.ws.service.impl.RoleRightService;
import com.telmedor.ws.service.impl.WechatService;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 自动消息接口
 */

@Controller
@RequestMapping("/autoreply")
public class AutoReplyController {
	@Autowired
	RoleRightService rightservice;
	@Autowired
	IWMapService iwMapService;// 图文
	@Autowired
	IWAutoReplyService iwAutoReplyService;// 自动消息
	@Autowired
	WechatService wechatService;

	/**
	 * 跳转--关注自动回复页面
	 * 
	 * @param request
	 * @return
	 */
	@RequestMapping("/follow")
	public ModelAndView follow(HttpServletRequest request) {
		// The session must hold a user; without one, getRoleid throws before any data is loaded.
		WUser user = (WUser) request.getSession().getAttribute("user");// 用户信息
		List<String> rights = rightservice.selectDtlOperatingID(user.getRoleid(), 707);
		HashMap<String, Object> map = new HashMap<>();
		map.put("rights", rights);
		// 获取图文列表
		WMapExample example = new WMapExample();
		example.createCriteria().andKindEqualTo((byte) 1);
		List<WMap> maps = iwMapService.selectByExample(example);
		map.put("maps", maps);
		// 关注自动回复
		WAutoreply autoreply = null;
		WAutoreplyExample autoreplyExample = new WAutoreplyExample();
		autoreplyExample.createCriteria().andTypeEqualTo((byte) 2);
		// Only the first type-2 row is used. With none, the view receives a null autoreply.
		List<WAutoreply> autoreplies = iwAutoReplyService.selectByExample(autoreplyExample);
		if (autoreplies.size() > 0) {
			autoreply = autoreplies.get(0);
		}
		map.put("autoreply", autoreply);
		return new ModelAndView("autoreply/follow", map);
	}

	/**
	 * 跳转--默认自动回复页面
	 * 
	 * @param request
	 * @return
	 */
	@RequestMapping("/acquiesce")
	public ModelAndView acquiesce(HttpServletRequest request) {
		WUser user = (WUser) request.getSession().getAttribute("user");// 用户信息
		List<String> rights = rightservice.selectDtlOperatingID(user.getRoleid(), 707);
		HashMap<String, Object> map = new HashMap<>();
		map.put("rights", rights);
		// 获取图文列表
		WMapExample example = new WMapExample();
		example.createCriteria().andKindEqualTo((byte) 1);
		List<WMap> maps = iwMapService.selectByExample(example);
		map.put("maps", maps);
		// 默认自动回复
		WAutoreply autoreply = null;
		WAutoreplyExample autoreplyExample = new WAutoreplyExample();
		// This is the same lookup as follow but for type 1; any extra rows are ignored.
		autoreplyExample.createCriteria().andTypeEqualTo((byte) 1);
		List<WAutoreply> autoreplies = iwAutoReplyService.selectByExample(autoreplyExample);
		if (autoreplies.size() > 0) {
			autoreply = autoreplies.get(0);
		}
		map.put("autoreply", autoreply);
		return new ModelAndView("autoreply/acquiesce", map);
	}

	/**
	 * 跳转--关键词自动回复页面
	 * 
	 * @param request
	 * @return
	 */
	@RequestMapping("/keyword")
	public ModelAndView keyword(HttpServletRequest request) {
		WUser user = (WUser) request.getSession().getAttribute("user");// 用户信息
		// Two right lists for module 707 go to the view, one from selectOperatingID and one from
		// selectDtlOperatingID, plus rights2, the size of the second list.
		List<String> rights = rightservice.selectOperatingID(user.getRoleid(), 707);
		HashMap<String, Object> map = new HashMap<>();
		map.put("rights", rights);
		List<String> rights1 = rightservice.selectDtlOperatingID(user.getRoleid(), 707);// 操作id
		map.put("rights1", rights1);
		int rights2 = rights1.size();
		map.put("rights2", rights2);
		// 获取关键词列表
		List<LinkedHashMap<String, Object>> keywordslist = iwAutoReplyService.kewordslist();
		map.put("keywordslist", keywordslist);
		return new ModelAndView("autoreply/keyword", map);
	}

	/**
	 * 跳转--关键词自动回复页面 编辑添加子页面
	 * 
	 * @param request
	 * @return
	 */
	@RequestMapping("/keywordsedit")
	public ModelAndView keywordsedit(HttpServletRequest request) {
		// parmString carries the reply id. A non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		String autoreplyid = request.getParameter("parmString");// 自动消息id
		HashMap<String, Object> map = new HashMap<>();
		// 获取图文列表
		WMapExample example = new WMapExample();
		example.createCriteria().andKindEqualTo((byte) 1);
		// Graphics are listed newest first, by descending mapid.
		example.setOrderByClause(" mapid desc");
		List<WMap> maps = iwMapService.selectByExample(example);
		map.put("maps", maps);

		// 关键词自动回复详情
		WAutoreply autoreply = null;
		if (autoreplyid != null && !"".equals(autoreplyid)) {
			WAutoreplyExample autoreplyExample = new WAutoreplyExample();
			autoreplyExample.createCriteria().andAutoreplyidEqualTo(Integer.valueOf(autoreplyid));
			List<WAutoreply> autoreplies = iwAutoReplyService.selectByExample(autoreplyExample);
			if (autoreplies.size() > 0) {
				autoreply = autoreplies.get(0);
			}
		} else {
			// An empty id means a new reply, prefilled only with kind 1, text.
			autoreply = new WAutoreply();
			autoreply.setKind((byte) 1); // 默认文本内容
		}
		map.put("autoreply", autoreply);
		return new ModelAndView("autoreply/keywordsedit", map);
	}

	/**
	 * 保存 关注/默认/关键词自动回复
	 * 
	 * @param request
	 * @return
	 */
	@RequestMapping("/savereply")
	@ResponseBody
	public String savereply(HttpServletRequest request) {
		String result = "fail";
		String autoreplyid = request.getParameter("autoreplyid"); // 自动消息id
		String type = request.getParameter("type"); // follow:关注回复 acquiesce:默认回复 其他:关键字回复
		String kind = request.getParameter("kind"); // 消息类型（1:文本内容 2:图文内容 3:图片内容）
		String txtcontent = request.getParameter("txtcontent"); // 文本内容
		String mapid = request.getParameter("mapid"); // 图文id
		String keyword = request.getParameter("keyword"); // 关键词
		String imageurl = request.getParameter("imageurl"); // 图片内容
		try {
			WAutoreply autoreply = new WAutoreply();
			// 自动回复类型
			if ("follow".equals(type)) {
				autoreply.setType((byte) 2);
			} else if ("acquiesce".equals(type)) {
				autoreply.setType((byte) 1);
			} else {
				autoreply.setType((byte) 3);
				autoreply.setKeyword(keyword);// 设置关键词
			}
			// A missing or non-numeric kind throws here and ends as fail. Kind 1 keeps the text,
			// and kind 3 keeps the image, each with mapid 0. Any other kind needs a numeric mapid.
			autoreply.setKind(Byte.valueOf(kind)); // 设置消息类型
			if ("1".equals(kind)) {// 文本内容
				autoreply.setTxtcontent(txtcontent);// 设置文本内容
				autoreply.setMapid((short) 0);
			} else if ("3".equals(kind)) {// 图片内容
				autoreply.setImageurl(imageurl);// 设置图片地址
				autoreply.setMapid((short) 0);
				// This runs after imageurl is set and before the save, so any media id it puts in
				// txtcontent is stored with the record.
				uploadwechatphoto(autoreply);
			} else { // 图文内容
				autoreply.setMapid(Short.valueOf(mapid));// 设置图文id
				autoreply.setTxtcontent(txtcontent);// 设置文本内容
			}
			// With an id, only the set fields of that row change. Without one, a new row is
			// inserted, so a follow or default save without an id adds another row of that type.
			if (autoreplyid != null && !"".equals(autoreplyid)) { // 修改
				autoreply.setAutoreplyid(Integer.valueOf(autoreplyid));
				iwAutoReplyService.updateByPrimaryKeySelective(autoreply);
			} else { // 添加
				iwAutoReplyService.insertSelective(autoreply);
			}
			result = "succ";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void uploadwechatphoto(WAutoreply autoreply) {
		WAutoreply old_autoreply = new WAutoreply();
		// For a new reply the compared object stays empty with a null imageurl, so any non-null
		// new URL counts as changed and is uploaded.
		if (autoreply.getAutoreplyid() != null && !"".equals(autoreply.getAutoreplyid())) {
			old_autoreply = iwAutoReplyService.selectByPrimaryKey(autoreply.getAutoreplyid());
		}

		// If the stored image URL is unchanged, no upload happens and txtcontent keeps whatever
		// the caller set.
		if (!autoreply.getImageurl().equals(old_autoreply.getImageurl())) {
			// 把上传图片的media_id 保存代替content
			String media_id = wechatService.wximgupload(autoreply.getImageurl(), "1");
			// A null or blank media id leaves txtcontent as it was; for a save from savereply,
			// kind 3 leaves it unset.
			if (media_id != null && !"".equals(media_id.trim())) {
				autoreply.setTxtcontent(media_id.trim());
			}
		}
	}

	/**
	 * 删除 关键词自动消息
	 * 
	 * @param request
	 * @return
	 */
	@RequestMapping("/delkeywords")
	@ResponseBody
	public String delkeywords(HttpServletRequest request) {
		String result = "fail";
		String autoreplyid = request.getParameter("autoreplyid"); // 自动消息id
		try {
			// A missing or non-numeric id throws and gives fail. The delete does not check the
			// reply's type.
			iwAutoReplyService.deleteByPrimaryKey(Integer.valueOf(autoreplyid));
			result = "succ";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
