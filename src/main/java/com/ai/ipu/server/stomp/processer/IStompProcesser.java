/*
 * A common signature, so StompProcesserManager can hand out classes and lambdas alike for any
 * command.
 */
package com.ai.ipu.server.stomp.processer;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.stomp.StompFrame;

/**
 * 处理一种Stomp命令，返回要回写给客户端的帧，没有则返回null
 */
public interface IStompProcesser {

	StompFrame process(ChannelHandlerContext ctx, StompFrame frame) throws Exception;
}
