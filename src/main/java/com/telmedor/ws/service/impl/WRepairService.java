/*
 * Spring service for repair requests that, besides pass-through WRepair CRUD, creates a repair
 * with its detail lines, lists and exports repairs through custom mapper queries, and applies a
 * repair update together with a VIP change. createrepair reads the linked shop order and a
 * department, fills the repair's two address sets from them, inserts the header under a newly
 * generated id and then inserts each detail under that id, all in one transaction. The query
 * methods wrap their string arguments in a HashMap for the mapper and re-wrap the results.
 * updaterepair writes the repair and VIP rows and, for a positive deposit amount, adds a negated
 * deposit log entry.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.EshoporderMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.VipdepositlogMapper;
import com.telmedor.ws.data.dao.WRepairMapper;
import com.telmedor.ws.data.dao.WRepairdtlMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Vipdepositlog;
import com.telmedor.ws.data.entity.WRepair;
import com.telmedor.ws.data.entity.WRepairExample;
import com.telmedor.ws.data.entity.WRepairdtl;
import com.telmedor.ws.service.IWRepairService;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.PagingView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("WRepairService")
public class WRepairService implements IWRepairService {
    @Autowired
    WRepairMapper wRepairMapper;
    @Autowired
    WRepairdtlMapper wRepairdtlMapper;
    @Autowired
    EshoporderMapper eshoporderMapper;
    @Autowired
    DepartmentMapper departmentMapper;
    @Autowired
    DBUtil dbUtil;
    @Autowired
    VipMapper vipMapper;
    @Autowired
    VipdepositlogMapper vipdepositlogMapper;

    @Override
    public int countByExample(WRepairExample example) {
        return wRepairMapper.countByExample(example);
    }

    @Override
    public int deleteByPrimaryKey(Long repairid) {
        return wRepairMapper.deleteByPrimaryKey(repairid);
    }

    @Override
    public int insert(WRepair record) {
        return wRepairMapper.insert(record);
    }

    @Override
    public int insertSelective(WRepair record) {
        return wRepairMapper.insertSelective(record);
    }

    @Override
    public List<WRepair> selectByExample(WRepairExample example) {
        return wRepairMapper.selectByExample(example);
    }

    @Override
    public WRepair selectByPrimaryKey(Long repairid) {
        return wRepairMapper.selectByPrimaryKey(repairid);
    }

    @Override
    public int updateByPrimaryKeySelective(WRepair record) {
        return wRepairMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(WRepair record) {
        return wRepairMapper.updateByPrimaryKey(record);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public String createrepair(List<WRepairdtl> wRepairdtls, WRepair wRepair, Vip vip,String type) {

        // The order is read in both branches and dereferenced below, so wRepair.getEshoporderid()
        // must point at an existing order or a NullPointerException rolls everything back.
        Eshoporder eshoporder = eshoporderMapper.selectByPrimaryKey(wRepair.getEshoporderid());
        Department department = new Department();
        // For type "eshop" the department is the order's sending warehouse; any other type,
        // including null, takes the default department.
        if("eshop".equals(type)) {
            department = departmentMapper.selectByPrimaryKey(eshoporder.getSendWarehouseid());
        }else
        {
            DepartmentExample departmentExample=new DepartmentExample();
            departmentExample.createCriteria().andDefaultflagEqualTo(true);
            List<Department> departments=departmentMapper.selectByExample(departmentExample);
            // The first department flagged as default is used; if none is flagged, get(0) throws
            // IndexOutOfBoundsException.
            department=departments.get(0);
        }
        Date date = new Date();
        // The id is generated before any insert so the header and every detail line can share it;
        // it comes back as a string and is parsed to Long.
        String RepairID = dbUtil.generateTableID("W_Repair","RepairID");
        wRepair.setEshoporderno(eshoporder.getNo());
        wRepair.setReason(Common.unescape(wRepair.getReason()));
        wRepair.setRepairid(Long.valueOf(RepairID));
        // The repair number is the creation time in epoch milliseconds, taken from the same Date
        // stored in created.
        wRepair.setRepairno(String.valueOf(date.getTime()));
        wRepair.setVipid(vip.getVipid());
        // The unsuffixed address fields take the chosen department's address and contact, while
        // the fields ending in 1 take the buyer's address from the order.
        wRepair.setDepartmentid(department.getDepartmentid());
        wRepair.setProvince(department.getProvince());
        wRepair.setCity(department.getCity());
        wRepair.setDistrict(department.getCounty());
        wRepair.setAddress(department.getAddr());
        wRepair.setCarriermen(department.getContact());
        wRepair.setMobilephone(department.getTel());
        wRepair.setProvince1(eshoporder.getBuyerProvince());
        wRepair.setCity1(eshoporder.getBuyerCity());
        wRepair.setDistrict1(eshoporder.getDistrict());
        wRepair.setAddress1(eshoporder.getAddress());
        wRepair.setCarriermen1(eshoporder.getCarriermen());
        wRepair.setMobilephone1(eshoporder.getMobilephone());
        wRepair.setCreated(date);
        // A new repair always starts with status 0.
        wRepair.setStatus((byte) 0);
        wRepairMapper.insertSelective(wRepair);

        // Detail lines are linked to the header only after the header insert; an empty list leaves
        // a header with no details.
        for (WRepairdtl wrdl : wRepairdtls) {
            wrdl.setRepairid(Long.valueOf(RepairID));
            wRepairdtlMapper.insertSelective(wrdl);
        }
        return RepairID;
    }

    /**
     * The same PagingView instance goes into the query map and the result map, so whatever the
     * mapper records on it reaches the caller.
     */
    @Override
    public HashMap<String, Object> repairlist(String conditions, int pageno, int pagesize) {
        PagingView page = new PagingView(Integer.valueOf(pageno));
        page.setPageSize(pagesize);

        HashMap<String, Object> map = new HashMap<>();
        map.put("conditions", conditions);
        map.put("page", page);

        List<LinkedHashMap<String, Object>> repairlist = wRepairMapper.repairlist(map);
        HashMap<String, Object> map1 = new HashMap<>();
        map1.put("repairlist", repairlist);
        map1.put("page", page);
        return map1;
    }

    @Override
    public HashMap<String, Object> repairinfo(String repairid) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("repairid", repairid);
        List<LinkedHashMap<String, Object>> repair = wRepairMapper.repairinfo(map);
        HashMap<String, Object> map1 = new HashMap<>();
        // Only the first matching row is returned; with no match the repair key maps to null
        // rather than being absent.
        map1.put("repair", repair.isEmpty() ? null : repair.get(0));
        return map1;
    }

    @Override
    public HashMap<String, Object> repairgoodsdtl(String repairid) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("repairid", repairid);
        List<LinkedHashMap<String, Object>> repairdtl = wRepairMapper.repairgoodsdtl(map);
        HashMap<String, Object> map1 = new HashMap<>();
        map1.put("repairdtl", repairdtl);
        return map1;
    }

    @Override
    public List<LinkedHashMap<String, Object>> repairOut(String conditions) {
        // Both export methods hand the condition string to the mapper unchanged and return its
        // rows as they are.
        HashMap<String, Object> map = new HashMap<>();
        map.put("conditions", conditions);
        return wRepairMapper.repairOut(map);
    }

    @Override
    public List<LinkedHashMap<String, Object>> repairdtlOut(String conditions) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("conditions", conditions);
        return wRepairMapper.repairdtlOut(map);
    }

    /**
     * Both writes are selective, so null fields on wRepair and vip leave stored columns unchanged;
     * a failure in either write or in the log insert rolls all three back.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void updaterepair(WRepair wRepair, Vip vip) {
        wRepairMapper.updateByPrimaryKeySelective(wRepair);
        vipMapper.updateByPrimaryKeySelective(vip);
        if (wRepair.getDepositamount() != null)
        {
            // Only a strictly positive deposit amount is logged; null, zero or negative amounts
            // skip the log.
            if (wRepair.getDepositamount().compareTo(BigDecimal.ZERO) > 0)
            {
                // VIP储值日志
                Vipdepositlog vipdepositlog = new Vipdepositlog();
                vipdepositlog.setVipid(wRepair.getVipid());
                vipdepositlog.setDate(new Date());
                // The log stores the amount negated, e.g. a deposit amount of 50.00 is written as
                // -50.00, and links to the repair by putting repairno in possalesno.
                vipdepositlog.setDepositamount(wRepair.getDepositamount().multiply(new BigDecimal(-1)));
                vipdepositlog.setEditor("系统管理员");
                vipdepositlog.setDepartmentid(wRepair.getDepartmentid());
                vipdepositlog.setMemo("维修");
                vipdepositlog.setPossalesno(wRepair.getRepairno());
                vipdepositlogMapper.insertSelective(vipdepositlog);
            }
        }
    }
}
