package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.util.PagingView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.ibatis.annotations.Param;

public interface IEmployeeService {
    int countByExample(EmployeeExample example);

    int deleteByPrimaryKey(String employeeId);

    int insert(Employee record);

    int insertSelective(Employee record);

    /**
     * Following the MyBatis generator convention, WithBLOBs variants include large-object columns
     * and the plain forms leave them out.
     */
    List<Employee> selectByExampleWithBLOBs(EmployeeExample example);

    List<Employee> selectByExample(EmployeeExample example);

    Employee selectByPrimaryKey(String employeeId);

    int updateByPrimaryKeySelective(Employee record);

    int updateByPrimaryKeyWithBLOBs(Employee record);

    int updateByPrimaryKey(Employee record);

    List<LinkedHashMap<String, Object>> guidersForDepartment(String departmentId);

    List<LinkedHashMap<String, Object>> guidersImage(String departmentid);

    List<LinkedHashMap<String, Object>> getAllGuider(String vipid, String departmentid, String onlyOneDepartment);

    List<LinkedHashMap<String, Object>> getAllGuider2();

    List<LinkedHashMap<String, Object>> getRecentGuide(String vipId);

    List<LinkedHashMap<String, Object>> guidecomments(String employeeId, PagingView page);

    List<LinkedHashMap<String, Object>> guideaddr(String employeeId);

    HashMap<String, Object> employeelist(String keyword, String orderby, int pageNo, int pageSize);

    String inpuEmployee(HttpServletRequest request, String fileName) throws Exception;

    Employee findEmployeeById(String employeeId);

    String findEmployeePointById(String employeeId);

    List<LinkedHashMap<String, Object>> invitevip(String employeeId);

    List<LinkedHashMap<String, Object>> getVipcodeByID(String employeeId);

    List<LinkedHashMap<String, Object>> situation(String employeeId, String date, String type);

    /**
     * Returns a plain Map rather than a HashMap. flag is a boxed Boolean, so it may be null.
     */
    public Map<String, Object> rank(String employeeid, String type,Boolean flag, String date, PagingView page, String storeId);

    /**
     * All ten fields arrive as Strings, including type. Declares Exception.
     */
    void saveEmployee(String employeeid, String code, String employeetypeid, String name, String mobilphone,
            String cDepartmentId, String ZW, String isdistribute, String depts, String districtmanagerflag) throws Exception;

    List<LinkedHashMap<String, Object>> getForBarcode();

    /**
     * setTurnover takes the new employee id, while newsetTurnover takes only the employee id.
     */
    int setTurnover(String employeeId, String newemployeeid);

    int newsetTurnover(String employeeId);

    /**
     * The new employee id and store id are Strings, and the result is an int.
     */
    int changeShop(String employeeId, String newemployeeid, String departmentid);

    List<LinkedHashMap<String, Object>> getEmpByDeptId(@Param("departmentid") String departmentid);

    LinkedHashMap<String, Object> selectEmpBycode(String code);

    String logincheck(HttpServletRequest request);

    HashMap<String, Object> getEmpByVipId(String vipId);

    /**
     * The page arrives as the String pageNo, unlike employeelist, which takes an int page number and
     * size.
     */
    HashMap<String, Object> guideVips(String pageNo, String type, String employeeid, String departmentid);

    void updateVisitor(Employee employee);

    Map<String, Object> selectOfficer(String conditions, int pageNo, int pageSize);

    int activeemployee(String employeeId, String departmentid);

    List<LinkedHashMap<String, Object>> outemployeelist(String keyword);

}
