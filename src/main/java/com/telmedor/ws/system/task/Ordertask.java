/*
 * Exposes each scheduled job as a public no-argument method that makes one call to an injected
 * service or DAO and adds no logic, state or ordering of its own. Results are ignored and
 * exceptions pass straight to the caller.
 */
package com.telmedor.ws.system.task;

import com.telmedor.ws.api.IBaisonApiService;
import com.telmedor.ws.data.dao.IProcedureDao;
import com.telmedor.ws.service.IWLabelService;
import com.telmedor.ws.service.impl.MallService;
import com.telmedor.ws.service.impl.WDistributerService;

import java.text.ParseException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component registered under the name "Ordertask": the batch jobs, one method each, that the
 * auto-run settings (W_AutoRunSet.MethodName) name and AutoRunner runs.
 */
@Component("Ordertask")
public class Ordertask {
    /**
     * Field-injected by Spring, so the methods need the container-built bean; an Ordertask made
     * with new has all of these fields null.
     */
    @Autowired
    IProcedureDao procedureDao;
    @Autowired
    MallService mallService;
    @Autowired
    IBaisonApiService iBaisonApiService;
    @Autowired
    IWLabelService iwLabelService;
    @Autowired
    WDistributerService distributerService;

    /** 自动处理订单 */
    public void AutoOrderHandle() {
        // The auto-run settings refer to these method names, so renaming one also needs the
        // matching setting changed.
        procedureDao.AutoOrderHandle();
    }

    /** 自动订单报表 */
    public void autoordersreport() {
        procedureDao.autoordersreport();
    }

    /** 已支付订单利润分配 */
    public void Profitshar() {
        mallService.Profitshar();
    }

    /** 更新会员标签 */
    public void updateVIPLabelTask() {
        iwLabelService.updateVIPLabelTask();
    }

    /** 分销商晋升 */
    public void autoRiseDistribute() throws ParseException {
        // The ParseException declared by the distributor service is not caught here and reaches
        // whatever invoked the job.
        distributerService.autoRiseDistribute();
    }

    /** 百胜：上传订单 */
    public void Send() {
        iBaisonApiService.Send();
    }

    /** 百胜：退货单 */
    public void BackGoods() {
        iBaisonApiService.BackGoods();
    }

    /** 百胜：创建订单 */
    public void CreateOrder() {
        iBaisonApiService.CreateOrder();
    }

    /** 百胜：产品库存更新 */
    public void ProductStockUpdate() {
        iBaisonApiService.ProductStockUpdate();
    }

    /** 百胜：检查线上订单发放积分是否成功 */
    public void checkbaisonorder() {
        iBaisonApiService.checkbaisonorder();
    }
}
