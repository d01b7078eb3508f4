/*
 * Converts a JDBC ResultSet into an object and may throw any exception.
 */
package com.fenrito.platform.util.dao;

import java.sql.ResultSet;

/**
 *	数据转换器接口
 */
public interface IDataTranfer {

	public Object process(ResultSet rs) throws Exception;
}
