/*
 * Declares WGiftcard record access keyed by an Integer id, plus card activation, purchase,
 * listing, export, upload and monthly gain reports. Paged lists take int pageNo and pageSize and
 * return String-keyed maps, while the exports return lists of ordered maps. Only savegiftcard and
 * inputCards declare Exception.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Giftcardetd;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WGiftcard;
import com.telmedor.ws.data.entity.WGiftcardExample;
import com.telmedor.ws.data.entity.WGiftcardvip;
import com.telmedor.ws.data.entity.WUser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface IWGiftCardService {
    int countByExample(WGiftcardExample example);

    int deleteByPrimaryKey(Integer giftcardid);

    int insert(WGiftcard record);

    int insertSelective(WGiftcard record);

    List<WGiftcard> selectByExample(WGiftcardExample example);

    WGiftcard selectByPrimaryKey(Integer giftcardid);

    int updateByPrimaryKey(WGiftcard record);

    int updateByPrimaryKeySelective(WGiftcard record);

    /**
     * Declares no checked exception, and the outcome comes back inside the returned JsonMessage.
     */
    JsonMessage activation(WGiftcardvip vip, String vipid);

    void buy(String cardcode,String recommendvip, String payno);

    HashMap<String, Object> giftcardlist(String status, int pageNo, int pageSize);

    String savegiftcard(Giftcardetd giftcard, String userno) throws Exception;

    HashMap<String, Object> giftcardviplist(String conditions, int pageNo, int pageSize);

    List<LinkedHashMap<String, Object>> outputgiftcard(String conditions);

    void upgradetype(String vipid, String viptypeid);

    JsonMessage delGiftCard(String giftcardid);

    /**
     * Reads the upload from the request, named by excelFileName, and takes the acting WUser
     * alongside it.
     */
    String inputCards(HttpServletRequest request, String excelFileName, WUser user) throws Exception;

    String salesgiftcard(String cardno);

    /**
     * guidgainlist, outputguidgain, guidgainchk and guidgainCount all take month as one String, so
     * their callers must pass it in one agreed format.
     */
    HashMap<String, Object> guidgainlist(String month, int pageNo, int pageSize);

    List<LinkedHashMap<String, Object>> outputguidgain(String month);

    /**
     * month arrives as one String.
     */
    void guidgainchk(String month);

    /**
     * Returns a boxed Integer, so a caller that unboxes it must allow for null.
     */
    Integer guidgainCount(String month);
}
