/*
 * Exposes create, read, update and delete operations on QVisitor records by forwarding them to
 * QVisitorMapper, and imports employees from an uploaded Excel sheet. The import reads rows into
 * Employee objects. For each row it finds or creates the department type and the department named
 * in the row's department column, then inserts or updates the employee. The paged query passes a
 * PagingView inside a parameter map to the mapper and returns that same PagingView beside the
 * rows. ProcedureDao supplies the IDs for every department type, department and employee the
 * import creates.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.QVisitorMapper;
import com.telmedor.ws.data.dao.impl.ProcedureDao;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Departmenttype;
import com.telmedor.ws.data.entity.DepartmenttypeExample;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.QVisitor;
import com.telmedor.ws.data.entity.QVisitorExample;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IDepartmentTypeService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IQvisitorService;
import com.telmedor.ws.util.ExcelFile;
import com.telmedor.ws.util.PagingView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 来访客人 接口实现类
 **/
@Service("qyvisitorService")
public class QYvisitorService implements IQvisitorService {
    @Autowired
    QVisitorMapper qVisitorMapper;
    /**
     * Generates string IDs for the department types, departments and employees created during
     * import.
     */
    @Autowired
    ProcedureDao procedureDao;
    /**
     * Converts a named sheet of the uploaded workbook into objects of the class whose fully
     * qualified name is passed.
     */
    @Autowired
    ExcelFile excelFile;
    @Autowired
    IDepartmentTypeService iDepartmentTypeService;
    @Autowired
    IEmployeeService iEmployeeService;
    @Autowired
    IDepartmentService iDepartmentService;
    @Override
    public int countByExample(QVisitorExample example) {
        return qVisitorMapper.countByExample(example);
    }

    @Override
    public int deleteByPrimaryKey(String visitorid) {
        return qVisitorMapper.deleteByPrimaryKey(visitorid);
    }

    @Override
    public int insert(QVisitor record) {
        return qVisitorMapper.insert(record);
    }

    @Override
    public int insertSelective(QVisitor record) {
        return qVisitorMapper.insertSelective(record);
    }

    @Override
    public List<QVisitor> selectByExample(QVisitorExample example) {
        return qVisitorMapper.selectByExample(example);
    }

    @Override
    public QVisitor selectByPrimaryKey(String visitorid) {
        return qVisitorMapper.selectByPrimaryKey(visitorid);
    }

