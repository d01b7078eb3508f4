/*
 * In development mode, times each request through the rest of the chain and buffers one Entity per
 * request in a shared static Vector. The Entity holds the IP, time, trimmed URI, duration in
 * nanoseconds and context path. When a request finds the buffer past 100 entries, it writes the
 * buffer to T_ADMIN_XTFWRZ in one transaction and removes the rows it wrote. destroy forces a
 * final write of whatever remains. Outside development mode, requests pass straight through
 * untimed.
 */
package com.fenrito.platform.util.filter;

import com.fenrito.platform.dts.Entity;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.PlatformMode;
import com.fenrito.platform.util.dao.JdbcDAO;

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
 * 作为性能服务过滤器
 * 
 */
public class PerformanceAuditFilter implements Filter {

	private static final Vector<Entity> vector = new Vector<Entity>(100);
	private static final Logger log = Logger.getLogger(PerformanceAuditFilter.class);

	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
		if (PlatformMode.isDevelopementMode()) {
			long start = System.nanoTime();
			HttpServletRequest request = (HttpServletRequest) servletRequest;
			chain.doFilter(servletRequest, servletResponse);
			// Measured after the chain returns, so it covers downstream filters and the servlet;
			// if the chain throws, process is never reached and nothing is recorded.
			long howLong = System.nanoTime() - start;
			process(request, howLong);
		} else {
			chain.doFilter(servletRequest, servletResponse);
		}
	}

	private void process(HttpServletRequest request, long howLong) {
		String uri = parseRequestUri(request);
		String ip = request.getRemoteAddr();
		Date current = new Date();
		Entity entity = new Entity();
		entity.put("IP", ip);
		entity.put("FWSJ", current);
		entity.put("URI", uri);
		entity.put("HS", howLong);
		entity.put("SXW", request.getContextPath());
		// A size check outside the lock is repeated inside it, and the request that still sees
		// more than 100 adds its entry and flushes; at 101 entries a request adds the 102nd and
		// save writes all 102.
		if (vector.size() > 100) {
			synchronized (PerformanceAuditFilter.class) {
				if (vector.size() > 100) {
					vector.add(entity);
					save(false);
				} else {
					vector.add(entity);
				}
			}
		} else {
			vector.add(entity);
		}
	}

	private void save(boolean force) {
		if (vector.size() > 100 || force) {
			Connection connection = null;
			PreparedStatement ptst = null;
			try {
				JdbcDAO dao = new JdbcDAO();
				connection = dao.getConnection();
				connection.setAutoCommit(false);
				ptst = connection.prepareStatement(" INSERT INTO T_ADMIN_XTFWRZ(FWSJ,URI,HS,IP,SXW)VALUES(?,?,?,?,?)");
				// The loop works on a snapshot, and after commit only the first batch.length
				// entries are removed, so entries added during the write stay buffered.
				Entity[] batch = vector.toArray(new Entity[0]);
				for (Entity entity : batch) {
					ptst.setTimestamp(1, new Timestamp(entity.getDate("FWSJ").getTime()));
					ptst.setString(2, entity.getString("URI"));
					// HS is in nanoseconds, so a 2.5 ms request is stored as 2500000.
					ptst.setLong(3, entity.getLong("HS", 0L));
					ptst.setString(4, entity.getString("IP"));
					ptst.setString(5, entity.getString("SXW"));
					ptst.execute();
					ptst.clearParameters();
				}
				connection.commit();
				synchronized (vector) {
					vector.subList(0, batch.length).clear();
				}
			} catch (Exception f) {
				// On failure the transaction rolls back and the buffer is left intact, so those
				// entries are written again on a later flush.
				log.error(f);
				JdbcDAO.rollback(connection);
			} finally {
				CloseUtils.close(ptst);
				CloseUtils.close(connection);
			}
		}
	}

	public void init(FilterConfig config) throws ServletException {
	}

	public void destroy() {
		// force=true writes the buffer even when it holds 100 or fewer entries.
		save(true);
	}

	/**
	 * 解析到系统所在路径：/platform/xxxx 取 /xxxx，只有一级的 /xxxx 原样返回
	 * 
	 * @param request
	 * @return
	 */
	private String parseRequestUri(HttpServletRequest request) {
		String uri = request.getRequestURI();
		// The search starts at index 1 to skip the leading slash: "/platform/user/list" becomes
		// "/user/list", while "/login" has no second slash and is returned whole.
		int index = uri.indexOf('/', 1);

		return index > -1 ? uri.substring(index) : uri;
	}

}
