/*
 * Records and queries goods page-view rows. The example-based and key-based methods forward
 * straight to WGoodspvMapper, while Record builds a fresh WGoodspv from request strings, stamps it
 * with the current time and inserts it through the same mapper.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WGoodspvMapper;
import com.telmedor.ws.data.entity.WGoodspv;
import com.telmedor.ws.data.entity.WGoodspvExample;
import com.telmedor.ws.service.IWGoodsPvService;
import com.telmedor.ws.util.DBUtil;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WGoodsPvService")
public class WGoodsPvService implements IWGoodsPvService {
    @Autowired
    WGoodspvMapper wGoodspvMapper;
    @Autowired
    DBUtil dbUtil;

    @Override
    public int countByExample(WGoodspvExample example) {
        return wGoodspvMapper.countByExample(example);
    }

    @Override
    public int deleteByPrimaryKey(Long goodspvid) {
        return wGoodspvMapper.deleteByPrimaryKey(goodspvid);
    }

    @Override
    public int insert(WGoodspv record) {
        return wGoodspvMapper.insert(record);
    }

    @Override
    public int insertSelective(WGoodspv record) {
        return wGoodspvMapper.insertSelective(record);
    }

    @Override
    public List<WGoodspv> selectByExample(WGoodspvExample example) {
        return wGoodspvMapper.selectByExample(example);
    }

    @Override
    public WGoodspv selectByPrimaryKey(Long goodspvid) {
        return wGoodspvMapper.selectByPrimaryKey(goodspvid);
    }

    @Override
    public int updateByPrimaryKeySelective(WGoodspv record) {
        return wGoodspvMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(WGoodspv record) {
        return wGoodspvMapper.updateByPrimaryKey(record);
    }

    /**
     * Each call builds one new row, so repeated views of the same GoodsID by the same VIPID add
     * separate rows instead of changing an existing one.
     */
    @Override
    public void Record(String GoodsID, String VIPID, String FormID)
    {
        WGoodspv wGoodspv=new WGoodspv();
        wGoodspv.setGoodsid(GoodsID);
        // FormID is optional: when it is null or empty the form id stays unset; otherwise
        // Integer.valueOf parses it, so "12" stores 12, while a non-numeric value throws
        // NumberFormatException before anything is inserted.
        if (FormID!=null && !FormID.equals(""))
        {
            wGoodspv.setFormid(Integer.valueOf(FormID));
        }
        wGoodspv.setVipid(VIPID);
        wGoodspv.setClicktime(new Date());
        wGoodspvMapper.insertSelective(wGoodspv);
    }
}
