/*
 * Command-line tool that resends logged MQ messages or purges old log rows. main picks an
 * operation from args[0], checks the exact argument count, and runs it. Each send operation loads
 * MqSendLog rows through AppDao and passes them one at a time to the shared SimpleMqClient, which
 * republishes each stored body to its stored route key. RabbitMQ resources are closed once a
 * recognised operation returns.
 */
package cn.dalbelia.mq;

import cn.dalbelia.mq.dao.AppDao;
import cn.dalbelia.mq.model.MqSendLog;
import cn.dalbelia.mq.utils.LogUtils;
import cn.dalbelia.mq.utils.RabbitMqUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class App {
	private static final Logger LOG = LoggerFactory.getLogger(App.class);
	
	public static final SimpleMqClient simpleMqClient = new SimpleMqClient();
	
	public static void main(String[] args) {
		if (args == null || args.length <= 0) {
			throw new RuntimeException("缺少参数...");
		}
		// Runs before dispatch, so it takes effect for every operation.
		LogUtils.init();
		String method = args[0];
		if ("testDemo".equals(method)) {    // 测试代码
			testDemo();
		} else if ("sendById".equals(method)) {    // 指定id重发
			if (args.length != 2) {
				throw new RuntimeException("sendById方法参数错误...");
			}
			// NumberUtils.toLong yields 0 for text that is not a number, so "sendById abc" becomes
			// sendById(0), which sendById rejects by logging and returning.
			sendById(NumberUtils.toLong(args[1]));
		} else if ("sendByPeriods".equals(method)) {    // 指定时间段重发
			if (args.length != 3) {
				throw new RuntimeException("sendByPeriods方法参数错误...");
			}
			sendByPeriods(args[1], args[2]);
		} else if ("sendByPeriodsAndRouteKey".equals(method)) {    // 指定时间段和routeKey重发
			if (args.length != 4) {
				throw new RuntimeException("sendByPeriodsAndRouteKey方法参数错误...");
			}
			sendByPeriodsAndRouteKey(args[1], args[2], args[3]);
		} else if ("deleteDefDaysLog".equals(method)) {    // 默认清理1个月前的数据
			deleteDefDaysLog();
		} else {
			// An unknown command throws here, so the close call below is not reached.
			throw new RuntimeException("参数错误...");
		}
		// Reached only after a recognised operation returns without throwing.
		RabbitMqUtils.close();
	}

	/**
	 * 指定logId重发
	 * @param id
	 */
	public static void sendById(long id) {
		// Rejects ids of 0 and below, including the 0 produced for unparseable input.
		if (id <= 0) {
			LOG.error("sendById, id <= 0..");
			return;
		}
		LOG.info("[指定logId重发, logId: {}]", id);
		AppDao dao = AppDao.getInstance();
		MqSendLog log = dao.getById(id);
		if (log == null) {
			LOG.error("log is null, logId: {}", id);
			return;
		}
		simpleMqClient.sendMessage(log);
		LOG.info("sendById done.");
	}
	
	/**
	 * 指定时间段重发
	 * @param begin
	 * @param end
	 */
	public static void sendByPeriods(String begin, String end) {
		LOG.info("[指定时间段重发, begin: {}, end: {}]", begin, end);
		AppDao dao = AppDao.getInstance();
		List<MqSendLog> list = dao.getListByPeriods(begin, end);
		// AppDao returns an empty list both when nothing matches and when the query fails, so both
		// cases end here.
		if (list.isEmpty()) {
			LOG.error("list is empty, begin: {}, end: {}", begin, end);
			return;
		}
		// Rows are sent one by one; a publish failure is logged inside SimpleMqClient and does not
		// stop the loop.
		for (MqSendLog log : list) {
			simpleMqClient.sendMessage(log);
		}
		LOG.info("sendByPeriods done.");
	}
	
	/**
	 * 指定时间段和routeKey重发
	 * @param begin
	 * @param end
	 * @param routeKey
	 */
	public static void sendByPeriodsAndRouteKey(String begin, String end, String routeKey) {
		LOG.info("[指定时间段和routeKey重发, begin: {}, end: {}, routeKey: {}", begin, end, routeKey);
		AppDao dao = AppDao.getInstance();
		List<MqSendLog> list = dao.getListByPeriodsAndRouteKey(begin, end, routeKey);
		if (list.isEmpty()) {
			LOG.error("list is empty, begin: {}, end: {}, routeKey: {}", begin, end, routeKey);
			return;
		}
		for (MqSendLog log : list) {
			simpleMqClient.sendMessage(log);
		}
		LOG.info("sendByPeriodsAndRouteKey done.");
	}
	
	/**
	 * 默认清理1个月前的数据
	 */
	public static void deleteDefDaysLog() {
		LOG.info("[默认清理1个月前的数据]");
		AppDao dao = AppDao.getInstance();
		dao.deleteDefDaysLog();
		LOG.info("deleteDefDaysLog done.");
	}
	
	@Deprecated
	public static void testDemo() {
		LOG.info("执行测试代码...");
		JSONObject json = new JSONObject();
		json.put("logId", 4034);
		json.put("agent", 1);
		json.put("clubId", 22849);
		json.put("userId", 40956066);
		json.put("createAt", "1450974952113");
		json.put("ip", "203.0.113.89");
		MqSendLog log = new MqSendLog();
		log.setId(4034L);
		log.setRouteKey("autoclub.member.checkin");
		log.setMsg(json.toJSONString());
		log.setSendAt(new Date());
		// sendMessage replaces the body's logId with the record id, which here is the same 4034.
		simpleMqClient.sendMessage(log);
		LOG.info("执行测试代码结束...");
	}
}
