/*
 * Relays a STOMP SEND to subscribers: it reads the incoming frame's destination and body, asks
 * StompServerManager for the channels registered on that destination, and writes each live one its
 * own MESSAGE frame with the same body and the subscription ids SubscribeProcesser stored on that
 * channel.
 */
package com.ai.ipu.server.stomp.processer.classic;

import com.ai.ipu.server.stomp.manager.StompServerManager;
import com.ai.ipu.server.stomp.manager.TopicChannelEntity;
import com.ai.ipu.server.stomp.processer.IStompProcesser;
import com.ai.ipu.server.stomp.util.NettyStompUtil;
import com.ai.ipu.server.stomp.util.StompNettyAttrUtil;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.stomp.DefaultStompFrame;
import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompFrame;
import io.netty.handler.codec.stomp.StompHeaders;
import io.netty.util.CharsetUtil;

import java.util.Random;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendProcesser implements IStompProcesser {
    private static final Logger log = LoggerFactory.getLogger(SendProcesser.class);

    /**
     * Fixed seed, so message ids repeat the same sequence for each new processor.
     */
    private Random random=new Random(47);

    @Override
    public StompFrame process(ChannelHandlerContext ctx, StompFrame frame) throws Exception {
        String destination=frame.headers().getAsString(StompHeaders.DESTINATION);
        String contentLength=frame.headers().getAsString(StompHeaders.CONTENT_LENGTH);
        String context= NettyStompUtil.transByteBufToString(frame.content());
        log.debug("[Stomp Send]destination:"+destination+";context:"+context+";content_length:"+contentLength);
        // An unknown destination gives null, and the message goes nowhere.
        TopicChannelEntity topicChannelEntity= StompServerManager.getInstance().getTopicChannelEntity(destination);
        if(topicChannelEntity!=null){
            Set<Channel> channels=topicChannelEntity.getChannels();
            for(Channel channel:channels) {
                // Channels not both active and open are skipped here but stay in the set.
                if(channel.isActive()&&channel.isOpen()) {
                    StompFrame messageFrame=new DefaultStompFrame(StompCommand.MESSAGE);
                    messageFrame.headers().set(StompHeaders.DESTINATION,destination);
                    // The whole list is set, so each stored id becomes its own subscription
                    // header.
                    messageFrame.headers().set(StompHeaders.SUBSCRIPTION, StompNettyAttrUtil.takeSubId(channel));
                    messageFrame.headers().set(StompHeaders.MESSAGE_ID,String.valueOf(random.nextInt(99999)));
                    byte[] body=context.getBytes(CharsetUtil.UTF_8);
                    // Length is recounted from the UTF-8 bytes of the decoded body, not copied
                    // from the sender's header; "héllo" gives 6.
                    messageFrame.headers().set(StompHeaders.CONTENT_LENGTH,String.valueOf(body.length));
                    messageFrame.content().writeBytes(body);
                    channel.writeAndFlush(messageFrame);
                }
            }
        }
        return null;
    }
}
