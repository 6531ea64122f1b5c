/*
 * Stand-in for the maker's connect library: calls the IHttpAction mapped to
 * the request's path with the query's parameters, and answers its result as text.
 */
package com.ai.ipu.server.connect.http;

import com.ai.ipu.server.connect.action.IHttpAction;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler.Sharable;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.util.CharsetUtil;

import java.util.List;
import java.util.Map;

@Sharable
public class HttpActionHandler extends SimpleChannelInboundHandler<FullHttpRequest> {
	private final Map<String, IHttpAction> actions;

	public HttpActionHandler(Map<String, IHttpAction> actions) {
		this.actions = actions;
	}

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) {
		QueryStringDecoder query = new QueryStringDecoder(request.uri());
		IHttpAction action = actions.get(query.path());
		HttpResponseStatus status = HttpResponseStatus.OK;
		String text;
		if (action == null) {
			status = HttpResponseStatus.NOT_FOUND;
			text = "no action for " + query.path();
		} else {
			IData params = new DataMap();
			for (Map.Entry<String, List<String>> param : query.parameters().entrySet()) {
				params.put(param.getKey(), param.getValue().get(0));
			}
			try {
				text = action.doAction(params).toString();
			} catch (RuntimeException e) {
				status = HttpResponseStatus.INTERNAL_SERVER_ERROR;
				text = e.getMessage();
			}
		}
		FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status,
				Unpooled.copiedBuffer(text, CharsetUtil.UTF_8));
		response.headers().set(HttpHeaderNames.CONTENT_TYPE, "text/plain; charset=UTF-8");
		response.headers().setInt(HttpHeaderNames.CONTENT_LENGTH, response.content().readableBytes());
		ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
	}
}
