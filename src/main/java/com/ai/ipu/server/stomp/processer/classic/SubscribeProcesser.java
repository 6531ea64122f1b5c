/*
 * Handles a STOMP SUBSCRIBE: it records the frame's receipt and subscription id on the client's
 * channel through StompNettyAttrUtil, registers the channel for the destination with
 * StompServerManager, and answers with a RECEIPT frame.
 */
package com.ai.ipu.server.stomp.processer.classic;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.server.stomp.manager.StompServerManager;
import com.ai.ipu.server.stomp.processer.IStompProcesser;
import com.ai.ipu.server.stomp.util.StompNettyAttrUtil;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.stomp.DefaultStompFrame;
import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompFrame;
import io.netty.handler.codec.stomp.StompHeaders;

public class SubscribeProcesser implements IStompProcesser {
    private static final ILogger log = IpuLoggerFactory.createLogger(SubscribeProcesser.class);

    @Override
    public StompFrame process(ChannelHandlerContext ctx, StompFrame frame) {
        String subDestination=frame.headers().getAsString(StompHeaders.DESTINATION);
        String receipt=frame.headers().getAsString(StompHeaders.RECEIPT);
        String id=frame.headers().getAsString(StompHeaders.ID);
        log.debug("[Stomp Subscribe]subDestination:"+subDestination+";receipt:"+receipt+";id:"+id);
        Channel channel=ctx.channel();
        // Overwrites any receipt stored by an earlier subscribe on this channel, whereas ids
        // accumulate, duplicates included.
        StompNettyAttrUtil.saveReceipt(channel,receipt);
        StompNettyAttrUtil.addSubId(channel,id);
        StompServerManager.getInstance().subscribe(channel,subDestination);

        // A RECEIPT is returned even when the client sent no receipt header; it then carries no
        // receipt-id.
        StompFrame receiptFrame=new DefaultStompFrame(StompCommand.RECEIPT);
        if(receipt!=null){
            receiptFrame.headers().set(StompHeaders.RECEIPT_ID,receipt);
        }
        return receiptFrame;
    }
}
