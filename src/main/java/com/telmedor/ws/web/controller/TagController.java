/*
 * Serves the admin pages and AJAX endpoints for labels kept in one table and told apart by a
 * numeric label type. Each listing handler reads the session user's role and fetches that role's
 * operation IDs for a menu ID. It then loads the labels of one type, sorted by ShowIndex, and
 * renders a view under "tag/". The two save endpoints take a JSON array of label rows: a row whose
 * labelid contains "new" is inserted under an ID from DBUtil, and any other row is updated. deltag
 * refuses to delete a label still linked to goods or members, and adjustshowset hands reordering
 * to the label service.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WGoodslabelExample;
import com.telmedor.ws.data.entity.WGoodslabelKey;
import com.telmedor.ws.data.entity.WLabel;
import com.telmedor.ws.data.entity.WLabelExample;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.data.entity.WViplabelExample;
import com.telmedor.ws.data.entity.WViplabelKey;
import com.telmedor.ws.service.IWGoodsLabelService;
import com.telmedor.ws.service.IWLabelService;
import com.telmedor.ws.service.IWVipLabelService;
import com.telmedor.ws.service.IWechatService;
import com.telmedor.ws.service.impl.RoleRightService;
import com.telmedor.ws.util.DBUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * Every handler below is reached as /tag/<mapping>, and savetag as /tag/<type>/savetag.
 */
@RequestMapping("/tag")
@Controller
public class TagController {
	
	/**
	 * Supplies the operation IDs a role may use on a given menu; the listing pages put them into
	 * the model as "rights".
	 */
	@Autowired
	RoleRightService rightservice;
	@Autowired
	IWechatService iWechatService;	
	@Autowired
	IWLabelService iwLabelService;
	/**
	 * Used here only to generate a new LabelID when a save endpoint meets a row marked "new".
	 */
	@Autowired
	DBUtil dbUtil;
	/**
	 * Goods-label links, read by deltag to block deletion of a label still attached to goods.
	 */
	@Autowired
	IWGoodsLabelService iwGoodsLabelService;
	/**
	 * Member-label links, read by deltag for every delete whose type is neither "property" nor
	 * "commodity".
	 */
	@Autowired
	IWVipLabelService iwVipLabelService;
	
	@RequestMapping("/grouptags")
	public ModelAndView grouptags(HttpServletRequest request)
	{
		// Requires a logged-in session: without a "user" attribute, the getRoleid call below
		// throws NullPointerException.
		WUser user=(WUser) request.getSession().getAttribute("user");
		List<String> rights= rightservice.selectOperatingID(user.getRoleid(), 605);				
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("rights", rights);
		
		WLabelExample example=new WLabelExample();
		// Type 1 labels are the ones written by /tag/group/savetag.
		example.createCriteria().andLabeltypeEqualTo((byte)1);
		// Sorts by the indexid value that the save endpoints store as ShowIndex.
		example.setOrderByClause(" ShowIndex asc");
		List<WLabel> list = iwLabelService.selectByExample(example);
		map.put("labels", list);
		return new ModelAndView("tag/grouptags",map);
	}
	
	@RequestMapping("/propertytags")
	public ModelAndView propertytags(HttpServletRequest request)
	{
		WUser user=(WUser) request.getSession().getAttribute("user");
		// This page asks for menu ID 206, while the other listing pages here ask for 605.
		List<String> rights= rightservice.selectOperatingID(user.getRoleid(), 206);				
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("rights", rights);
		
		WLabelExample example=new WLabelExample();
		// Type 2 is also loaded by commoditytags, and savetag falls back to it for any
		// unrecognised type.
		example.createCriteria().andLabeltypeEqualTo((byte)2);
		example.setOrderByClause(" ShowIndex asc");
		List<WLabel> labels = iwLabelService.selectByExample(example);
		map.put("labels", labels);
		return new ModelAndView("tag/propertytags",map);
	}
	
	@RequestMapping("/subgrouptags")
	public ModelAndView subgrouptags(HttpServletRequest request)
	{
		WUser user=(WUser) request.getSession().getAttribute("user");
		List<String> rights= rightservice.selectOperatingID(user.getRoleid(), 605);				
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("rights", rights);
		
		WLabelExample example=new WLabelExample();
		// Type 3 labels are written only by savesubgrouptag, which also stores last-buy, buy-count
		// and buy-money bounds.
		example.createCriteria().andLabeltypeEqualTo((byte)3);
		example.setOrderByClause(" ShowIndex asc");
		List<WLabel> labels = iwLabelService.selectByExample(example);
		map.put("labels", labels);
		return new ModelAndView("tag/subgrouptags",map);
	}
	
