/*
 * Converts a type from a DynaBean, and back to a string-keyed Map.
 */
package com.fenrito.platform.util;

import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

public interface IConvertable<T> {

	T fromDynaBean(DynaBean bean);

	Map<String, Object> toMap();
}
