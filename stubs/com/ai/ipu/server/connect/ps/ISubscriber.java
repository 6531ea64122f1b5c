/*
 * Stand-in for the maker's connect library: a topic subscriber.
 */
package com.ai.ipu.server.connect.ps;

public interface ISubscriber {

	String getId();
}
