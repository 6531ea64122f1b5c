/*
 * Handles a STOMP CONNECT. It builds a client id from the uuid header and the login, stores the id
 * on the channel and checks the credentials. It then closes any earlier channel registered under
 * the same id and returns a CONNECTED frame for the handler to write.
 */
package com.ai.ipu.server.stomp.processer;

import com.ai.ipu.basic.util.IpuUtility;
import com.ai.ipu.server.connect.auth.AuthManager;
import com.ai.ipu.server.connect.auth.IAuthenticator;
import com.ai.ipu.server.connect.util.NettyAttrUtil;
import com.ai.ipu.server.stomp.util.IotStompServerConstants;
import com.ai.ipu.server.stomp.util.NettyChannelUtil;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.stomp.DefaultStompFrame;
import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompFrame;
import io.netty.handler.codec.stomp.StompHeaders;
import io.netty.util.AsciiString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectProcesser implements IStompProcesser {
	private static final Logger log = LoggerFactory.getLogger(ConnectProcesser.class);

	@Override
	public StompFrame process(ChannelHandlerContext ctx, StompFrame frame) {
		String login = frame.headers().getAsString(StompHeaders.LOGIN);
		String passcode = frame.headers().getAsString(StompHeaders.PASSCODE);
		String acceptVersion = frame.headers().getAsString(StompHeaders.ACCEPT_VERSION);
		String host = frame.headers().getAsString(StompHeaders.HOST);
		String uuid = frame.headers().getAsString(AsciiString.cached("uuid"));

		// This is plain string concatenation, so uuid a1 and login bob give a1@@bob, and a missing
		// header becomes the text null, as in null@@bob.
		String clientId = uuid + "@@" + login;
		log.debug("[Stomp Connect]login:" + login + ";passcode:" + (passcode == null ? null : "******")
				+ ";accept_version:" + acceptVersion + ";host:" + host + ";clientId:" + clientId);

		// 返回CONNECTED
		NettyAttrUtil.saveClientId(ctx.channel(), clientId);
		// The client id is saved before authentication, so it is on the channel even when the
		// check fails.
		IAuthenticator authenticator = AuthManager.getAuthenticator();
		if (!authenticator.checkValid(ctx.channel(), clientId, login, passcode, null)) {
			IpuUtility.errorCode(IotStompServerConstants.STOMP_SERVER_AUTH_FAILED,
					new String[] { String.valueOf(login), String.valueOf(clientId) });
		}

		// 先判断原来channel是否还存在，如果存在，先关闭
		Channel oldChannel = NettyChannelUtil.getChannel(clientId);
		// The lookup only finds channels registered by an earlier SUBSCRIBE; this connection is
		// not registered here.
		if (oldChannel != null) {
			oldChannel.close();
		}

		StompFrame connectedFrame = new DefaultStompFrame(StompCommand.CONNECTED);
		connectedFrame.headers().set(StompHeaders.ACCEPT_VERSION, acceptVersion);

		return connectedFrame;
	}

}
