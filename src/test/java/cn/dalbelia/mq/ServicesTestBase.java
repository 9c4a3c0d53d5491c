/*
 * Test base that creates the schema from the project's SQL file once per class. It opens a
 * RabbitMQ channel with a server-named queue bound to the configured exchange, so the tests can
 * read what the code under test publishes. Before each test it deletes rows with route keys
 * starting with "test." and purges the queue. The insert and receive helpers both use the shared
 * DBUtils connection and the shared channel, so setUp must run before them.
 */
package cn.dalbelia.mq;

import cn.dalbelia.mq.utils.DBUtils;
import cn.dalbelia.mq.utils.PropertiesUtils;

import com.alibaba.fastjson.JSONObject;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * 测试基类: 建表, 清理测试数据, 从绑定到交换机的临时队列读消息
 */
public abstract class ServicesTestBase {
	private static com.rabbitmq.client.Connection connection;
	private static Channel channel;
	private static String queue;

	@BeforeClass
	public static void setUp() throws Exception {
		String schema = new String(Files.readAllBytes(Paths.get("src/main/resources/mq_send_log.sql")), StandardCharsets.UTF_8);
		// The whole file runs as one statement on the shared DBUtils connection.
		DBUtils.getPreparedStatementBySql(schema).execute();
		ConnectionFactory factory = new ConnectionFactory();
		factory.setHost(PropertiesUtils.getConfig("mq.host"));
		factory.setPort(Integer.parseInt(PropertiesUtils.getConfig("mq.port")));
		factory.setVirtualHost(PropertiesUtils.getConfig("mq.vhost"));
		factory.setUsername(PropertiesUtils.getConfig("mq.user"));
		factory.setPassword(PropertiesUtils.getConfig("mq.password"));
		connection = factory.newConnection();
		channel = connection.createChannel();
		// With no arguments, queueDeclare creates a server-named queue that is exclusive,
		// auto-delete and not durable, so it goes away with the connection.
		queue = channel.queueDeclare().getQueue();
		// On a topic exchange, "#" matches every routing key, so every message published to the
		// exchange reaches this queue.
		channel.queueBind(queue, PropertiesUtils.getConfig("mq.exchange"), "#");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		connection.close();
	}

	@Before
	public void clean() throws Exception {
		// Only rows with "test." route keys are removed, so other data, such as what testDemo
		// relies on, stays in place.
		DBUtils.getPreparedStatementBySql("delete from mq_send_log where route_key like 'test.%'").execute();
		channel.queuePurge(queue);
	}

	protected static long insert(Object sendAt, String routeKey, String msg) throws Exception {
		PreparedStatement ps = DBUtils.getPreparedStatementBySql("insert into mq_send_log(send_at, route_key, msg) values (?, ?, ?)");
		ps.setObject(1, sendAt);
		ps.setString(2, routeKey);
		ps.setString(3, msg);
		ps.execute();
		// last_insert_id() is tracked per connection, and it gives this insert's id only because
		// the insert ran on the same DBUtils connection.
		ResultSet rs = DBUtils.getResultSetBy("select last_insert_id()");
		rs.next();
		return rs.getLong(1);
	}

	/** 读取队列中的下一条消息, 没有则返回null */
	protected static JSONObject receive() throws Exception {
		// Polls up to 20 times with a 50 ms pause, so it waits about one second before returning
		// null. With autoAck set to true, each message read is removed from the queue.
		for (int i = 0; i < 20; i++) {
			GetResponse response = channel.basicGet(queue, true);
			if (response != null) {
				JSONObject json = JSONObject.parseObject(new String(response.getBody(), StandardCharsets.UTF_8));
				// The routing key is stored under "routeKey" and overwrites any body field with
				// that name.
				json.put("routeKey", response.getEnvelope().getRoutingKey());
				return json;
			}
			Thread.sleep(50);
		}
		return null;
	}
}
