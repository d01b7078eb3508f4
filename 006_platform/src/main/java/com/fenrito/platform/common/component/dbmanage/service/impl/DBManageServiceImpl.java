/*
 * Upgrades the database at startup by running versioned SQL scripts for each system type over one
 * JDBC connection held per thread. The public executeSql opens that connection and groups the
 * scripts by system type. For each type it compares the highest script version with the highest
 * recorded version, then executeUpdate runs each pending script and inserts a version row for it.
 * If the version table is missing, the constructor flag decides between initializing from version
 * 0 at once and asking twice on the console. The connection is committed and closed in a finally
 * block, and the collected per-script results are logged last.
 */
package com.fenrito.platform.common.component.dbmanage.service.impl;

import com.fenrito.platform.common.component.dbmanage.config.DatabaseConfig;
import com.fenrito.platform.common.component.dbmanage.dao.DBManageDAO;
import com.fenrito.platform.common.component.dbmanage.exception.DBManageException;
import com.fenrito.platform.common.component.dbmanage.model.UpdateInfoVO;
import com.fenrito.platform.common.component.dbmanage.model.VersionInfoVO;
import com.fenrito.platform.common.component.dbmanage.service.IDBManageService;
import com.fenrito.platform.common.component.dbmanage.utils.DBManageHelper;
import com.fenrito.platform.common.utils.LoggerUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.springframework.core.io.Resource;

/**
 * 功能定义：数据库更新逻辑
 */
public class DBManageServiceImpl implements IDBManageService {

	/**
	 * 数据库更新状态：成功
	 */
	private static final int UPDATE_STATUS_SUCCESS = 1;

	/**
	 * 数据库更新状态：失败
	 */
	private static final int UPDATE_STATUS_ERROR = 2;

	private DatabaseConfig config = null;

	/**
	 * When true, a missing version table makes executeSql initialize from version 0 with no
	 * console prompt.
	 */
	private boolean noAskInitData;

	/**
	 * Holds this thread's single connection with auto-commit off; every DAO call reads it from
	 * here, so createConnectionPool must run before them.
	 */
	private ThreadLocal<Connection> pool = new ThreadLocal<Connection>();

	/**
	 * 文件校验状态
	 */
	private Map<String, String> sqlFileStatus = new LinkedHashMap<String, String>();

	private DBManageDAO dao = new DBManageDAO();

	/**
	 * 创建数据升级服务的实例
	 * 
	 * @param config
	 *            数据库连接配置
	 * @param askBeforeInitData
	 *            为true时系统首次启动不询问，直接初始化
	 * @throws DBManageException
	 */
	public DBManageServiceImpl(DatabaseConfig config, boolean askBeforeInitData)
			throws DBManageException {
		this.config = config;
		this.noAskInitData = askBeforeInitData;
	}

	/**
	 * Opens a connection only if this thread has none, so repeated calls reuse it; a
	 * driver-loading or connect failure is logged twice and rethrown with its message.
	 */
	private void createConnectionPool() throws DBManageException {
		Connection conn = null;

		if (pool.get() == null) {
			try {
				Class.forName(config.getDriverClassName());
				conn = DriverManager.getConnection(config.getUrl(),
						config.getUsername(), config.getPassword());
				conn.setAutoCommit(false);
				pool.set(conn);
			} catch (Exception ex) {
				LoggerUtil.error(this.getClass(), "无法创建数据库连接，请检查spring-mybatis.xml配置",
						ex);
				DBManageHelper.getErrorLog().error("无法创建数据库连接，请检查spring-mybatis.xml配置："
						+ "\n" + ex.getMessage());

				throw new DBManageException("无法创建数据库连接，请检查spring-mybatis.xml配置：" + "\n"
						+ ex.getMessage());
			}
		}
	}

	/**
	 * Commits whatever is still pending before closing, and does nothing if no connection was
	 * opened.
	 */
	private void colseConnection() throws DBManageException {
		if (pool.get() == null) {
			return;
		}
		try {
			pool.get().commit();
			pool.get().close();
		} catch (SQLException ex) {
			throw new DBManageException(ex.getMessage());
		}
		// Clearing the ThreadLocal lets a later executeSql call on this thread open a fresh
		// connection.
		pool.remove();
	}

