/*
 * Serves the color list to a registered caller only after a fixed series of checks on the request
 * map passes. The checks are: a non-blank DateTime, a successful parse as yyyy-MM-dd HH:mm:ss, a
 * five-minute window against server time, an ApplyID found through WApplyMapper, and a signature
 * that ValidService accepts. Each failed check returns at once with its own code and no data. On
 * success the ColorMapper rows come back under code 0 and the caller's last-load time is stored.
 */
package com.telmedor.ws.api.impl;

import com.telmedor.ws.api.IColorService;
import com.telmedor.ws.data.dao.ColorMapper;
import com.telmedor.ws.data.dao.WApplyMapper;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WApply;
import com.telmedor.ws.service.impl.ValidService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ColorApi")
public class ColorService implements IColorService {
    @Autowired
    ColorMapper colorMapper;
    @Autowired
    WApplyMapper wApplyMapper;

    @Autowired
    ValidService validService;

    @Override
    public JsonMessage getcolor(Map<String, Object> map) {
        JsonMessage jsonMessage = new JsonMessage();
        try {
            // ApplyID, Sign and remortip are dereferenced without a null check, so a missing key
            // throws and ends in the outer catch with code 12.
            String ApplyID = map.get("ApplyID").toString(); //申请标识
            String Sign = map.get("Sign").toString(); //签名
            String DateTime = map.get("DateTime") == null ? null : map.get("DateTime").toString();  //请求时间

            DateTime = (DateTime == null) ? "" : DateTime.trim();
            String ip = map.get("remortip").toString(); //调用方的ip

            //DateTime非空验证
            if (DateTime.trim().equals("")) {
                jsonMessage.setCode("9");
                return jsonMessage;
            }
            //DateTime格式合法性验证
            Date date = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                date = df.parse(DateTime);
            } catch (Exception e) {
                jsonMessage.setCode("5");
                return jsonMessage;
            }
            //防止恶意调用 服务器时间与传入时间差时超过5分钟判为过期DateTime已过期
            Date newdate = new Date();
            String newDateStr = df.format(newdate); //服务器时间
            // The server time is formatted and parsed back so it drops milliseconds like the
            // request time; the limit is 300000 ms, so a request stamped 09:54:59 against a server
            // clock of 10:00:00 differs by 301000 ms and gets code 6, in either direction because
            // of Math.abs.
            if (Math.abs((df.parse(newDateStr).getTime() - date.getTime())) > 5 * 60 * 1000) {
                jsonMessage.setCode("6");
                return jsonMessage;
            }

            //ApplyID是否在数据库中并合法
            WApply apply = wApplyMapper.selectByPrimaryKey(ApplyID);
            if (apply == null) {
                jsonMessage.setCode("3");
                return jsonMessage;
            }

            //Sign是否合法
            List<String> param = new ArrayList<>();
            param.add(ApplyID);
            param.add(DateTime);
            param.add(ip);
            // The signed values are ApplyID, DateTime and the caller IP, in that order; any result
            // other than 1 counts as a failed signature.
            if (validService.checkSignature(param, Sign,
                    apply.getApplykey()) != 1) {
                jsonMessage.setCode("4");
                return jsonMessage;
            }
            String conditions = "";
            HashMap<String, Object> selectmap = new HashMap<>();
            selectmap.put("conditions", conditions);
            List<LinkedHashMap<String, Object>> color = colorMapper.colorlist(selectmap);
            // Only reached after every check passes, so the stored last-load time reflects
            // successful calls only.
            apply.setLastlocadtime(new Date());
            wApplyMapper.updateByPrimaryKeySelective(apply);
            jsonMessage.setCode("0");
            jsonMessage.setData(color);
            return jsonMessage;
        } catch (Exception ex) {
            jsonMessage.setCode("12");
            return jsonMessage;
        }
    }

}
