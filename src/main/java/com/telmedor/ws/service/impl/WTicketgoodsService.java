/*
 * Serves ticket-goods link records. Most methods pass straight through to WTicketgoodsMapper,
 * while the list methods wrap the ticket id and a PagingView into a parameter map. inputGoods
 * reads spreadsheet rows into WTicketgoods objects through ExcelFile. For each row it resolves the
 * supplier number to an id and looks up the goods by goods id and supplier id, then links the
 * goods to the request's ticket unless that pair already exists. It runs in one transaction: the
 * first unknown supplier or goods marks it rollback-only and returns a message, so an empty string
 * means every row was accepted.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WGoodsMapper;
import com.telmedor.ws.data.dao.WSupplierMapper;
import com.telmedor.ws.data.dao.WTicketgoodsMapper;
import com.telmedor.ws.data.dao.impl.BaseMapper;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.data.entity.WSupplier;
import com.telmedor.ws.data.entity.WSupplierExample;
import com.telmedor.ws.data.entity.WTicketgoods;
import com.telmedor.ws.data.entity.WTicketgoodsExample;
import com.telmedor.ws.data.entity.WTicketgoodsKey;
import com.telmedor.ws.service.IWTicketgoodsService;
import com.telmedor.ws.util.ExcelFile;
import com.telmedor.ws.util.PagingView;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.ibatis.annotations.Param;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service(value="ticketgoodsService")
public class WTicketgoodsService implements IWTicketgoodsService {

	@Autowired 
	WTicketgoodsMapper ticketgoodsMapper;
	@Autowired
	ExcelFile excelFile;
	@Autowired 
	WGoodsMapper goodsMapper;
	@Autowired
	BaseMapper baseMapper;
	@Autowired 
	WSupplierMapper supplierMapper;
	
	@Override
	public int countByExample(WTicketgoodsExample example) {
		return ticketgoodsMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(WTicketgoodsKey key) {
		return ticketgoodsMapper.deleteByPrimaryKey(key);
	}

	@Override
	public int insert(WTicketgoods record) {
		return ticketgoodsMapper.insert(record);
	}

	@Override
	public int insertSelective(WTicketgoods record) {
		return ticketgoodsMapper.insertSelective(record);
	}

	@Override
	public List<WTicketgoods> selectByExample(WTicketgoodsExample example) {
		return ticketgoodsMapper.selectByExample(example);
	}

	@Override
	public WTicketgoods selectByPrimaryKey(WTicketgoodsKey key) {
		return ticketgoodsMapper.selectByPrimaryKey(key);
	}

	@Override
	public int updateByPrimaryKeySelective(WTicketgoods record) {
		return ticketgoodsMapper.updateByPrimaryKeySelective(record);
	}	

	@Override
	public int updateByPrimaryKey(WTicketgoods record) {
		return ticketgoodsMapper.updateByPrimaryKey(record);
	}
	
	@Override
	public List<LinkedHashMap<String, Object>> ticketGoodslist(
			@Param("ticketid") String ticketid) {
		return ticketgoodsMapper.ticketGoodslist(ticketid);
	}

	@Override
	public HashMap<String, Object> wTicketgoodslist(String ticketid, int pageno,
			int pagesize) {
		
		// The same PagingView goes into the query map and back out in the result, so the caller
		// gets the paging state the object holds after the query, sorted newest Created first.
		PagingView pv= new PagingView(pageno);

		pv.setPageSize(pagesize);
		pv.setOrderBy(" order by wpd.Created desc ");
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ticketid", ticketid);
		map.put("page", pv);
		
		List<LinkedHashMap<String, Object>> wTicketsgoods=ticketgoodsMapper.wTicketgoodslist(map);
		// The map is reused for the result: the query parameters are cleared and replaced by the
		// rows under "wTicketsgoods" plus the page object.
		map.clear();
		map.put("wTicketsgoods", wTicketsgoods);
		map.put("page", pv);
		return map;
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public String inputGoods(HttpServletRequest request) throws Exception {
		// Keys are the spreadsheet column headers and values are WTicketgoods property names;
		// ExcelToClass uses this map, with the sheet name and class name, to build one object per
		// row.
		HashMap<String, Object> fieldMap=new HashMap<String, Object>();
		fieldMap.put("商品编号", "goodsid");	
		fieldMap.put("供应商编号", "supplierno");
		fieldMap.put("供应商名称", "suppliername");
		String excelFileName = request.getParameter("excelfile");
		List<Object> excelobj=excelFile.ExcelToClass(request,excelFileName,"商品信息","com.telmedor.ws.data.entity.WTicketgoods",fieldMap);				
		Date nDate =new Date();
		
		
		// These two cache the last resolved supplier, so consecutive rows with the same number
		// skip the lookup. For rows S1, S1, S2 only two supplier queries run.
		Integer supplierid=0;
		String supplierno = "";
		for (Object object : excelobj) {
			WTicketgoods dtl=(WTicketgoods)object;
			
			if (dtl.getSupplierno()!=null&&!dtl.getSupplierno().equals(""))
			{
				if (!supplierno.equals(dtl.getSupplierno()))
				{
					WSupplierExample example = new WSupplierExample();
					example.createCriteria().andSuppliernoEqualTo(dtl.getSupplierno());
					List<WSupplier> sups = supplierMapper.selectByExample(example);
					// Stops at the first unknown supplier and returns the message. Rows handled
					// before it are rolled back.
					if (sups.size()<=0)
					{
						TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
						return "供应商编号“"+dtl.getSupplierno()+"”不存在。";
					}
					else 
					{
						// If several suppliers share the number, the first one returned is used.
						supplierid = sups.get(0).getSupplierid();
						supplierno = dtl.getSupplierno();
					}						
				}
			}else
			{
				// A blank supplier resets the cache, so the goods lookup below uses supplier id 0
				// and the next non-blank row is looked up again.
				supplierid = 0;
				supplierno = "";
			}
			
			
			WGoods wGoods=goodsMapper.selectallwgoods(dtl.getGoodsid(), supplierid);
			
			if (wGoods!=null)
			{
				// The ticket id is read from the request for every row. A missing or non-numeric
				// value throws NumberFormatException, which rolls back the whole import under
				// rollbackFor Exception.
				dtl.setTicketid(Long.valueOf(request.getParameter("ticketid")));
				// The goods id is taken from the stored goods record before it forms the key.
				dtl.setGoodsid(wGoods.getGoodsid());
				WTicketgoodsKey key = new WTicketgoodsKey();
				key.setGoodsid(dtl.getGoodsid());
				key.setTicketid(dtl.getTicketid());
				WTicketgoods tg=ticketgoodsMapper.selectByPrimaryKey(key);
				// A ticket-goods pair already present is left unchanged, so re-importing the same
				// sheet adds only the new pairs.
				if (tg==null)
				{
					dtl.setCreated(nDate);
					ticketgoodsMapper.insertSelective(dtl);
				}						
			}else
			{
				TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
				return "商品编号“"+dtl.getGoodsid()+"”不存在。";
			}
			
		}
		// An empty string is the success signal the caller checks for.
		return "";
	}

	
	
	@Override
	public List<HashMap<String, Object>> ticketGoods(String ticketid) {
		// the ticket id is numeric; parse it before it goes into the SQL literal
		long parsedTicketid = Long.parseLong(ticketid == null ? null : ticketid.trim());
		// Each row holds the image path, name, price and code of one goods item linked to the
		// ticket.
		String sql="select b.ImgPath,b.GoodName,b.Price,b.Code from W_TicketGoods a join W_Goods b on a.GoodsID=b.GoodsID where a.TicketID='"+parsedTicketid+"'";
		return baseMapper.sqlStr(sql);
	}
	
	
}
