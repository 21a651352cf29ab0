/*
 * Serves the membership card type admin screens: a list page, a JSON data feed, an edit form, and
 * save and delete actions. Each handler except save reads the logged-in WUser from the session
 * attribute "user" and asks RoleRightService for that role's rights on module 806; save reads the
 * same user only to pass it to the service. Before the list page is built, card types are synced
 * through a Zhx client when the Zhx interface row is active. Birthday tickets live in their own
 * table keyed by card type id, so save deletes and re-inserts them and delete removes them after
 * the type itself.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.api.impl.ZhxF100ApiService;
import com.telmedor.ws.data.dao.WBirthdayticketMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WBirthdayticket;
import com.telmedor.ws.data.entity.WBirthdayticketExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WTicketExample;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IViptypeService;
import com.telmedor.ws.service.IWTicketService;
import com.telmedor.ws.service.impl.RoleRightService;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/vipType")
public class VipTypeController {
    @Autowired
    IWTicketService iWTicketService;
    @Autowired
    IViptypeService viptypeService;
    @Autowired
    RoleRightService rightservice;
    @Autowired
    WInterfaceoutMapper wInterfaceoutMapper;
    @Autowired
    IVipSevice vipSevice;
    @Autowired
    IZhxApiService iZhxApiService;
    @Autowired
    IZhxF100ApiService iZhxF100ApiService;
    /**
     * The concrete F100 client is injected next to its interface; viptypelist calls this one when
     * the Zhx version is F100.
     */
    @Autowired
    ZhxF100ApiService zhxF100ApiService;
    @Autowired
    IBaseService iBaseService;
    @Autowired
    WBirthdayticketMapper wBirthdayticketMapper;
    /**
     * Builds the card type list page: optional Zhx sync, rights, and the flags the view uses to
     * know which external interfaces are on.
     */
    @RequestMapping(value="/viptypelist")
    public ModelAndView viptypelist(HttpServletRequest request, HttpServletResponse response) throws ParseException {
    	//Zhx接口启用时同步会员卡类型
    	WInterfaceout interfaceout = wInterfaceoutMapper.selectByPrimaryKey("Zhx");
		// A missing "Zhx" row, a null Active value or any value other than 1 skips the sync
		// entirely.
		if(interfaceout != null && interfaceout.getActive() != null && interfaceout.getActive() == 1) {
			// The version is upper-cased before comparing, so "f100" or "F100" both pick the F100
			// client; a null or any other version falls through to the generic Zhx client on the
			// last branch.
			if ((interfaceout.getVersion() != null) && ("F100"
					.equals(interfaceout.getVersion().toUpperCase()))) {
				zhxF100ApiService.VipCardType();
			} else if ("F100".equals(interfaceout.getVersion())) {
				iZhxF100ApiService.VipCardType();
			} else {
				iZhxApiService.VipCardType();
			}
		}

    	boolean zhxisrun = false;
    	ModelAndView view = new ModelAndView();
    	// The user is dereferenced without a null check, so this page expects an authenticated
    	// session.
    	WUser user = (WUser) request.getSession().getAttribute("user");
        List<String> rights =  rightservice.selectOperatingID(user.getRoleid(),806);
        view.addObject("rights",rights);

        //判断是否已启用Zhx接口
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		// Queries by subsystem and Active = 1 rather than reusing the primary-key row above;
		// zhxisrun becomes true when at least one matching row exists.
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte) 1);
		List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
		if (wInterfaceoutslist != null && wInterfaceoutslist.size() > 0){
			zhxisrun = true;
		}
    	view.addObject("zhxisrun",zhxisrun);

    	WInterfaceoutExample interfaceoutExample = new WInterfaceoutExample();
        interfaceoutExample.createCriteria().andActiveEqualTo((byte)1).andSubsystemEqualTo("REGENT");
        List<WInterfaceout> interfaceoutslist = wInterfaceoutMapper.selectByExample(interfaceoutExample);
        // regentflag is only added when an active REGENT row exists; otherwise the view gets no
        // such attribute at all, not an empty value.
        if (interfaceoutslist.size() > 0){
            view.addObject("regentflag", "regent");

        }
        view.setViewName("vipmanager/viptypelist");
        return view;
    }
    /**
     * Returns the data behind the list page, always with code "1"; there is no error branch, so
     * any exception propagates to Spring.
     */
    @RequestMapping(value="/viptypedata")
    @ResponseBody
    public JsonMessage giftcarddata(HttpServletRequest request) {
        JsonMessage jsonMessage = new JsonMessage();
        WUser user = (WUser) request.getSession().getAttribute("user");

         List<LinkedHashMap<String,Object>> viptypes  = viptypeService.vipTypelist();
         // Unlike the page handler, this fetches the detailed rights rows as maps rather than just
         // operation ids.
         List<LinkedHashMap<String,Object>>rights =  rightservice.selectDtlByModel(user.getRoleid(),806);

        HashMap<String,Object> map = new HashMap<>();
        map.put("rights",rights);

        map.put("viptypes",viptypes);
        jsonMessage.setCode("1");
        jsonMessage.setData(map);
        return jsonMessage;
    }



    /**
     * Renders the edit form; an empty or missing parmString means a new card type, otherwise the
     * existing type and its birthday tickets are loaded.
     */
    @RequestMapping(value="/viptypeform")
    public ModelAndView viptypeform(HttpServletRequest request, HttpServletResponse response) throws ParseException {
        String viptypeid = request.getParameter("parmString");
        Map<String, Object> map = new HashMap<>();
        List<WBirthdayticket> wBirthdaytickets = new ArrayList<>();
        if(viptypeid == null || viptypeid.equals("")){
            // The "viptypeid" key is only put for a new type; the edit branch leaves it out of the
            // model.
            map.put("viptypeid","");
            Viptype vp = new Viptype();
            // Defaults for a new type: discount rate 10.00, and date limit, minus point and grade
            // all 0.
            vp.setDiscountrate(new BigDecimal("10.00"));
            vp.setDatelimit(0);
            vp.setMinuspoint(0);
            vp.setGrade((byte) 0);
            map.put("viptype",vp);
        }else {
            WBirthdayticketExample wBirthdayticketExample = new WBirthdayticketExample();
            wBirthdayticketExample.createCriteria().andViptypeidEqualTo(viptypeid);
            wBirthdaytickets = wBirthdayticketMapper.selectByExample(wBirthdayticketExample);
            Viptype viptype = viptypeService.selectByPrimaryKey(viptypeid);
            map.put("viptype",viptype);
        }

        WTicketExample example = new WTicketExample();
        // Only tickets whose effective day is not 0 are offered as birthday ticket choices.
        example.createCriteria().andEffectivedayNotEqualTo(0);
        List<WTicket> wTickets = iWTicketService.selectByExample(example);
        WUser user = (WUser) request.getSession().getAttribute("user");
        // Uses the detail-level operation ids for module 806, the same call the form's actions are
        // checked against.
        List<String> rights =  rightservice.selectDtlOperatingID(user.getRoleid(),806);
        map.put("rights",rights);
        map.put("wTickets",wTickets);
        map.put("wBirthdaytickets",wBirthdaytickets);

        return new ModelAndView("vipmanager/viptype",map);
    }

    /**
     * Saves a card type from the JSON body, then rebuilds its birthday ticket rows from up to six
     * request-parameter slots.
     */
    @RequestMapping(value = "/saveviptype")
    @ResponseBody
    public JsonMessage saveviptype(@RequestBody Viptype viptype, HttpServletRequest request){
        JsonMessage jsonMessage = new JsonMessage();
        // Slot n pairs birthdayticketN (ticket id) with birthdayticketdtlN (count); "-1" in either
        // marks the slot as empty.
        String birthdayticket1 = request.getParameter("birthdayticket1");
        String birthdayticket2 = request.getParameter("birthdayticket2");
        String birthdayticket3 = request.getParameter("birthdayticket3");
        String birthdayticket4 = request.getParameter("birthdayticket4");
        String birthdayticket5 = request.getParameter("birthdayticket5");
        String birthdayticket6 = request.getParameter("birthdayticket6");

        String birthdayticketdtl1 = request.getParameter("birthdayticketdtl1");
        String birthdayticketdtl2 = request.getParameter("birthdayticketdtl2");
        String birthdayticketdtl3 = request.getParameter("birthdayticketdtl3");
        String birthdayticketdtl4 = request.getParameter("birthdayticketdtl4");
        String birthdayticketdtl5 = request.getParameter("birthdayticketdtl5");
        String birthdayticketdtl6 = request.getParameter("birthdayticketdtl6");
        try {
            if (viptype != null  ) {
                // Webflag is forced to false on every save from this screen.
                viptype.setWebflag(false);
                List<Viptype>viptypes = new ArrayList<>();
                viptypes.add(viptype);
                WUser user = (WUser) request.getSession().getAttribute("user");
                // The service takes a list, so the single type is wrapped in one.
                viptypeService.saveViptypes(viptypes,user);

                // All existing birthday tickets for this type are deleted first, so the six slots
                // fully replace the stored set rather than merging into it.
                WBirthdayticketExample example = new WBirthdayticketExample();
                example.createCriteria().andViptypeidEqualTo(viptype.getViptypeid());
                List<WBirthdayticket>wBirthdaytickets = wBirthdayticketMapper.selectByExample(example);
                if(wBirthdaytickets.size() > 0){
                    for (WBirthdayticket wb : wBirthdaytickets) {
                        wBirthdayticketMapper.deleteByPrimaryKey(wb);
                    }
                }

                // Runs i from 1 to 6; each case differs only in which parameter pair it reads and
                // the index it stores.
                for (int i = 1; i < 7; i++) {
                    WBirthdayticket wBirthdayticket = new WBirthdayticket();
                    wBirthdayticket.setViptypeid(viptype.getViptypeid());
                    switch (i){
                        case 1:
                            // Example: birthdayticket1="15" and birthdayticketdtl1="3" insert a
                            // row with index 1, ticket 15, count 3. A null parameter is not "-1",
                            // so it reaches the parse and throws.
                            if(!Objects.equals(birthdayticket1,"-1") && !Objects.equals(birthdayticketdtl1,"-1")) {
                                wBirthdayticket.setTicketindex((byte) 1);
                                wBirthdayticket.setTicketid(Integer.valueOf(birthdayticket1));
                                // Byte.parseByte accepts only -128 to 127; a count like "200"
                                // throws NumberFormatException, which the catch below turns into
                                // code "0".
                                wBirthdayticket.setTicketnum(Byte.parseByte(birthdayticketdtl1));
                                wBirthdayticketMapper.insert(wBirthdayticket);
                            }
                            break;
                        case 2:
                            if(!Objects.equals(birthdayticket2,"-1") && !Objects.equals(birthdayticketdtl2,"-1")) {
                                wBirthdayticket.setTicketindex((byte) 2);
                                wBirthdayticket.setTicketid(Integer.valueOf(birthdayticket2));
                                wBirthdayticket.setTicketnum(Byte.parseByte(birthdayticketdtl2));
                                wBirthdayticketMapper.insert(wBirthdayticket);
                            }
                            break;
                        case 3:
                            if(!Objects.equals(birthdayticket3,"-1") && !Objects.equals(birthdayticketdtl3,"-1")) {
                                wBirthdayticket.setTicketindex((byte) 3);
                                wBirthdayticket.setTicketid(Integer.valueOf(birthdayticket3));
                                wBirthdayticket.setTicketnum(Byte.parseByte(birthdayticketdtl3));
                                wBirthdayticketMapper.insert(wBirthdayticket);
                            }
                            break;
                        case 4:
                            if(!Objects.equals(birthdayticket4,"-1") && !Objects.equals(birthdayticketdtl4,"-1")) {
                                wBirthdayticket.setTicketindex((byte) 4);
                                wBirthdayticket.setTicketid(Integer.valueOf(birthdayticket4));
                                wBirthdayticket.setTicketnum(Byte.parseByte(birthdayticketdtl4));
                                wBirthdayticketMapper.insert(wBirthdayticket);
                            }
                            break;
                        case 5:
                            if(!Objects.equals(birthdayticket5,"-1") && !Objects.equals(birthdayticketdtl5,"-1")) {
                                wBirthdayticket.setTicketindex((byte) 5);
                                wBirthdayticket.setTicketid(Integer.valueOf(birthdayticket5));
                                wBirthdayticket.setTicketnum(Byte.parseByte(birthdayticketdtl5));
                                wBirthdayticketMapper.insert(wBirthdayticket);
                            }
                            break;
                        case 6:
                            if(!Objects.equals(birthdayticket6,"-1") && !Objects.equals(birthdayticketdtl6,"-1")) {
                                wBirthdayticket.setTicketindex((byte) 6);
                                wBirthdayticket.setTicketid(Integer.valueOf(birthdayticket6));
                                wBirthdayticket.setTicketnum(Byte.parseByte(birthdayticketdtl6));
                                wBirthdayticketMapper.insert(wBirthdayticket);
                            }
                            break;
                    }
                }
                // Code "1" is set only when the body is non-null and every step succeeded; with a
                // null body the code stays unset.
                jsonMessage.setCode("1");
            }
        } catch (Exception e) {
            // Any exception, including parse failures of slot values, yields code "0" with the
            // exception message.
            jsonMessage.setCode("0");
            jsonMessage.setMessage(e.getMessage());
        }
        return jsonMessage;
    }

    /**
     * Deletes a card type only if no member uses it, then removes its birthday tickets.
     */
    @RequestMapping(value = "/delvipType")
    @ResponseBody
    public JsonMessage delvipType(HttpServletRequest request) {
        JsonMessage jsonMessage = new JsonMessage();
        try {
            // Note the parameter name is "vipTypeid" with a capital T.
            String viptypeid = request.getParameter("vipTypeid");
            VipExample example = new VipExample();
            example.createCriteria().andViptypeidEqualTo(viptypeid);
            Integer vips = vipSevice.countByExample(example);
            // Any member with this type, e.g. a count of 1, blocks the delete with code "0" and a
            // message saying categories with members cannot be deleted.
            if(vips > 0){
                jsonMessage.setCode("0");
                jsonMessage.setMessage("已经有会员的分类不能删除。");
            }else {
                WUser user = (WUser)request.getSession().getAttribute("user");
                // The type row is deleted before its birthday tickets; if the ticket cleanup
                // throws, the catch reports code "0" with the exception message.
                viptypeService.deleteByPrimaryKey(viptypeid, user);

                WBirthdayticketExample wBirthdayticketExample = new WBirthdayticketExample();
                wBirthdayticketExample.createCriteria().andViptypeidEqualTo(viptypeid);
                List<WBirthdayticket> wBirthdaytickets = wBirthdayticketMapper.selectByExample(wBirthdayticketExample);
                if(wBirthdaytickets.size() > 0) {
                    for (WBirthdayticket wb : wBirthdaytickets) {
                        wBirthdayticketMapper.deleteByPrimaryKey(wb);
                    }
                }
                jsonMessage.setCode("1");
                jsonMessage.setMessage("删除成功。");
            }
        } catch (Exception e) {
            jsonMessage.setCode("0");
            jsonMessage.setMessage(e.getMessage());
        }
        return jsonMessage;
    }



}
