/*
 * Serves the recharge-settings page and its JSON save and delete actions. The page handler puts
 * every WRechargeset row, the member types ordered by Grade with id "-111" left out, the gift
 * cards and the role's operation ids under right 408 into the view model. Save and delete check
 * the session "user", hand the work to IWRechargesetService, and report the outcome through
 * JsonMessage code "1" or "0". Exceptions from the service are caught and their message is
 * returned to the caller.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.ViptypeExample;
import com.telmedor.ws.data.entity.WRechargeset;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IViptypeService;
import com.telmedor.ws.service.IWRechargesetService;
import com.telmedor.ws.service.impl.RoleRightService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
*
*
*	Class Name: rechargeController
*	Description: 充值管理Controller
*
**/
@Controller
@RequestMapping("recharge")
public class rechargeController {

    @Autowired
    IWRechargesetService rechargesetService;
    @Autowired
    RoleRightService rightservice;
    @Autowired
    IViptypeService viptypeService;

    /**
     * 跳转到充值管理充值设置页面
     *@param		request
     *@return	ModelAndView
     */
    @RequestMapping("/rechargeset")
    public ModelAndView rechargeset(HttpServletRequest request) {
        Map<String,Object> map = new HashMap<String,Object>();
        // A null example selects every recharge-setting row without filtering.
        List<WRechargeset> recharge = rechargesetService.selectByExample(null);
        map.put("recharge",recharge);
        // 获取会员类型数据
        ViptypeExample example = new ViptypeExample();
        // Member type id "-111" is excluded from the list; the rest are sorted by Grade ascending.
        example.createCriteria().andViptypeidNotEqualTo("-111");
		example.setOrderByClause("Grade asc");
        List<Viptype> viptypes = viptypeService.selectByExample(example);
        map.put("viptype",viptypes);
        // Gift cards are returned as raw column maps, not as entities.
        List<HashMap<String, Object>> giftcards= rechargesetService.getGiftCards();
        map.put("giftcards",giftcards);

        // 获取按钮权限ID
        WUser user = (WUser) request.getSession().getAttribute("user");
        // The session user is read here only to fetch the role's operation ids under right id 408,
        // which the view uses for button rights.
        List<String> rights =rightservice.selectOperatingID(user.getRoleid(), 408);
        map.put("rights",rights);

        return new ModelAndView("recharge/rechargeset",map);
    }

    /**
     * 插入和更新充值设置信息
     *@param		request
     *@param		recharges 充值信息
     *@return	json
     */
    @RequestMapping("/saverechargeset")
    @ResponseBody
    public JsonMessage saverechargeset(HttpServletRequest request,@RequestBody List<WRechargeset> recharges){
        // The request body is a JSON array bound to a list of WRechargeset objects.
        JsonMessage jsonMessage = new JsonMessage();
        try{
            WUser user = (WUser) request.getSession().getAttribute("user");
            if(user==null){
                jsonMessage.setCode("0");
                jsonMessage.setMessage("请登录！");
                return jsonMessage;
            }
            // One service call saves the whole list, covering both inserts and updates, and
            // records the user's userno.
            rechargesetService.saveRechargeset(recharges,user.getUserno());
            jsonMessage.setCode("1");
            jsonMessage.setMessage("提交成功！");
        }catch (Exception ee){
            jsonMessage.setCode("0");
            // The exception's own message is returned as the error text.
            jsonMessage.setMessage(ee.getMessage());
        }
        return jsonMessage;
    }

    /**
     * 删除充值设置信息
     *@param		request
     *@return	json
     */
    @RequestMapping("/delrechargeset")
    @ResponseBody
    public JsonMessage delrechargeset(HttpServletRequest request){
        JsonMessage jsonMessage = new JsonMessage();
        try{
            // The id is passed on as the raw string, null when the parameter is missing.
            String rechargesetid=request.getParameter("rechargesetid");
            WUser user = (WUser) request.getSession().getAttribute("user");
            if(user==null){
                jsonMessage.setCode("0");
                jsonMessage.setMessage("请登录！");
                return jsonMessage;
            }
            rechargesetService.delRechargeset(rechargesetid);
            jsonMessage.setCode("1");
            jsonMessage.setMessage("删除成功！");
        }catch (Exception ee){
            jsonMessage.setCode("0");
            // The exception message is appended to the fixed failure prefix.
            jsonMessage.setMessage("删除失败！"+ee.getMessage());
        }
        return jsonMessage;
    }
}
