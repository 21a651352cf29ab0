/*
 * Serves try-on fitting records to callers of IWFittingService, mostly by passing calls straight
 * through to WFittingMapper. The list and detail readers fetch header rows first. They then join
 * the fitting ids into one comma-separated string and fetch the detail rows in a single
 * selectFittingDtlList call. fittinglist also writes while it reads: it sets the appointment flag
 * to 3 on pending reservations whose next day has begun. guideFitting copies a fitting's detail
 * lines into the guide's shopping cart through IWGcartService and sets the fitting's flag to 1,
 * all within one transaction.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WFittingMapper;
import com.telmedor.ws.data.dao.WGcartMapper;
import com.telmedor.ws.data.dao.impl.ProcedureDao;
import com.telmedor.ws.data.entity.WFitting;
import com.telmedor.ws.data.entity.WFittingExample;
import com.telmedor.ws.data.entity.WGcart;
import com.telmedor.ws.data.entity.WGcartExample;
import com.telmedor.ws.service.IWFittingService;
import com.telmedor.ws.service.IWGcartService;
import com.telmedor.ws.util.PagingView;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service("wFitting")
public class WFittingService implements IWFittingService {
	@Autowired
	WFittingMapper wFittingMapper;
	/**
	 * Used by savafittingcart to delete, update and insert cart rows; gcartMapper is used only to
	 * read the employee's existing carts.
	 */
	@Autowired
	IWGcartService iwCartService;
	@Autowired
	WGcartMapper gcartMapper;
	/**
	 * Supplies the primary keys of new cart rows through generateTableID.
	 */
	@Autowired
	ProcedureDao procedureDao;

	@Override
	public int countByExample(WFittingExample example) {
		return wFittingMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(Long fitting) {
		return wFittingMapper.deleteByPrimaryKey(fitting);

	}

	@Override
	public int insert(WFitting record) {
		return wFittingMapper.insert(record);
	}

	@Override
	public int insertSelective(WFitting record) {
		return wFittingMapper.insertSelective(record);
	}

	@Override
	public List<WFitting> selectByExample(WFittingExample example) {
		return wFittingMapper.selectByExample(example);
	}

	@Override
	public WFitting selectByPrimaryKey(Long fitting) {
		return wFittingMapper.selectByPrimaryKey(fitting);
	}

	@Override
	public int updateByPrimaryKeySelective(WFitting record) {
		return wFittingMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WFitting record) {
		return wFittingMapper.updateByPrimaryKey(record);

	}

	@Override
	public HashMap<String, Object> selectFittingList(String vipid, String status, String visit, Boolean isguide,
			String pageNo) {
		// pageNo must parse as an integer or Integer.valueOf throws; the page size is fixed at 5
		// whatever the caller wants.
		PagingView page = new PagingView(Integer.valueOf(pageNo));
		page.setPageSize(5);
		List<LinkedHashMap<String, Object>> fitting;
		// isguide chooses the guide-side query or the member-side query, and both take the same
		// filters and page; it is unboxed here, so it must not be null.
		if (isguide) {
			fitting = wFittingMapper.selectGuideFitting(vipid, status, visit, page);
		} else {
			fitting = wFittingMapper.selectFittingList(vipid, status, visit, page);
		}
		List<LinkedHashMap<String, Object>> fittingdtl = new ArrayList<LinkedHashMap<String, Object>>();
		String fittings = "";
		// Joins the Fitting ids of the current page so that one query returns the detail lines for
		// the whole page; rows 11, 12 and 13 give "11,12,13".
		for (LinkedHashMap<String, Object> fit : fitting) {
			if (!fittings.equals("")) {
				fittings = fittings + ",";
			}
			fittings = fittings + fit.get("Fitting").toString();
		}
		// With no header rows the detail query is skipped, and fittingdtl stays an empty list
		// rather than null.
		if (!fittings.equals("")) {
			fittingdtl = selectFittingDtlList(fittings);
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("fitting", fitting);
		map.put("fittingdtl", fittingdtl);
		map.put("page", page);
		return map;
	}

	@Override
	public HashMap<String, Object> selectFitting(String fitting) {
		HashMap<String, Object> fit = wFittingMapper.selectFitting(fitting);
		// A single id is passed where a comma-joined list is expected, which works as a
		// one-element list.
		List<LinkedHashMap<String, Object>> fittingdtl = selectFittingDtlList(fitting);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("fitting", fit);
		map.put("fittingdtl", fittingdtl);

		return map;
	}

	@Override
	public HashMap<String, Object> fittingdtllist(String fitting) {

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("fitting", fitting);
		List<LinkedHashMap<String, Object>> fittinglist = wFittingMapper.fittingdtllist(map);
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		// Only the first returned row is exposed, under the key fitting.
		map1.put("fitting", fittinglist.get(0));
		return map1;
	}

	@Override
	public HashMap<String, Object> fittinggoodsdtl(String fitting) {

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("fitting", fitting);
		List<LinkedHashMap<String, Object>> fittinggoodsdtl = wFittingMapper.fittinggoodsdtl(map);
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("fittinggoods", fittinggoodsdtl);
		return map1;
	}

	@Override
	public HashMap<String, Object> fittinglist(String conditions, int pageno, int pagesize) throws ParseException {

		PagingView page = new PagingView(pageno);
		page.setPageSize(pagesize);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("conditions", conditions);
		map.put("page", page);
		List<LinkedHashMap<String, Object>> fittinglist = wFittingMapper.fittinglist(map);
		// Each row still in one of the four pending statuses is checked against its reservation
		// date.
		for (LinkedHashMap<String, Object> f : fittinglist) {
			if (f.get("Status").toString().equals("待确认") || f.get("Status").toString().equals("待到店")
					|| f.get("Status").toString().equals("待上门") || f.get("Status").toString().equals("待快递")) {
				// 预约日期的次日已过时，将预约状态置为 3
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				// DateFormat.parse reads only a leading yyyy-MM-dd and ignores trailing text such
				// as a time; a value it cannot parse throws ParseException out of the method.
				Date dt1 = df.parse(f.get("ReserveDate").toString());
				Calendar c = Calendar.getInstance();
				c.setTime(dt1);
				// Midnight of the reserve day plus one day: a reservation on day D is flagged from
				// the start of D+1 onward, so the whole reserve day still counts as on time.
				c.add(Calendar.DAY_OF_MONTH, 1);
				Date reservedate = c.getTime();
				if (reservedate.getTime() < new Date().getTime()) {
					// The entity is reloaded and fully rewritten with updateByPrimaryKey; the row
					// map returned by this call is not changed and still shows the old state.
					WFitting wFitting = wFittingMapper.selectByPrimaryKey(Long.parseLong(f.get("Fitting").toString()));
					wFitting.setAppointmented((byte) 3);
					wFittingMapper.updateByPrimaryKey(wFitting);
				}
			}

		}
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("fittinglist", fittinglist);
		map1.put("page", page);
		return map1;

	}

	@Override
	public List<LinkedHashMap<String, Object>> selectFittingDtlList(String fittings) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("fittings", fittings);
		return wFittingMapper.selectFittingDtlList(map);
	}

	@Override
	public List<LinkedHashMap<String, Object>> getFittingDtl(String fitting) {
		return wFittingMapper.getFittingDtl(fitting);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public String guideFitting(String fitting, String handletype) {
		WFitting fit = this.selectByPrimaryKey(Long.valueOf(fitting));
		if (fit == null) {
			return "试穿单信息有误，请刷新重试";
		}
		// A fitting with no detail lines is rejected with the same message as a missing fitting.
		List<LinkedHashMap<String, Object>> list = this.getFittingDtl(fitting);
		if (list.size() == 0) {
			return "试穿单信息有误，请刷新重试";
		}
		try {
			WGcartExample gExample = new WGcartExample();
			// Existing carts are found by the fitting's employee id, not by member, so every cart
			// row of that guide is affected.
			gExample.createCriteria().andEmployeeidEqualTo(fit.getEmployeeid());
			List<WGcart> gcarts = gcartMapper.selectByExample(gExample);
			savafittingcart(fit, list, gcarts, handletype);
		} catch (Exception ex) {
			// The exception is caught so that a message can be returned, so rollback is requested
			// explicitly; otherwise cart writes made before the failure would commit.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return "加入购物车失败";
		}
		// An empty string signals success to the caller.
		return "";
	}

	/**
	 * 将试穿单明细加入导购的购物车：handletype 为 "1" 时删除已有购物车记录，
	 * 否则将已有记录关联到该试穿单；其余明细新增为购物车记录
	 * 
	 * @param fit
	 *            试穿单
	 * @param list
	 *            试穿单明细
	 * @param gcarts
	 *            导购已有的购物车记录
	 * @param handletype
	 *            处理类型
	 * @throws Exception
	 */
	@Transactional(rollbackFor = Exception.class)
	private void savafittingcart(WFitting fit, List<LinkedHashMap<String, Object>> list, List<WGcart> gcarts,
			String handletype) throws Exception {
		if (list == null || list.size() == 0) {
			return;
		}
		for (WGcart wGcart : gcarts) {
			// With handletype "1", every existing cart row is deleted and all detail lines are
			// inserted fresh below; any other value keeps the rows and re-links them to this
			// fitting's member and id.
			if (handletype.equals("1")) {
				iwCartService.deleteByPrimaryKey(wGcart.getGcartid());
			} else {
				wGcart.setVipid(fit.getVipid());
				wGcart.setFitting(fit.getFitting());
				for (LinkedHashMap<String, Object> map : list) {
					// A cart row matches a detail line only when the color, size and goods ids all
					// agree; the line's price is copied and the line is removed so it is not
					// inserted again. The break right after remove stops the iteration over the
					// changed list.
					if (wGcart.getColorid().equals(map.get("ColorID").toString())
							&& wGcart.getSizeid().equals(map.get("SizeID").toString())
							&& wGcart.getGoodsid().equals(map.get("GoodsID").toString())) {
						wGcart.setPrice(((BigDecimal) map.get("Price")));
						list.remove(map);
						break;
					}
				}
				// Rows with no match are still updated; they keep their old price but are now
				// linked to this fitting.
				iwCartService.updateByPrimaryKey(wGcart);
			}
		}
		// Detail lines left over become new cart rows; three lines with one matched existing row
		// leave two inserts.
		for (LinkedHashMap<String, Object> map : list) {
			WGcart cart = new WGcart();
			cart.setEmployeeid(fit.getEmployeeid());
			cart.setFitting(fit.getFitting());
			cart.setVipid((String) map.get("VIPID"));
			cart.setGoodsid((String) map.get("GoodsID"));
			cart.setColorid((String) map.get("ColorID"));
			cart.setSizeid((String) map.get("SizeID"));
			cart.setPrice(((BigDecimal) map.get("Price")));
			// Each new id comes from procedureDao for table W_Gcart, column GcartID, and is parsed
			// to a Long.
			String id = procedureDao.generateTableID("W_Gcart", "GcartID");
			cart.setGcartid(Long.valueOf(id));
			cart.setQuantity(1);
			cart.setDec(fit.getFittingno());
			iwCartService.insert(cart);
		}
		// Flag 1 is written with a selective update, so only the non-null fields of fit are
		// changed.
		fit.setAppointmented(Byte.valueOf("1"));
		updateByPrimaryKeySelective(fit);
		return;
	}

	/**
	 * 获取导购的试穿收益
	 * 
	 * @param employeeid
	 *            导购ID
	 * @return 收益详情
	 */
	@Override
	public List<LinkedHashMap<String, Object>> getFittingGain(String employeeid) {
		return wFittingMapper.getFittingGain(employeeid);
	}
}
