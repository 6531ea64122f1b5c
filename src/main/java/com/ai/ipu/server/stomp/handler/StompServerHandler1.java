/*
 * Handles STOMP frames in one switch, keeping subscriptions in the StompServerManager's
 * topic-to-channels map instead of going through processers. CONNECT authenticates the login and
 * answers CONNECTED. SUBSCRIBE stores the receipt and subscription id on the channel and registers
 * it under its destination. SEND fans the body out as MESSAGE frames to every live channel of that
 * destination. ERROR and DISCONNECT close the connection, and other commands are ignored.
 */
package com.ai.ipu.server.stomp.handler;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.server.connect.auth.AuthManager;
import com.ai.ipu.server.stomp.manager.StompServerManager;
import com.ai.ipu.server.stomp.manager.TopicChannelEntity;
import com.ai.ipu.server.stomp.util.IotStompServerConstants;
import com.ai.ipu.server.stomp.util.NettyStompUtil;
import com.ai.ipu.server.stomp.util.StompNettyAttrUtil;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.stomp.DefaultStompFrame;
import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompFrame;
import io.netty.handler.codec.stomp.StompHeaders;

import java.util.Set;

public class StompServerHandler1 extends SimpleChannelInboundHandler<StompFrame> {

	private static ILogger log = IpuLoggerFactory.createLogger(StompServerHandler1.class);

	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		log.debug("=======channelActive=======");
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		// Exceptions are only logged; the connection stays open.
		log.error("=======触发了exceptionCaught事件=======" + cause.getMessage());
	}

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, StompFrame frame) throws Exception {
		log.debug("=======channelRead frame=======" + frame.toString());
		log.debug("=======channel=======" + ctx.channel().toString());
		switch (frame.command()) {
		case CONNECT:
			// 返回CONNECTED
			String login = frame.headers().getAsString(StompHeaders.LOGIN);
			String passcode = frame.headers().getAsString(StompHeaders.PASSCODE);
			String accept_version = frame.headers().getAsString(StompHeaders.ACCEPT_VERSION);

			log.debug("=====connect(login:" + login + ";passcode:" + (passcode == null ? null : "******")
					+ ";accept_version:" + accept_version + ")");

			// 校验登录，未通过返回ERROR并断开连接
			if (!AuthManager.getAuthenticator().checkValid(ctx.channel(), null, login, passcode, null)) {
				// Authentication gets no clientId here. On failure the ERROR frame is written
				// first, and the close listener shuts the channel only after that write completes,
				// so the client sees the reason.
				ctx.writeAndFlush(NettyStompUtil.createErrorFrame(IotStompServerConstants.STOMP_SERVER_AUTH_FAILED)).addListener(ChannelFutureListener.CLOSE);
				break;
			}
			StompFrame connectedFrame = new DefaultStompFrame(StompCommand.CONNECTED);
			// The CONNECTED reply echoes the client's accept-version header unchanged.
			connectedFrame.headers().set(StompHeaders.ACCEPT_VERSION, accept_version);

			ctx.writeAndFlush(connectedFrame);
			break;

		case SUBSCRIBE:
			// 返回RECEIPT
			String subDestination = frame.headers().getAsString(StompHeaders.DESTINATION);
			String receipt = frame.headers().getAsString(StompHeaders.RECEIPT);
			String id = frame.headers().getAsString(StompHeaders.ID);

			log.debug("=====subscribe(subDestination:" + subDestination + ";receipt:" + receipt + ";id:" + id + ")");

			Channel channel = ctx.channel();
			// The subscription id kept here is what SEND later puts in the subscription header of
			// each MESSAGE sent to this channel.
			StompNettyAttrUtil.saveReceipt(channel, receipt);
			StompNettyAttrUtil.addSubId(channel, id);
			StompServerManager.getInstance().subscribe(channel, subDestination);

			StompFrame receiptFrame = new DefaultStompFrame(StompCommand.RECEIPT);
			receiptFrame.headers().set(StompHeaders.RECEIPT_ID, receipt);
			ctx.writeAndFlush(receiptFrame);
			break;

		case SEND:
			// 返回MESSAGE
			String destination = frame.headers().getAsString(StompHeaders.DESTINATION);
			String content_length = frame.headers().getAsString(StompHeaders.CONTENT_LENGTH);

			String context = NettyStompUtil.transByteBufToString(frame.content());

			log.debug("=====send(destination:" + destination + ";context:" + context + ";content_length:"
					+ content_length + ")");

			// A destination nobody subscribed to gives no entity, and the SEND is dropped without
			// any reply.
			TopicChannelEntity topicChannelEntity = StompServerManager.getInstance().getTopicChannelEntity(destination);
			if (topicChannelEntity != null) {
				// 集合中的每个连接都执行一次
				Set<Channel> concurrentSet = topicChannelEntity.getChannels();
				for (Channel chn : concurrentSet) {
					// Channels that are closed or no longer active are skipped, not removed from
					// the set.
					if (chn.isActive() && chn.isOpen()) {
						StompFrame messageFrame = new DefaultStompFrame(StompCommand.MESSAGE);
						messageFrame.headers().set(StompHeaders.DESTINATION, destination);
						messageFrame.headers().set(StompHeaders.SUBSCRIPTION, StompNettyAttrUtil.takeSubId(chn));
						messageFrame.headers().set(StompHeaders.MESSAGE_ID, "0-0");

						// The length is computed once, from the body's bytes in the platform
						// default charset, and is then reused for every later channel. A
						// content-length sent by the client is passed through as is; for example,
						// a 5-byte body with no header gives 5.
						if (content_length == null) {
							content_length = (context.getBytes().length + "");
						}

						messageFrame.headers().set(StompHeaders.CONTENT_LENGTH, content_length);

						// Each channel gets its own frame and buffer, since Netty releases a
						// written frame once it is sent.
						messageFrame.content().writeBytes(context.getBytes());
						chn.writeAndFlush(messageFrame);
					}
				}
			}
			break;

		case ERROR:
			// 服务端异常断开连接
			log.error("服务端收到ERROR，异常断开连接，异常信息在哪里？？？");
			ctx.close();
			break;

		case DISCONNECT:
			// 服务端正常断开连接
			log.debug("服务端收到DISCONNECT，正常断开连接");
			ctx.close();
			break;

		default:
			break;
		}

	}
}
