/*
 * Provides two department operations. The read path runs the same timestamp, ApplyID and signature
 * checks as the color query, then builds a SQL condition string from the caller's Applyflag and an
 * optional Code and asks DepartmentMapper for rows. The upload path parses a JSON array of
 * departments from Data. For each entry it updates the row with the same Code, or inserts a new
 * one after resolving or creating its department type and district by name, using
 * ProcedureDao-generated IDs. Both paths report their outcome as a code on a JsonMessage.
 */
package com.telmedor.ws.api.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.telmedor.ws.api.IDepartmentService;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.DepartmenttypeMapper;
import com.telmedor.ws.data.dao.DistrictMapper;
import com.telmedor.ws.data.dao.WApplyMapper;
import com.telmedor.ws.data.dao.impl.ProcedureDao;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Departmenttype;
import com.telmedor.ws.data.entity.DepartmenttypeExample;
import com.telmedor.ws.data.entity.District;
import com.telmedor.ws.data.entity.DistrictExample;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WApply;
import com.telmedor.ws.service.impl.ValidService;
import com.telmedor.ws.util.SqlParamFilter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("DepartmentApi")
public class DepartmentService implements IDepartmentService {
    @Autowired
    DepartmentMapper departmentMapper;
    @Autowired
    DepartmenttypeMapper departmenttypeMapper;
    @Autowired
    WApplyMapper wApplyMapper;

    @Autowired
    ValidService validService;
    @Autowired
    ProcedureDao procedureDao;

    @Autowired
    DistrictMapper districtMapper;

    @Override
    public JsonMessage getdepartment(Map<String, Object> map) {
        JsonMessage jsonMessage = new JsonMessage();
        try {
            String ApplyID = map.get("ApplyID").toString(); //申请标识
            String Sign = map.get("Sign").toString(); //签名
            // Code is optional and is normalised to an empty string, which later selects the
            // default filter instead of a Code match.
            String Code = map.get("Code") == null ? null : map.get("Code").toString();  //部门编号
            String DateTime = map.get("DateTime") == null ? null : map.get("DateTime").toString();

            Code = (Code == null) ? "" : Code.trim();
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
            // Same second-granularity check as the color query: more than 300000 ms between server
            // time and DateTime, in either direction, gives code 6.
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
            // When Code was not sent it is signed as an empty string, so the caller must sign that
            // empty value between ApplyID and DateTime.
            param.add(ApplyID);
            param.add(Code);
            param.add(DateTime);
            param.add(ip);
            if (validService.checkSignature(param, Sign,
                    apply.getApplykey()) != 1) {
                jsonMessage.setCode("4");
                return jsonMessage;
            }
            String conditions = "";

            //Applyflag为2时只返回申请标识对应的部门
            if (apply.getApplyflag() == 2) {
                if (apply.getDepartmentid() != null && !apply.getDepartmentid().equals("")) {
                    conditions += " d.DepartmentID = '" + apply.getDepartmentid() + "' ";
                } else {
                    conditions += " 1=0 ";
                }
            } else {
                if (!Code.equals("")) {
                    // A Code for which SqlParamFilter.IsHaveAttack returns false is rejected with
                    // code 12 before it is placed into the condition text.
                    if (!SqlParamFilter.IsHaveAttack(Code)) {
                        jsonMessage.setCode("12");
                        jsonMessage.setMessage("部门编号参数有非法字符");
                        return jsonMessage;
                    }
                    conditions += " d.Code = '" + Code + "' ";
                } else {
                    // With no Code the query falls back to departments whose EShopSendFlag is 1.
                    conditions += " d.EShopSendFlag=1";
                }
            }

            HashMap<String, Object> selectmap = new HashMap<>();
            selectmap.put("conditions", conditions);
            List<LinkedHashMap<String, Object>> department = departmentMapper.getdepartment(selectmap);
            // An empty result is an error (code 1) only for Applyflag 1 with a Code given; every
            // other empty case returns code 0 with the empty list, for example Applyflag 2 with no
            // DepartmentID.
            if ((department == null || department.size() < 1) && (apply.getApplyflag() == 1 && !Code.equals(""))) {
                jsonMessage.setCode("1");
                return jsonMessage;
            }
            apply.setLastlocadtime(new Date());
            jsonMessage.setCode("0");
            jsonMessage.setData(department);
            return jsonMessage;
        } catch (Exception ex) {
            jsonMessage.setCode("12");
            return jsonMessage;
        }
    }


