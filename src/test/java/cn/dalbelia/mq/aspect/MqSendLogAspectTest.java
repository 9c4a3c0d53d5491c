/*
 * Sends a message through the SimpleMqClient from the example Spring context. It then checks that
 * mq_send_log holds the message text and that the published message carries that row's id as
 * logId.
 */
package cn.dalbelia.mq.aspect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.dalbelia.mq.ServicesTestBase;
import cn.dalbelia.mq.SimpleMqClient;
import cn.dalbelia.mq.utils.DBUtils;

import com.alibaba.fastjson.JSONObject;

import java.sql.ResultSet;

import org.junit.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * 通过examples中的Spring配置发送, 检查记录和logId
 */
public class MqSendLogAspectTest extends ServicesTestBase {

	@Test
	public void monitor() throws Exception {
		FileSystemXmlApplicationContext context = new FileSystemXmlApplicationContext("examples/mq-send-log-context.xml");
		JSONObject sent = new JSONObject();
		sent.put("userId", 7);
		context.getBean(SimpleMqClient.class).sendMessage("test.aspect", sent);
		context.close();
		// clean() has already removed earlier "test." rows, so the first row found belongs to this
		// send.
		ResultSet rs = DBUtils.getResultSetBy("select id, msg from mq_send_log where route_key = 'test.aspect'");
		assertTrue(rs.next());
		JSONObject received = receive();
		assertEquals(rs.getLong("id"), received.getLongValue("logId"));
		// The stored msg is the JSON as sent, without the logId field that the published message
		// carries.
		assertEquals("{\"userId\":7}", rs.getString("msg"));
		assertEquals("test.aspect", received.getString("routeKey"));
	}
}
