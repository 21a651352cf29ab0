/*
 * Wraps fitting-cart rows with pass-through mapper calls and converts a member's cart into a
 * fitting. saveFitting generates the fitting id and inserts the header. It then copies each cart
 * row's goods, colour and size into a detail row and reconciles the member's shopping guide for
 * the fitting's employee. Last, it empties the cart. All of this runs in one transaction that
 * rolls back on any exception.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WFcartMapper;
import com.telmedor.ws.data.dao.WFittingMapper;
import com.telmedor.ws.data.dao.WFittingdtlMapper;
import com.telmedor.ws.data.dao.WGuideMapper;
import com.telmedor.ws.data.dao.WStoreMapper;
import com.telmedor.ws.data.entity.WFcart;
import com.telmedor.ws.data.entity.WFcartExample;
import com.telmedor.ws.data.entity.WFcartKey;
import com.telmedor.ws.data.entity.WFitting;
import com.telmedor.ws.data.entity.WFittingdtlKey;
import com.telmedor.ws.data.entity.WGuide;
import com.telmedor.ws.data.entity.WGuideExample;
import com.telmedor.ws.data.entity.WGuideKey;
import com.telmedor.ws.service.IWFcartService;
import com.telmedor.ws.util.DBUtil;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("WFcartService")
public class WFcartService implements IWFcartService {
    @Autowired
    WFcartMapper wFcartMapper;
    @Autowired
    WFittingMapper wFittingMapper;
    @Autowired
    WStoreMapper wStoreMapper;
    @Autowired
    WFittingdtlMapper wFittingdtlMapper;
    @Autowired
    WGuideMapper wGuideMapper;
    @Autowired
    DBUtil dbUtil;

    @Override
    public int countByExample(WFcartExample example) {
        return wFcartMapper.countByExample(example);
    }

    @Override
    public int deleteByPrimaryKey(WFcartKey key) {
        return wFcartMapper.deleteByPrimaryKey(key);
    }

    @Override
    public int insert(WFcart record) {
        return wFcartMapper.insert(record);
    }

    @Override
    public int insertSelective(WFcart record) {
        return wFcartMapper.insertSelective(record);
    }

    @Override
    public List<WFcart> selectByExample(WFcartExample example) {
        return wFcartMapper.selectByExample(example);
    }

    @Override
    public WFcart selectByPrimaryKey(WFcartKey key) {
        return wFcartMapper.selectByPrimaryKey(key);
    }

    @Override
    public int updateByPrimaryKeySelective(WFcart record) {
        return wFcartMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(WFcart record) {
        return wFcartMapper.updateByPrimaryKey(record);
    }

    @Override
    public List<LinkedHashMap<String, Object>> fCart(String vipid) {
        return wFcartMapper.fCart(vipid);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void saveFitting(WFitting wFitting) {

        // The generated id is a string parsed with Long.valueOf; the same value keys the header
        // and every detail row.
        String Fitting = dbUtil.generateTableID("W_Fitting", "Fitting");
        Date date = new Date();
        wFitting.setFitting(Long.valueOf(Fitting));
        // The fitting number is the current time in epoch milliseconds, as a string.
        wFitting.setFittingno(String.valueOf(date.getTime()));
        // A new fitting starts with both the appointment and finished flags at 0.
        wFitting.setAppointmented((byte) 0);
        wFitting.setFinished((byte) 0);
        wFitting.setCreated(date);
        wFittingMapper.insertSelective(wFitting);

        // Cart rows must be read here, before deleteByVipID at the end removes them.
        WFcartExample example = new WFcartExample();
        example.createCriteria().andVipidEqualTo(wFitting.getVipid());
        List<WFcart> wList = wFcartMapper.selectByExample(example);

        for (WFcart wFcart : wList) {
            WFittingdtlKey wFittingdtlKey = new WFittingdtlKey();
            wFittingdtlKey.setFitting(Long.valueOf(Fitting));
            wFittingdtlKey.setGoodsid(wFcart.getGoodsid());
            wFittingdtlKey.setColorid(wFcart.getColorid());
            wFittingdtlKey.setSizeid(wFcart.getSizeid());
            wFittingdtlMapper.insert(wFittingdtlKey);
        }
        //导购逻辑
        WGuideKey key = new WGuideKey();
        key.setVipid(wFitting.getVipid());
        key.setEmployeeid(wFitting.getEmployeeid());
        WGuide guide = wGuideMapper.selectByPrimaryKey(key);
        if (guide == null) {
            // The count of the member's guides in this department picks the branch: exactly one,
            // two or more, or none.
            List<LinkedHashMap<String, Object>> guideList = wGuideMapper.getExistGuide(wFitting.getVipid(), wFitting.getDepartmentid());
            if (guideList.size() > 0 && guideList.size() < 2) {
                String employeeid = guideList.get(0).get("EmployeeID").toString();
                // When the single existing guide already is this employee, nothing is written.
                if (!employeeid.equals(wFitting.getEmployeeid())) {//原导购不是当前员工时，删除原导购并添加新的导购
                    key = new WGuideKey();
                    key.setVipid(wFitting.getVipid());
                    key.setEmployeeid(employeeid);
                    wGuideMapper.deleteByPrimaryKey(key);

                    WGuideExample wGuideExample = new WGuideExample();
                    wGuideExample.createCriteria().andVipidEqualTo(wFitting.getVipid());
                    // Guides are re-read after the delete, so the new guide becomes the default
                    // only if the member has none left; a member whose only guide was the one just
                    // removed gets isdefault 1.
                    List<WGuide> guides = wGuideMapper.selectByExample(wGuideExample);

                    WGuide wGuide = new WGuide();
                    wGuide.setVipid(wFitting.getVipid());
                    wGuide.setEmployeeid(wFitting.getEmployeeid());
                    wGuide.setCreated(new Date());
                    wGuide.setPass((byte) 0);
                    if (guides.size() == 0) {
                        wGuide.setIsdefault((byte) 1);
                    }
                    wGuideMapper.insertSelective(wGuide);
                }
            } else if (guideList.size() >= 2) {
                // With two or more guides in the department, all of them are removed before the
                // new guide is added the same way as above.
                wGuideMapper.delSameDeptGuide(wFitting.getVipid(), wFitting.getDepartmentid());

                WGuideExample wGuideExample = new WGuideExample();
                wGuideExample.createCriteria().andVipidEqualTo(wFitting.getVipid());
                List<WGuide> guides = wGuideMapper.selectByExample(wGuideExample);

                WGuide wGuide = new WGuide();
                wGuide.setVipid(wFitting.getVipid());
                wGuide.setEmployeeid(wFitting.getEmployeeid());
                wGuide.setCreated(new Date());
                wGuide.setPass((byte) 0);
                if (guides.size() == 0) {
                    wGuide.setIsdefault((byte) 1);
                }
                wGuideMapper.insertSelective(wGuide);
            } else {
                WGuideExample wGuideExample = new WGuideExample();
                wGuideExample.createCriteria().andVipidEqualTo(wFitting.getVipid());
                List<WGuide> guides = wGuideMapper.selectByExample(wGuideExample);
                // Unlike the other two branches, pass is not set here.
                guide = new WGuide();
                guide.setEmployeeid(wFitting.getEmployeeid());
                guide.setVipid(wFitting.getVipid());
                guide.setCreated(new Date());
                if (guides.size() == 0) {
                    guide.setIsdefault((byte) 1);
                }
                wGuideMapper.insertSelective(guide);
            }
        }
        // Runs whichever guide branch was taken, so the cart is always emptied once the fitting is
        // saved.
        wFcartMapper.deleteByVipID(wFitting.getVipid());
    }

}
