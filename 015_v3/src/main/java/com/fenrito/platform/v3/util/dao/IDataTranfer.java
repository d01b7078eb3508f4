/*
 * Callback that turns a JDBC ResultSet into one object and lets any exception propagate.
 */
package com.fenrito.platform.v3.util.dao;

import java.sql.ResultSet;

/**
 * 数据类型转换接口
 */
public interface IDataTranfer {
    Object process(ResultSet rs) throws Exception;
}
