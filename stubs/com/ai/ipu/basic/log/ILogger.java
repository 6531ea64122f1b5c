/*
 * Stand-in for the maker's logging library.
 */
package com.ai.ipu.basic.log;

public interface ILogger {

	void debug(String message);

	void error(String message);
}
