/*
 * Dispatches each inbound STOMP frame to the processer registered for its command and writes back
 * whatever frame that processer returns. When a connection drops, it removes the channel's client
 * mapping and every topic subscription recorded on the channel. On any pipeline exception it
 * replies with an ERROR frame carrying the exception message and closes the connection.
 */
package com.ai.ipu.server.stomp.handler;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.server.connect.ps.EventChannelTool;
import com.ai.ipu.server.connect.util.NettyAttrUtil;
import com.ai.ipu.server.stomp.processer.IStompProcesser;
import com.ai.ipu.server.stomp.processer.StompProcesserManager;
import com.ai.ipu.server.stomp.util.NettyChannelUtil;
import com.ai.ipu.server.stomp.util.NettyStompUtil;
import com.ai.ipu.server.stomp.util.StompNettyAttrUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.stomp.StompFrame;

import java.util.List;

public class StompServerHandler extends SimpleChannelInboundHandler<StompFrame> {
	private static ILogger log = IpuLoggerFactory.createLogger(StompServerHandler.class);

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, StompFrame frame) throws Exception {
		IStompProcesser stompProcesser = StompProcesserManager.getProcesser(frame.command());
		StompFrame returnFrame = stompProcesser.process(ctx, frame);

		// A null result means the command needs no reply. Netty releases the incoming frame after
		// this method returns, so processers must not keep it.
		if (returnFrame != null) {
			ctx.writeAndFlush(returnFrame);
		}
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		// 注销连接并移除其全部订阅，同一clientId的新连接已注册时保留新连接的订阅
		String clientId = NettyAttrUtil.takeClientId(ctx.channel());
		if (NettyChannelUtil.unregisterClienId(clientId, ctx.channel())) {
			// This is the list that SubscribeProcesser appends to on each SUBSCRIBE.
			List<String> topicList = StompNettyAttrUtil.takeTopics(ctx.channel());
			for (String topic : topicList) {
				EventChannelTool.removeSubscribe(topic, clientId);
			}
		}

		super.channelInactive(ctx);
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable e) throws Exception {
		log.error("异常:" + e.getMessage());
		StompFrame errorFrame = NettyStompUtil.createErrorFrame(e.getMessage());
		ctx.writeAndFlush(errorFrame);
		ctx.close();
	}

}
