/*
 * Manages data-source records for the monitoring module. Both query methods apply the MC fuzzy
 * filter and decrypt each row's stored database password. saveSystem encrypts the password, then
 * inserts or updates the record depending on whether its XH already exists (checked through
 * isExsit). It then pushes the new status to the system's monitored objects, writes a business log
 * and regenerates the data-source beans. Other methods test a connection, list tables of the first
 * active matching source, and group systems by XTLX.
 */
package com.fenrito.platform.datamonitor.systemmanage.service.impl;

import com.github.pagehelper.PageInfo;
import com.fenrito.component.log.bizlog.BizLog;
import com.fenrito.component.log.bizlog.model.BizOperationLogVO;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.framext.extension.SpringContextHolder;
import com.fenrito.platform.common.framext.mybatits.DynamicLoadDaoMapper;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.SQLUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.security.PasswordHelper;
import com.fenrito.platform.datamonitor.common.DMConstants;
import com.fenrito.platform.datamonitor.systemmanage.dao.SystemDAO;
import com.fenrito.platform.datamonitor.systemmanage.exception.SystemException;
import com.fenrito.platform.datamonitor.systemmanage.service.IDataSourceManage;
import com.fenrito.platform.datamonitor.systemmanage.service.ISystemService;
import com.fenrito.platform.datamonitor.utils.DBConnectioner;
import com.fenrito.platform.datamonitor.utils.DBanalyzer;
import com.fenrito.platform.system.commoncode.model.CodeFormatRelationVO;
import com.fenrito.platform.system.commoncode.model.NewCommonCodeFormat;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * 数据源管理业务逻辑Impl
 * @ClassName: SystemServiceImpl
 */
@Service("SystemServiceImpl")
public class SystemServiceImpl extends BaseService implements ISystemService {
	
	@Autowired
	private SystemDAO systemDao; // 数据源管理DAO
	
	/**
	 * 模块标识 
	 */
	private static final String MODULE_NAME = "platform.dm.systemmanage";

	/**
	 * Called after every successful insert or update so the registered data-source beans reflect
	 * the saved record.
	 */
	@Autowired
	IDataSourceManage dataSourceManage;
	
	/**
	 * Receives the application context again right after the data-source beans are regenerated.
	 */
	@Autowired
	DynamicLoadDaoMapper dynamicLoadDaoMapper;

	/**
	 * 获取分页查询所有数据源信息
	 * @Title: query4Page
	 * @Description: 获取分页查询所有数据源信息
	 * @param condition 查询条件
	 * @return 数据源信息列表
	 * @throws SystemException
	 */
	@Override
	public PageInfo<Map<String, Object>> query4Page(Map<String, Object> condition,Integer pageNum,Integer pageSize) throws SystemException {
		try {
			//分页查询
			DataHelper.startPage(pageNum, pageSize);
			//数据源名称模糊查询
			if(StringUtils.isNotBlank(MapUtils.getString(condition, "MC"))) {
				// Applied only when MC is non-blank, so a blank name adds no name filter.
				SQLUtils.fillLike(condition, "MC");
			}

			List<Map<String, Object>> lstConfigs = systemDao.query4Page(condition);

			Iterator<Map<String, Object>> it = lstConfigs.iterator();
			while (it.hasNext()) {
				Map<String, Object> data = it.next();
				String dataBasePassWord =null;
				dataBasePassWord = MapUtils.getString(data, "SJKMM");
				data.put("SFYX",MapUtils.getString(data, "SFYX").trim());
				// A decryption failure is logged and the row keeps its stored SJKMM value; the
				// loop goes on with the next row.
				try {
					data.put("SJKMM",PasswordHelper.dencryptString(dataBasePassWord, "DES"));
				} catch (Exception e) {
					String msg = "数据库解密异常：";
					LoggerUtil.error(this.getClass(), msg, e);
				}
			}

			// Pairs the DATAMONITOR_XTLX code set with the XTLX column for the page's code
			// formatting.
			NewCommonCodeFormat commonCodeFormat = new NewCommonCodeFormat();
			commonCodeFormat.setRelation(Arrays.asList(new CodeFormatRelationVO("DATAMONITOR_XTLX", "XTLX")));

			// Date values in the page are formatted with this pattern.
			return new PlatformPageInfo<Map<String,Object>>(lstConfigs,"yyyy-MM-dd HH:mm:ss", commonCodeFormat);
		} catch (Exception ex) {
			String msg = "数据源信息列表异常："+condition;
			LoggerUtil.error(this.getClass(), msg, ex);
			throw new SystemException(msg, ex);
		}
	}
	