	@Override
	public boolean executeSql(Resource[] sqlResources, List<String> orderedModules, String dbType) throws DBManageException {
		try {
			createConnectionPool();
			// Groups the scripts by system type, each mapped from version number to script
			// resource; the module order and database type are passed through to the helper.
			Map<String, Map<Integer, Resource>> systemTypes = DBManageHelper
					.loadSystemType(sqlResources, orderedModules, dbType);
			for (String systemType : systemTypes.keySet()) {
				// 获取系统资源版本
				int appLatestVersion = DBManageHelper
						.getSystemLatestVersioin(systemTypes.get(systemType));

				UpdateInfoVO info = new UpdateInfoVO();
				info.setAppLatestVersion(appLatestVersion);
				info.setSystemType(systemType);
				info.setSqlResource(systemTypes.get(systemType));
				// The table check repeats for each system type, after the previous type's work has
				// been committed.
				boolean isExists = dao.isExistsXtbbTable(pool.get());

				if (!isExists) {

					// Uses 0 as the database version instead of reading the missing table, then
					// moves to the next system type.
					if (noAskInitData) { // 不提示直接执行
						info.setDbLatestVersion(0);
						this.executeUpdate(info);
						continue;
					} else {
						Scanner cin = new Scanner(System.in);
						System.out
								.println("【重要】【重要】【重要】系统启动时检测到表 T_PLATFORM_XTBB 不存在，是否初始化数据库信息？如果是新发布的系统，选择YES；【YES】/【NO】");
						String strInitDB = cin.nextLine();

						// The answer is upper-cased, so yes in any letter case continues; anything
						// else aborts startup.
						if (!"YES".equals(strInitDB.toUpperCase())) {
							System.out
									.println("【重要】【重要】【重要】系统启动终止，请还原数据库表: T_PLATFORM_XTBB 后在启动系统。");
							cin.close();

							LoggerUtil
									.error(this.getClass(),
											"【重要】【重要】【重要】系统启动终止，请根据情况是否还原数据库表: T_PLATFORM_XTBB 后在启动系统。");
							DBManageHelper
									.getErrorLog()
									.error("【重要】【重要】【重要】系统启动终止，请根据情况是否还原数据库表: T_PLATFORM_XTBB 后在启动系统。",
											null);

							throw new DBManageException(
									"【重要】【重要】【重要】系统启动终止，请根据情况是否还原数据库表: T_PLATFORM_XTBB 后在启动系统。");
						}

						// A second confirmation is needed; only YES here initializes from version
						// 0, and any other answer aborts startup.
						System.out.println("【重要】【重要】【重要】确认初始化数据库信息？【YES】【NO】");
						strInitDB = cin.nextLine().toUpperCase();

						if ("YES".equals(strInitDB.toUpperCase())) {
							info.setDbLatestVersion(0);
							this.executeUpdate(info);
							continue;
						}
						cin.close();
						throw new DBManageException(
								"【重要】【重要】【重要】系统启动终止，请根据情况是否还原数据库表: T_PLATFORM_XTBB 后在启动系统。");
					}
				}

				// 从数据库读取版本号信息
				VersionInfoVO dbLatestInfo = this.getLatestDBVersion(systemType);
				// getLatestDBVersion returns version 0 when this type has no recorded row, so such
				// a type is treated like a fresh one.
				info.setDbLatestVersion(dbLatestInfo.getBbh());

				this.executeUpdate(info);

			}
		} catch (Exception ex) {
			LoggerUtil.error(getClass(), "升级数据库失败\n", ex);
			DBManageHelper.getErrorLog().error("升级数据库失败\n", ex);
			// Every failure, the console aborts included, is logged and rethrown as a
			// DBManageException carrying only the original message.
			throw new DBManageException(ex.getMessage());
		} finally {
			// Runs on success and on failure, committing and closing the connection and clearing
			// it from the thread.
			this.colseConnection();
		}

		// Results accumulate over the instance's lifetime and are listed in the order scripts ran,
		// each as status then script URL.
		if (!sqlFileStatus.isEmpty()) {
			StringBuilder message = new StringBuilder();
			message.append("自动升级数据库结束，请查看执行结果：\r\n");
			for (String key : sqlFileStatus.keySet()) {
				message.append(sqlFileStatus.get(key));
				message.append(" ： ");
				message.append(key);
				message.append("\r\n");
			}
			DBManageHelper.getInfoLog().info(message);
		}
		// Failures surface only as exceptions, so a normal return is always true.
		return true;
	}

