package com.ai.ipu.server.connect.ps;

/**
 * Stand-in for the maker's connect library: a topic subscriber.
 */
public interface ISubscriber {

	String getId();
}
