/*
 * Static helpers that keep per-connection STOMP state as Netty channel attributes, so it lives and
 * dies with the channel. Login, passcode and receipt are single strings replaced on each save,
 * while subscription ids and topics are lists created empty on first access and appended to;
 * SendProcesser reads the ids back when building MESSAGE frames.
 */
package com.ai.ipu.server.stomp.util;

import io.netty.channel.Channel;
import io.netty.util.Attribute;
import io.netty.util.AttributeKey;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供Stomp中需要使用到属性的方法集合
 */
public class StompNettyAttrUtil {
    //用户
    public static final String ATTR_LOGIN="login";
    public static final String ATTR_PASSCODE="passcode";
    public static final String ATTR_RECEIPT="receipt";
    public static final String ATTR_SUB_ID="subId";
    public static final String ATTR_TOPIC="topic";

    /**
     * AttributeKey.valueOf returns the same pooled key for a name, so any other code using
     * "login", "subId" and so on shares these attributes.
     */
    private static final AttributeKey<String> ATTR_KEY_LOGIN = AttributeKey.valueOf(ATTR_LOGIN);
    private static final AttributeKey<String> ATTR_KEY_PASSCODE = AttributeKey.valueOf(ATTR_PASSCODE);
    private static final AttributeKey<String> ATTR_KEY_RECEIPT = AttributeKey.valueOf(ATTR_RECEIPT);
    private static final AttributeKey<List<String>> ATTR_KEY_SUB_ID = AttributeKey.valueOf(ATTR_SUB_ID);
    private static final AttributeKey<List<String>> ATTR_KEY_TOPIC=AttributeKey.valueOf(ATTR_TOPIC);



    /**
     * Returns null when the attribute was never set.
     */
    public static <Type> Type getAttribute(final Channel channel, final AttributeKey<Type> key) {
        Attribute<Type> attr = channel.attr(key);
        return attr.get();
    }

    public static <Type> void setAttribute(final Channel channel, final AttributeKey<Type> key, Type value) {
        channel.attr(key).set(value);
    }

    public static void saveLogin(Channel channel,String login)
    {
        channel.attr(ATTR_KEY_LOGIN).set(login);
    }

    public static String takeLogin(Channel channel){
        return getAttribute(channel,ATTR_KEY_LOGIN);
    }

    public static void savePasscode(Channel channel,String passcode){
        channel.attr(ATTR_KEY_PASSCODE).set(passcode);
    }

    public static String takePasscode(Channel channel){
        return getAttribute(channel,ATTR_KEY_PASSCODE);
    }

    public static void saveReceipt(Channel channel,String receipt){
        channel.attr(ATTR_KEY_RECEIPT).set(receipt);
    }

    public static String takeReceipt(Channel channel){
        return getAttribute(channel,ATTR_KEY_RECEIPT);
    }

    /**
     * Creates the list on first use, then appends; duplicates and null ids are kept.
     */
    public static void addSubId(Channel channel,String subId){
        if(getAttribute(channel,ATTR_KEY_SUB_ID)==null){
            setAttribute(channel,ATTR_KEY_SUB_ID,new ArrayList<String>());
        }
        List<String> subIdList=getAttribute(channel,ATTR_KEY_SUB_ID);
        subIdList.add(subId);
    }

    /**
     * Never returns null: an empty list is stored and returned if none exists. The stored list
     * itself is returned, so changes made by the caller alter the channel's state.
     */
    public static List<String> takeSubId(Channel channel){
        if(getAttribute(channel,ATTR_KEY_SUB_ID)==null){
            setAttribute(channel,ATTR_KEY_SUB_ID,new ArrayList<String>());
        }
        List<String> subIdList=getAttribute(channel,ATTR_KEY_SUB_ID);
        return subIdList;
    }

    public static void addTopic(Channel channel,String topic){
        if(getAttribute(channel,ATTR_KEY_TOPIC)==null){
            setAttribute(channel,ATTR_KEY_TOPIC,new ArrayList<String>());
        }
        List<String> topicList=getAttribute(channel,ATTR_KEY_TOPIC);
        topicList.add(topic);
    }

    /**
     * Same as takeSubId, for topics.
     */
    public static List<String> takeTopics(Channel channel){
        if(getAttribute(channel,ATTR_KEY_TOPIC)==null){
            setAttribute(channel,ATTR_KEY_TOPIC,new ArrayList<String>());
        }
        List<String> topicList=getAttribute(channel,ATTR_KEY_TOPIC);
        return topicList;
    }
}
