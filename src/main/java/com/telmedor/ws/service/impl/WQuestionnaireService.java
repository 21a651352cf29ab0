/*
 * Maintains questionnaires together with their detail rows and option rows, alongside plain
 * pass-throughs to the questionnaire mapper. insertAndUpdate saves a whole submitted questionnaire
 * in one transaction. A questionnaire id of 0 means a new questionnaire, which gets an id from a
 * stored procedure and has all its details and options inserted. Any other id updates the header,
 * then updates matching child rows, inserts new ones and deletes stored ones the submission no
 * longer contains. questionList pages the list through a PagingView carried in the parameter map.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WQuestiondtlMapper;
import com.telmedor.ws.data.dao.WQuestionnaireMapper;
import com.telmedor.ws.data.dao.WQuestionoptionMapper;
import com.telmedor.ws.data.dao.impl.ProcedureDao;
import com.telmedor.ws.data.entity.Question;
import com.telmedor.ws.data.entity.WQuestiondtl;
import com.telmedor.ws.data.entity.WQuestiondtlExample;
import com.telmedor.ws.data.entity.WQuestiondtlKey;
import com.telmedor.ws.data.entity.WQuestionnaire;
import com.telmedor.ws.data.entity.WQuestionnaireExample;
import com.telmedor.ws.data.entity.WQuestionoption;
import com.telmedor.ws.data.entity.WQuestionoptionExample;
import com.telmedor.ws.data.entity.WQuestionoptionKey;
import com.telmedor.ws.service.IWQuestionnaireService;
import com.telmedor.ws.util.PagingView;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("questionnaireService")
public class WQuestionnaireService implements IWQuestionnaireService{

	@Autowired
	WQuestionnaireMapper questionnaireMapper;
	@Autowired
	ProcedureDao procedureDao;
	@Autowired
	WQuestiondtlMapper dtlMapper;
	@Autowired
	WQuestionoptionMapper optMapper;
	
	@Override
	public int countByExample(WQuestionnaireExample example) {
		return questionnaireMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(Integer qtid) {
		return questionnaireMapper.deleteByPrimaryKey(qtid);
	}

	@Override
	public int insert(WQuestionnaire record) {
		return questionnaireMapper.insert(record);
	}

	@Override
	public int insertSelective(WQuestionnaire record) {
		return questionnaireMapper.insertSelective(record);
	}

	@Override
	public List<WQuestionnaire> selectByExample(WQuestionnaireExample example) {
		return questionnaireMapper.selectByExample(example);
	}

	@Override
	public WQuestionnaire selectByPrimaryKey(Integer qtid) {
		return questionnaireMapper.selectByPrimaryKey(qtid);
	}

	@Override
	public int updateByPrimaryKeySelective(WQuestionnaire record) {
		return questionnaireMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WQuestionnaire record) {
		return questionnaireMapper.updateByPrimaryKey(record);
	}

	/**
	 * One map carries the page into the query and then, once cleared, carries the result back, so
	 * the caller gets exactly the keys questions and page.
	 */
	@Override
	public HashMap<String, Object> questionList(Integer pageno, Integer pagesize) {
		PagingView pv=new PagingView(pageno);
		pv.setPageSize(pagesize);
		HashMap<String, Object> map1=new HashMap<String, Object>();
		map1.put("page", pv);
		List<LinkedHashMap<String, Object>> questions=questionnaireMapper.questionList(map1);
		map1.clear();
		map1.put("questions", questions);
		map1.put("page", pv);
		return map1;
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void insertAndUpdate(Question question, String useno) throws Exception
	{
		// Null input is rejected before any write, so there is nothing to roll back.
		if(question==null)
		{
			throw new Exception("没有提交任何调查信息。");
		}
		boolean isInsert = false;
		WQuestionnaire questionnaire = question.getwQuestionnaire();
		Integer questionid = questionnaire.getQtid();
		// Zero marks a new questionnaire; a null id would throw NullPointerException on unboxing
		// here.
		if(questionid==0)
		{
			// The new id comes from the generateTableID procedure for table W_Questionnaire,
			// column QtID, returned as a string and then parsed.
			questionid = Integer.valueOf(procedureDao.generateTableID("W_Questionnaire", "QtID"));
			questionnaire.setQtid(questionid);
			questionnaire.setCreated(new Date());
			questionnaire.setCreater(useno);
			// A new questionnaire starts with status 1 and its creator fields set; modifier fields
			// are left for later updates.
			questionnaire.setStatus(Byte.valueOf("1"));
			questionnaireMapper.insert(questionnaire);
			isInsert = true;
		}else
		{
			WQuestionnaire quest = selectByPrimaryKey(questionid);
			// Editing is refused once the stored begin time has passed. For example, a begin time
			// of yesterday throws and the transaction rolls back. If no stored row exists, a
			// NullPointerException is thrown instead.
			if(quest.getBegintime().getTime()<new Date().getTime())
			{
				throw new Exception("已经开始的投票调查不能删除！");
			}
			questionnaire.setModified(new Date());
			questionnaire.setModifier(useno);
			// The selective update keeps stored columns, such as the creator, that the submitted
			// header leaves null.
			questionnaireMapper.updateByPrimaryKeySelective(questionnaire);
		}
		if(isInsert)
		{
			// Children receive the freshly generated id, which they could not have carried when
			// submitted.
			for (WQuestiondtl dtl : question.getwQuestiondtl()) {
				dtl.setQtid(questionid);
				dtlMapper.insertSelective(dtl);
			}
			for (WQuestionoption opt : question.getwQuestionoption()) {
				opt.setQtid(questionid);
				optMapper.insertSelective(opt);
			}
		}else
		{
			WQuestiondtlExample dExample = new WQuestiondtlExample();
			dExample.createCriteria().andQtidEqualTo(questionid);
			// Stored details and options are loaded once, before any child is written, so the
			// matching below compares against the state before this save.
			List<WQuestiondtl> dtllist = dtlMapper.selectByExample(dExample);
			WQuestionoptionExample example = new WQuestionoptionExample();
			example.createCriteria().andQtidEqualTo(questionid);
			List<WQuestionoption> optList = optMapper.selectByExample(example);
			// matched existing rows get Qtid 0 so the leftovers can be deleted below
			for (WQuestiondtl ndtl : question.getwQuestiondtl()) {
				boolean has = false;
				for (WQuestiondtl dtl : dtllist) {
					// Details match on Qtdtlid alone, because every loaded row already belongs to
					// this questionnaire.
					if(ndtl.getQtdtlid().intValue()==dtl.getQtdtlid().intValue())
					{
						dtlMapper.updateByPrimaryKeySelective(ndtl);
						dtl.setQtid(0);
						has=true;
					}
				}
				if(!has)
				{
					dtlMapper.insertSelective(ndtl);
				}
				
			}
			for (WQuestionoption nopt : question.getwQuestionoption()) {
				boolean has = false;
				for (WQuestionoption opt : optList) {
					// Options match on detail id and option id together. Unlike a detail, a
					// matched option is rewritten with a full update, so its null fields overwrite
					// stored values.
					if(nopt.getQtdtlid().intValue()==opt.getQtdtlid().intValue()&&nopt.getOptionid().intValue()==opt.getOptionid().intValue())
					{
						optMapper.updateByPrimaryKey(nopt);
						opt.setQtid(0);
						has=true;
					}
				}
				if(!has)
				{
					optMapper.insertSelective(nopt);
				}
				
			}
			// Stored options that still carry their real Qtid were absent from the submission and
			// are deleted here, before the leftover details.
			for (WQuestionoption opt : optList) {
				if(opt.getQtid()!=0)
				{
					WQuestionoptionKey key = new WQuestionoptionKey();
					key.setQtid(questionid);
					key.setQtdtlid(opt.getQtdtlid());
					key.setOptionid(opt.getOptionid());
					optMapper.deleteByPrimaryKey(key);
				}
				
			}
			for (WQuestiondtl dtl : dtllist) {
				if(dtl.getQtid()!=0)
				{
					WQuestiondtlKey key = new WQuestiondtlKey();
					key.setQtid(questionid);
					key.setQtdtlid(dtl.getQtdtlid());
					dtlMapper.deleteByPrimaryKey(key);
				}
				
			}
		}
	}

	@Override
	public List<LinkedHashMap<String, Object>> questionResult(Integer qtid) {
		return questionnaireMapper.questionResult(qtid);
	}
	
}
