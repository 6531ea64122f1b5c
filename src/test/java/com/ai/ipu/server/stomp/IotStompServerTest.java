/*
 * Runs the server's STOMP and HTTP pipelines on Netty embedded channels, writing raw frame and
 * request text in and reading the encoded replies out, with no sockets. The server's registries
 * are static and shared by all tests, so each test uses its own uuids, topics and destinations and
 * closes its clients. Classic mode is a system property that classicSubscribe sets and that is
 * cleared after every test.
 */
package com.ai.ipu.server.stomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ai.ipu.server.stomp.handler.StompServerHandler1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.DefaultChannelId;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.stomp.DefaultStompFrame;
import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompFrame;
import io.netty.handler.codec.stomp.StompHeaders;
import io.netty.util.CharsetUtil;

import org.junit.After;
import org.junit.Test;

/**
 * Drives the pipelines that IotStompServer starts with raw STOMP and HTTP text.
 */
public class IotStompServerTest {

	/**
	 * Drains every outbound buffer, releasing each one after copying its text (the loop's update
	 * step runs after the body). It returns an empty string when nothing was written.
	 */
	private static String read(EmbeddedChannel channel) {
		StringBuilder text = new StringBuilder();
		for (ByteBuf buf; (buf = channel.readOutbound()) != null; buf.release()) {
			text.append(buf.toString(CharsetUtil.UTF_8));
		}
		return text.toString();
	}

	private static String write(EmbeddedChannel channel, String text) {
		// An embedded channel runs the pipeline synchronously, so any reply is already queued when
		// read is called.
		channel.writeInbound(Unpooled.copiedBuffer(text, CharsetUtil.UTF_8));
		return read(channel);
	}

	private static EmbeddedChannel open(ChannelInitializer<?> initializer) {
		// ChannelGroup tells channels apart by id, and EmbeddedChannel shares one by default
		return new EmbeddedChannel(DefaultChannelId.newInstance(), initializer);
	}

	private static EmbeddedChannel connect(String uuid, String login) {
		EmbeddedChannel channel = open(IotStompServer.STOMP_INITIALIZER);
		// A STOMP frame is a command line, header lines, a blank line and the body, ended by a
		// NUL; login must be non-empty or the CONNECT is refused.
		String reply = write(channel, "CONNECT\naccept-version:1.2\nuuid:" + uuid + "\nlogin:" + login + "\npasscode:p\n\n\0");
		// The reply is passed as the assertion message so a failure shows what came back.
		assertTrue(reply, reply.startsWith("CONNECTED\naccept-version:1.2\n"));
		return channel;
	}

	private static String http(String uri) {
		// Each request uses a fresh channel, and the handler closes it after answering.
		return write(open(IotStompServer.HTTP_INITIALIZER), "GET " + uri + " HTTP/1.1\r\n\r\n");
	}

	@Test
	public void subscribeAnswersReceipt() {
		EmbeddedChannel client = connect("u1", "alice");
		// The RECEIPT echoes the SUBSCRIBE's receipt header value in receipt-id.
		assertEquals("RECEIPT\nreceipt-id:r1\n\n\0", write(client, "SUBSCRIBE\nid:t1\nreceipt:r1\n\n\0"));
		client.close();
	}

	@Test
	public void secondConnectClosesOlder() {
		EmbeddedChannel older = connect("u2", "alice");
		write(older, "SUBSCRIBE\nid:t2\n\n\0");
		// A second CONNECT with uuid u2 must close the older channel and leave the newer one open.
		EmbeddedChannel newer = connect("u2", "alice");
		assertFalse(older.isOpen());
		assertTrue(newer.isOpen());
		newer.close();
	}

	@Test
	public void connectWithoutLoginIsRefused() {
		EmbeddedChannel client = open(IotStompServer.STOMP_INITIALIZER);
		String reply = write(client, "CONNECT\naccept-version:1.2\nuuid:u3\n\n\0");
		assertTrue(reply, reply.startsWith("ERROR\nmessage:STOMP_SERVER_AUTH_FAILED"));
		assertFalse(client.isOpen());
	}

	@Test
	public void unusedHandlerAlsoRefusesConnectWithoutLogin() {
		// This channel has no codec, so the test writes a decoded frame object and reads a frame
		// object back.
		EmbeddedChannel client = new EmbeddedChannel(DefaultChannelId.newInstance(), new StompServerHandler1());
		StompFrame connect = new DefaultStompFrame(StompCommand.CONNECT);
		connect.headers().set(StompHeaders.ACCEPT_VERSION, "1.2");
		client.writeInbound(connect);
		assertEquals(StompCommand.ERROR, ((StompFrame) client.readOutbound()).command());
		assertFalse(client.isOpen());
	}