	@RequestMapping("/shoppingtags")
	public ModelAndView shoppingtags(HttpServletRequest request)
	{
		WUser user=(WUser) request.getSession().getAttribute("user");
		List<String> rights= rightservice.selectOperatingID(user.getRoleid(), 605);				
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("rights", rights);
		
		WLabelExample example=new WLabelExample();
		// Type 4 matches savetag's "shopping" path segment.
		example.createCriteria().andLabeltypeEqualTo((byte)4);
		example.setOrderByClause(" ShowIndex asc");
		List<WLabel> labels = iwLabelService.selectByExample(example);
		map.put("labels", labels);
		return new ModelAndView("tag/shoppingtags",map);
	}
	
	@RequestMapping("/worktags")
	public ModelAndView worktags(HttpServletRequest request)
	{
		WUser user=(WUser) request.getSession().getAttribute("user");
		List<String> rights= rightservice.selectOperatingID(user.getRoleid(), 605);				
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("rights", rights);
		
		WLabelExample example=new WLabelExample();
		// Type 5 matches savetag's "work" path segment.
		example.createCriteria().andLabeltypeEqualTo((byte)5);
		example.setOrderByClause(" ShowIndex asc");
		List<WLabel> labels = iwLabelService.selectByExample(example);
		map.put("labels", labels);
		return new ModelAndView("tag/worktags",map);
	}
	
	
	@RequestMapping("/familytags")
	public ModelAndView familytags(HttpServletRequest request)
	{
		WUser user=(WUser) request.getSession().getAttribute("user");
		List<String> rights= rightservice.selectOperatingID(user.getRoleid(), 605);				
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("rights", rights);
		
		WLabelExample example=new WLabelExample();
		// Type 6 matches savetag's "family" path segment.
		example.createCriteria().andLabeltypeEqualTo((byte)6);
		example.setOrderByClause(" ShowIndex asc");
		List<WLabel> labels = iwLabelService.selectByExample(example);
		map.put("labels", labels);
		return new ModelAndView("tag/familytags",map);
	}
	
	@RequestMapping("/interesttags")
	public ModelAndView interesttags(HttpServletRequest request)
	{
		WUser user=(WUser) request.getSession().getAttribute("user");
		List<String> rights= rightservice.selectOperatingID(user.getRoleid(), 605);				
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("rights", rights);
		
		WLabelExample example=new WLabelExample();
		// Type 7 matches savetag's "interest" path segment.
		example.createCriteria().andLabeltypeEqualTo((byte)7);
		example.setOrderByClause(" ShowIndex asc");
		List<WLabel> labels = iwLabelService.selectByExample(example);
		map.put("labels", labels);
		return new ModelAndView("tag/interesttags",map);
	}
	
	@RequestMapping("/commoditytags")
	public ModelAndView commoditytags(HttpServletRequest request)
	{
		WUser user=(WUser) request.getSession().getAttribute("user");
		List<String> rights= rightservice.selectOperatingID(user.getRoleid(), 605);				
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("rights", rights);
		
		WLabelExample example=new WLabelExample();
		// Same type 2 as propertytags, so both pages list the same rows.
		example.createCriteria().andLabeltypeEqualTo((byte)2);
		example.setOrderByClause(" ShowIndex asc");
		List<WLabel> labels = iwLabelService.selectByExample(example);
		map.put("labels", labels);
		return new ModelAndView("tag/commoditytags",map);
	}
	
	
	@RequestMapping("/birthtags")
	public ModelAndView birthtags(HttpServletRequest request)
	{
		WUser user=(WUser) request.getSession().getAttribute("user");
		List<String> rights= rightservice.selectOperatingID(user.getRoleid(), 605);				
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("rights", rights);
		
		WLabelExample example=new WLabelExample();
		// Type 8 labels come from /tag/birth/savetag, which also sets the minlastbuy and
		// maxlastbuy bounds.
		example.createCriteria().andLabeltypeEqualTo((byte)8);
		example.setOrderByClause(" ShowIndex asc");
		List<WLabel> labels = iwLabelService.selectByExample(example);
		map.put("labels", labels);
		return new ModelAndView("tag/birthtags",map);
	}
	
