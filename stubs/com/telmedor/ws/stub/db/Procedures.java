/*
 * Part of the SQL Server stand-in (see StandInDriver): the database's stored procedures and the
 * function dbo.fx_GetVipPoint, as Java working on the stand-in's tables. A procedure takes the H2
 * connection and its parameters in call order; it writes its OUT / INOUT parameters back into the
 * array and returns its result rows, or null. The fx_ ones belong to the Regent ERP database
 * (CustomerVIP with its point ledger, TokenCoil coupons and members' sales, see db/schema.sql).
 */
package com.telmedor.ws.stub.db;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.h2.tools.SimpleResultSet;

public class Procedures {

	static void register(Statement s) throws SQLException {
		s.execute("CREATE ALIAS IF NOT EXISTS fx_GetVipPoint FOR \"" + Procedures.class.getName() + ".fxGetVipPoint\"");
	}

	/** dbo.fx_GetVipPoint(code): the member's point balance in the Regent database. */
	public static BigDecimal fxGetVipPoint(Connection c, String vip) throws SQLException {
		return (BigDecimal) one(c, "select Point from CustomerVIP where VIP=?", vip);
	}

	/**
	 * 单据单号：A_Table 登记表名字段对应的 TableID，A_TableID 中该号（DepartmentID 为空）的前缀 + 日期部分 +
	 * 流水号，返回 NewBillNo。首次使用时登记，流水号接着该字段现有的最大数字。
	 */
	public static synchronized ResultSet generateTableID(Connection c, Object[] p) throws SQLException {
		String table = (String) p[0];
		String field = (String) p[1];
		Object id = one(c, "select TableID from A_Table where TableName=? and FieldName=?", table, field);
		if (id == null) {
			exec(c, "insert into A_Table(TableName,FieldName) values(?,?)", table, field);
			id = one(c, "select TableID from A_Table where TableName=? and FieldName=?", table, field);
		}
		String select = "select LeftLetter,MidLetterType,SeqLenth,LastBillNo from A_TableID where TableID=? and DepartmentID='' for update";
		Map<String, Object> row = row(c, select, id);
		if (row == null) {
			exec(c, "insert into A_TableID(TableID,DepartmentID,LeftLetter,MidLetterType,SeqLenth,LastBillNo) values(?,'','',0,6,?)",
					id, String.format("%06d", maxNumber(c, table, field)));
			row = row(c, select, id);
		}
		String left = row.get("LeftLetter") == null ? "" : row.get("LeftLetter").toString().trim();
		int type = row.get("MidLetterType") == null ? 0 : ((Number) row.get("MidLetterType")).intValue();
		int length = row.get("SeqLenth") == null ? 6 : ((Number) row.get("SeqLenth")).intValue();
		String mid = type == 1 ? "yyMMdd" : type == 2 ? "yyyyMMdd" : type == 3 ? "yyMM" : "";
		Date now = new Date();
		mid = mid.isEmpty() ? "" : new SimpleDateFormat(mid).format(now);
		String last = (String) row.get("LastBillNo");
		long seq = 1;
		if (last != null && last.startsWith(left + mid) && last.length() >= left.length() + mid.length() + length) {
			seq = Long.parseLong(last.substring(left.length() + mid.length())) + 1;
		}
		String bill = left + mid + String.format("%0" + length + "d", seq);
		exec(c, "update A_TableID set LastDate=?,LastBillNo=? where TableID=? and DepartmentID=''", new Timestamp(now.getTime()), bill, id);
		p[2] = bill;
		return null;
	}

