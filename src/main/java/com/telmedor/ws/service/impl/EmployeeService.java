/*
 * Spring service that manages employees who act as guides, with many methods passing straight
 * through to EmployeeMapper. Spreadsheet import runs inpuEmployee, which resolves the guide vip
 * type once and then calls SaveEmp per row. SaveEmp maps the store name to an id, links or creates
 * a Vip by mobile, and inserts or updates the Employee by code. saveEmployee does the same for one
 * edited record in a single transaction, and also rewrites district-manager store links and
 * registers a WDistributer. situation and rank build SQL text from sqlLiteral-escaped values and
 * run it through the mapper's situation queries.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.EmployeeMapper;
import com.telmedor.ws.data.dao.EmployeetypeMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.dao.WDistributerMapper;
import com.telmedor.ws.data.dao.WDistrictmanagerMapper;
import com.telmedor.ws.data.dao.impl.ProcedureDao;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.Employeetype;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.ViptypeExample;
import com.telmedor.ws.data.entity.WDistributer;
import com.telmedor.ws.data.entity.WDistributerExample;
import com.telmedor.ws.data.entity.WDistrictmanagerExample;
import com.telmedor.ws.data.entity.WDistrictmanagerKey;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.util.CommonUtil;
import com.telmedor.ws.util.ExcelFile;
import com.telmedor.ws.util.PagingView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.ibatis.annotations.Param;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 导购员相关业务类
 */
@Service("EmployeeService")
public class EmployeeService implements IEmployeeService {
	@Autowired
	WDistrictmanagerMapper wDistrictmanagerMapper;
	@Autowired
	EmployeeMapper employeeMapper;
	@Autowired
	EmployeetypeMapper employeetypeMapper;
	@Autowired
	ExcelFile excelFile;
	/**
	 * Despite its name this is the DepartmentMapper; it supplies the store list for import and the
	 * store name for distributer records.
	 */
	@Autowired
	DepartmentMapper departmentService;
	/**
	 * Generates new primary keys through generateTableID36, keyed by an integer table code.
	 */
	@Autowired
	ProcedureDao procedureDao;
	@Autowired
	VipMapper vipMapper;
	@Autowired
	ViptypeMapper viptypeMapper;
	@Autowired
	WDistributerMapper distributerMapper;

