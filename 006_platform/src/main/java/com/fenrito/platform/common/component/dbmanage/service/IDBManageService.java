package com.fenrito.platform.common.component.dbmanage.service;

import com.fenrito.platform.common.component.dbmanage.exception.DBManageException;
import com.fenrito.platform.common.component.dbmanage.model.VersionInfoVO;

import java.util.List;

import org.springframework.core.io.Resource;

/**
 * Contract for upgrading the database from versioned SQL scripts and for reading and recording the
 * version applied per system type. Failures surface as DBManageException.
 */
public interface IDBManageService {
	/**
	 * 升级数据库
	 * 
	 * @param scriptResources
	 *            资源列表
	 * @throws DBManageException
	 */
	public boolean executeSql(Resource[] scriptResources, List<String> orderedModules, String dbType) throws DBManageException;

			
	/**
	 * 获取数据库最新版本信息对象
	 * 
	 * @return 返回最新的数据库版本信息对象
	 * @throws DBManageException
	 */
	VersionInfoVO getLatestDBVersion(String systemType) throws DBManageException;

	/**
	 * 添加数据库最新版本信息
	 * 
	 * @param info
	 *            要添加的数据库版本信息
	 * @return 返回是否添加成功
	 * @throws DBManageException
	 */
	boolean addSystemVersion(VersionInfoVO info) throws DBManageException;
}
