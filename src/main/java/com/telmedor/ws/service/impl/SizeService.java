/*
 * Stores size records through SizeMapper, either one at a time or as a batch that inserts new rows
 * and updates existing ones in a single transaction. The batch path decodes each size name with
 * Common.unescape and asks ProcedureDao for an ID when a row has none. Listing uses the mapper's
 * getsize query, with or without a PagingView in the parameter map.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.SizeMapper;
import com.telmedor.ws.data.dao.impl.ProcedureDao;
import com.telmedor.ws.data.entity.Size;
import com.telmedor.ws.data.entity.SizeExample;
import com.telmedor.ws.service.ISizeService;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.PagingView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 尺码 接口实现类
 **/
@Service("ISizeService")
public class SizeService implements ISizeService {
    @Autowired
    SizeMapper sizeMapper;
    /**
     * The field has the same name as its type. In ProcedureDao.generateTableID36 below, Java
     * resolves the name to this injected field.
     */
    @Autowired
    ProcedureDao ProcedureDao;
    @Override
    public int countByExample(SizeExample example) {
        return sizeMapper.countByExample(example);
    }

    @Override
    public int deleteByPrimaryKey(String sizeid) {
        return sizeMapper.deleteByPrimaryKey(sizeid);
    }

    @Override
    public int insert(Size record) {
        return sizeMapper.insert(record);
    }

    @Override
    public int insertSelective(Size record) {
        return sizeMapper.insertSelective(record);
    }

    @Override
    public List<Size> selectByExample(SizeExample example) {
        return sizeMapper.selectByExample(example);
    }

    @Override
    public Size selectByPrimaryKey(String sizeid) {
        return sizeMapper.selectByPrimaryKey(sizeid);
    }

    @Override
    public int updateByPrimaryKeySelective(Size record) {
        return sizeMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(Size record) {
        return sizeMapper.updateByPrimaryKey(record);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void insertOrEditSize(List<Size> sizes) throws Exception {
        try {
             for(Size size:sizes){
                 String id=size.getSizeid();
                 // The name is unescaped before saving, so the stored text is the decoded form
                 // rather than the text as received.
                 String sizename=Common.unescape(size.getSize());
                 size.setSize(sizename);
                // A null or empty ID marks a new size, which gets a generated ID and is inserted.
                // Any other ID is updated selectively, leaving null fields as stored.
                if(id==null||id.equals("")) {
                    String id1 = ProcedureDao.generateTableID36(2);
                    size.setSizeid(id1);
                    sizeMapper.insertSelective(size);
                }else{
                    size.setSizeid(id);
                    sizeMapper.updateByPrimaryKeySelective(size);
                }

             }
        }
        catch(Exception ex){
            throw ex;
        }
    }

    @Override
    public List<LinkedHashMap<String, Object>> getSizeList(String condition) {
        // No page key is sent here, unlike in sizelist; both methods use the getsize query.
        HashMap<String, Object> map = new HashMap<>();
        map.put("conditions", condition);
        return sizeMapper.getsize(map);

    }

    @Override
    public HashMap<String, Object> sizelist(String conditions, int pageno, int pagesize) {
        PagingView pv = new PagingView(pageno);
        pv.setPageSize(pagesize);
        HashMap<String, Object> map = new HashMap<>();
        map.put("conditions", conditions);
        map.put("page", pv);
        List<LinkedHashMap<String, Object>> sizes = sizeMapper.getsize(map);
        // The parameter map is cleared and reused for the result, holding the sizes and the
        // PagingView that was passed to the mapper.
        map.clear();
        map.put("sizes", sizes);
        map.put("page", pv);
        return map;
    }

}
