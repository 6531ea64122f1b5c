/*
 * Helpers for building an ERROR frame and for reading frame content as UTF-8 text.
 */
package com.ai.ipu.server.stomp.util;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.stomp.DefaultStompFrame;
import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompFrame;
import io.netty.handler.codec.stomp.StompHeaders;
import io.netty.util.CharsetUtil;

/**
 * Stomp帧的工具方法
 */
public class NettyStompUtil {

	public static StompFrame createErrorFrame(String message) {
		StompFrame errorFrame = new DefaultStompFrame(StompCommand.ERROR);
		// String.valueOf turns a null message into the text "null", so the header always gets a
		// value.
		errorFrame.headers().set(StompHeaders.MESSAGE, String.valueOf(message));
		return errorFrame;
	}

	public static String transByteBufToString(ByteBuf byteBuf) {
		// ByteBuf.toString(Charset) reads the readable bytes without moving the reader index, so
		// the content can be read again.
		return byteBuf.toString(CharsetUtil.UTF_8);
	}
}
