/*
 * Runs the database structure scripts that match the configured database type. The three setters
 * fill config, noAskInitData and orderedModules, and start reads all three, so they must be set
 * before it runs. start builds a DBManageServiceImpl from the config and flag, scans the classpath
 * for the scripts, and hands them to that service together with the module order.
 */
package com.fenrito.platform.common.component.dbmanage;

import com.fenrito.platform.common.component.dbmanage.config.DatabaseConfig;
import com.fenrito.platform.common.component.dbmanage.exception.DBManageException;
import com.fenrito.platform.common.component.dbmanage.service.IDBManageService;
import com.fenrito.platform.common.component.dbmanage.service.impl.DBManageServiceImpl;
import com.fenrito.platform.common.component.dbmanage.utils.DBManageHelper;
import com.fenrito.platform.common.utils.LoggerUtil;

import java.io.IOException;
import java.util.List;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * 数据库版本管理
 *
 */
public class DatabaseVersionManage {

	private DatabaseConfig config;
	private boolean noAskInitData;
	private List<String> orderedModules;

	private void start() throws DBManageException {
		IDBManageService service = new DBManageServiceImpl(config, noAskInitData);
		PathMatchingResourcePatternResolver patternResolver = new PathMatchingResourcePatternResolver();
		String dbType = DBManageHelper.getDatabaseType(config);

		// Stays null if the classpath scan fails, so an IOException is only logged and no script
		// runs.
		Resource[] sqlResources = null;
		try {
			// 数据库版本（结构）更新脚本
			sqlResources = patternResolver.getResources("classpath*:/sql/**/" + dbType + "/*.sql");
		} catch (IOException e) {
			LoggerUtil.error(e.getClass(), "数据库信息配置启动IO异常！");
		}

		// An empty match also skips the service call.
		if (null != sqlResources && sqlResources.length > 0) {
			service.executeSql(sqlResources, orderedModules, dbType);
		}
	}

	public void setConfig(DatabaseConfig config) {
		this.config = config;
	}

	public void setNoAskInitData(boolean noAskInitData) {
		this.noAskInitData = noAskInitData;
	}

	public void setOrderedModules(List<String> orderedModules) {
		this.orderedModules = orderedModules;
	}
}
