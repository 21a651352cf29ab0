/*
 * Imports a batch of employees sent as a JSON array in Data, matching each one by its Code to
 * insert a new row or update the existing one. Each entry's Departmentid arrives as a store Code
 * and is translated to the internal DepartmentID through DepartmentMapper before saving. A first
 * pass checks all store codes before the second pass writes anything. ProcedureDao supplies the
 * IDs for new employees.
 */
package com.telmedor.ws.api.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.telmedor.ws.api.IEmployeeService;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.EmployeeMapper;
import com.telmedor.ws.data.dao.WApplyMapper;
import com.telmedor.ws.data.dao.impl.ProcedureDao;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.service.impl.ValidService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("EmployeeApi")
public class EmployeeService implements IEmployeeService {
    @Autowired
    EmployeeMapper employeeMapper;
    @Autowired
    DepartmentMapper departmentMapper;
    @Autowired
    WApplyMapper wApplyMapper;
    @Autowired
    ProcedureDao procedureDao;

    @Autowired
    ValidService validService;

    @Override
    public JsonMessage uploademployee(Map<String, Object> map) {
        JsonMessage jsonMessage = new JsonMessage();
        try {

            // A missing Data key throws at toString and is reported as code 12; an empty Data
            // string gives code 2.
            String Data = map.get("Data").toString();
            List<Employee> emplists = new ArrayList<>();
            if (Data != null && !Data.equals("")) {
                try {
                    JSONObject jsonObjectFromMap = JSONObject.fromObject(map);
                    String jsinData = jsonObjectFromMap.getString("Data");
                    // Parsing follows the department upload: json-lib reads Data from the map and
                    // fastjson binds it to Employee objects with ISO 8601 dates allowed, giving
                    // code 1 on any failure.
                    Employee[] employees = JSON.parseObject(jsinData, new TypeReference<Employee[]>() {
                    }, new Feature[]{Feature.AllowISO8601DateFormat});
                    emplists = Arrays.asList(employees);
                } catch (Exception ex) {
                    jsonMessage.setCode("1");
                    jsonMessage.setMessage("导购信息JSON格式错误");
                    return jsonMessage;
                }

                //先校验全部门店编号，避免部分数据已保存
                for (Employee checkEmp : emplists) {
                    DepartmentExample checkExample = new DepartmentExample();
                    // One unknown store code anywhere in the batch returns code 2 before any
                    // employee is saved; for example, a batch whose third entry names an unknown
                    // store writes none of the three.
                    checkExample.createCriteria().andCodeEqualTo(checkEmp.getDepartmentid());
                    List<Department> checkList = departmentMapper.selectByExample(checkExample);
                    if (checkList == null || checkList.size() == 0) {
                        jsonMessage.setCode("2");
                        jsonMessage.setMessage("门店编号错误");
                        return jsonMessage;
                    }
                }

                for (Employee emp : emplists) {
                    EmployeeExample example = new EmployeeExample();
                    example.createCriteria().andCodeEqualTo(emp.getCode());
                    List<Employee> employees = employeeMapper.selectByExample(example);

                    //传入的Departmentid为门店编号
                    DepartmentExample deptExample = new DepartmentExample();
                    deptExample.createCriteria().andCodeEqualTo(emp.getDepartmentid());
                    List<Department> deptsList = departmentMapper.selectByExample(deptExample);
                    String departmentid = "";
                    if (deptsList != null && deptsList.size() > 0) {
                        departmentid = deptsList.get(0).getDepartmentid();
                        // Replaces the store code on the entity with the store's DepartmentID, so
                        // the saved row references the department by ID.
                        emp.setDepartmentid(departmentid);
                    } else {
                        jsonMessage.setCode("2");
                        jsonMessage.setMessage("门店编号错误");
                        return jsonMessage;
                    }
                    // The employee Code decides update versus insert: an update keeps the stored
                    // EmployeeID and selectively overwrites fields, while a new employee gets a
                    // generated ID and is marked as in use and as a guide.
                    if (employees.size() > 0) {
                        emp.setEmployeeid(employees.get(0).getEmployeeid());
                        employeeMapper.updateByPrimaryKeySelective(emp);
                    } else {
                        String empid = procedureDao.generateTableID36(17);
                        emp.setEmployeeid(empid);
                        emp.setUseflag(true);
                        emp.setIsguide(true);
                        employeeMapper.insertSelective(emp);
                    }
                }
                // Code 0 is set only after the loop has written every entry.
                jsonMessage.setCode("0");

            } else {
                jsonMessage.setCode("2");
                jsonMessage.setMessage("导购数据错误");
                return jsonMessage;
            }
        } catch (Exception e) {
            jsonMessage.setCode("12");
            jsonMessage.setMessage("其他错误");
        }
        return jsonMessage;
    }
}
