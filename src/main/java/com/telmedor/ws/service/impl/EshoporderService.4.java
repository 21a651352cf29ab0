package com.telmedor.ws.service.impl;

import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.api.impl.BaisonApiService;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.EshoporderMapper;
import com.telmedor.ws.data.dao.EshoporderdetailMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WInterfaceconfigMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WPromotionsMapper;
import com.telmedor.ws.data.dao.WPromotionsstoreMapper;
import com.telmedor.ws.data.dao.WStoreMapper;
import com.telmedor.ws.data.dao.WTicketMapper;
import com.telmedor.ws.data.dao.WVipticketMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.Eshoporderdetail;
import com.telmedor.ws.data.entity.EshoporderdetailExample;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WInterfaceconfigExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WPromotions;
import com.telmedor.ws.data.entity.WPromotionsExample;
import com.telmedor.ws.data.entity.WPromotionsstore;
import com.telmedor.ws.data.entity.WPromotionsstoreKey;
import com.telmedor.ws.data.entity.WStore;
import com.telmedor.ws.data.entity.WStoreKey;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.data.entity.WVipticketExample;
import com.telmedor.ws.service.IEshoporderService;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("eshoporderService")
public class EshoporderService implements IEshoporderService {

    @Autowired
    EshoporderMapper shoporderMapper;
    @Autowired
    EshoporderdetailMapper eshoporderdetailMapper;
    @Autowired
    WStoreMapper wStoreMapper;
    @Autowired
    WConfigMapper wConfigMapper;
    @Autowired
    VipMapper vipMapper;
    @Autowired
    DepartmentMapper departmentMapper;
    @Autowired
    WVipticketMapper wVipticketMapper;
    @Autowired
    WTicketMapper wTicketMapper;
    @Autowired
    WPromotionsstoreMapper wPromotionsstoreMapper;
    @Autowired
    WInterfaceoutMapper wInterfaceoutMapper;
    @Autowired
    BaisonApiService baisonApiService;
    @Autowired
    WPromotionsMapper wPromotionsMapper;
    @Autowired
    IZhxApiService iZhxApiService;
    @Autowired
    IZhxF100ApiService iZhxF100ApiService;
    @Autowired
    WInterfaceconfigMapper wInterfaceconfigMapper;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void cancelOrder(String orderid, Vip vip) {

        Eshoporder eshoporder = shoporderMapper.selectByPrimaryKey(Integer.valueOf(orderid));

        eshoporder.setOrderFlag((short) 1);     //订单作废
        eshoporder.setConceltime(new Date());   //作废时间
        shoporderMapper.updateByPrimaryKeySelective(eshoporder);

        //退货库存调整
        EshoporderdetailExample example = new EshoporderdetailExample();
        example.createCriteria().andEshoporderidEqualTo(eshoporder.getEshoporderid());
        List<Eshoporderdetail> list = eshoporderdetailMapper.selectByExample(example);


        WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
        wInterfaceoutExample.createCriteria()
                .andSubsystemEqualTo("Zhx")
                .andActiveEqualTo((byte) 1);
        List<WInterfaceout> wInterfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);

        WInterfaceconfigExample wInterfaceconfigExample = new WInterfaceconfigExample();
        wInterfaceconfigExample.createCriteria().andSubsystemEqualTo("Zhx").andParamidEqualTo((short) 1).andParamvalueEqualTo("2");
        int count2 = wInterfaceconfigMapper.countByExample(wInterfaceconfigExample);

        // 对接Zhx订单时，需外部系统取消成功后才允许本地取消
        boolean cancel = false;
        if (wInterfaceouts == null || !CollectionUtils.isNotEmpty(wInterfaceouts) || count2 <= 0) {
            cancel = true;
        } else {
            JSONObject obj = iZhxApiService.ECQueryOrderStatus(wInterfaceouts.get(0), eshoporder.getNo());
            String success = obj.getString("success");
            if ("1".equals(success)) {
                JSONArray ord = obj.getJSONArray("obj");
                if (ord != null && !ord.isEmpty()) {
                    String status = ord.getJSONObject(0).getString("order_sys_status");
                    if (StringUtils.isNotBlank(status) && !status.equals("30") && !status.equals("40")) {
                        obj = iZhxApiService.ECOrderCancel(wInterfaceouts.get(0), eshoporder.getNo());
                        if (obj != null && !obj.isEmpty()) {
                            String result = obj.getString("success");
                            if ("1".equals(result)) {
                                cancel = true;
                            }
                        }
                    }
                }
            }
        }

