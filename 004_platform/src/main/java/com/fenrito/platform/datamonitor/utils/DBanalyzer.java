/*
 * Opens a JDBC connection described by a data-source map, reads table names and remarks through
 * DatabaseMetaData, and returns them as a list of ordered maps. Each call creates its own
 * connection and closes it before returning.
 */
package com.fenrito.platform.datamonitor.utils;

import com.fenrito.platform.datamonitor.common.DMConstants;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * 数据库分析工具类：读取数据源的表信息
 */
public class DBanalyzer {

  private DBanalyzer() {
  }

  /**
   * 列出数据源中的表
   * 
   * @param ds 数据源信息（XH 数据源名称、SJKLX 数据库类型、URI、SJKYHM 用户名、SJKMM 密码）
   * @return 表列表，每项含 TABLE_NAME、TABLE_COMMENT
   * @throws Exception
   */
  public static List<Map<String, Object>> listTables(Map<String, Object> ds) throws Exception {
    // Translates the data-source record's column keys into the keys passed to
    // DBConnectioner.getJDBCConn.
    Map<String, String> dbinfo = new HashMap<String, String>();
    String dbtype = MapUtils.getString(ds, "SJKLX");
    String userName = MapUtils.getString(ds, "SJKYHM");
    dbinfo.put("dbtype", dbtype);
    dbinfo.put("uri", MapUtils.getString(ds, "URI"));
    dbinfo.put("userName", userName);
    dbinfo.put("password", MapUtils.getString(ds, "SJKMM"));
    dbinfo.put("dataSource", MapUtils.getString(ds, "XH"));
    List<Map<String, Object>> tables = new ArrayList<Map<String, Object>>();
    DBConnectioner connectioner = new DBConnectioner();
    Connection conn = connectioner.getJDBCConn(dbinfo);
    try {
      DatabaseMetaData metaData = conn.getMetaData();
      // A null schema is left out of the getTables filter, so for other database types tables from
      // every visible schema are returned.
      String schema = null;
      // Oracle and DM keep tables under the (upper-case) user schema.
      if ((DMConstants.DATABASETYPE_ORACLE.equals(dbtype) || DMConstants.DATABASETYPE_DM.equals(dbtype))
          && userName != null) {
        schema = userName.toUpperCase();
      }
      // The % pattern matches every name, and the TABLE type leaves out views and other object
      // types.
      ResultSet rs = metaData.getTables(conn.getCatalog(), schema, "%", new String[] { "TABLE" });
      try {
        while (rs.next()) {
          Map<String, Object> table = new LinkedHashMap<String, Object>();
          table.put("TABLE_NAME", rs.getString("TABLE_NAME"));
          table.put("TABLE_COMMENT", rs.getString("REMARKS"));
          tables.add(table);
        }
      } finally {
        // The result set is closed before the connection, each in its own finally block, so
        // neither stays open when reading a row fails.
        rs.close();
      }
    } finally {
      conn.close();
    }
    return tables;
  }
}
