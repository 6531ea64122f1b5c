/*
 * Handles a STOMP SUBSCRIBE by registering the channel under the client id saved at CONNECT. It
 * records the topic on the channel, subscribes the client to it in the event channel tool and
 * answers with a RECEIPT. Published events reach the client through the shared callback field,
 * which looks up the client's current channel by id at delivery time and writes the event as a
 * MESSAGE frame.
 */
package com.ai.ipu.server.stomp.processer;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.server.connect.ps.EventChannelTool;
import com.ai.ipu.server.connect.ps.ISubscriber;
import com.ai.ipu.server.connect.ps.impl.Subscriber;
import com.ai.ipu.server.connect.util.NettyAttrUtil;
import com.ai.ipu.server.stomp.util.NettyChannelUtil;
import com.ai.ipu.server.stomp.util.StompNettyAttrUtil;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.stomp.DefaultStompFrame;
import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompFrame;
import io.netty.handler.codec.stomp.StompHeaders;
import io.netty.util.CharsetUtil;

import java.util.Random;

/**
 * 客户端订阅topic
 */
public class SubscribeProcesser implements IStompProcesser {
	private static final ILogger log = IpuLoggerFactory.createLogger(SubscribeProcesser.class);

	@Override
	public StompFrame process(ChannelHandlerContext ctx, StompFrame frame) {
		// 返回RECEIPT
		String destination = frame.headers().getAsString(StompHeaders.DESTINATION);
		String receipt = frame.headers().getAsString(StompHeaders.RECEIPT);
		// The topic is read from the subscription id header, not the destination, so the same
		// value names both the topic and the subscription on each MESSAGE.
		String topic = frame.headers().getAsString(StompHeaders.ID);

		log.debug("[Stomp Subscribe]destination:" + destination + ";receipt:" + receipt + ";id:" + topic);

		Channel channel = ctx.channel();
		String clientId = NettyAttrUtil.takeClientId(channel);

		NettyChannelUtil.registerClienId(clientId, ctx.channel());
		// 保存连接所属主题
		StompNettyAttrUtil.addTopic(channel, topic);

		Subscriber subscriber = new Subscriber(clientId);
		subscriber.subscribe(topic, subscriberEvent);

		StompFrame receiptFrame = new DefaultStompFrame(StompCommand.RECEIPT);
		// Without a receipt header the RECEIPT frame is still returned, just without a receipt-id.
		if (receipt != null) {
			receiptFrame.headers().set(StompHeaders.RECEIPT_ID, receipt);
		}

		return receiptFrame;
	}
	
	private EventChannelTool.SubscriberEvent<?> subscriberEvent = new EventChannelTool.SubscriberEvent<String>() {

		// The seed is fixed, so message ids follow the same sequence after each start, each in the
		// range 0 to 99998.
		private Random random = new Random(47);

		@Override
		public void callback(final String context, ISubscriber subscriber, final String topic) {
			String clientId = subscriber.getId();
			final Channel channel = NettyChannelUtil.getChannel(clientId);
			if (channel != null && channel.isActive() && channel.isOpen()) {
				// Content-length counts UTF-8 bytes, not characters, so a body of two common
				// Chinese characters gives 6.
				byte[] body = context.getBytes(CharsetUtil.UTF_8);
				StompFrame messageFrame = new DefaultStompFrame(StompCommand.MESSAGE);
				messageFrame.headers().set(StompHeaders.DESTINATION, topic);
				messageFrame.headers().set(StompHeaders.SUBSCRIPTION, topic);
				messageFrame.headers().set(StompHeaders.MESSAGE_ID, String.valueOf(random.nextInt(99999)));
				messageFrame.headers().set(StompHeaders.CONTENT_LENGTH, String.valueOf(body.length));

				messageFrame.content().writeBytes(body);

				channel.writeAndFlush(messageFrame);
			}
		}
	};

}
