/*
 * Stand-in for the maker's connect library: checks a client's sign-in.
 */
package com.ai.ipu.server.connect.auth;

import io.netty.channel.Channel;

public interface IAuthenticator {

	boolean checkValid(Channel channel, String clientId, String login, String passcode, Object extra);
}
