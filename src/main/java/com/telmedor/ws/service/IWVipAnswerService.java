package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WVipanswer;
import com.telmedor.ws.data.entity.WVipanswerExample;
import com.telmedor.ws.data.entity.WVipanswerKey;

import java.util.HashMap;
import java.util.List;

/**
 * Answers are addressed by the composite WVipanswerKey. referQuestion takes the whole answer list
 * with the Vip and qtid.
 */
public interface IWVipAnswerService {
	int countByExample(WVipanswerExample example);

	int deleteByPrimaryKey(WVipanswerKey key);

	int insert(WVipanswer record);

	int insertSelective(WVipanswer record);

	List<WVipanswer> selectByExample(WVipanswerExample example);

	WVipanswer selectByPrimaryKey(WVipanswerKey key);

	int updateByPrimaryKeySelective(WVipanswer record);

	int updateByPrimaryKey(WVipanswer record);

	// 问卷回答
	HashMap<String, Object> referQuestion(List<WVipanswer> wVipAnswer, Vip vip, String qtid);

}
