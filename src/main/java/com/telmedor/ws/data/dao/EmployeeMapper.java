/*
 * MyBatis mapper for employees. It holds the generated CRUD by string id, in both plain and
 * WithBLOBs variants, plus many custom reads that return rows as ordered column maps. Most custom
 * methods bind their arguments by @Param name. The situation queries receive a caller-built SQL
 * string as paramSQL. guideVips has no mapper XML statement; its SQL is produced at run time by
 * SqlProvider. Some writes, such as setTurnover and changeShop, move data from one employee id to
 * another.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.provider.SqlProvider;
import com.telmedor.ws.util.PagingView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.SelectProvider;

public interface EmployeeMapper {
    int countByExample(EmployeeExample example);

    int deleteByPrimaryKey(String id);

    int insert(Employee record);

    int insertSelective(Employee record);

    List<Employee> selectByExampleWithBLOBs(EmployeeExample example);

    List<Employee> selectByExample(EmployeeExample example);

    Employee selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(Employee record);

    int updateByPrimaryKeyWithBLOBs(Employee record);

    int updateByPrimaryKey(Employee record);
    
    List<LinkedHashMap<String, Object>> guidersForDepartment(@Param("departmentid") String departmentid);
    List<LinkedHashMap<String, Object>> guidersImage(@Param("departmentid") String departmentid);
    
    /**
     * onlyOneDepartment is a String flag, not a boolean, and all three values are bound by name
     * for the SQL.
     */
    List<LinkedHashMap<String, Object>> getAllGuider(@Param("vipid") String vipid, @Param("departmentid") String departmentid, @Param("onlyOneDepartment") String onlyOneDepartment);
    
    /**
     * Unlike getAllGuider, this takes no parameters, so it cannot be narrowed by vip or
     * department.
     */
    List<LinkedHashMap<String, Object>> getAllGuider2();
    
    List<LinkedHashMap<String, Object>> getRecentGuide(@Param("vipid") String vipid);
    
    /**
     * This is a single String result, so MyBatis returns null when no row matches and throws when
     * more than one does.
     */
    String getEmployeeByID(@Param("id") String id);
    
	/**
	 * The PagingView bound as page sits beside employeeid, so this comment list is read one page
	 * at a time.
	 */
	List<LinkedHashMap<String, Object>> guidecomments(
			@Param("employeeid") String emloyeeid,
			@Param("page") PagingView page);

	List<LinkedHashMap<String, Object>> guideaddr(
			@Param("employeeid") String employeeid);

	// 员工分页列表
	List<LinkedHashMap<String, Object>> employeelist(
			HashMap<String, Object> params);
	// 根据id查询员工信息
	Employee findEmployeeById(String id);
	// 获取当前员工持卡人
	String findEmployeePointById(String id);
	// 根据员工号查持卡人号列表
	List<LinkedHashMap<String, Object>> invitevip(@Param("employeeid") String employeeid);
	
    List<LinkedHashMap<String, Object>> getVipcodeByID(@Param("employeeid") String employeeid);
	
    /**
     * situation is overloaded. This form binds only paramSQL, while the form below also binds a
     * PagingView as page.
     */
    List<LinkedHashMap<String, Object>> situation(@Param("paramSQL") String paramSQL);
    
	// 员工交易情况
	List<LinkedHashMap<String, Object>> situation(
			@Param("page") com.telmedor.ws.util.PagingView page,
			@Param("paramSQL") String paramSQL);

    List<LinkedHashMap<String, Object>> getForBarcode();

	/**
	 * setTurnover takes both the old and the new employee id. newsetTurnover takes only the old
	 * id, and changeShop adds a departmentid as well.
	 */
	int setTurnover(@Param("employeeid") String employeeid, @Param("newemployeeid") String newemployeeid);
	int newsetTurnover(@Param("employeeid") String employeeid);
	// 线下员工调店
	int changeShop(@Param("employeeid") String employeeid, @Param("newemployeeid") String newemployeeid, @Param("departmentid") String departmentid);
	List<LinkedHashMap<String, Object>> getEmpByDeptId(@Param("departmentid") String departmentid);
	// 根据员工编号查询员工信息
	LinkedHashMap<String, Object> selectEmpBycode(@Param("code") String code);
	// 根据会员id查询对应的员工信息
	LinkedHashMap<String, Object> getEmpByVipId(String id);

	/**
	 * The SQL for this query is built at run time by SqlProvider.guideVips from the five named
	 * parameters; last and next are passed as plain strings.
	 */
	@SelectProvider(type = SqlProvider.class, method = "guideVips")
	List<HashMap<String,Object>> guideVips(@Param("departmentid") String departmentid, @Param("employeeid") String employeeid, @Param("last") String last, @Param("next") String next, @Param("page") PagingView page);

	/**
	 * It takes the whole Employee entity and returns nothing, so it reports no affected-row count.
	 */
	void updateVisitor(Employee e);

	List<LinkedHashMap<String, Object>> selectOfficer(Map<String, Object> map);
}
