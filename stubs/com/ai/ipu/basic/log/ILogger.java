package com.ai.ipu.basic.log;

/**
 * Stand-in for the maker's logging library.
 */
public interface ILogger {

	void debug(String message);

	void error(String message);
}
