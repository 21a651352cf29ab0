/*
 * Keeps the latest chat messages for each conversation id in a static in-memory map and returns
 * them as a JSON array. Both methods are static synchronized, so they lock on the class and never
 * interleave.
 */
package com.telmedor.ws.util;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ChatUtil {
    static Map<String,List<HashMap<String,Object>>> maps=new HashMap<>();
    static final int MAXMESSAGE=20;
    public static synchronized String getMessage(String id){
        List<HashMap<String,Object>> message=maps.get(id);
        if(message==null){
            return JSON.toJSONString(null);
        }
        return  JSON.toJSONString(message);
    }
    public static synchronized void addMessage(String id,String id2,String msg){
        List<HashMap<String,Object>> message=new LinkedList<>();
        HashMap<String,Object> map=new HashMap<>();
        if(maps.containsKey(id)){
            message=maps.get(id);
            //装满最大最大限度。
            if(message.size()==MAXMESSAGE){
                message.remove(0);
            }
            // The new index is the last entry's index plus one, so it keeps rising after drops:
            // with 1–20 stored, 1 is removed and the new message gets 21.
            HashMap<String,Object> childMap=message.get(message.size()-1);
                Integer maxCount=Integer.valueOf(childMap.get("index").toString());
            map.put("index",maxCount+1);
        }else{
            map.put("index",1);
        }
        map.put("id",id2);
        map.put("msg",msg);
        message.add(map);
        maps.put(id,message);
    }
}