	/**
	 * Script exceptions are logged but not rethrown, so a failing script yields false;
	 * executeUpdate then records it with the error status and goes on to the next version.
	 */
	private boolean executeSql(Resource sqlResource) throws DBManageException {
		boolean isPass = false;

		try {
			isPass = dao.executeSql(pool.get(), sqlResource, false);
		} catch (Exception ex) {
			// Stays empty if the script URL cannot be resolved, in which case only the exception
			// message is logged.
			String message = "";

			try {
				message = "更新数据库失败：执行脚本出错：" + sqlResource.getURL().toString()
						+ "\n";
			} catch (IOException e) {
				LoggerUtil.error(DBManageServiceImpl.class, "执行表结构脚本异常");
			}
			LoggerUtil.error(getClass(), message, ex);
			DBManageHelper.getErrorLog().error(message + ex.getMessage());
		}
		return isPass;
	}

	@Override
	public VersionInfoVO getLatestDBVersion(String systemType)
			throws DBManageException {
		VersionInfoVO info = null;

		try {
			info = dao.getLatestDBVersion(pool.get(), systemType);

			// A type with no recorded version becomes version 0, so callers never receive null.
			if (null == info) {
				info = new VersionInfoVO();
				info.setBbh(0);
				info.setXtlx(systemType);
			}
			return info;
		} catch (Exception ex) {
			LoggerUtil.error(getClass(), "读取数据库最新版本号出错。", ex);
			DBManageHelper.getErrorLog().error(
					"读取数据库最新版本号出错。\n" + ex.getMessage());
			throw new DBManageException(ex.getMessage());
		}
	}

	/**
	 * Applies pending versions in the order the helper returns them and records a version row for
	 * every script, whatever its result, then commits once. Any exception rolls back uncommitted
	 * work and is rethrown.
	 */
	private boolean executeUpdate(UpdateInfoVO info) throws Exception {
		boolean isSuccess = false;
		try {
			int dbLatestVersion = info.getDbLatestVersion();
			int appLatestVersion = info.getAppLatestVersion();

			List<Integer> lstUpdateVersions = DBManageHelper
					.getSystemUpdateVersioin(info.getSqlResource(),
							dbLatestVersion, appLatestVersion);

			// Scripts and version rows run on the same auto-commit-off connection and are
			// committed together after the loop.
			for (int version : lstUpdateVersions) {
				// 开始逐一更新
				VersionInfoVO vinfo = new VersionInfoVO();
				vinfo.setBbh(version);
				vinfo.setXtlx(info.getSystemType());
				vinfo.setMc("V" + version);
				vinfo.setSjsj(new Date());

				DBManageHelper.getInfoLog().info(
						"开始升级数据库，系统：" + info.getSystemType() + "；版本号："
								+ version);

				boolean isPass = this.executeSql(info.getSqlResource().get(
						version));
				// Results are keyed by script URL, so a URL seen twice keeps only its latest
				// status.
				if (isPass) {
					vinfo.setJbzxjg(UPDATE_STATUS_SUCCESS);
					// 成功执行
					sqlFileStatus.put(info.getSqlResource().get(version)
							.getURL().toString(), "正确执行");
				} else {
					vinfo.setJbzxjg(UPDATE_STATUS_ERROR);
					// 错误执行
					sqlFileStatus
							.put(info.getSqlResource().get(version).getURL()
									.toString(), "存在错误");
				}

				// A version row is inserted for failed scripts too, with status 2; if the insert
				// fails, the exception triggers the rollback below.
				this.addSystemVersion(vinfo);
				DBManageHelper.getInfoLog().info(
						"升级数据库完成，系统：" + info.getSystemType() + "；版本号："
								+ version);
			}

			pool.get().commit();
			isSuccess = true;
		} catch (Exception ex) {
			pool.get().rollback();
			throw ex;
		}
		return isSuccess;
	}

	@Override
	public boolean addSystemVersion(VersionInfoVO info)
			throws DBManageException {
		boolean isPass = false;

		try {
			// Any DAO failure is logged and rethrown with the system type and version in the
			// message, for example [type,3].
			dao.addSystemVersion(pool.get(), info);
			isPass = true;
		} catch (Exception ex) {
			LoggerUtil.error(getClass(), "数据版升级失败：插入系统版本号失败["
					+ info.getXtlx() + "," + info.getBbh() + "]", ex);
			DBManageHelper.getErrorLog().error(
					"数据版升级失败：插入系统版本号失败[" + info.getXtlx() + ","
							+ info.getBbh() + "]\n" + ex.getMessage());

			throw new DBManageException("数据版升级失败：插入系统版本号失败["
					+ info.getXtlx() + "," + info.getBbh() + "]"
					+ ex.getMessage());
		}
		return isPass;
	}
}
