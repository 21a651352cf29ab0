/*
 * Manages invitation campaigns and hands out their rewards. save writes a campaign row plus up to
 * three ticket rows for each side. inviter loads a campaign, reads the active outside-interface
 * rows and passes control to inviterSend. inviterSend rewards the invited member with type 0 and,
 * when the member's recommender code matches a member, the recommender with type 1, through one of
 * vSend, regentSend, baisonSend, f22Send or f100Send. Each of these returns a memo of what was
 * granted, coupons then points then deposit, each fragment ending in 、; sendTemplate turns the
 * memo into a notice, and the memo also decides the success code, while regentSend switches the
 * data source key to dataSource3 around direct writes and sets it back to dataSource.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.api.IMyRegentApiService;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.api.impl.BaisonApiService;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.DeductsalespointMapper;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.VipdepositlogMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WInviterMapper;
import com.telmedor.ws.data.dao.WInviterticketMapper;
import com.telmedor.ws.data.dao.WTicketMapper;
import com.telmedor.ws.data.entity.Deductsalespoint;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.Vipdepositlog;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WInviter;
import com.telmedor.ws.data.entity.WInviterExample;
import com.telmedor.ws.data.entity.WInviterticket;
import com.telmedor.ws.data.entity.WInviterticketExample;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WTicketdept;
import com.telmedor.ws.data.entity.WTicketdeptExample;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IWInviterService;
import com.telmedor.ws.service.IWTicketDeptService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.StringUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WInviterService implements IWInviterService {
    @Autowired
    WInviterMapper wInviterMapper;
    @Autowired
    WInviterticketMapper wInviterticketMapper;
    /**
     * Config rows are read by fixed short keys: 69 holds the base of the share URL, and 30 holds a
     * department key used by regentSend.
     */
    @Autowired
    WConfigMapper wConfigMapper;
    /**
     * Rows with active equal to 1 name the outside member system that inviter routes rewards to.
     */
    @Autowired
    WInterfaceoutMapper wInterfaceoutMapper;
    @Autowired
    DeductsalespointMapper deductsalespointMapper;
    @Autowired
    VipdepositlogMapper vipdepositlogMapper;
    @Autowired
    WTicketMapper wTicketMapper;
    /**
     * getVipTicket issues one member ticket per call; regentSend keeps the String it returns as
     * the ticket number.
     */
    @Autowired
    IWVipTicketService iWVipTicketService;
    @Autowired
    IZhxApiService iZhxApiService;
    @Autowired
    IZhxF100ApiService iZhxF100ApiService;
    @Autowired
    VipMapper vipMapper;
    @Autowired
    WechatService wechatService;
    @Autowired
    IMyRegentApiService iMyRegentApiService;
    /**
     * regentSend uses this to write points and tickets directly under the dataSource3 key when the
     * outside interface has no credentials.
     */
    @Autowired
    DBUtil dbUtil;
    @Autowired
    DepartmentMapper departmentMapper;
    @Autowired
    IWTicketDeptService iWTicketDeptService;
    /**
     * Held as the concrete class; baisonSend calls it for points, deposit and coupons.
     */
    @Autowired
    BaisonApiService baisonApiService;

    /**
     * Each method from here through updateByPrimaryKey passes its argument straight to
     * wInviterMapper and returns the mapper's count or rows unchanged.
     */
    @Override
    public long countByExample(WInviterExample example) {
        return wInviterMapper.countByExample(example);
    }

    @Override
    public int deleteByExample(WInviterExample example) {
        return wInviterMapper.deleteByExample(example);
    }

    @Override
    public int deleteByPrimaryKey(Integer id) {
        return wInviterMapper.deleteByPrimaryKey(id);
    }

    @Override
    public int insert(WInviter record) {
        return wInviterMapper.insert(record);
    }

    @Override
    public int insertSelective(WInviter record) {
        return wInviterMapper.insertSelective(record);
    }

    @Override
    public List<WInviter> selectByExample(WInviterExample example) {
        return wInviterMapper.selectByExample(example);
    }

    @Override
    public WInviter selectByPrimaryKey(Integer id) {
        return wInviterMapper.selectByPrimaryKey(id);
    }

    @Override
    public int updateByExampleSelective(WInviter record, WInviterExample example) {
        return wInviterMapper.updateByExampleSelective(record, example);
    }

    @Override
    public int updateByExample(WInviter record, WInviterExample example) {
        return wInviterMapper.updateByExample(record, example);
    }

    @Override
    public int updateByPrimaryKeySelective(WInviter record) {
        return wInviterMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(WInviter record) {
        return wInviterMapper.updateByPrimaryKey(record);
    }
    /**
     * A null id creates the campaign and any other id updates it; in both cases ticket rows are
     * written from the six id and count pairs, the inviter slots with gainflag 1 and the adherent
     * slots with gainflag 2. Because of rollbackFor Exception, a failure anywhere undoes the
     * campaign write and all ticket rows together, for example Integer.valueOf on a non-numeric
     * ticket id or count.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(WUser user, WInviter wInviter, String inviterticket1, String inviterticketnum1,
                     String inviterticket2, String inviterticketnum2, String inviterticket3, String inviterticketnum3,
                     String adherentticket1, String adherentticketnum1, String adherentticket2, String adherentticketnum2,
                     String adherentticket3, String adherentticketnum3, String begindate, String enddate){
        // A flag of 0 turns that reward off and zeroes its amount, so the grant methods, which
        // need flag 1 and a positive amount, give nothing for it.
        if(wInviter.getInviterdeopostflag()==0){
            wInviter.setInviterdeopost(BigDecimal.ZERO);
        }
        if(wInviter.getInviterpointflag()==0){
            wInviter.setInviterpoint(0);
        }
        if(wInviter.getAdherentdeopostflag()==0){
            wInviter.setAdherentdeopost(BigDecimal.ZERO);
        }
        if(wInviter.getAdherentpointflag()==0){
            wInviter.setAdherentpoint(0);
        }
        // The pattern needs a date plus hours, minutes and seconds; a value with the date only
        // fails to parse.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Neither date is set unless both parse, because the setters run only after the second
        // parse. On update a parse failure is only printed and the save goes on with whatever
        // dates the record already held; a new campaign is rejected.
        try {
            Date begin = sdf.parse(begindate);
            Date end = sdf.parse(enddate);
            wInviter.setBegindate(begin);
            wInviter.setEnddate(end);
        } catch (ParseException e) {
            e.printStackTrace();
            // Only the create branch needs valid dates, so only it throws, and it does so before
            // any row is written.
            if(wInviter.getId()==null){
                throw new IllegalArgumentException(e);
            }
        }
        // On update the share URL is built only when the record has none, so a stored URL is kept
        // as it is.
        if(wInviter.getId()!=null){
            if(StringUtils.isBlank(wInviter.getShareurl())) {
                // Example: an item value of B gives B/inviter.html?id=7 for campaign 7. With no
                // row 69, or a blank value, the URL stays blank.
                WConfig wConfig_69 = wConfigMapper.selectByPrimaryKey((short) 69);//活动分享链接地址
                if (wConfig_69 != null && StringUtils.isNotBlank(wConfig_69.getItemvalue())) {
                    wInviter.setShareurl(wConfig_69.getItemvalue()+"/inviter.html?id="+wInviter.getId());
                }
            }

            // updateByPrimaryKeySelective writes only non-null fields, so any field the caller
            // left null keeps its stored value.
            wInviter.setModified(new Date());
            wInviter.setModifier(user.getUsername());
            wInviterMapper.updateByPrimaryKeySelective(wInviter);

            // The inviter-side rows are deleted before the flag is checked. Saving with an
            // inviterticketflag other than 1 therefore clears that side's tickets instead of
            // keeping the old ones.
            WInviterticketExample wInviterticketExample = new WInviterticketExample();
            wInviterticketExample.createCriteria().andInviteridEqualTo(wInviter.getId()).andGainflagEqualTo((byte)1);
            wInviterticketMapper.deleteByExample(wInviterticketExample);
            if(wInviter.getInviterticketflag() == 1){
                // A slot is used only when both its ticket id and its count are non-blank. A
                // skipped slot does not shift the others, so filling slots 1 and 3 stores
                // showindex 1 and 3.
                if(StringUtils.isNotBlank(inviterticket1)&&StringUtils.isNotBlank(inviterticketnum1)){
                    WInviterticket wInviterticket = new WInviterticket();
                    wInviterticket.setInviterid(wInviter.getId());
                    wInviterticket.setGainflag((byte)1);
                    wInviterticket.setTicketid(Integer.valueOf(inviterticket1));
                    wInviterticket.setNum(Integer.valueOf(inviterticketnum1));
                    wInviterticket.setShowindex(1);
                    wInviterticketMapper.insertSelective(wInviterticket);
                }
                if(StringUtils.isNotBlank(inviterticket2)&&StringUtils.isNotBlank(inviterticketnum2)) {
                    WInviterticket wInviterticket = new WInviterticket();
                    wInviterticket.setInviterid(wInviter.getId());
                    wInviterticket.setGainflag((byte)1);
                    wInviterticket.setTicketid(Integer.valueOf(inviterticket2));
                    wInviterticket.setNum(Integer.valueOf(inviterticketnum2));
                    wInviterticket.setShowindex(2);
                    wInviterticketMapper.insertSelective(wInviterticket);
                }
                if(StringUtils.isNotBlank(inviterticket3)&&StringUtils.isNotBlank(inviterticketnum3)) {
                    WInviterticket wInviterticket = new WInviterticket();
                    wInviterticket.setInviterid(wInviter.getId());
                    wInviterticket.setGainflag((byte)1);
                    wInviterticket.setTicketid(Integer.valueOf(inviterticket3));
                    wInviterticket.setNum(Integer.valueOf(inviterticketnum3));
                    wInviterticket.setShowindex(3);
                    wInviterticketMapper.insertSelective(wInviterticket);
                }
            }
        // The adherent side repeats the delete-then-insert steps with gainflag 2, using the id of
        // the campaign just updated.
        wInviterticketExample = new WInviterticketExample();
        wInviterticketExample.createCriteria().andInviteridEqualTo(wInviter.getId()).andGainflagEqualTo((byte)2);
            wInviterticketMapper.deleteByExample(wInviterticketExample);
        if(wInviter.getAdherentticketflag() == 1){
            if(StringUtils.isNotBlank(adherentticket1)&&StringUtils.isNotBlank(adherentticketnum1)){
                WInviterticket wInviterticket = new WInviterticket();
                wInviterticket.setInviterid(wInviter.getId());
                wInviterticket.setGainflag((byte)2);
                wInviterticket.setTicketid(Integer.valueOf(adherentticket1));
                wInviterticket.setNum(Integer.valueOf(adherentticketnum1));
                wInviterticket.setShowindex(1);
                wInviterticketMapper.insertSelective(wInviterticket);
            }
            if(StringUtils.isNotBlank(adherentticket2)&&StringUtils.isNotBlank(adherentticketnum2)){
                WInviterticket wInviterticket = new WInviterticket();
                wInviterticket.setInviterid(wInviter.getId());
                wInviterticket.setGainflag((byte)2);
                wInviterticket.setTicketid(Integer.valueOf(adherentticket2));
                wInviterticket.setNum(Integer.valueOf(adherentticketnum2));
                wInviterticket.setShowindex(2);
                wInviterticketMapper.insertSelective(wInviterticket);
            }
            if(StringUtils.isNotBlank(adherentticket3)&&StringUtils.isNotBlank(adherentticketnum3)){
                WInviterticket wInviterticket = new WInviterticket();
                wInviterticket.setInviterid(wInviter.getId());
                wInviterticket.setGainflag((byte)2);
                wInviterticket.setTicketid(Integer.valueOf(adherentticket3));
                wInviterticket.setNum(Integer.valueOf(adherentticketnum3));
                wInviterticket.setShowindex(3);
                wInviterticketMapper.insertSelective(wInviterticket);
            }
        }
        }else{
            // New campaigns always start with useflag 1.
            wInviter.setUseflag((byte)1);
            wInviter.setCreated(new Date());
            wInviter.setCreater(user.getUsername());
          // The generated key is the campaign id in the share URL and in every ticket row below.
          wInviterMapper.insertSelective(wInviter);
          int id = wInviter.getId();
            // The share URL needs the new id, so it is built after the insert and stored with a
            // second, selective update.
            WConfig wConfig_69 = wConfigMapper.selectByPrimaryKey((short) 69);//活动分享链接地址
            if (wConfig_69 != null && StringUtils.isNotBlank(wConfig_69.getItemvalue())) {
                wInviter.setShareurl(wConfig_69.getItemvalue() + "/inviter.html?id=" + id);
                wInviterMapper.updateByPrimaryKeySelective(wInviter);
            }
        // No delete is needed here because a freshly inserted id has no ticket rows yet.
        if(wInviter.getInviterticketflag() == 1){
            if(StringUtils.isNotBlank(inviterticket1)&&StringUtils.isNotBlank(inviterticketnum1)){
                WInviterticket wInviterticket = new WInviterticket();
                wInviterticket.setInviterid(id);
                wInviterticket.setGainflag((byte)1);
                wInviterticket.setTicketid(Integer.valueOf(inviterticket1));
                wInviterticket.setNum(Integer.valueOf(inviterticketnum1));
                wInviterticket.setShowindex(1);
                wInviterticketMapper.insertSelective(wInviterticket);
            }
            if(StringUtils.isNotBlank(inviterticket2)&&StringUtils.isNotBlank(inviterticketnum2)) {
                WInviterticket wInviterticket = new WInviterticket();
                wInviterticket.setInviterid(id);
                wInviterticket.setGainflag((byte)1);
                wInviterticket.setTicketid(Integer.valueOf(inviterticket2));
                wInviterticket.setNum(Integer.valueOf(inviterticketnum2));
                wInviterticket.setShowindex(2);
                wInviterticketMapper.insertSelective(wInviterticket);
            }
            if(StringUtils.isNotBlank(inviterticket3)&&StringUtils.isNotBlank(inviterticketnum3)) {
                WInviterticket wInviterticket = new WInviterticket();
                wInviterticket.setInviterid(id);
                wInviterticket.setGainflag((byte)1);
                wInviterticket.setTicketid(Integer.valueOf(inviterticket3));
                wInviterticket.setNum(Integer.valueOf(inviterticketnum3));
                wInviterticket.setShowindex(3);
                wInviterticketMapper.insertSelective(wInviterticket);
            }
        }

        // Adherent tickets use gainflag 2 and follow the same slot rules as the inviter side.
        if(wInviter.getAdherentticketflag() == 1){
            if(StringUtils.isNotBlank(adherentticket1)&&StringUtils.isNotBlank(adherentticketnum1)){
                WInviterticket wInviterticket = new WInviterticket();
                wInviterticket.setInviterid(id);
                wInviterticket.setGainflag((byte)2);
                wInviterticket.setTicketid(Integer.valueOf(adherentticket1));
                wInviterticket.setNum(Integer.valueOf(adherentticketnum1));
                wInviterticket.setShowindex(1);
                wInviterticketMapper.insertSelective(wInviterticket);
            }
            if(StringUtils.isNotBlank(adherentticket2)&&StringUtils.isNotBlank(adherentticketnum2)){
                WInviterticket wInviterticket = new WInviterticket();
                wInviterticket.setInviterid(id);
                wInviterticket.setGainflag((byte)2);
                wInviterticket.setTicketid(Integer.valueOf(adherentticket2));
                wInviterticket.setNum(Integer.valueOf(adherentticketnum2));
                wInviterticket.setShowindex(2);
                wInviterticketMapper.insertSelective(wInviterticket);
            }
            if(StringUtils.isNotBlank(adherentticket3)&&StringUtils.isNotBlank(adherentticketnum3)){
                WInviterticket wInviterticket = new WInviterticket();
                wInviterticket.setInviterid(id);
                wInviterticket.setGainflag((byte)2);
                wInviterticket.setTicketid(Integer.valueOf(adherentticket3));
                wInviterticket.setNum(Integer.valueOf(adherentticketnum3));
                wInviterticket.setShowindex(3);
                wInviterticketMapper.insertSelective(wInviterticket);
            }
        }
        }
    }

    /**
     * An unknown id returns a JsonMessage with no code set. So does any exception, which is only
     * printed, so a code of 1 is the only sign that something was granted.
     */
    @Override
    public JsonMessage inviter(Integer id, Vip vip){
        JsonMessage jsonMessage = new JsonMessage();
        try {
            WInviter wInviter = wInviterMapper.selectByPrimaryKey(id);
            if(wInviter!=null){//邀请有礼活动是否存在
                WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
                wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1);
                List<WInterfaceout> list = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
                jsonMessage = inviterSend(list, wInviter, vip);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonMessage;
    }

    /**
     * Grants to the invited member first with type 0, then to the recommender with type 1, using
     * the system chosen from interfaceoutsList; an empty list uses the local vSend path. Each
     * non-blank memo leads to one sendTemplate call for that party.
     */
    public JsonMessage inviterSend(List<WInterfaceout> interfaceoutsList,WInviter wInviter,Vip vip){
        JsonMessage jsonMessage = new JsonMessage();
        Vip recommender = null;
        String memo = "";
        boolean granted = false;
        // The recommender is the first member whose code equals the trimmed recommender code. A
        // blank code or no match leaves it null, and then only the invited member is rewarded.
        if(vip.getRecommendercode()!=null&&!"".equals(vip.getRecommendercode().trim())){
            VipExample vipExample = new VipExample();
            vipExample.createCriteria().andCodeEqualTo(vip.getRecommendercode().trim());
            List<Vip> viplist = vipMapper.selectByExample(vipExample);
            if(viplist!=null&&viplist.size()>0){
                recommender = viplist.get(0);
            }
        }
        if(interfaceoutsList.size()>0){
            WInterfaceout interfaceout = new WInterfaceout();
            // The last VIP, REGENT or Zhx row in list order wins, because each match overwrites
            // the previous one: rows REGENT then VIP pick VIP. If no row matches, interfaceout
            // stays a new object with no subsystem, no branch below runs and nothing is granted.
            for(int i=0;i<interfaceoutsList.size();i++){
                if("VIP".equals(interfaceoutsList.get(i).getSubsystem())){
                    interfaceout = interfaceoutsList.get(i);
                }
                if("REGENT".equals(interfaceoutsList.get(i).getSubsystem())){
                    interfaceout = interfaceoutsList.get(i);
                }
                if("Zhx".equals(interfaceoutsList.get(i).getSubsystem())){
                    interfaceout = interfaceoutsList.get(i);
                }
            }
            // Every branch has the same shape: the invited member's grant sets granted when its
            // memo is non-blank, and the recommender's grant, if any, overwrites memo, which the
            // final check also reads.
            if("REGENT".equals(interfaceout.getSubsystem())) {
                memo = regentSend(interfaceout, wInviter, vip, 0);
                if(memo!=null&&!"".equals(memo.trim())){
                    granted = true;
                    sendTemplate(vip, recommender, 0, memo);
                }
                if (recommender != null) {
                    memo = regentSend(interfaceout, wInviter, recommender, 1);
                    if (memo != null && !"".equals(memo.trim())) {
                        sendTemplate(vip, recommender, 1, memo);
                    }
                }
            }else if("VIP".equals(interfaceout.getSubsystem())) {
                memo = baisonSend(interfaceout, wInviter, vip, 0);
                if(memo!=null&&!"".equals(memo.trim())) {
                    granted = true;
                    sendTemplate(vip, recommender, 0, memo);
                }
                if (recommender != null) {
                    memo = baisonSend(interfaceout, wInviter, recommender, 1);
                    if (memo != null && !"".equals(memo.trim())) {
                        sendTemplate(vip, recommender, 1, memo);
                    }
                }
            }else if("Zhx".equals(interfaceout.getSubsystem())) {
                // Zhx rows with version F100 use f100Send; any other version, null included, goes
                // to f22Send.
                if("F100".equals(interfaceout.getVersion())){
                    memo = f100Send(interfaceout, wInviter, vip, 0);
                    if(memo!=null&&!"".equals(memo.trim())) {
                        granted = true;
                        sendTemplate(vip, recommender, 0, memo);
                    }
                    if (recommender != null) {
                        memo = f100Send(interfaceout, wInviter, recommender, 1);
                        if (memo != null && !"".equals(memo.trim())) {
                            sendTemplate(vip, recommender, 1, memo);
                        }
                    }
                }else{
                    memo = f22Send(interfaceout, wInviter, vip, 0);
                    if(memo!=null&&!"".equals(memo.trim())) {
                        granted = true;
                        sendTemplate(vip, recommender, 0, memo);
                    }
                    if (recommender != null) {
                        memo = f22Send(interfaceout, wInviter, recommender, 1);
                        if (memo != null && !"".equals(memo.trim())) {
                            sendTemplate(vip, recommender, 1, memo);
                        }
                    }
                }
            }
        }else{
            // With no active interface row, rewards are written only to the local tables through
            // vSend.
            memo = vSend(wInviter, vip, 0);
            if(memo!=null&&!"".equals(memo.trim())) {
                granted = true;
                sendTemplate(vip, recommender, 0, memo);
            }
            if(recommender != null){
                memo = vSend(wInviter, recommender, 1);
                if(memo!=null&&!"".equals(memo.trim())) {
                    sendTemplate(vip, recommender, 1, memo);
                }
            }
        }
        // Success is reported when the invited member's memo or the last memo (the recommender's
        // when a recommender exists) is non-blank.
        if(granted||(memo!=null&&!"".equals(memo.trim()))) {
            jsonMessage.setCode("1");
            jsonMessage.setMessage("领取成功");
        }
        return jsonMessage;
    }

    /**
     * Type 1 reads the inviter fields and the gainflag 1 ticket rows, for the recommender; any
     * other type reads the adherent fields and the gainflag 2 rows. The result is the coupon,
     * point and deposit fragments in that order, or an empty string when nothing was granted.
     */
    public String vSend(WInviter wInviter,Vip vip,Integer type){
        String memo = "";
        //积分
        Integer point = 0;
        String jf = "";
        if(type==1){
            if(wInviter.getInviterpointflag()==1&&wInviter.getInviterpoint()>0){
                point = wInviter.getInviterpoint();//积分数
            }
        }else{
            if(wInviter.getAdherentpointflag()==1&&wInviter.getAdherentpoint()>0){
                point = wInviter.getAdherentpoint();//积分数
            }
        }
        // The point grant is stored as a negative deduction with style 3: 50 points become a
        // deductsalespoint of -50 and the memo fragment 50积分、.
        if(point>0) {
            Deductsalespoint deductsalespoint = new Deductsalespoint();
            deductsalespoint.setVipid(vip.getVipid());
            deductsalespoint.setDeductsalespoint(new BigDecimal(point).multiply(new BigDecimal(-1)));
            deductsalespoint.setDeductreason("邀请有礼赠送");
            deductsalespoint.setDeductdate(new Date());
            deductsalespoint.setEditor("系统管理员");
            deductsalespoint.setStyle((byte) 3);
            deductsalespointMapper.insertSelective(deductsalespoint);
            jf = point + "积分、";
        }
        //储值
        BigDecimal deposit = BigDecimal.ZERO;
        String cz = "";
        if(type==1){
            if(wInviter.getInviterdeopostflag()==1&&wInviter.getInviterdeopost()!=null&&wInviter.getInviterdeopost().compareTo(BigDecimal.ZERO)>0){
                deposit = wInviter.getInviterdeopost();//储值额
            }
        }else{
            if(wInviter.getAdherentdeopostflag()==1&&wInviter.getAdherentdeopost()!=null&&wInviter.getAdherentdeopost().compareTo(BigDecimal.ZERO)>0){
                deposit = wInviter.getAdherentdeopost();//储值额
            }
        }
        // HALF_DOWN shapes only the memo text, not the stored amount: 10.005 shows as 10.00 and
        // 10.006 as 10.01.
        if(deposit.compareTo(BigDecimal.ZERO)>0){
            Vipdepositlog vipdepositlog = new Vipdepositlog();
            vipdepositlog.setVipid(vip.getVipid());
            vipdepositlog.setDate(new Date());
            vipdepositlog.setDepositamount(deposit);
            vipdepositlog.setMemo("邀请有礼赠送");
            vipdepositlogMapper.insertSelective(vipdepositlog);
            cz = deposit.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString()+"元储值、";
        }
        //优惠券
        List<WInviterticket> list = new ArrayList<WInviterticket>();
        String coupon = "";
        if(type==1){
            if(wInviter.getInviterticketflag()==1){
                WInviterticketExample wInviterticketExample = new WInviterticketExample();
                wInviterticketExample.createCriteria().andInviteridEqualTo(wInviter.getId()).andGainflagEqualTo(Byte.valueOf("1"));
                list = wInviterticketMapper.selectByExample(wInviterticketExample);
            }
        }else{
            if(wInviter.getAdherentticketflag()==1){
                WInviterticketExample wInviterticketExample = new WInviterticketExample();
                wInviterticketExample.createCriteria().andInviteridEqualTo(wInviter.getId()).andGainflagEqualTo(Byte.valueOf("2"));
                list = wInviterticketMapper.selectByExample(wInviterticketExample);
            }
        }
        // Unlike regentSend and baisonSend, no stock or end-time check is made on the ticket here.
        // Each row calls getVipTicket num times and adds one fragment; for example, par value P
        // and num 2 give P元优惠券2张、.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                WInviterticket wInviterticket = list.get(i);
                WTicket wTicket = wTicketMapper.selectByPrimaryKey(wInviterticket.getTicketid().longValue());
                Integer num = wInviterticket.getNum();
                if (num != null && num > 0) {
                    for (int j = 0; j < num; j++) {
                        iWVipTicketService.getVipTicket(wTicket, vip);
                    }
                    coupon = coupon + String.valueOf(wTicket.getParvalue()) + "元优惠券" + num.intValue() + "张、";
                }
            }
        }
        // Coupons come first, then points, then deposit. sendTemplate cuts the last character, the
        // trailing 、 of the last fragment.
        memo = coupon+jf+cz;
        return memo;
    }

    /**
     * Same reward rules as vSend, but points and deposit go to the Zhx service first and are
     * recorded locally only after it confirms; coupons are issued locally, as in vSend.
     */
    public String f22Send(WInterfaceout interfaceout,WInviter wInviter,Vip vip,Integer type){
        String memo = "";
        //积分
        Integer point = 0;
        String jf = "";
        if(type == 1){
            if(wInviter.getInviterpointflag()==1&&wInviter.getInviterpoint()>0){
                point = wInviter.getInviterpoint();//积分数
            }
        }else{
            if(wInviter.getAdherentpointflag()==1&&wInviter.getAdherentpoint()>0){
                point = wInviter.getAdherentpoint();//积分数
            }
        }
        // A local deduction row and points text need success equal to the string 1 and a non-empty
        // jfid inside obj. Any other reply leaves no local row and no points text.
        if(point>0){
            JSONObject jsonObject = iZhxApiService.ChangeVipPoint(interfaceout, vip, new BigDecimal(point), "邀请有礼赠送", "");
            if(jsonObject!=null&&!jsonObject.isEmpty()){
                String success = jsonObject.getString("success");
                if("1".equals(success)){
                    JSONObject obj = jsonObject.getJSONObject("obj");
                    if(obj!=null&&!obj.isEmpty()){
                        String jfid = obj.getString("jfid");
                        if(jfid!=null&&!"".equals(jfid)){
                            Deductsalespoint deductsalespoint = new Deductsalespoint();
                            deductsalespoint.setVipid(vip.getVipid());
                            deductsalespoint.setDeductsalespoint(new BigDecimal(point).multiply(new BigDecimal(-1)));
                            deductsalespoint.setDeductreason("邀请有礼赠送");
                            deductsalespoint.setDeductdate(new Date());
                            deductsalespoint.setEditor("系统管理员");
                            deductsalespoint.setStyle((byte)3);
                            deductsalespointMapper.insertSelective(deductsalespoint);
                            jf = point + "积分、";
                        }
                    }
                }
            }
        }
        //储值
        BigDecimal deposit = BigDecimal.ZERO;
        String cz = "";
        if(type == 1){
            if(wInviter.getInviterdeopostflag()==1&&wInviter.getInviterdeopost()!=null&&wInviter.getInviterdeopost().compareTo(BigDecimal.ZERO)>0){
                deposit = wInviter.getInviterdeopost();//储值额
            }
        }else{
            if(wInviter.getAdherentdeopostflag()==1&&wInviter.getAdherentdeopost()!=null&&wInviter.getAdherentdeopost().compareTo(BigDecimal.ZERO)>0){
                deposit = wInviter.getAdherentdeopost();//储值额
            }
        }
        // The deposit is logged locally as soon as success is 1; nothing else in the reply is
        // read.
        if(deposit.compareTo(BigDecimal.ZERO)>0){
            JSONObject jsonObject = iZhxApiService.ChangeVipAmount(interfaceout, vip, deposit, BigDecimal.ZERO, "");
            if(jsonObject!=null&&!jsonObject.isEmpty()){
                String success = jsonObject.getString("success");
                if("1".equals(success)){
                    Vipdepositlog vipdepositlog = new Vipdepositlog();
                    vipdepositlog.setVipid(vip.getVipid());
                    vipdepositlog.setDate(new Date());
                    vipdepositlog.setDepositamount(deposit);
                    vipdepositlog.setMemo("邀请有礼赠送");
                    vipdepositlogMapper.insertSelective(vipdepositlog);
                    cz = deposit.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString()+"元储值、";
                }
            }
        }
        //优惠券
        List<WInviterticket> list = new ArrayList<WInviterticket>();
        String coupon = "";
        if(type == 1){
            if(wInviter.getInviterticketflag()==1){
                WInviterticketExample wInviterticketExample = new WInviterticketExample();
                wInviterticketExample.createCriteria().andInviteridEqualTo(wInviter.getId()).andGainflagEqualTo(Byte.valueOf("1"));
                list = wInviterticketMapper.selectByExample(wInviterticketExample);
            }
        }else{
            if(wInviter.getAdherentticketflag()==1){
                WInviterticketExample wInviterticketExample = new WInviterticketExample();
                wInviterticketExample.createCriteria().andInviteridEqualTo(wInviter.getId()).andGainflagEqualTo(Byte.valueOf("2"));
                list = wInviterticketMapper.selectByExample(wInviterticketExample);
            }
        }
        // Ticket rows are read and issued exactly as in vSend, with no stock or end-time check.
        if(list!=null&&list.size()>0){
            for(int i=0;i<list.size();i++){
                WInviterticket wInviterticket = list.get(i);
                WTicket wTicket = wTicketMapper.selectByPrimaryKey(wInviterticket.getTicketid().longValue());
                Integer num = wInviterticket.getNum();
                if(num!=null&&num>0){
                    for(int j=0;j<num;j++){
                        iWVipTicketService.getVipTicket(wTicket,vip);
                    }
                    // As in vSend, the coupon text is added only for rows with a positive num.
                    coupon = coupon + String.valueOf(wTicket.getParvalue())+"元优惠券"+num.intValue()+"张、";
                }
            }
        }
        memo = coupon+jf+cz;
        return memo;
    }

    /**
     * Same flow as f22Send, but through the F100 service, whose reply carries a boolean Success
     * and a Data field.
     */
    public String f100Send(WInterfaceout interfaceout,WInviter wInviter,Vip vip,Integer type){
        String memo = "";
        //积分
        Integer point = 0;
        String jf = "";
        if(type == 1){
            if(wInviter.getInviterpointflag()==1&&wInviter.getInviterpoint()>0){
                point = wInviter.getInviterpoint();//积分数
            }
        }else{
            if(wInviter.getAdherentpointflag()==1&&wInviter.getAdherentpoint()>0){
                point = wInviter.getAdherentpoint();//积分数
            }
        }
        if(point>0){
            JSONObject jsonObject = iZhxF100ApiService.ChangeVipPoint(interfaceout, vip, new BigDecimal(point), "邀请有礼赠送", "");
            if(jsonObject!=null&&!jsonObject.isEmpty()){
                // Success is read as a boolean here, not as the string 1 used by f22Send.
                boolean success = jsonObject.getBoolean("Success");
                if(success){
                    // Data is parsed into an object only when its string form is non-empty;
                    // otherwise obj stays empty and no local point row is written.
                    JSONObject obj = new JSONObject();
                    String data = jsonObject.getString("Data");
                    if(data!=null&&!"".equals(data)) {
                        obj = JSONObject.fromObject(jsonObject.get("Data"));
                    }
                    if(obj!=null&&!obj.isEmpty()){
                        String jfid = obj.getString("jfid");
                        if(jfid!=null&&!"".equals(jfid)){
                            Deductsalespoint deductsalespoint = new Deductsalespoint();
                            deductsalespoint.setVipid(vip.getVipid());
                            deductsalespoint.setDeductsalespoint(new BigDecimal(point).multiply(new BigDecimal(-1)));
                            deductsalespoint.setDeductreason("邀请有礼赠送");
                            deductsalespoint.setDeductdate(new Date());
                            deductsalespoint.setEditor("系统管理员");
                            deductsalespoint.setStyle((byte)3);
                            deductsalespointMapper.insertSelective(deductsalespoint);
                            jf = point + "积分、";
                        }
                    }
                }
            }
        }
        //储值
        BigDecimal deposit = BigDecimal.ZERO;
        String cz = "";
        if(type == 1){
            if(wInviter.getInviterdeopostflag()==1&&wInviter.getInviterdeopost()!=null&&wInviter.getInviterdeopost().compareTo(BigDecimal.ZERO)>0){
                deposit = wInviter.getInviterdeopost();//储值额
            }
        }else{
            if(wInviter.getAdherentdeopostflag()==1&&wInviter.getAdherentdeopost()!=null&&wInviter.getAdherentdeopost().compareTo(BigDecimal.ZERO)>0){
                deposit = wInviter.getAdherentdeopost();//储值额
            }
        }
        if(deposit.compareTo(BigDecimal.ZERO)>0){
            // The F100 deposit call takes one more trailing empty argument than the f22 one; a
            // true Success logs the deposit locally.
            JSONObject jsonObject = iZhxF100ApiService.ChangeVipAmount(interfaceout, vip, deposit, BigDecimal.ZERO, "","");
            if(jsonObject!=null&&!jsonObject.isEmpty()){
                boolean success = jsonObject.getBoolean("Success");
                if(success){
                    Vipdepositlog vipdepositlog = new Vipdepositlog();
                    vipdepositlog.setVipid(vip.getVipid());
                    vipdepositlog.setDate(new Date());
                    vipdepositlog.setDepositamount(deposit);
                    vipdepositlog.setMemo("邀请有礼赠送");
                    vipdepositlogMapper.insertSelective(vipdepositlog);
                    cz = deposit.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString()+"元储值、";
                }
            }
        }
        //优惠券
        List<WInviterticket> list = new ArrayList<WInviterticket>();
        String coupon = "";
        if(type == 1){
            if(wInviter.getInviterticketflag()==1){
                WInviterticketExample wInviterticketExample = new WInviterticketExample();
                wInviterticketExample.createCriteria().andInviteridEqualTo(wInviter.getId()).andGainflagEqualTo(Byte.valueOf("1"));
                list = wInviterticketMapper.selectByExample(wInviterticketExample);
            }
        }else{
            if(wInviter.getAdherentticketflag()==1){
                WInviterticketExample wInviterticketExample = new WInviterticketExample();
                wInviterticketExample.createCriteria().andInviteridEqualTo(wInviter.getId()).andGainflagEqualTo(Byte.valueOf("2"));
                list = wInviterticketMapper.selectByExample(wInviterticketExample);
            }
        }
        // Coupons are issued locally as in vSend, with the same text for each row.
        if(list!=null&&list.size()>0){
            for(int i=0;i<list.size();i++){
                WInviterticket wInviterticket = list.get(i);
                WTicket wTicket = wTicketMapper.selectByPrimaryKey(wInviterticket.getTicketid().longValue());
                Integer num = wInviterticket.getNum();
                if(num!=null&&num>0){
                    for(int j=0;j<num;j++){
                        iWVipTicketService.getVipTicket(wTicket,vip);
                    }
                    coupon = coupon + String.valueOf(wTicket.getParvalue())+"元优惠券"+num.intValue()+"张、";
                }
            }
        }
        memo = coupon+jf+cz;
        return memo;
    }
    /**
     * Type 1 notifies the recommender passed as reVip; any other type notifies the invited member.
     * The memo's last character is cut, so 5元优惠券2张、50积分、 goes into the wrapper text as
     * 5元优惠券2张、50积分. A blank wxid or an empty memo sends nothing, and exceptions are only printed,
     * so a failed notice never reaches the caller.
     */
    public void sendTemplate(Vip vip, Vip reVip, Integer type, String memo){
        try {
            // This branch reads reVip, so type 1 must come with a non-null recommender, as it does
            // from inviterSend.
            if(type==1){
                if(reVip.getWxid()!=null&&!"".equals(reVip.getWxid())){//微信通知推荐人
                    if(!"".equals(memo)){
                        memo = "，恭喜您获得"+memo.substring(0,memo.length()-1)+"奖励";
                    }
                    if(memo.length()>0){
                        // The send time is formatted down to seconds and passed along with the
                        // recommender's and the invited member's details.
                        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String now = time.format(new Date());
                        wechatService.invitedTemplate(reVip.getWxid(),reVip.getVip(),vip.getVip(),vip.getMobilephone(),now, memo);
                    }
                }
            }else{
                if(vip.getWxid()!=null&&!"".equals(vip.getWxid())){//微信通知被邀请人
                    if(!"".equals(memo)){
                        memo = "，系统已奖励您"+memo.substring(0,memo.length()-1);
                    }
                    if(memo.length()>0) {
                        wechatService.registerTemplate(vip.getWxid(), vip.getVip(), vip.getMobilephone(), memo);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * With url, key and password all set on interfaceout, points, deposit and tickets go through
     * the REGENT API. Without them, points and tickets are written directly under the dataSource3
     * key and the deposit is skipped. This path writes no local deduction or deposit log rows.
     */
    public String regentSend(WInterfaceout interfaceout,WInviter wInviter,Vip vip,Integer type){
        String memo = "";
        //积分
        Integer point = 0;
        String jf = "";
        if(type==1){
            if(wInviter.getInviterpointflag()==1&&wInviter.getInviterpoint()>0){
                point = wInviter.getInviterpoint();//积分数
            }
        }else{
            if(wInviter.getAdherentpointflag()==1&&wInviter.getAdherentpoint()>0){
                point = wInviter.getAdherentpoint();//积分数
            }
        }
        if(point>0) {
            if(interfaceout!=null&&interfaceout.getUrlsup()!=null&&!"".equals(interfaceout.getUrlsup())&&
                    interfaceout.getKeysup()!=null&&!"".equals(interfaceout.getKeysup())
                    &&interfaceout.getPassword()!=null&&!"".equals(interfaceout.getPassword())){
                // A flag of 1 in the reply adds the points text; any other reply, or none, leaves
                // it out.
                JSONObject jsonObject = iMyRegentApiService.VIPAddIntegral(interfaceout.getUrlsup(),
                        interfaceout.getKeysup(),interfaceout.getPassword(),
                        vip.getVipno(),point.toString(),"邀请有礼赠送");
                if(jsonObject!=null){
                    String flag =  jsonObject.getString("flag");
                    if("1".equals(flag)){
                        jf = point + "积分、";
                    }
                }
            }else {
                // The key is set back to dataSource on both success and failure, so later calls
                // run against the default source. The points text is added only if fx_VIPPoint_add
                // returns without throwing.
                try {
                    MultipleDataSource.setDataSourceKey("dataSource3");
                    dbUtil.fx_VIPPoint_add(vip.getVipno(), new BigDecimal(point), "邀请有礼赠送");
                    jf = point + "积分、";
                    MultipleDataSource.setDataSourceKey("dataSource");
                } catch (Exception e) {
                    MultipleDataSource.setDataSourceKey("dataSource");
                }
            }
        }
        //储值
        BigDecimal deposit = BigDecimal.ZERO;
        String cz = "";
        if(type==1){
            if(wInviter.getInviterdeopostflag()==1&&wInviter.getInviterdeopost()!=null&&wInviter.getInviterdeopost().compareTo(BigDecimal.ZERO)>0){
                deposit = wInviter.getInviterdeopost();//储值额
            }
        }else{
            if(wInviter.getAdherentdeopostflag()==1&&wInviter.getAdherentdeopost()!=null&&wInviter.getAdherentdeopost().compareTo(BigDecimal.ZERO)>0){
                deposit = wInviter.getAdherentdeopost();//储值额
            }
        }
        // The deposit is paid in through the first payment type the API returns. For example, a
        // list whose first entry has paymentID P gives the array of one entry with paymentID P and
        // the deposit amount. The text uses the plain amount, so 10.5 shows as 10.5, not in the
        // two-decimal form used by vSend.
        if(deposit.compareTo(BigDecimal.ZERO)>0) {
            if (interfaceout != null && interfaceout.getUrlsup() != null && !"".equals(interfaceout.getUrlsup()) &&
                    interfaceout.getKeysup() != null && !"".equals(interfaceout.getKeysup())
                    && interfaceout.getPassword() != null && !"".equals(interfaceout.getPassword())) {
                JSONObject jObject2 = iMyRegentApiService.getRetailPayment(interfaceout.getUrlsup(),
                        interfaceout.getKeysup(), interfaceout.getPassword());

                if (jObject2 != null) {
                    String flag1 = jObject2.getString("flag");
                    if ("1".equals(flag1)) {
                        JSONArray data = jObject2.getJSONArray("data");
                        if (data != null && data.size() > 0) {
                            JSONObject jObject = data.getJSONObject(0);
                            String paymentID = jObject.getString("paymentID");
                            JSONObject jb = new JSONObject();
                            jb.put("paymentID",paymentID);
                            jb.put("amount",deposit);
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.add(jb);
                            JSONObject jsonObject = iMyRegentApiService.VIPAddAmount(interfaceout.getUrlsup(),
                                    interfaceout.getKeysup(), interfaceout.getPassword(),jsonArray,vip.getVipno(),"邀请有礼赠送") ;
                            if (jsonObject != null) {
                                String flag = jsonObject.getString("flag");
                                if ("1".equals(flag)) {
                                    cz = deposit + "元储值、";
                                }
                            }
                        }
                    }
                }
            }
        }

        //优惠券
        List<WInviterticket> list = new ArrayList<WInviterticket>();
        String coupon = "";
        // Ticket rows are chosen as in vSend: gainflag 1 for type 1, gainflag 2 otherwise.
        if(type==1){
            if(wInviter.getInviterticketflag()==1){
                WInviterticketExample wInviterticketExample = new WInviterticketExample();
                wInviterticketExample.createCriteria().andInviteridEqualTo(wInviter.getId()).andGainflagEqualTo(Byte.valueOf("1"));
                list = wInviterticketMapper.selectByExample(wInviterticketExample);
            }
        }else{
            if(wInviter.getAdherentticketflag()==1){
                WInviterticketExample wInviterticketExample = new WInviterticketExample();
                wInviterticketExample.createCriteria().andInviteridEqualTo(wInviter.getId()).andGainflagEqualTo(Byte.valueOf("2"));
                list = wInviterticketMapper.selectByExample(wInviterticketExample);
            }
        }
        if(list!=null&&list.size()>0){
            for(int i=0;i<list.size();i++){
                WInviterticket wInviterticket = list.get(i);
                WTicket wTicket = wTicketMapper.selectByPrimaryKey(wInviterticket.getTicketid().longValue());
                // A ticket is issued only while its printed count exceeds its sent count and the
                // current time is not past its end time. A row that fails either check adds no
                // text.
                if(wTicket.getPringting()>wTicket.getSendout()){
                    Date now = new Date();
                    if(now.getTime()<=wTicket.getEndtime().getTime()){
                        Integer num = wInviterticket.getNum();
                        if(num!=null&&num>0){
                            // The first ticket number is drawn here; each further pass of the
                            // loop below draws its own.
                            String ticketno = iWVipTicketService.getVipTicket(wTicket,vip);

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String enddate = sdf.format(wTicket.getEndtime());
                            // CustLst lists the shops where the ticket is valid: the all marker
                            // when useshop is 1, otherwise the codes of its departments joined by
                            // commas, built as ,A,B and cut to A,B. Departments without a code are
                            // left out.
                            String CustLst = "";
                            if(wTicket.getUseshop()==1){
                                CustLst = "全部";
                            }else{
                                WTicketdeptExample wTicketdeptExample = new WTicketdeptExample();
                                wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
                                List<WTicketdept> wTicketdeptslist = iWTicketDeptService.selectByExample(wTicketdeptExample);
                                for(int j=0;j<wTicketdeptslist.size();j++){
                                    Department department = departmentMapper.selectByPrimaryKey(wTicketdeptslist.get(j).getDepartmentid());
                                    if(department!=null&&department.getCode()!=null&&!"".equals(department.getCode())){
                                        CustLst +="," + department.getCode();
                                    }
                                }
                                if(CustLst!=null&&!"".equals(CustLst)){
                                    CustLst = CustLst.substring(1,CustLst.length());
                                }
                            }
                            String SendCust = "";
                            // Config row 30 holds a department key; that department's code, if it
                            // has one, is sent as SendCust, and otherwise SendCust stays empty.
                            WConfig wConfig = wConfigMapper.selectByPrimaryKey((short)30);
                            if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())){
                                Department department = departmentMapper.selectByPrimaryKey(wConfig.getItemvalue());
                                if(department!=null&&department.getCode()!=null&&!"".equals(department.getCode())){
                                    SendCust = department.getCode();
                                }
                            }
                            // Each pass after the first issues a new ticket through getVipTicket.
                            // Database inserts happen only when the interface lacks credentials;
                            // with credentials getVipTicket alone issues the tickets.
                            for(int j=0;j<num;j++){
                                if(j>0){
                                    ticketno = iWVipTicketService.getVipTicket(wTicket,vip);
                                }
                                if(interfaceout==null||interfaceout.getUrlsup()==null||
                                        "".equals(interfaceout.getUrlsup())||interfaceout.getKeysup()==null||
                                        "".equals(interfaceout.getKeysup())||interfaceout.getPassword()==null||
                                        "".equals(interfaceout.getPassword())){
                                    // A failed insert is printed, the key is reset and the loop
                                    // moves on to the next ticket; the text added after the loop
                                    // still counts all num tickets.
                                    try {
                                        MultipleDataSource.setDataSourceKey("dataSource3");
                                        dbUtil.fx_VIPTicket_add(vip.getVipno(), ticketno, new BigDecimal(wTicket.getParvalue().intValue()), enddate, CustLst, SendCust,  "邀请有礼赠送");
                                        MultipleDataSource.setDataSourceKey("dataSource");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        MultipleDataSource.setDataSourceKey("dataSource");
                                    }
                                }
                            }
                            // Text is added once the stock and date checks pass and num is positive.
                            coupon = coupon + String.valueOf(wTicket.getParvalue())+"元优惠券"+num.intValue()+"张、";
                        }
                    }
                }
            }
        }
        memo = coupon+jf+cz;
        return memo;
    }

    /**
     * Points, deposit and coupons each go through baisonApiService, and the memo text is added
     * after each call without reading any reply. Points and coupons are sent by vipno, the deposit
     * by the member code.
     */
    public String baisonSend(WInterfaceout interfaceout,WInviter wInviter,Vip vip,Integer type){
        String memo = "";
        //积分
        Integer point = 0;
        String jf = "";
        if(type==1){
            if(wInviter.getInviterpointflag()==1&&wInviter.getInviterpoint()>0){
                point = wInviter.getInviterpoint();//积分数
            }
        }else{
            if(wInviter.getAdherentpointflag()==1&&wInviter.getAdherentpoint()>0){
                point = wInviter.getAdherentpoint();//积分数
            }
        }
        if(point>0) {
            baisonApiService.givepoint("邀请有礼赠送",vip.getVipno(),"",point.toString(),interfaceout);
            jf = point + "积分、";
        }
        //储值
        BigDecimal deposit = BigDecimal.ZERO;
        String cz = "";
        if(type==1){
            if(wInviter.getInviterdeopostflag()==1&&wInviter.getInviterdeopost()!=null&&wInviter.getInviterdeopost().compareTo(BigDecimal.ZERO)>0){
                deposit = wInviter.getInviterdeopost();//储值额
            }
        }else{
            if(wInviter.getAdherentdeopostflag()==1&&wInviter.getAdherentdeopost()!=null&&wInviter.getAdherentdeopost().compareTo(BigDecimal.ZERO)>0){
                deposit = wInviter.getAdherentdeopost();//储值额
            }
        }
        // The text uses the plain amount, not the two-decimal form.
        if(deposit.compareTo(BigDecimal.ZERO)>0) {
            baisonApiService.changemoney(vip.getCode(),deposit.toString(),interfaceout);
            cz = deposit + "元储值、";
        }


        //优惠券
        List<WInviterticket> list = new ArrayList<WInviterticket>();
        String coupon = "";
        if(type==1){
            if(wInviter.getInviterticketflag()==1){
                WInviterticketExample wInviterticketExample = new WInviterticketExample();
                wInviterticketExample.createCriteria().andInviteridEqualTo(wInviter.getId()).andGainflagEqualTo(Byte.valueOf("1"));
                list = wInviterticketMapper.selectByExample(wInviterticketExample);
            }
        }else{
            if(wInviter.getAdherentticketflag()==1){
                WInviterticketExample wInviterticketExample = new WInviterticketExample();
                wInviterticketExample.createCriteria().andInviteridEqualTo(wInviter.getId()).andGainflagEqualTo(Byte.valueOf("2"));
                list = wInviterticketMapper.selectByExample(wInviterticketExample);
            }
        }
        if(list!=null&&list.size()>0){
            for(int i=0;i<list.size();i++){
                WInviterticket wInviterticket = list.get(i);
                WTicket wTicket = wTicketMapper.selectByPrimaryKey(wInviterticket.getTicketid().longValue());
                // Same stock and end-time checks as regentSend. The coupon sent is the template's
                // own ticketno, and no member ticket is created through iWVipTicketService.
                if(wTicket.getPringting()>wTicket.getSendout()){
                    Date now = new Date();
                    if(now.getTime()<=wTicket.getEndtime().getTime()){
                        Integer num = wInviterticket.getNum();
                        if(num!=null&&num>0){
                            // One sendcoupon call per coupon when num is positive.
                            for(int j=0;j<num;j++){
                                baisonApiService.sendcoupon(vip.getVipno(),wTicket.getTicketno(),interfaceout);
                            }
                            coupon = coupon + String.valueOf(wTicket.getParvalue())+"元优惠券"+num.intValue()+"张、";
                        }
                    }
                }
            }
        }
        memo = coupon+jf+cz;
        return memo;
    }
}
