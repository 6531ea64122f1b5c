/*
 * Stand-in for the maker's connect library: the client id kept on a channel.
 */
package com.ai.ipu.server.connect.util;

import io.netty.channel.Channel;
import io.netty.util.AttributeKey;

public class NettyAttrUtil {
	private static final AttributeKey<String> ATTR_KEY_CLIENT_ID = AttributeKey.valueOf("clientId");

	public static void saveClientId(Channel channel, String clientId) {
		channel.attr(ATTR_KEY_CLIENT_ID).set(clientId);
	}

	public static String takeClientId(Channel channel) {
		return channel.attr(ATTR_KEY_CLIENT_ID).get();
	}
}