	@Override
	public int countByExample(EmployeeExample example) {
		return employeeMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(String employeeid) {
		return employeeMapper.deleteByPrimaryKey(employeeid);
	}

	@Override
	public int insert(Employee record) {
		return employeeMapper.insert(record);
	}

	@Override
	public int insertSelective(Employee record) {
		return employeeMapper.insertSelective(record);
	}

	@Override
	public List<Employee> selectByExampleWithBLOBs(EmployeeExample example) {
		return employeeMapper.selectByExampleWithBLOBs(example);
	}

	@Override
	public List<Employee> selectByExample(EmployeeExample example) {
		return employeeMapper.selectByExample(example);
	}

	@Override
	public Employee selectByPrimaryKey(String employeeid) {
		return employeeMapper.selectByPrimaryKey(employeeid);
	}

	@Override
	public int updateByPrimaryKeySelective(Employee record) {
		return employeeMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKeyWithBLOBs(Employee record) {
		return employeeMapper.updateByPrimaryKeyWithBLOBs(record);
	}

	@Override
	public int updateByPrimaryKey(Employee record) {
		return employeeMapper.updateByPrimaryKey(record);
	}
	
	/**
	 * 得到部门下的微导购员
	 */
	@Override
	public List<LinkedHashMap<String, Object>> guidersForDepartment(String departmentid) {
		return employeeMapper.guidersForDepartment(departmentid);
	}

	@Override
	public List<LinkedHashMap<String, Object>> guidersImage(String departmentid) {
		return employeeMapper.guidersImage(departmentid);
	}

	@Override
	public List<LinkedHashMap<String, Object>> getAllGuider(String vipid, String departmentid,String onlyOneDepartment) {
		return employeeMapper.getAllGuider(vipid, departmentid,onlyOneDepartment);
	}
	
	@Override
	public List<LinkedHashMap<String, Object>> getAllGuider2() {
		return employeeMapper.getAllGuider2();
	}

	public String getEmployeeByID(String employeeid) {
		return employeeMapper.getEmployeeByID(employeeid);
	}

	@Override
	public List<LinkedHashMap<String, Object>> guidecomments(String employeeid, PagingView page) {
		return employeeMapper.guidecomments(employeeid, page);
	}

	@Override
	public List<LinkedHashMap<String, Object>> guideaddr(String employeeid) {
		return employeeMapper.guideaddr(employeeid);
	}

	/**
	 * The same PagingView instance is passed into the query and returned, so any values the mapper
	 * query fills into it reach the caller alongside the rows.
	 */
	@Override
	public HashMap<String, Object> employeelist(String conditions, String orderby, int pageno, int pagesize) {
		PagingView pv = new PagingView(pageno);
		pv.setPageSize(pagesize);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("conditions", conditions);
		map.put("orderby", orderby);
		map.put("page", pv);
		List<LinkedHashMap<String, Object>> employees = employeeMapper.employeelist(map);
		// Clearing drops the conditions and orderby inputs, so the returned map holds only the
		// employees list and the page.
		map.clear();
		map.put("employees", employees);
		map.put("page", pv);
		return map;
	}
	
	//微导购管理
	@Override
	public String inpuEmployee(HttpServletRequest request, String excelFileName) throws Exception {
		// Maps spreadsheet column headers to Employee property names; the store column holds a
		// store name, which is parked in departmentid until SaveEmp swaps in the real id.
		HashMap<String, Object> fieldMap = new HashMap<String, Object>();
		fieldMap.put("导购员编号", "code");
		fieldMap.put("导购员姓名", "name");
		fieldMap.put("手机", "mobilphone");
		fieldMap.put("所属门店", "departmentid");
		fieldMap.put("职务", "zw");
		String msg = "";
		String resultmsg = "";
		// Row numbers in error messages start at 2 for the first parsed object and advance for
		// every object, including skipped ones, so they stay aligned with the sheet.
		int rowid = 2;
		//查询员工类别表
		List<Employeetype> type=employeetypeMapper.selectByExample(null);
		//门店部门表
		List<LinkedHashMap<String, Object>> department =departmentService.vipDept();
		// The guide vip type is resolved or created once per import, so every Vip created for this
		// file shares the same viptypeid.
		String viptypeid="";
		ViptypeExample vExample = new ViptypeExample();//微导购员会员类型
		vExample.createCriteria().andViptypeEqualTo("微导购");
		//查询微导购员类型是否存在，不存在则新增
		List<Viptype> vtype = viptypeMapper.selectByExample(vExample);
		if(vtype.size()==0){
			Viptype viptype=new Viptype();
			viptypeid=procedureDao.generateTableID36(88);
			viptype.setViptypeid(viptypeid);
			viptype.setViptype("微导购");
			viptypeMapper.insertSelective(viptype);
		}else{
			viptypeid=vtype.get(0).getViptypeid();
		}
		List<Object> employeeobj = excelFile.ExcelToClass(request, excelFileName, "导购员信息", "com.telmedor.ws.data.entity.Employee", fieldMap);
		for (Object object : employeeobj) {
			Employee emp = (Employee) object;
			// Objects with a null or empty code are skipped without a message, but rowid still
			// advances for them.
			if (emp.getCode() != null && !emp.getCode().equals("")) {
				// 保存数据
				msg = SaveEmp(emp,type,department,viptypeid);
				if (!msg.equals("")) {
					// Error text is capped: once resultmsg reaches 300 characters, the next
					// failure appends a single "<br/>……" marker. For example, at 310 characters
					// one more error adds the marker, and later errors add nothing because the
					// string already ends with "……".
					if (resultmsg.length() < 300) {
						if (!resultmsg.equals("")) {
							resultmsg += "<br/>";
						}
						resultmsg += "第" + String.valueOf(rowid) + "行：" + msg + "；";
					} else {
						if (!resultmsg.endsWith("……"))
							resultmsg += "<br/>……";
					}
				}
			}
			rowid++;
		}
		return resultmsg;
	}
	
	/**
	 * Saves one imported guide and returns "" on success or a failure message; a message means
	 * this row wrote no Employee. Order matters: the store must resolve before any write, and the
	 * Vip link is settled before the Employee row so emp carries its vipid.
	 */
	private String SaveEmp(Employee emp ,List<Employeetype> type,List<LinkedHashMap<String, Object>> department,String viptypeid) {
		String msg="";
		String deptid="";
		// Matching compares trimmed store names and does not break, so if two stores share a name
		// the last one in the list wins. A null store cell throws from trim() and aborts the whole
		// import rather than producing a row message.
		for (LinkedHashMap<String, Object> map : department) {//门店判断
			if(map.get("department").toString().trim().equals(emp.getDepartmentid().trim())){
				deptid=map.get("departmentid").toString();
			}
		}
		if(deptid.equals("")){
			return msg += "门店“" + emp.getDepartmentid().trim() + "”系统不存在，未导入";
		}
		emp.setDepartmentid(deptid);
		VipExample vExample = new VipExample();
		// Looks up an existing member by mobile; when several match, only the first is used.
		vExample.createCriteria().andMobilephoneEqualTo(emp.getMobilphone());
		List<Vip> vips = vipMapper.selectByExample(vExample);
		if(vips.size()>0){//微导购会员编号设置
			EmployeeExample eExample=new EmployeeExample();
			// A member may back only one guide code. Re-importing the same code is allowed, but if
			// another code already holds this vipid the row is rejected.
			eExample.createCriteria().andVipidEqualTo(vips.get(0).getVipid()).andCodeNotEqualTo(emp.getCode());
			int cn=employeeMapper.countByExample(eExample);
			if(cn>0){
				return msg +="手机号为：“" + emp.getMobilphone() + "”的会员已经对应别的导购，导入失败；";
			}
			emp.setVipid(vips.get(0).getVipid());
		}else{
			// 生成随机号
			boolean flag = false;
			// Draws random candidate codes until countByExample finds no Vip using that code; the
			// loop has no retry limit.
			String Vipcode = "";
			while (!flag) {
				Vipcode = String.valueOf(CommonUtil.getRandom(9));
				VipExample vExample2 = new VipExample();
				vExample2.createCriteria().andCodeEqualTo(Vipcode);
				int ii = vipMapper.countByExample(vExample2);
				if (ii <= 0) {
					flag = true;
				}
			}
			//添加微导购员为会员
			String vipid=procedureDao.generateTableID36(89);
			// The new member uses the guide's name as both name and nickname, and is placed in the
			// resolved store.
			Vip vip=new Vip();
			vip.setVipid(vipid);
			vip.setCode(Vipcode);
			vip.setViptypeid(viptypeid);
			vip.setVip(emp.getName());
			vip.setLinenickname(emp.getName());
			vip.setMobilephone(emp.getMobilphone());
			vip.setDepartmentid(deptid);
			vipMapper.insertSelective(vip);
			emp.setVipid(vipid);
		}
		//更新导购信息前判断是否存在
		EmployeeExample example= new EmployeeExample();
		example.createCriteria().andCodeEqualTo(emp.getCode());
		List<Employee> emps=employeeMapper.selectByExample(example);
		// Upserts by code: an existing guide keeps its employeeid and gets a selective update from
		// the spreadsheet fields, while a new code gets a freshly generated id. Both paths force
		// isguide to true.
		if(emps.size()>0){
			emp.setEmployeeid(emps.get(0).getEmployeeid());
			emp.setIsguide(true);
			employeeMapper.updateByPrimaryKeySelective(emp);
		}else{
			String empid = procedureDao.generateTableID36(17);// 生成导购员id
			emp.setEmployeeid(empid);
			emp.setIsguide(true);
			employeeMapper.insertSelective(emp);
		}
		return msg;
	}

	@Override
	public Employee findEmployeeById(String employeeid) {
		return employeeMapper.findEmployeeById(employeeid);
	}
	
   
	@Override
	public List<LinkedHashMap<String,Object>> invitevip(String employeeid) {
		return employeeMapper.invitevip(employeeid);
	}

	@Override
	public List<LinkedHashMap<String,Object>> getVipcodeByID(String employeeid){
		return employeeMapper.getVipcodeByID(employeeid);
	}

	@Override
	public List<LinkedHashMap<String, Object>> getRecentGuide(String vipid) {
		return employeeMapper.getRecentGuide(vipid);
	}

	//获取导购员数据统计
	//查询各导购员的总交易数AND总销售额AND总导购费AND总商家费
	//根据类型组装SQL语句
	@Override
	public List<LinkedHashMap<String, Object>> situation(String employeeid, String date, String type) {
		// Only the types "situation" and "vips" build a query; any other type sends an empty SQL
		// string to the mapper.
		String sql = "";
		// Quotes are doubled before the values are spliced into quoted literals below.
		employeeid = sqlLiteral(employeeid);
		date = sqlLiteral(date);
		if (type.equals("situation")) {// 各导购员的总交易数AND总销售额AND总导购费AND总商家费
			// Order count comes from EShopOrder dated on or after date. Sales (TotalSale minus
			// TotalReturn) and the two commission sums come from W_Profitshar created on or after
			// date. Left joins with isnull make a guide with no activity return zeros instead of
			// no row.
			sql = "select em.EmployeeID,isnull(a.traded,0) as traded,isnull(b.sales,0) as sales,isnull(b.commission,0) as commission,isnull(b.commission1,0) as commission1 from Employee as em "
					+"left join (select EmployeeID,COUNT(EShopOrderID) as traded from EShopOrder where Date>='"+ date+ "' group by EmployeeID) as a on a.EmployeeID=em.EmployeeID "
					+"left join (select Employee as EmployeeID,SUM(isnull(TotalSale,0)-isnull(TotalReturn,0)) as sales,SUM(isnull(EmployeeAmt,0)) as commission,SUM(isnull(GuideAmt,0)) as commission1 "
					+"from W_Profitshar where Created>='"+ date + "' group by Employee) as b on b.EmployeeID=em.EmployeeID where em.EmployeeID='" + employeeid + "'";
		} else if (type.equals("vips")) {// 获取导购员新建的会员粉丝数AND新增绑定邀请时间在date之后的会员的个数
			// An empty date drops the BeginDate filter, so the count covers every member whose
			// BelongGuide is this employee.
			if (!date.equals(""))
				sql = "select em.EmployeeID,COUNT(v.vipid) as vips from Employee as em left join VIP as v on em.EmployeeID=v.BelongGuide and v.BeginDate>='" + date + "'"
					+"where em.EmployeeID='" + employeeid + "' group by em.EmployeeID";
			else
				sql = "select em.EmployeeID,COUNT(v.vipid) as vips from Employee as em left join VIP as v on em.EmployeeID=v.BelongGuide where em.EmployeeID='" + employeeid + "' group by em.EmployeeID";
		}
		return employeeMapper.situation(sql);
	}

	//获取导购员排行榜
	@Override
	public Map<String,Object>  rank(String employeeid, String type, Boolean flag,String date, PagingView page,String departmentid) {
		// type selects the report table (day, month or week) and the ranked column (TotalSales for
		// sales*, TotalVip for fans*). Any other type leaves the SQL empty.
		String sql = "";
		employeeid = sqlLiteral(employeeid);
		date = sqlLiteral(date);
		departmentid = sqlLiteral(departmentid);
		if (type.equals("salesday")){//找出导购员表里不为空且商品总和崇高到低排列
			// dense_Rank runs inside the subquery over every active guide before the outer filter,
			// so the ID is the global rank even when only one store or one guide is returned. For
			// example, totals 500, 500, 300 give IDs 1, 1, 2.
			sql = "select * from (select dense_Rank() over(order by (isnull(b.TotalSales,0)) desc) as ID,a.EmployeeID,a.Name,a.DepartmentID,c.Department,a.PhotoUrl,isnull(b.TotalSales,0) as TotalSales from Employee as a "
					+ "with(nolock) left join W_GuideDayRpt as b with(nolock) on a.EmployeeID=b.GuideID and b.RptDate='"+date+"' left join Department as c with(nolock) on a.DepartmentID=c.DepartmentID where a.StopFlag=0 and a.IsGuide=1 ) as tb " ;
			// The filters are exclusive and checked in order: a departmentid other than "-1"
			// restricts to that store and ignores flag. Otherwise flag true returns only this
			// employee's row, and flag false returns everyone else.
			if(!"-1".equals(departmentid)){
				sql += " where tb.DepartmentID='"+departmentid+"'";
			}else if (flag){
				sql += " where tb.EmployeeID='" + employeeid + "'";
			}else{
				sql += " where tb.EmployeeID<>'" + employeeid + "'";
			}
		}else if(type.equals("salesmonth")){
			sql = "select * from (select dense_Rank() over(order by (isnull(b.TotalSales,0)) desc) as ID,a.EmployeeID,a.Name,a.DepartmentID,c.Department,a.PhotoUrl,isnull(b.TotalSales,0) as TotalSales from Employee as a "
					+ "with(nolock) left join W_GuideMonthRpt as b with(nolock) on a.EmployeeID=b.GuideID and b.RptMonth='"+date+"' left join Department as c with(nolock) on a.DepartmentID=c.DepartmentID where a.StopFlag=0 and a.IsGuide=1 ) as tb" ;
			if(!"-1".equals(departmentid)){
				sql += " where tb.DepartmentID='"+departmentid+"'";
			}else if (flag){
				sql += " where tb.EmployeeID='" + employeeid + "'";
			}else{
				sql += " where tb.EmployeeID<>'" + employeeid + "'";
			}
		}else if(type.equals("salesweek")){
			sql = "select * from (select dense_Rank() over(order by (isnull(b.TotalSales,0)) desc) as ID,a.EmployeeID,a.Name,a.DepartmentID,c.Department,a.PhotoUrl,isnull(b.TotalSales,0) as TotalSales from Employee as a "
					+ "with(nolock) left join W_GuideWeekRpt as b with(nolock) on a.EmployeeID=b.GuideID and b.RptWeek='"+date+"' left join Department as c with(nolock) on a.DepartmentID=c.DepartmentID where a.StopFlag=0 and a.IsGuide=1 ) as tb " ;
			if(!"-1".equals(departmentid)){
				sql += " where tb.DepartmentID='"+departmentid+"'";
			}else if (flag){
				sql += " where tb.EmployeeID='" + employeeid + "'";
			}else{
				sql += " where tb.EmployeeID<>'" + employeeid + "'";
			}
		}else if (type.equals("fansday")){
			sql = "select * from (select dense_Rank() over(order by (isnull(b.TotalVip,0)) desc) as ID,a.EmployeeID,a.Name,a.DepartmentID,c.Department,a.PhotoUrl,isnull(b.TotalVip,0) as TotalVip from Employee as a "
					+ "with(nolock) left join W_GuideDayRpt as b with(nolock) on a.EmployeeID=b.GuideID and b.RptDate='"+date+"' left join Department as c with(nolock) on a.DepartmentID=c.DepartmentID where a.StopFlag=0 and a.IsGuide=1 ) as tb" ;
			if(!"-1".equals(departmentid)){
				sql += " where tb.DepartmentID='"+departmentid+"'";
			}else if (flag){
				sql += " where tb.EmployeeID='" + employeeid + "'";
			}else{
				sql += " where tb.EmployeeID<>'" + employeeid + "'";
			}
		}else if (type.equals("fansmonth")){
			sql = "select * from (select dense_Rank() over(order by (isnull(b.TotalVip,0)) desc) as ID,a.EmployeeID,a.Name,a.DepartmentID,c.Department,a.PhotoUrl,isnull(b.TotalVip,0) as TotalVip from Employee as a "
					+ "with(nolock) left join W_GuideMonthRpt as b with(nolock) on a.EmployeeID=b.GuideID and b.RptMonth='"+date+"' left join Department as c with(nolock) on a.DepartmentID=c.DepartmentID where a.StopFlag=0 and a.IsGuide=1 ) as tb " ;
			if(!"-1".equals(departmentid)){
				sql += " where tb.DepartmentID='"+departmentid+"'";
			}else if (flag){
				sql += " where tb.EmployeeID='" + employeeid + "'";
			}else{
				sql += " where tb.EmployeeID<>'" + employeeid + "'";
			}
		}else if (type.equals("fansweek")){
			sql = "select * from (select dense_Rank() over(order by (isnull(b.TotalVip,0)) desc) as ID,a.EmployeeID,a.Name,a.DepartmentID,c.Department,a.PhotoUrl,isnull(b.TotalVip,0) as TotalVip from Employee as a "
					+ "with(nolock) left join W_GuideWeekRpt as b with(nolock) on a.EmployeeID=b.GuideID and b.RptWeek='"+date+"' left join Department as c with(nolock) on a.DepartmentID=c.DepartmentID where a.StopFlag=0 and a.IsGuide=1 ) as tb" ;
			if(!"-1".equals(departmentid)){
				sql += " where tb.DepartmentID='"+departmentid+"'";
			}else if (flag){
				sql += " where tb.EmployeeID='" + employeeid + "'";
			}else{
				sql += " where tb.EmployeeID<>'" + employeeid + "'";
			}
		}
		Map<String,Object> map  = new HashMap<String,Object>();
		// This overload takes the PagingView, and the same instance is returned under "page" next
		// to the rows.
		List<LinkedHashMap<String, Object>> list =employeeMapper.situation(page,sql);
		map.put("page", page);
		map.put("list", list);
		return map;
	}

	//判断导购编号和员工手机号码唯一性
	//后编辑导购员信息
	@Override
	@Transactional(rollbackFor = { Exception.class })
	public void saveEmployee(String employeeid, String code, String employeetypeid, String name,
			String mobilphone, String departmentid, String ZW, String isdistribute,String depts,String districtmanagerflag)
			throws Exception {
		String vipid="";
		Employee employee = new Employee();
		EmployeeExample empExample=new EmployeeExample();
		// Code uniqueness ignores the record being edited, which is identified by employeeid.
		empExample.createCriteria().andCodeEqualTo(code).andEmployeeidNotEqualTo(employeeid);
		List<Employee> emps=selectByExample(empExample);
		// Three outcomes for a clash on code: if the holder is already a guide, it fails. If the
		// holder is not a guide and this is an edit (employeeid given), it also fails. If the
		// holder is not a guide and this is a new entry, that record is adopted and later updated
		// into a guide.
		if (emps.size()>0) {
			if(emps.get(0).getIsguide()){
				throw new Exception("导购编号已经存在！");
			}else if(employeeid != null && !employeeid.equals("")){
				throw new Exception("导购编号已经存在！");
			}else{
				employee = emps.get(0);
				employeeid=employee.getEmployeeid();
			}
		}else{
			// Mobile uniqueness is checked only when the code did not clash, so an adopted
			// non-guide record skips this check.
			empExample.clear();
			emps.clear();
			empExample.createCriteria().andMobilphoneEqualTo(mobilphone).andEmployeeidNotEqualTo(employeeid);
			emps=selectByExample(empExample);
			if (emps.size()>0) {
				throw new Exception("手机号为“" + mobilphone + "”的员工已经存在！");
			}
		}
		// id1 is non-null only when creating a new employee; later code uses it to choose insert
		// over update and to force the vipid write.
		String id1 = (employeeid == null || employeeid.equals("")) ? procedureDao.generateTableID36(17) : null;// 生成导购员id
		if (id1 != null) {
			employeeid = id1;
		}

        // A null depts leaves existing district-manager links untouched. A non-null value replaces
        // them all: "a,b" deletes the old rows and inserts two. An empty string splits to one
        // empty element, so the old rows are deleted but the loop condition inserts nothing, which
        // clears the links.
        if(depts!=null) {// 管辖门店留空时清除
			String[] arr = depts.split(",");
			if (arr.length > 0) {
				WDistrictmanagerExample wDistrictmanagerExample=new WDistrictmanagerExample();
				wDistrictmanagerExample.createCriteria().andEmployeeidEqualTo(employeeid);
				List<WDistrictmanagerKey> wDistrictmanagerKeys=wDistrictmanagerMapper.selectByExample(wDistrictmanagerExample);
				if(wDistrictmanagerKeys.size()>0){
					for(WDistrictmanagerKey wd:wDistrictmanagerKeys){
						wDistrictmanagerMapper.deleteByPrimaryKey(wd);
					}
				}
				for (int i = 0; i < arr.length && !depts.equals(""); i++) {
					WDistrictmanagerKey wDistrictmanagerKey=new WDistrictmanagerKey();
					wDistrictmanagerKey.setDepartmentid(arr[i]);
					wDistrictmanagerKey.setEmployeeid(employeeid);
					wDistrictmanagerMapper.insert(wDistrictmanagerKey);
				}
			}
		}

		// isdistribute "1" makes the guide a member and distributer; any other value skips that
		// setup and leaves vipid empty.
		if (isdistribute.equals("1")) {// 判断是否添加到微信微导购
			boolean hasvip = false;
			String wxId="";
			Vip _vip=new Vip();
			boolean inserted=false;
			//查找微导购员会员是否存在
			VipExample pExample = new VipExample();
			pExample.createCriteria().andMobilephoneEqualTo(mobilphone.trim());
			List<Vip> vp = vipMapper.selectByExample(pExample);
			if (vp.size() > 0) {
				vipid = vp.get(0).getVipid();
				hasvip = true;
				wxId=vp.get(0).getWxid();
				// inserted records that the matched member is already a distributer, so neither
				// the Vip flag nor the WDistributer row is rewritten.
				if(vp.get(0).getIsdistribute()){
					inserted=true;
				}
				_vip=vp.get(0);
			}
			//判断会员是否存在，不存在则新增会员，存在则设置为微导购
			if (!hasvip) {//不存在
				ViptypeExample vExample2 = new ViptypeExample();//微导购员会员类型
				vExample2.createCriteria().andViptypeEqualTo("微导购");
				//查询微导购员类型是否存在，不存在则新增
				List<Viptype> vtype = viptypeMapper.selectByExample(vExample2);
				String viptypeid;
				// A type created here gets zero rates explicitly, unlike the import path, which
				// sets only id and name.
				if (vtype.size() == 0) {
					Viptype vt = new Viptype();
					viptypeid = procedureDao.generateTableID36(88);
					vt.setViptypeid(viptypeid);
					vt.setViptype("微导购"); 
					vt.setExchangerate(0);
					vt.setBirthdaytimes(BigDecimal.ZERO);
					vt.setNormaltimes(BigDecimal.ZERO);
					vt.setBirthmonthtimes(BigDecimal.ZERO);
					viptypeMapper.insertSelective(vt);
				}else{
				  viptypeid = vtype.get(0).getViptypeid();
				}
				
				boolean flag = false;
				String Vipcode = "";
				while (!flag) {
					Vipcode = String.valueOf(CommonUtil.getRandom(9));
					VipExample vExample = new VipExample();
					vExample.createCriteria().andCodeEqualTo(Vipcode);
					int ii = vipMapper.countByExample(vExample);
					if (ii <= 0) {
						flag = true;
					}
				}
				vipid = procedureDao.generateTableID36(89);// 生成会员id
				Vip vip = new Vip();
				vip.setVipid(vipid);
				vip.setCode(Vipcode.trim());
				vip.setViptypeid(viptypeid);
				vip.setVip(name);
				vip.setLinenickname(name);
				vip.setMobilephone(mobilphone);
				vip.setDepartmentid(departmentid);
				// Always true here because this block runs only inside the isdistribute "1"
				// branch.
				if (isdistribute.equals("1")) {
					vip.setIsdistribute(true);
				}
				vipMapper.insertSelective(vip);
			}else{
				// An existing member who is not yet a distributer gets only the isdistribute flag
				// changed by the selective update.
				if(!inserted){//如果导购员不是经销商则更改为导购员
					_vip.setIsdistribute(true);
					vipMapper.updateByPrimaryKeySelective(_vip);
				}
			}
			if(!inserted){//如果未添加微导购则添加
				// wxId comes from the matched member and stays "" for a newly created one. The
				// shop name is copied only when departmentid is non-empty and resolves to a
				// Department.
				WDistributer ds =new WDistributer();
				ds.setVip(vipid);
				ds.setWxid(wxId);
				if (!departmentid.equals("")) {
					Department pt = departmentService.selectByPrimaryKey(departmentid);
					if (pt != null) {
						ds.setDepartmentid(departmentid);
						ds.setShopname(pt.getDepartment());
					}
				}
				Date dt = new Date();
				ds.setCreated(dt);
				ds.setConfirmed(dt);
				// Created and confirmed share one timestamp, and status is set to 1 directly.
				ds.setStatus((byte)1);

				// Looks for an existing distributer row by vip; if one exists it is updated by
				// primary key with the fields set on ds, otherwise ds is inserted.
				WDistributerExample dx = new WDistributerExample();
				dx.createCriteria().andVipEqualTo(ds.getVip());
				List<WDistributer> wd=distributerMapper.selectByExample(dx);
				if(wd.size()>0){
					distributerMapper.updateByPrimaryKeySelective(ds);
				}else{
					distributerMapper.insertSelective(ds);
				}
			}
		}

		employee.setCode(code);
		employee.setName(name);
		employee.setMobilphone(mobilphone);
		employee.setDepartmentid(departmentid);
		// vipid is written when a member was found or created, or when the employee is new. An
		// edit with isdistribute not "1" leaves vipid null in the selective update, so the stored
		// link is kept.
		if (!vipid.equals("") || id1 != null) {
			employee.setVipid(vipid);
		}
		employee.setIsguide(true);
		employee.setZw(ZW);
		employee.setIsguide(true);
		// Only "1" (case-insensitive) sets the district-manager flag; any other value clears it.
		if(districtmanagerflag.equalsIgnoreCase("1")){
			employee.setDistrictmanagerflag(true);
		}else{
			employee.setDistrictmanagerflag(false);
		}

		// Update reuses the passed or adopted employeeid, while insert uses the id generated
		// above.
		if (id1 == null) {
			employee.setEmployeeid(employeeid);
			employeeMapper.updateByPrimaryKeySelective(employee);
		} else {
			employee.setEmployeeid(id1);
			employeeMapper.insertSelective(employee);
		}
	}

	// 查找微购员编号
	@Override
	public List<LinkedHashMap<String, Object>> getForBarcode() {
		return employeeMapper.getForBarcode();
	}

	@Override
	public int setTurnover(@Param("employeeid") String employeeid,
			String newemployeeid) {
		return employeeMapper.setTurnover(employeeid, newemployeeid);

	}

	@Override
	public int changeShop(String employeeid, String newemployeeid,
			String departmentid) {
		return employeeMapper.changeShop(employeeid, newemployeeid,
				departmentid);
	}

	@Override
	public int activeemployee(String employeeid, String departmentid) {
		// Returns 0 when the employee does not exist. Otherwise it clears the stop flag, moves the
		// employee to departmentid, stamps the modify date and returns the updated row count.
		Employee emp=employeeMapper.selectByPrimaryKey(employeeid);
		if(emp!=null){
			emp.setStopflag(false);
			emp.setModifydate(new Date());
			emp.setDepartmentid(departmentid);
			return employeeMapper.updateByPrimaryKeySelective(emp);
		}
		return 0;
	}
	@Override
	public List<LinkedHashMap<String, Object>> getEmpByDeptId(@Param("departmentid")String departmentid) {
		return employeeMapper.getEmpByDeptId(departmentid);
	}
	
	@Override
	public LinkedHashMap<String, Object> selectEmpBycode(String code) {
		return employeeMapper.selectEmpBycode(code);
	}

	@Override
	public String logincheck(HttpServletRequest request) {
		String result="";
		try {
			// The phone comes from the request, while UserId, OpenId and UserAvatar are read from
			// session attributes set before this call.
			String phonenumber=request.getParameter("phonenumber");
			String UserId = (String) request.getSession().getAttribute("UserId");
			String OpenId = (String) request.getSession().getAttribute("OpenId");
			String UserAvatar = (String) request.getSession().getAttribute("UserAvatar");
			EmployeeExample example = new EmployeeExample();
			// Only guides that are not stopped can log in; if several share the phone, the first
			// returned is used.
			example.createCriteria().andMobilphoneEqualTo(phonenumber).andStopflagEqualTo(false).andIsguideEqualTo(true);
			List<Employee> list = employeeMapper.selectByExample(example);
			if(list!=null && list.size()>0) {
				Employee employee=list.get(0);
				boolean updateflag = false;
				// Each non-empty session value that differs from the stored one is copied onto the
				// employee, and updateflag records that a write is needed. Empty or missing
				// session values never overwrite stored data.
				if(OpenId != null && !"".equals(OpenId)){
					if(employee.getOpenid() == null || "".equals(employee.getOpenid()) || !OpenId.equals(employee.getOpenid())){
						employee.setOpenid(OpenId);
						updateflag = true;
					}
				}

				if(UserId != null && !"".equals(UserId)) {
					if(employee.getUserid() == null || "".equals(employee.getUserid()) || !UserId.equals(employee.getUserid())) {
						employee.setUserid(UserId);
						updateflag = true;
					}
				}

				if(UserAvatar != null && !"".equals(UserAvatar)) {
					if(employee.getPhotourl() == null || "".equals(employee.getPhotourl()) || !UserAvatar.equals(employee.getPhotourl())) {
						employee.setPhotourl(UserAvatar);
						updateflag = true;
					}
				}

				if(updateflag) {
					// A full updateByPrimaryKey writes every column of the loaded record, not just
					// the three changed fields.
					employeeMapper.updateByPrimaryKey(employee);
				}
				// The employee is stored in the session under "employee" for later requests;
				// result is "success", "noemployee", or the exception message if anything throws.
				request.getSession().setAttribute("employee", employee);
				result="success";
			}else{
				result="noemployee";
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = e.getMessage();
		}
		return result;
	}
	@Override
	public HashMap<String, Object> getEmpByVipId(String vipid) {
		return employeeMapper.getEmpByVipId(vipid);
	}

	@Override
	public HashMap<String, Object> guideVips(String pageNo, String type,String employeeid,String departmentid) {
		// Builds a start and end time string for the query window. Month runs from the 1st to the
		// end of today, and day covers today only. Month and day numbers are not zero-padded in
		// these two branches.
		Calendar calendar =  Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);	
		int month = calendar.get(Calendar.MONTH)+1;	
		int day = calendar.get(Calendar.DATE);	
		String last="";
		String next="";
		if(type.equals("month")){
			last = year+"-"+month+"-01 00:00:00 ";
			next = year+"-"+month+"-"+day+" 23:59:59 ";
		}else if (type.equals("day")) {
			last = year+"-"+month+"-"+day+" 00:00:00 ";
			next = year+"-"+month+"-"+day+" 23:59:59 ";
		}else{
			// DAY_OF_WEEK counts Sunday as 1, so the calculation steps back to Sunday and forward
			// 6 days to Saturday. For a Wednesday (4), it goes back 3 days, and the end is 6 days
			// after that Sunday.
			int weekDate = calendar.get(Calendar.DAY_OF_WEEK);
			calendar.add(Calendar.DAY_OF_YEAR, -(weekDate-1));
			Date d1 = calendar.getTime();
			calendar.add(Calendar.DAY_OF_YEAR, 6);
			Date d2 = calendar.getTime();
			SimpleDateFormat  sdf = new SimpleDateFormat ("yyyy-MM-dd");
			last=sdf.format(d1)+" 00:00:00 ";
			next=sdf.format(d2)+"  23:59:59 ";
		}
		// PagingView is built with 20 and the parsed page number; a non-numeric pageNo throws
		// NumberFormatException.
		PagingView page = new PagingView(20, Integer.valueOf(pageNo));
		List<HashMap<String, Object>> list = employeeMapper.guideVips(departmentid,employeeid,last,next, page);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("list", list);
		map.put("page", page);
		return map;
	}

	@Override
	public void  updateVisitor(Employee employee) {
		employeeMapper.updateVisitor(employee);
	}

	/**
	 * 获取到导购员信息
	 */
	@Override
	public Map<String, Object> selectOfficer(String conditions, int pageno, int pagesize) {
		// Same pass-in-and-return pattern as employeelist, but the rows come back under the key
		// "orders".
		PagingView pv = new PagingView(pageno);
		pv.setPageSize(pagesize);
		Map<String, Object> map = new HashMap<>();
		map.put("conditions", conditions);
		map.put("page", pv);
		List<LinkedHashMap<String, Object>> orders = employeeMapper.selectOfficer(map);
		map.clear();
		map.put("orders", orders);
		map.put("page", pv);
		return map;
	}
	
	@Override
	public String findEmployeePointById(String employeeid){
		return employeeMapper.findEmployeePointById(employeeid);
	}

	@Override
	public int newsetTurnover(String employeeid) {
		return employeeMapper.newsetTurnover(employeeid);
	}
	
	/**
	 * Doubles each single quote so the value stays inside a quoted SQL literal, for example O'Neil
	 * becomes O''Neil. A null input returns null, and concatenation then writes "null" into the
	 * SQL text.
	 */
	private static String sqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public List<LinkedHashMap<String, Object>> outemployeelist(String conditions){
		// Reuses the employeelist query with only conditions set, passing no page or orderby
		// entries.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("conditions", conditions);
		return employeeMapper.employeelist(map);
	}
}
