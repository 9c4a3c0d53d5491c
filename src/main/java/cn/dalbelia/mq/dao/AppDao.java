/*
 * Data access for the MQ send-log table. It offers three lookups that map result rows to MqSendLog
 * objects, and one purge keyed to a date 30 days back. Queries come from SqlUtils and run through
 * DBUtils. The list lookups catch SQLException, print it, and return an empty list.
 */
package cn.dalbelia.mq.dao;

import cn.dalbelia.mq.model.MqSendLog;
import cn.dalbelia.mq.utils.DBUtils;
import cn.dalbelia.mq.utils.DateUtils;
import cn.dalbelia.mq.utils.SqlUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppDao {

	/**
	 * Age in days used to compute the default purge cutoff.
	 */
	private static final int DEF_DAYS_TO_DELETE = 30;
	
	private AppDao() {}
	
	/**
	 * Returns a fresh instance on every call; the DAO keeps no state.
	 */
	public static AppDao getInstance() {
		return new AppDao();
	}
	
	private static List<MqSendLog> getListFromRs(ResultSet rs) throws SQLException {
		// A null result set maps to an empty immutable list.
		if (rs == null) {
			return Collections.emptyList();
		}
		List<MqSendLog> list = new ArrayList<MqSendLog>();
		while (rs.next()) {
			MqSendLog log = new MqSendLog();
			log.setId(rs.getLong("id"));
			log.setSendAt(rs.getDate("send_at"));
			log.setRouteKey(rs.getString("route_key"));
			log.setMsg(rs.getString("msg"));
			list.add(log);
		}
		return list;
	}
	
	/**
	 * 根据logId获取
	 * @param id
	 * @return
	 */
	public MqSendLog getById(long id) {
		if (id <= 0) {
			return null;
		}
		ResultSet rs = null;
		List<MqSendLog> list = null;
		try {
			rs = DBUtils.getResultSetBy(SqlUtils.getByIdSql(), id);
			list = getListFromRs(rs);
			// No matching row returns null, which App.sendById logs as a missing log.
			if (list.isEmpty()) {
				return null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list.get(0);
	}
	
	/**
	 * 根据时间段获取重发列表
	 * @param begin
	 * @param end
	 * @return
	 */
	public List<MqSendLog> getListByPeriods(String begin, String end) {
		ResultSet rs = null;
		try {
			// begin and end are bound exactly as given, with no parsing or validation here.
			rs = DBUtils.getResultSetBy(SqlUtils.getListByPeriodsSql(), begin, end);
			return getListFromRs(rs);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return Collections.emptyList();
	}
	
	/**
	 * 根据时间段和routeKey获取重发列表
	 * @param begin
	 * @param end
	 * @param routeKey
	 * @return
	 */
	public List<MqSendLog> getListByPeriodsAndRouteKey(String begin, String end, String routeKey) {
		ResultSet rs = null;
		try {
			rs = DBUtils.getResultSetBy(SqlUtils.getListByPerAndRKSql(), begin, end, routeKey);
			return getListFromRs(rs);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return Collections.emptyList();
	}
	
	public int deleteDefDaysLog() {
		PreparedStatement ps = null;
		String sql = SqlUtils.getDefDelSql();
		// The cutoff is today minus DEF_DAYS_TO_DELETE (30) days, formatted as text and bound as
		// the statement's first parameter.
		String dateStr = DateUtils.formatDate(DateUtils.getNDayBeforeToday(DEF_DAYS_TO_DELETE));
		try {
			ps = DBUtils.getPreparedStatementBySql(sql);
			ps.setString(1, dateStr);
			ps.execute();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return 1;
	}
}
