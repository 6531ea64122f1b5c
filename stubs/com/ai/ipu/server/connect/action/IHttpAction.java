/*
 * Stand-in for the maker's connect library: an action behind an HTTP path.
 */
package com.ai.ipu.server.connect.action;

import com.ailk.common.data.IData;

public interface IHttpAction {

	IData doAction(IData params);
}
