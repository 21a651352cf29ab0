/*
 * Passes employee type counts, reads, inserts, updates and deletes straight to the mapper and
 * returns each result unchanged. It adds no checks and no transaction boundary of its own.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.EmployeetypeMapper;
import com.telmedor.ws.data.entity.Employeetype;
import com.telmedor.ws.data.entity.EmployeetypeExample;
import com.telmedor.ws.service.IEmployeeTypeService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The bean name is IEmployeeTypeService, the interface name rather than the class name, so lookups
 * by name must use that exact string.
 */
@Service("IEmployeeTypeService")
public class EmployeeTypeService implements IEmployeeTypeService {

	@Autowired
	EmployeetypeMapper employeetypeMapper;
	
	@Override
	public int countByExample(EmployeetypeExample example) {
		return employeetypeMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(String employeetypeid) {
		return employeetypeMapper.deleteByPrimaryKey(employeetypeid);
	}

	@Override
	public int insert(Employeetype record) {
		return employeetypeMapper.insert(record);
	}

	@Override
	public int insertSelective(Employeetype record) {
		return employeetypeMapper.insertSelective(record);
	}

	@Override
	public Employeetype selectByPrimaryKey(String employeetypeid) {
		return employeetypeMapper.selectByPrimaryKey(employeetypeid);
	}

	@Override
	public int updateByPrimaryKeySelective(Employeetype record) {
		return employeetypeMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(Employeetype record) {
		return employeetypeMapper.updateByPrimaryKey(record);
	}

	@Override
	public List<Employeetype> selectByExample(EmployeetypeExample example) {
		return employeetypeMapper.selectByExample(example);
	}

	
}
