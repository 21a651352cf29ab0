/*
 * Declares order views for one VIP, each looked up by a String vip id: paged buy, wardrobe and
 * expense maps, and a return summary.
 */
package com.telmedor.ws.service;

import java.util.HashMap;
import java.util.LinkedHashMap;

public interface IWDOrdersService {
    HashMap<String,Object> vipBuy(String vipId, int page_num);
    HashMap<String,Object> vipWardrobe(String vipId, int page_num);
    HashMap<String,Object> vipExpense(String vipId, int page_num, int page_size);
    LinkedHashMap<String, Object> vipReturnSum(String vipId);
}
