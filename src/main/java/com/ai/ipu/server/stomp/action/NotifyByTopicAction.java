/*
 * Publishes the whole request, in its string form, to the subscribers of one topic. The reply
 * message says whether anyone was listening.
 */
package com.ai.ipu.server.stomp.action;

import com.ai.ipu.basic.util.IpuUtility;
import com.ai.ipu.server.connect.action.IHttpAction;
import com.ai.ipu.server.connect.ps.EventChannelTool;
import com.ai.ipu.server.connect.ps.ISubscriber;
import com.ai.ipu.server.connect.ps.impl.Publisher;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

public class NotifyByTopicAction implements IHttpAction {

	@Override
	public IData doAction(IData params) {
		IData result = new DataMap();

		String topic = params.getString("topic", "");
		// The topic may come under either the topic or the messageTopic key; topic wins when both
		// are present.
		if ("".equals(topic)) {
			topic = params.getString("messageTopic", "");
		}
		if ("".equals(topic)) {
			IpuUtility.error("参数topic不能为空");
		}
		// With no subscriber nothing is published, and the reply says there is no topic to push
		// to.
		if (!EventChannelTool.isExistSubscriber(topic)) {
			result.put("msg", "无推送主题");
		} else {
			Publisher publisher = new Publisher(topic);
			// 推送内容为请求参数
			EventChannelTool.PublisherEvent<?> publisherEvent = new EventChannelTool.PublisherEvent<String>(params.toString()) {

				public void callback(String topic, ISubscriber... subscribers) {
				}

			};
			publisher.publish(topic, publisherEvent);

			result.put("msg", "推送成功");
		}

		return result;
	}

}
