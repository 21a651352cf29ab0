/*
 * Serves send-map records and their per-recipient detail rows: plain CRUD passes through to
 * WSendmapMapper, while the two list methods wrap a PagingView around a mapper query and return
 * the rows with that same page object in a HashMap. setreaded writes through WSendmapdtlMapper,
 * and getMessageNoRead and viewMessageList pass their argument to WSendmapMapper queries.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WSendmapMapper;
import com.telmedor.ws.data.dao.WSendmapdtlMapper;
import com.telmedor.ws.data.entity.WSendmap;
import com.telmedor.ws.data.entity.WSendmapExample;
import com.telmedor.ws.data.entity.WSendmapdtl;
import com.telmedor.ws.service.IWSendMapService;
import com.telmedor.ws.util.PagingView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("wSendMapService")
public class WSendMapService implements IWSendMapService {
	@Autowired
	WSendmapMapper sendmapMapper;
	@Autowired
	WSendmapdtlMapper dtlMapper;
	@Override
	public int countByExample(WSendmapExample example) {
		return sendmapMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(Integer sendmapid) {
		return sendmapMapper.deleteByPrimaryKey(sendmapid);
	}

	@Override
	public int insert(WSendmap record) {
		return sendmapMapper.insert(record);
	}

	@Override
	public int insertSelective(WSendmap record) {
		return sendmapMapper.insertSelective(record);
	}

	@Override
	public List<WSendmap> selectByExample(WSendmapExample example) {
		return sendmapMapper.selectByExample(example);
	}

	@Override
	public WSendmap selectByPrimaryKey(Integer sendmapid) {
		return sendmapMapper.selectByPrimaryKey(sendmapid);
	}

	@Override
	public int updateByPrimaryKeySelective(WSendmap record) {
		return sendmapMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WSendmap record) {
		return sendmapMapper.updateByPrimaryKey(record);
	}

	@Override
	public HashMap<String,Object> wSenMapList(String conditions,int pageno, int pagesize) {
		// The query receives one map holding conditions and the PagingView; the map is then
		// cleared and refilled as the result, so the caller gets wmap and page but not conditions.
		PagingView pv = new PagingView(pageno);
		pv.setPageSize(pagesize);
		HashMap<String,Object> map=new HashMap<>();
		map.put("conditions",conditions);
		map.put("page",pv);
		List<LinkedHashMap<String, Object>> sendmap=sendmapMapper.wSenMapList(map);
		map.clear();
		map.put("wmap",sendmap);
		// The same PagingView object given to the query is returned, so any values the query set
		// on it reach the caller.
		map.put("page",pv);
		return map;
	}

	@Override
	public HashMap<String, Object> selectMessageList(String vipid, String pageNo) {
		// pageNo arrives as text and must parse as an integer; the page size is fixed at 10 here,
		// while wSenMapList takes it from the caller.
		PagingView page=new PagingView(Integer.valueOf(pageNo));
		page.setPageSize(10);
		List<LinkedHashMap<String, Object>> sendmessage=sendmapMapper.selectMessageList(vipid,page);
		HashMap<String, Object> map=new HashMap<>();
		map.put("mymessage",sendmessage);
		map.put("page",page);
		return map;
	}

	@Override
	public void setreaded(String sendmapid, String vipid) {
		// This object carries only sendmapid, vipid and readed = 1 before the selective
		// primary-key update.
		WSendmapdtl key=new WSendmapdtl();
		// sendmapid must parse as an integer, or NumberFormatException is thrown before any
		// update.
		key.setSendmapid(Integer.valueOf(sendmapid));
		key.setVipid(vipid);
		key.setReaded(Byte.valueOf("1"));
		dtlMapper.updateByPrimaryKeySelective(key);
	}

	@Override
	public int getMessageNoRead(String vipid) {
		return sendmapMapper.getMessageNoRead(vipid);
	}

	@Override
	public List<LinkedHashMap<String,Object>>  viewMessageList(Short mapid) {
		return sendmapMapper.viewMessageList(mapid);
	}

}
