/*
 * Serves guide comment records, keyed by a Long comment id, as the Spring bean
 * "WGuideCommentService". Every call passes through to WGuidecommentMapper unchanged and returns
 * the mapper's result, with no validation, caching or transactions.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WGuidecommentMapper;
import com.telmedor.ws.data.entity.WGuidecomment;
import com.telmedor.ws.data.entity.WGuidecommentExample;
import com.telmedor.ws.service.IWGuideCommentService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WGuideCommentService")
public class WGuideCommentService implements IWGuideCommentService {
    /**
     * Filled by field injection, so the service only works when taken from the Spring container.
     */
    @Autowired
    WGuidecommentMapper wGuidecommentMapper;

    @Override
    public int countByExample(WGuidecommentExample example) {
        return wGuidecommentMapper.countByExample(example);
    }

    /**
     * The Long id is handed over as it is, so a null id reaches the mapper unchanged.
     */
    @Override
    public int deleteByPrimaryKey(Long commentid) {
        return wGuidecommentMapper.deleteByPrimaryKey(commentid);
    }

    @Override
    public int insert(WGuidecomment record) {
        return wGuidecommentMapper.insert(record);
    }

    @Override
    public int insertSelective(WGuidecomment record) {
        return wGuidecommentMapper.insertSelective(record);
    }

    /**
     * The query conditions live entirely in the example object; this layer adds no filters or
     * sorting of its own.
     */
    @Override
    public List<WGuidecomment> selectByExample(WGuidecommentExample example) {
        return wGuidecommentMapper.selectByExample(example);
    }

    @Override
    public WGuidecomment selectByPrimaryKey(Long commentid) {
        return wGuidecommentMapper.selectByPrimaryKey(commentid);
    }

    @Override
    public int updateByPrimaryKeySelective(WGuidecomment record) {
        return wGuidecommentMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(WGuidecomment record) {
        return wGuidecommentMapper.updateByPrimaryKey(record);
    }
}