	/**
	 * 获取所有数据源信息
	 * @Title: query
	 * @Description: 获取所有数据源信息
	 * @param condition 查询条件
	 * @return 所有数据源信息列表
	 * @throws SystemException
	 */
	@Override
	public List<Map<String, Object>> query(Map<String, Object> condition)throws SystemException {
		// Same filtering and per-row decryption as query4Page, but returns every matching row
		// without paging or code formatting.
		try {
			//数据源名称模糊查询
			if(StringUtils.isNotBlank(MapUtils.getString(condition, "MC"))) {
				SQLUtils.fillLike(condition, "MC");
			}

			List<Map<String, Object>> listConfigs = systemDao.query(condition);

			Iterator<Map<String, Object>> it = listConfigs.iterator();
			while (it.hasNext()) {
				Map<String, Object> data = it.next();

				String dataBasePassWord =null;
				dataBasePassWord = MapUtils.getString(data, "SJKMM");
				data.put("SFYX",MapUtils.getString(data, "SFYX").trim());
				try {
					data.put("SJKMM",PasswordHelper.dencryptString(dataBasePassWord, "DES"));
				} catch (Exception e) {
					String msg = "数据库解密异常：";
					LoggerUtil.error(this.getClass(), msg);
				}
			}
			return listConfigs;
		} catch (Exception ex) {
			String msg = "数据源信息列表异常："+condition;
			LoggerUtil.error(this.getClass(), msg, ex);
			throw new SystemException(msg, ex);
		}
	}

	@Override
	public String saveSystem(Map<String, Object> param) {
		// Stays empty only if an exception is thrown, and exceptions are rethrown, so callers
		// always get a real id back.
		String xh = "";
		
		try {
			this.createBaseInfo(param);//创建基本信息 

			//保存数据库密码加密
			String dataBasePassWord = MapUtils.getString(param, "SJKMM");
			// The password is encrypted before both insert and update, so callers must pass it in
			// plain text.
			param.put("SJKMM",PasswordHelper.encryptString(dataBasePassWord, "DES"));
			
			//如果id为空则新增数据源信息，否则修改数据源信息
			if(StringUtils.isBlank(MapUtils.getString(param, "XH"))){
				//设置其他属性值
				xh = Toolkit.getID();
				param.put("XH", xh);
				param.put("SFYX", DMConstants.SFYX_YES);
			}else{
				xh = MapUtils.getString(param, "XH");
			}
			
			Map<String,Object> queryParam = new HashMap<>();
			queryParam.put("XH", xh);
			// Insert versus update is decided by whether a row with this XH exists, not by whether
			// XH was blank. For example, a caller-supplied XH "abc" with no matching row is
			// inserted under "abc".
			if(this.isExsit(queryParam)) { //id存在，则修改数据源信息
				
				//修改数据源信息
				systemDao.updateSystem(param);
				
				//更新数据源下监控对象的状态
				Map<String,Object> updateParam = new HashMap<>();
				updateParam.put("XTXH", xh);
				updateParam.put("ZT", MapUtils.getString(param, "SFYX"));
				// Monitored objects of this system take ZT equal to the saved SFYX. A failure here
				// is only logged, and the save continues.
				try {
					systemDao.updateZtBySystem(updateParam);
				} catch (Exception e) {
					LoggerUtil.error(this.getClass(), "更新监控对象状态异常", e);
				}
				//业务日志
				BizOperationLogVO bizOperateLog = new BizOperationLogVO();
				bizOperateLog.setMkbs(MODULE_NAME);
				bizOperateLog.setCzlx("update");
				bizOperateLog.setCzzt("1");
				bizOperateLog.setCznr("更新数据源信息");
				bizOperateLog.setKzsj(param);
				BizLog.operate(bizOperateLog);
								
			}else{ //id不存在，则新增数据源信息
				
				//新增数据源信息
				systemDao.addSystem(param);
				
				//业务日志
				BizOperationLogVO bizOperateLog = new BizOperationLogVO();
				bizOperateLog.setMkbs(MODULE_NAME);
				bizOperateLog.setCzlx("new");
				bizOperateLog.setCzzt("1");
				bizOperateLog.setCznr("新增数据源信息");
				bizOperateLog.setKzsj(param);
				BizLog.operate(bizOperateLog);
			}

			// Runs after both the insert and the update path. An exception here still surfaces as
			// a save failure even though the row has already been written.
			ApplicationContext context = SpringContextHolder.getApplicationContext();
			dataSourceManage.generateDataSourceBean();
			dynamicLoadDaoMapper.setApplicationContext(context);
			
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(),"数据源信息保存异常"+param, e);
			throw new SystemException("数据源信息保存异常"+param, e);
		} 
		
