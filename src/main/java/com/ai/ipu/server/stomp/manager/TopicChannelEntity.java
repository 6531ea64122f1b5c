/*
 * Holds the channels subscribed to one destination; DefaultChannelGroup drops each channel from
 * the set once it closes.
 */
package com.ai.ipu.server.stomp.manager;

import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.util.concurrent.GlobalEventExecutor;

/**
 * 订阅同一destination的连接，连接关闭后自动移出
 */
public class TopicChannelEntity {
	private final ChannelGroup channels = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);

	public ChannelGroup getChannels() {
		return channels;
	}
}
