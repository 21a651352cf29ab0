/*
 * Spring service for VIP favorite records. Each CRUD and criteria-example method passes straight
 * to VipfavoritesMapper and returns the mapper's result unchanged. selectByVip adds a paged lookup
 * keyed by VIP id.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.VipfavoritesMapper;
import com.telmedor.ws.data.entity.Vipfavorites;
import com.telmedor.ws.data.entity.VipfavoritesExample;
import com.telmedor.ws.service.IVIPFavoritesService;
import com.telmedor.ws.util.PagingView;

import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("VIPFavoritesService")
public class VIPFavoritesService implements IVIPFavoritesService {

	@Autowired
	VipfavoritesMapper vipfavoritesMapper;
	
	
	@Override
	public int countByExample(VipfavoritesExample example) {
		return vipfavoritesMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(Integer vipfavoritesid) {
		return vipfavoritesMapper.deleteByPrimaryKey(vipfavoritesid);
	}

	@Override
	public int insert(Vipfavorites record) {
		return vipfavoritesMapper.insert(record);
	}

	@Override
	public int insertSelective(Vipfavorites record) {
		return vipfavoritesMapper.insertSelective(record);
	}

	@Override
	public List<Vipfavorites> selectByExample(VipfavoritesExample example) {
		return vipfavoritesMapper.selectByExample(example);
	}

	@Override
	public Vipfavorites selectByPrimaryKey(Integer vipfavoritesid) {
		return vipfavoritesMapper.selectByPrimaryKey(vipfavoritesid);
	}

	@Override
	public int updateByPrimaryKeySelective(Vipfavorites record) {
		return vipfavoritesMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(Vipfavorites record) {
		return vipfavoritesMapper.updateByPrimaryKey(record);
	}

	/**
	 * The single map serves as both the mapper's parameter object and the returned result. "vipid"
	 * and "page" go in before the query, and the rows are added afterwards under "datalist". The
	 * caller therefore gets the same PagingView instance back next to the data.
	 */
	@Override
	public HashMap<String, Object> selectByVip(String vipid, Integer pageno,
			Integer pagesze) {
		HashMap<String, Object> map = new  HashMap<String, Object>();
		
		// The page number goes to the PagingView constructor and the size is set right after, so
		// both are in place before the mapper reads the "page" entry.
		PagingView pv = new PagingView(pageno);
		pv.setPageSize(pagesze);
		
		map.put("vipid", vipid);
		map.put("page", pv);
		
		map.put("datalist",vipfavoritesMapper.selectByVip(map));
		
		return map;
	}

}
