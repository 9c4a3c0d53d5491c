/*
 * Runs each App command through main, with the command name as args[0]. Each test seeds
 * mq_send_log rows through insert, then checks the messages read back from the bound queue, or
 * checks the rows left in the table. Because every test inserts its rows with "test." route keys,
 * the cleanup in the base class removes them before the next test.
 */
package cn.dalbelia.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cn.dalbelia.mq.utils.DBUtils;

import com.alibaba.fastjson.JSONObject;

import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.junit.Test;

/**
 * 对真实的MariaDB和RabbitMQ运行App的各个方法
 */
public class AppTest extends ServicesTestBase {

	@Test
	public void testDemo() throws Exception {
		// This test inserts no rows, so the expected route key, logId 4034 and clubId 22849 all
		// come from whatever App's testDemo command sends.
		App.main(new String[]{"testDemo"});
		JSONObject json = receive();
		assertEquals("autoclub.member.checkin", json.getString("routeKey"));
		assertEquals(4034L, json.getLongValue("logId"));
		assertEquals(22849, json.getIntValue("clubId"));
	}

	@Test
	public void sendById() throws Exception {
		long id = insert(new Timestamp(System.currentTimeMillis()), "test.byid", "{\"userId\":1}");
		App.main(new String[]{"sendById", String.valueOf(id)});
		JSONObject json = receive();
		assertEquals("test.byid", json.getString("routeKey"));
		assertEquals(id, json.getLongValue("logId"));
		// The stored JSON fields arrive unchanged in the message, with logId added beside them.
		assertEquals(1, json.getIntValue("userId"));
		assertNull(receive());
	}

	@Test
	public void sendByPeriods() throws Exception {
		// The later row is inserted first, so the order of the checks below shows that messages
		// follow send_at order and not id order.
		long later = insert("2001-02-03 10:00:00", "test.periods", "{}");
		long earlier = insert("2001-02-03 09:00:00", "test.periods", "{}");
		// This row falls on the next day, outside the window, and must not be sent.
		insert("2001-02-04 09:00:00", "test.periods", "{}");
		App.main(new String[]{"sendByPeriods", "2001-02-03 00:00:00", "2001-02-03 23:59:59"});
		assertEquals(earlier, receive().getLongValue("logId"));
		assertEquals(later, receive().getLongValue("logId"));
		assertNull(receive());
	}

	@Test
	public void sendByPeriodsAndRouteKey() throws Exception {
		long id = insert("2001-03-04 10:00:00", "test.wanted", "{}");
		// This row is in the same time window but has another route key, so it must be filtered
		// out.
		insert("2001-03-04 11:00:00", "test.other", "{}");
		App.main(new String[]{"sendByPeriodsAndRouteKey", "2001-03-04 00:00:00", "2001-03-04 23:59:59", "test.wanted"});
		JSONObject json = receive();
		assertEquals("test.wanted", json.getString("routeKey"));
		assertEquals(id, json.getLongValue("logId"));
		assertNull(receive());
	}

	@Test
	public void deleteDefDaysLog() throws Exception {
		// Rows 31 and 29 days old fall on either side of the cutoff: only the older one is
		// deleted.
		long old = insert(Timestamp.valueOf(LocalDateTime.now().minusDays(31)), "test.old", "{}");
		long recent = insert(Timestamp.valueOf(LocalDateTime.now().minusDays(29)), "test.recent", "{}");
		App.main(new String[]{"deleteDefDaysLog"});
		assertFalse(DBUtils.getResultSetBy("select id from mq_send_log where id = ?", old).next());
		assertTrue(DBUtils.getResultSetBy("select id from mq_send_log where id = ?", recent).next());
	}

	@Test
	public void argumentErrors() throws Exception {
		// Each of these calls has a missing argument or an unknown command, and each one must
		// throw.
		assertThrows(RuntimeException.class, () -> App.main(new String[]{}));
		assertThrows(RuntimeException.class, () -> App.main(new String[]{"sendById"}));
		assertThrows(RuntimeException.class, () -> App.main(new String[]{"sendByPeriods", "2001-02-03 00:00:00"}));
		assertThrows(RuntimeException.class, () -> App.main(new String[]{"sendByPeriodsAndRouteKey", "a", "b"}));
		assertThrows(RuntimeException.class, () -> App.main(new String[]{"unknown"}));
		// Id 0 matches no row, so nothing is published and no exception is thrown.
		App.main(new String[]{"sendById", "0"});
		assertNull(receive());
	}
}
