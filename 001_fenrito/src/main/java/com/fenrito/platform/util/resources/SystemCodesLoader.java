/*
 * Fills the common-code cache when the application starts. onSystemStart clears the shared
 * SystemCodesCache and runs each statement from platform.code_load_sql on one connection. Every
 * row becomes a SystemCode, and the cache map is then stored in the application context under
 * SYS_CODE. Unlike CacheUtils.reloadCommonCodes, errors propagate here, and throwException reports
 * true.
 */
package com.fenrito.platform.util.resources;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.dao.IQueryHelper;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.CanNotFindNeedInPropertiesException;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.listener.ISystemResourceLoader;
import com.fenrito.platform.util.listener.SystemListener;

import java.sql.Connection;
import java.util.List;

import javax.servlet.ServletContextEvent;

import org.apache.commons.beanutils.DynaBean;

/**
 * <p>
 * 于系统代码的加载。
 * </p>
 * <p>
 * 实现<code>ISystemResourceLoader</code>的接口。
 * </p>
 * <p>
 * 平台代码的加载方式为执行配置项platform.code_load_sql中的SQL语句获取公共数据。
 * 然后以加载由系统平台分科目存储的代码数据，存贮使用的key为科目和SQL中
 * 对应的ORGID拼接而成的。<br>key为 String.concat(subject, orgId)
 * </p>
 * 控制台排错用法:
 * 	// 重新加载平台代码的执行代码。
 * 	CacheUtils.reloadCommonCodes();
 * 	// 获取代码缓存对象
 * 	SystemCodesCache codes = SystemCodesCache.getInstance();
 * 	// 获取某个key为key的代码科目，执行之后得到一个列表
 * 	List<SystemCode> list = codes.getSystemCodeList("key");
 * 	
 * @see com.fenrito.platform.util.listener.ISystemResourceLoader
 * @see com.fenrito.platform.util.resources.CacheUtils
 */
public class SystemCodesLoader implements ISystemResourceLoader {
	
	/** 操作数据库的对象 */
	private JdbcDAO dao = new JdbcDAO();
	
	/**
	 * Clearing first drops any codes already cached, so the cache then holds only what these
	 * statements return. Statements are split on ';', so "SQL1;SQL2" runs two queries in order.
	 */
	@Override
	public void onSystemStart(ServletContextEvent event) {
		SystemCodesCache.getInstance().clear();
		List<String> sqlList = Configuration.getPropertyList("platform.code_load_sql", "", ";");
		if(sqlList == null || sqlList.size() < 1){
			throw new CanNotFindNeedInPropertiesException("没有找到加载公共代码的SQL");
		}
		
		Connection conn = null;
		// A failure while loading is rethrown here. The remaining statements are skipped, and
		// startup is stopped.
		try{
			conn = dao.getConnection();
			for(String sql : sqlList){
				loadCode(conn, sql);
			}
		}catch(Exception f){
			throw new PlatformException(f);
		}finally{
			CloseUtils.closeConnections(conn);
		}
		SystemCodesCache cache = SystemCodesCache.getInstance();
		// The attribute holds the live cache map, so later reloads through CacheUtils change what
		// it shows.
		SystemListener.getSysApplication().setAttribute("SYS_CODE", cache.getAllCahe());
	}
	
	@Override
	public void onSystemStop(ServletContextEvent event) {
	}

	@Override
	public boolean throwException() {
		return true;
	}
	
	/**
	 * Maps rows the same way as CacheUtils.loadCode, but reuses the dao field. VALID is true only
	 * for "1", and BZ is read only when the result has that column. Every code goes through
	 * addSystemCode, so rows that share a subject and org id end up in one list. A closed
	 * connection or any query error becomes a PlatformException.
	 */
	private SystemCodesCache loadCode(Connection conn, String sql){
		SystemCodesCache cache = SystemCodesCache.getInstance();
		List<DynaBean> list = null;

		IQueryHelper helper = new QueryHelper(sql);
		if((helper != null) && (conn != null)){
			try{
				if(conn.isClosed()){
					throw new PlatformException("连接已被关闭。。。");
				}
				list = dao.getListValue(conn, helper);
				SystemCode code = null;
				for(DynaBean bean : list){
					code = new SystemCode();
					code.setSubject(BeanUtils.getString(bean, "SUBJECT"));
					code.setCodeId(BeanUtils.getString(bean, "CODEID"));
					code.setOrgId(BeanUtils.getString(bean, "ORGID"));
					code.setValue(BeanUtils.getString(bean, "VALUE"));
					code.setParentCodeId(BeanUtils.getString(bean, "PARENTCODEID"));
					code.setPxh(BeanUtils.getInteger(bean, "PXH"));
					String valid = BeanUtils.getString(bean, "VALID");
					boolean bool = "1".equals(valid);
					code.setValid(bool);
					if(bean.getDynaClass().getDynaProperty("BZ")!=null){
						code.setBz(BeanUtils.getString(bean, "BZ"));
					}
					cache.addSystemCode(code);
				}
			}catch(Exception e){
				throw new PlatformException(e);
			}
		}
		return cache;
	}

}
