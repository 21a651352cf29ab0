/*
 * Reads and writes W_Config rows through the mapper, with Spring caching in front of single-row
 * reads. Lookups by primary key are cached in "myCache" under "config" plus the id. The delete and
 * the two update methods evict that one key. saveConfigs is the bulk save: it loads the stored
 * rows once and compares each incoming row against them, stamping changed rows with the user and
 * time. It then writes each row to W_Config or, for config 50, to the detail table, runs side
 * effects for configs 56, 163 and 274, and finally inserts or updates the corp rows, all in one
 * transaction.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WConfigcorpMapper;
import com.telmedor.ws.data.dao.WConfigdtlMapper;
import com.telmedor.ws.data.dao.impl.ProcedureDao;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WConfigcorp;
import com.telmedor.ws.data.entity.WConfigdtl;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.SqlParamFilter;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service over W_Config rows. Single-row reads are cached in "myCache" under the key "config" plus
 * the id, and the two update methods and the delete evict that one key.
 */
@Service("WConfigService")
public class WConfigService implements IWConfigService {
    @Autowired
    WConfigMapper wConfigMapper;
    @Autowired
    WUserService userService;
    @Autowired
    WConfigdtlMapper conWConfigdtlMapper;
    /**
     * Supplies new ConfigCorpID values for corp rows that arrive without one in saveConfigs.
     */
    @Autowired
    ProcedureDao procedureDao;//获取最大的行ID
    @Autowired
    WConfigcorpMapper configcorpMapper;
    @Autowired
    WechatService wechatService;
    @Override
    public int countByExample(WConfigExample example) {
        return wConfigMapper.countByExample(example);
    }

    /**
     * Evicts only the cached single-row entry for this id, the same key that selectByPrimaryKey
     * fills.
     */
    @Override
    @CacheEvict(value = "myCache", key = "'config'+#configid")
    public int deleteByPrimaryKey(Short configid) {
        return wConfigMapper.deleteByPrimaryKey(configid);
    }

    @Override
    public int insert(WConfig record) {
        return wConfigMapper.insert(record);
    }

    @Override
    public int insertSelective(WConfig record) {
        return wConfigMapper.insertSelective(record);
    }

    @Override
    public List<WConfig> selectByExample(WConfigExample example) {
        return wConfigMapper.selectByExample(example);
    }

    /**
     * A cached row is returned without a mapper call until an evicting method here runs for the
     * same id or saveConfigs clears the cache.
     */
    @Override
    @Cacheable(value = "myCache", key = "'config'+#configid")
    public WConfig selectByPrimaryKey(Short configid) {
        return wConfigMapper.selectByPrimaryKey(configid);
    }

