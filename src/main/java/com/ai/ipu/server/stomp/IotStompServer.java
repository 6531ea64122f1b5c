/*
 * Starts two Netty servers that share one boss group and one worker group: a STOMP listener on the
 * stomp.port system property (default 61613) and an HTTP listener on http.port (default 8080).
 * STOMP bytes are decoded and joined into whole frames, counted by one shared metrics collector,
 * and handled by a new StompServerHandler per connection. HTTP requests are joined into full
 * requests and routed by path, through one shared HttpActionHandler, to the actions built in
 * createActions. main blocks until both listening channels close and then shuts both groups down.
 * The test builds its embedded channels with the two public initializers.
 */
package com.ai.ipu.server.stomp;

import com.ai.ipu.server.connect.action.IHttpAction;
import com.ai.ipu.server.connect.http.HttpActionHandler;
import com.ai.ipu.server.connect.metrics.ServerMetricsCollector;
import com.ai.ipu.server.stomp.action.ChannelStatusAction;
import com.ai.ipu.server.stomp.action.NotifyByTopicAction;
import com.ai.ipu.server.stomp.handler.StompServerHandler;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.stomp.StompSubframeAggregator;
import io.netty.handler.codec.stomp.StompSubframeDecoder;
import io.netty.handler.codec.stomp.StompSubframeEncoder;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 启动Stomp推送服务：Stomp端口(-Dstomp.port，默认61613)与HTTP端口(-Dhttp.port，默认8080)
 */
public class IotStompServer {
	private static final Logger log = LoggerFactory.getLogger(IotStompServer.class);

	/**
	 * A single instance is added to every STOMP pipeline, which Netty allows only for a handler
	 * marked sharable.
	 */
	private static final ServerMetricsCollector metricsCollector = new ServerMetricsCollector();
	/**
	 * This runs during class initialization, so createActions runs once and every HTTP channel
	 * uses the same handler and action objects.
	 */
	private static final HttpActionHandler httpActionHandler = new HttpActionHandler(createActions());

	public static final ChannelInitializer<Channel> STOMP_INITIALIZER = new ChannelInitializer<Channel>() {
		@Override
		protected void initChannel(Channel channel) {
			// The encoder sits before StompServerHandler, so frames that handler writes through
			// its context pass back through the encoder. The aggregator caps frame content at
			// 65536 bytes.
			channel.pipeline().addLast(new StompSubframeDecoder(), new StompSubframeAggregator(65536),
					new StompSubframeEncoder(), metricsCollector, new StompServerHandler());
		}
	};

	public static final ChannelInitializer<Channel> HTTP_INITIALIZER = new ChannelInitializer<Channel>() {
		@Override
		protected void initChannel(Channel channel) {
			// The aggregator merges the parts of a request into one full request of at most 65536
			// content bytes before it reaches the action handler.
			channel.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(65536), httpActionHandler);
		}
	};

	/**
	 * Keys are request paths without the query string, so "/notifyByTopic?topic=t7" reaches
	 * NotifyByTopicAction.
	 */
	private static Map<String, IHttpAction> createActions() {
		Map<String, IHttpAction> actions = new HashMap<String, IHttpAction>();
		actions.put("/channelStatus", new ChannelStatusAction());
		actions.put("/notifyByTopic", new NotifyByTopicAction());
		return actions;
	}

	public static void main(String[] args) throws InterruptedException {
		int stompPort = Integer.getInteger("stomp.port", 61613);
		int httpPort = Integer.getInteger("http.port", 8080);
		// A single thread accepts connections for both server sockets, and the worker group uses
		// Netty's default thread count.
		EventLoopGroup bossGroup = new NioEventLoopGroup(1);
		EventLoopGroup workerGroup = new NioEventLoopGroup();
		try {
			// sync rethrows a bind failure, and the finally block still shuts both groups down. If
			// this bind fails, the HTTP port is never bound.
			Channel stompChannel = bind(bossGroup, workerGroup, STOMP_INITIALIZER, stompPort);
			Channel httpChannel = bind(bossGroup, workerGroup, HTTP_INITIALIZER, httpPort);
			// "topic" is only the default shown in this log; StompProcesserManager checks the
			// property for "classic" itself.
			log.info("Stomp端口:" + stompPort + ";HTTP端口:" + httpPort + ";模式:" + System.getProperty("stomp.mode", "topic"));
			// The main thread parks here while the servers run. It waits for the STOMP channel
			// first and then for the HTTP channel.
			stompChannel.closeFuture().sync();
			httpChannel.closeFuture().sync();
		} finally {
			bossGroup.shutdownGracefully();
			workerGroup.shutdownGracefully();
		}
	}

	private static Channel bind(EventLoopGroup bossGroup, EventLoopGroup workerGroup, ChannelInitializer<Channel> initializer,
			int port) throws InterruptedException {
		return new ServerBootstrap().group(bossGroup, workerGroup).channel(NioServerSocketChannel.class)
				.childHandler(initializer).bind(port).sync().channel();
	}
}
