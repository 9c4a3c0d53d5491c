/*
 * Around-advice that records each outgoing MQ message in the send-log table before the send
 * proceeds. monitor reads the route key and JSONObject from the intercepted call's first two
 * arguments and inserts a row through create. If a positive generated id comes back, it adds that
 * id as logId and proceeds with the altered arguments; otherwise the call proceeds unchanged.
 */
package cn.dalbelia.mq.aspect;

import cn.dalbelia.mq.utils.SqlUtils;

import com.alibaba.fastjson.JSONObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import javax.sql.DataSource;

import org.aspectj.lang.ProceedingJoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ParameterDisposer;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

public class MqSendLogAspect {
	@Autowired
	private DataSource dataSource;
	
	private static final Logger LOG = LoggerFactory.getLogger(MqSendLogAspect.class);
	
	/**
	 * 截取mq发送函数
	 * @param pjp
	 * @return
	 * @throws Throwable
	 */
	public Object monitor(ProceedingJoinPoint pjp) throws Throwable {
		String routeKey = pjp.getArgs()[0].toString();
		JSONObject jsonObject = (JSONObject) pjp.getArgs()[1];
		if (jsonObject == null) {
			LOG.error("mq send log aspect, json is null...");
			return pjp.proceed();
		}
		// The row stores the body as serialized here, before logId is added to it.
		long logId = create(routeKey, jsonObject.toJSONString());
		// create returns 0 on any exception, so a failed insert does not block the send itself.
		if (logId <= 0) {
			return pjp.proceed();
		}
		// This changes the caller's JSONObject in place, so the caller's object also carries logId
		// afterwards.
		jsonObject.put("logId", logId);    // 添加logId字段
		return pjp.proceed(new Object[]{pjp.getArgs()[0], jsonObject});
	}
	
	/**
	 * 获取创建sql
	 * @return
	 */
	private String createSql() {
		return "insert into "
			.concat(SqlUtils.TABLE_NAME)
			.concat("(send_at, route_key, msg) values ")
			.concat("(?, ?, ?)");
	}
	
	/**
	 * 创建记录
	 * @param routeKey
	 * @param msg
	 * @return
	 */
	private long create(String routeKey, String msg) {
		String sql = createSql();
		try {
			JdbcTemplateAdapter adapter = new JdbcTemplateAdapter();
			// Parameters bind in order to send_at, route_key and msg in the insert statement.
			return adapter.insertAndGetKey(sql, new Date(), routeKey, msg);
		} catch (Exception e) {
			LOG.error("create mqsendlog error, routeKey: {}, mqsendlog: {}, e: {}", routeKey, msg, e);
			return 0;
		}
	}
	
	/**
	 * Jdbc辅助类
	 */
	class JdbcTemplateAdapter extends JdbcTemplate {
		public JdbcTemplateAdapter() {
			super(dataSource);
		}
		
		public Long insertAndGetKey(final String sql, final Object... params) {
			KeyHolder key = new GeneratedKeyHolder();
			super.update(new PreparedStatementCreator() {
				public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
					// RETURN_GENERATED_KEYS makes the driver expose the new row id for the
					// KeyHolder.
					PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
	                PreparedStatementSetter pss = newArgPreparedStatementSetter(params);
	                try {
		                if (pss != null) {
		                	pss.setValues(ps);
		                }
	                }
	                finally {
		                if (pss instanceof ParameterDisposer) {
		                    ((ParameterDisposer) pss).cleanupParameters();
		                }
	                }
	                return ps;
				}
			}, key);
            // If the driver returns no key, getKey() is null and this throws, which create turns
            // into 0.
            return key.getKey().longValue();
		}
	}
}
