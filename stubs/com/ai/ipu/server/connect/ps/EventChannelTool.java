/*
 * Stand-in for the maker's connect library: holds the subscriptions of each
 * topic, by subscriber id.
 */
package com.ai.ipu.server.connect.ps;

import java.util.AbstractMap.SimpleEntry;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventChannelTool {
	private static final Map<String, Map<String, Map.Entry<ISubscriber, SubscriberEvent<?>>>> subscribes = new ConcurrentHashMap<>();

	public static void addSubscribe(String topic, ISubscriber subscriber, SubscriberEvent<?> event) {
		subscribes.compute(topic, (key, subscribers) -> {
			Map<String, Map.Entry<ISubscriber, SubscriberEvent<?>>> map = subscribers == null ? new ConcurrentHashMap<>() : subscribers;
			map.put(subscriber.getId(), new SimpleEntry<>(subscriber, event));
			return map;
		});
	}

	public static void removeSubscribe(String topic, String subscriberId) {
		subscribes.computeIfPresent(topic, (key, subscribers) -> {
			subscribers.remove(subscriberId);
			return subscribers.isEmpty() ? null : subscribers;
		});
	}

	public static Collection<Map.Entry<ISubscriber, SubscriberEvent<?>>> getSubscribers(String topic) {
		Map<String, Map.Entry<ISubscriber, SubscriberEvent<?>>> subscribers = subscribes.get(topic);
		return subscribers == null ? Collections.emptyList() : subscribers.values();
	}

	public static boolean isExistSubscriber(String topic) {
		return subscribes.containsKey(topic);
	}

	public static int getSubscribesSize() {
		return subscribes.size();
	}

	public static abstract class SubscriberEvent<T> {

		public abstract void callback(T content, ISubscriber subscriber, String topic);
	}

	public static abstract class PublisherEvent<T> {
		private final T content;

		public PublisherEvent(T content) {
			this.content = content;
		}

		public T getContent() {
			return content;
		}

		public abstract void callback(String topic, ISubscriber... subscribers);
	}
}
