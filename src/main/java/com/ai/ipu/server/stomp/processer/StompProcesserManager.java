/*
 * Maps a STOMP command to one of six processer instances that are created once and shared by all
 * connections. CONNECT, SUBSCRIBE, SEND and DISCONNECT each get a processer of their own. Every
 * other command gets a no-op.
 */
package com.ai.ipu.server.stomp.processer;

import io.netty.handler.codec.stomp.StompCommand;

/**
 * 按Stomp命令选择处理器，以-Dstomp.mode=classic启动时订阅使用classic处理器
 */
public class StompProcesserManager {
	private static final IStompProcesser connectProcesser = new ConnectProcesser();
	private static final IStompProcesser subscribeProcesser = new SubscribeProcesser();
	private static final IStompProcesser classicSubscribeProcesser = new com.ai.ipu.server.stomp.processer.classic.SubscribeProcesser();
	private static final IStompProcesser sendProcesser = new com.ai.ipu.server.stomp.processer.classic.SendProcesser();
	// 正常断开连接
	private static final IStompProcesser disconnectProcesser = (ctx, frame) -> {
		// Returning null writes no reply, so a DISCONNECT just closes the channel without an ERROR
		// or RECEIPT.
		ctx.close();
		return null;
	};
	// 其余命令不处理
	private static final IStompProcesser ignoreProcesser = (ctx, frame) -> null;

	public static IStompProcesser getProcesser(StompCommand command) {
		switch (command) {
		case CONNECT:
			return connectProcesser;
		case SUBSCRIBE:
			// The property is read on every SUBSCRIBE, so changing it at runtime switches the
			// handling. Any value other than "classic", including unset, picks the topic
			// processer.
			return "classic".equals(System.getProperty("stomp.mode")) ? classicSubscribeProcesser : subscribeProcesser;
		case SEND:
			// SEND uses the classic processer in either mode.
			return sendProcesser;
		case DISCONNECT:
			return disconnectProcesser;
		default:
			return ignoreProcesser;
		}
	}
}