	@RequestMapping("/managetags")
	public ModelAndView managetags(HttpServletRequest request)
	{
		WUser user=(WUser) request.getSession().getAttribute("user");
		List<String> rights= rightservice.selectOperatingID(user.getRoleid(), 605);				
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("rights", rights);
		
		WLabelExample example=new WLabelExample();
		// Type 9 matches savetag's "manage" path segment.
		example.createCriteria().andLabeltypeEqualTo((byte)9);
		example.setOrderByClause(" ShowIndex asc");
		List<WLabel> labels = iwLabelService.selectByExample(example);
		map.put("labels", labels);
		return new ModelAndView("tag/managetags",map);
	}
	
	@RequestMapping("/atvtags")
	public ModelAndView atvtags(HttpServletRequest request)
	{
		WUser user=(WUser) request.getSession().getAttribute("user");
		List<String> rights= rightservice.selectOperatingID(user.getRoleid(), 605);				
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("rights", rights);
		
		WLabelExample example=new WLabelExample();
		// Type 10 labels come from /tag/atv/savetag, which also stores a last-buy range.
		example.createCriteria().andLabeltypeEqualTo((byte)10);
		example.setOrderByClause(" ShowIndex asc");
		List<WLabel> labels = iwLabelService.selectByExample(example);
		map.put("labels", labels);
		return new ModelAndView("tag/atvtags",map);
	}
	
	//通用删除
	@RequestMapping("/deltag")
	@ResponseBody
	public JsonMessage deltag(HttpServletRequest request)
	{
		// Code "1" means the label was deleted. Code "0" means it is still referenced, or that
		// some step threw: a missing or non-numeric labelid, for example, makes Integer.valueOf
		// throw, and the catch below reports it.
		JsonMessage jsonMessage=new JsonMessage();
		String labelid=request.getParameter("labelid");
		String type=request.getParameter("type");
		try
		{			
			// "property" and "commodity" both check goods links. Any other type, including a
			// missing one, checks member links instead; type=group, for example, checks only
			// member links.
			if ("property".equals(type))
			{
				WGoodslabelExample wGoodslabelExample=new WGoodslabelExample();
				wGoodslabelExample.createCriteria().andLabelidEqualTo(Integer.valueOf(labelid));
				List<WGoodslabelKey> wGoodslabelKeyslist=iwGoodsLabelService.selectByExample(wGoodslabelExample);
				if (wGoodslabelKeyslist!=null && wGoodslabelKeyslist.size()>0)
				{
					jsonMessage.setCode("0");
					jsonMessage.setMessage("删除失败！已有商品使用此标签");
					return jsonMessage;
				}
			}
			else if ("commodity".equals(type))
			{
				WGoodslabelExample wGoodslabelExample=new WGoodslabelExample();
				wGoodslabelExample.createCriteria().andLabelidEqualTo(Integer.valueOf(labelid));
				List<WGoodslabelKey> wGoodslabelKeyslist=iwGoodsLabelService.selectByExample(wGoodslabelExample);
				if (wGoodslabelKeyslist!=null && wGoodslabelKeyslist.size()>0)
				{
					jsonMessage.setCode("0");
					jsonMessage.setMessage("删除失败！已有商品使用此标签");
					return jsonMessage;
				}
			}
			else
			{
				WViplabelExample wViplabelExample=new WViplabelExample();
				wViplabelExample.createCriteria().andLabelidEqualTo(Integer.valueOf(labelid));
				List<WViplabelKey> wViplabelKeys=iwVipLabelService.selectByExample(wViplabelExample);
				if (wViplabelKeys!=null && wViplabelKeys.size()>0)
				{
					jsonMessage.setCode("0");
					jsonMessage.setMessage("删除失败！已有会员使用此标签");
					return jsonMessage;
				}
			}
			// Reached only when the chosen link check found no rows; links of the other kind are
			// not checked before the row is removed by primary key.
			iwLabelService.deleteByPrimaryKey(Integer.valueOf(labelid));
			jsonMessage.setCode("1");
			jsonMessage.setMessage("删除成功！");			
		}
		catch(Exception e)
		{
			// The exception is dropped, so the caller sees only a generic failure message.
			jsonMessage.setCode("0");
			jsonMessage.setMessage("删除失败！");
		}
		return jsonMessage;
	}
	
