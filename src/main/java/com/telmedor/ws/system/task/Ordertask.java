package com.telmedor.ws.system.task;

import com.telmedor.ws.api.IBaisonApiService;
import com.telmedor.ws.data.dao.IProcedureDao;
import com.telmedor.ws.service.IWLabelService;
import com.telmedor.ws.service.impl.MallService;
import com.telmedor.ws.service.impl.WDistributerService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component registered under the name "Ordertask"; it only holds the services below,
 * injected by field.
 */
@Component("Ordertask")
public class Ordertask {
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
}
