package com.telmedor.ws.service.impl;

import com.telmedor.ws.api.IRegentApiService;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.api.impl.BaisonApiService;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.EshoporderMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.service.IEshoporderService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("eshoporderService")
public class EshoporderService implements IEshoporderService {
    @Autowired
    EshoporderMapper shoporderMapper;
    @Autowired
    WConfigMapper wConfigMapper;
    @Autowired
    VipMapper vipMapper;
    @Autowired
    EshoporderMapper eshoporderMapper;
    @Autowired
    ViptypeMapper viptypeMapper;
    @Autowired
    WInterfaceoutMapper wInterfaceoutMapper;

    @Autowired
    BaisonApiService baisonApiService;
    @Autowired
    IRegentApiService iRegentApiService;

    @Autowired
    IZhxApiService iZhxApiService;
    @Autowired
    IZhxF100ApiService iZhxF100ApiService;

    //根据传入的订单包含的商品和商品数量计算订单金额
    //计算支付金额、使用积分和定金
    @Override
    public Eshoporder ordercalculation(Integer orderid, Vip vip, HttpServletRequest request) {
        Eshoporder eshoporder =eshoporderMapper.selectByPrimaryKey(orderid);
        //合计金额
        // 合计数量
        if(eshoporder.getQuantitysum().intValue() < 1 || eshoporder.getAmountsum().compareTo(BigDecimal.ZERO)<0){
            eshoporder=null;
        }

        //获取，根据VIPID。返回VIP 实体
        vip=vipMapper.selectByPrimaryKey(eshoporder.getVipid());

            WInterfaceoutExample wInterfaceoutExample=new WInterfaceoutExample();
            wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1);
            List<WInterfaceout> interfaceouts=wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
            if(interfaceouts.size()>0){
                WInterfaceout interfaceout =new WInterfaceout();
                for(int i=0;i<interfaceouts.size();i++){
                    if("VIP".equals(interfaceouts.get(i).getSubsystem()))
                    {
                        interfaceout = interfaceouts.get(i);
                    }
                    if("REGENT".equals(interfaceouts.get(i).getSubsystem()))
                    {
                        interfaceout = interfaceouts.get(i);
                    }
                    if("Zhx".equals(interfaceouts.get(i).getSubsystem()))
                    {
                        interfaceout = interfaceouts.get(i);
                    }
                }
                if(interfaceout!=null&&"VIP".equals(interfaceout.getSubsystem())) {
                    JSONObject jsonObject=baisonApiService.getvipbytel(vip.getVipno(),vip.getMobilephone(),interfaceout);
                    if(jsonObject!=null)
                    {
                        String status=jsonObject.getString("status");

                        if("1".equals(status))
                        {
                            JSONArray jsonArray =jsonObject.getJSONArray("data");
                            JSONObject jb = (JSONObject)jsonArray.get(0);
                            String left_money= jb.getString("money");
                            String vip_integral=jb.getString("customer_integral");
                            String baisonpwd=jb.getString("password");
                            vip.setVippassword(baisonpwd);

                            if(left_money!=null&&!"".equals(left_money))
                            {
                                vip.setUsabledepositamount(new BigDecimal(left_money));
                            }else
                            {
                                vip.setUsabledepositamount(BigDecimal.ZERO);
                            }
                            if(vip_integral!=null&&!"".equals(vip_integral)&&!"null".equals(vip_integral))
                            {
                                vip.setUsablepoint(new BigDecimal(vip_integral));
                            }else
                            {
                                vip.setUsablepoint(BigDecimal.ZERO);
                            }
                            vipMapper.updateByPrimaryKeySelective(vip);
                        }
                    }else {
                        Vip vip2=vipMapper.selectByPrimaryKey(vip.getVipid());
                        vip.setUsabledepositamount(vip2.getUsabledepositamount());
                        vip.setUsablepoint(vip2.getUsablepoint());
                    }
                }
                else if("REGENT".equals(interfaceout.getSubsystem()))
                {
                    Vip vip2=vipMapper.selectByPrimaryKey(vip.getVipid());
                    vip.setUsabledepositamount(vip2.getUsabledepositamount());
                    vip.setUsablepoint(vip2.getUsablepoint());
                    List<LinkedHashMap<String,Object>> CustomerVIPlist = null;
                    try {
                        //切换到外部系统数据源
                        MultipleDataSource.setDataSourceKey("dataSource3");
                        CustomerVIPlist = iRegentApiService.getCustomerVIPPoint_by_code(vip.getVipno());
                        MultipleDataSource.setDataSourceKey("dataSource");
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                        MultipleDataSource.setDataSourceKey("dataSource");
                    }

                    if(CustomerVIPlist!=null&&CustomerVIPlist.size()>0)
                    {
                        vip.setUsablepoint(new BigDecimal(String.valueOf(CustomerVIPlist.get(0).get("Point"))));
                    }
                }
                else if(interfaceout!=null&&"Zhx".equals(interfaceout.getSubsystem()))
                {
                    if("F100".equals(interfaceout.getVersion()))
                    {
                        iZhxF100ApiService.updateVip(interfaceout, vip);
                    }else {
                        //查找积分余额
                        iZhxApiService.updateVip(interfaceout, vip);
                    }
                }
                else
                {
                    Vip vip2=vipMapper.selectByPrimaryKey(vip.getVipid());
                    vip.setUsabledepositamount(vip2.getUsabledepositamount());
                    vip.setUsablepoint(vip2.getUsablepoint());
                }

            }else
            {
                Vip vip2=vipMapper.selectByPrimaryKey(vip.getVipid());
                vip.setUsabledepositamount(vip2.getUsabledepositamount());
                vip.setUsablepoint(vip2.getUsablepoint());
            }