	//通用保存标签
	@RequestMapping("/{type}/savetag")
	@ResponseBody
	public String savetag(HttpServletRequest request,@PathVariable  String type)
	{
		// Stays "fail" if any row throws; processing stops at that row, and later rows are never
		// reached.
		String result="fail";
		try
		{
			// Expects a parameter such as
			// {"json":[{"labelid":"new1","labelname":"A","color":"#f00","indexid":"3"}]}; the
			// birth and atv types also need minlastbuy and maxlastbuy in each row.
			String json=request.getParameter("json");
			JSONObject jsonObject=JSONObject.fromObject(json);
			JSONArray jsonArray=jsonObject.getJSONArray("json");			
			for(int i=0;i<jsonArray.size();i++)
			{
				JSONObject jsonobj=jsonArray.getJSONObject(i);
				WLabel wLabel=new WLabel();
				
				// Maps the path segment to a label type: group 1, commodity 2, shopping 4, work 5,
				// family 6, interest 7, birth 8, manage 9, atv 10. Anything else, "property"
				// included, becomes 2.
				if ("group".equals(type))
				{
					wLabel.setLabeltype((byte)1);					
				}
				else if ("shopping".equals(type))
				{
					wLabel.setLabeltype((byte)4);
				}
				else if ("work".equals(type))
				{
					wLabel.setLabeltype((byte)5);
				}
				else if ("family".equals(type))
				{
					wLabel.setLabeltype((byte)6);
				}
				else if ("interest".equals(type))
				{
					wLabel.setLabeltype((byte)7);
				}
				else if ("commodity".equals(type))
				{
					wLabel.setLabeltype((byte)2);
				}
				else if ("birth".equals(type))
				{
					wLabel.setLabeltype((byte)8);
					// Short.valueOf accepts only -32768..32767 and throws on blank text, which
					// fails the whole request; "400" becomes 400.
					wLabel.setMinlastbuy(Short.valueOf(jsonobj.get("minlastbuy").toString().trim()));
					wLabel.setMaxlastbuy(Short.valueOf(jsonobj.get("maxlastbuy").toString().trim()));
				}
				else if ("manage".equals(type))
				{
					wLabel.setLabeltype((byte)9);
				}
				else if ("atv".equals(type))
				{
					wLabel.setMinlastbuy(Short.valueOf(jsonobj.get("minlastbuy").toString().trim()));
					wLabel.setMaxlastbuy(Short.valueOf(jsonobj.get("maxlastbuy").toString().trim()));
					wLabel.setLabeltype((byte)10);					
				}
				else
				{
					wLabel.setLabeltype((byte)2);	
				}				
				// Only labelname is trimmed; color and indexid are used as sent.
				wLabel.setLabelname(jsonobj.get("labelname").toString().trim());
				wLabel.setColor(jsonobj.get("color").toString());
				// indexid must parse as a short. It becomes ShowIndex, which sets the order on the
				// listing pages.
				wLabel.setShowindex(Short.valueOf(jsonobj.get("indexid").toString()));
				
				// A labelid containing "new", such as "new3", marks an insert and gets a fresh ID.
				// Any other value must parse as an integer and selects the row to update.
				if(jsonobj.get("labelid").toString().indexOf("new")>-1)
				{
					String labelid=dbUtil.generateTableID("W_Label", "LabelID");
					wLabel.setLabelid(Integer.valueOf(labelid));					
					iwLabelService.insertSelective(wLabel);
				}
				else
				{
					wLabel.setLabelid(Integer.valueOf(jsonobj.get("labelid").toString()));
					// Existing rows go through updateByPrimaryKeySelective here, while
					// savesubgrouptag uses updateByPrimaryKey.
					iwLabelService.updateByPrimaryKeySelective(wLabel);
				}		
			}
			result="success";
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	
	@RequestMapping("/savesubgrouptag")
	@ResponseBody
	public String savesubgrouptag(HttpServletRequest request)
	{
		// On failure this returns the exception's message rather than "fail", so the caller can
		// show why the save stopped.
		String result="fail";
		try
		{
			String json=request.getParameter("json");
			JSONObject jsonObject=JSONObject.fromObject(json);
			JSONArray jsonArray=jsonObject.getJSONArray("json");			
			for(int i=0;i<jsonArray.size();i++)
			{
				JSONObject jsonobj=jsonArray.getJSONObject(i);
				String labelname=jsonobj.get("labelname").toString().trim();
				String color=jsonobj.get("color").toString();
				// Every row must carry all eight of these keys, even when a bound is left empty.
				String minlastbuy=jsonobj.get("minlastbuy").toString();
				String maxlastbuy=jsonobj.get("maxlastbuy").toString();
				String minbuynum=jsonobj.get("minbuynum").toString();
				String maxbuynum=jsonobj.get("maxbuynum").toString();
				String minbuymoney=jsonobj.get("minbuymoney").toString();
				String maxbuymoney=jsonobj.get("maxbuymoney").toString();
				String indexid=jsonobj.get("indexid").toString();
				WLabel wLabel=new WLabel();
				// Always type 3, whatever the request contains.
				wLabel.setLabeltype((byte)3);
				wLabel.setLabelname(labelname);
				wLabel.setColor(color);
				wLabel.setShowindex(Short.valueOf(indexid));
				
				// An empty string leaves that bound unset (null). A value is parsed instead:
				// minlastbuy "30" becomes 30, and minbuymoney "99.5" becomes BigDecimal 99.5.
				if (minlastbuy!=null && !"".equals(minlastbuy))
				{
					wLabel.setMinlastbuy(Short.valueOf(minlastbuy));
				}
				else
				{
					wLabel.setMinlastbuy(null);
				}
				
				if (maxlastbuy!=null && !"".equals(maxlastbuy))
				{
					wLabel.setMaxlastbuy(Short.valueOf(maxlastbuy));
				}
				else
				{
					wLabel.setMaxlastbuy(null);
				}
				
				if (minbuynum!=null && !"".equals(minbuynum))
				{
					wLabel.setMinbuynum(Short.valueOf(minbuynum));
				}
				else
				{
					wLabel.setMinbuynum(null);
				}
				
				if (maxbuynum!=null && !"".equals(maxbuynum))
				{
					wLabel.setMaxbuynum(Short.valueOf(maxbuynum));
				}
				else
				{
					wLabel.setMaxbuynum(null);
				}
				
				// Money bounds use BigDecimal, so a value such as "12.30" is stored without binary
				// rounding; text that is not a number throws and ends the request.
				if (minbuymoney!=null && !"".equals(minbuymoney))
				{
					wLabel.setMinbuymoney(new BigDecimal(minbuymoney));
				}
				else
				{
					wLabel.setMinbuymoney(null);
				}
				
				if (maxbuymoney!=null && !"".equals(maxbuymoney))
				{
					wLabel.setMaxbuymoney(new BigDecimal(maxbuymoney));
				}
				else
				{
					wLabel.setMaxbuymoney(null);
				}	
				
				// Same rule as savetag: a labelid containing "new" gets a generated ID and is
				// inserted.
				if(jsonobj.get("labelid").toString().indexOf("new")>-1)
				{
					String labelid=dbUtil.generateTableID("W_Label", "LabelID");
					wLabel.setLabelid(Integer.valueOf(labelid));					
					iwLabelService.insertSelective(wLabel);
				}
				else
				{
					wLabel.setLabelid(Integer.valueOf(jsonobj.get("labelid").toString()));
					// Updates with updateByPrimaryKey, passing the row together with any null
					// bounds set above.
					iwLabelService.updateByPrimaryKey(wLabel);
				}		
			}
			result="success";
		}
		catch(Exception e)
		{
			e.printStackTrace();
			result=e.getMessage();
		}
		return result;
	}
	
	
	@RequestMapping("/adjustshowset")
	@ResponseBody
	public JsonMessage adjustshowset(HttpServletRequest request)
	{
		// Passes the raw "showset" parameter to the label service, which owns its format. Code "1"
		// means success; code "0" carries the exception's message.
		JsonMessage jsonMessage=new JsonMessage();
		try
		{			
			String showsets=request.getParameter("showset");			
			iwLabelService.adjustShowset(showsets);		
			jsonMessage.setCode("1");
			jsonMessage.setMessage("调整成功！");	
		}
		catch(Exception ee)
		{
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());			
		}		
		return jsonMessage;
	}	
}
