/*
 * Stand-in for the maker's sign-in service: a plain authenticator that
 * accepts any non-empty login and refuses a CONNECT without one.
 */
package com.ai.ipu.server.connect.auth;

public class AuthManager {

	public static IAuthenticator getAuthenticator() {
		return (channel, clientId, login, passcode, extra) -> login != null && !login.isEmpty();
	}
}
