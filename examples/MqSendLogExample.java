/*
 * Sends one message from the command line: args[0] is the route key and args[1] the text of a JSON
 * object, sent through the SimpleMqClient bean from the example Spring context.
 */
package cn.dalbelia.mq.example;

import cn.dalbelia.mq.SimpleMqClient;
import cn.dalbelia.mq.utils.LogUtils;
import cn.dalbelia.mq.utils.RabbitMqUtils;

import com.alibaba.fastjson.JSONObject;

import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * 生产者示例: 经MqSendLogAspect记录后发送一条消息
 * 参数: routeKey json
 */
public class MqSendLogExample {
	public static void main(String[] args) {
		LogUtils.init();
		FileSystemXmlApplicationContext context = new FileSystemXmlApplicationContext("examples/mq-send-log-context.xml");
		context.getBean(SimpleMqClient.class).sendMessage(args[0], JSONObject.parseObject(args[1]));
		context.close();
		// Runs after the Spring context is closed, as the last step before the program ends.
		RabbitMqUtils.close();
	}
}
