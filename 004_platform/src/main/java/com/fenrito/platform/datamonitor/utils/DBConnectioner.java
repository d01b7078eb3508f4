/*
 * Opens JDBC connections to Oracle, MySQL, SQL Server, PostgreSQL or DM databases, or takes one
 * from a named system data source, and returns it to the caller. The three public getJDBCConn
 * overloads check the type string and dispatch to a private helper per database. Each helper
 * builds or takes the URL, loads the driver class and calls DriverManager. All of them share the
 * single conn field, so a connection returned earlier is closed by the next request on the same
 * instance that gets past its argument checks.
 */
package com.fenrito.platform.datamonitor.utils;

import com.fenrito.platform.common.framext.mybatits.DataSourceHelper;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.datamonitor.systemmanage.exception.SystemException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Map;

import oracle.jdbc.driver.OracleConnection;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 数据库连接工具类
 */
public class DBConnectioner {

  /**
   * Latest connection stored by any connect method and returned by the public overloads. Callers
   * get this same object, so their connection stays open only until the next connect call on this
   * instance. It is set to null when the database type is unsupported.
   */
  private Connection conn;

  /**
   * MySQL连接
   * 
   * @param ip
   * @param port
   * @param dbName
   * @param userName
   * @param passWord
   * @throws Exception
   */
  private void getJDBCConn4Mysql(String ip,
      String port, String dbName, String userName, String passWord) throws Exception
  {
    String dbURL = "";
    try {
      // Conn is closed but not nulled, so the public overload and then the helper may both close
      // it. JDBC defines close on an already closed connection as a no-op.
      if (null != conn) {
        conn.close();
      }
      dbURL = "jdbc:mysql://" + ip + ":" + port
          + "/" + dbName + "?"
          + "useUnicode=true&characterEncoding=utf-8";
      // Loading the class registers the driver with DriverManager; a missing driver jar surfaces
      // as ClassNotFoundException to the caller.
      Class.forName("com.mysql.jdbc.Driver");
      conn = DriverManager.getConnection(dbURL, userName, passWord);
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * MySQL连接
   * 
   * @param uri
   * @param userName
   * @param passWord
   * @throws Exception
   */
  private void getJDBCConn4Mysql(String uri,
      String userName, String passWord) throws Exception
  {
    // Credentials are written into the URL because the single-argument getConnection below takes
    // no user or password.
    StringBuffer dbURL = new StringBuffer();
    dbURL.append(uri);
    try {
      if (null != conn) {
        conn.close();
      }
      // A '?' after the first character means the uri already has a query string, so parameters
      // are joined with '&'. A user or password parameter already in the query string stops that
      // key from being added.
      if (uri.indexOf('?') > 0) {
        // The query keeps the '?' itself, which is why "?user=" matches a user parameter placed
        // first.
        String query = uri.substring(uri.indexOf('?'));
        if (query.indexOf("?user=") < 0 && query.indexOf("&user=") < 0) {
          dbURL.append("&user=").append(userName);
        }
        if (query.indexOf("?password=") < 0 && query.indexOf("&password=") < 0) {
          dbURL.append("&password=").append(passWord);
        }
      } else {
        dbURL.append('?').append("&user=").append(userName)
            .append("&password=").append(passWord);
      }
      // Appended in both branches, after any credentials.
      dbURL.append("&useUnicode=true&characterEncoding=utf-8");
      // 读取注释并通过information_schema获取元数据
      dbURL.append("&remarks=true").append("&useInformationSchema=true");

      Class.forName("com.mysql.jdbc.Driver");
      conn = DriverManager.getConnection(dbURL.toString());
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Oracle连接
   * 
   * @param ip
   * @param port
   * @param dbName
   * @param userName
   * @param passWord
   * @throws Exception
   */
  private void getJDBCConn4Oracle(String ip,
      String port, String dbName, String userName, String passWord) throws Exception
  {
    String dbURL = "";
    try {
      if (null != conn) {
        conn.close();
      }
      dbURL = "jdbc:oracle:thin:@" + ip + ":" + port + ":"
          + dbName;
      Class.forName("oracle.jdbc.driver.OracleDriver");
      // The cast that follows works only if the driver returns an OracleConnection. Remarks
      // reporting makes metadata calls include table and column comments.
      conn = DriverManager.getConnection(dbURL,
          userName,
          passWord);
      ((OracleConnection) conn).setRemarksReporting(true);
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Oracle连接
   * 
   * @throws Exception
   */
  private void getJDBCConn4Oracle(String uri,
      String userName, String passWord) throws Exception
  {
    try {
      if (null != conn) {
        conn.close();
      }
      Class.forName("oracle.jdbc.driver.OracleDriver");
      // Unlike the MySQL form, the uri is used as given and credentials are passed separately.
      conn = DriverManager.getConnection(uri,
          userName,
          passWord);
      ((OracleConnection) conn).setRemarksReporting(true);
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * 达梦连接
   * 
   * @param ip
   * @param port
   * @param userName
   * @param passWord
   * @throws Exception
   */
  private void getJDBCConn4Dm(String ip, String port,
      String userName, String passWord) throws Exception {
    try {
      if (null != conn) {
        conn.close();
      }
      String dbURL = "jdbc:dm://" + ip + ":" + port;
      Class.forName("dm.jdbc.driver.DmDriver");
      conn = DriverManager.getConnection(dbURL, userName, passWord);
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * 达梦连接
   * 
   * @param uri
   * @param userName
   * @param passWord
   * @throws Exception
   */
  private void getJDBCConn4Dm(String uri, String userName,
      String passWord) throws Exception {
    try {
      if (null != conn) {
        conn.close();
      }
      Class.forName("dm.jdbc.driver.DmDriver");
      conn = DriverManager.getConnection(uri, userName, passWord);
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * SQLServer连接
   * 
   * @param ip
   * @param port
   * @param dbName
   * @param userName
   * @param passWord
   * @throws Exception
   */
  private void getJDBCConn4SQLServer(String ip, String port,
      String dbName, String userName, String passWord) throws Exception {
    String dbURL = "";
    try {
      if (null != conn) {
        conn.close();
      }
      dbURL = "jdbc:sqlserver://" + ip + ":" + port
          + ";DatabaseName=" + dbName;
      Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
      conn = DriverManager.getConnection(dbURL, userName, passWord);
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * SQLServer连接
   * 
   * @throws Exception
   */
  private void getJDBCConn4SQLServer(String uri, String userName,
      String passWord) throws Exception {
    try {
      if (null != conn) {
        conn.close();
      }
      Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
      conn = DriverManager.getConnection(uri, userName, passWord);
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * PostgreSQL连接
   * 
   * @param ip
   * @param port
   * @param dbName
   * @param userName
   * @param passWord
   * @throws Exception
   */
  private void getJDBCConn4PostgreSQL(String ip,
      String port, String dbName, String userName, String passWord) throws Exception
  {
    String dbURL = "";
    try {
      if (null != conn) {
        conn.close();
      }
      dbURL = "jdbc:postgresql://" + ip + ":" + port + "/"
          + dbName;
      Class.forName("org.postgresql.Driver");
      conn = DriverManager.getConnection(dbURL, userName, passWord);
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * PostgreSQL连接
   * 
   * @param uri
   * @param userName
   * @param passWord
   * @throws Exception
   */
  private void getJDBCConn4PostgreSQL(String uri,
      String userName, String passWord) throws Exception
  {
    try {
      if (null != conn) {
        conn.close();
      }
      Class.forName("org.postgresql.Driver");
      conn = DriverManager.getConnection(uri, userName, passWord);
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * 获取连接
   * 
   * @param dbtype
   * @param uri
   * @param userName
   * @param password
   * @return
   * @throws Exception
   */
  public Connection getJDBCConn(String dbtype, String uri,
      String userName,
      String password)
      throws Exception
  {
    try {
      if (null != conn) {
        conn.close();
      }
      // Matching is exact and case-sensitive, so "Oracle", "mysql" or null falls through to the
      // unsupported branch.
      if ("ORACLE".equals(dbtype)) {
        getJDBCConn4Oracle(uri, userName, password);
      } else if ("MYSQL".equals(dbtype)) {
        getJDBCConn4Mysql(uri, userName, password);
      } else if ("SQLSERVER".equals(dbtype)) {
        getJDBCConn4SQLServer(uri,
            userName, password);
      } else if ("POSTGRESQL".equals(dbtype)) {
        getJDBCConn4PostgreSQL(uri,
            userName, password);
      } else if ("DM".equals(dbtype)) {
        getJDBCConn4Dm(uri, userName, password);
      } else {
        // The previous connection was already closed above, so after this the instance holds none;
        // the SystemException reaches the caller.
        conn = null;
        throw new SystemException("不支持的数据库类型！");
      }
    } catch (Exception e) {
      throw e;
    }
    return conn;
  }

  /**
   * 获取连接
   * 
   * @param dbtype
   * @param ip
   * @param port
   * @param dbname
   * @param userName
   * @param password
   * @return
   * @throws Exception
   */
  public Connection getJDBCConn(String dbtype, String ip, String port,
      String dbname,
      String userName,
      String password)
      throws Exception
  {
    try {
      if (null != conn) {
        conn.close();
      }
      if ("ORACLE".equals(dbtype)) {
        getJDBCConn4Oracle(ip,
            port, dbname, userName, password);
      } else if ("MYSQL".equals(dbtype)) {
        getJDBCConn4Mysql(ip,
            port, dbname, userName, password);
      } else if ("SQLSERVER".equals(dbtype)) {
        getJDBCConn4SQLServer(ip,
            port, dbname, userName, password);
      } else if ("POSTGRESQL".equals(dbtype)) {
        getJDBCConn4PostgreSQL(ip,
            port, dbname, userName, password);
      } else if ("DM".equals(dbtype)) {
        // The DM helper takes no database name, so dbname is dropped here.
        getJDBCConn4Dm(ip, port,
            userName, password);
      } else {
        conn = null;
        throw new SystemException("不支持的数据库类型！");
      }
    } catch (Exception e) {
      throw e;
    }
    return conn;
  }

  /**
   * 获取连接
   * 
   * @param dbinfo
   * @return
   * @throws Exception
   */
  public Connection getJDBCConn(Map<String, String> dbinfo) throws Exception {
    try {
      // All five keys must be non-blank, and dataSource is required even when the connection is
      // opened from uri. A missing key throws before any existing connection is closed.
      if (StringUtils.isBlank(dbinfo.get("dbtype"))
          || StringUtils.isBlank(dbinfo.get("uri"))
          || StringUtils.isBlank(dbinfo.get("userName"))
          || StringUtils.isBlank(dbinfo.get("password"))
          || StringUtils.isBlank(dbinfo.get("dataSource"))) {
        throw new SystemException("缺少参数！");
      }
      String dbtype = MapUtils.getString(dbinfo, "dbtype");
      String uri = MapUtils.getString(dbinfo, "uri");
      String userName = MapUtils.getString(dbinfo, "userName");
      String password = MapUtils.getString(dbinfo, "password");
      if (null != conn) {
        conn.close();
      }
      // For a system data source, dbtype, uri and credentials are validated but not used.
      if (isSystemDataSource(dbinfo)) {
        // The pooled connection is stored in conn too, so the next call on this instance closes it
        // as well.
        conn = DataSourceHelper.getConnection(MapUtils.getString(dbinfo, "dataSource"));
        return conn;
      }
      // Any other dataSource name is ignored, and the same type dispatch as the uri overload is
      // used.
      if ("ORACLE".equals(dbtype)) {
        getJDBCConn4Oracle(uri, userName, password);
      } else if ("MYSQL".equals(dbtype)) {
        getJDBCConn4Mysql(uri, userName, password);
      } else if ("SQLSERVER".equals(dbtype)) {
        getJDBCConn4SQLServer(uri,
            userName, password);
      } else if ("POSTGRESQL".equals(dbtype)) {
        getJDBCConn4PostgreSQL(uri,
            userName, password);
      } else if ("DM".equals(dbtype)) {
        getJDBCConn4Dm(uri, userName, password);
      } else {
        conn = null;
        throw new SystemException("不支持的数据库类型！");
      }
    } catch (Exception e) {
      throw e;
    }
    return conn;
  }

  /**
   * Exact, case-sensitive linear scan of the configured data source names. For example, "main"
   * matches only the name "main", not "Main". DataSource is non-null here because the caller has
   * already rejected blank values.
   */
  private boolean isSystemDataSource(Map<String, String> dbinfo) {
    String dataSource = MapUtils.getString(dbinfo, "dataSource");
    boolean isSystemDataSource = false;
    List<String> dataSourceNames = Toolkit.getDataSources();
    for (String dataSourceName : dataSourceNames) {
      if (dataSource.equals(dataSourceName)) {
        isSystemDataSource = true;
        break;
      }
    }
    return isSystemDataSource;

  }

  public static void main(String[] args) {
  }

}
