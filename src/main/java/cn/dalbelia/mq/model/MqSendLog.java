/*
 * Holds one row of the send log: its id, the send time, the route key and the message text. Each
 * field has a plain getter and setter with no checks or defaults.
 */
package cn.dalbelia.mq.model;

import java.util.Date;

/**
 * mq发送记录, 对应mq_send_log表
 */
public class MqSendLog {
	private Long id;
	
	private Date sendAt;
	
	private String routeKey;
	
	private String msg;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getSendAt() {
		return sendAt;
	}

	public void setSendAt(Date sendAt) {
		this.sendAt = sendAt;
	}

	public String getRouteKey() {
		return routeKey;
	}

	public void setRouteKey(String routeKey) {
		this.routeKey = routeKey;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