    @Override
    public int updateByPrimaryKeySelective(QVisitor record) {
        return qVisitorMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(QVisitor record) {
        return qVisitorMapper.updateByPrimaryKey(record);
    }

    @Override
    public LinkedHashMap<String,Object> VisitorAndRecord(String conditions) {
        Map<String,Object> map=new HashMap<>();
        map.put("conditions",conditions);
        return qVisitorMapper.VisitorAndRecord(map);
    }

    @Override
    public Map<String,Object> selectVisitor(String conditions,int pageno,int pagesize) {

        // The PagingView is built from the page number and then given its page size, so both are
        // set before the mapper reads the page key.
        PagingView pv = new PagingView(pageno);
        pv.setPageSize(pagesize);

        Map<String,Object> map=new HashMap<>();
        map.put("conditions",conditions);
        map.put("page",pv);
        List<LinkedHashMap<String, Object>> orders= qVisitorMapper.selectVisitor(map);
        // The parameter map is cleared and reused as the result, so callers get only the orders
        // and page keys, and the PagingView returned is the same instance the mapper was handed.
        map.clear();
        // 返回列表，包含页码信息
        map.put("orders",orders);
        map.put("page",pv);
        return map;
    }

    @Override
    public String inputInterview(HttpServletRequest request, String excelFileName) throws Exception {
        //Excel列名与字段对应
        HashMap<String,Object> fileMap = new HashMap<String,Object>();
        // Keys are the Excel header texts and values are the Employee property names they fill.
        fileMap.put("姓名","name");
        fileMap.put("账号","userid");
        fileMap.put("手机号","mobilphone");
        fileMap.put("所在部门","department");
        //读取Excel文件并保存记录
        String msg="";
        // Rows are read from the sheet named Sheet1 into Employee instances.
        List<Object> employeeobj = this.excelFile.ExcelToClass(request, excelFileName, "Sheet1", "com.telmedor.ws.data.entity.Employee", fileMap);
         for(Object object : employeeobj){
             Employee employee=(Employee) object;
              // Rows are saved one at a time in sheet order. msg keeps only the last return value,
              // and saveDepartment always returns an empty string, so the method returns an empty
              // string, also when the sheet has no rows.
              msg=saveDepartment(employee);
         }
        return msg;
    }
    // 部门格式为“部门类型/部门”，不存在则新建，再新增或更新员工
    private String saveDepartment(Employee employee){
        // The department text must contain a slash: part 0 names the department type and part 1
        // the department. For example, Sales/North gives type Sales and department North, and any
        // further segments are ignored. Text without a slash throws ArrayIndexOutOfBoundsException
        // when part 1 is read, and a null department throws NullPointerException here.
        String[] departmentTypes= employee.getDepartment().split("/");
        String departmentTypeID="";
        String empDepartmentID="";
         DepartmenttypeExample  typeExample=new DepartmenttypeExample();
         typeExample.createCriteria().andDepartmenttypeEqualTo(departmentTypes[0]);
         List<Departmenttype> departmens= iDepartmentTypeService.selectByExample(typeExample);
         // When no type has this name, one is created with a new ID. Otherwise the first match's
         // ID is reused, even if several types share the name.
         if(departmens.size()==0){
             departmentTypeID=procedureDao.generateTableID36(14);
             Departmenttype departmenttype=new Departmenttype();
             departmenttype.setDepartmenttype(departmentTypes[0]);
             departmenttype.setDepartmenttypeid(departmentTypeID);
             iDepartmentTypeService.insertSelective(departmenttype);
         }else{
             departmentTypeID=departmens.get(0).getDepartmenttypeid();
         }
        Employee employee1=new Employee();
         DepartmentExample DepExample=new DepartmentExample();
         // Departments are matched by name alone, so an existing department with this name is
         // reused whichever type it belongs to.
         DepExample.createCriteria().andDepartmentEqualTo(departmentTypes[1]);
        List<Department> departments= iDepartmentService.selectByExample(DepExample);
         // A new department gets its own ID and a separately generated code, and is linked to the
         // type resolved above.
         if(departments.size()==0){
             empDepartmentID=procedureDao.generateTableID36(88);
               Department department=new Department();
               department.setDepartmentid(empDepartmentID);
               department.setDepartmenttypeid(departmentTypeID);
               department.setCode(procedureDao.generateTableID36(14));
               department.setDepartment(departmentTypes[1]);
              iDepartmentService.insertSelective(department);
         }else{
             empDepartmentID=departments.get(0).getDepartmentid();
         }
         // The employee's type ID is set to the department type ID, and the mobile number also
         // serves as the employee code.
         employee1.setEmployeetypeid(departmentTypeID);
         employee1.setCode(employee.getMobilphone());
         employee1.setName(employee.getName());
         employee1.setDepartmentid(empDepartmentID);
         employee1.setMobilphone(employee.getMobilphone());
         employee1.setIsofficer(true);
         employee1.setUserid(employee.getUserid());
        EmployeeExample employees=new EmployeeExample();
         // An existing officer is looked up first by mobile number and then by user ID, and the
         // first match's ID is kept. updateByPrimaryKeySelective then changes only the fields set
         // here and leaves the others as stored.
         employees.createCriteria().andMobilphoneEqualTo(employee.getMobilphone()).andIsofficerEqualTo(true);
         List<Employee> emp=iEmployeeService.selectByExample(employees);
         if(emp.size()==0){
             employees=new EmployeeExample();
             employees.createCriteria().andUseridEqualTo(employee.getUserid()).andIsofficerEqualTo(true);
             List<Employee> employee2=iEmployeeService.selectByExample(employees);
             if(employee2.size()==0){
                 // No officer matches either key, so a new employee is inserted with a newly
                 // generated ID.
                 employee1.setEmployeeid(procedureDao.generateTableID36(88));
                 iEmployeeService.insertSelective(employee1);
             }else{
                 employee1.setEmployeeid(employee2.get(0).getEmployeeid());
                 iEmployeeService.updateByPrimaryKeySelective(employee1);
             }
         }else{
             employee1.setEmployeeid(emp.get(0).getEmployeeid());
             iEmployeeService.updateByPrimaryKeySelective(employee1);
         }
         return "";
        }



}