	@Test
	public void closingOlderConnectionKeepsNewerSubscription() {
		// both connect before either subscribes, so the older is closed only after the newer has subscribed
		EmbeddedChannel older = connect("u7", "alice");
		EmbeddedChannel newer = connect("u7", "alice");
		write(older, "SUBSCRIBE\nid:t7\n\n\0");
		write(newer, "SUBSCRIBE\nid:t7\n\n\0");
		// After the older channel closes, a notify on t7 must still reach the newer subscriber.
		older.close();
		assertTrue(http("/notifyByTopic?topic=t7").endsWith("{msg=推送成功}"));
		assertTrue(read(newer).startsWith("MESSAGE\ndestination:t7\n"));
		newer.close();
	}

	@Test
	public void notifyByTopicSendsToSubscribers() {
		EmbeddedChannel client = connect("u4", "alice");
		write(client, "SUBSCRIBE\nid:t4\n\n\0");
		// This request names the topic with messageTopic rather than topic; the query value
		// decodes to 你好.
		assertTrue(http("/notifyByTopic?messageTopic=t4&text=%E4%BD%A0%E5%A5%BD").endsWith("{msg=推送成功}"));
		String message = read(client);
		assertTrue(message, message.startsWith("MESSAGE\ndestination:t4\nsubscription:t4\n"));
		// content-length counts UTF-8 bytes of the body, in which each of the two Chinese
		// characters takes three bytes.
		assertTrue(message, message.contains("content-length:30\n\n") && message.contains("text=你好"));
		client.close();
	}

	@Test
	public void notifyByTopicErrors() {
		// A topic with no subscribers gives a normal answer saying there is no topic to push to.
		assertTrue(http("/notifyByTopic?topic=nobody").endsWith("{msg=无推送主题}"));
		String reply = http("/notifyByTopic?text=x");
		// A missing topic makes the action throw, and the handler turns that into a 500 whose body
		// is the exception message.
		assertTrue(reply, reply.startsWith("HTTP/1.1 500") && reply.endsWith("参数topic不能为空"));
	}

	@Test
	public void closedClientLeavesStatusAndTopic() {
		EmbeddedChannel client = connect("u5", "alice");
		write(client, "SUBSCRIBE\nid:t5\n\n\0");
		// One open STOMP channel, one topic entry and one client entry; after the close all three
		// counts must drop to zero.
		assertTrue(http("/channelStatus").endsWith("{channel_count=1, topic_entity_count=1, channel_entity_count=1}"));
		client.close();
		assertTrue(http("/channelStatus").endsWith("{channel_count=0, topic_entity_count=0, channel_entity_count=0}"));
		assertTrue(http("/notifyByTopic?topic=t5").endsWith("{msg=无推送主题}"));
	}

	@Test
	public void disconnectClosesWithoutError() {
		EmbeddedChannel client = connect("u6", "alice");
		// DISCONNECT gets no reply frame, only a closed channel.
		assertEquals("", write(client, "DISCONNECT\n\n\0"));
		assertFalse(client.isOpen());
	}

	@After
	public void leaveClassicMode() {
		// Runs after every test, so classic mode set by classicSubscribe never leaks into the next
		// test.
		System.clearProperty("stomp.mode");
	}

	private static EmbeddedChannel classicSubscribe(String uuid, String id, String destination) {
		// Set before connecting; the mode is read when the SUBSCRIBE arrives.
		System.setProperty("stomp.mode", "classic");
		EmbeddedChannel client = connect(uuid, "alice");
		assertEquals("RECEIPT\nreceipt-id:" + id + "\n\n\0",
				write(client, "SUBSCRIBE\nid:" + id + "\ndestination:" + destination + "\nreceipt:" + id + "\n\n\0"));
		return client;
	}

	@Test
	public void classicSendReachesEverySubscriber() {
		EmbeddedChannel first = classicSubscribe("c1", "s1", "/room");
		EmbeddedChannel second = classicSubscribe("c2", "s2", "/room");
		EmbeddedChannel sender = connect("c3", "bob");
		// SEND gets no reply, whether or not anyone subscribes to the destination.
		assertEquals("", write(sender, "SEND\ndestination:/room\n\n大家好\0"));
		assertEquals("", write(sender, "SEND\ndestination:/nobody\n\nx\0"));
		for (EmbeddedChannel client : new EmbeddedChannel[] { first, second }) {
			String message = read(client);
			String id = client == first ? "s1" : "s2";
			// Each subscriber sees its own subscription id. content-length is 9 because each of
			// the three Chinese characters is 3 bytes in UTF-8.
			assertTrue(message, message.matches("MESSAGE\ndestination:/room\nsubscription:" + id
					+ "\nmessage-id:\\d+\ncontent-length:9\n\n大家好\0"));
			client.close();
		}
		sender.close();
	}

	@Test
	public void classicSendSkipsClosedSubscriber() {
		EmbeddedChannel open = classicSubscribe("c4", "s4", "/hall");
		EmbeddedChannel closed = classicSubscribe("c5", "s5", "/hall");
		closed.close();
		// the sender is a subscriber too
		assertTrue(write(open, "SEND\ndestination:/hall\n\nhi\0").endsWith("\n\nhi\0"));
		// The closed subscriber's channel received nothing.
		assertEquals("", read(closed));
		open.close();
	}
}
