package com.telmedor.ws.service.impl;

import com.telmedor.ws.api.IRegentApiService;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.api.impl.BaisonApiService;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.EshoporderMapper;
import com.telmedor.ws.data.dao.EshoporderdetailMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WGoodsMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.EshoporderExample;
import com.telmedor.ws.data.entity.Eshoporderdetail;
import com.telmedor.ws.data.entity.EshoporderdetailExample;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.service.IEshoporderService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("eshoporderService")
public class EshoporderService  implements IEshoporderService{

    @Autowired
    EshoporderdetailMapper eshoporderdetailMapper;

    @Autowired
    WConfigMapper wConfigMapper;

	@Autowired
	VipMapper vipMapper;
	
	@Autowired
	EshoporderMapper eshoporderMapper;

	@Autowired
	ViptypeMapper viptypeMapper;

    @Autowired
    WGoodsMapper wGoodsMapper;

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

    /**
     * Recomputes the payable amounts for every order that shares comorderno. The vip argument is
     * replaced by the member on the first matching order. Returns null when no order matches or
     * when any exception is thrown, including the already-paid check below.
     */
    @Override
    public HashMap<String, Object> ordercalculation(String comorderno,Vip vip) {
        HashMap<String, Object> map=new HashMap<String, Object>();
        try
        {
			//获取会员
			EshoporderExample eshoporderExample=new EshoporderExample();
			eshoporderExample.createCriteria().andComordernoEqualTo(comorderno);
			List<Eshoporder> eshoporderslist=eshoporderMapper.selectByExample(eshoporderExample);//当前订单号下的订单
			if(eshoporderslist!=null&&eshoporderslist.size()>0)
			{
				vip=vipMapper.selectByPrimaryKey(eshoporderslist.get(0).getVipid());
				// 查询财务详情
				WInterfaceoutExample wInterfaceoutExample=new WInterfaceoutExample();
				wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1);
				List<WInterfaceout> interfaceouts=wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
				if(interfaceouts.size()>0)//有接口信息 获取财务详情
				{
					WInterfaceout interfaceout=new WInterfaceout();
					// Later entries win: the last active interface whose subsystem is VIP, REGENT
					// or Zhx is used. If none matches, interfaceout keeps a null subsystem and
					// falls through to the local-balance branch.
					for (int i=0;i<interfaceouts.size();i++)
					{
						//百胜会员接口
						if("VIP".equals(interfaceouts.get(i).getSubsystem()))
						{
							interfaceout=interfaceouts.get(i);
						}
						//雷蒙特系产品
						if ("REGENT".equals(interfaceouts.get(i).getSubsystem())) {
							interfaceout=interfaceouts.get(i);
						}
						if ("Zhx".equals(interfaceouts.get(i).getSubsystem())) {
							interfaceout=interfaceouts.get(i);
						}
					}
					//获取远端的会员信息
					if(interfaceout!=null&& "VIP".equals(interfaceout.getSubsystem()))//百胜会员接口
					{
						JSONObject jsonObject=
								baisonApiService.getvipbytel(vip.getVipno(),vip.getMobilephone(),interfaceout);
						if(jsonObject!=null)
						{
							String status=jsonObject.getString("status");
							if("1".equals(status))
							{
								JSONArray jsonArray=jsonObject.getJSONArray("data");
								// This reads the first element of data, so a status of "1" with an
								// empty data array throws and the method returns null.
								JSONObject jb = (JSONObject) jsonArray.get(0);
								String left_money=jb.getString("money");//余额
								String vip_integral=jb.getString("customer_integral");//积分
								String baisonpwd=jb.getString("password");
								vip.setVippassword(baisonpwd);
								if (left_money != null && !"".equals(left_money))
								{
									vip.setUsabledepositamount(new BigDecimal(left_money));
								}
								else {
									vip.setUsabledepositamount(BigDecimal.ZERO);
								}
								// The remote points field can arrive as the literal text "null",
								// which is treated like an empty value.
								if (vip_integral != null && !"".equals(vip_integral) && !"null".equals(vip_integral)) {
									vip.setUsablepoint(new BigDecimal(vip_integral));
								}
								else {
									vip.setUsablepoint(BigDecimal.ZERO);
								}
								//修改会员信息
								vipMapper.updateByPrimaryKeySelective(vip);
							}
						}
						else {
							// When the remote lookup returns nothing, the balances stored locally
							// are used.
							Vip vip2=vipMapper.selectByPrimaryKey(vip.getVipid());
							vip.setUsabledepositamount(vip2.getUsabledepositamount());
							vip.setUsablepoint(vip2.getUsablepoint());
						}
					}
					else if("REGENT".equals(interfaceout.getSubsystem()))//雷蒙特系产品
					{
						//取本地会员余额与积分
						Vip vip2=vipMapper.selectByPrimaryKey(vip.getVipid());
						vip.setUsabledepositamount(vip2.getUsabledepositamount());
						vip.setUsablepoint(vip2.getUsablepoint());
						List<LinkedHashMap<String, Object>> CustomerVIPlist = null;
						try {
							//从自己接口
							MultipleDataSource.setDataSourceKey("dataSource3");
							// This call runs against dataSource3. The key is set back to
							// dataSource on both success and failure so that the later mapper
							// calls use the default source.
							CustomerVIPlist = iRegentApiService.getCustomerVIPPoint_by_code(vip.getVipno());
							MultipleDataSource.setDataSourceKey("dataSource");
						}catch (Exception ee)
						{
							ee.printStackTrace();
							MultipleDataSource.setDataSourceKey("dataSource");
						}
						if (CustomerVIPlist != null && CustomerVIPlist.size() > 0) {
							// The remote Point value replaces only the local points; the
							// stored-value balance stays local.
							vip.setUsablepoint(new BigDecimal( String.valueOf(CustomerVIPlist.get(0).get("Point"))));
						}
					}
					else if ("Zhx".equals(interfaceout.getSubsystem())) {
						if ("F100".equals(interfaceout.getVersion())) {
							//更新会员信息
							iZhxF100ApiService.updateVip(interfaceout, vip);
						}
						else {
							//更新会员信息
							iZhxApiService.updateVip(interfaceout, vip);
						}
					}
					else//没绑定接口的会员 直接运算
					{
						Vip vip2=vipMapper.selectByPrimaryKey(vip.getVipid());
						vip.setUsabledepositamount(vip2.getUsabledepositamount());
						vip.setUsablepoint(vip2.getUsablepoint());
					}
				}
				else//没绑定接口的会员 直接运算
				{
					Vip vip2=vipMapper.selectByPrimaryKey(vip.getVipid());
					vip.setUsabledepositamount(vip2.getUsabledepositamount());
					vip.setUsablepoint(vip2.getUsablepoint());
				}

				//应付金额
				BigDecimal payed=BigDecimal.ZERO;
				//金额总计
				BigDecimal amountsum =BigDecimal.ZERO;
				//邮费
				BigDecimal postFee =BigDecimal.ZERO;
				//满减金额
				BigDecimal discountMoney =BigDecimal.ZERO;
				//买赠金额
				BigDecimal cashpaper =BigDecimal.ZERO;
				//可以使用储值点
				boolean useAmount=true;
				//可以使用积分点
				boolean usePoint=true;
				//记录 订单组中的其中一个订单
				Eshoporder order=null;
				//记录是否有积分兑换订单 同时只能存在一个 存在后只能是积分兑换订单
				boolean PointOrderFlag=false;
				//记录积分兑换订单的积分 同时只能存在一个 存在后只能是积分兑换订单
				BigDecimal pointOrderPoint=BigDecimal.ZERO;

				//取订单信息
				for (int i=0;i<eshoporderslist.size();i++)
				{
					// Payment is checked on every order in the group. An order with memo SUCCESS
					// or FINISH, or with a flag above 3, aborts the whole calculation.
					Eshoporder o=eshoporderslist.get(i);
					//判断是否已付款
					if (
							(
									o.getBuyerPayMemo() != null
											&&
											("SUCCESS".equals(o.getBuyerPayMemo()) || "FINISH".equals(o.getBuyerPayMemo()))
							)
									||
									o.getOrderFlag() > 3
							)
					{

						throw new Exception("订单已付款");
					}

					//检测是否积分兑换
					if(o.getPointorder()!=null&&o.getPointorder()==1)
					{
						//存在积分兑换订单 同时只能是积分兑换订单
						PointOrderFlag=true;
						pointOrderPoint=pointOrderPoint.add(o.getThissalespoint()==null?BigDecimal.ZERO:o.getThissalespoint());
					}

					//计算
					payed=payed.add(o.getAmountsum().add(o.getPostFee()==null?new BigDecimal("0"):o.getPostFee()).subtract(o.getDiscountmoney()==null?new BigDecimal("0"):o.getDiscountmoney()).subtract(o.getCashpaper()==null?new BigDecimal("0"):o.getCashpaper()));
					// Each order adds amountsum + postFee - discount - cashpaper to payed, so 100
					// + 10 - 20 - 5 adds 85.
					amountsum=amountsum.add(o.getAmountsum()==null?new BigDecimal("0"):o.getAmountsum());
					postFee=postFee.add(o.getPostFee()==null?new BigDecimal("0"):o.getPostFee());
					discountMoney=discountMoney.add(o.getDiscountmoney()==null?new BigDecimal("0"):o.getDiscountmoney());
					cashpaper=cashpaper.add(o.getCashpaper()==null?new BigDecimal("0"):o.getCashpaper());
					if(order==null)
					{
						// Only the first order is kept. Its useamount and usepoint flags and its
						// order flag stand for the whole group.
						order=o;
					}
				}

				BigDecimal DepositAmount=vip.getUsabledepositamount()==null?new BigDecimal("0"):vip.getUsabledepositamount();//可用储值点
				BigDecimal UsablePoint=vip.getUsablepoint()==null?new BigDecimal("0"):vip.getUsablepoint();//可用积分点

				//获取会员等级的兑换比例
				Viptype viptype=viptypeMapper.selectByPrimaryKey(vip.getViptypeid());
				// intValue drops any fraction, so a rate of 12.7 becomes 12 and a rate of 0.5
				// becomes 0. Null, and anything not above zero, falls back to 100 points per money
				// unit.
				BigDecimal exchangeRate=new BigDecimal(viptype.getExchangerate()==null?100:viptype.getExchangerate().intValue());
				exchangeRate=exchangeRate.compareTo(BigDecimal.ZERO)<1?new BigDecimal("100"):exchangeRate;

				//使用积分点
				BigDecimal useEP=BigDecimal.ZERO;
				//使用储值点
				BigDecimal useDA=BigDecimal.ZERO;
				//销售积分（积分兑换使用）
				BigDecimal salesPoint=BigDecimal.ZERO;


				/**
				 * 无兑换订单时
				 */
				if(!PointOrderFlag)
				{
					//运算应付金额等 start
					useAmount=order.getUseamount();//储值点使用标记
					usePoint=order.getUsepoint();//积分点使用标记
					List<LinkedHashMap<String, Object>> orderDetailList=eshoporderdetailMapper.getOrderGoodsList("ComOrderNo",comorderno,(order.getOrderFlag()+""));
					boolean payByPoint = false;
					for (LinkedHashMap<String, Object> linkedHashMap : orderDetailList) {
						// One detail line with PayByPoint "1" is enough to mark the whole group as
						// paid by points.
						if (linkedHashMap.get("PayByPoint") != null && linkedHashMap.get("PayByPoint").toString().equals("1") ) {
							payByPoint = true;
							break;
						}
					}

					// If no config rows come back, the ratio stays 1. An empty item value gives
					// 0.1, and any other value is divided by 100, so "50" gives 0.5.
					double pointPer=1;
					List<String> configList=new ArrayList<String>();
					configList.add("67");//是否启用储值
					configList.add("68");//是否启用积分
					configList.add("134");//积分消费比例
					// Results are read by position 0, 1 and 2, as if they were returned in the
					// order requested. Fewer than three rows throws, and the method returns null.
					List<WConfig> configs=wConfigMapper.selectShareConfig(configList);
					if(configs!=null&&configs.size()>0)
					{
						if (configs.get(0) != null) {
							//是否使用储值点
							map.put("usedDA",configs.get(0).getItemvalue().toString() == null ? "1" : (configs.get(0).getItemvalue().toString().equals("") ? "1" : configs.get(0).getItemvalue().toString()));
						}
						else {
							//是否使用储值点
							map.put("usedDA","1");
						}
						if (configs.get(1) != null) {
							//是否使用积分点
							map.put("usedPoint",configs.get(1).getItemvalue().toString() == null ? "1" : (configs.get(1).getItemvalue().toString().equals("") ? "1" : configs.get(1).getItemvalue().toString()));
						}
						else {
							//是否使用积分点
							map.put("usedPoint","1");
						}
						if (configs.get(2) != null) {
							//积分消费比例
							pointPer=configs.get(2).getItemvalue().toString() == null ? 0.1 : (configs.get(2).getItemvalue().toString().equals("") ? 0.1 : Double.valueOf(configs.get(2).getItemvalue().toString()) / 100);
						}
					}

					//判断商品是否允许积分兑换
					if (payByPoint) {
						// The whole payable amount moves into useEP. Stored value is not touched,
						// so useDA stays zero.
						useEP = payed;
						payed =  BigDecimal.ZERO;
					}else {
						//使用积分点
						if (usePoint && exchangeRate.compareTo(BigDecimal.ZERO) == 1) {
							// Worked example: usable amount 200, post fee 10, discount 20, cash
							// paper 0 and ratio 0.1 give 19.00. With 1500 points at rate 100 the
							// cap is 15.00, so useEP is 15.00 and payed drops by 15.00.
							if (pointPer > 0) {
								//可以使用积分的金额总计（剔除不可使用积分的金额）
								BigDecimal useableamountsum = amountsum;

								//从订单列表中获取允许使用积分的金额总计
								for (int i = 0; i < eshoporderslist.size(); i++) {
									// Lines whose goods have Nousepoint 1 are taken out of the
									// amount that points may cover. Goods that are not found are
									// left in.
									Eshoporder eshoporder = eshoporderslist.get(i);
									EshoporderdetailExample eshoporderdetailExample = new EshoporderdetailExample();
									eshoporderdetailExample.createCriteria().andEshoporderidEqualTo(eshoporder.getEshoporderid());
									List<Eshoporderdetail> eshoporderdetailsList = eshoporderdetailMapper.selectByExample(eshoporderdetailExample);
									for (int j = 0; j < eshoporderdetailsList.size(); j++) {
										WGoods wGoods = wGoodsMapper.selectByPrimaryKey(eshoporderdetailsList.get(j).getGoodsid());
										//商品不允许使用积分
										if (wGoods != null && wGoods.getNousepoint() != null && wGoods.getNousepoint() == 1) {
											BigDecimal amt = eshoporderdetailsList.get(j).getAmount() == null ? new BigDecimal("0") : eshoporderdetailsList.get(j).getAmount();
											useableamountsum = useableamountsum.subtract(amt);
										}
									}
								}

								//积分点 = （可以使用积分点的金额+邮费-满减-买赠）*积分比例
								useEP = useableamountsum
										.add(postFee == null ? new BigDecimal("0") : postFee)//邮费
										.subtract(discountMoney == null ? new BigDecimal("0") : discountMoney)//满减金额
										.subtract(cashpaper == null ? new BigDecimal("0") : cashpaper)//买赠减现
										.multiply(BigDecimal.valueOf(pointPer));//积分比例（兑换比例）
								//限制积分点最大使用量
								useEP = useEP.compareTo(UsablePoint.divide(exchangeRate, 2, BigDecimal.ROUND_HALF_UP)) == 1 ? UsablePoint.divide(exchangeRate, 2, BigDecimal.ROUND_HALF_UP) : useEP;
								//应付金额减去积分使用
								payed = payed.subtract(useEP);
							}
						} else {
							useEP = BigDecimal.ZERO;
						}

						//使用储值点
						if (useAmount) {
							// Stored value covers at most what is still payable. With payed 70 and
							// a balance of 50, useDA is 50 and payed is 20. With a balance of 80,
							// useDA is 70 and payed is 0.
							if (payed.compareTo(DepositAmount) == 1) {
								payed = payed.subtract(DepositAmount);
								useDA = DepositAmount;
							} else {
								useDA = payed;
								payed = BigDecimal.ZERO;
							}

						} else {
							useDA = BigDecimal.ZERO;
						}
					}


					if (useEP.compareTo(BigDecimal.ZERO) > 0 && exchangeRate.compareTo(BigDecimal.ZERO) > 0) {
						// This rounds up to whole points, so a useEP of 1.234 at rate 100 gives
						// 123.4 and then 124.
						salesPoint = new BigDecimal(Math.ceil(useEP.multiply(exchangeRate).doubleValue()));
					}
					//运算应付金额等 end


					map.put("amountsum",amountsum);//金额总计
					map.put("postFee",postFee);//邮费
					map.put("discountMoney",discountMoney);//满减金额
					map.put("cashpaper",cashpaper);//买赠金额
					map.put("payed",payed);//应付金额
					map.put("useDA",useDA);//使用储值点
					map.put("useEP",useEP);//使用积分点
					map.put("salesPoint",salesPoint);//销售积分（积分兑换使用）
					map.put("exchangeRate",exchangeRate);//每元对应的积分
					map.put("payByPoint",payByPoint);//是积分兑换
				}
				else //存在兑换订单时
				{
					//设置销售积分
					salesPoint=pointOrderPoint;
					//应付金额
					payed=BigDecimal.ZERO;
					//使用储值点
					useDA=BigDecimal.ZERO;
					//积分不够，部分积分兑换
					if(salesPoint.compareTo(UsablePoint)>0)
					{
						//不足的积分
						BigDecimal point=salesPoint.subtract(UsablePoint);
						// Example: 3000 points are needed, 1200 are held and the rate is 100. The
						// missing 1800 points become payed 18.00, and the held points give useEP
						// 12.00.
						payed=point.divide(exchangeRate,2,BigDecimal.ROUND_HALF_UP);
						//使用积分点
						useEP=UsablePoint.divide(exchangeRate,2,BigDecimal.ROUND_HALF_UP);

					}
					else//全部积分点兑换
					{
						//使用积分点 = 所需积分点 （销售积分/兑换比例）
						useEP=salesPoint.divide(exchangeRate,2,BigDecimal.ROUND_HALF_UP);

					}


					map.put("amountsum",amountsum);//金额总计
					map.put("postFee",postFee);//邮费
					map.put("discountMoney",discountMoney);//满减金额
					map.put("cashpaper",cashpaper);//买赠金额
					map.put("payed",payed);//应付金额
					map.put("useDA",useDA);//使用储值点
					map.put("useEP",useEP);//使用积分点
					map.put("salesPoint",salesPoint);//销售积分（积分兑换使用）
					map.put("exchangeRate",exchangeRate);//每元对应的积分
					map.put("payByPoint",true);//是积分兑换

				}

			}
			else
			{
				map=null;
			}
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // An already-paid group, a missing member, a missing member type or a malformed number
            // all end here. Each one yields the same null as an unknown order number.
            map=null;
        }

        return map;
    }

}
