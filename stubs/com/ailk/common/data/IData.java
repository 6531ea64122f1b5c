/*
 * Stand-in for the maker's data library: a map of named values.
 */
package com.ailk.common.data;

import java.util.Map;

public interface IData extends Map<String, Object> {

	String getString(String name, String defaultValue);
}
