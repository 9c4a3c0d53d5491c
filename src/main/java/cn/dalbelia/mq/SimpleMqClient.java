/*
 * Publishes JSON messages to RabbitMQ by routing key. It takes either a key and a JSONObject, or a
 * stored MqSendLog whose body is re-parsed and tagged with its log id before sending.
 */
package cn.dalbelia.mq;

import cn.dalbelia.mq.model.MqSendLog;
import cn.dalbelia.mq.utils.RabbitMqUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.AmqpException;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

public class SimpleMqClient {
	private static final String DEFAULT_CHARSET = "UTF-8";
	 
	/**
	 * Static, so all instances share it; each constructor call sets the same UTF-8 encoding and
	 * JSON content type on it.
	 */
	private static final MessageProperties messageProperties = new MessageProperties();
	
	private static final Logger LOG = LoggerFactory.getLogger(SimpleMqClient.class);
	
	public SimpleMqClient() {
		messageProperties.setContentEncoding(DEFAULT_CHARSET);
		messageProperties.setContentType(MessageProperties.CONTENT_TYPE_JSON);
	}

	/**
	 * 发送MQ消息
	 * @param key
	 * @param jsonObject
	 */
	public void sendMessage(String key, JSONObject jsonObject) {
		// A blank key or a null body is dropped without publishing.
		if (StringUtils.isBlank(key) || jsonObject == null) {
			return;
		}
		try {
			RabbitTemplate rabbitTemplate = RabbitMqUtils.getRabbitTemplate();
			Message message = new Message(jsonObject.toJSONString().getBytes(DEFAULT_CHARSET), messageProperties);
			 // 发送消息
			rabbitTemplate.send(key, message);
		} catch (UnsupportedEncodingException e) {
			LOG.error("UnsupportedEncodingException: {}, e: {}", jsonObject.toJSONString(), e);
		} catch(AmqpException e) {
			// Send failures are only logged, so callers carry on as if the message went out.
			LOG.error("send mq message failed: {}, e: {}", jsonObject.toJSONString(), e);
		}
	}
	
	/**
	 * 发送MQ
	 * @param log
	 */
	public void sendMessage(MqSendLog log) {
		if (log == null) {
			return;
		}
		// 封装数据
		JSONObject json = JSONObject.parseObject(log.getMsg());
		// Puts the record id into the body as logId, overwriting any existing value.
		json.put("logId", log.getId());
		// 发送数据
		sendMessage(log.getRouteKey(), json);
	}
}
