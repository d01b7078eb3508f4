/*
 * MyBatis Executor.query interceptor built on PageHelper that keeps one SqlUtil per DataSource.
 * Each SqlUtil is created lazily, on the first query against that data source, as a DataSqlUtil
 * whose dialect comes from configuration or from the connection URL. startDataAuth hands a
 * DataAuthVO to DataSqlUtil, and intercept runs paging through the SqlUtil of the statement's data
 * source, then clears that data-auth request.
 */
package com.fenrito.platform.common.component.datahelper;

import com.github.pagehelper.Dialect;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.SqlUtil;
import com.fenrito.platform.common.component.datahelper.exception.DataHelperException;
import com.fenrito.platform.common.component.datahelper.model.DataAuthVO;
import com.fenrito.platform.common.component.datahelper.parser.dialect.impl.DmParser;
import com.fenrito.platform.common.utils.StringUtils;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;

/**
 * <b>功能描述：</b> 分页及数据权限插件<br>
 * PageHelper（4.1.x）的子类：每个数据源按其连接地址判定方言，建立一个带数据权限解析器的 DataSqlUtil；
 * 分页用法与 PageHelper 相同（DataHelper.startPage），数据权限由 startDataAuth 对当前线程的下一次查询生效。
 */
@Intercepts(@Signature(type = Executor.class, method = "query", args = { MappedStatement.class, Object.class,
		RowBounds.class, ResultHandler.class }))
public class DataHelper extends PageHelper {

	/**
	 * 达梦数据库连接地址前缀
	 */
	private static final String DM_URL_PREFIX = "jdbc:dm:";

	/**
	 * 数据源 - 分页工具
	 */
	private final Map<DataSource, SqlUtil> dataSourceSqlUtilMap = new ConcurrentHashMap<DataSource, SqlUtil>();

	/**
	 * 插件属性
	 */
	private Properties properties;

	/**
	 * @description 为当前线程的下一次分页查询设置数据权限
	 * @param dataAuth 数据权限请求
	 */
	public static void startDataAuth(DataAuthVO dataAuth) {
		DataSqlUtil.setLocalDataAuth(dataAuth);
	}

	/**
	 * 拦截查询：分页并附加数据权限，查询后清除当前线程的数据权限
	 */
	@Override
	public Object intercept(Invocation invocation) throws Throwable {
		try {
			return getSqlUtil(invocation).processPage(invocation);
		} finally {
			// Clearing in finally means a failing query cannot leave a stale data-auth request
			// behind for a later query.
			DataSqlUtil.clearLocalDataAuth();
		}
	}

	/**
	 * 取得（必要时建立）当前语句所属数据源的分页工具
	 */
	@Override
	public SqlUtil getSqlUtil(Invocation invocation) {
		MappedStatement ms = (MappedStatement) invocation.getArgs()[0];
		DataSource dataSource = ms.getConfiguration().getEnvironment().getDataSource();
		// Double-checked creation: the unlocked get serves the common case, and the second get
		// under the lock stops two threads from building separate SqlUtils for the same data
		// source.
		SqlUtil sqlUtil = dataSourceSqlUtilMap.get(dataSource);
		if (sqlUtil == null) {
			synchronized (dataSourceSqlUtilMap) {
				sqlUtil = dataSourceSqlUtilMap.get(dataSource);
				if (sqlUtil == null) {
					sqlUtil = new DataSqlUtil(getDialect(getUrl(dataSource)));
					// Properties are applied only if setProperties ran before the first query; a
					// SqlUtil created earlier keeps none.
					if (properties != null) {
						sqlUtil.setProperties(properties);
					}
					dataSourceSqlUtilMap.put(dataSource, sqlUtil);
				}
			}
		}
		return sqlUtil;
	}

	/**
	 * 设置插件属性（dialect 为空时按连接地址判定）
	 */
	@Override
	public void setProperties(Properties p) {
		// The PageHelper base receives a copy of p without dialect, while the full set is kept for
		// getDialect and for the per-data-source SqlUtils.
		Properties baseProperties = new Properties();
		baseProperties.putAll(p);
		baseProperties.remove("dialect");
		super.setProperties(baseProperties);
		this.properties = p;
	}

	/**
	 * @description 方言：配置的 dialect，否则按连接地址判定（达梦用 DmParser 的类名）
	 * @param url 数据库连接地址
	 * @return 方言
	 */
	private String getDialect(String url) {
		// Example: with no dialect configured, a URL starting jdbc:dm: gives DmParser's class
		// name, and any other URL is left to Dialect.fromJdbcUrl; an explicitly configured dialect
		// wins even for a DM URL.
		String dialect = properties == null ? null : properties.getProperty("dialect");
		if (StringUtils.isEmpty(dialect)) {
			if (url != null && url.startsWith(DM_URL_PREFIX)) {
				dialect = DmParser.class.getName();
			} else {
				dialect = Dialect.fromJdbcUrl(url);
			}
		}
		if (StringUtils.isEmpty(dialect)) {
			throw new DataHelperException("无法自动获取数据库类型，请通过dialect参数指定! url=" + url);
		}
		return dialect;
	}
}
