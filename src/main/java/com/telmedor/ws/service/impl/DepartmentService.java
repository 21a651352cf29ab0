/*
 * Manages store (Department) records on top of MyBatis mappers, mostly as direct pass-throughs
 * plus several multi-step workflows. Spreadsheet import turns rows into stores through
 * SaveDepartment, which resolves store types and area names and returns per-row messages that
 * inputDepartment joins into one capped report. Two further imports upsert monthly sales or
 * new-member targets per store for the current year, and the map and nearby queries build raw SQL
 * that computes a spherical distance to each open store. Suspension, saving with camera codes, and
 * guide-menu replacement each run in one transaction so a failure undoes every write they made.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.DepartmenttypeMapper;
import com.telmedor.ws.data.dao.TpAreasMapper;
import com.telmedor.ws.data.dao.WApplyMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WDeptcameraMapper;
import com.telmedor.ws.data.dao.WDeptforfacepassMapper;
import com.telmedor.ws.data.dao.WDeptguidemenuMapper;
import com.telmedor.ws.data.dao.WDeptmonthaimMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.impl.ProcedureDao;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Departmenttype;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.TpAreas;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WDeptcameraKey;
import com.telmedor.ws.data.entity.WDeptforfacepass;
import com.telmedor.ws.data.entity.WDeptguidemenuKey;
import com.telmedor.ws.data.entity.WDeptmonthaim;
import com.telmedor.ws.data.entity.WDeptmonthaimExtend;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IFacePassService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWLogsService;
import com.telmedor.ws.util.ExcelFile;
import com.telmedor.ws.util.PagingView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("DepartmentService")
public class DepartmentService implements IDepartmentService{
	@Autowired
	DepartmentMapper departmentMapper;
	@Autowired
	WDeptcameraMapper wDeptcameraMapper;
	/**
	 * Used only by saveSelective to read the two numbered config rows that seed a new store's cash
	 * values.
	 */
	@Autowired
	IWConfigService iwConfigService;
	@Autowired
	ExcelFile excelFile;
	/**
	 * Store types are read once per import and new ones are added while rows are saved, so later
	 * rows in the same file reuse them.
	 */
	@Autowired
	DepartmenttypeMapper depttypemMapper;
	/**
	 * Supplies newly generated IDs for store and store type rows; the integer argument is passed
	 * through as given.
	 */
	@Autowired
	ProcedureDao procedureDao;
	@Autowired
	TpAreasMapper areasMapper;
	@Autowired
	WConfigMapper configMapper;
	@Autowired
	WApplyMapper wApplyMapper;
	@Autowired
	ValidService validService;
	@Autowired
	WInterfaceoutMapper interfaceoutMapper;
	/**
	 * Writes one audit entry after each target import that reads at least one row.
	 */
	@Autowired
	IWLogsService logsservice;
	@Autowired
	WDeptmonthaimMapper wdeptmonthaimMapper;
	/**
	 * Config row 31 is read from here by departmentMap as an upper bound on distance.
	 */
	@Autowired
	WConfigMapper wconfigMapper;
	/**
	 * Called from saveSelective to register a store once it has camera codes and no existing
	 * face-pass row.
	 */
	@Autowired
	IFacePassService iFacePassService;
	@Autowired
	TpAreasMapper tpAreasMapper;
	@Autowired
	WDeptforfacepassMapper wDeptforfacepassMapper;
	@Autowired
	WDeptguidemenuMapper wDeptguidemenuMapper;
	@Override
	public int countByExample(DepartmentExample example) {
		return departmentMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(String departmentid) {
		return departmentMapper.deleteByPrimaryKey(departmentid);
	}

	@Override
	public int insert(Department record) {
		return departmentMapper.insert(record);
	}

	@Override
	public List<Department> selectByExample(DepartmentExample example) {
		return departmentMapper.selectByExample(example);
	}

	@Override
	public Department selectByPrimaryKey(String departmentid) {
		return departmentMapper.selectByPrimaryKey(departmentid);
	}

	@Override
	public int updateByPrimaryKeySelective(Department record) {
		return departmentMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(Department record) {
		return departmentMapper.updateByPrimaryKey(record);
	}

	/**
	 * queryCons is appended unchanged after the fixed EShopSendFlag filter, so it has to start
	 * with a clause such as " and ...". Non-numeric pageNo or pageSize makes Integer.valueOf throw
	 * NumberFormatException before any query runs. The result always carries code 1, the row list
	 * and the same PagingView that was handed to the mapper.
	 */
	@Override
	public HashMap<String, Object> departmentList(String queryCons, String pageNo, String pageSize) {
		String sql="select a.DepartmentID,a.Code,b.DepartmentType,a.Department,ISNULL(a.Province,'')Province,ISNULL(a.City,'')City,ISNULL(a.County,'')County,ISNULL(a.Addr,'')Addr,a.StopFlag,"
				+ "ISNULL(a.location_x,'')location_x,ISNULL(a.location_y,'')location_y,ISNULL(a.ShopImageUrl,'')ShopImageUrl,a.DefaultFlag "
				+ " from Department a left join DepartmentType b on a.DepartmentTypeID=b.DepartmentTypeID where a.EShopSendFlag='1' "+queryCons;
		PagingView page = new PagingView(Integer.valueOf(pageNo));
		page.setPageSize(Integer.valueOf(pageSize));
		page.setOrderBy(" order by StopFlag,Code ");
		
		List<LinkedHashMap<String, Object>> dList = departmentMapper.departmentList(sql, page);
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("code", 1);
		map.put("dList", dList);
		map.put("page", page);
		return map;
	}

	public List<LinkedHashMap<String, Object>> deptProvince() {
		return departmentMapper.deptProvince();
	}

	public List<LinkedHashMap<String, Object>> deptCity(String province) {
		return departmentMapper.deptCity(province);
	}

	public List<LinkedHashMap<String, Object>> deptCounty(String province, String city) {
		return departmentMapper.deptCounty(province, city);
	}

	/**
	 * Reads the store sheet of the uploaded workbook and saves each row through SaveDepartment. It
	 * returns an empty string when every row saved without remarks; otherwise it returns
	 * row-numbered messages joined with "<br/>".
	 */
	@Override
	public String inputDepartment(HttpServletRequest request,String excelFileName) throws Exception {
		WInterfaceoutExample iexample=new WInterfaceoutExample();
		// Any active outgoing-interface row switches the import into a mode where the sheet's own
		// store ID column is read and kept as the primary key.
		iexample.createCriteria().andActiveEqualTo(Byte.valueOf("1"));
		List<WInterfaceout> interfaceout=interfaceoutMapper.selectByExample(iexample);
		HashMap<String, Object> fieldMap = new HashMap<String, Object>();
		boolean useInterface=false;
		if(interfaceout.size()>0) {
			// Map keys are the sheet's column headers and values are Department property names;
			// the ID column is mapped only in interface mode.
			fieldMap.put("门店ID","departmentid");
			useInterface=true;
		}
		fieldMap.put("门店编号","code");
		fieldMap.put("门店分类","departmenttypeid");
		fieldMap.put("门店名称","department");
		fieldMap.put("所在省","province");
		fieldMap.put("所在市","city");
		fieldMap.put("所在县区","county");
		fieldMap.put("地址","addr");
		String msg="";
		String resultmsg="";
		// Counting starts at 2, so the first returned object is reported as row 2. Skipped rows
		// still advance the counter, which keeps later numbers aligned with their position in the
		// list.
		int rowid=2;
		// Passing null loads every type and every area once, so each row is checked against
		// in-memory lists instead of querying again.
		List<Departmenttype> type=depttypemMapper.selectByExample(null);
		List<TpAreas> areas=areasMapper.selectByExample(null);
		List<Object> deptobj = excelFile.ExcelToClass(request,excelFileName,"门店信息", "com.telmedor.ws.data.entity.Department",fieldMap);
		for (Object object : deptobj) {
			Department dept = (Department) object;
			// Rows with a null or empty code are skipped without any message.
			if(dept.getCode()==null || dept.getCode().equals("")) {
				rowid+=1;
				continue;
			}
			msg=SaveDepartment(dept,type,areas,useInterface);
			if(!msg.equals("")){
				// The 300-character limit is checked before appending, so one message can push the
				// text past it; for example, 290 characters plus a 40-character message gives 330.
				// After that, only a single "<br/>……" marker is added, and endsWith stops it from
				// being repeated.
				if(resultmsg.length() < 300) {
					if(!resultmsg.equals("")) {
						resultmsg+="<br/>";
					}
					resultmsg += "第"+String.valueOf(rowid)+"行："+msg+"；";
				}else {
					if(!resultmsg.endsWith("……")) {
						resultmsg+="<br/>……";
					}
				}
			}
			rowid+=1;
		}
		
		return resultmsg;
	}
	/**
	 * Validates and inserts one imported store, returning an empty string on success, a reason
	 * when the row is rejected, or a note about nonstandard areas when the row was still inserted.
	 * Checks run in order: duplicate code, duplicate name, and in interface mode an existing ID
	 * held by a different code. Any exception, including a null type, province, city or county
	 * cell hitting trim(), is caught and turned into a fixed failure message.
	 */
	private String SaveDepartment(Department dept,List<Departmenttype> depttype,List<TpAreas> areas, boolean useInterface) {
		try {
			String code=dept.getCode();
			DepartmentExample example=new DepartmentExample();
			example.createCriteria().andCodeEqualTo(code);
			List<Department> department=departmentMapper.selectByExample(example);
			if(department.size()>0) {
				return "门店编号“"+code+"”（"+department.get(0).getDepartment()+"）已存在";
			}
			// Clearing removes the code criterion; without it the name lookup would be OR-ed onto
			// the code lookup.
			example.clear();
			example.createCriteria().andDepartmentEqualTo(dept.getDepartment());
			department=departmentMapper.selectByExample(example);
			if(department.size()>0) {
				return "门店“"+department.get(0).getDepartment()+"”已存在";
			}
			if(useInterface) {
				Department sdept=departmentMapper.selectByPrimaryKey(dept.getDepartmentid());
				if(sdept!=null) {
					// An existing row with the same ID and the same code passes this check; it is
					// then caught by nothing here and reaches the insert.
					if(!sdept.getCode().equals(dept.getCode())) {
						return "门店编号“"+code+"”对应的部门ID“"+dept.getDepartmentid()+"”已存在";
					}
				}
			}
			Boolean has=false;
			String departmenttypeid="";
			// The sheet's type column holds a type name, not an ID. It is matched by trimmed text
			// and replaced with the real ID before the insert.
			String departmenttype=dept.getDepartmenttypeid().trim();
			for (Departmenttype type : depttype) {
				if(type.getDepartmenttype().trim().equals(departmenttype)) {
					departmenttypeid=type.getDepartmenttypeid();
					has=true;
					break;
				}
			}
			if(!has) {
				departmenttypeid=procedureDao.generateTableID36(14);
				Departmenttype newtype=new Departmenttype();
				newtype.setDepartmenttypeid(departmenttypeid);
				newtype.setDepartmenttype(departmenttype);
				newtype.setUseflag(true);
				newtype.setReportstockflag(false);
				depttypemMapper.insert(newtype);
				// Adding to the shared list makes a later row with the same new type name find it
				// in memory and not create a second type.
				depttype.add(newtype);
			}
			//验证省、市、县是否标准
			String province="";
			String city="";
			String county="";
			// Areas are matched by trimmed exact name, and the stored value is the area's own name
			// without trimming. Because of the else-if, an area that matches the city is never
			// tested as the county in the same pass. The loop stops early once all three have been
			// found.
			for (TpAreas are : areas) {
				if(are.getName().trim().equals(dept.getProvince().trim())) {
					province=are.getName();
				}
				if(are.getName().trim().equals(dept.getCity().trim())){
					city=are.getName();
				}else if(are.getName().trim().equals(dept.getCounty().trim())) {
					county=are.getName();
				}
				if(!province.equals("") && !city.equals("") && !county.equals("")) {
					break;	
				}
			}
			String msg="";
			// A blank input area produces no message and is stored as empty. A nonblank one with
			// no match adds a note, but the row is still inserted with that field empty; for
			// example, an unmatched city with a matched province and county saves the store
			// without a city and returns one note.
			if(province.equals("") && !dept.getProvince().trim().equals("")) {
				msg=dept.getProvince()+" 不标准，未导入";
			}
			if(city.equals("") && !dept.getCity().trim().equals("")) {
				msg+=(msg.equals("")?"":"，")+dept.getCity()+" 不标准，未导入";
			}
			if(county.equals("") && !dept.getCounty().trim().equals("")) {
				msg+=(msg.equals("")?"":"，")+dept.getCounty()+" 不标准，未导入";
			}
			// Outside interface mode the ID comes from the generator, overwriting anything the
			// sheet held.
			if(!useInterface) {
				String departmentid=procedureDao.generateTableID36(15);
				dept.setDepartmentid(departmentid);
			}
			dept.setDepartmenttypeid(departmenttypeid);
			dept.setDepttype("直营店");
			dept.setProvince(province);
			dept.setCity(city);
			dept.setCounty(county);
			dept.setEshopsendflag(true);
			dept.setSendflag(true);
			// Selective insert writes only the fields that are set, so columns left null on the
			// bean keep their database defaults.
			departmentMapper.insertSelective(dept);
			return msg;
		} catch (Exception e) {
			return "保存失败";
		}
	}

	@Override
	public List<LinkedHashMap<String, Object>> vipDept() {
		return departmentMapper.vipDept();
	}

	@Override
	public List<LinkedHashMap<String, Object>> SendDept() {
		return departmentMapper.SendDept();
	}

	@Override
	public List<LinkedHashMap<String, Object>> autodept() {
		return departmentMapper.autodept();
	}

	/**
	 * Returns open stores, with an optional keyword filter and an optional distance limit from
	 * config row 31, paged by the mapper. toDecimalLiteral throws on a null or non-numeric
	 * coordinate, so no SQL is built from such input.
	 */
	@Override
	public List<LinkedHashMap<String, Object>> departmentMap(PagingView page, String lng, String lat, String conditions) {
		// When the config row is missing or its value is blank, no distance limit is applied.
		WConfig config=wconfigMapper.selectByPrimaryKey((short)31);
		lat=toDecimalLiteral(lat);
		lng=toDecimalLiteral(lng);
		// The spherical law of cosines is used: 0.01745329252 converts degrees to radians,
		// location_x is the longitude and location_y is the latitude, and a missing coordinate
		// counts as 0. The CASE clamps the cosine to the range [-1, 1] before ACOS, because
		// rounding can push a point at the same spot slightly above 1, which ACOS rejects. A
		// clamped value yields ACOS(1) = 0, a distance of zero. The inner select lets the outer
		// WHERE filter on the distance alias, which the same query level could not reference.
		String sql="select * from (select DepartmentID,Department,Addr,Province,City,County,Tel,Contact,location_x,location_y,WorkTime,ShopImageUrl,ActivityImg,(case when "
				+ "(sin(convert(decimal(9,6),"+lat+")*0.01745329252)*sin(convert(decimal(9,6),ISNULL(location_y,0))*0.01745329252)+cos(convert(decimal(9,6),"+lat+")*0.01745329252)*cos(convert(decimal(9,6),ISNULL(location_y,0))*0.01745329252)*cos(convert(decimal(9,6),"+lng+")*0.01745329252-convert(decimal(9,6),ISNULL(location_x,0))*0.01745329252))>1 then 6370693.5*ACOS(1) when "
				+ "(sin(convert(decimal(9,6),"+lat+")*0.01745329252)*sin(convert(decimal(9,6),ISNULL(location_y,0))*0.01745329252)+cos(convert(decimal(9,6),"+lat+")*0.01745329252)*cos(convert(decimal(9,6),ISNULL(location_y,0))*0.01745329252)*cos(convert(decimal(9,6),"+lng+")*0.01745329252-convert(decimal(9,6),ISNULL(location_x,0))*0.01745329252))<-1 then 6370693.5*ACOS(-1) "
				+ "else 6370693.5*ACOS(sin(convert(decimal(9,6),"+lat+")*0.01745329252)*sin(convert(decimal(9,6),ISNULL(location_y,0))*0.01745329252)+cos(convert(decimal(9,6),"+lat+")*0.01745329252)*cos(convert(decimal(9,6),ISNULL(location_y,0))*0.01745329252)*cos(convert(decimal(9,6),"+lng+")*0.01745329252-convert(decimal(9,6),ISNULL(location_x,0))*0.01745329252)) end) distance from "
				+ "Department where EShopSendFlag='1' and StopFlag='0' and SendFlag=1) d where 1=1 ";
		if(conditions != null && !conditions.equals("")) {
			//转义单引号，防止SQL注入
			conditions=conditions.replace("'", "''");
			// Each keyword is matched as a substring of name, province, city, county or address,
			// and the five tests are OR-ed together.
			sql+= " and (Department like '%"+conditions+"%' or Province like '%"+conditions+"%' or City like '%"+conditions+"%' or County like '%"+conditions+"%' or Addr like '%"+conditions+"%')"; 
		}
		if(config!=null && StringUtils.isNotBlank(config.getItemvalue())) {
			// The config value is appended as raw text, so it has to be a numeric literal in the
			// same unit as the computed distance.
			sql+=" and distance<="+config.getItemvalue();
		}
		return departmentMapper.departmentMap(page, sql);
	}
	
	@Override
	public int updateDef(String departmentid) {
		return departmentMapper.updateDef(departmentid);
	}
	
	@Override
	public List<LinkedHashMap<String, Object>> departmentget() {
		return departmentMapper.departmentget();
	}

	/**
	 * Marks a store as suspended and moves nothing else. An already suspended store returns code
	 * "0" with no write; otherwise code "1" is returned.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public JsonMessage newsuspend(String departmentid) {
		JsonMessage jsonMessage = new JsonMessage();
		Department department = departmentMapper.selectByPrimaryKey(departmentid);
		if(department.getStopflag()){
			jsonMessage.setCode("0");
			jsonMessage.setMessage("当前门店已暂停使用");
			return jsonMessage;
		}
		department.setStopflag(true);
		departmentMapper.updateByPrimaryKeySelective(department);
		jsonMessage.setCode("1");
		jsonMessage.setMessage("门店已暂停使用");
		return jsonMessage;
	}

	/**
	 * Suspends one store and moves its employees and VIP members to a replacement store. Both stop
	 * flags are checked before any write, so a rejection leaves the data unchanged. The stop-flag
	 * update and both moves share one transaction, so an exception in any of them rolls back all
	 * three.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public JsonMessage suspend(String departmentid, String new_departmentid) {
		JsonMessage jsonMessage = new JsonMessage();
		Department department = departmentMapper.selectByPrimaryKey(departmentid);
		Department new_department = departmentMapper.selectByPrimaryKey(new_departmentid);
		if(department.getStopflag()){
			jsonMessage.setCode("0");
			jsonMessage.setMessage("当前门店已暂停使用");
			return jsonMessage;
		}if(new_department.getStopflag()){
			jsonMessage.setCode("0");
			jsonMessage.setMessage("所选门店已暂停使用");
			return jsonMessage;
		}
		department.setStopflag(true);
		departmentMapper.updateByPrimaryKeySelective(department);
		// Single quotes are doubled because the IDs are placed inside quoted SQL literals.
		String oldId = department.getDepartmentid().replace("'", "''");
		String newId = new_department.getDepartmentid().replace("'", "''");
		String sql = "update Employee set DepartmentID='"+newId+"' where DepartmentID='"+oldId+"'";
		departmentMapper.suspend(sql);
		sql = "update VIP set DepartmentID='"+newId+"' where DepartmentID='"+oldId+"'";
		departmentMapper.suspend(sql);
		jsonMessage.setCode("1");
		jsonMessage.setMessage("门店已暂停使用");
		return jsonMessage;
	}


	@Override
	public List<LinkedHashMap<String, Object>> nearbystores(String lng, String lat) {
		lat=toDecimalLiteral(lat);
		lng=toDecimalLiteral(lng);
		String sql="select * from (select DepartmentID,Department,Addr,Province,City,County,Tel,Contact,location_x,location_y,WorkTime,ShopImageUrl ,(case when "
				+ "(sin(convert(decimal(9,6),"+lat+")*0.01745329252)*sin(convert(decimal(9,6),ISNULL(location_y,0))*0.01745329252)+cos(convert(decimal(9,6),"+lat+")*0.01745329252)*cos(convert(decimal(9,6),ISNULL(location_y,0))*0.01745329252)*cos(convert(decimal(9,6),"+lng+")*0.01745329252-convert(decimal(9,6),ISNULL(location_x,0))*0.01745329252))>1 then 6370693.5*ACOS(1) when "
				+ "(sin(convert(decimal(9,6),"+lat+")*0.01745329252)*sin(convert(decimal(9,6),ISNULL(location_y,0))*0.01745329252)+cos(convert(decimal(9,6),"+lat+")*0.01745329252)*cos(convert(decimal(9,6),ISNULL(location_y,0))*0.01745329252)*cos(convert(decimal(9,6),"+lng+")*0.01745329252-convert(decimal(9,6),ISNULL(location_x,0))*0.01745329252))<-1 then 6370693.5*ACOS(-1) "
				+ "else 6370693.5*ACOS(sin(convert(decimal(9,6),"+lat+")*0.01745329252)*sin(convert(decimal(9,6),ISNULL(location_y,0))*0.01745329252)+cos(convert(decimal(9,6),"+lat+")*0.01745329252)*cos(convert(decimal(9,6),ISNULL(location_y,0))*0.01745329252)*cos(convert(decimal(9,6),"+lng+")*0.01745329252-convert(decimal(9,6),ISNULL(location_x,0))*0.01745329252)) end) distance from "
				+ "Department where EShopSendFlag='1' and StopFlag='0' and SendFlag=1) d  order by distance,Department";
		return departmentMapper.nearbystores(sql);
	}

	/**
	 * Normalizes a coordinate before it is placed into SQL: surrounding spaces are trimmed, and
	 * anything that BigDecimal cannot parse throws NumberFormatException. toPlainString avoids
	 * exponent notation, so "1E+2" becomes "100" and "  31.5 " becomes "31.5".
	 */
	private static String toDecimalLiteral(String value) {
		return new BigDecimal(value.trim()).toPlainString();
	}

	@Override
	public List<LinkedHashMap<String, Object>> selectShop() {
		return departmentMapper.selectShop();
	}

	/**
	 * Imports monthly sales targets for the current calendar year from the target sheet and
	 * returns messages for unknown store codes. Each nonblank month cell becomes its own row keyed
	 * by store, year and month: an existing row is updated and a missing one is inserted. Empty
	 * month cells leave that month's stored target as it was. Every entry in myCache is evicted
	 * only after the method returns normally.
	 */
	@Override
	@CacheEvict(value = { "myCache" }, allEntries = true)
	public String inputTarget(HttpServletRequest request,String excelFileName,WUser aUser) throws Exception {
		HashMap<String, Object> fieldMap = new HashMap<String, Object>();
		fieldMap.put("门店编号","departmentid");
		fieldMap.put("1月","sell1aim");
		fieldMap.put("2月","sell2aim");
		fieldMap.put("3月","sell3aim");
		fieldMap.put("4月","sell4aim");
		fieldMap.put("5月","sell5aim");
		fieldMap.put("6月","sell6aim");
		fieldMap.put("7月","sell7aim");
		fieldMap.put("8月","sell8aim");
		fieldMap.put("9月","sell9aim");
		fieldMap.put("10月","sell10aim");
		fieldMap.put("11月","sell11aim");
		fieldMap.put("12月","sell12aim");
		// The sheet's store-code column is read into the departmentid property, and the real ID is
		// looked up by code below.
		List<Object> excelobj = excelFile.ExcelToClass(request,excelFileName,"门店目标销售额", "com.telmedor.ws.data.entity.WDeptmonthaimExtend",fieldMap,false);
		// The year comes from the server clock at import time, so a sheet imported in January
		// lands in the new year.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		Date date = new Date();
		String year = sdf.format(date);
		// An empty or unreadable sheet returns before any audit entry is written.
		if(excelobj == null || excelobj.size() == 0) {
			return "";
		}
		// One bean is reused for every row and month; each step overwrites the department, month
		// and sales target. vipaim is never set here, so it stays null throughout.
		WDeptmonthaim wdeptmonthaims = new WDeptmonthaim();
		wdeptmonthaims.setAimyear(Integer.parseInt(year));
		int rowid=2;
		String returnmsg="";
		for (Object object : excelobj) {
			WDeptmonthaimExtend wdeptmonthaim = (WDeptmonthaimExtend) object;
			Department department = departmentMapper.selectByDepartmentNo(wdeptmonthaim.getDepartmentid());
			// Rows with a blank code are skipped silently, but the row counter below still
			// advances.
			if(!"".equals(wdeptmonthaim.getDepartmentid()) && wdeptmonthaim.getDepartmentid() != null) {
				if(department != null) {
					wdeptmonthaims.setDepartmentid(department.getDepartmentid());
					if(wdeptmonthaim.getSell1aim()!=null) {
						wdeptmonthaims.setAimmonth(1);
						wdeptmonthaims.setSellaim(wdeptmonthaim.getSell1aim());
						// The existence check uses the bean's current department, year and month,
						// which is why setAimmonth must come before it.
						if(wdeptmonthaimMapper.selectByWDeptmonthaim(wdeptmonthaims) == null) {
							wdeptmonthaimMapper.insertSelective(wdeptmonthaims);
						}else {
							wdeptmonthaimMapper.updateByPrimaryKeySelective(wdeptmonthaims);
						}
					}
					if(wdeptmonthaim.getSell2aim()!=null) {
						wdeptmonthaims.setAimmonth(2);
						wdeptmonthaims.setSellaim(wdeptmonthaim.getSell2aim());
						if(wdeptmonthaimMapper.selectByWDeptmonthaim(wdeptmonthaims) == null) {
							wdeptmonthaimMapper.insertSelective(wdeptmonthaims);
						}else {
							wdeptmonthaimMapper.updateByPrimaryKeySelective(wdeptmonthaims);
						}
					}
					if(wdeptmonthaim.getSell3aim()!=null) {
						wdeptmonthaims.setAimmonth(3);
						wdeptmonthaims.setSellaim(wdeptmonthaim.getSell3aim());
						if(wdeptmonthaimMapper.selectByWDeptmonthaim(wdeptmonthaims) == null) {
							wdeptmonthaimMapper.insertSelective(wdeptmonthaims);
						}else {
							wdeptmonthaimMapper.updateByPrimaryKeySelective(wdeptmonthaims);
						}
					}
					if(wdeptmonthaim.getSell4aim()!=null) {
						wdeptmonthaims.setAimmonth(4);
						wdeptmonthaims.setSellaim(wdeptmonthaim.getSell4aim());
						if(wdeptmonthaimMapper.selectByWDeptmonthaim(wdeptmonthaims) == null) {
							wdeptmonthaimMapper.insertSelective(wdeptmonthaims);
						}else {
							wdeptmonthaimMapper.updateByPrimaryKeySelective(wdeptmonthaims);
						}
					}
					if(wdeptmonthaim.getSell5aim()!=null) {
						wdeptmonthaims.setAimmonth(5);
						wdeptmonthaims.setSellaim(wdeptmonthaim.getSell5aim());
						if(wdeptmonthaimMapper.selectByWDeptmonthaim(wdeptmonthaims) == null) {
							wdeptmonthaimMapper.insertSelective(wdeptmonthaims);
						}else {
							wdeptmonthaimMapper.updateByPrimaryKeySelective(wdeptmonthaims);
						}
					}
					if(wdeptmonthaim.getSell6aim()!=null) {
						wdeptmonthaims.setAimmonth(6);
						wdeptmonthaims.setSellaim(wdeptmonthaim.getSell6aim());
						if(wdeptmonthaimMapper.selectByWDeptmonthaim(wdeptmonthaims) == null) {
							wdeptmonthaimMapper.insertSelective(wdeptmonthaims);
						}else {
							wdeptmonthaimMapper.updateByPrimaryKeySelective(wdeptmonthaims);
						}
					}
					if(wdeptmonthaim.getSell7aim()!=null) {
						wdeptmonthaims.setAimmonth(7);
						wdeptmonthaims.setSellaim(wdeptmonthaim.getSell7aim());
						if(wdeptmonthaimMapper.selectByWDeptmonthaim(wdeptmonthaims) == null) {
							wdeptmonthaimMapper.insertSelective(wdeptmonthaims);
						}else {
							wdeptmonthaimMapper.updateByPrimaryKeySelective(wdeptmonthaims);
						}
					}
					if(wdeptmonthaim.getSell8aim()!=null) {
						wdeptmonthaims.setAimmonth(8);
						wdeptmonthaims.setSellaim(wdeptmonthaim.getSell8aim());
						if(wdeptmonthaimMapper.selectByWDeptmonthaim(wdeptmonthaims) == null) {
							wdeptmonthaimMapper.insertSelective(wdeptmonthaims);
						}else {
							wdeptmonthaimMapper.updateByPrimaryKeySelective(wdeptmonthaims);
						}
					}
					if(wdeptmonthaim.getSell9aim()!=null) {
						wdeptmonthaims.setAimmonth(9);
						wdeptmonthaims.setSellaim(wdeptmonthaim.getSell9aim());
						if(wdeptmonthaimMapper.selectByWDeptmonthaim(wdeptmonthaims) == null) {
							wdeptmonthaimMapper.insertSelective(wdeptmonthaims);
						}else {
							wdeptmonthaimMapper.updateByPrimaryKeySelective(wdeptmonthaims);
						}
					}
					if(wdeptmonthaim.getSell10aim()!=null) {
						wdeptmonthaims.setAimmonth(10);
						wdeptmonthaims.setSellaim(wdeptmonthaim.getSell10aim());
						if(wdeptmonthaimMapper.selectByWDeptmonthaim(wdeptmonthaims) == null) {
							wdeptmonthaimMapper.insertSelective(wdeptmonthaims);
						}else {
							wdeptmonthaimMapper.updateByPrimaryKeySelective(wdeptmonthaims);
						}
					}
					if(wdeptmonthaim.getSell11aim()!=null) {
						wdeptmonthaims.setAimmonth(11);
						wdeptmonthaims.setSellaim(wdeptmonthaim.getSell11aim());
						if(wdeptmonthaimMapper.selectByWDeptmonthaim(wdeptmonthaims) == null) {
							wdeptmonthaimMapper.insertSelective(wdeptmonthaims);
						}else {
							wdeptmonthaimMapper.updateByPrimaryKeySelective(wdeptmonthaims);
						}
					}
					if(wdeptmonthaim.getSell12aim()!=null) {
						wdeptmonthaims.setAimmonth(12);
						wdeptmonthaims.setSellaim(wdeptmonthaim.getSell12aim());
						if(wdeptmonthaimMapper.selectByWDeptmonthaim(wdeptmonthaims) == null) {
							wdeptmonthaimMapper.insertSelective(wdeptmonthaims);
						}else {
							wdeptmonthaimMapper.updateByPrimaryKeySelective(wdeptmonthaims);
						}
					}
					
				}else {
					if(returnmsg.length() < 300) {
						if(!returnmsg.equals("")) {
							returnmsg+="<br/>";
						}
						returnmsg += "第"+String.valueOf(rowid)+"行：门店编号“"+wdeptmonthaim.getDepartmentid().trim()+"”系统不存在；";
					}else {
						if(!returnmsg.endsWith("……")) {
							returnmsg+="<br/>……";
						}
					}
				}
			}
			rowid+=1;
		}
		// The numeric arguments are passed through as given; 607001 differs from the 607004 used
		// by the member-target import.
		logsservice.insert(new Date(), (byte) 1, aUser.getUserid(), aUser.getUsername(), 607, "导入目标",607001,"导入目标","");
		return returnmsg;
	}

	@Override
	public HashMap<String, Object> selectWDeptmonthaimlist(String conditions,int pageno,int pagesize) {
		PagingView pv = new PagingView(pageno); 
		pv.setPageSize(pagesize);
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("conditions", conditions);
		map.put("page", pv);
		List<LinkedHashMap<String, Object>> wdeptmonthaim=wdeptmonthaimMapper.selectWDeptmonthaimlist(map);
		map.clear();
		map.put("wdeptmonthaim", wdeptmonthaim);
		map.put("page", pv);
		return map;
	}

	@Override
	public List<LinkedHashMap<String, Object>> outputWDeptmonthaim(String conditions) {
		// No page entry is put into the parameters, unlike the paged variant that uses the same
		// mapper query.
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("conditions", conditions);
		return wdeptmonthaimMapper.selectWDeptmonthaimlist(map);
	}

	@Override
	public HashMap<String, Object> selectWDeptmonthaimviplist(String conditions, int pageno, int pagesize) {
		PagingView pv = new PagingView(pageno); 
		pv.setPageSize(pagesize);
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("conditions", conditions);
		map.put("page", pv);
		List<LinkedHashMap<String, Object>> wdeptmonthaim=wdeptmonthaimMapper.selectWDeptmonthaimviplist(map);
		map.clear();
		map.put("wdeptmonthaim", wdeptmonthaim);
		map.put("page", pv);
		return map;
	}

	@Override
	public List<LinkedHashMap<String, Object>> outputWDeptmonthaimVip(String conditions) {
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("conditions", conditions);
		return wdeptmonthaimMapper.selectWDeptmonthaimviplist(map);
	}

	/**
	 * Same flow as inputTarget, but it reads the new-member sheet and fills vipaim instead of the
	 * sales target, and logs 607004.
	 */
	@Override
	@CacheEvict(value = { "myCache" }, allEntries = true)
	public String inputvipTarget(HttpServletRequest request,String excelFileName,WUser aUser) throws Exception {
		HashMap<String, Object> fieldMap = new HashMap<String, Object>();
		fieldMap.put("门店编号","departmentid");
		fieldMap.put("1月","sell1aim");
		fieldMap.put("2月","sell2aim");
		fieldMap.put("3月","sell3aim");
		fieldMap.put("4月","sell4aim");
		fieldMap.put("5月","sell5aim");
		fieldMap.put("6月","sell6aim");
		fieldMap.put("7月","sell7aim");
		fieldMap.put("8月","sell8aim");
		fieldMap.put("9月","sell9aim");
		fieldMap.put("10月","sell10aim");
		fieldMap.put("11月","sell11aim");
		fieldMap.put("12月","sell12aim");
		List<Object> excelobj = excelFile.ExcelToClass(request,excelFileName,"门店目标新增会员", "com.telmedor.ws.data.entity.WDeptmonthaimExtend",fieldMap,false);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		Date date = new Date();
		String year = sdf.format(date);
		if(excelobj == null || excelobj.size() == 0) {
			return "";
		}
		// Here sellaim is never set on the reused bean, so only vipaim changes between writes.
		WDeptmonthaim wdeptmonthaims = new WDeptmonthaim();
		wdeptmonthaims.setAimyear(Integer.parseInt(year));
		int rowid=2;
		String returnmsg="";
		for (Object object : excelobj) {
			WDeptmonthaimExtend wdeptmonthaim = (WDeptmonthaimExtend) object;
			Department department = departmentMapper.selectByDepartmentNo(wdeptmonthaim.getDepartmentid());
			if(!"".equals(wdeptmonthaim.getDepartmentid()) && wdeptmonthaim.getDepartmentid() != null) {
				if(department != null) {
					wdeptmonthaims.setDepartmentid(department.getDepartmentid());
					if(wdeptmonthaim.getSell1aim()!=null) {
						wdeptmonthaims.setAimmonth(1);
						// intValue drops any fraction, so a cell holding 12.7 stores 12.
						wdeptmonthaims.setVipaim(wdeptmonthaim.getSell1aim().intValue());
						if(wdeptmonthaimMapper.selectByWDeptmonthaim(wdeptmonthaims) == null) {
							wdeptmonthaimMapper.insertSelective(wdeptmonthaims);
						}else {
							wdeptmonthaimMapper.updateByPrimaryKeySelective(wdeptmonthaims);
						}
					}
					if(wdeptmonthaim.getSell2aim()!=null) {
						wdeptmonthaims.setAimmonth(2);
						wdeptmonthaims.setVipaim(wdeptmonthaim.getSell2aim().intValue());
						if(wdeptmonthaimMapper.selectByWDeptmonthaim(wdeptmonthaims) == null) {
							wdeptmonthaimMapper.insertSelective(wdeptmonthaims);
						}else {
							wdeptmonthaimMapper.updateByPrimaryKeySelective(wdeptmonthaims);
						}
					}
					if(wdeptmonthaim.getSell3aim()!=null) {
						wdeptmonthaims.setAimmonth(3);
						wdeptmonthaims.setVipaim(wdeptmonthaim.getSell3aim().intValue());
						if(wdeptmonthaimMapper.selectByWDeptmonthaim(wdeptmonthaims) == null) {
							wdeptmonthaimMapper.insertSelective(wdeptmonthaims);
						}else {
							wdeptmonthaimMapper.updateByPrimaryKeySelective(wdeptmonthaims);
						}
					}
					if(wdeptmonthaim.getSell4aim()!=null) {
						wdeptmonthaims.setAimmonth(4);
						wdeptmonthaims.setVipaim(wdeptmonthaim.getSell4aim().intValue());
						if(wdeptmonthaimMapper.selectByWDeptmonthaim(wdeptmonthaims) == null) {
							wdeptmonthaimMapper.insertSelective(wdeptmonthaims);
						}else {
							wdeptmonthaimMapper.updateByPrimaryKeySelective(wdeptmonthaims);
						}
					}
					if(wdeptmonthaim.getSell5aim()!=null) {
						wdeptmonthaims.setAimmonth(5);
						wdeptmonthaims.setVipaim(wdeptmonthaim.getSell5aim().intValue());
						if(wdeptmonthaimMapper.selectByWDeptmonthaim(wdeptmonthaims) == null) {
							wdeptmonthaimMapper.insertSelective(wdeptmonthaims);
						}else {
							wdeptmonthaimMapper.updateByPrimaryKeySelective(wdeptmonthaims);
						}
					}
					if(wdeptmonthaim.getSell6aim()!=null) {
						wdeptmonthaims.setAimmonth(6);
						wdeptmonthaims.setVipaim(wdeptmonthaim.getSell6aim().intValue());
						if(wdeptmonthaimMapper.selectByWDeptmonthaim(wdeptmonthaims) == null) {
							wdeptmonthaimMapper.insertSelective(wdeptmonthaims);
						}else {
							wdeptmonthaimMapper.updateByPrimaryKeySelective(wdeptmonthaims);
						}
					}
					if(wdeptmonthaim.getSell7aim()!=null) {
						wdeptmonthaims.setAimmonth(7);
						wdeptmonthaims.setVipaim(wdeptmonthaim.getSell7aim().intValue());
						if(wdeptmonthaimMapper.selectByWDeptmonthaim(wdeptmonthaims) == null) {
							wdeptmonthaimMapper.insertSelective(wdeptmonthaims);
						}else {
							wdeptmonthaimMapper.updateByPrimaryKeySelective(wdeptmonthaims);
						}
					}
					if(wdeptmonthaim.getSell8aim()!=null) {
						wdeptmonthaims.setAimmonth(8);
						wdeptmonthaims.setVipaim(wdeptmonthaim.getSell8aim().intValue());
						if(wdeptmonthaimMapper.selectByWDeptmonthaim(wdeptmonthaims) == null) {
							wdeptmonthaimMapper.insertSelective(wdeptmonthaims);
						}else {
							wdeptmonthaimMapper.updateByPrimaryKeySelective(wdeptmonthaims);
						}
					}
					if(wdeptmonthaim.getSell9aim()!=null) {
						wdeptmonthaims.setAimmonth(9);
						wdeptmonthaims.setVipaim(wdeptmonthaim.getSell9aim().intValue());
						if(wdeptmonthaimMapper.selectByWDeptmonthaim(wdeptmonthaims) == null) {
							wdeptmonthaimMapper.insertSelective(wdeptmonthaims);
						}else {
							wdeptmonthaimMapper.updateByPrimaryKeySelective(wdeptmonthaims);
						}
					}
					if(wdeptmonthaim.getSell10aim()!=null) {
						wdeptmonthaims.setAimmonth(10);
						wdeptmonthaims.setVipaim(wdeptmonthaim.getSell10aim().intValue());
						if(wdeptmonthaimMapper.selectByWDeptmonthaim(wdeptmonthaims) == null) {
							wdeptmonthaimMapper.insertSelective(wdeptmonthaims);
						}else {
							wdeptmonthaimMapper.updateByPrimaryKeySelective(wdeptmonthaims);
						}
					}
					if(wdeptmonthaim.getSell11aim()!=null) {
						wdeptmonthaims.setAimmonth(11);
						wdeptmonthaims.setVipaim(wdeptmonthaim.getSell11aim().intValue());
						if(wdeptmonthaimMapper.selectByWDeptmonthaim(wdeptmonthaims) == null) {
							wdeptmonthaimMapper.insertSelective(wdeptmonthaims);
						}else {
							wdeptmonthaimMapper.updateByPrimaryKeySelective(wdeptmonthaims);
						}
					}
					if(wdeptmonthaim.getSell12aim()!=null) {
						wdeptmonthaims.setAimmonth(12);
						wdeptmonthaims.setVipaim(wdeptmonthaim.getSell12aim().intValue());
						if(wdeptmonthaimMapper.selectByWDeptmonthaim(wdeptmonthaims) == null) {
							wdeptmonthaimMapper.insertSelective(wdeptmonthaims);
						}else {
							wdeptmonthaimMapper.updateByPrimaryKeySelective(wdeptmonthaims);
						}
					}
					
				}else {
					if(returnmsg.length() < 300) {
						if(!returnmsg.equals("")) {
							returnmsg+="<br/>";
						}
						returnmsg += "第"+String.valueOf(rowid)+"行：门店编号“"+wdeptmonthaim.getDepartmentid().trim()+"”系统不存在；";
					}else {
						if(!returnmsg.endsWith("……")) {
							returnmsg+="<br/>……";
						}
					}
				}
			}
			rowid+=1;
		}
		logsservice.insert(new Date(), (byte) 1, aUser.getUserid(), aUser.getUsername(), 607, "导入目标",607004,"导入目标","");
		return returnmsg;
	}

	/**
	 * 多表事务提交
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void saveSelective(Department record,String cameracode,String type) {
		WDeptcameraKey camerakey = new WDeptcameraKey();
		String DepartmentID="";
		if(type.equals("add")) {
			String RateReCash = "0";
			String ReCash = "0";
			WConfigExample example=new WConfigExample();
			example.createCriteria().andConfigidEqualTo((short)54);
			// The two criteria are OR-ed, so one query returns rows 54 and 55 when they exist.
			example.or(example.createCriteria().andConfigidEqualTo((short)55));
			List<WConfig> config=iwConfigService.selectByExample(example);
			if(config.size() > 0) {
				for (WConfig c : config) {
					if(c.getConfigid().shortValue() == 54) {
						// A blank item value falls back to "0". A non-numeric value makes new
						// BigDecimal throw, which rolls back the transaction.
						RateReCash = c.getItemvalue().trim().equals("") ? "0" : c.getItemvalue();
					}
					else if(c.getConfigid().shortValue() == 55) {
						ReCash = c.getItemvalue().trim().equals("") ? "0" : c.getItemvalue();
					}
				}
			}
			//加入门店ID
			DepartmentID=procedureDao.generateTableID36(15);
			// A new store starts with an empty type ID.
			record.setDepartmenttypeid("");
			record.setDepartmentid(DepartmentID);
			record.setUseflag(true);
			record.setDepttype("直营店");//直营店
			record.setRaterecashvalue(new BigDecimal(RateReCash));
			record.setRecashbyrecommender(new BigDecimal(ReCash));
			record.setEshopsendflag(true);
			departmentMapper.insertSelective(record);
			camerakey.setDepartmentid(DepartmentID);
		}else {
			DepartmentID=record.getDepartmentid();
			//更新门店
			departmentMapper.updateByPrimaryKeySelective(record);
			//删除安防地址
			wDeptcameraMapper.deleteByPrimaryKey(record.getDepartmentid());
			camerakey.setDepartmentid(record.getDepartmentid());
		}
		// For example, "A, ,B" splits into "A", " " and "B"; the blank middle entry is skipped,
		// and A and B are inserted with their spaces trimmed.
		String[] cameracodes = cameracode.split(",");
		//添加安防地址
		for(int i=0;i<cameracodes.length;i++){
			if(StringUtils.isNotBlank(cameracodes[i])){
				camerakey.setCameracode(cameracodes[i].trim());
				wDeptcameraMapper.insertSelective(camerakey);
			}
		}
		//判断是否人脸识别，已新增就可以不在添加
		WDeptforfacepass wDeptforfacepass=wDeptforfacepassMapper.selectByPrimaryKey(DepartmentID);
		//调用人脸识别接口
		if(StringUtils.isNotBlank(cameracode.replace(",", "")) && wDeptforfacepass == null) {
			iFacePassService.addShop(record.getAddr(), record.getDepartment(), record.getProvince(), record.getCity(), DepartmentID);
		}
	}

	@Override
	public int insertSelective(Department record) {
		return departmentMapper.insertSelective(record);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void saveguidemenu(List<HashMap<String,Object>> map) throws Exception{
		if(map.size() > 0) {
			//删除原有数据
			String sql = "delete from W_DeptGuideMenu where departmentid = '"+map.get(0).get("departmentid").toString().replace("'", "''")+"'";
			wDeptguidemenuMapper.deleteAll(sql);
			for (HashMap<String,Object> hp : map) {
				WDeptguidemenuKey wDeptguidemenuKey = new WDeptguidemenuKey();
				wDeptguidemenuKey.setMenuid(Integer.parseInt(hp.get("menuid").toString()));
				wDeptguidemenuKey.setDepartmentid(hp.get("departmentid").toString());
				wDeptguidemenuMapper.insert(wDeptguidemenuKey);
			}
		}
	}

}
