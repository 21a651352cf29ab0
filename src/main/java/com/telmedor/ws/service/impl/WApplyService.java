/*
 * Manages API application records. CRUD calls pass to WApplyMapper, and applyList returns a paged
 * listing. NewApply registers a department by validating its code against existing applications
 * and departments, then generating an id and a key before inserting. checkApplyID reports whether
 * an id exists. The applykey stored here is the token ValidService uses to verify signatures.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WApplyMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WApply;
import com.telmedor.ws.data.entity.WApplyExample;
import com.telmedor.ws.service.IWApplyService;
import com.telmedor.ws.util.Encryption;
import com.telmedor.ws.util.PagingView;

import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("applyService")
public class WApplyService  implements IWApplyService{
	@Autowired
	WApplyMapper applyMapper;
	
	@Autowired
	DepartmentService deptService;
	
	@Override
	public int countByExample(WApplyExample example) {
		return applyMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(String applyid) {
		return applyMapper.deleteByPrimaryKey(applyid);
	}

	@Override
	public int insert(WApply record) {
		return applyMapper.insert(record);
	}

	@Override
	public int insertSelective(WApply record) {
		return applyMapper.insertSelective(record);
	}

	@Override
	public List<WApply> selectByExample(WApplyExample example) {
		return applyMapper.selectByExample(example);
	}

	@Override
	public WApply selectByPrimaryKey(String applyid) {
		return applyMapper.selectByPrimaryKey(applyid);
	}

	@Override
	public int updateByPrimaryKeySelective(WApply record) {
		return applyMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WApply record) {
		return applyMapper.updateByPrimaryKey(record);
	}

	@Override
	public HashMap<String, Object> applyList(String conditions,  int pageno, int pagesize) {
		PagingView pv =new PagingView(pageno);
		pv.setPageSize(pagesize);
		HashMap<String, Object> map = new  HashMap<String, Object>();
						
		map.put("conditions", conditions);
		map.put("page", pv);
		
		// The parameter map is cleared after the query and reused as the result, holding the rows
		// under "apply" plus the same PagingView.
		List<LinkedHashMap<String, Object>> apply =applyMapper.selectApplylist(map);
		map.clear();
		map.put("apply", apply);
		map.put("page", pv);
		return map;
		
		
	}

	@Override
	public JsonMessage NewApply(WApply record) throws Exception {
		JsonMessage jsonMessage = new JsonMessage();
		try{
			// The code is trimmed, so "  " counts as empty. Checks run in a fixed order: empty
			// code returns "1", null applyflag returns "4", an existing application with the code
			// returns "3", and an unknown department returns "2". "0" means inserted.
			String code=record.getCode()==null?null:record.getCode().trim();
			if(code==null||code.equals("")){
				jsonMessage.setCode("1");
				jsonMessage.setMessage("申请部门编码不能空！");
				return jsonMessage;
			}
			if(record.getApplyflag()==null){
				jsonMessage.setCode("4");
				jsonMessage.setMessage("申请类型不能空！");
				return jsonMessage;
			}
			WApplyExample example = new WApplyExample();
			example.createCriteria().andCodeEqualTo(code);
			List<WApply> ap=selectByExample(example);
			if(ap.size()>0){
				jsonMessage.setCode("3");
				jsonMessage.setMessage("已经申请的部门不能重复申请！");
				return jsonMessage;
			}
			
			String departmentid="";
			DepartmentExample dexample= new DepartmentExample();
			dexample.createCriteria().andCodeEqualTo(code);
			List<Department> dept = deptService.selectByExample(dexample);
			if(dept.size()==0){
				jsonMessage.setCode("2");
				jsonMessage.setMessage("申请部门编码在系统不存在！");
				return jsonMessage;
			}
			// If several departments share the code, the first one returned is used.
			departmentid=dept.get(0).getDepartmentid();
			
			Date date1=new Date();
			SecureRandom rnd = new SecureRandom();
			// nextInt(900) gives 0 to 899, so num is always three digits from 100 to 999. The
			// applyid is the millisecond time string with those three digits appended.
			Integer num =100+ rnd.nextInt(900);
			String applyid=Long.valueOf(date1.getTime()).toString()+num.toString();
			
			// Sixteen random bytes become a 32-character hex string, which Encryption.encrypt
			// combines with applyid to produce the stored key.
			byte[] keySeed = new byte[16];
			rnd.nextBytes(keySeed);
			String applykey=  Encryption.encrypt(applyid, toHex(keySeed));
			 
			record.setCode(code);
			record.setApplyid(applyid);
			record.setApplykey(applykey);
			record.setDepartmentid(departmentid);
			record.setCreater(new Date());
			record.setRegisterno("");
			this.insertSelective(record);
			
			
			
			jsonMessage.setCode("0");
			jsonMessage.setMessage("");
		}
		catch(Exception ex)
		{
			jsonMessage.setCode("0");
			jsonMessage.setMessage("出现异常，申请失败,重试不行则联系客服");
		}
		return jsonMessage;
		
	}

	
	
	
	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0xff turns a negative byte into 0 to 255, so it prints as two hex
			// digits. For example, -1 becomes "ff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	@Override
	public Boolean checkApplyID(String applyid) {
			// Existence check by primary key only. A null record means false.
			WApply record = this.selectByPrimaryKey(applyid);
			if(record == null){
				return false;
			}else{
				return true;
			}
	}
}
