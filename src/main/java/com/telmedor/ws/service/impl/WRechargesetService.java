/*
 * Spring service that passes single-record WRechargeset CRUD calls straight to WRechargesetMapper
 * and adds three operations of its own. saveRechargeset walks a submitted list and inserts,
 * deletes or updates each item depending on its id and creater values, all in one transaction.
 * delRechargeset deletes a comma-separated batch of ids in one transaction. getGiftCards runs a
 * fixed SQL query through the shared BaseMapper and returns the raw row maps.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WRechargesetMapper;
import com.telmedor.ws.data.dao.impl.BaseMapper;
import com.telmedor.ws.data.entity.WRechargeset;
import com.telmedor.ws.data.entity.WRechargesetExample;
import com.telmedor.ws.service.IWRechargesetService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("wRechargesetService")
public class WRechargesetService implements IWRechargesetService {

    @Autowired
    WRechargesetMapper rechargesetMapper;
    /**
     * Only getGiftCards uses this shared mapper, for its raw SQL string; every other method goes
     * through rechargesetMapper.
     */
    @Autowired
    BaseMapper baseMapper;
    @Override
    public int countByExample(WRechargesetExample example) {
        return rechargesetMapper.countByExample(example);
    }

    @Override
    public int deleteByPrimaryKey(Integer rechargesetid) {
        return rechargesetMapper.deleteByPrimaryKey(rechargesetid);
    }

    @Override
    public int insert(WRechargeset record) {
        return rechargesetMapper.insert(record);
    }

    @Override
    public int insertSelective(WRechargeset record) {
        return rechargesetMapper.insertSelective(record);
    }

    @Override
    public List<WRechargeset> selectByExample(WRechargesetExample example) {
        return rechargesetMapper.selectByExample(example);
    }

    @Override
    public WRechargeset selectByPrimaryKey(Integer rechargesetid) {
        return rechargesetMapper.selectByPrimaryKey(rechargesetid);
    }

    @Override
    public int updateByPrimaryKeySelective(WRechargeset record) {
        return rechargesetMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(WRechargeset record) {
        return rechargesetMapper.updateByPrimaryKey(record);
    }

    /**
     * Every row change in the list commits together, or all are rolled back on any exception; an
     * empty list does nothing.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void saveRechargeset(List<WRechargeset> rechargesets,String userno) throws Exception{


        for (WRechargeset wRechargeset : rechargesets)
        {

            // An id of 0 marks a new row. The Integer is unboxed here, so a null id throws
            // NullPointerException and rolls back rows already written in this call.
            if (wRechargeset.getRechargesetid() == 0)
            {
                // The id is nulled so the selective insert leaves the key column out of the
                // insert.
                wRechargeset.setRechargesetid(null);
                wRechargeset.setCreated(new Date());
                wRechargeset.setCreater(userno);
                rechargesetMapper.insertSelective(wRechargeset);
            }
            else
            {
                // For an existing row the creater field acts as a flag. "1" deletes the row and
                // any other value updates it; a null creater throws NullPointerException.
                if (wRechargeset.getCreater().equals("1"))
                {
                    rechargesetMapper.deleteByPrimaryKey(wRechargeset.getRechargesetid());
                }
                else {
                    // Clearing creater makes the selective update keep the stored creator, while
                    // modifier, modified and the other non-null fields are written.
                    wRechargeset.setCreater(null);
                    wRechargeset.setModifier(userno);
                    wRechargeset.setModified(new Date());
                    rechargesetMapper.updateByPrimaryKeySelective(wRechargeset);
                }
            }
        }

    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void delRechargeset(String id) {
        // The input is a comma-separated id list, e.g. "3,7" deletes ids 3 and 7. An empty string
        // splits to one empty part, so Integer.valueOf throws NumberFormatException, as any
        // non-numeric part does, and earlier deletes roll back.
        String[] rechargesetid = id.split(",");
        for (int i = 0;i<rechargesetid.length;i++){
            rechargesetMapper.deleteByPrimaryKey(Integer.valueOf(rechargesetid[i]));
        }
    }
    @Transactional(rollbackFor = Exception.class)
    @Override
    public List<HashMap<String, Object>> getGiftCards() {
        // 查询当前有效且未发完的礼品卡
        String sql = "select * from W_GiftCard where Type=1 and PringNum>SendNum and (" +
                "(Validity=2 and BeginTime<=GETDATE() and EndTime>=GETDATE()) or" +
                " Validity=1)";
        // GETDATE() is evaluated by the SQL Server database, so the validity window is checked
        // against the database clock; each row comes back as a column-name map.
        return  baseMapper.sqlStr(sql);
    }
}