        if (cancel) {
            if (eshoporder.getOrderkind().intValue() == 2) {
                for (Eshoporderdetail eshoporderdetail : list) {
                    int qty = eshoporderdetail.getQuantity();
                    Date date = new Date();
                    // 修改表w_promotionsstore的促销数量
                    WPromotionsExample promotionsExample = new WPromotionsExample();
                    promotionsExample.createCriteria().andBegintimeLessThanOrEqualTo(date)
                            .andEndtimeGreaterThanOrEqualTo(date).andPromottypeEqualTo((byte) 1).andStopflagEqualTo((byte) 0);
                    List<WPromotions> promotionslist = wPromotionsMapper.selectByExample(promotionsExample);
                    if (promotionslist.size() > 0) {
                        WPromotionsstoreKey key = new WPromotionsstoreKey();
                        key.setPromotionsid(promotionslist.get(0).getPromotionsid());
                        key.setGoodsid(eshoporderdetail.getGoodsid());
                        key.setColorid(eshoporderdetail.getColorid());
                        key.setSizeid(eshoporderdetail.getSizeid());

                        WPromotionsstore promotionsstore = wPromotionsstoreMapper.selectByPrimaryKey(key);
                        promotionsstore.setPromotqty(promotionsstore.getPromotqty() + qty);
                        wPromotionsstoreMapper.updateByPrimaryKeySelective(promotionsstore);

                        //修改表w_store的已销售数量
                        WStoreKey key2 = new WStoreKey();
                        key2.setGoodsid(eshoporderdetail.getGoodsid());
                        key2.setColorid(eshoporderdetail.getColorid());
                        key2.setSizeid(eshoporderdetail.getSizeid());

                        WStore store = wStoreMapper.selectByPrimaryKey(key2);
                        store.setTotalsell(store.getTotalsell() - qty);
                        wStoreMapper.updateByPrimaryKeySelective(store);
                    }

                }
            } else {
                for (Eshoporderdetail eshoporderdetail : list) {
                    int qty = eshoporderdetail.getQuantity();

                    WStoreKey key = new WStoreKey();
                    key.setGoodsid(eshoporderdetail.getGoodsid());
                    key.setColorid(eshoporderdetail.getColorid());
                    key.setSizeid(eshoporderdetail.getSizeid());
                    WStore store = wStoreMapper.selectByPrimaryKey(key);

                    store.setQuantity(store.getQuantity() + qty);
                    store.setTotalsell(store.getTotalsell() - qty);
                    wStoreMapper.updateByPrimaryKeySelective(store);
                }
            }

            //取消订单后将该订单使用的卡券重置为可用状态
            WVipticketExample wVipticketExample = new WVipticketExample();
            wVipticketExample.createCriteria()
                    .andEshoporderidEqualTo(eshoporder.getEshoporderid());
            List<WVipticket> wViptickets = wVipticketMapper.selectByExample(wVipticketExample);
            for (WVipticket wVipticket : wViptickets) {
                wVipticket.setUsetime(null);
                wVipticket.setEshoporderid(null);
                wVipticket.setStatus((byte) 0);
                wVipticketMapper.updateByPrimaryKeySelective(wVipticket);
                //回退w_ticket的已使用数量
                WTicket wTicket = wTicketMapper.selectByPrimaryKey(wVipticket.getTicketid());
                wTicket.setUsed(wTicket.getUsed() == 0 ? 0 : (wTicket.getUsed() - 1));
                wTicketMapper.updateByPrimaryKeySelective(wTicket);
                // 通过Zhx接口重置卡券
                resetZhxVipTicket(wVipticket.getTicketno());
            }

        }
    }

    /**
     * 通过Zhx接口重置已取消订单的卡券
     *
     * @param ticketNo 卡券号
     */
    public void resetZhxVipTicket(Long ticketNo) {

        try {
            WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
            wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
            List<WInterfaceout> list = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
            if (list.size() > 0) {
                WInterfaceout wInterfaceout = new WInterfaceout();
                for (int i = 0; i < list.size(); i++) {
                    if ("VIP".equals(list.get(i).getSubsystem())) {
                        wInterfaceout = list.get(i);
                    }
                    if ("REGENT".equals(list.get(i).getSubsystem())) {
                        wInterfaceout = list.get(i);
                    }
                    if ("Zhx".equals(list.get(i).getSubsystem())) {
                        wInterfaceout = list.get(i);
                    }
                }
                if (wInterfaceout != null && "Zhx".equals(wInterfaceout.getSubsystem())) {
                    JSONObject jsonObject = iZhxApiService.resetVipTicket(wInterfaceout, String.valueOf(ticketNo));
                    if (jsonObject != null && !jsonObject.isEmpty()) {
                        String success = jsonObject.getString("success");
                        if ("1".equals(success)) {
                            System.out.println("取消券使用成功！");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void returnbaisonpointandamt(Eshoporder eshoporder, boolean returnPointORAmount) {
        try {
            Date date = new Date();
            WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
            wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
            List<WInterfaceout> list = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
            if (list.size() > 0) {
                WInterfaceout wInterfaceout = new WInterfaceout();
                for (int i = 0; i < list.size(); i++) {
                    if ("VIP".equals(list.get(i).getSubsystem()))
                        wInterfaceout = list.get(i);
                    if ("REGENT".equals(list.get(i).getSubsystem()))
                        wInterfaceout = list.get(i);
                    if ("Zhx".equals(list.get(i).getSubsystem()))
                        wInterfaceout = list.get(i);
                }
                JSONObject jObject = null;
                boolean result = false;
                Vip vip = vipMapper.selectByPrimaryKey(eshoporder.getVipid());
                if (wInterfaceout != null && "VIP".equals(wInterfaceout.getSubsystem())) {
                    if (eshoporder.getPaypointmemo() == 3 || (eshoporder.getPaypointmemo() == 2 && eshoporder.getOrderFlag() == 1)) {//判断积分使用情况
                        //返还积分
                        jObject = baisonApiService.usepoint(vip.getVipno(), eshoporder.getNo(), eshoporder.getPaypointnum()
                                , "2");
                        if (jObject != null) {
                            String status = (String) jObject.getString("status");
                            if ("1".equals(status)) {
                                result = true;
                            }
                        }

                    }
                    if (eshoporder.getPaydepositmemo() == 1 || (eshoporder.getPaypointmemo() == 2 && eshoporder.getOrderFlag() == 1)) {//余额
                        jObject = baisonApiService.useamount(vip.getCode(), String.valueOf(eshoporder.getPaydepositnum()),
                                eshoporder.getTpDepartmentid());
                        String code = (String) jObject.getString("code");
                        if ("A00006".equals(code)) {
                            result = true;
                        }
                    }
                } else if (wInterfaceout != null && "Zhx".equals(wInterfaceout.getSubsystem())) {
                    if (eshoporder.getPaypointmemo() == 2 || (eshoporder.getPaypointmemo() == 2 && eshoporder.getOrderFlag() == 1)) {//判断积分使用情况
                        if ("F100".equals(wInterfaceout.getVersion())) {
                            //返还积分
                            JSONObject jsonObject = iZhxF100ApiService.ChangeVipPoint(wInterfaceout,
                                    vip, eshoporder.getPaypointnum(), "取消订单返还", (returnPointORAmount ? ("RE_" + String.valueOf(date.getTime())) : eshoporder.getNo()));
                            if (jsonObject != null && !jsonObject.isEmpty()) {
                                boolean success = jsonObject.getBoolean("Success");
                                if (success) {
                                    result = true;
                                }
                            }
                        } else {
                            //返还积分
                            JSONObject jsonObject = iZhxApiService.ChangeVipPoint(wInterfaceout,
                                    vip, eshoporder.getPaypointnum(), "取消订单返还", (returnPointORAmount ? ("RE_" + String.valueOf(date.getTime())) : eshoporder.getNo()));
                            if (jsonObject != null && !jsonObject.isEmpty()) {
                                String success = jsonObject.getString("success");
                                if ("1".equals(success)) {
                                    result = true;
                                }
                            }
                        }
                    }
                    if (eshoporder.getPaydepositmemo() == 2 || (eshoporder.getPaypointmemo() == 2 && eshoporder.getOrderFlag() == 1)) {//余额
                        if ("F100".equals(wInterfaceout.getVersion())) {
                            //返还余额，部门取自配置项30
                            WConfig wConfig = wConfigMapper.selectByPrimaryKey((short) 30);
                            if (wConfig != null && wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue().trim())) {
                                Department department = departmentMapper.selectByPrimaryKey(wConfig.getItemvalue().trim());
                                if (department != null && department.getDepartmentid() != null && !"".equals(department.getDepartmentid().trim())) {
                                    JSONObject jsonObject = iZhxF100ApiService.ChangeVipAmount(wInterfaceout, vip, eshoporder.getPaydepositnum(), BigDecimal.ZERO, department.getCode().trim(), (returnPointORAmount ? ("RE_" + String.valueOf(date.getTime())) : eshoporder.getNo()));
                                    if (jsonObject != null && !jsonObject.isEmpty()) {
                                        boolean success = jsonObject.getBoolean("Success");
                                        if (success) {
                                            result = true;
                                        }
                                    }
                                }
                            }
                        } else {
                            //返还余额
                            JSONObject jsonObject = iZhxApiService.ChangeVipAmount(wInterfaceout,
                                    vip, eshoporder.getPaydepositnum(), BigDecimal.ZERO, (returnPointORAmount ? ("RE_" + String.valueOf(date.getTime())) : eshoporder.getNo()));
                            if (jsonObject != null && !jsonObject.isEmpty()) {
                                String success = jsonObject.getString("success");
                                if ("1".equals(success)) {
                                    result = true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
