package com.telmedor.ws.api.impl;

import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.EmployeeMapper;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WTicketMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IWLogsService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.service.impl.WechatService;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Sends member changes to a remote API under the interface's urlsup. Each request wraps its fields
 * in "data", with the interface password as access_token and an empty api_code. Failures are
 * written to SysLog, and the caller gets an empty JSONObject.
 */
@Service(value="ZhxApiService")
public class ZhxApiService implements IZhxApiService
{

    @Autowired
    IBaseService iBaseService;

    @Autowired
    WechatService wechatService;
    @Autowired
    IWVipTicketService iwVipTicketService;
    @Autowired
    IWLogsService iwLogsService;

    @Autowired
    WConfigMapper wConfigMapper;
    @Autowired
    VipMapper vipMapper;
    
    @Override
    public JSONObject updateVipInfo(WInterfaceout wInterfaceout,
            Vip vip)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            /**
             * mobtel：会员手机号码
             * vipname：会员姓名
             * vipcode：证件号码
             * viptypeid：会员卡ID
             * vipsex：会员性别
             * vipbirth：出生日期
             * depotid：门店
             * vipemail：会员邮箱
             * country：国家
             * city：城市
             * vipadd：详细地址
             * comment：备注
             * tj_name：推荐人会员姓名
             * tz_id：导购员工号
             * tz_name：导购员工姓名
             */
            JSONObject dataJsonObject = new JSONObject();
            dataJsonObject.put("mobtel", vip.getMobilephone());
            dataJsonObject.put("vipname", vip.getVip());
            dataJsonObject.put("vipcode", vip.getCode());
            dataJsonObject.put("viptypeid", vip.getViptypeid());
            // A sex value spelled "null" in any case is sent as "NULL", whereas the other text
            // fields below turn it into an empty string.
            dataJsonObject.put("vipsex", vip.getSex() == null ? "" : "null".equals(vip.getSex().trim().toLowerCase()) ? "NULL" : vip.getSex());
            String birthday = "";
            if(vip.getBirthday() != null)
            {
	            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	            birthday = sdf.format(vip.getBirthday());
            }
            dataJsonObject.put("vipbirth", birthday);
            String depotid = "";
            Department department = (Department)iBaseService.selectByPrimaryKey(vip.getDepartmentid(), DepartmentMapper.class, "selectByPrimaryKey");
            if(department != null)
            {
            	// Config 30 names a department whose members are sent with an empty depotid. When
            	// that config is missing or blank, the department code is always sent.
            	WConfig wConfig = wConfigMapper.selectByPrimaryKey(Short.valueOf("30"));
            	if(wConfig != null && wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue().trim()))
            	{
            		if(wConfig.getItemvalue().trim().equals(department.getDepartmentid().trim()))
            		{
            			depotid = "";
            		}
            		else
            		{
            			depotid = department.getCode();
            		}
            	}
            	else
            	{
            		depotid = department.getCode();
            	}
            	
            }
            dataJsonObject.put("depotid", depotid);
            dataJsonObject.put("vipemail", vip.getEmail() == null ? "" : "null".equals(vip.getEmail().trim().toLowerCase()) ? "" : vip.getEmail());
            dataJsonObject.put("country", vip.getProvince() == null ? "" : "null".equals(vip.getProvince().trim().toLowerCase()) ? "" : vip.getProvince());
            dataJsonObject.put("city", vip.getCity() == null ? "" : "null".equals(vip.getCity().trim().toLowerCase()) ? "" : vip.getCity());
            dataJsonObject.put("vipadd", vip.getAddress() == null ? "" : "null".equals(vip.getAddress().trim().toLowerCase()) ? "" : vip.getAddress());
            dataJsonObject.put("comment", "");

            String tz_id = "";
            String tz_name = "";
            
            //如果指定了跟踪导购
            if(vip.getBelongguide() != null && !"".equals(vip.getBelongguide().trim()) && !"null".equals(vip.getBelongguide().trim().toLowerCase()) && !"undefined".equals(vip.getBelongguide().trim().toLowerCase()))
            {
            	//获取会员导购
                Employee employee = (Employee)iBaseService.selectByPrimaryKey(vip.getBelongguide(), EmployeeMapper.class, "selectByPrimaryKey");
                if(employee != null)
                {
                	//员工工号
                	tz_id = employee.getCode();
                	//员工名字
                	tz_name =  employee.getName() == null || "".equals(employee.getName().trim()) ? "" : employee.getName().trim();
                	// tz_id and tz_name are only added when the guide employee exists; otherwise
                	// both keys are left out of the request.
                	dataJsonObject.put("tz_id", tz_id);
                	dataJsonObject.put("tz_name", tz_name);
                }
            }
            
            if(vip.getRecommendercode() != null && !"".equals(vip.getRecommendercode().trim()) && !"null".equals(vip.getRecommendercode().trim().toLowerCase()) && !"undefined".equals(vip.getRecommendercode().trim().toLowerCase()))
            {
            	VipExample vipExample = new VipExample();
            	// Only non-stopped members match. The first match supplies tj_name, and the key is
            	// omitted when none is found.
            	vipExample.createCriteria().andCodeEqualTo(vip.getRecommendercode().trim()).andStopflagEqualTo(false);
            	List<Vip> viplist = vipMapper.selectByExample(vipExample);
            	if(viplist != null && viplist.size() >0 )
            	{
            		dataJsonObject.put("tj_name", viplist.get(0).getVip());
            	}
            }

            JSONObject jObject = new JSONObject();
            //根据商家配置的用户校验信息
            jObject.put("access_token", wInterfaceout.getPassword());
            jObject.put("api_code", "");
            jObject.put("data", dataJsonObject);
            
            String posturl = wInterfaceout.getUrlsup() +"/api/Vip/EditVipUser";
            jsonObject = httpRequest(posturl,"POST",jObject.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("zhxapi修改会员资料异常："+e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        // On any exception this is still the empty object created at the start.
        return jsonObject;
    }

    @Override
    public JSONObject pointchangeamount(WInterfaceout wInterfaceout,
            Vip vip, BigDecimal point, BigDecimal amount)
    {
    	JSONObject jsonObject = new JSONObject();
        try
        {
        	// Runs before the request is built. An exception here skips the transfer and is logged
        	// below.
        	checkVIPAndAdd(wInterfaceout, vip);
	        JSONObject dataJsonObject = new JSONObject();
	        /**
	         * mobtel：会员手机号
	         * centum：积分数量（扣减为负数）
	         * insums：金额数量
	         * Comment：备注
	         */
	        dataJsonObject.put("mobtel", vip.getMobilephone());
	        // Points are sent negated as a deduction, e.g. point 100 gives centum -100, while
	        // amount is sent as given.
	        dataJsonObject.put("centum", point.multiply(new BigDecimal(-1)));
	        dataJsonObject.put("insums", amount);
	        dataJsonObject.put("Comment", "积分转储值");
	
	        JSONObject jObject = new JSONObject();
	        jObject.put("access_token", wInterfaceout.getPassword());
	        jObject.put("api_code", "");
	        jObject.put("data", dataJsonObject);
	        
	        String posturl = wInterfaceout.getUrlsup() +"/api/Vip/VipScoreToCashcard";
	        jsonObject = httpRequest(posturl,"POST",jObject.toString());
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        	SysLog sysLog = new SysLog();
        	sysLog.setMemo("zhxapi会员积分转储值异常："+e.getMessage());
        	sysLog.setModelname("");
        	sysLog.setTime(new Date());
        	iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        
        return jsonObject;
    }

    @Override
    public JSONObject changeVipPaypassword(WInterfaceout wInterfaceout,
            Vip vip, String oldpwd, String newpwd)
    {
    	JSONObject jsonObject = new JSONObject();
        try
        {
	        JSONObject dataJsonObject = new JSONObject();
	        dataJsonObject.put("mobtel", vip.getMobilephone());
	        dataJsonObject.put("oldpwd", oldpwd);
	        dataJsonObject.put("newpwd", newpwd);
	        JSONObject jObject = new JSONObject();
	        jObject.put("access_token", wInterfaceout.getPassword());
	        jObject.put("api_code", "");
	        jObject.put("data", dataJsonObject);
	        String posturl = wInterfaceout.getUrlsup() +"/api/Vip/EditVipCashcardPwd";
	        jsonObject = httpRequest(posturl,"POST",jObject.toString());
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        	SysLog sysLog = new SysLog();
        	sysLog.setMemo("zhxapi更改会员储值卡密码异常："+e.getMessage());
        	sysLog.setModelname("");
        	sysLog.setTime(new Date());
        	iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        // Empty object when the request failed.
        return jsonObject;
    }

    @Override
    public JsonMessage doPressent(WInterfaceout wInterfaceout,
            List<LinkedHashMap<String, Object>> viplist, String ticketid,
            String points, String moneys, WUser user, String vips)
    {
        // Read in ascending ConfigID order, the list is read by position: 0→6 (appid), 1→10
        // (service tel), 2→69, 3→120 (template). All four rows must exist or the get calls throw
        // before anything is sent.
        List<Short> configlist = new ArrayList<Short>();
        configlist.add(Short.valueOf(Short.valueOf("6")));
        configlist.add(Short.valueOf(Short.valueOf("10")));
        configlist.add(Short.valueOf(Short.valueOf("69")));
        configlist.add(Short.valueOf(Short.valueOf("120")));

        WConfigExample example = new WConfigExample();
        example.createCriteria().andConfigidIn(configlist);
        example.setOrderByClause(" ConfigID ASC");
        List<WConfig> list = iBaseService.selectByExample(example, WConfigMapper.class, "selectByExample");
        
        String appid = list.get(0).getItemvalue();
        String servicetel = list.get(1).getItemvalue();
        String templateid = list.get(3).getItemvalue();
        String configtype = String.valueOf(list.get(3).getConfigtype()==null?"":list.get(3).getConfigtype());

        String op = "";
        int success=0;
        String sendcontext = "";
        String vipstr = vips;
        Date senddate = new Date();

        JsonMessage msg = new JsonMessage();

        WTicket wTicket = null;
        // A non-numeric ticketid throws from Long.valueOf here, outside any try, so the method
        // exits without sending.
        if (ticketid != null && !ticketid.equals(""))
        {
            wTicket = (WTicket) iBaseService.selectByPrimaryKey(
                    Long.valueOf(ticketid), WTicketMapper.class, "selectByPrimaryKey");
            if (wTicket == null)
            {
                msg.setCode("0");
                msg.setMessage("系统找不到对应的优惠券。");
                return msg;
            }

            // Stock must cover every member up front. For example, printed 100 and sent 95 leaves
            // 5, so a list of 6 is rejected with nothing sent.
            if (wTicket.getPringting() - wTicket.getSendout() < viplist.size())
            {
                msg.setCode("0");
                msg.setMessage("优惠券数量不够。");
                return msg;
            }
        }

        // Marks the start of the loop in the operation log before any member is processed.
        iwLogsService.insert(new Date(), (byte) 1, user.getUserid(), user.getUsername(), 807, "会员营销", 807003, "赠送优惠","开始循环发券");

        for (LinkedHashMap<String, Object> vip : viplist)
        {
            String vipid = vip.get("VIPID") == null ? "" : vip.get("VIPID").toString();
            // This lookup is outside the per-member try, so an exception here ends the whole
            // method instead of being logged for that member.
            Vip newVip = (Vip)iBaseService.selectByPrimaryKey(vipid, VipMapper.class, "selectByPrimaryKey");
            try
            {
                String context = "";
                String targeturl = "";
                // op is reset before each step so the catch below names the step that failed.
                op = "优惠券";

                String vipno = vip.get("VIPNO") == null ? "" : vip.get("VIPNO").toString();
                String vipname = vip.get("VIP") == null ? "" : vip.get("VIP").toString();
                String vipcode = vip.get("Code") == null ? "" : vip.get("Code") == null ? "" : vip.get("Code").toString();
                String mobile = vip.get("MobilePhone") == null ? "" : vip.get("MobilePhone").toString();;
                String wxid = vip.get("wxId") == null ? "" : vip.get("wxId").toString();;
                
                if (wTicket!=null)
                {

                    // Reloaded for each member so the stock and end-time checks use the stored
                    // counts at that moment, not those read before the loop.
                    wTicket = (WTicket) iBaseService.selectByPrimaryKey(
                            Long.valueOf(ticketid), WTicketMapper.class, "selectByPrimaryKey");

                    if (wTicket.getPringting() > wTicket.getSendout())
                    {
                        Date now = new Date();
                        // Tickets are still granted at exactly the end time; after it the member
                        // gets no ticket but may still get points or balance.
                        if (now.getTime() <= wTicket.getEndtime().getTime())
                        {
                            Vip v = new Vip();
                            v.setVipid(vipid);
                            v.setVipno(vipno);
                            v.setCode(vipcode);
                            v.setMobilephone(mobile);
                            v.setWxid(wxid);
                            v.setVip(vipname);
                            
                         // 绑定优惠券
                            iwVipTicketService.newThreadSendZhxTicket(wInterfaceout, wTicket, v);

                            context = wTicket.getParvalue().toString()+"元优惠券";
                            targeturl = "mycoupon";
                        }
                    }
                }

                op = "积分";
                // An empty points string skips this step. A non-numeric one throws from BigDecimal
                // and is logged with op "积分".
                if (!points.equals(""))
                {
                	// 积分
                    ChangeVipPoint(wInterfaceout, newVip, new BigDecimal(points), "营销赠送", "");
                    // Parts are joined with "、", e.g. "10元优惠券、50积分". targeturl keeps the first
                    // kind granted.
                    context = (context==""?"":(context+"、"))+points+"积分";
                    targeturl = targeturl==""?"mypoint":targeturl;
                }

                op = "储值";
                if (!moneys.equals(""))
                {
                	// 充值
                    ChangeVipAmount(wInterfaceout,newVip, new BigDecimal(moneys), BigDecimal.ZERO,"");
                    context = (context==""?"":(context+"、"))+moneys+"元储值";
                    targeturl = targeturl==""?"myamount":targeturl;
                }

                // Nothing is granted when context is empty, so there is no notice and the member
                // is not counted.
                if (!context.equals(""))
                {
                    wechatService.newThreadVipAccountChanged(vipname, mobile, "您已获得" + context,
                            servicetel,
                            targeturl,
                            wxid,
                            list.get(2).getItemvalue(),
                            appid,
                            templateid,
                            configtype);

                    success++;

                    // Only the last successful member's context is kept for the summary.
                    sendcontext = context;
                    // The member list is built only when the caller passed no vips text; otherwise
                    // the given text is logged as-is.
                    if (vips.equals(""))
                    {
                        if (!vipstr.equals(""))
                            vipstr = vipstr + "/";
                        vipstr = vipstr + vipname + mobile;
                    }
                }
            }
            catch (Exception ex)
            {
                iwLogsService.insert(senddate, (byte) 1, user.getUserid(), user.getUsername(), 807, 
                        "会员营销", 807003, "赠送优惠", "会员ID：" + vipid + "赠送" + op + "失败，原因："
                                + ex.getMessage());
            }

        }

        // The summary is logged only when at least one member succeeded.
        if (success > 0)
        {
            sendcontext = "赠送" + sendcontext + "（" + String.valueOf(success) + "人）：" + vipstr;

            // 日志内容按100个字符分段写入
            while (sendcontext.length() > 100)
            {
                String str = sendcontext.substring(0, 100);
                iwLogsService.insert(senddate, (byte) 1, user.getUserid(), user.getUsername(), 807, "会员营销", 807003, "赠送优惠", str);
                sendcontext = sendcontext.substring(100);
            }

            if (sendcontext.length() > 0)
            {
                iwLogsService.insert(senddate, (byte) 1, user.getUserid(), user.getUsername(), 807, "会员营销", 807003, "赠送优惠", sendcontext);
            }
        }

        // Code "1" is returned even when no member succeeded; data carries the success count.
        msg.setCode("1");
        msg.setData(success);
        return msg;

    }

}
