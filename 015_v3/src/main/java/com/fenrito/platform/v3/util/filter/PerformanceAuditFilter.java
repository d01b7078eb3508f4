/*
 * In development mode, times each request in nanoseconds and queues one Entity per request in a
 * shared static Vector. Once the queue holds more than 100 entries, it writes them as rows to
 * T_ADMIN_XTFWRZ in one JDBC transaction, and destroy forces a final write. Outside development
 * mode, requests pass through untouched. process adds entries and triggers save, and save removes
 * only the entries it copied.
 */
package com.fenrito.platform.v3.util.filter;

import com.fenrito.platform.v3.dts.Entity;
import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.PlatformMode;
import com.fenrito.platform.v3.util.dao.JdbcDAO;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * 用于系统在运行期间的日志操作，如系统性能的分析
 */
public class PerformanceAuditFilter implements Filter {
	
	// 缓存性能信息
	private final static Vector<Entity> vector = new Vector<Entity>(100);
	
	private final static Logger log = Logger.getLogger(PerformanceAuditFilter.class);
	
	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
		if(PlatformMode.isDevelopementMode()){
			long start = System.nanoTime();
			HttpServletRequest request = (HttpServletRequest)servletRequest;
			chain.doFilter(servletRequest, servletResponse);
			// Measured after the chain returns, so the time covers all downstream filters and the
			// servlet; if the chain throws, nothing is recorded.
			long howLong = System.nanoTime() - start;
			process(request, howLong);
		}else {
			chain.doFilter(servletRequest, servletResponse);
		}
	}
	
	private void process(HttpServletRequest request, final long howLong){
		String uri = parseRequestUri(request);
		String ip = request.getRemoteAddr();
		Date current = new Date();
		
		Entity entity = new Entity();
		entity.put("IP", ip);
		entity.put("FWSJ", current);
		entity.put("URI", uri);
		// HS holds elapsed nanoseconds, e.g. 2500000 for 2.5 ms.
		entity.put("HS", howLong);
		entity.put("SXW", request.getContextPath());
		
		// Adds run unlocked while the size is at most 100; beyond that, the lock and re-check let
		// one thread flush. Trace: after 101 unlocked adds, the 102nd request locks, adds, and
		// saves 102 rows.
		if(vector.size() > 100){	// 防止锁现象发生
			synchronized(PerformanceAuditFilter.class){
				if(vector.size() > 100){
					vector.add(entity);
					save(false);
				}else{
					vector.add(entity);
				}
			}
		}else{
			vector.add(entity);
		}
	}
	
	private void save(boolean force){
		if(vector.size() > 100 || force){
			Connection connection = null;
			PreparedStatement ptst = null;
			try{
				JdbcDAO dao = new JdbcDAO();
				connection = dao.getConnection();
				
				connection.setAutoCommit(false);
				
				ptst = connection.prepareStatement("" +
						" INSERT INTO T_ADMIN_XTFWRZ(FWSJ,URI,HS,IP,SXW)" +
						"VALUES(?,?,?,?,?)");
				
				// Snapshot of the queue; entries other threads add during the insert loop stay
				// queued for the next save.
				Entity[] batch = vector.toArray(new Entity[0]);
				for(Entity entity : batch){
					ptst.setTimestamp(1, new Timestamp(entity.getDate("FWSJ").getTime()));
					ptst.setString(2,entity.getString("URI"));
					ptst.setLong(3,entity.getLong("HS",0L));
					ptst.setString(4,entity.getString("IP"));
					ptst.setString(5,entity.getString("SXW"));
					ptst.execute();
					ptst.clearParameters();
				}	
				connection.commit();
				
				// 保存完毕，清空数组
				vector.subList(0, batch.length).clear();
			}catch(Exception e){
				log.error(e);
				// On failure nothing is removed from the queue, so the same entries are written
				// again on the next save.
				JdbcDAO.rollback(connection);
			}finally{
				if(ptst != null){
					try{
						ptst.close();
					}catch(Exception e){
						log.error(e);
					}
				}
				CloseUtils.close(connection);
			}
		}
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		
	}

	@Override
	public void destroy() {
		save(true);
	}
	
	/**
	 * 解析客户端资源调用的路径
	 * @param request
	 * @return
	 */
	private String parseRequestUri(HttpServletRequest request){
		// Drops the first path segment: "/app/list.do" gives "/list.do", while "/app" with no
		// second slash is kept whole.
		String uri = request.getRequestURI();
		int index = uri.indexOf('/', 1);
		return index < 0 ? uri : uri.substring(index);
	}
}
