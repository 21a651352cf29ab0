/*
 * Wraps the question-detail mapper and turns the flat rows of a questionnaire query into one entry
 * per question, with that question's rows nested under it. questionList walks the rows once,
 * starting a new group whenever the QtDtlID value changes and flushing the finished group into the
 * result.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WQuestiondtlMapper;
import com.telmedor.ws.data.entity.WQuestiondtl;
import com.telmedor.ws.data.entity.WQuestiondtlExample;
import com.telmedor.ws.data.entity.WQuestiondtlKey;
import com.telmedor.ws.service.IWQuestionDtlService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("questionDtlService")
public class WQuestionDtlService implements IWQuestionDtlService {

	@Autowired
	WQuestiondtlMapper questiondtlMapper;
	
	@Override
	public int countByExample(WQuestiondtlExample example) {
		return questiondtlMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(WQuestiondtlKey key) {
		return questiondtlMapper.deleteByPrimaryKey(key);
	}

	@Override
	public int insert(WQuestiondtl record) {
		return questiondtlMapper.insert(record);
	}

	@Override
	public int insertSelective(WQuestiondtl record) {
		return questiondtlMapper.insertSelective(record);
	}

	@Override
	public List<WQuestiondtl> selectByExample(WQuestiondtlExample example) {
		return questiondtlMapper.selectByExample(example);
	}

	@Override
	public WQuestiondtl selectByPrimaryKey(WQuestiondtlKey key) {
		return questiondtlMapper.selectByPrimaryKey(key);
	}

	@Override
	public int updateByPrimaryKeySelective(WQuestiondtl record) {
		return questiondtlMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WQuestiondtl record) {
		return questiondtlMapper.updateByPrimaryKey(record);
	}
	
	@Override
	public List<LinkedHashMap<String, Object>> questionList(String qtid) {
		List<LinkedHashMap<String, Object>> list=questiondtlMapper.questionList(qtid);
		List<LinkedHashMap<String, Object>> questionList=new ArrayList<LinkedHashMap<String, Object>>();
		List<LinkedHashMap<String, Object>> questionDtlList=new ArrayList<LinkedHashMap<String, Object>>();
		// The empty string marks that no group has been started yet.
		String QtDtlID="";
		LinkedHashMap<String, Object> qmap=new LinkedHashMap<String, Object>();
		for (LinkedHashMap<String, Object> map :list) {
			// Only consecutive rows are merged, so the rows must arrive sorted by QtDtlID. Ids
			// 1,1,2 give two groups of two rows and one row, but 1,2,1 give three groups.
			if(QtDtlID.equals("")||!QtDtlID.equals(map.get("QtDtlID").toString())){
				// Flushes the previous group before starting the next one; skipped on the first
				// row, when there is nothing to flush.
				if(!QtDtlID.equals("")){
					qmap.put("dtlList", questionDtlList);
					questionList.add(qmap);
				}
				QtDtlID=map.get("QtDtlID").toString();
				questionDtlList=new ArrayList<LinkedHashMap<String, Object>>();
				qmap=new LinkedHashMap<String, Object>();
				// Question-level fields are copied from the group's first row; toString throws
				// NullPointerException if any of these columns is null.
				qmap.put("QtID", map.get("QtID").toString());
				qmap.put("QtDtlID", map.get("QtDtlID").toString());
				qmap.put("TestType", map.get("TestType").toString());
				qmap.put("TestContext", map.get("TestContext").toString());
				qmap.put("AnswerType", map.get("AnswerType").toString());
				qmap.put("ListIdx", map.get("ListIdx").toString());
			}
			// Every row, including the first of its group, is kept whole in the group's dtlList.
			questionDtlList.add(map);
		}
		// Flushes the last group. With no rows at all, the result still holds one map containing
		// only an empty dtlList.
		qmap.put("dtlList", questionDtlList);
		questionList.add(qmap);
		return questionList;
	}

}