		return xh;
	}

	@Override
	public Boolean connTest(Map<String, Object> param) {
		boolean isSuccess=true;
		String dataSource = MapUtils.getString(param, "XH");
		// Shortcut: if XH equals SJKMM and XH is among Toolkit.getDataSources(), the method
		// returns true without loading a driver or connecting. For example, XH "ds1", SJKMM "ds1"
		// and a name list containing "ds1" give true.
		if (dataSource != null && dataSource.equals(MapUtils.getString(param, "SJKMM"))){
			List<String> dataSourceNames = Toolkit.getDataSources();
			for (String dataSourceName:dataSourceNames) {
				if (dataSource.equals(dataSourceName)){
					isSuccess = true;
					return isSuccess;
				}
			}
		}

		//测试驱动包是否存在
		try {
			// A missing SJKQD becomes "", and Class.forName("") throws ClassNotFoundException, so
			// the result is false.
			Class<?> aClass = Class.forName(StringUtils.defaultString(MapUtils.getString(param, "SJKQD")));
			aClass.getName();
		}catch (ClassNotFoundException e){
			LoggerUtil.error(this.getClass(), "数据库驱动不存在："+param.get("driver"), e);
			isSuccess=false;
			return isSuccess;
		}
		//测试数据库连接
		Connection conn=null;
		try {
			// Host, port and database name come from the nested dbinfo map. Type, user and
			// password come from the top-level map, and the password is used exactly as given.
			Map<String,Object> dbInfo = (Map<String,Object>)param.get("dbinfo");
			String ip=MapUtils.getString(dbInfo, "ip");
			String port=MapUtils.getString(dbInfo, "port");
			String dbname=MapUtils.getString(dbInfo, "dbname");
			String dbtype=MapUtils.getString(param, "SJKLX");
			String userName = MapUtils.getString(param, "SJKYHM");
			String password = MapUtils.getString(param, "SJKMM");
			DBConnectioner dbConnectioner=new DBConnectioner();
			conn=dbConnectioner.getJDBCConn(dbtype, ip, port, dbname, userName, password);
		}catch (Exception e){
			// Any failure to obtain a connection makes the test fail; it is logged at info level.
			LoggerUtil.info(this.getClass(), "数据源链接测试不通过！",e);
			isSuccess=false;
		}finally {
			// The connection only proves reachability and is closed at once. A close failure also
			// turns the result to false.
			if(null != conn) {
				try {
					conn.close();
				} catch (SQLException e) {
					LoggerUtil.error(this.getClass(), "数据库连接关闭失败！", e);
					isSuccess=false;
				}
			}
		}
		return isSuccess;
	}

	/*
	 * 	获取所有的数据表（视图）
	 * */
	@Override
	public List<Map<String, Object>> getAllTables(Map<String, Object> condition) {
		List<Map<String,Object>> tables = new ArrayList<>();
		try {
			// Writes SFYX = yes into the caller's own map so only active sources match. query then
			// supplies the decrypted password to DBanalyzer.
			condition.put("SFYX", DMConstants.SFYX_YES);
			List<Map<String,Object>> systems = query(condition);
			if(CollectionUtils.isNotEmpty(systems)) {
				// Only the first matching source is inspected. With no match the empty list is
				// returned.
				Map<String, Object> ds = systems.get(0);
				tables = DBanalyzer.listTables(ds);
			}
			return tables;
		} catch (Exception ex) {
			String msg = "数据源信息列表异常："+condition;
			LoggerUtil.error(this.getClass(), msg, ex);
			throw new SystemException(msg, ex);
		}
	}

	/**
	 * 	统计每个系统的数据总量，并按系统类型分组
	 * 	使用并行流完成分组
	 */
	@Override
	public Map<String, List<Map<String, Object>>> findSystemTotalGroupByType(Map<String, Object> param) {
		try {
			List<Map<String, Object>> systemTotals = systemDao.findSystemTotal(param);
			// groupingBy on the parallel stream still keeps DAO order inside each group. A row
			// whose XTLX is null makes groupingBy throw, and that ends up as a SystemException.
			return systemTotals.parallelStream().collect(Collectors.groupingBy(t -> MapUtils.getString(t, "XTLX")));
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(),"统计每个系统的数据总量，并按系统类型分类异常"+param, e);
			throw new SystemException("统计每个系统的数据总量，并按系统类型分类异常"+param, e);
		}
	}

	@Override
	public Map<String, List<Map<String, Object>>> findSystemGroupByType(Map<String, Object> param) {
		try {
			// Groups every row of the DAO's query4Page result, with no paging started here and no
			// password decryption.
			List<Map<String, Object>> systems = systemDao.query4Page(param);
			return systems.parallelStream().collect(Collectors.groupingBy(t ->  MapUtils.getString(t, "XTLX")));
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(),"查询系统，并按系统类型分类异常"+param, e);
			throw new SystemException("查询系统，并按系统类型分类异常"+param, e);
		}
	}

	@Override
	public boolean isExsit(Map<String, Object> param) {
		// True when the DAO query with the given filter, such as {XH: id}, returns at least one
		// row. DAO exceptions propagate unwrapped.
		boolean result = true;
		List<Map<String, Object>> dataList = systemDao.query(param);
		if(CollectionUtils.isEmpty(dataList)) {
			result = false;
		}
		return result;
	}

	@Override
	public List<String> getDataSources() {
		try {
			// Returns the DAO's list directly; any failure is logged and wrapped in
			// SystemException.
			return systemDao.getInvalidDataSources();
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(),"获取缓存中的数据源名称失败", e);
			throw new SystemException("获取缓存中的数据源名称失败", e);
		}
	}

}
