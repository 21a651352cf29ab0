package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WGiftcardvip;
import com.telmedor.ws.data.entity.WGiftcardvipExample;

import java.util.List;

public interface IWGiftcardvipService {
    int countByExample(WGiftcardvipExample example);

    int deleteByPrimaryKey(String giftcardno);

    int insert(WGiftcardvip record);

    int insertSelective(WGiftcardvip record);

    List<WGiftcardvip> selectByExample(WGiftcardvipExample example);

    WGiftcardvip selectByPrimaryKey(String giftcardno);

    int updateByPrimaryKeySelective(WGiftcardvip record);

    int updateByPrimaryKey(WGiftcardvip record);

    /**
     * Looks cards up by an Integer gift card id, while the records themselves are keyed by String id.
     */
    List<WGiftcardvip> selectEffectiveCard(Integer giftcardid);

}