	/** The largest all-digit value already in table.field, 0 when there is none or no such table. */
	private static long maxNumber(Connection c, String table, String field) throws SQLException {
		long max = 0;
		try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("select " + field + " from " + table)) {
			while (rs.next()) {
				String value = rs.getString(1);
				if (value != null && value.trim().matches("\\d{1,18}")) {
					max = Math.max(max, Long.parseLong(value.trim()));
				}
			}
		} catch (SQLException e) {
			// a table or field that does not exist yet has no numbers
		}
		return max;
	}

	/** 唯一号码：各表标记共用一个流水号（员工表的号来自标记 17 和 88），以36进制表示，返回 IDValue。 */
	public static ResultSet generateGoodsID(Connection c, Object[] p) throws SQLException {
		exec(c, "CREATE SEQUENCE IF NOT EXISTS ID36");
		long next = ((Number) one(c, "select NEXT VALUE FOR ID36")).longValue();
		p[1] = Long.toString(next, 36).toUpperCase();
		return null;
	}

	/** 微信注册会员：已有该微信号或手机号的会员则绑定并返回其卡号，否则新建会员；卡号写回 code。 */
	public static ResultSet wx_registerVIPByWeiXin(Connection c, Object[] p) throws SQLException {
		String mobile = (String) p[0], wxId = (String) p[1];
		Map<String, Object> vip = null;
		if (wxId != null && !wxId.isEmpty()) {
			vip = row(c, "select VIPID,Code from VIP where WxID=?", wxId);
		}
		if (vip == null && mobile != null && !mobile.isEmpty()) {
			vip = row(c, "select VIPID,Code from VIP where MobilePhone=?", mobile);
			if (vip != null && wxId != null && !wxId.isEmpty()) {
				exec(c, "update VIP set WxID=? where VIPID=?", wxId, vip.get("VIPID"));
			}
		}
		if (vip != null) {
			p[9] = vip.get("Code");
			return null;
		}
		Object[] id = { "VIP", "VIPID", null };
		generateTableID(c, id);
		String code = p[9] == null || p[9].toString().isEmpty() ? (String) id[2] : p[9].toString();
		Timestamp now = new Timestamp(System.currentTimeMillis());
		Object type = one(c, "select top 1 VIPTypeID from VIPType where Grade is not null order by Grade, VIPTypeID");// 新会员为最低等级
		Object dept = p[6] == null || p[6].toString().isEmpty() ? one(c, "select top 1 DepartmentID from Department where DefaultFlag=1") : p[6];// 未指定门店时为默认门店
		exec(c, "insert into VIP(VIPID,Code,VIPNo,VIP,LineNickName,MobilePhone,WxID,VIPPassword,RecommenderCode,PhotoUrl,DepartmentID,RegistType,BeginDate,EnrollmentDate,StopFlag,UsablePoint,UsableDepositAmount,VIPTypeID)"
				+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,0,0,0,?)",
				id[2], code, code, p[4], p[4], mobile, wxId, p[2], p[3], p[5], dept, p[8], now, now, type);
		p[9] = code;
		return null;
	}

	/** 会员充值：记入储值流水，可用储值由流水的触发器（Balances）增加。 */
	public static ResultSet wx_vipDeposit(Connection c, Object[] p) throws SQLException {
		if (one(c, "select VIPID from VIP where VIPID=?", p[0]) == null) {
			throw new SQLException("会员不存在：" + p[0]);
		}
		exec(c, "insert into VIPDepositLog(VIPID,DepartmentID,Date,DepositAmount,Editor,Memo) values(?,?,?,?,?,?)",
				p[0], p[1], new Timestamp(System.currentTimeMillis()), p[3], p[5], p[8]);
		return null;
	}

	/** 发货：1 配货（待配货→待发货），3 取消配货（待发货→待配货），0/2/4 发货（→待收货，记物流单号）。 */
	public static ResultSet sendGoods(Connection c, Object[] p) throws SQLException {
		String flag = (String) p[3];
		String ware = p[4] == null || p[4].toString().isEmpty() ? null : p[4].toString();
		if ("1".equals(flag)) {
			exec(c, "update EShopOrder set Order_Flag=8,Send_WarehouseID=isnull(?,Send_WarehouseID) where EShopOrderID=?", ware, p[0]);
		} else if ("3".equals(flag)) {
			exec(c, "update EShopOrder set Order_Flag=4 where EShopOrderID=?", p[0]);
		} else {
			exec(c, "update EShopOrder set Order_Flag=5,Post_No=?,Post_CompanyName=?,Send_WarehouseID=isnull(?,Send_WarehouseID) where EShopOrderID=?",
					p[2], p[6], ware, p[0]);
		}
		return null;
	}

	/** 退货单收货：状态改为已收货，返回 9。 */
	public static ResultSet recieve(Connection c, Object[] p) throws SQLException {
		int updated = exec(c, "update W_Return set Status=5,RecieveDate=?,Reciever=? where ReturnID=?",
				new Timestamp(System.currentTimeMillis()), p[1], p[0]);
		return result(updated > 0 ? "9" : "0");
	}

	/** 刷新库存：为商品每个条码（颜色、尺码）补上没有的库存行，数量为 0，价格取商品价。 */
	public static ResultSet refreshstore(Connection c, Object[] p) throws SQLException {
		exec(c, "insert into W_Store(GoodsID,ColorID,SizeID,Quantity,TotalSell,Price) select b.GoodsID,b.ColorID,b.SizeID,0,0,g.Price"
				+ " from Barcode b left join W_Goods g on g.GoodsID=b.GoodsID where b.GoodsID=?"
				+ " and not exists(select 1 from W_Store s where s.GoodsID=b.GoodsID and s.ColorID=b.ColorID and s.SizeID=b.SizeID)", p[0]);
		return null;
	}

	/** Regent：按手机号注册会员，已有则返回其卡号；卡号写回 code。 */
	public static ResultSet fx_registerVIPByWx(Connection c, Object[] p) throws SQLException {
		Object code = one(c, "select top 1 VIP from CustomerVIP where MobileTel=? order by Input_Date desc", p[0]);
		if (code == null) {
			code = p[7] == null || p[7].toString().isEmpty() ? null : p[7];
			if (code == null) {
				exec(c, "CREATE SEQUENCE IF NOT EXISTS CustomerVIP_No");
				code = "WX" + String.format("%08d", ((Number) one(c, "select NEXT VALUE FOR CustomerVIP_No")).longValue());
			}
			Timestamp now = new Timestamp(System.currentTimeMillis());
			exec(c, "insert into CustomerVIP(VIP,MobileTel,Customer_ID,Name,Sex,Province,City,Status,Input_Date,BegainDate) values(?,?,?,?,?,?,?,'正常',?,?)",
					code, p[0], p[1], p[2], p[3], p[4], p[5], now, now);
		}
		p[7] = code;
		return null;
	}

	/** Regent：更新会员资料。 */
	public static ResultSet fx_updateVIPInf(Connection c, Object[] p) throws SQLException {
		exec(c, "update CustomerVIP set MobileTel=?,Name=?,Sex=?,Province=?,City=?,BirthDate=?,Email=? where VIP=?",
				p[1], p[2], p[3], p[4], p[5], p[6] == null || p[6].toString().isEmpty() ? null : p[6], p[7], p[0]);
		return null;
	}

	/** Regent：增加积分并记录。 */
	public static ResultSet fx_VIPPoint_add(Connection c, Object[] p) throws SQLException {
		member(c, (String) p[0]);
		exec(c, "update CustomerVIP set Point=Point+? where VIP=?", p[1], p[0]);
		exec(c, "insert into CustomerVIPPoint(VIP,Point,Customer_ID,Remark,Input_Date) values(?,?,null,?,?)",
				p[0], p[1], p[2], new Timestamp(System.currentTimeMillis()));
		return null;
	}

	/** Regent：扣减积分并记录，积分不足时拒绝。 */
	public static ResultSet fx_VIPPoint_Dec(Connection c, Object[] p) throws SQLException {
		member(c, (String) p[0]);
		BigDecimal point = p[1] == null ? BigDecimal.ZERO : new BigDecimal(p[1].toString());
		if (fxGetVipPoint(c, (String) p[0]).compareTo(point) < 0) {
			throw new SQLException("积分不足：" + p[0]);
		}
		exec(c, "update CustomerVIP set Point=Point-? where VIP=?", point, p[0]);
		exec(c, "insert into CustomerVIPPoint(VIP,Point,Customer_ID,Remark,Input_Date) values(?,?,?,?,?)",
				p[0], point.negate(), p[2], p[3], new Timestamp(System.currentTimeMillis()));
		return null;
	}

	/** Regent：发放优惠券。 */
	public static ResultSet fx_VIPTicket_add(Connection c, Object[] p) throws SQLException {
		member(c, (String) p[0]);
		exec(c, "insert into TokenCoil(TokenCoilID,Vip,Amount,EndDate,CustLst,SendCust,Remark,Input_Date) values(?,?,?,?,?,?,?,?)",
				p[1], p[0], p[2], p[3] == null || p[3].toString().isEmpty() ? null : p[3], p[4], p[5], p[6],
				new Timestamp(System.currentTimeMillis()));
		return null;
	}

	/** Regent：核销优惠券，券不存在、已用或已过期时拒绝。 */
	public static ResultSet fx_VIPTicket_used(Connection c, Object[] p) throws SQLException {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		if (exec(c, "update TokenCoil set Depose=1,CheckDate=?,CheckID=?,Check_Customer_ID=? where TokenCoilID=? and Vip=? and Depose=0 and (EndDate is null or EndDate>=cast(? as date))",
				now, p[2], p[3], p[0], p[1], now) == 0) {
			throw new SQLException("优惠券不可用：" + p[0]);
		}
		return null;
	}

	/** Regent：按手机号取会员的消费次数、消费金额、最后消费时间和积分。 */
	public static ResultSet fx_getVipPointAumont(Connection c, Object[] p) throws SQLException {
		Object vip = one(c, "select top 1 VIP from CustomerVIP where MobileTel=? order by Input_Date desc", p[0]);
		if (vip == null) {
			return null;
		}
		return query(c, "select count(*) as totalTimes,isnull(sum(Amount),0) as TotalAmount,isnull(CONVERT(varchar(19),max(Sale_Date),120),'') as maxTime,"
				+ "fx_GetVipPoint(?) as TotalPoint from CustomerVIPSale where VIP=?", vip, vip);
	}

	/**
	 * Each call fails here with the SQLException built by missing, and the same holds for the four
	 * procedures below, whereas the database's own stored procedures of these names run their
	 * bodies.
	 */
	public static ResultSet tradePay(Connection c, Object[] p) throws SQLException {
		throw missing("tradePay");
	}

	public static ResultSet createBuySettle(Connection c, Object[] p) throws SQLException {
		throw missing("createBuySettle");
	}

	public static ResultSet putInExchange(Connection c, Object[] p) throws SQLException {
		throw missing("putInExchange");
	}

	public static ResultSet submitReturn(Connection c, Object[] p) throws SQLException {
		throw missing("submitReturn");
	}

	public static ResultSet fsettlePay(Connection c, Object[] p) throws SQLException {
		throw missing("fsettlePay");
	}

	/** 自动处理订单：已发货（5）的订单，发货满“订单自动收货时间”（设置 52，天；没有发货时间按下单时间）后收货（7）。 */
	public static ResultSet autoorderhandle(Connection c, Object[] p) throws SQLException {
		Object days = one(c, "select ItemValue from W_Config where ConfigID=52");
		if (days != null && !days.toString().trim().isEmpty()) {
			Timestamp now = new Timestamp(System.currentTimeMillis());
			exec(c, "update EShopOrder set order_flag=7,RecieveTime=? where order_flag=5 and dateadd(day,?,isnull(sales_time,Date))<=?",
					now, Integer.parseInt(days.toString().trim()), now);
		}
		return null;
	}

	/**
	 * 自动订单报表：按日重算 W_ReportOrder。访问用户数取 W_UV（会员或 IP），下单人数、订单数、订单金额取当日订单，
	 * 支付人数、支付数、支付金额取其中已支付的，成交订单数取已支付未作废的，新增会员数取当日入会的会员，及各转化率。
	 */
	public static ResultSet autoordersreport(Connection c, Object[] p) throws SQLException {
		exec(c, "delete from W_ReportOrder");
		exec(c, "insert into W_ReportOrder(ReportDate,AccessNum,PurchaserNum,OrderNum,OrderMoney,PayerNum,PayNum,PayMoney,SaleNum,NewVipNum)"
				+ " select d.ReportDay,(select count(distinct isnull(VIPID,IP)) from W_UV where cast(Created as date)=d.ReportDay),"
				+ "count(distinct o.Vipid),count(o.EShopOrderID),isnull(sum(o.AmountSum),0),"
				+ "count(distinct case when o.pay_flag=1 then o.Vipid end),"
				+ "count(case when o.pay_flag=1 then o.EShopOrderID end),isnull(sum(case when o.pay_flag=1 then o.Payed end),0),"
				+ "count(case when o.pay_flag=1 and o.order_flag<>1 then o.EShopOrderID end),"
				+ "(select count(*) from VIP where cast(EnrollmentDate as date)=d.ReportDay)"
				+ " from (select cast(Date as date) ReportDay from EShopOrder union select cast(Created as date) from W_UV"
				+ " union select cast(EnrollmentDate as date) from VIP) d left join EShopOrder o on cast(o.Date as date)=d.ReportDay"
				+ " where d.ReportDay is not null group by d.ReportDay");
		exec(c, "update W_ReportOrder set AverageBuy=case when SaleNum>0 then PayMoney/SaleNum else 0 end,"
				+ "OrderOfPurchaser=case when AccessNum>0 then PurchaserNum*1.0/AccessNum else 0 end,"
				+ "PayOfOrder=case when PurchaserNum>0 then PayerNum*1.0/PurchaserNum else 0 end,"
				+ "PayOfAccess=case when AccessNum>0 then PayerNum*1.0/AccessNum else 0 end");
		return null;
	}

	/** Procedures that nothing in the program runs: the stand-in has no body for them. */
	private static SQLException missing(String name) {
		return new SQLException("Stored procedure '" + name + "' has no body in the database stand-in.");
	}

	private static void member(Connection c, String vip) throws SQLException {
		if (one(c, "select VIP from CustomerVIP where VIP=?", vip) == null) {
			throw new SQLException("会员不存在：" + vip);
		}
	}

	private static ResultSet result(String value) throws SQLException {
		SimpleResultSet rs = new SimpleResultSet();
		rs.addColumn("result", Types.VARCHAR, 50, 0);
		rs.addRow(value);
		return rs;
	}

	private static PreparedStatement prepare(Connection c, String sql, Object... args) throws SQLException {
		PreparedStatement ps = c.prepareStatement(TSql.rewrite(sql));
		for (int i = 0; i < args.length; i++) {
			ps.setObject(i + 1, args[i]);
		}
		return ps;
	}

	private static int exec(Connection c, String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = prepare(c, sql, args)) {
			return ps.executeUpdate();
		}
	}

	private static ResultSet query(Connection c, String sql, Object... args) throws SQLException {
		return prepare(c, sql, args).executeQuery();
	}

	private static Object one(Connection c, String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = prepare(c, sql, args); ResultSet rs = ps.executeQuery()) {
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	private static Map<String, Object> row(Connection c, String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = prepare(c, sql, args); ResultSet rs = ps.executeQuery()) {
			if (!rs.next()) {
				return null;
			}
			Map<String, Object> row = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				row.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
			}
			return row;
		}
	}
}
