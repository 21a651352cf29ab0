/*
 * Wraps the order detail mapper with plain pass-throughs for detail rows and order-keyed queries,
 * plus getOrders, which builds a member's paged order list. getOrders turns the requested status
 * into a quoted SQL value list and fetches the matching order rows. It then runs one goods query
 * per order and returns the rows, the goods grouped by order, and the page together.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.EshoporderdetailMapper;
import com.telmedor.ws.data.entity.Eshoporderdetail;
import com.telmedor.ws.data.entity.EshoporderdetailExample;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.service.IEshoporderdetailService;
import com.telmedor.ws.util.PagingView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("EshoporderdetailService")
public class EshoporderdetailService implements IEshoporderdetailService {

	@Autowired
	EshoporderdetailMapper eshoporderdetailMapper;

	@Override
	public int countByExample(EshoporderdetailExample example) {
		return eshoporderdetailMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(Long eshoporderdetailid) {
		return eshoporderdetailMapper.deleteByPrimaryKey(eshoporderdetailid);
	}

	@Override
	public int insert(Eshoporderdetail record) {
		return eshoporderdetailMapper.insert(record);
	}

	@Override
	public int insertSelective(Eshoporderdetail record) {
		return eshoporderdetailMapper.insertSelective(record);
	}

	@Override
	public List<Eshoporderdetail> selectByExample(EshoporderdetailExample example) {
		return eshoporderdetailMapper.selectByExample(example);
	}

	@Override
	public Eshoporderdetail selectByPrimaryKey(Long eshoporderdetailid) {
		return eshoporderdetailMapper.selectByPrimaryKey(eshoporderdetailid);
	}

	@Override
	public int updateByPrimaryKeySelective(Eshoporderdetail record) {
		return eshoporderdetailMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(Eshoporderdetail record) {
		return eshoporderdetailMapper.updateByPrimaryKey(record);
	}

	@Override
	public List<LinkedHashMap<String, Object>> getProfitsharorder(Integer eshoporderid)
	{
		return eshoporderdetailMapper.getProfitsharorder(eshoporderid);
	}

    @Override
    public List<LinkedHashMap<String, Object>> getorderdetailbyapi(Integer eshoporderid) {
        return eshoporderdetailMapper.getorderdetailbyapi(eshoporderid);
    }

    @Override
    public List<LinkedHashMap<String, Object>> wxpaygoodsname(Integer eshoporderid) {
        return eshoporderdetailMapper.wxpaygoodsname(eshoporderid);
    }

    /**
     * Needs a non-null vip. Returns a three-element list in fixed order: order rows, a map from
     * order number to its goods rows, and the page.
     */
    @Override
    public List<Object> getOrders(String orderflag, int pageNo, Vip vip) {
        PagingView page = new PagingView(10, pageNo);
        // A missing flag, all, or 0 selects all seven listed statuses, and 4 also selects 8.
        if(orderflag == null || orderflag.equals("")){
            orderflag = "'0','1','3','4','5','7','8'";
        }else{
            // Any other value is trimmed and parsed, so " 5 " becomes '5'. A value that does not
            // parse throws NumberFormatException.
            if(orderflag.equals("4")){
                orderflag = "'4','8'";
            }else if(orderflag.equals("all") || orderflag.equals("0")) {
                orderflag = "'0','1','3','4','5','7','8'";
            }else{
                // order flags are integers; the parsed value stays a single SQL string literal
                orderflag = "'" + Integer.parseInt(orderflag.trim()) + "'";
            }
        }
        List<LinkedHashMap<String, Object>> list = eshoporderdetailMapper.getOrders(vip.getVipid(), orderflag, page);
        LinkedHashMap<String,Object> orderDetailMap = new LinkedHashMap<>(); 
        for(LinkedHashMap<String, Object> map : list){
            // Orders with flag 3 or less are matched on ComOrderNo using the full No. Higher flags
            // match on No using the text after the first underscore, so W_1024 becomes 1024, and a
            // No with no underscore throws.
            int orderFlag = Integer.valueOf(map.get("order_flag").toString());
            String tbfield = orderFlag <= 3 ? "ComOrderNo" : "No";
            String no = map.get("No").toString();
            no = orderFlag <= 3 ? no : no.split("_")[1];
            List<LinkedHashMap<String, Object>> orderDetailList = eshoporderdetailMapper.getOrderGoodsList(tbfield, no, String.valueOf(orderFlag));
            // Keys are the adjusted numbers in row order. If two orders share a number, only the
            // later goods list is kept.
            orderDetailMap.put(no, orderDetailList);
        }
        List<Object> orders = new ArrayList<>();
        orders.add(list);
        orders.add(orderDetailMap);
        orders.add(page);
        return orders;
    }

    
    
}
