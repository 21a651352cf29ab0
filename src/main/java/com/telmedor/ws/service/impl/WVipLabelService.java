/*
 * Passes member-label operations through to the label mapper. getvipLabelsByID is the only method
 * that reshapes its input: it turns a caret-separated id string into a list before the query.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WViplabelMapper;
import com.telmedor.ws.data.entity.WViplabelExample;
import com.telmedor.ws.data.entity.WViplabelKey;
import com.telmedor.ws.service.IWVipLabelService;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WVipLabelService")
public class WVipLabelService implements IWVipLabelService {
    @Autowired
    WViplabelMapper wViplabelMapper;
    @Override
    public int countByExample(WViplabelExample example) {
        return wViplabelMapper.countByExample(example);
    }

    @Override
    public int deleteByPrimaryKey(WViplabelKey key) {
        return wViplabelMapper.deleteByPrimaryKey(key);
    }

    @Override
    public int insert(WViplabelKey record) {
        return wViplabelMapper.insert(record);
    }

    @Override
    public int insertSelective(WViplabelKey record) {
        return wViplabelMapper.insertSelective(record);
    }

    @Override
    public List<WViplabelKey> selectByExample(WViplabelExample example) {
        return wViplabelMapper.selectByExample(example);
    }

    @Override
    public List<LinkedHashMap<String, Object>> vipLabels(@Param("vipid") String vipid) {
        return wViplabelMapper.vipLabels(vipid);
    }

    @Override
    public List<LinkedHashMap<String, Object>> getvipLabel(@Param("vipid") String vipid) {
        return wViplabelMapper.getvipLabel(vipid);
    }

	@Override
	public List<LinkedHashMap<String, Object>> getvipLabelsByID(String labelIDs) {
		// Ids arrive as one caret-separated string; for example, "3^7^12" becomes ["3","7","12"].
		// split drops trailing empty pieces, so "3^7^" gives two ids, and a null input throws.
		String[] labs=labelIDs.split("\\^");
		// Arrays.asList gives a fixed-size list backed by the array, which is enough for the
		// mapper to read.
		List<String> param=Arrays.asList(labs);
		return wViplabelMapper.getvipLabelsByID(param);
	}
	
	@Override
	public int delotherlabel() {
		return wViplabelMapper.delotherlabel();
	}

	@Override
	public List<LinkedHashMap<String, Object>> updateVIPLabelTask(String paramSQL) {
		return wViplabelMapper.updateVIPLabelTask(paramSQL);
	}

	
}
