/*
 * Part of the SQL Server stand-in (see StandInDriver): the database's triggers that keep members'
 * balances. A row of the point ledger DeductSalesPoint takes its DeductSalesPoint off VIP.UsablePoint
 * (points given are a negative deduction); a row of the deposit ledger VIPDepositLog adds its
 * DepositAmount to VIP.UsableDepositAmount. A ledger row changed or deleted moves the balance back.
 */
package com.telmedor.ws.stub.db;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.h2.tools.TriggerAdapter;

public class Balances extends TriggerAdapter {

	static void create(Statement s) throws SQLException {
		for (String table : new String[] { "DeductSalesPoint", "VIPDepositLog" }) {
			s.execute("CREATE TRIGGER IF NOT EXISTS " + table + "_Balance AFTER INSERT, UPDATE, DELETE ON " + table
					+ " FOR EACH ROW CALL \"" + Balances.class.getName() + "\"");
		}
	}

	@Override
	public void fire(Connection c, ResultSet oldRow, ResultSet newRow) throws SQLException {
		move(c, oldRow, BigDecimal.ONE.negate());
		move(c, newRow, BigDecimal.ONE);
	}

	private void move(Connection c, ResultSet row, BigDecimal sign) throws SQLException {
		if (row == null) {
			return;
		}
		boolean deposit = tableName.equalsIgnoreCase("VIPDepositLog");
		BigDecimal amount = row.getBigDecimal(deposit ? "DepositAmount" : "DeductSalesPoint");
		if (amount == null) {
			return;
		}
		String sql = deposit ? "update VIP set UsableDepositAmount=isnull(UsableDepositAmount,0)+? where VIPID=?"
				: "update VIP set UsablePoint=isnull(UsablePoint,0)-? where VIPID=?";
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			ps.setBigDecimal(1, amount.multiply(sign));
			ps.setString(2, row.getString("VIPID"));
			ps.executeUpdate();
		}
	}
}
