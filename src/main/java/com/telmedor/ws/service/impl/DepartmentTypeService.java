/*
 * Passes department type counts, reads, inserts, updates and deletes straight to the mapper and
 * returns each result unchanged. It adds no checks and no transaction boundary of its own.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.DepartmenttypeMapper;
import com.telmedor.ws.data.entity.Departmenttype;
import com.telmedor.ws.data.entity.DepartmenttypeExample;
import com.telmedor.ws.service.IDepartmentTypeService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered under the bean name DepartmentTypeService, which any lookup by name must use.
 */
@Service("DepartmentTypeService")
public class DepartmentTypeService implements IDepartmentTypeService {

	@Autowired
	DepartmenttypeMapper departmenttypeMapper;
	
	@Override
	public int countByExample(DepartmenttypeExample example) {
		return departmenttypeMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(String departmenttypeid) {
		return departmenttypeMapper.deleteByPrimaryKey(departmenttypeid);
	}

	@Override
	public int insert(Departmenttype record) {
		return departmenttypeMapper.insert(record);
	}

	@Override
	public int insertSelective(Departmenttype record) {
		return departmenttypeMapper.insertSelective(record);
	}

	@Override
	public List<Departmenttype> selectByExample(DepartmenttypeExample example) {
		return departmenttypeMapper.selectByExample(example);
	}

	@Override
	public Departmenttype selectByPrimaryKey(String departmenttypeid) {
		return departmenttypeMapper.selectByPrimaryKey(departmenttypeid);
	}

	@Override
	public int updateByPrimaryKeySelective(Departmenttype record) {
		return departmenttypeMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(Departmenttype record) {
		return departmenttypeMapper.updateByPrimaryKey(record);
	}

}
