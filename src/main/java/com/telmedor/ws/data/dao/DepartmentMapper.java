/*
 * MyBatis mapper for departments, with generated CRUD by string id and Example criteria. Its
 * custom queries return rows as LinkedHashMaps, so the SQL's column order is kept. Several methods
 * take a caller-built String bound as paramSQL or sql, in some cases with a PagingView bound as
 * page. The caller therefore decides the filter text that reaches the statement.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.util.PagingView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface DepartmentMapper {
    int countByExample(DepartmentExample example);

    int deleteByPrimaryKey(String id);

    int insert(Department record);

    int insertSelective(Department record);

    List<Department> selectByExample(DepartmentExample example);

    Department selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(Department record);

    int updateByPrimaryKey(Department record);
    
    // 门店分页列表
    List<LinkedHashMap<String, Object>> departmentList(@Param("paramSQL") String paramSQL,
    		@Param("page") com.telmedor.ws.util.PagingView page);
    
    /**
     * deptProvince, deptCity and deptCounty take zero, one and two bound values: first nothing,
     * then province, then province plus city.
     */
    List<LinkedHashMap<String, Object>> deptProvince();
    
    List<LinkedHashMap<String, Object>> deptCity(@Param("province") String province);
    
    List<LinkedHashMap<String, Object>> deptCounty(@Param("province") String province,@Param("city")  String city);
    
    List<LinkedHashMap<String, Object>> vipDept();
    
    List<LinkedHashMap<String, Object>> SendDept();
    
    List<LinkedHashMap<String, Object>> selectShop();
    List<LinkedHashMap<String, Object>> autodept();
    
    /**
     * This has the same page-plus-string shape as departmentList, but the arguments come in
     * reverse order and the string is bound as sql rather than paramSQL.
     */
    List<LinkedHashMap<String, Object>> departmentMap(@Param("page") PagingView page,@Param("sql") String sql);
    
    List<LinkedHashMap<String, Object>> getdepartment(HashMap<String, Object> params);
    
    /**
     * It takes only a department id, bound as departmentid, and returns the number of rows the
     * statement changed.
     */
    int updateDef(@Param("departmentid") String departmentid);
    
    List<LinkedHashMap<String, Object>> departmentget();

	Department selectalldepartment(String employeelineno);
	
	/**
	 * It returns void, so the caller gets no row count for the string it passes as paramSQL.
	 */
	void suspend(@Param("paramSQL") String paramSQL);
	//根据用户经纬度取得附件门店
	List<LinkedHashMap<String, Object>> nearbystores(@Param("sql") String sql);
	// 根据门店编号查找对应门店
	Department selectByDepartmentNo(String departmentNO);
}
