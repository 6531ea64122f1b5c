/*
 * Static, concurrent map from client id to a channel; registering an id again replaces the earlier
 * channel.
 */
package com.ai.ipu.server.stomp.util;

import io.netty.channel.Channel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 客户端clientId与连接的对应关系
 */
public class NettyChannelUtil {
	private static final Map<String, Channel> clientChannelMapped = new ConcurrentHashMap<String, Channel>();

	/**
	 * Returns the live map itself, so callers see every later registration and can change it.
	 */
	public static Map<String, Channel> getClientChannelMapped() {
		return clientChannelMapped;
	}

	public static Channel getChannel(String clientId) {
		return clientChannelMapped.get(clientId);
	}

	public static void registerClienId(String clientId, Channel channel) {
		// Overwrites without closing or checking the channel previously mapped to this id.
		clientChannelMapped.put(clientId, channel);
	}

	public static boolean unregisterClienId(String clientId, Channel channel) {
		// 未CONNECT的连接没有clientId；clientId已被新连接注册时不移除，返回是否注销了本连接
		return clientId != null && clientChannelMapped.remove(clientId, channel);
	}
}
