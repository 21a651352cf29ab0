/*
 * Manages distributor rows tied to members. It offers direct mapper pass-throughs, two
 * self-service application flows that pick a recommender and a department before inserting or
 * updating a row, admin approval, manual add and delete, and ranking and team queries built as SQL
 * text and paged by the mapper. The application flows read and write the HTTP session's "vip"
 * attribute, so later requests see the refreshed member. Status 0 is pending, 1 approved and 2
 * rejected, as the approval checks show. A promotion pass reads configuration items, selects
 * qualifying distributors, updates them in one call and sends notices on separate threads.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WDistributerMapper;
import com.telmedor.ws.data.dao.WVisitorsMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WDistributer;
import com.telmedor.ws.data.entity.WDistributerExample;
import com.telmedor.ws.data.entity.WVisitors;
import com.telmedor.ws.data.entity.WVisitorsExample;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IViptypeService;
import com.telmedor.ws.service.IWDistributerService;
import com.telmedor.ws.service.IWLogsService;
import com.telmedor.ws.util.PagingView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service("wDistributerService")
public class WDistributerService implements IWDistributerService {

	@Autowired
	WDistributerMapper wDistributerMapper;
	@Autowired
	VipMapper vipMapper;
	@Autowired
	VipService vipService;
	@Autowired
	IViptypeService iViptypeService;
	@Autowired
	IEmployeeService iEmployeeService;
	@Autowired
	DepartmentMapper departmentMapper;

	@Autowired
	WConfigMapper wConfigMapper;
	@Autowired
	WechatService wechatService;

	@Autowired
	IWLogsService logsService;

	@Autowired WVisitorsMapper wVisitorsMapper;
	
	/**
	 * This and the next seven methods hand their argument unchanged to the distributor mapper and
	 * return whatever it returns.
	 */
	@Override
	public int countByExample(WDistributerExample example) {
		return wDistributerMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(String vip) {
		return wDistributerMapper.deleteByPrimaryKey(vip);
	}

	@Override
	public int insert(WDistributer record) {
		return wDistributerMapper.insert(record);
	}

	@Override
	public int insertSelective(WDistributer record) {
		return wDistributerMapper.insertSelective(record);
	}

	@Override
	public List<WDistributer> selectByExample(WDistributerExample example) {
		return wDistributerMapper.selectByExample(example);
	}

	@Override
	public WDistributer selectByPrimaryKey(String vip) {
		return wDistributerMapper.selectByPrimaryKey(vip);
	}

	@Override
	public int updateByPrimaryKeySelective(WDistributer record) {
		return wDistributerMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WDistributer record) {
		return wDistributerMapper.updateByPrimaryKey(record);
	}

	/**
	 * Fills in or merges the session member's mobile, resolves a recommender and a department,
	 * then inserts one distributor row. Status "1" and "2" both insert a pending row, and any
	 * other value, null included, inserts an approved row and flags the member. Returns the insert
	 * count, or -1 when the insert throws.
	 */
	@Transactional
	@Override
	public int insertWDistributer(HttpServletRequest request, HttpServletResponse response, String status, String mobile) {
		
		int sum=0;
		
		// Requires a "vip" session attribute; without one, sessionvip is null and the next line
		// throws.
		Vip sessionvip = (Vip) request.getSession().getAttribute("vip");
		// Reloads the member from the database so the mobile check uses stored data rather than
		// the session copy.
		Vip vip = vipService.selectByPrimaryKey(sessionvip.getVipid());
		if (vip.getMobilephone() == null || vip.getMobilephone().equals("") ) {
			//会员没有手机号时，查找此号码的会员做合并
			VipExample example = new VipExample();
			// Only members whose stop flag is false can be merged; when several share the number,
			// the first returned is used.
			example.createCriteria().andMobilephoneEqualTo(mobile).andStopflagEqualTo(false);
			List<Vip> vips = vipService.selectByExample(example);
			if (vips != null && vips.size() > 0) {
				//有手机号为此号码的用户，做合并
				Vip newvip = vips.get(0);

				// The existing member takes over the WeChat identity and becomes the default
				// login, while the session member loses its default-login flag; both are saved.
				newvip.setWxid(vip.getWxid());
				newvip.setLinenickname(vip.getLinenickname());
				newvip.setPhotourl(vip.getPhotourl());
				newvip.setDefaultloginflag(true);
				newvip.setRegisttype((byte)1);
				vip.setDefaultloginflag(false);
				vipService.updateByPrimaryKeySelective(newvip);
				vipService.updateByPrimaryKeySelective(vip);
				Viptype viptype = new Viptype();
				// The session's viptype is replaced with the merged member's type, so later
				// requests price and display by that member.
				viptype = iViptypeService.selectByPrimaryKey(newvip.getViptypeid());
				request.getSession().setAttribute("viptype", viptype);

				//更新导购信息
				EmployeeExample employeeExample = new EmployeeExample();
				// These guide fields are set on the object after it was saved above, so they reach
				// the session copy.
				employeeExample.createCriteria().andVipidEqualTo(newvip.getVipid()).andIsguideEqualTo(true).andStopflagEqualTo(false);
				List<Employee> employees = iEmployeeService.selectByExample(employeeExample);
				if (employees != null && employees.size() > 0) {
					String employeeid = employees.get(0).getEmployeeid();
					newvip.setIsguide(true);
					newvip.setemployeeid(employeeid);
				}

				//会员已是分销商的，把店铺名称存入会话
				WDistributer wDistributer = wDistributerMapper.selectByPrimaryKey(newvip.getVipid());
				if (wDistributer != null) {
					request.getSession().setAttribute("shopname", wDistributer.getShopname());
				}

				request.getSession().setAttribute("vip", newvip);
				// From here on the distributor row is keyed by the merged member's id, not the one
				// that started the request.
				vip = newvip;
			}
			else {
				//无手机号为此号码的用户，则为此用户更新手机号
				vip.setMobilephone(mobile);
				vip.setRegisttype((byte)1);
				vipService.updateByPrimaryKeySelective(vip);
			}
		}

		// The WeChat id comes from the session's "openid" attribute, not from the member record.
		String wxId = (String) request.getSession().getAttribute("openid");
		String vipid = vip.getVipid();
		String recommendervip = request.getParameter("recommendervip");

		// After trimming, a blank recommender, or the text "null" or "undefined" in any case,
		// counts as absent; for example " Undefined " becomes "".
		if (recommendervip == null || "".equals(recommendervip.trim()) || "null".equals(recommendervip.trim().toLowerCase()) || "undefined".equals(recommendervip.trim().toLowerCase())) {
			recommendervip = "";
			//如果没有上级分销商代码，查询最后一次进店记录
			if (wxId != null && !"".equals(wxId.trim()) && !"null".equals(wxId.trim().toLowerCase()) && !"undefined".equals(wxId.trim().toLowerCase())) {
				WVisitorsExample example = new WVisitorsExample();
				// Takes the newest visit with a non-empty distribute id, ordered by VisitorDate
				// descending, and uses that id as the recommender.
				example.createCriteria().andWxidEqualTo(wxId).andDistributeidNotEqualTo("").andDistributeidIsNotNull();
				example.setOrderByClause(" VisitorDate desc");
				List<WVisitors> list = wVisitorsMapper.selectByExample(example);
				if (list != null && list.size() > 0) {
					recommendervip = list.get(0).getDistributeid();
				}
			}
		}
		
		WDistributer wDistributer = new WDistributer();
		wDistributer.setVip(vipid);
		wDistributer.setWxid(wxId);
		// A member cannot recommend itself, and the recommender is stored only when an approved
		// (status 1) row exists for it.
		if (!recommendervip.equals(vipid)) {
			WDistributerExample wDistributerExample = new WDistributerExample();
			wDistributerExample.createCriteria().andVipEqualTo(recommendervip).andStatusEqualTo((byte)1);
			List<WDistributer> distributerslist= wDistributerMapper.selectByExample(wDistributerExample);
			if (distributerslist.size() > 0) {
				wDistributer.setRecommendervip(recommendervip);
			}
		}
		
		if ("1".equals(status)) {
			 //申请
			wDistributer.setStatus((byte)0);
			request.getSession().setAttribute("vip",vip);
		}else if("2".equals(status)){
			//前端传递过来的审核修改后的状态
			wDistributer.setStatus((byte)0);
			request.getSession().setAttribute("vip",vip);
		} else {
			// Immediate approval: the confirmed time is set and the member is flagged through a
			// full-row update.
			wDistributer.setStatus((byte)1);
			wDistributer.setConfirmed(new Date());
			vip.setIsdistribute(true);
			vipMapper.updateByPrimaryKey(vip);
			request.getSession().setAttribute("vip",vip);
		}
		
		wDistributer.setCreated(new Date());


		//有上级分销商时用其所属门店，否则用会员的所属门店
    	if (recommendervip != null && !recommendervip.equals("") ) {
			WDistributer recomDistributer = wDistributerMapper.selectByPrimaryKey(recommendervip);
			if (recomDistributer != null ) {
				wDistributer.setDepartmentid(recomDistributer.getDepartmentid());
			} else {
				wDistributer.setDepartmentid(vip.getDepartmentid());
			}
		} 
		else {
			wDistributer.setDepartmentid(vip.getDepartmentid());
		}

		// On insert failure the transaction is marked rollback-only, so the member updates made
		// earlier in this call are undone too.
		try {
			sum= wDistributerMapper.insertSelective(wDistributer);
		} catch (Exception e) {
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			sum = -1;
		}
		return sum;
	}


	/**
	 * Updates the member's existing distributor row or inserts a new one. Status 1 approves it and
	 * flags the member, and any other value leaves it pending. Any exception rolls back the whole
	 * call. Returns the mapper's row count.
	 */
	@Transactional(rollbackFor =  Exception.class)
	@Override
	public int applydistribution(HttpServletRequest request, int status, String recommenderid, String shopname) {
		int result = 0;
		Vip vip = (Vip) request.getSession().getAttribute("vip");

		// Reloads the member by the session id so the stored department and wxid are current.
		vip = vipMapper.selectByPrimaryKey(vip.getVipid());
		WDistributerExample example = new WDistributerExample();
		example.createCriteria().andVipEqualTo(vip.getVipid());
		List<WDistributer> list = wDistributerMapper.selectByExample(example);
		if (list.size() > 0) {
			// The shop name is always overwritten; the recommender is filled only when none is
			// stored, it is not the member itself, and it has an approved row.
			WDistributer wDistributer = list.get(0);
			wDistributer.setShopname(shopname);
			//原来没有上级分销商且本次选择了有效的上级分销商，就更新
			if ((wDistributer.getRecommendervip()==null || "".equals(wDistributer.getRecommendervip())) && recommenderid != null && !"".equals(recommenderid) && !recommenderid.equals(vip.getVipid())) {
				WDistributerExample wDistributerExample = new WDistributerExample();
				wDistributerExample.createCriteria().andVipEqualTo(recommenderid).andStatusEqualTo((byte)1);
				List<WDistributer> distributerslist= wDistributerMapper.selectByExample(wDistributerExample);
				if (distributerslist.size() > 0) {
					wDistributer.setRecommendervip(recommenderid);
				}
			}

			//上级分销商的所属门店，如果上级分销商存在并且是正常状态，就用它的所属门店，如果上级分销商不存在或不是正常状态，就用会员的所属门店
			if (recommenderid != null && !"".equals(recommenderid) ) {
				WDistributerExample wDistributerExample = new WDistributerExample();
				wDistributerExample.createCriteria().andVipEqualTo(recommenderid).andStatusEqualTo((byte)1);
				List<WDistributer> distributerslist= wDistributerMapper.selectByExample(wDistributerExample);
				if (distributerslist != null && distributerslist.size() > 0) {
					wDistributer.setDepartmentid(distributerslist.get(0).getDepartmentid());
				}
				else {
					wDistributer.setDepartmentid(vip.getDepartmentid());
				}
			}
			else {
				wDistributer.setDepartmentid(vip.getDepartmentid());
			}

			// Status 1 approves the row and flags the member; any other value sets the row back to
			// 0, whatever it was before.
			if (status == 1) {
				wDistributer.setStatus((byte)1);
				wDistributer.setConfirmed(new Date());
				vip.setIsdistribute(true);
				vipMapper.updateByPrimaryKey(vip);
				request.getSession().setAttribute("vip",vip);
			}
			else
				wDistributer.setStatus((byte)0);
			// The selective update writes only non-null fields, so a stored recommender stays when
			// none was chosen this time.
			result = wDistributerMapper.updateByPrimaryKeySelective(wDistributer);
		} else {
			// No row yet: a new one is built with the creation time and the member's own wxid.
			WDistributer wDistributer = new WDistributer();
			wDistributer.setCreated(new Date());
			wDistributer.setVip(vip.getVipid());
			wDistributer.setWxid(vip.getWxid());
			wDistributer.setShopname(shopname);
			if (recommenderid != null && !"".equals(recommenderid) && !recommenderid.equals(vip.getVipid())) {
				WDistributerExample wDistributerExample = new WDistributerExample();
				wDistributerExample.createCriteria().andVipEqualTo(recommenderid).andStatusEqualTo((byte)1);
				List<WDistributer> distributerslist= wDistributerMapper.selectByExample(wDistributerExample);
				if (distributerslist.size() > 0) {
					wDistributer.setRecommendervip(recommenderid);
				}
			}

			//上级分销商的所属门店，如果上级分销商存在并且是正常状态，就用它的所属门店，如果上级分销商不存在或不是正常状态，就用会员的所属门店
			if (recommenderid != null && !"".equals(recommenderid) ) {
				WDistributerExample wDistributerExample = new WDistributerExample();
				wDistributerExample.createCriteria().andVipEqualTo(recommenderid).andStatusEqualTo((byte)1);
				List<WDistributer> distributerslist= wDistributerMapper.selectByExample(wDistributerExample);
				if (distributerslist != null && distributerslist.size() > 0) {
					wDistributer.setDepartmentid(distributerslist.get(0).getDepartmentid());
				}
				else {
					wDistributer.setDepartmentid(vip.getDepartmentid());
				}
			}
			else {
				wDistributer.setDepartmentid(vip.getDepartmentid());
			}

			if (status == 1) {
				wDistributer.setStatus((byte)1);
				wDistributer.setConfirmed(new Date());
				
				// Falls back to the member's department when the approved recommender's row
				// carries no department.
				if(wDistributer.getDepartmentid() == null || "".equals(wDistributer.getDepartmentid())){
					wDistributer.setDepartmentid(vip.getDepartmentid());
				}
				
				// The row is inserted before the member is flagged; both sit in the same
				// transaction.
				result = wDistributerMapper.insertSelective(wDistributer);
				vip.setIsdistribute(true);
				vipMapper.updateByPrimaryKey(vip);
				request.getSession().setAttribute("vip",vip);
			}
			else {
				
				if(wDistributer.getDepartmentid() == null || "".equals(wDistributer.getDepartmentid())){
					wDistributer.setDepartmentid(vip.getDepartmentid());
				}
				
				wDistributer.setStatus((byte)0);
				result = wDistributerMapper.insertSelective(wDistributer);
			}
		}

		//发送上级分销商待需过程通知
		if (recommenderid != null && !"".equals(recommenderid))
			send_template(vip, recommenderid);
		
		return result;
	}

	//发送上级分销商待需过程通知
	public void send_template(Vip vip, String recommenderid) {
		try {
			WDistributerExample wDistributerExample = new WDistributerExample();
			wDistributerExample.createCriteria().andVipEqualTo(recommenderid).andStatusEqualTo((byte)1);
			List<WDistributer> distributerslist = wDistributerMapper.selectByExample(wDistributerExample);
			if (distributerslist != null && distributerslist.size() > 0 ) {
				//查询上级分销商，并发送模板消息
				Vip vip2 = vipMapper.selectByPrimaryKey(distributerslist.get(0).getVip());
				if (vip2 != null && vip2.getWxid() != null && !"".equals(vip2.getWxid())) {
					int status =1;
					// Config item 49 with value "2" selects the first reminder; a missing item, a
					// null value or any other value selects the second.
					WConfig wConfig = wConfigMapper.selectByPrimaryKey((short)49);
					if(wConfig != null && wConfig.getItemvalue()!=null
							&& "2".equals(wConfig.getItemvalue())) {
						status = 0;
					}
					SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String date = time.format(new Date());

					if (status == 0) {
						wechatService.subordinate_remind_one(vip2.getWxid(), vip2.getVip(), vip.getVip(), vip.getMobilephone(), date);
					}
					else {
						wechatService.subordinate_remind_two(vip2.getWxid(), vip2.getVip(), vip.getVip(), vip.getMobilephone(), date);
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses pageNo and type with Integer.valueOf, so non-numeric input throws
	 * NumberFormatException. The page size is fixed at 20. The map is cleared after the query, so
	 * the result holds only "distribute" and "page".
	 */
	public HashMap<String,Object> selectMyTeam(String vipid,String type,String pageNo){
		PagingView page = new PagingView(Integer.valueOf(pageNo));
		page.setPageSize(20);		
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("vipid", vipid);
		map.put("status", Integer.valueOf(type));
		map.put("page", page);
		List<LinkedHashMap<String, Object>> distribute= wDistributerMapper.selectMyTeam(map);
		map.clear();
		map.put("distribute", distribute);
		map.put("page", page);
		return map;
	}


	//把值中的单引号成对转义，以便放进SQL字符串常量
	private static String escapeSql(String value) {
		// Doubles each single quote, so O'Neil becomes O''Neil; null stays null and then appears
		// as the text null once concatenated.
		return value == null ? null : value.replace("'", "''");
	}


	/*
	 * 个人分销商销售排行榜
	 * **/
	@Override
	public Map<String, Object> wdistributerSalesRanking(String queryStr,int pageNo, int pageSize) {
		// Dense-ranks approved distributors by TotalSale, so totals of 500, 500 and 300 get ranks
		// 1, 1 and 2. queryStr is appended after the alias t, so it filters rows that are already
		// ranked and each kept row keeps its overall rank.
		String sql = "select t.* from (select dense_Rank() over(order by w.TotalSale desc) as ID,"
				+ "v.VIPID,v.VIP,w.RecommenderVIP,"
				+ "convert(decimal(10,2),w.TotalSale) TotalSale "
				+ "from W_Distributer w (nolock) "
				+ "join VIP v (nolock) on w.VIP=v.VIPID "
				+ "where w.Status=1) t "+queryStr;
		PagingView pv = new PagingView(pageNo);
		pv.setPageSize(pageSize);
		// Sorting by rank and then VIP gives tied ranks a fixed order across pages.
		pv.setOrderBy(" order by ID ASC,VIP ASC");

		Map<String, Object> map = new HashMap<String, Object>();
		List<LinkedHashMap<String, Object>> list = wDistributerMapper.wdistributerSalesRanking(pv,sql);
		map.put("pv",pv);
		map.put("list",list);
		return map;
	}


	/*
	 * 个人分销商销售排行榜
	 * **/
	@Override
	public Map<String, Object> wdistributerSalesRanking2(String queryStr,int pageNo, int pageSize) {
		// Here queryStr sits inside the derived table, before the ranking, so ranks are computed
		// only among the rows it keeps. It must be empty or start with a where clause, and there
		// is no built-in status filter.
		String sql = "select t.* from (select dense_Rank() over(order by w.TotalSale desc) as ID,"
				+ "v.VIPID,v.VIP,w.RecommenderVIP,"
				+ "convert(decimal(10,2),w.TotalSale) TotalSale "
				+ "from W_Distributer w (nolock) "
				+ "join VIP v (nolock) on w.VIP=v.VIPID "
				+ ""+queryStr+") t ";
		PagingView pv = new PagingView(pageNo);
		pv.setPageSize(pageSize);
		pv.setOrderBy(" order by ID ASC,VIP ASC");

		Map<String, Object> map = new HashMap<String, Object>();
		List<LinkedHashMap<String, Object>> list = wDistributerMapper.wdistributerSalesRanking(pv,sql);
		map.put("pv",pv);
		map.put("list",list);
		return map;
	}


	/*
	 * 个人分销商销售排行榜
	 * **/
	@Override
	public Map<String, Object> wdistributerSalesRanking3(String queryStr,int pageNo, int pageSize,String begindate) {
		// Sales are counted from orders paid between begindate and now, net of returns, as
		// (Quantity - ReturnQty) * UnitPrice summed per DistributeCode. For example, 3 sold, 1
		// returned at 10 gives 20. The left join gives distributors without orders a total of 0.
		String sql = "select t.* from (select dense_Rank() over(order by isnull(ww.Amt,0) desc) as ID,"
				+ "v.VIPID,v.VIP,"
				+ "convert(decimal(10,2),isnull(ww.Amt,0)) TotalSale "
				+ "from W_Distributer as w (nolock)  "
				+ "inner join VIP as v (nolock) on w.VIP=v.VIPID "
				+ "left join  "
				+ "(  "
				+ "select d.DistributeCode,SUM(d.TolAmt) as Amt from "
				+ "(  "
				+ "select a.DistributeCode,(b.Quantity-b.ReturnQty)*b.UnitPrice as TolAmt from EShopOrder as a (nolock)  "
				+ "inner join EShopOrderDetail as b (nolock) on a.EShopOrderID=b.EShopOrderID "
				+ "where a.pay_time>='"+escapeSql(begindate)+"' and a.pay_time<=GETDATE() "
				+ ") as d group by d.DistributeCode "
				+ ") as ww on w.VIP=ww.DistributeCode "
				+ "where w.Status=1) t"
				+ " "+queryStr;
		PagingView pv = new PagingView(pageNo);
		pv.setPageSize(pageSize);
		pv.setOrderBy(" order by ID ASC,VIP ASC");

		Map<String, Object> map = new HashMap<String, Object>();
		List<LinkedHashMap<String, Object>> list = wDistributerMapper.wdistributerSalesRanking(pv,sql);
		map.put("pv",pv);
		map.put("list",list);
		return map;
	}


	/*
	 * 个人分销商销售排行榜
	 * **/
	@Override
	public Map<String, Object> wdistributerSalesRanking4(String queryStr,int pageNo, int pageSize,String begindate) {
		// Same totals as the previous ranking, but queryStr goes inside the derived table, so it
		// filters before ranking and no status filter is built in.
		String sql = "select t.* from (select dense_Rank() over(order by isnull(ww.Amt,0) desc) as ID,"
				+ "v.VIPID,v.VIP,"
				+ "convert(decimal(10,2),isnull(ww.Amt,0)) TotalSale "
				+ "from W_Distributer as w (nolock)  "
				+ "inner join VIP as v (nolock) on w.VIP=v.VIPID "
				+ "left join  "
				+ "(  "
				+ "select d.DistributeCode,SUM(d.TolAmt) as Amt from "
				+ "(  "
				+ "select a.DistributeCode,(b.Quantity-b.ReturnQty)*b.UnitPrice as TolAmt from EShopOrder as a (nolock)  "
				+ "inner join EShopOrderDetail as b (nolock) on a.EShopOrderID=b.EShopOrderID "
				+ "where a.pay_time>='"+escapeSql(begindate)+"' and a.pay_time<=GETDATE() "
				+ ") as d group by d.DistributeCode "
				+ ") as ww on w.VIP=ww.DistributeCode "
				+ ""+queryStr+") t";
		PagingView pv = new PagingView(pageNo);
		pv.setPageSize(pageSize);
		pv.setOrderBy(" order by ID ASC,VIP ASC");

		Map<String, Object> map = new HashMap<String, Object>();
		List<LinkedHashMap<String, Object>> list = wDistributerMapper.wdistributerSalesRanking(pv,sql);
		map.put("pv",pv);
		map.put("list",list);
		return map;
	}
	
	
	@Override
	public Map<String, Object> wdistributerSalesRanking5(Boolean amtflag,int pageNo, int pageSize,String vipid) {
		// Ranks goods sold in orders with order_flag above 3 that belong to the member or to
		// members it directly recommended. amtflag picks net amount or net quantity both for the
		// rank and for the above-zero filter, and a null amtflag throws when unboxed. Amounts 100,
		// 80 and 80 rank 1, 2 and 2.
		String sql = "select t.* from (";
		if(amtflag){
			sql+="select dense_Rank() over(order by tb.Amt desc) as ID";
		}else{
			sql+="select dense_Rank() over(order by tb.Qty desc) as ID";
		}
		sql+=",tb.* from (select a.GoodsID,c.Code,sum((a.Quantity-a.ReturnQty)*a.UnitPrice) as Amt,SUM(a.Quantity-a.ReturnQty) as Qty from EShopOrderDetail a (nolock) "+
				 "inner join  EShopOrder b (nolock) on a.EShopOrderID=b.EShopOrderID " + 
				 "inner join W_Goods c (nolock) on a.GoodsID=c.GoodsID "+
				 "where b.order_flag>3 and (b.vipid='"+escapeSql(vipid)+"' "+ 
				 "or b.vipid in (select vipid from W_Distributer where RecommenderVIP='"+escapeSql(vipid)+"')) "+
				 "group by a.GoodsID,c.Code ) as tb ";
		if(amtflag){
			sql+="where tb.Amt>0";
		}else{
			sql+="where tb.Qty>0";
		}
		sql+=") t ";
		
		PagingView pv = new PagingView(pageNo);
		pv.setPageSize(pageSize);
		// Ties are ordered by goods Code so paging stays stable.
		pv.setOrderBy(" order by ID ASC,Code ASC");

		Map<String, Object> map = new HashMap<String, Object>();
		List<LinkedHashMap<String, Object>> list = wDistributerMapper.wdistributerSalesRanking(pv,sql);
		map.put("pv",pv);
		map.put("list",list);
		return map;
	}
	
	@Override
	public Map<String, Object> wdistributerSalesRanking6(Boolean amtflag,int pageNo, int pageSize,String vipid,String time) {
		String sql = "select t.* from (";
		if(amtflag){
			sql+="select dense_Rank() over(order by tb.Amt desc) as ID";
		}else{
			sql+="select dense_Rank() over(order by tb.Qty desc) as ID";
		}
		sql+=",tb.* from (select a.GoodsID,c.Code,sum((a.Quantity-a.ReturnQty)*a.UnitPrice) as Amt,SUM(a.Quantity-a.ReturnQty) as Qty from EShopOrderDetail a (nolock) "+
				 "inner join  EShopOrder b (nolock) on a.EShopOrderID=b.EShopOrderID " + 
				 "inner join W_Goods c (nolock) on a.GoodsID=c.GoodsID "+
				 "where b.order_flag>3 and (b.vipid='"+escapeSql(vipid)+"' "+ 
				 "or b.vipid in (select vipid from W_Distributer where RecommenderVIP='"+escapeSql(vipid)+"')) "+
				 " and b.pay_time>='"+escapeSql(time)+"' and b.pay_time<=GETDATE() "+
				 "group by a.GoodsID,c.Code ) as tb ";
		if(amtflag){
			sql+="where tb.Amt>0";
		}else{
			sql+="where tb.Qty>0";
		}
		sql+=") t ";
		
		PagingView pv = new PagingView(pageNo);
		pv.setPageSize(pageSize);
		pv.setOrderBy(" order by ID ASC,Code ASC");

		Map<String, Object> map = new HashMap<String, Object>();
		List<LinkedHashMap<String, Object>> list = wDistributerMapper.wdistributerSalesRanking(pv,sql);
		map.put("pv",pv);
		map.put("list",list);
		return map;
	}

	
	//选择团队
	public HashMap<String,Object> selectCorpTeam(String conditions, int pageno, int pagesize){
		PagingView page = new PagingView(pageno);
		page.setPageSize(pagesize);		
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("conditions", conditions);
		map.put("page", page);
		List<LinkedHashMap<String, Object>> distribute= wDistributerMapper.selectCorpTeam(map);
		HashMap<String,Object> map1 = new HashMap<String,Object>();
		map1.put("distribute", distribute);
		map1.put("page", page);
		return map1;
	}
	
	/**
	 * handletype "1" approves and "2" rejects, and only a pending row changes. Every failure,
	 * including the rule messages thrown here, is caught below and returned as the result text, so
	 * nothing propagates despite the throws clause. An exception without a message returns null.
	 */
	public String handle(String vipid,String handletype) throws Exception{
		try {
			WDistributer distributer= wDistributerMapper.selectByPrimaryKey(vipid);
			if(distributer==null){
				throw new Exception("会员信息有误");
			}
			if(handletype.equals("1")){
				// getStatus is a Byte; a null status throws when unboxed and ends in the catch
				// below.
				if(distributer.getStatus()==1){
					throw new Exception("已经同意的分销商，不能重复操作");
				}
				if(distributer.getStatus()==2){
					throw new Exception("已经拒绝的分销商，不能再同意");
				}
				if(distributer.getStatus()==0){
					// The status is saved before the notice is sent, and notice failures are
					// ignored, so the confirm result is still returned.
					String result = confirm(distributer,handletype);
					//同意
					try {
						//发送审核成功模板消息
						if (vipid != null && !"".equals(vipid)) {
							Vip vip = vipMapper.selectByPrimaryKey(vipid);
							if (vip != null && vip.getWxid() != null && !"".equals(vip.getWxid())) {
								wechatService.ShopResultTemplate(vip.getVip(), vip.getWxid(), "success");
							}
						}
						
					} catch (Exception e) {
						
					}
				
					return result;
				}
				// A status other than 0, 1 or 2 returns an empty string.
				return "";
			}
			else if(handletype.equals("2")){
				if(distributer.getStatus()==2){
					throw new Exception("已经拒绝的分销商，不能重复操作");
				}
				if(distributer.getStatus()==1){
					throw new Exception("已经同意的分销商，不能拒绝");
				}
				if(distributer.getStatus()==0){
					confirm(distributer,handletype);
					try {
						//拒绝权限发送该模版给相应分销商
						if (vipid != null && !"".equals(vipid)) {
							Vip vip = vipMapper.selectByPrimaryKey(vipid);
							if (vip != null && vip.getWxid() != null && !"".equals(vip.getWxid())) {
								wechatService.ShopResultTemplate(vip.getVip(), vip.getWxid(), "reject");
							}
						}
					} catch (Exception e) {}
					return "已拒绝";
				}
				return "";
			}
			return "";
		} catch (Exception e) {
			
			return e.getMessage();
		}
	}
	
	
	@Transactional(rollbackFor = Exception.class)
	private String confirm(WDistributer distributer,String handletype){
		Vip vip= vipMapper.selectByPrimaryKey(distributer.getVip());
		vip.setIsdistribute(handletype.equals("1")?true:false);
		vipMapper.updateByPrimaryKeySelective(vip);
		distributer.setConfirmed(new Date());
		distributer.setStatus(Byte.valueOf(handletype));
		wDistributerMapper.updateByPrimaryKeySelective(distributer);

		return handletype.equals("1")?"已同意":"已拒绝";
		
	}
	
	
	@Transactional(rollbackFor = Exception.class)
	@Override
	public String adddistribute(String vipcode,String deptid) {
		
		String msg="";
		
		VipExample example = new VipExample();
		example.createCriteria().andMobilephoneEqualTo(vipcode);
		List<Vip> vips = vipMapper.selectByExample(example);
		if(vips.size()==0){
			return "会员手机号："+vipcode+"，不存在。";
		}
		Vip vip = vips.get(0);
		
		WDistributer distributer = wDistributerMapper.selectByPrimaryKey(vip.getVipid());
		if(distributer!=null){
			return "会员手机号为（"+vipcode+"）的会员已经是分销商了。";
		}
		
		//判断部门
		Department department= departmentMapper.selectByPrimaryKey(deptid);
		if(department==null){
			return "所属部门不存在。";
		}
		
		WDistributer newdistributer = new WDistributer();
		newdistributer.setVip(vip.getVipid());
		newdistributer.setDepartmentid(deptid);
		newdistributer.setShopname(department.getDepartment());
		newdistributer.setCreated(new Date());
		newdistributer.setStatus(Byte.valueOf("1"));
		newdistributer.setConfirmed(new Date());
		wDistributerMapper.insertSelective(newdistributer);
		
		vip.setIsdistribute(true);
		vipMapper.updateByPrimaryKeySelective(vip);

		return msg;
	}




	@Transactional(rollbackFor = Exception.class)
	@Override
	public String deldistribute(String vipid) {
		String msg="";
		
		WDistributerExample example = new WDistributerExample();
		example.createCriteria().andRecommendervipEqualTo(vipid);
		List<WDistributer> subdistributers= wDistributerMapper.selectByExample(example);
		if(subdistributers.size()>0){
			return "已经有下级分销商了，不能删除。";
		}
		
		WDistributer wDistributer = wDistributerMapper.selectByPrimaryKey(vipid);
		if(wDistributer==null){
			return "分销商数据有误，请刷新重试。";
		}
		
		if(wDistributer.getTatalrebate().doubleValue()>0.0){
			return "已产生返利的分销商不能删除。";
		}
		
		wDistributerMapper.deleteByPrimaryKey(vipid);
		// 清空状态信息
		Vip vip = new Vip();
		vip.setVipid(vipid);
		vip.setIsdistribute(false);
		vipMapper.updateByPrimaryKeySelective(vip);


		return msg;
	}
	
	/**
	 * Same mapper query as selectCorpTeam, but the map carries no page entry.
	 */
	public List<LinkedHashMap<String, Object>> outputDistribute(String conditions) {
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("conditions", conditions);
		return wDistributerMapper.selectCorpTeam(map);
	}


	
	
	
	//处理分销商晋级
	public void autoRiseDistribute() throws ParseException
	{
		//取配置信息，如果分销商晋升未开启就不进行以下操作
		WConfig config =  wConfigMapper.selectByPrimaryKey((short)150);
		// A missing config item 150 ends quietly; promotion runs only when its trimmed value is
		// "1", and a null value throws.
		if(config==null){
			return;
		}
		if(config.getItemvalue().trim().equals("1")){
			//读取目标，读取订单自动收货时间、售后申请退货时间

			WConfig recconf =  wConfigMapper.selectByPrimaryKey((short)52);
			Date currdate = new Date();
			// Each of the three required items (auto-receipt days, return-request days, monthly
			// target) writes a level-3 log and stops when missing or empty; a non-numeric day
			// count throws NumberFormatException.
			if(recconf==null || recconf.getItemvalue().equals("")){
				logsService.insert(currdate, (byte) 3, null, "系统", null, "分销商晋升", null,"", "没有设置“订单自动收货时间”，分销商自动升级失败。");
				return;
			}
			int receDates = Integer.valueOf(recconf.getItemvalue());
			
			WConfig retconf =  wConfigMapper.selectByPrimaryKey((short)59);
			if(retconf==null || retconf.getItemvalue().equals("")){
				logsService.insert(currdate, (byte) 3, null, "系统", null, "分销商晋升", null,"", "没有设置“订单申请退货时间”，分销商自动升级失败。");
				return;
			}
			int retDates = Integer.valueOf(retconf.getItemvalue());
			
			WConfig targetconf =  wConfigMapper.selectByPrimaryKey((short)62);
			if(targetconf==null || targetconf.getItemvalue().equals("")){
				logsService.insert(currdate, (byte) 3, null, "系统", null, "分销商晋升", null,"", "没有设置“分销商月销售目标”，分销商自动升级失败。");
				return;
			}
			String target = targetconf.getItemvalue();
		
			//现在日期（yyyyMMdd）减去receDates+retDates为开始日期
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			// Formatting and parsing with yyyyMMdd drops the time of day; the window start is then
			// today minus receDates plus retDates days, so 7 and 7 give a date 14 days back,
			// formatted yyyy-MM-dd.
			String str = sdf.format(currdate);
			Date dt = sdf.parse(str);
			
			Calendar cacaldate = Calendar.getInstance();
			cacaldate.setTime(dt);
			cacaldate.add(Calendar.DAY_OF_YEAR, (receDates+retDates)*-1);
			
			Date dt1 = cacaldate.getTime();
			sdf = new SimpleDateFormat("yyyy-MM-dd");
			str = sdf.format(dt1);
			
			//一次查出满足条件的用户
			HashMap<String,Object> map = new HashMap<String,Object>();
			map.put("sdate", str);
			map.put("realsale", target);
			
			// The mapper receives the start date and the target as text and returns the qualifying
			// rows.
			List<LinkedHashMap<String, Object>>  distributes = wDistributerMapper.selectRise(map);
			
			//批量更新他们的用户，一次SQL更新多条记录
			String logs = "";
			List<String> dbs = new ArrayList<String>();
			List<String> loglines = new ArrayList<String>();
				
			// Each row must carry non-null VIPID, VIP and MobilePhone, because toString is called
			// on them. Entries are joined with "/", and when adding one would push the text past
			// 100 characters, the current line is closed and a new one starts with the prefix.
			for (LinkedHashMap<String, Object> bt : distributes) 
			{
				dbs.add(bt.get("VIPID").toString());
				if((logs+bt.get("VIP").toString()+bt.get("MobilePhone").toString()+"/").length()>100)
				{
					loglines.add(logs);
					logs = "";
				}
				if(logs.equals("")){
					logs = "分销商达标自动升级为一级分销商：";
				}else{
					logs += "/";
				}			
				logs +=(bt.get("VIP").toString()+bt.get("MobilePhone").toString());
			}
			if(dbs!=null && dbs.size()>0 )
			{
				//一次SQL批量更新分销商，修改时间为执行时间
				sdf = new SimpleDateFormat("yyyy-MM-dd");
				str = sdf.format(currdate);
				
				// All qualifying distributors are updated in one mapper call stamped with today's
				// date.
				wDistributerMapper.riseDistribute(dbs,str);
				//逐一执行发送晋级成功模板消息到会员个人
				for (LinkedHashMap<String, Object> bt : distributes) {
					try {
						sendThread sThread = new sendThread();
						sThread.setVipname(bt.get("VIP").toString());
						sThread.setWxid(bt.get("wxId").toString());
						sThread.setTime(str);
						Thread t = new Thread(sThread);
						t.start();
					} catch (Exception e) {
					}
				}
			}
			//循环插入更新日志，每100字一条
			if(!logs.equals("")){
				// The last, partly filled line is kept, then each line becomes its own level-3 log
				// entry.
				loglines.add(logs);
			}
			if(loglines!=null && loglines.size()>0){
				for(String log:loglines){
					logsService.insert(currdate, (byte) 3, null, "系统", null, "分销商晋升", null,"", log);				
				}				
			}
		}//end if 总开关。
	}
	
	//发送线程
	public class sendThread implements Runnable  { 
    	private String vipname;
    	private String wxid;
    	private String time;
    	public void run()  { 
    		wechatService.riseDistributeNews(vipname, wxid, time);
    	}
		public String getVipname() {
			return vipname;
		}
		public void setVipname(String vipname) {
			this.vipname = vipname;
		}
		public String getWxid() {
			return wxid;
		}
		public void setWxid(String wxid) {
			this.wxid = wxid;
		}
		public String getTime() {
			return time;
		}
		public void setTime(String time) {
			this.time = time;
		}
	}

}
