/*
 * Combines primary-key and example-based persistence operations on WFootscan with remote-style
 * calls. Those calls take key, secret and identifier strings and return a JSONObject or nothing.
 */
package com.telmedor.ws.api;

import com.telmedor.ws.data.entity.WFootscan;
import com.telmedor.ws.data.entity.WFootscanExample;

import java.util.List;

import net.sf.json.JSONObject;

public interface IWFootscanService {

    int deleteByPrimaryKey(Integer id);


    List<WFootscan> selectByExample(WFootscanExample example);

    WFootscan selectByPrimaryKey(Integer id);


    int updateByPrimaryKeySelective(WFootscan record);

    int updateByPrimaryKey(WFootscan record);
    /**
     * The update methods return an int, but this save returns a String.
     */
    String saveFootScan(WFootscan record);

    JSONObject sendFootMobile(String key, String secret, String openId, String phone);

    /**
     * All four arguments are strings, so the compiler does not catch them swapped.
     */
    void setfootdata(String footid, String key, String vipid, String mobilephone);

    JSONObject  UserShoeTrees(String key, String secret, String ver, String openId, String ip,String company_id);
}
