/*
 * Sorts versioned upgrade SQL scripts into per-module maps and works out which script versions
 * still need to run. getDatabaseType turns the JDBC driver class into the database-type folder
 * name, and loadSystemType uses that name to parse each script path of the form
 * .../sql/<module>/<dbType>/<letter><number>.sql. getSystemLatestVersioin and
 * getSystemUpdateVersioin then work on one module's version-to-script map to pick the pending
 * versions in ascending order. The two named loggers back the SQL log writers in this package.
 */
package com.fenrito.platform.common.component.dbmanage.utils;

import com.fenrito.platform.common.component.dbmanage.config.DatabaseConfig;
import com.fenrito.platform.common.component.dbmanage.exception.DBManageException;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.io.Resource;

public class DBManageHelper {
	public static final String DB_ORACLE = "oracle";
	public static final String DB_SQLSERVER = "sqlserver";
	public static final String DB_MYSQL = "mysql";

	/**
	 * Matches the configured driver class name exactly against five known drivers; any other
	 * driver, including a newer class name for the same database, yields null.
	 */
	public static String getDatabaseType(DatabaseConfig config) {
		String dbType = null;
		if ("oracle.jdbc.driver.OracleDriver".equals(config.getDriverClassName())) {
			dbType = DB_ORACLE;
		} else if ("com.microsoft.sqlserver.jdbc.SQLServerDriver".equals(config.getDriverClassName())) {
			dbType = DB_SQLSERVER;
		} else if ("com.mysql.jdbc.Driver".equals(config.getDriverClassName())) {
			dbType = DB_MYSQL;
		} else if ("org.sqlite.JDBC".equals(config.getDriverClassName())) {
			dbType = "sqllite";
		} else if ("dm.jdbc.driver.DmDriver".equals(config.getDriverClassName())) {
			dbType = "dm";
		}
		return dbType;
	}

	/**
	 * Returns module name to (version to script). The fixed platform modules come first in the
	 * listed order, then orderedModules, then any module found only in paths, in the order it is
	 * first met.
	 */
	public static Map<String, Map<Integer, Resource>> loadSystemType(Resource[] sqlResources,
			List<String> orderedModules, String dbType) throws DBManageException {
		List<String> platformModules = Arrays.asList(new String[] { "platform", "module4job", "module4portal",
				"module4file", "module4pageoffice", "module4wf", "module4hotword", "module4demo", "dynamicservice",
				"module4search", "module4tz" });
		Map<String, Map<Integer, Resource>> systemSqls = new LinkedHashMap<String, Map<Integer, Resource>>();
		List<String> modules = new ArrayList<String>(platformModules);
		if (CollectionUtils.isNotEmpty(orderedModules)) {
			modules.addAll(orderedModules);
		}
		for (String module : modules) {
			systemSqls.put(module, new LinkedHashMap<Integer, Resource>());
		}
		// The array is walked from the end and put replaces existing keys, so when two scripts
		// share a module and version, the one with the lower array index is kept.
		for (int i = sqlResources.length - 1; i >= 0; i--) {
			Resource sqlResource = sqlResources[i];
			String path = null;
			String systemType = null;
			int version = 0;
			try {
				path = sqlResource.getURL().toString();
				// For example, ".../sql/platform/mysql/V3.sql" gives "platform/mysql/V3.sql" and
				// then the module "platform".
				systemType = path.substring(path.indexOf("/sql/"), path.length()).replaceFirst("/sql/", "");
				systemType = systemType.substring(0, systemType.indexOf('/'));
				// A DBManageException from a badly named file is not caught here and aborts the
				// whole load; only IOException from getURL skips a single script.
				version = getVersion(path, systemType, dbType);
			} catch (IOException e) {
				LoggerUtil.error(DBManageHelper.class, "sql脚本目录不符合规范，不自动执行，脚本：" + path, e);
				continue;
			}
			if (systemSqls.containsKey(systemType)) {
				systemSqls.get(systemType).put(version, sqlResource);
			} else {
				Map<Integer, Resource> colSql = new LinkedHashMap<Integer, Resource>();
				colSql.put(version, sqlResource);
				systemSqls.put(systemType, colSql);
			}
		}
		// Preseeded modules that got no scripts are dropped, so each module left in the result has
		// at least one version.
		for (String module : modules) {
			if (CollectionUtils.isEmpty(systemSqls.get(module))) {
				systemSqls.remove(module);
			}
		}
		return systemSqls;
	}

	/**
	 * Starts at 1, so an empty map or a map whose versions are all at most 1 reports version 1.
	 */
	public static int getSystemLatestVersioin(Map<Integer, Resource> systemSqlPath) throws DBManageException {
		int latestVersion = 1;
		for (final int version : systemSqlPath.keySet()) {
			if (version > latestVersion) {
				latestVersion = version;
			}
		}
		return latestVersion;
	}

	/**
	 * Takes the text after "/sql/<module>/<dbType>/", removes ".sql" and drops the first character
	 * before parsing. For example, "V12.sql" becomes "V12" and then 12.
	 */
	private static int getVersion(String path, String systemType, String dbType) throws DBManageException {
		int veraion = 1;
		String baseDir = "/sql/" + systemType + "/" + dbType + "/";
		String strVersion = path.substring(path.indexOf(baseDir), path.length()).replaceFirst(baseDir, "")
				.replaceAll(".sql", "");
		try {
			veraion = Integer.parseInt(strVersion.substring(1, strVersion.length()));
		} catch (NumberFormatException ex) {
			throw new DBManageException("升级脚步不符合格式要求，请按要求修改，脚步：" + path, ex);
		}
		return veraion;
	}

	/**
	 * Keeps versions in the half-open range (dbVersion, latestVersion] and sorts them. For
	 * example, keys {1,2,3,4} with dbVersion 2 and latestVersion 3 give [3].
	 */
	public static List<Integer> getSystemUpdateVersioin(Map<Integer, Resource> systemSqlResource, int dbVersion,
			int latestVersion) throws DBManageException {
		List<Integer> lstVersions = new ArrayList<Integer>();
		for (final int version : systemSqlResource.keySet()) {
			if (version > dbVersion && version <= latestVersion) {
				lstVersions.add(version);
			}
		}
		Collections.sort(lstVersions);
		return lstVersions;
	}

	/**
	 * Named logger "dbupdate.info", which SqlExecuteLogWriter writes to.
	 */
	public static Log getInfoLog() {
		return LogFactory.getLog("dbupdate.info");
	}

	/**
	 * Named logger "dbupdate.error", which SqlErrorLogWriter writes to.
	 */
	public static Log getErrorLog() {
		return LogFactory.getLog("dbupdate.error");
	}
}