    @Override
    public JsonMessage uploaddepartment(Map<String, Object> map) {
        JsonMessage jsonMessage = new JsonMessage();
        try {
            // A missing Data key throws here and ends in the outer catch as code 12.
            String Data = map.get("Data").toString();
            List<Department> deptslist = new ArrayList<>();
            if (Data == null || Data.equals("")) {
                jsonMessage.setCode("2");
                jsonMessage.setMessage("门店数据错误");
                return jsonMessage;
            } else {
                try {
                    // Data is re-read from the whole map through json-lib and then bound by
                    // fastjson into Department objects, with ISO 8601 dates accepted; any parse
                    // failure gives code 1.
                    JSONObject jsonObjectFromMap = JSONObject.fromObject(map);
                    String jsinData = jsonObjectFromMap.getString("Data");
                    Department[] department = JSON.parseObject(jsinData, new TypeReference<Department[]>() {
                    }, new Feature[]{Feature.AllowISO8601DateFormat});
                    // Arrays.asList gives a fixed-size list backed by the array; entries are only
                    // modified in place below, never added or removed.
                    deptslist = Arrays.asList(department);
                } catch (Exception ex) {
                    jsonMessage.setCode("1");
                    jsonMessage.setMessage("门店信息JSON格式错误");
                    return jsonMessage;
                }
            }
            for (Department dept : deptslist) {
                DepartmentExample deptExample = new DepartmentExample();
                // Code is the match key: no row with this Code means insert, otherwise the first
                // match's DepartmentID is reused for an update.
                deptExample.createCriteria().andCodeEqualTo(dept.getCode());
                List<Department> deptsList = departmentMapper.selectByExample(deptExample);
                if (deptsList == null || deptsList.size() < 1) {
                    String departmentid = procedureDao.generateTableID36(15);
                    DepartmenttypeExample departmenttypeExample = new DepartmenttypeExample();
                    // Depttype carries a type name; the first type with that name is reused,
                    // otherwise a new type row is created as in use and not reporting stock.
                    departmenttypeExample.createCriteria().andDepartmenttypeEqualTo(dept.getDepttype());
                    List<Departmenttype> departmenttypes = departmenttypeMapper.selectByExample(departmenttypeExample);
                    String departmenttypeid = "";
                    if (departmenttypes != null && departmenttypes.size() > 0) {
                        departmenttypeid = departmenttypes.get(0).getDepartmenttypeid();
                    } else {
                        departmenttypeid = procedureDao.generateTableID36(14);
                        Departmenttype newtype = new Departmenttype();
                        newtype.setDepartmenttypeid(departmenttypeid);
                        newtype.setDepartmenttype(dept.getDepttype());
                        newtype.setUseflag(true);
                        newtype.setReportstockflag(false);
                        departmenttypeMapper.insert(newtype);
                    }

                    //传入的Districtid为区域名称
                    DistrictExample districtExample = new DistrictExample();
                    // If no district has this name, one is created whose generated ID serves as
                    // both its Code and its DistrictID.
                    districtExample.createCriteria().andDistrictEqualTo(dept.getDistrictid());
                    List<District> districts = districtMapper.selectByExample(districtExample);
                    String districtid = "";
                    if (districts.size() > 0) {
                        districtid = districts.get(0).getDistrictid();
                    } else {
                        districtid = procedureDao.generateTableID36(9);
                        District district = new District();
                        district.setCode(districtid);
                        district.setDistrictid(districtid);
                        district.setDistrict(dept.getDistrictid());
                        districtMapper.insertSelective(district);
                    }
                    // The incoming Districtid holds a district name until here, where it is
                    // replaced by the resolved ID; new departments get both send flags set to
                    // true.
                    dept.setDepartmentid(departmentid);
                    dept.setDepartmenttypeid(departmenttypeid);
                    dept.setDistrictid(districtid);
                    dept.setEshopsendflag(true);
                    dept.setSendflag(true);
                    departmentMapper.insertSelective(dept);
                } else {
                    dept.setDepartmentid(deptsList.get(0).getDepartmentid());
                    // Only the non-null fields of the uploaded department overwrite the stored
                    // row, keyed by the existing DepartmentID.
                    departmentMapper.updateByPrimaryKeySelective(dept);
                }
            }

            // Code 0 is set only after every entry has been written; an exception on any entry
            // turns the result into code 12.
            jsonMessage.setCode("0");
        } catch (Exception e) {
            jsonMessage.setCode("12");
            jsonMessage.setMessage("其他错误");
        }
        return jsonMessage;
    }


}
