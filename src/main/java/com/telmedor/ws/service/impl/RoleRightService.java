/*
 * Reads a role's permission rows through WRightMapper and either trims them by product edition or
 * reduces them to lists of operation ID strings. selectByRole loads every right of the role, turns
 * the edition text into a numeric code and removes the rows that edition does not keep. The other
 * methods send roleid, operatingid and a showsite value of 1, 2, 3 or none to the mapper. They
 * return the rows as they come or collect each row's OperatingID as text. No state is held between
 * calls apart from the injected mapper.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WRightMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 角色-权限ＷＳ实现类
 **/
@Service("rolerightService")
public class RoleRightService {

    @Autowired
    WRightMapper rightMapper;

    // 所有权限
    public List<LinkedHashMap<String, Object>> selectByRole(Integer roleid,String versiontypeid) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("roleid", roleid);
        List<LinkedHashMap<String, Object>> rights = rightMapper.selectByRole(map);
        if(versiontypeid.indexOf("标准")>-1){
            versiontypeid="2";
        }else if(versiontypeid.indexOf("企业")>-1){
            versiontypeid="3";
        }else if(versiontypeid.indexOf("开发")>-1){
            versiontypeid="4";
        }else if(versiontypeid.indexOf("咨询")>-1){
            versiontypeid="5";
        }else if(versiontypeid.indexOf("旗舰")>-1){
            versiontypeid="6";
        }else if(versiontypeid.indexOf("简易")>-1){
            versiontypeid="1";
        }
        // 过滤权限
        for(int i=rights.size()-1;i>-1;i--){
            LinkedHashMap<String, Object> right=rights.get(i);
            String operatingid=right.get("OperatingID").toString();
            // A missing parent ID is read as an empty string, so the equals checks below need no
            // null guard. OperatingID and OPeratetype must be present, since toString is called on
            // them directly.
            String poperatingid=right.get("PoperatingID")==null?"":right.get("PoperatingID").toString();
            String operatetype=right.get("OPeratetype").toString();
            // 只有旗舰版保留606、410
            if(!versiontypeid.equals("6"))
            {
                if ("606".equals(operatingid)) {
                    rights.remove(i);
                    // continue stops further checks on this row, which is already removed; another
                    // remove(i) would take out a different row.
                    continue;
                }
                if ("410".equals(operatingid)) {
                    rights.remove(i);
                    continue;
                }
            }
            if(versiontypeid.equals("1")){
                // 简易版权限过滤
                if(operatingid.equals("3")){
                    rights.remove(i);
                }
                // Child rows are matched through PoperatingID, and only those with operatetype 1
                // are dropped, so children of any other type stay.
                if(poperatingid.equals("3") && operatetype.equals("1")){
                    rights.remove(i);
                }
                if(operatingid.equals("10")){
                    rights.remove(i);
                }
                if(poperatingid.equals("10") && operatetype.equals("1")){
                    rights.remove(i);
                }
                if(operatingid.equals("206")){
                    rights.remove(i);
                }
                if(operatingid.equals("205")){
                    rights.remove(i);
                }
                // 过滤一级节点下的功能节点，只保留指定项
                if(poperatingid.equals("4") && operatetype.equals("1") && !operatingid.equals("401")){
                    rights.remove(i);
                }
                // For example, under parent 5 an operatetype 1 row with OperatingID 504 is
                // removed, while 501, 502 and 503 are kept.
                if(poperatingid.equals("5") && operatetype.equals("1") && !operatingid.equals("501")
                        && !operatingid.equals("502") && !operatingid.equals("503")){
                    rights.remove(i);
                }
                if(poperatingid.equals("6") && operatetype.equals("1") && !operatingid.equals("601")){
                    rights.remove(i);
                }
                if(poperatingid.equals("7") && operatetype.equals("1") && !operatingid.equals("701")
                        && !operatingid.equals("702")&& !operatingid.equals("707")
                        && !operatingid.equals("704") && !operatingid.equals("705")){
                    rights.remove(i);
                }
                if(poperatingid.equals("8") && operatetype.equals("1") && !operatingid.equals("602")){
                    rights.remove(i);
                }
                if(poperatingid.equals("9") && operatetype.equals("1") && !operatingid.equals("901")
                        && !operatingid.equals("902")){
                    rights.remove(i);
                }
            }else if(Objects.equals(versiontypeid, "2")){
                // 标准版权限过滤
                if(Objects.equals(operatingid, "403")){
                    rights.remove(i);
                }
                if(Objects.equals(operatingid, "504")){
                    rights.remove(i);
                }
                if(Objects.equals(operatingid, "604")){
                    rights.remove(i);
                }
            }
        }
        // The list returned by the mapper is filtered in place and returned.
        return rights;
    }

    // 某一节点的权限
    public List<LinkedHashMap<String, Object>> selectByModel(Integer roleid,Integer operatingid) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("roleid", roleid);
        map.put("operatingid", operatingid);
        map.put("showsite", 1);
        return rightMapper.selectByModel(map);
    }

    /**
     * Runs the same query as selectByModel, reduced to each row's OperatingID as a string in
     * mapper order; an empty result gives an empty list.
     */
    public List<String> selectOperatingID(Integer roleid,Integer operatingid) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("roleid", roleid);
        map.put("operatingid", operatingid);
        map.put("showsite", 1);
        List<LinkedHashMap<String, Object>> rights = rightMapper.selectByModel(map);
        List <String> operatings=new ArrayList<>();
        for(LinkedHashMap<String,Object> r:rights){
            operatings.add(r.get("OperatingID").toString());
        }
        return operatings;
    }

    /**
     * Runs the same mapper query with showsite 2. selectDtlOperatingID returns the IDs of this
     * same result.
     */
    public List<LinkedHashMap<String, Object>> selectDtlByModel(Integer roleid,Integer operatingid) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("roleid", roleid);
        map.put("operatingid", operatingid);
        map.put("showsite", 2);
        return rightMapper.selectByModel(map);
    }

    /**
     * 表格节点的编辑权限
     **/
    public List<String> selectEditByModel(Integer roleid,Integer operatingid) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("roleid", roleid);
        map.put("operatingid", operatingid);
        map.put("showsite", 3);
        List<LinkedHashMap<String, Object>> rights = rightMapper.selectByModel(map);
        List <String> operatings=new ArrayList<>();
        for(LinkedHashMap<String,Object> r:rights){
            operatings.add(r.get("OperatingID").toString());
        }
        return operatings;
    }

    public List<String> selectDtlOperatingID(Integer roleid,Integer operatingid) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("roleid", roleid);
        map.put("operatingid", operatingid);
        map.put("showsite", 2);
        List<LinkedHashMap<String, Object>> rights = rightMapper.selectByModel(map);
        List <String> operatings=new ArrayList<>();
        for(LinkedHashMap<String,Object> r:rights){
            operatings.add(r.get("OperatingID").toString());
        }
        return operatings;
    }

    /**
     * Unlike the other callers of selectByModel, this sends no showsite key, so the mapper
     * receives only the role and the node.
     */
    public List<String> selectAllOperatingID(Integer roleid,Integer operatingid) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("roleid", roleid);
        map.put("operatingid", operatingid);
        List<LinkedHashMap<String, Object>> rights = rightMapper.selectByModel(map);
        List <String> operatings=new ArrayList<>();
        for(LinkedHashMap<String,Object> r:rights){
            operatings.add(r.get("OperatingID").toString());
        }
        return operatings;
    }

    /**
     * Uses a separate mapper query, selectEventByModel, with showsite 2 and returns its rows
     * unchanged.
     */
    public List<LinkedHashMap<String, Object>> selectEventByModel(Integer roleid,Integer operatingid) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("roleid", roleid);
        map.put("operatingid", operatingid);
        map.put("showsite", 2);
        return rightMapper.selectEventByModel(map);
    }
}
