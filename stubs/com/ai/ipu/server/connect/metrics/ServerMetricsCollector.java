/*
 * Stand-in for the maker's connect library: counts the open connections of
 * the pipelines it is put in.
 */
package com.ai.ipu.server.connect.metrics;

import io.netty.channel.ChannelHandler.Sharable;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.concurrent.atomic.AtomicInteger;

@Sharable
public class ServerMetricsCollector extends ChannelInboundHandlerAdapter {
	private static final AtomicInteger channelCount = new AtomicInteger();

	public static int getChannelCount() {
		return channelCount.get();
	}

	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		channelCount.incrementAndGet();
		super.channelActive(ctx);
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		channelCount.decrementAndGet();
		super.channelInactive(ctx);
	}
}
