/*
 * Maintains goods categories. Besides plain delegation to WGoodstypeMapper, it saves a batch of
 * categories, inserting new ones under a generated id and updating the rest, and deletes
 * categories that have no web-type links after detaching the goods that still point at them. Both
 * batch methods run in one transaction that rolls back on any exception, so a failure partway
 * through a list undoes the writes already made for earlier entries.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WGoodsMapper;
import com.telmedor.ws.data.dao.WGoodstypeMapper;
import com.telmedor.ws.data.dao.WGoodswebtypeMapper;
import com.telmedor.ws.data.dao.impl.ProcedureDao;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.data.entity.WGoodsExample;
import com.telmedor.ws.data.entity.WGoodstype;
import com.telmedor.ws.data.entity.WGoodstypeExample;
import com.telmedor.ws.data.entity.WGoodswebtypeExample;
import com.telmedor.ws.data.entity.WGoodswebtypeKey;
import com.telmedor.ws.service.IWGoodsTypeService;
import com.telmedor.ws.util.Common;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("wGoodsType")
public class WGoodsTypeService implements IWGoodsTypeService {
   @Autowired
   WGoodstypeMapper wGoodstypeMapper;
    @Autowired
    ProcedureDao ProcedureDao;
    @Autowired
    WGoodswebtypeMapper goodswebtypeMapper;
    @Autowired
    WGoodsMapper wGoodsMapper;


    @Override
    public int countByExample(WGoodstypeExample example) {
        return wGoodstypeMapper.countByExample(example);
    }

    @Override
    public int deleteByPrimaryKey(Integer goodstypeid) {
        return wGoodstypeMapper.deleteByPrimaryKey(goodstypeid);
    }

    @Override
    public int insert(WGoodstype record) {
        return wGoodstypeMapper.insert(record);
    }

    @Override
    public int insertSelective(WGoodstype record) {
        return wGoodstypeMapper.insertSelective(record);
    }

    @Override
    public List<WGoodstype> selectByExample(WGoodstypeExample example) {
        return wGoodstypeMapper.selectByExample(example);
    }

    @Override
    public WGoodstype selectByPrimaryKey(Integer goodstypeid) {
        return wGoodstypeMapper.selectByPrimaryKey(goodstypeid);
    }

    @Override
    public int updateByPrimaryKeySelective(WGoodstype record) {
        return wGoodstypeMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(WGoodstype record) {
        return wGoodstypeMapper.updateByPrimaryKey(record);
    }

    @Override
    @Transactional(rollbackFor=Exception.class)
    public void insertOrEditWGoodstype(List<WGoodstype> goodstypes) throws Exception {
        try {

            for (WGoodstype wgt:goodstypes) {
                // Unboxing into an int means every category must carry a non-null id; -1 marks a
                // new category, and any other value is treated as an existing key.
                int id=wgt.getGoodstypeid();
                // The name passes through Common.unescape and is written back before either branch
                // runs, so inserts and updates both store the unescaped text.
                String goodstype= Common.unescape(wgt.getGoodstype());
                wgt.setGoodstype(goodstype);
                if (id==-1) {
                    // New ids come from ProcedureDao.generateTableID for the GoodsTypeID column of
                    // W_GoodsType and are parsed with Integer.valueOf, so the returned string must
                    // be numeric.
                    String id1=this.ProcedureDao.generateTableID("W_GoodsType","GoodsTypeID");
                    wgt.setGoodstypeid(Integer.valueOf(id1));
                    this.wGoodstypeMapper.insertSelective(wgt);
                }
                else {
                    wgt.setGoodstypeid(id);
                    this.wGoodstypeMapper.updateByPrimaryKeySelective(wgt);
                }
            }
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    @Override
    @Transactional(rollbackFor=Exception.class)
    public void delWGoodstype(String[] aid) throws Exception {

        // Ids are handled in array order. For example, with {"3","7"}: if 3 has no web-type links,
        // its goods are detached and it is deleted; if 7 has links, the thrown exception rolls
        // back the work already done for 3.
        for (int i=0;i<aid.length;i++) {
            try {
                if (checkgoodstype(Integer.valueOf(aid[i]))) {
                    WGoodsExample example=new WGoodsExample();
                    example.createCriteria().andGoodstypeidEqualTo(aid[i]);
                    List<WGoods> gds=wGoodsMapper.selectByExample(example);
                    for (WGoods wGoods:gds) {
                        // Goods whose GoodsTypeID equals the string id get an empty type id rather
                        // than being deleted, so they outlive the category.
                        wGoods.setGoodstypeid("");
                        wGoodsMapper.updateByKeySelective(wGoods);
                    }
                    this.wGoodstypeMapper.deleteByPrimaryKey(Integer.valueOf(aid[i]));
                }
                else
                    throw new Exception("已经有商品使用的分类不能删除。");

            }
            catch (Exception e)
            {
                throw e;
            }
        }
    }

    /**
     * Returns true only when no W_GoodsWebType link row names the category, so an empty query
     * result allows deletion and any match blocks it.
     */
    public boolean checkgoodstype(Integer goodstypeid)
    {
        WGoodswebtypeExample gExample=new WGoodswebtypeExample();
        gExample.createCriteria().andGoodstypeidEqualTo(goodstypeid);
        List<WGoodswebtypeKey> gds  =goodswebtypeMapper.selectByExample(gExample);
        if (gds.size()>0)
            return false;
        else
            return true;
    }



}
