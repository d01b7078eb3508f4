/*
 * Rebuilds shared caches on demand. The common-code cache is reloaded from the configured SQL
 * statements and then published to the application context and the code factory; the user cache is
 * reloaded too. Both public methods report failure as false instead of throwing.
 */
package com.fenrito.platform.util.resources;

import com.fenrito.platform.dynaform.entity.CommonCodeFactory;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.dao.IQueryHelper;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.CanNotFindNeedInPropertiesException;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.listener.SystemListener;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.sql.Connection;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;

/**
 * 系统缓存工具类。<br>
 * 包括系统缓存的重新加载等操作。
 * 
 */
public class CacheUtils {
	
	/** 
	 * 重新加载系统平台编码代码。<br>
	 * 系统将重新加载系统代码，并将刷新内存缓存。
	 * <p>
	 * 公共编码加载的sql语句配置在配置文件中：
	 * <pre>
	 * 	platform.code_load_sql=查询公共编码的SQL语句;...
	 * </pre>
	 * </p>
	 * @return true 操作成功。<br>
	 * 		  false 重新加载系统代码失败。
	 */
	public static boolean reloadCommonCodes(){
		boolean b = true;
		try {
			// The cache is emptied before loading, so a failure part way through leaves only the
			// codes read so far.
			SystemCodesCache.getInstance().clear();
			// Statements are separated by ';', so "SQL1;SQL2" gives two queries, run in order on
			// one connection.
			List<String> sqlList = Configuration.getPropertyList("platform.code_load_sql", "", ";");
			if(sqlList == null || sqlList.size() < 1){
				throw new CanNotFindNeedInPropertiesException("没有找到加载公共代码的SQL");
			}
			
			Connection conn = null;
			try{
				JdbcDAO dao = new JdbcDAO();
				conn = dao.getConnection();
				for(String sql : sqlList){
					loadCode(conn, sql);
				}
			}finally{
				// The connection is closed even when a query throws, and the exception still
				// reaches the outer catch.
				CloseUtils.closeConnections(conn);
			}
			SystemCodesCache cache = SystemCodesCache.getInstance();
			// getAllCahe returns the live map, so the SYS_CODE attribute sees later clears and
			// additions.
			SystemListener.getSysApplication().setAttribute("SYS_CODE", cache.getAllCahe());
			
			// 同时重新载入代码缓存
			CommonCodeFactory.getInstance().reload("");
			
		} catch (Exception e) {
			// Any failure, including a missing property, is printed and reported as false.
			b = false;
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * Turns each result row into a SystemCode and adds it to the singleton cache under subject
	 * plus org id. VALID counts as true only when it is "1", and BZ is read only when the result
	 * has that column. Any error, including a closed connection, is rethrown as PlatformException.
	 */
	private static SystemCodesCache loadCode(Connection conn, String sql){
		SystemCodesCache cache = SystemCodesCache.getInstance();
		List<DynaBean> list = null;

		IQueryHelper helper = new QueryHelper(sql);
		if((helper != null) && (conn != null)){
			try{
				if(conn.isClosed()){
					throw new PlatformException("连接已被关闭。。。");
				}
				JdbcDAO dao = new JdbcDAO();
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

	
	/**
	 * 重新加载平台用户对象信息。
	 * @return 
	 * 		<code>true</code> 操作成功。<br>
	 * 		<code>false</code> 操作失败。
	 */
	public static boolean reloadUsers(){
		// Exceptions from the reload are swallowed and reported only as false.
		boolean b = true;
		try{
			JDBCUsersCache.getInstance().reload();
		}catch(Exception e){
			b = false;
		}
		return b;
	}
	
}