        //优惠金额
        BigDecimal DiscountMoney=eshoporder.getDiscountmoney()==null?BigDecimal.ZERO:eshoporder.getDiscountmoney();
        //此次应支付金额
        BigDecimal payamount=eshoporder.getAmountsum().add(eshoporder.getPostFee()==null?BigDecimal.ZERO:eshoporder.getPostFee()).subtract(DiscountMoney).subtract(eshoporder.getCashpaper()==null?BigDecimal.ZERO:eshoporder.getCashpaper());
        //可用余额
        BigDecimal usabledepositamount=vip.getUsabledepositamount()==null?BigDecimal.ZERO:vip.getUsabledepositamount().setScale(2, BigDecimal.ROUND_DOWN);
        //可用积分
        BigDecimal usablepoint= vip.getUsablepoint()==null?BigDecimal.ZERO:vip.getUsablepoint().setScale(0, BigDecimal.ROUND_DOWN);
        //此次使用积分
        BigDecimal usepoint= BigDecimal.ZERO;
        //此次使用余额
        BigDecimal useamount= BigDecimal.ZERO;
        List<Short> cList = new ArrayList<>();
        cList.add((short)134);
        WConfigExample wConfigExample = new WConfigExample();
        wConfigExample.createCriteria().andConfigidIn(cList);
        wConfigExample.setOrderByClause(" ConfigID ASC");
        List<WConfig> wConfigslist = wConfigMapper.selectByExample(wConfigExample);
        //积分兑换比例
        String exchangeRate="0";
        //返点消费的比例，默认0.1
        String pointPer="0.1";

