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

/**
 * Gift cards use Integer ids, and card holders are handled through WGiftcardvip.
 */
public interface IWGiftCardService {
    int countByExample(WGiftcardExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(WGiftcard record);

    int insertSelective(WGiftcard record);

    List<WGiftcard> selectByExample(WGiftcardExample example);

    WGiftcard selectByPrimaryKey(Integer id);

    int updateByPrimaryKey(WGiftcard record);

    int updateByPrimaryKeySelective(WGiftcard record);

    JsonMessage activation(WGiftcardvip vip, String code);

    /**
     * Returns nothing, so the caller gets no id for the card that was bought.
     */
    void buy(String corpId,String vipId, String cardTypeId);

    HashMap<String, Object> giftcardlist(String id, int pageNo, int pageSize);

    String savegiftcard(Giftcardetd giftcardetd, String id) throws Exception;

    HashMap<String, Object> giftcardviplist(String corpId, int pageNo, int pageSize);

    List<LinkedHashMap<String, Object>> outputgiftcard(String corpId);

    void upgradetype(String corpId, String id);

    JsonMessage delGiftCard(String id);

    /**
     * Reads the cards from the request and declares a checked Exception.
     */
    String inputCards(HttpServletRequest request, String id, WUser user) throws Exception;

    String salesgiftcard(String corpId);

    HashMap<String, Object> guidgainlist(String id, int pageNo, int pageSize);

    List<LinkedHashMap<String, Object>> outputguidgain(String corpName);

    /**
     * ids arrives as one String, not as a list.
     */
    void guidgainchk(String ids);

    /**
     * Returns a boxed Integer, so callers must allow for null.
     */
    Integer guidgainCount(String corpId);
}