    @Override
    @CacheEvict(value = "myCache", key = "'config'+#record.configid")
    public int updateByPrimaryKeySelective(WConfig record) {
        return wConfigMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    @CacheEvict(value = "myCache", key = "'config'+#record.configid")
    public int updateByPrimaryKey(WConfig record) {
        return wConfigMapper.updateByPrimaryKey(record);
    }

    /**
     * With a null configno only the kind filter applies, so every row of that kind is returned.
     */
    @Override
    public List<WConfig> selectByKindvalue(String kind, String configno) {

        WConfigExample example = new WConfigExample();
        WConfigExample.Criteria criteria = example.createCriteria();
        criteria.andKindEqualTo(kind);
        if (configno != null)
            criteria.andConfignoEqualTo(configno);

        return wConfigMapper.selectByExample(example);
    }

    @Override
    public List<WConfig> selectSysConfig() {
        return wConfigMapper.selectSysConfig();
    }

    @Override
    public List<WConfig> selectShareConfig(List<String> param) {
        return wConfigMapper.selectShareConfig(param);
    }


    /**
     * Clears the whole cache, not only the config keys, because any number of rows may change
     * here. Any exception rolls back every write made in this method, including a
     * NumberFormatException thrown in the config 56 branch.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override

    @CacheEvict(value = "myCache", allEntries = true)
    public void saveConfigs(List<WConfig> configs, List<WConfigcorp> corps, String userno) throws Exception {
        // Loaded once with no criteria so that each incoming row can be compared in memory against
        // every stored row.
        List<WConfig> storedConfigs = wConfigMapper.selectByExample(null);
        String ConvPoint = "100";
        Boolean usefx = true;
        for (WConfig st : configs) {
            String s = Common.unescape(st.getItemvalue());
            st.setItemvalue(s);
            for (WConfig wConfig : storedConfigs) {
                // Null stored values become empty strings so the equals checks below are never
                // called on null.
                if (wConfig.getItemvalue() == null) {
                    wConfig.setItemvalue("");
                }
                // When stored config 132 is "1", an incoming config 44 is forced to "4" whatever
                // the caller sent.
                if (wConfig.getConfigid() == 132) {
                    if ((wConfig.getItemvalue().equals("1"))) {
                        if ((st.getConfigid() == 44)) {
                            st.setItemvalue("4");
                        }
                    }
                }
                // A row is stamped with the modifier and the current time only when its value
                // differs from the stored value for the same id.
                if (wConfig.getConfigid().shortValue() == st.getConfigid().shortValue()) {
                    if (!wConfig.getItemvalue().equals(st.getItemvalue())) {
                        st.setModified(new Date());
                        st.setModifier(userno);
                    }
                }
                // usefx follows the stored value of config 39, not the incoming one. It is set the
                // same way on every pass of this inner loop, so it holds that stored flag, or
                // stays true if row 39 is absent.
                if (wConfig.getConfigid() == 39) {
                    if (wConfig.getItemvalue().trim().equals("1")) {
                        usefx = true;
                    } else {
                        usefx = false;
                    }
                }
            }
            // Config 50 is kept in the detail table instead of W_Config. It is inserted the first
            // time and afterwards updated through the WithBLOBs mapper call.
            if (st.getConfigid() != 50) {
                wConfigMapper.updateByPrimaryKeySelective(st);
            } else {
                WConfigdtl dtl = new WConfigdtl();
                dtl.setConfigid(Short.valueOf("50"));
                dtl.setItemvalue(st.getItemvalue());
                WConfigdtl dtl1 = conWConfigdtlMapper.selectByPrimaryKey(Short.valueOf("50"));
                if (dtl1 == null) {
                    conWConfigdtlMapper.insert(dtl);
                } else {
                    conWConfigdtlMapper.updateByPrimaryKeyWithBLOBs(dtl);
                }
            }
            // Example: a cleaned value " 1.50 " sets ConvDepositFromXPoint=1.50 on every VIPType
            // row, "1E+2" becomes 100, and an empty value writes null. The update runs only when
            // usefx is false.
            if (st.getConfigid() == 56) {
                ConvPoint = SqlParamFilter.RemoveAttack(st.getItemvalue());

                if (ConvPoint.equals("")) ConvPoint = null;
                if (!usefx) {
                    String convValue = ConvPoint == null ? "null" : new BigDecimal(ConvPoint.trim()).toPlainString();
                    String SqlStr = " upDate VIPType set ConvDepositFromXPoint=" + convValue;
                    wConfigMapper.updateExtend(SqlStr);
                }
            }
            // A value of "1" registers the pay-gift member card through WechatService; any other
            // value removes it.
            if (st.getConfigid() == 163) {
                String value = SqlParamFilter.RemoveAttack(st.getItemvalue());
                if (value.equals("1")) {
                    wechatService.addpaygiftmembercard();
                } else {
                    wechatService.deletepaygiftmembercard();
                }
            }
            //判断是否修改了公司域名称然后修改数据库中 已存在的图片地址
            if (st.getConfigid() == 274) {
                // The subquery reads ConfigID 274 back from the table. It sees the new value
                // because the selective update earlier in this iteration already ran in the same
                // transaction. Only non-empty ImgPath values without a slash get the prefix.
                if (st.getItemvalue() != null && !"".equals(st.getItemvalue())) {
                    String SqlStr = " update W_Goods set ImgPath=((select top 1 ItemValue  from W_Config where ConfigID=274) +ImgPath) where ImgPath <> '' and ImgPath not like '%/%'";
                    wConfigMapper.updateExtend(SqlStr);
                }
            }


        }

        // Corp rows without an id get one from the procedure DAO and are inserted; rows that
        // already have an id are updated by primary key.
        for (WConfigcorp st : corps) {
            if (st.getConfigcorpid() == null) {
                st.setConfigcorpid(Integer.valueOf(procedureDao.generateTableID("W_ConfigCorp", "ConfigCorpID")));
                configcorpMapper.insertSelective(st);
            } else {
                configcorpMapper.updateByPrimaryKey((st));
            }
        }


    }

    @Override
    public String selectSystemVersion() {
        return wConfigMapper.selectSystemVersion();
    }
}