        //返点消费的比例，默认0.1
        if(wConfigslist!=null&&wConfigslist.size()>0)
        {
            pointPer=wConfigslist.get(0).getItemvalue()==null ?"0.1":"".equals(wConfigslist.get(0).getItemvalue())?"0.1":wConfigslist.get(0).getItemvalue();
        }
        //积分兑换比例
        Viptype viptype=viptypeMapper.selectByPrimaryKey(vip.getViptypeid());
        exchangeRate=String.valueOf(viptype.getExchangerate()==null?100:viptype.getExchangerate().intValue());
        //使用积分抵扣
        if(eshoporder.getUsepoint())
        {
            if(eshoporder.getPaypointmemo()==2&&eshoporder.getPaypointnum().compareTo(BigDecimal.ZERO)>0)
            {
                //实际积分兑换为0，放弃积分支付
                if(Double.valueOf(exchangeRate)>0)
                {
                    BigDecimal paypointnum=eshoporder.getPaypointnum().min(usablepoint.max(BigDecimal.ZERO));
                    //定向支付
                    if(payamount.compareTo(paypointnum.divide(new BigDecimal(exchangeRate)).setScale(2,BigDecimal.ROUND_UP))>0){
                        payamount=payamount.subtract(paypointnum.divide(new BigDecimal(exchangeRate)).setScale(2,BigDecimal.ROUND_UP));
                        //消耗指定的积分
                        usepoint=paypointnum.setScale(0, BigDecimal.ROUND_UP);

                    }else{//积分足够抵扣，按应付金额折算积分，实际应付0元
                        usepoint=payamount.multiply(new BigDecimal(exchangeRate)).setScale(0, BigDecimal.ROUND_UP);
                        payamount=BigDecimal.ZERO;
                    }
                }
            }
            else{
                //用户指定不指定积分支付
                //有可用积分，并且应付不为0
                if(usablepoint.compareTo(BigDecimal.ZERO)>0&&payamount.compareTo(BigDecimal.ZERO)>0&&Double.valueOf(exchangeRate)>0)
                {
                    //查询订单明细中是否有可积分支付的商品
                    List<LinkedHashMap<String,Object>> orderDetailList=shoporderMapper.orderList(String.valueOf(eshoporder.getEshoporderid()));
                    boolean payByPoint=false;
                    for( LinkedHashMap<String,Object> linkedHashMap:orderDetailList)
                    {
                        if(linkedHashMap.get("PayByPoint")!=null&&"1".equals(linkedHashMap.get("PayByPoint").toString()))
                        {
                            payByPoint=true;
                            break;
                        }
                    }
                    BigDecimal  paypoint=BigDecimal.ZERO;
                    //订单可全额积分抵扣
                    if(payByPoint)
                    {
                        paypoint=eshoporder.getAmountsum().add(eshoporder.getPostFee()==null?BigDecimal.ZERO:eshoporder.getPostFee()).subtract(eshoporder.getDiscountmoney()==null?BigDecimal.ZERO:eshoporder.getDiscountmoney()).multiply(new BigDecimal(exchangeRate)).setScale(0, BigDecimal.ROUND_UP);
                        if(paypoint.compareTo(usablepoint)<0) {
                            usablepoint=paypoint;
                        }
                    }
                    //按比例限制可用积分
                    else
                    {
                        //按返点消费比例计算可用积分
                        if(Double.valueOf(pointPer)>0) {
                            paypoint=eshoporder.getAmountsum().add(eshoporder.getPostFee()==null?BigDecimal.ZERO:eshoporder.getPostFee()).subtract(eshoporder.getDiscountmoney()==null?BigDecimal.ZERO:eshoporder.getDiscountmoney()).multiply(new BigDecimal(exchangeRate)).multiply(new BigDecimal(pointPer).divide(new BigDecimal(100))).setScale(0, BigDecimal.ROUND_UP);
                            if(paypoint.compareTo(usablepoint)<0) {
                                usablepoint=paypoint;
                            }
                        }
                    }
                    //应付大于积分可抵金额时全部可用积分作为支付
                    if(payamount.compareTo(usablepoint.divide(new BigDecimal(exchangeRate)))>0)
                    {
                        payamount=payamount.subtract(usablepoint.divide(new BigDecimal(exchangeRate)));
                        usepoint=usablepoint;
                    }else{//否则按应付金额折算积分，实际应付0元
                        usepoint=payamount.multiply(new BigDecimal(exchangeRate)).setScale(0, BigDecimal.ROUND_UP);
                        payamount=BigDecimal.ZERO;
                    }
                }
            }
        }else{
            usepoint=BigDecimal.ZERO;
        }

        if(eshoporder.getUseamount()){
            if(eshoporder.getPaydepositmemo()==2&&eshoporder.getPaydepositnum().compareTo(BigDecimal.ZERO)>0){
                BigDecimal paydepositnum=eshoporder.getPaydepositnum().min(usabledepositamount.max(BigDecimal.ZERO));
                if(payamount.compareTo(paydepositnum)==1){
                    payamount=payamount.subtract(paydepositnum);
                    useamount=paydepositnum;
                }else{
                    useamount=payamount;
                    payamount=BigDecimal.ZERO;
                }
            }else{
                if(payamount.compareTo(usabledepositamount)==1){
                    payamount=payamount.subtract(usabledepositamount);
                    useamount=usabledepositamount;
                }else{
                    useamount=payamount;
                    payamount=BigDecimal.ZERO;
                }
            }

        }


        eshoporder.setPayed(payamount);
        eshoporder.setDepositamount(useamount);

        if(usepoint.compareTo(BigDecimal.ZERO)>0){
            eshoporder.setThissalespoint(usepoint.setScale(0, BigDecimal.ROUND_UP));
            if(Double.valueOf(exchangeRate)>0)
            {
                eshoporder.setExchangedpoint(usepoint.divide(new BigDecimal(exchangeRate)));
            }else{
                eshoporder.setExchangedpoint(BigDecimal.ZERO);
            }

        }else{
            eshoporder.setThissalespoint(BigDecimal.ZERO);
            eshoporder.setExchangedpoint(BigDecimal.ZERO);
        }

        request.getSession().setAttribute("vip",vip);
        return eshoporder;
    }

}
