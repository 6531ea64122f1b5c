/*
 * Stand-in for the maker's connect library: hands a content to every
 * subscriber of a topic, then tells the publisher who got it.
 */
package com.ai.ipu.server.connect.ps.impl;

import com.ai.ipu.server.connect.ps.EventChannelTool;
import com.ai.ipu.server.connect.ps.ISubscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Publisher {
	public Publisher(String topic) {
		// publish names its topic again
	}

	@SuppressWarnings("unchecked")
	public void publish(String topic, EventChannelTool.PublisherEvent<?> publisherEvent) {
		List<ISubscriber> subscribers = new ArrayList<>();
		for (Map.Entry<ISubscriber, EventChannelTool.SubscriberEvent<?>> entry : EventChannelTool.getSubscribers(topic)) {
			((EventChannelTool.SubscriberEvent<Object>) entry.getValue()).callback(publisherEvent.getContent(), entry.getKey(), topic);
			subscribers.add(entry.getKey());
		}
		publisherEvent.callback(topic, subscribers.toArray(new ISubscriber[0]));
	}
}
