/*
 * Spring service for promotion store rows, stored as WPaymentsdept with a composite
 * WPaymentsdeptKey, on top of WPaymentsdeptMapper. The CRUD methods pass straight through.
 * wPaymentsshopslist builds a PagingView, hands it to the mapper with a promotion id, and returns
 * the rows with that same PagingView.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WPaymentsdeptMapper;
import com.telmedor.ws.data.entity.WPaymentsdept;
import com.telmedor.ws.data.entity.WPaymentsdeptExample;
import com.telmedor.ws.data.entity.WPaymentsdeptKey;
import com.telmedor.ws.service.IWPaymentsDeptService;
import com.telmedor.ws.util.PagingView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 活动门店信息Service实现
 */
@Service("WPaymentsDeptService")
public class WPaymentsDeptService implements IWPaymentsDeptService {
	@Autowired
	WPaymentsdeptMapper wPaymentsdeptMapper;

	@Override
	public int countByExample(WPaymentsdeptExample example) {
		return wPaymentsdeptMapper.countByExample(example);
	}

	/**
	 * The key object must carry every part of the composite key for a row to match.
	 */
	@Override
	public int deleteByPrimaryKey(WPaymentsdeptKey key) {
		return wPaymentsdeptMapper.deleteByPrimaryKey(key);
	}

	@Override
	public int insert(WPaymentsdept record) {
		return wPaymentsdeptMapper.insert(record);
	}

	@Override
	public int insertSelective(WPaymentsdept record) {
		return wPaymentsdeptMapper.insertSelective(record);
	}

	@Override
	public List<WPaymentsdept> selectByExample(WPaymentsdeptExample example) {
		return wPaymentsdeptMapper.selectByExample(example);
	}

	@Override
	public WPaymentsdept selectByPrimaryKey(WPaymentsdeptKey key) {
		return wPaymentsdeptMapper.selectByPrimaryKey(key);
	}

	@Override
	public int updateByPrimaryKeySelective(WPaymentsdept record) {
		return wPaymentsdeptMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WPaymentsdept record) {
		return wPaymentsdeptMapper.updateByPrimaryKey(record);
	}

	@Override
	public HashMap<String, Object> wPaymentsshopslist(String promotionsid, int pageno, int pagesize) {
		// The page number sets the PagingView, and the page size is set next, before the query
		// uses it.
		PagingView pv = new PagingView(pageno);
		pv.setPageSize(pagesize);
		// A raw SQL fragment that sorts newest first. It refers to alias a in the mapper's query,
		// so renaming that alias breaks the sort.
		pv.setOrderBy(" order by a.Created desc ");
		HashMap<String,Object> map=new HashMap<String,Object>();
		map.put("promotionsid",promotionsid);
		map.put("page", pv);
		List<LinkedHashMap<String ,Object>> wPaymentsshopslist=wPaymentsdeptMapper.wPaymentsshopslist(map);
		// The input map is cleared and reused as the result. promotionsid is dropped, and only the
		// list and the page object are returned.
		map.clear();
		map.put("wPaymentsshopslist", wPaymentsshopslist);
		map.put("page", pv);
		return map;
	}
}
