/*
 * Lists a member's VIP type changes, newest first, for paged display. The SQL Server query is
 * built as text, joined twice to VIPType for the old and new type and grade, and passed with the
 * PagingView to the mapper. The page and the rows come back in one map under "pv" and "list".
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WViptypehistoryMapper;
import com.telmedor.ws.service.IWVipTypeHistoryService;
import com.telmedor.ws.util.PagingView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**调整等级变化记录
 */
@Service("WVipTypeHistoryService")
public class WVipTypeHistoryService  implements IWVipTypeHistoryService{
	@Autowired
	WViptypehistoryMapper wViptypehistoryMapper;
	/**
	 * 调整等级变化记录
	 * @param vipid
	 * @param page
	 */
	@Override
	public Map<String, Object> vipchangelist(String vipid ,PagingView page) {
		
		Map<String, Object> map = new HashMap<String, Object>();
		// Ordering is set on the PagingView rather than in the SQL text, and the same page object
		// is returned under "pv".
		page.setOrderBy(" order by a.ChangeDate desc");
		// 转义单引号，防止拼接SQL注入
		String safeVipid = vipid == null ? null : vipid.replace("'", "''");
		// CONVERT style 121 truncated to 10 characters gives yyyy-mm-dd, and style 108 gives
		// hh:mi:ss, joined by <br/> for a two-line ChangeTime. The inner joins drop history rows
		// whose old or new type id has no VIPType row.
		String sql = "select a.*,CONVERT(varchar(10),a.ChangeDate, 121) + '<br/>'+ CONVERT(varchar(10),a.ChangeDate, 108) AS ChangeTime," +
				"b.VIPType as OldVIPType,b.Grade as OldGrade," +
				"c.VIPType as NewVIPType,c.Grade as NewGrade from W_VipTypeHistory as a (nolock)" +
				" inner join VIPType as b (nolock) on a.OldVIPTypeID=b.VIPTypeID " +
				"inner join VIPType as c (nolock) on a.NewVIPTypeID=c.VIPTypeID " +
				"where a.VipID='"+safeVipid+"'";
		List<LinkedHashMap<String, Object>> list = wViptypehistoryMapper.vipchangelist(page, sql);
		map.put("pv", page);
		map.put("list", list);
		return map;
	}

}
