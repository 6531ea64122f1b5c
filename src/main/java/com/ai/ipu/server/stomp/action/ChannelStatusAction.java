/*
 * Answers an HTTP status query with three counts taken fresh on each call: open connections from
 * the server metrics, client ids mapped to channels, and topic subscriptions held by the event
 * channel tool.
 */
package com.ai.ipu.server.stomp.action;

import com.ai.ipu.server.connect.action.IHttpAction;
import com.ai.ipu.server.connect.metrics.ServerMetricsCollector;
import com.ai.ipu.server.connect.ps.EventChannelTool;
import com.ai.ipu.server.stomp.util.NettyChannelUtil;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

/**
 * 获得当前channel信息
 */
public class ChannelStatusAction implements IHttpAction {

	@Override
	public IData doAction(IData params) {
		IData result = new DataMap();
		result.put("channel_count", ServerMetricsCollector.getChannelCount());
		result.put("channel_entity_count", NettyChannelUtil.getClientChannelMapped().size());
		result.put("topic_entity_count", EventChannelTool.getSubscribesSize());

		return result;
	}

}
