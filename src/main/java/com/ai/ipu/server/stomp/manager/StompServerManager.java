/*
 * Singleton that maps a classic-mode destination to the group of channels subscribed to it;
 * entries are created on the first subscribe and are not removed here.
 */
package com.ai.ipu.server.stomp.manager;

import io.netty.channel.Channel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * classic模式下destination与订阅连接的对应关系
 */
public class StompServerManager {
	private static final StompServerManager instance = new StompServerManager();

	private final Map<String, TopicChannelEntity> topicChannelEntities = new ConcurrentHashMap<String, TopicChannelEntity>();

	public static StompServerManager getInstance() {
		return instance;
	}

	public void subscribe(Channel channel, String destination) {
		// computeIfAbsent creates an entry atomically, so two first subscribers of one destination
		// join the same group; adding a channel already in the group changes nothing.
		topicChannelEntities.computeIfAbsent(destination, key -> new TopicChannelEntity()).getChannels().add(channel);
	}

	public TopicChannelEntity getTopicChannelEntity(String destination) {
		// Null when no channel has ever subscribed to the destination.
		return topicChannelEntities.get(destination);
	}
}
