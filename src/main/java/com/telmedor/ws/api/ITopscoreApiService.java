/*
 * Declares two calls that send an order or a return with its detail rows, Department and Vip. Each
 * takes a caller-supplied WInterfaceout and answers a JSONObject. A String-to-String helper
 * completes the contract.
 */
package com.telmedor.ws.api;

import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.Eshoporderdetail;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WReturn;
import com.telmedor.ws.data.entity.WReturndtl;

import java.util.List;

import net.sf.json.JSONObject;

public interface ITopscoreApiService {

	JSONObject createorder(Eshoporder order, List<Eshoporderdetail> detaillist, WInterfaceout out, Department dep,
                           Vip vip);
	/**
	 * Mirrors createorder, with WReturn and WReturndtl in place of the order types and the
	 * trailing arguments in the same order.
	 */
	JSONObject returnorder(WReturn wreturn, List<WReturndtl> detaillist, WInterfaceout out, Department dep, Vip vip);

	String getMd5(String string);
}
