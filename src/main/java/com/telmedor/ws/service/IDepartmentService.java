/*
 * Declares store operations: single-record access by a String departmentId or a DepartmentExample,
 * keyword paging, request-based imports of stores and targets, and nearby and map lookups by lng
 * and lat. Targets come in a store form and a member form. Each form has a paged list that takes
 * int page values and an export that takes only conditions.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.util.PagingView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface IDepartmentService {
    int countByExample(DepartmentExample example);

    int deleteByPrimaryKey(String departmentId);

    int insert(Department record);

    int insertSelective(Department record);

    /**
     * Unlike insertSelective, this takes the camera code and type as Strings and returns nothing.
     */
    void saveSelective(Department record, String cameracode, String type);

    List<Department> selectByExample(DepartmentExample example);

    Department selectByPrimaryKey(String departmentId);

    int updateByPrimaryKeySelective(Department record);

    int updateByPrimaryKey(Department record);

    /**
     * pageNo and pageSize arrive as Strings here, while the target lists below take ints.
     */
    HashMap<String, Object> departmentList(String keyword, String pageNo, String pageSize);

    String inputDepartment(HttpServletRequest request, String fileName) throws Exception;

    List<LinkedHashMap<String, Object>> vipDept();

    List<LinkedHashMap<String, Object>> SendDept();

    List<LinkedHashMap<String, Object>> autodept();

    /**
     * Takes a PagingView, the lng and lat Strings and a conditions String, and returns
     * LinkedHashMap rows.
     */
    List<LinkedHashMap<String, Object>> departmentMap(PagingView page, String lng, String lat, String conditions);

    int updateDef(String departmentId);

    List<LinkedHashMap<String, Object>> departmentget();

    /**
     * suspend takes a new store id, while newsuspend takes only the id. Both report through JsonMessage.
     */
    JsonMessage suspend(String departmentId, String new_departmentid);

    JsonMessage newsuspend(String departmentId);

    List<LinkedHashMap<String, Object>> nearbystores(String lng, String lat);

    List<LinkedHashMap<String, Object>> selectShop();

    /**
     * Like inputvipTarget, this also takes the WUser and declares Exception.
     */
    String inputTarget(HttpServletRequest request, String fileName, WUser wuser) throws Exception;

    /**
     * Paged by an int page number and size. outputWDeptmonthaim below takes only the conditions.
     */
    HashMap<String, Object> selectWDeptmonthaimlist(String conditions, int pageNo, int pageSize);

    List<LinkedHashMap<String, Object>> outputWDeptmonthaim(String conditions);

    HashMap<String, Object> selectWDeptmonthaimviplist(String conditions, int pageNo, int pageSize);

    List<LinkedHashMap<String, Object>> outputWDeptmonthaimVip(String conditions);

    String inputvipTarget(HttpServletRequest request, String fileName, WUser wuser) throws Exception;
    
    /**
     * Each report entry is a HashMap. Declares Exception.
     */
    void saveguidemenu(List<HashMap<String, Object>> report) throws Exception;
}
