/*
 * Validates a signed request and merges the cart lines it carries into stored cart rows.
 * uploadcart first checks that DateTime lies within five minutes of the server clock, then that
 * ApplyID names a known application, then that the signature over ApplyID, DateTime and the caller
 * IP matches that application's key. Only after all three checks pass is the Data JSON parsed into
 * WCart items. Each item's goods, color, size and vip IDs are looked up before the item is merged.
 * The whole call runs in one Spring transaction.
 */
package com.telmedor.ws.api.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.telmedor.ws.api.IWCartService;
import com.telmedor.ws.data.dao.ColorMapper;
import com.telmedor.ws.data.dao.SizeMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.WApplyMapper;
import com.telmedor.ws.data.dao.WCartMapper;
import com.telmedor.ws.data.dao.WGoodsMapper;
import com.telmedor.ws.data.entity.Color;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.Size;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WApply;
import com.telmedor.ws.data.entity.WCart;
import com.telmedor.ws.data.entity.WCartKey;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.service.impl.ValidService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service("wCartService")
public class WCartService implements IWCartService{
    @Autowired
    WApplyMapper applyMapper;
    @Autowired
    ValidService validService;
    @Autowired
    WGoodsMapper wGoodsMapper;
    @Autowired
    ColorMapper colorMapper;
    @Autowired
    SizeMapper sizeMapper;
    @Autowired
    VipMapper vipMapper;
    @Autowired
    WCartMapper cartMapper;
    @Override
    @Transactional(rollbackFor = Exception.class)
    public JsonMessage uploadcart(Map<String, Object> map) {
        JsonMessage jsonMessage=new JsonMessage();
        String ApplyID=Objects.toString(map.get("ApplyID"), "");
        String Sign=Objects.toString(map.get("Sign"), "");
        String DateTime=Objects.toString(map.get("DateTime"), null);
        String Data=Objects.toString(map.get("Data"), null);
        Data=Data==null?"":Data.trim();
        DateTime=DateTime==null?"":DateTime.trim();
        String ip=map.get("remortip").toString();
        if(DateTime.trim().equals(""))
        {
            jsonMessage.setCode("9");
            jsonMessage.setMessage("缺乏调用时间");
            return jsonMessage;
        }
        else{
            try {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = df.parse(DateTime);
                // The window is 300000 ms, which is five minutes in either direction, because of
                // Math.abs. A DateTime six minutes in the past or the future gets code 6.
                if (Math.abs(new Date().getTime()-date.getTime())>300000)
                {
                    jsonMessage.setCode("6");
                    jsonMessage.setMessage("链接超时");
                    return jsonMessage;
                }
            }catch(Exception e)
            {
                jsonMessage.setCode("5");
                jsonMessage.setMessage("时间格式错误");
                return jsonMessage;
            }
        }
        WApply apply=applyMapper.selectByPrimaryKey(ApplyID);
        if(apply==null)
        {
            jsonMessage.setCode("3");
            jsonMessage.setMessage("非法应用ID");
            return jsonMessage;
        }
        List<String> param=new ArrayList<>();
        param.add(ApplyID);
        param.add(DateTime);
        param.add(ip);
        // The signed values are ApplyID, DateTime and IP, in that order. Any result other than 1
        // returns code 3, the same code as an unknown ApplyID.
        int result= validService.checkSignature(param,Sign,apply.getApplykey());
        if(result!=1) {
            jsonMessage.setCode("3");
            jsonMessage.setMessage("非法应用ID");
            return jsonMessage;
        }
        List<WCart> cartlist=new ArrayList<WCart>();
        if(Data!=null&&!Data.equals(""))
        {
            try {
                // Data is read back as text from a net.sf.json JSONObject built from the whole
                // request map. fastjson then parses that text into a WCart array, accepting
                // ISO-8601 dates. A failure in either step returns code 1.
                JSONObject jsonObjectFromMap = JSONObject.fromObject(map);
                String jsinData = jsonObjectFromMap.getString("Data");
                WCart[] carts = JSON.parseObject(jsinData, new TypeReference<WCart[]>() {
                }, Feature.AllowISO8601DateFormat);
                // The list is fixed-size and backed by the array. An empty JSON array skips the
                // loop and still returns code 0.
                cartlist = Arrays.asList(carts);
            }catch(Exception ex)
            {
                jsonMessage.setCode("1");
                jsonMessage.setMessage("购物车JSON格式错误");
                return jsonMessage;
            }
            //检查
            for(WCart cart:cartlist) {
                WGoods goods=wGoodsMapper.selectByPrimaryKey(cart.getGoodsid());
                if(goods==null)
                {
                    // A normal return does not trigger rollbackFor, so the transaction is marked
                    // rollback-only. This undoes the inserts and updates already made for earlier
                    // items in the same request.
                    TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                    jsonMessage.setCode("10");
                    jsonMessage.setMessage("商品ID["+cart.getGoodsid()+"]错误");
                    return jsonMessage;
                }
                Color color=colorMapper.selectByPrimaryKey(cart.getColorid());
                if(color==null)
                {
                    TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                    jsonMessage.setCode("7");
                    jsonMessage.setMessage("颜色ID["+cart.getColorid()+"]错误");
                    return jsonMessage;
                }
                Size size=sizeMapper.selectByPrimaryKey(cart.getSizeid());
                if(size==null)
                {
                    TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                    jsonMessage.setCode("8");
                    jsonMessage.setMessage("颜色ID["+cart.getSizeid()+"]错误");
                    return jsonMessage;
                }
                Vip vip=vipMapper.selectByPrimaryKey(cart.getVipid());
                if(vip==null)
                {
                    TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                    jsonMessage.setCode("12");
                    jsonMessage.setMessage("会员ID["+cart.getVipid()+"]错误");
                    return jsonMessage;
                }
                // The lookup key is vip, goods, color and size with buykind fixed at 1. An item
                // only merges with an existing row stored under buykind 1.
                WCartKey key=new WCartKey();
                key.setVipid(cart.getVipid());
                key.setGoodsid(cart.getGoodsid());
                key.setColorid(cart.getColorid());
                key.setSizeid(cart.getSizeid());
                key.setBuykind(Byte.valueOf("1"));
                WCart oCart=cartMapper.selectByPrimaryKey(key);
                if(oCart!=null)
                {
                    // Quantities add together. For example, an existing quantity of 2 plus an
                    // incoming 3 is stored as 5. Duplicate items within one request therefore
                    // accumulate.
                    oCart.setQuantity(oCart.getQuantity()+cart.getQuantity());
                    cartMapper.updateByPrimaryKey(oCart);
                }
                else{
                    // When no row matches the key, the incoming item is inserted as received,
                    // including its own buykind.
                    cartMapper.insertSelective(cart);
                }
            }
            jsonMessage.setCode("0");
            return jsonMessage;

        }
        else{
            // A missing or blank Data field returns code 2 after authentication has passed.
            jsonMessage.setCode("2");
            jsonMessage.setMessage("购物车数据错误");
            return jsonMessage;
        }
    }
}
