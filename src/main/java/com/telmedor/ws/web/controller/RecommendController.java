/*
 * Serves the member-facing referral campaign page and the endpoints it calls around WeChat member
 * cards. activities loads a promotion, labels it notstart, end or start by comparing now with its
 * begin and end times, and for a running promotion lists the members the session's Vip referred
 * inside that window. wxaddcardconfig signs card parameters, membercardlist finds the caller's
 * card code, and loginvip puts the Vip matched by the session openid into the session through
 * VipService. The session attributes "vip" and "openid" link these steps.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.data.dao.WVisitorsMapper;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WPromotions;
import com.telmedor.ws.data.entity.WPromotionsdtl;
import com.telmedor.ws.data.entity.WPromotionsdtlExample;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWDistributerService;
import com.telmedor.ws.service.IWPromotionsDtlService;
import com.telmedor.ws.service.IWPromotionsService;
import com.telmedor.ws.service.impl.VipService;
import com.telmedor.ws.service.impl.WechatService;
import com.telmedor.ws.util.CommonUtil;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.Sha1Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@RequestMapping("/recom")
@Controller
public class RecommendController {

    @Autowired
    IWPromotionsService iwPromotionsService;
    @Autowired
    IWPromotionsDtlService iwPromotionsDtlService;
    @Autowired
    IVipSevice iVipSevice;
    @Autowired
    WechatService wechatService;

    @Autowired
    IWConfigService iwConfigService;

    @Autowired
    IWDistributerService iwDistributerService;
    @Autowired
    WVisitorsMapper wVisitorsMapper;

    @Autowired
    VipService vipService;

    @Autowired
    DBUtil myBatisUtil;

    @RequestMapping("/recomActivity")
    public ModelAndView activities(HttpServletRequest request) {
        Vip vip = (Vip) request.getSession().getAttribute("vip");

        String promotionsid = request.getParameter("promotionsid");
        // promotionsid must be numeric. When no promotion is found, the model holds only a null
        // wPromotions and the raw promotionsid.
        WPromotions wPromotions = iwPromotionsService.selectByPrimaryKey(Integer.valueOf(promotionsid));
        Map map = new HashMap();


        map.put("wPromotions",wPromotions);

        if(wPromotions!=null){
            Date beginTime = wPromotions.getBegintime();
            Date endTime = wPromotions.getEndtime();
            Date now = new Date();
            // The branches are checked in order, so a time exactly equal to begin or to end counts
            // as start.
            if(now.getTime() < beginTime.getTime()){
                map.put("type","notstart");


            }else if (endTime.getTime() < now.getTime()){
                map.put("type","end");

            }else if(now.getTime() >= beginTime.getTime() && endTime.getTime() >= now.getTime()){
                map.put("type","start");
                List<Vip> vips = new ArrayList<>();
                if(vip != null){
                    VipExample example = new VipExample();
                    // Referred members are those whose recommender code equals the session Vip's
                    // code and whose begin date lies between the promotion's begin and end.
                    example.createCriteria().andRecommendercodeEqualTo(vip.getCode()).andBegindateBetween(beginTime,endTime);
                     vips = iVipSevice.selectByExample(example);
                }else{
                    //当前，判断使用卡号推荐
                    String ua = request.getHeader("user-agent");
                    // Without a logged-in Vip, a WeChat browser whose openid is non-empty and does
                    // not contain "null" gets usewxcard set to yes, but only when config 127 holds
                    // "1".
                    if (ua != null&& ua.indexOf("MicroMessenger")>-1) {
                        String openid = (String) request.getSession().getAttribute("openid");
                        if(openid != null && !"".equals(openid) && openid.indexOf("null") <= -1){
                            WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 127);
                            if("1".equals(wConfig.getItemvalue())){
                                map.put("usewxcard","yes");
                            }
                        }
                    }
                }



                map.put("vips",vips);
            }

            //取到活动的详细信息
            WPromotionsdtlExample example = new WPromotionsdtlExample();
            // Only the first detail row the service returns is passed to the view.
            example.createCriteria().andPromotionsidEqualTo(wPromotions.getPromotionsid());
            List<WPromotionsdtl> wPromotionsdtls = iwPromotionsDtlService.selectByExample(example);

            if(wPromotionsdtls!=null && wPromotionsdtls.size()>0){
                map.put("wPromotionsdtl",wPromotionsdtls.get(0));
            }


        }
        map.put("promotionsid",promotionsid);

        return new ModelAndView("VIP/recom/myRecom", map);
    }

    @RequestMapping("wxaddcardconfig")
    @ResponseBody
    public String wxaddcardconfig(HttpServletRequest request, HttpServletResponse response){
        Map  map =new HashMap();
        // The nonce is currTime minus its first 8 characters, followed by CommonUtil.getRandom(4).
        // Timestamp, nonce, card api ticket and card id are sorted in natural String order and
        // joined before CommonUtil.getSign hashes them, so the signed string does not depend on
        // the order they were gathered in.
        String card_id = iwConfigService.selectByPrimaryKey((short) 129).getItemvalue();
        String currTime = CommonUtil.getCurrTime();
        String strRandom = CommonUtil.getRandom(4)+"";
        String nonce_str = currTime.substring(8, currTime.length())+strRandom;
        String timestamp  = Sha1Util.getTimeStamp();
        String api_ticket = wechatService.getWxcardTicket();
        String[] ary = new String[]{timestamp,nonce_str,api_ticket,card_id};
        Arrays.sort(ary);
        String signString = "";
        for (int i = 0; i < ary.length; i++) {
            signString += ary[i];
        }
        String sign = CommonUtil.getSign(signString);
        map.put("card_id",card_id);
        map.put("signature",sign);
        map.put("nonce_str",nonce_str);
        map.put("timestamp",timestamp);
        return JSON.toJSONString(map);
    }


    @RequestMapping("/membercardlist")
    @ResponseBody
    public String membercardlist(HttpServletRequest request){
        Map map = new HashMap();
        String openid = (String) request.getSession().getAttribute("openid");
        String card_id = request.getParameter("cardid");
        String code = "";
        try {
         // Scans the card_list returned for the session openid and keeps the code of the last
         // entry whose card_id equals the request's cardid. Entries that fail to read are skipped,
         // and an outer failure leaves code as "" in the response.
         JSONObject jsonObject = wechatService.membercardlist(openid,card_id);
            JSONArray jsonArray = jsonObject.getJSONArray("card_list");
            for(int i=0;i<jsonArray.size();i++){
                try{
                JSONObject jb = (JSONObject) jsonArray.get(i);
                if(card_id.equals(jb.get("card_id"))){
                    code = jb.getString("code");
                }
            }catch (Exception e){
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        map.put("code",code);
        return JSON.toJSONString(map);
    }

    @RequestMapping("/loginvip")
    @ResponseBody
    public String loginvip(HttpServletRequest request){
        Map map = new HashMap();
        String openid = (String) request.getSession().getAttribute("openid");
        VipExample viexample = new VipExample();
        // Only non-stopped Vip rows whose wxid equals the openid are considered; rows with the
        // highest DefaultLoginFlag come first and the first row is used. The returned JSON is
        // always an empty object, so the session change is the only result.
        viexample.createCriteria().andWxidEqualTo(openid).andStopflagEqualTo(false);
        viexample.setOrderByClause("DefaultLoginFlag desc");
        List<Vip> list = iVipSevice.selectByExample(viexample);
        if(list.size()>0){
            vipService.setvipsession(request,list.get(0));
        }
        return JSON.toJSONString(map);
    }

}
