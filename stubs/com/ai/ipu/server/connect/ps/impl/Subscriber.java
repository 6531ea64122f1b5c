/*
 * Stand-in for the maker's connect library: subscribes an id to topics.
 */
package com.ai.ipu.server.connect.ps.impl;

import com.ai.ipu.server.connect.ps.EventChannelTool;
import com.ai.ipu.server.connect.ps.ISubscriber;

public class Subscriber implements ISubscriber {
	private final String id;

	public Subscriber(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	public void subscribe(String topic, EventChannelTool.SubscriberEvent<?> event) {
		EventChannelTool.addSubscribe(topic, this, event);
	}
}
