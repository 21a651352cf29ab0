/*
 * Records a member's questionnaire answers and hands out the rewards the questionnaire sets up. It
 * also gives plain row access to answers, which goes straight to the answer mapper. referQuestion
 * runs in one transaction: it stores the answers, grants the labels they carry and picks one
 * active outbound interface row. It then issues a coupon, stored value and points, and each reward
 * may be pushed to a remote system before its local record is written. sendprize is the helper
 * that calls the retail API for the REGENT subsystem, choosing the call by a type code. The
 * returned map tells the caller what was granted.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.api.IMyRegentApiService;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.data.dao.DeductsalespointMapper;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.VipdepositlogMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WQuestionnaireMapper;
import com.telmedor.ws.data.dao.WTicketMapper;
import com.telmedor.ws.data.dao.WTicketdeptMapper;
import com.telmedor.ws.data.dao.WVipanswerMapper;
import com.telmedor.ws.data.dao.WViplabelMapper;
import com.telmedor.ws.data.dao.WVipticketMapper;
import com.telmedor.ws.data.entity.Deductsalespoint;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Vipdepositlog;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WQuestionnaire;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WTicketdept;
import com.telmedor.ws.data.entity.WTicketdeptExample;
import com.telmedor.ws.data.entity.WVipanswer;
import com.telmedor.ws.data.entity.WVipanswerExample;
import com.telmedor.ws.data.entity.WVipanswerKey;
import com.telmedor.ws.data.entity.WViplabelExample;
import com.telmedor.ws.data.entity.WViplabelKey;
import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.service.IWVipAnswerService;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("vipAnswerService")
public class WVipAnswerService implements IWVipAnswerService {
    @Autowired WVipanswerMapper vipanswerMapper;
    @Autowired WQuestionnaireMapper wQuestionnaireMapper;
    @Autowired WViplabelMapper wViplabelMapper;
    @Autowired WVipticketMapper wVipticketMapper;
    @Autowired VipdepositlogMapper vipdepositlogMapper;
    @Autowired DeductsalespointMapper deductsalespointMapper;
    @Autowired WTicketMapper wTicketMapper;
    @Autowired WInterfaceoutMapper wInterfaceoutMapper;
    @Autowired IMyRegentApiService iMyRegentApiService;
    @Autowired WTicketdeptMapper wTicketdeptMapper;
    @Autowired DepartmentMapper departmentMapper;
    @Autowired WConfigMapper wConfigMapper;
    @Autowired  IZhxApiService iZhxApiService;
    @Autowired  IZhxF100ApiService iZhxF100ApiService;
    /**
     * Shared across calls; draws the digits of new member ticket numbers in referQuestion.
     */
    private static final SecureRandom TICKET_RANDOM = new SecureRandom();
    
    @Override
    public int countByExample(WVipanswerExample example) {
        return vipanswerMapper.countByExample(example);
    }

    @Override
    public int deleteByPrimaryKey(WVipanswerKey key) {
        return vipanswerMapper.deleteByPrimaryKey(key);
    }

    @Override
    public int insert(WVipanswer record) {
        return vipanswerMapper.insert(record);
    }

    @Override
    public int insertSelective(WVipanswer record) {
        return vipanswerMapper.insertSelective(record);
    }

    @Override
    public List<WVipanswer> selectByExample(WVipanswerExample example) {
        return vipanswerMapper.selectByExample(example);
    }

    @Override
    public WVipanswer selectByPrimaryKey(WVipanswerKey key) {
        return vipanswerMapper.selectByPrimaryKey(key);
    }

    @Override
    public int updateByPrimaryKeySelective(WVipanswer record) {
        return vipanswerMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(WVipanswer record) {
        return vipanswerMapper.updateByPrimaryKey(record);
    }

    /**
     * Any exception rolls back every mapper write made here: answers, labels, the member ticket,
     * the sent-out count and the log rows.
     */
    @Transactional(rollbackFor = { Exception.class })
    @Override
    public HashMap<String, Object> referQuestion(List<WVipanswer> wVipanswers, Vip vip,String qtid) {
        HashMap<String, Object> map=new HashMap<>();
        // One timestamp is shared by all answers and by the deposit and points log rows, so they
        // carry the same time.
        Date now=new Date();
        for (WVipanswer wVipanswer : wVipanswers) {
            wVipanswer.setVipid(vip.getVipid());
            wVipanswer.setCreated(now);
            vipanswerMapper.insertSelective(wVipanswer);
        }
        //配置信息
        WQuestionnaire wQuestionnaire=wQuestionnaireMapper.selectByPrimaryKey(Integer.valueOf(qtid));
        //添加会员标签
        for (WVipanswer wVipanswer : wVipanswers) {
            WViplabelExample example=new WViplabelExample();
            example.createCriteria().andVipidEqualTo(vip.getVipid()).andLabelidEqualTo(wVipanswer.getLabelid());
            // A label is added only when the member lacks it and its id is positive, so a labelid
            // of 0 or less means the answer carries no label. A repeat label within the same batch
            // is also skipped, because the earlier insert runs in the same transaction and is
            // counted.
            int count=wViplabelMapper.countByExample(example);
            if (count==0&&wVipanswer.getLabelid()>0) {
                WViplabelKey key=new WViplabelKey();
                key.setVipid(vip.getVipid());
                key.setLabelid(wVipanswer.getLabelid());
                wViplabelMapper.insertSelective(key);
            }
        }
        WInterfaceoutExample wInterfaceoutExample=new WInterfaceoutExample();
        wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1);
        List<WInterfaceout> wInterfaceoutslist=wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
        // Starts as an empty object, not null, so the later null checks pass even when no active
        // row matches. The loop keeps the last row in list order whose subsystem is VIP, REGENT or
        // Zhx, so with several active rows the query order decides which one is used.
        WInterfaceout wInterfaceout=new WInterfaceout();
        for(int i=0;i<wInterfaceoutslist.size();i++){
            if("VIP".equals(wInterfaceoutslist.get(i).getSubsystem())){
            	wInterfaceout=wInterfaceoutslist.get(i);
            }
            if("REGENT".equals(wInterfaceoutslist.get(i).getSubsystem())){
                wInterfaceout=wInterfaceoutslist.get(i);
            }
            if("Zhx".equals(wInterfaceoutslist.get(i).getSubsystem())){
            	wInterfaceout=wInterfaceoutslist.get(i);
            }
        }
        //添加会员票
        if (wQuestionnaire.getTicketid()!=null) {
            WTicket wTicket=wTicketMapper.selectByPrimaryKey(wQuestionnaire.getTicketid());
            if(wTicket!=null){
                // A coupon is issued only while fewer have been sent out than printed and before
                // its end time; for example, 100 printed and 100 sent gives "ticket" = "0".
                if(wTicket.getPringting().intValue()>wTicket.getSendout().intValue()){
                    if(wTicket.getEndtime().getTime()>new Date().getTime()){
                        //优惠金额
                        map.put("ticket",wTicket==null?"0":wTicket.getParvalue());
                        //生成会员票新券号
                        boolean result=true;
                        String  ticketno="";
                        WVipticket wVipticket=new WVipticket();
                        while (result) {
                            // A ticket number is ten digits: a lead digit of 1 to 8 (nextInt(8)
                            // gives 0 to 7), then nextInt(999999999), which gives 0 to 999999998,
                            // left-padded with zeros to nine digits. For example, 3 and 42 give
                            // "3000000042"; the nonzero lead keeps the length fixed once the
                            // number is parsed as a Long.
                            String one=String.valueOf(TICKET_RANDOM.nextInt(8)+1);
                            String  two = String.valueOf(TICKET_RANDOM.nextInt(999999999));
                                if(two.length()<9){
                                    for(int j=two.length();j<9;j++){
                                        two = "0"+two;
                                    }
                                }
                            ticketno=one+two;
                            // Draws again until no existing member ticket has this number; this
                            // check and the later insert are separate steps.
                            wVipticket=wVipticketMapper.selectByPrimaryKey(Long.valueOf(ticketno));
                            if(wVipticket==null){
                                result=false;
                            }
                        }
                        //调取零售接口
                        if(wInterfaceout!=null){
                        	// Only REGENT pushes the coupon to the remote system, and only when
                        	// URL, key and password are all set. The result of sendprize is not
                        	// read, so the local ticket is recorded either way.
                        	if("REGENT".equals(wInterfaceout.getSubsystem())){
	                            if(wInterfaceout.getUrlsup()!=null && !"".equals(wInterfaceout.getUrlsup()) &&
									wInterfaceout.getKeysup()!=null && !"".equals(wInterfaceout.getKeysup()) &&
									wInterfaceout.getPassword()!=null && !"".equals(wInterfaceout.getPassword())){
		                                sendprize(wInterfaceout,vip.getVipno(),ticketno,wTicket,3);
	                            }
                        	}
                        }
                        //添加会员票
                        wVipticket=new WVipticket();
                        wVipticket.setTicketno(Long.valueOf(ticketno));
                        wVipticket.setVipid(vip.getVipid());
                        wVipticket.setTicketid(wQuestionnaire.getTicketid());
                        wVipticket.setGettime(new Date());
                        wVipticket.setStatus((byte)0);
                        wVipticketMapper.insertSelective(wVipticket);
                        // Counts this issue against the printed stock that is checked above.
                        wTicket.setSendout(wTicket.getSendout()+1);
                        wTicketMapper.updateByPrimaryKeySelective(wTicket);
                    }else{
                        map.put("ticket","0");
                    }
                }else{
                    map.put("ticket","0");
                }
            }
        }
		//添加储值
        if(wQuestionnaire.getDeposit()!=null && wQuestionnaire.getDeposit().intValue()>0){
        	if(wInterfaceout!=null){
        		if("REGENT".equals(wInterfaceout.getSubsystem())){
                    if(wInterfaceout.getUrlsup()!=null && !"".equals(wInterfaceout.getUrlsup()) &&
							wInterfaceout.getKeysup()!=null && !"".equals(wInterfaceout.getKeysup()) &&
							wInterfaceout.getPassword()!=null && !"".equals(wInterfaceout.getPassword())){
	                    sendprize(wInterfaceout,vip.getVipno(),String.valueOf(wQuestionnaire.getDeposit()),null,2);
                    }
        		} else if("Zhx".equals(wInterfaceout.getSubsystem())){
        			if("F100".equals(wInterfaceout.getVersion())){
        				//获取默认储值店铺
		                WConfig wConfig=wConfigMapper.selectByPrimaryKey(Short.valueOf("30"));
		            	if(wConfig!=null && wConfig.getItemvalue()!=null && !"".equals(wConfig.getItemvalue().trim())){
		            		Department department=departmentMapper.selectByPrimaryKey(wConfig.getItemvalue().trim());
		            		if(department!=null && department.getCode()!=null && !"".equals(department.getCode().trim())){
		            			// The amount is the deposit as a whole number; the second amount
		            			// passed is zero.
		            			iZhxF100ApiService.ChangeVipAmount(wInterfaceout,vip,new BigDecimal(wQuestionnaire.getDeposit().intValue()),BigDecimal.ZERO,department.getCode().trim(),"");
		            		}
		            	}
        			} else{
						iZhxApiService.ChangeVipAmount(wInterfaceout,vip,new BigDecimal(wQuestionnaire.getDeposit().intValue()),BigDecimal.ZERO,"");
					}
        		}
        	}
			Vipdepositlog vipdepositlog=new Vipdepositlog();
			vipdepositlog.setVipid(vip.getVipid());
			vipdepositlog.setDate(now);
			vipdepositlog.setDepositamount(BigDecimal.valueOf(wQuestionnaire.getDeposit().intValue()));
			vipdepositlog.setEditor("系统管理员");
			vipdepositlog.setMemo("投票调查赠送");
			vipdepositlogMapper.insertSelective(vipdepositlog);
        }
        //积分
        if(wQuestionnaire.getIntegration()!=null && wQuestionnaire.getIntegration().intValue()>0){
        	if(wInterfaceout!=null){
        		if("REGENT".equals(wInterfaceout.getSubsystem())){
                    if(wInterfaceout.getUrlsup()!=null && !"".equals(wInterfaceout.getUrlsup()) &&
							wInterfaceout.getKeysup()!=null && !"".equals(wInterfaceout.getKeysup()) &&
							wInterfaceout.getPassword()!=null && !"".equals(wInterfaceout.getPassword())){
	                    sendprize(wInterfaceout,vip.getVipno(),String.valueOf(wQuestionnaire.getIntegration()),null,1);
                    }
        		} else if("Zhx".equals(wInterfaceout.getSubsystem())){
        			if("F100".equals(wInterfaceout.getVersion())){
	                    iZhxF100ApiService.ChangeVipPoint(wInterfaceout, vip, new BigDecimal(wQuestionnaire.getIntegration().intValue()), "投票调查赠送","");
        			} else{
						iZhxApiService.ChangeVipPoint(wInterfaceout, vip, new BigDecimal(wQuestionnaire.getIntegration().intValue()), "投票调查赠送","");
					}
                }
        	}
			Deductsalespoint deductsalespoint=new Deductsalespoint();
			deductsalespoint.setVipid(vip.getVipid());
			// Granted points are stored negated, because the row goes into the deduction table;
			// for example, 50 points are stored as -50.
			deductsalespoint.setDeductsalespoint(BigDecimal.valueOf(wQuestionnaire.getIntegration().intValue()).multiply(new BigDecimal(-1)));
			deductsalespoint.setDeductreason("投票调查赠送");
			deductsalespoint.setDeductdate(now);
			deductsalespoint.setEditor("系统管理员");
			deductsalespoint.setStyle((byte)3);
			deductsalespointMapper.insertSelective(deductsalespoint);
        }
        map.put("de",wQuestionnaire.getDeposit());
        map.put("po",wQuestionnaire.getIntegration());

        return map;
    }
    //type 1: points, 2: stored value, otherwise: coupon
    public JSONObject sendprize(WInterfaceout wInterfaceout,String vipno,String prize,WTicket wTicket,int type){
        JSONObject jsonObject=new JSONObject();
        if(type==1){
            jsonObject = iMyRegentApiService.VIPAddIntegral(wInterfaceout.getUrlsup(),wInterfaceout.getKeysup(),wInterfaceout.getPassword(),vipno,prize,"投票调查赠送");
        }else if(type==2){
            // Stored value needs a payment method: when the reply flag is "1" and the list is not
            // empty, the first entry's paymentID is used.
            JSONObject jObject= iMyRegentApiService.getRetailPayment(wInterfaceout.getUrlsup(),wInterfaceout.getKeysup(),wInterfaceout.getPassword());
            if(jObject!=null){
                String flag = jObject.getString("flag");
                if("1".equals(flag)){
                    JSONArray data = jObject.getJSONArray("data");
                    if(data!=null && data.size()>0){
                        JSONObject jsonObject2 = data.getJSONObject(0);
                        String paymentID=jsonObject2.getString("paymentID");
                        JSONObject jb=new JSONObject();
                        jb.put("paymentID",paymentID);
                        // Spaces are removed from the amount before it is sent.
                        jb.put("amount",prize.replace(" ",""));
                        JSONArray jsonArray=new JSONArray();
                        jsonArray.add(jb);
                        jsonObject = iMyRegentApiService.VIPAddAmount(wInterfaceout.getUrlsup(),wInterfaceout.getKeysup(),wInterfaceout.getPassword(),jsonArray,vipno,"投票调查赠送");
                    }
                }
            }
        } else{
            Date date=new Date();
            // Coupon begin and end times and the issue time are sent as yyyy-MM-dd HH:mm:ss text.
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String enddate=sdf.format(wTicket.getEndtime());
            String begindate=sdf.format(wTicket.getBegintime());
            String today=sdf.format(date);
            JSONArray jsonArray=new JSONArray();
            // When useshop is not 1, the coupon is limited to the stores linked to the ticket,
            // sent as customer_ID entries; departments without a code are skipped.
            if(wTicket.getUseshop().intValue()!=1){
                WTicketdeptExample wTicketdeptExample=new WTicketdeptExample();
                wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
                List<WTicketdept> wTicketdeptslist=wTicketdeptMapper.selectByExample(wTicketdeptExample);
                for(int ii=0;ii<wTicketdeptslist.size();ii++){
                    Department department=departmentMapper.selectByPrimaryKey(wTicketdeptslist.get(ii).getDepartmentid());
                    if(department!=null){
                        if(department.getCode()!=null && !"".equals(department.getCode())){
                            JSONObject jObject=new JSONObject();
                            jObject.put("customer_ID",department.getCode());
                            jsonArray.add(jObject);
                        }
                    }
                }
            }
            // An empty store list is replaced by one entry with a blank customer_ID, so the call
            // always carries at least one element.
            if(jsonArray==null || jsonArray.size()<1){
                JSONObject jObject=new JSONObject();
                jObject.put("customer_ID","");
                jsonArray.add(jObject);
            }
  
            // Stays "C" when no payment method name contains 券; otherwise the last such method in
            // the list is used.
            String  paymentID="C";
            JSONObject jObject= iMyRegentApiService.getRetailPayment(wInterfaceout.getUrlsup(),wInterfaceout.getKeysup(),wInterfaceout.getPassword());
            if(jObject!=null){
                String flag = jObject.getString("flag");
                if("1".equals(flag)){
                    JSONArray data = jObject.getJSONArray("data");
                    if(data!=null && data.size()>0){
                        for(int i=0;i<data.size();i++){
                            JSONObject jsonObject2 = data.getJSONObject(i);
                            String paymentName=jsonObject2.getString("paymentName");
                            if(paymentName.indexOf("券")>-1){
                                paymentID=jsonObject2.getString("paymentID");
                            }
                        }
                    }
                }
            }
            //发放的部门
            String SendCardCust="OTWX001";
            // The issuing store defaults to OTWX001 and is replaced by the code of the department
            // named in config item 30 when that department exists, even if its code is null.
            WConfig wConfig=wConfigMapper.selectByPrimaryKey((short)30);
            if(wConfig!=null && wConfig.getItemvalue()!=null && !"".equals(wConfig.getItemvalue())){
                Department department=departmentMapper.selectByPrimaryKey(wConfig.getItemvalue().trim());
                if(department!=null){
                    SendCardCust=department.getCode();
                }
            }
            //限额
            Integer LowerLimit=wTicket.getMinconsumption()==null?0:wTicket.getMinconsumption().intValue();
            jsonObject = iMyRegentApiService.AddTokenCoil(wInterfaceout.getUrlsup(),wInterfaceout.getKeysup(),wInterfaceout.getPassword(),prize,
            		String.valueOf(wTicket.getParvalue()),begindate,enddate,today,vipno,paymentID,SendCardCust,LowerLimit,jsonArray);
        }
        return jsonObject;
    }

}
