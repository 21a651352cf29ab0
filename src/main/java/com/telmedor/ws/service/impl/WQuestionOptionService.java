/*
 * Exposes the question-option mapper to the service layer, passing each count, insert, select,
 * update and delete straight through with no caching, transaction or checks of its own. Return
 * values are the mapper's results, which for writes are affected-row counts.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WQuestionoptionMapper;
import com.telmedor.ws.data.entity.WQuestionoption;
import com.telmedor.ws.data.entity.WQuestionoptionExample;
import com.telmedor.ws.data.entity.WQuestionoptionKey;
import com.telmedor.ws.service.IWQuestionOptionService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered under the bean name questionOptionService, which by-name injection must use.
 */
@Service("questionOptionService")
public class WQuestionOptionService implements IWQuestionOptionService  {

	@Autowired
	WQuestionoptionMapper questionoptionMapper;
	
	@Override
	public int countByExample(WQuestionoptionExample example) {
		return questionoptionMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(WQuestionoptionKey key) {
		return questionoptionMapper.deleteByPrimaryKey(key);
	}

	@Override
	public int insert(WQuestionoption record) {
		return questionoptionMapper.insert(record);
	}

	@Override
	public int insertSelective(WQuestionoption record) {
		return questionoptionMapper.insertSelective(record);
	}

	@Override
	public List<WQuestionoption> selectByExample(WQuestionoptionExample example) {
		return questionoptionMapper.selectByExample(example);
	}

	@Override
	public WQuestionoption selectByPrimaryKey(WQuestionoptionKey key) {
		return questionoptionMapper.selectByPrimaryKey(key);
	}

	/**
	 * Selective update writes only the record's non-null fields, whereas updateByPrimaryKey below
	 * writes every column.
	 */
	@Override
	public int updateByPrimaryKeySelective(WQuestionoption record) {
		return questionoptionMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WQuestionoption record) {
		return questionoptionMapper.updateByPrimaryKey(record);
	}

}
