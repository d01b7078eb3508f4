/*
 * Serves user and department sync lookups to a configured set of client hosts. init reads a
 * comma-separated host list. Every request, whatever its HTTP method, ends in doPost, which checks
 * the caller's host and maps the URI to a JSP forward. An unlisted host or an unmatched path gets
 * a one-line text reply.
 */
package com.fenrito.platform.util.sso.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 人员库同步的信息
 */
public class RMSSyncServlet extends HttpServlet {
	
	
	/**
	 * Name of the init parameter that holds the comma-separated list of allowed client hosts.
	 */
	public static final String CLIENT_SERVER_LIMIT = "client_server_limit";
	
	private static final long serialVersionUID = -2611528278410907035L;

	/**
	 * Filled once in init and cleared in destroy. Hosts are matched by exact string equality.
	 */
	private Set<String> servers = new HashSet<String>();
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		
		String strServerIp = config.getInitParameter(CLIENT_SERVER_LIMIT);
		
		servers.addAll(fetchServerIps(strServerIp));
	}
	
	private List<String> fetchServerIps(String strServerIp) {
		List<String> lists = new ArrayList<String>();
		
		if ( strServerIp == null
				|| "".equals(strServerIp.trim()) ) {
			return lists;
		}
		
		String[] strs = strServerIp.split("[,]");
		
		if ( strs != null
				&& strs.length > 0 ) {
			for ( final String s : strs ) {
				if ( s != null ) {
					lists.add(s.trim());
				}
			}
		}
		
		return lists;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// Per the servlet API, getRemoteHost returns the client's host name, or its IP address
		// when the name is not resolved. The configured entries must use the same form.
		String clientIp = request.getRemoteHost();
		

		StringBuilder buffer = new StringBuilder(1024);
		
		request.getRequestURL().toString();
		
		if ( servers.contains(clientIp) ) {
			
			String contextPath = request.getContextPath();
			String uri = request.getRequestURI();
			
			String usersListPath = contextPath + "/users/list";
			String deptsListPath = contextPath + "/departments/list";
			
			String userPath = contextPath + "/users/";
			String deptPath = contextPath + "/departments/";
			
			// Order matters here. The exact list paths and the list-with-date prefixes are tested
			// before the general /users/ and /departments/ prefixes, which would also match them.
			if ( usersListPath.equals(uri) ) {
				
				// list
				request.getRequestDispatcher("/pages/users.jsp").forward(request, response);
				
				return;
			} else if ( deptsListPath.equals(uri) ) {
				
				// list
				request.getRequestDispatcher("/pages/departments.jsp").forward(request, response);
				
				return;
			} else if ( uri.startsWith(usersListPath + "/") ) {
				
				// list with date
				String date = uri.replaceAll( usersListPath + "/", "");
				request.getRequestDispatcher("/pages/users.jsp?date=" + date).forward(request, response);
				
				return;
			} else if ( uri.startsWith(deptsListPath + "/") ) {
				
				// list with date
				String date = uri.replaceAll( deptsListPath + "/", "");
				request.getRequestDispatcher("/pages/departments.jsp?date=" + date).forward(request, response);
				
				return;
			} else if ( uri.startsWith(userPath) ) {
				// For example, "/rms/users/42" forwards to user.jsp with id=42.
				String paramId = uri.replaceAll(userPath, "");
				request.getRequestDispatcher("/pages/user.jsp?id=" + paramId).forward(request, response);
				
				return;
			} else if ( uri.startsWith(deptPath) ) {
				String paramId = uri.replaceAll(deptPath, "");
				request.getRequestDispatcher("/pages/department.jsp?id=" + paramId).forward(request, response);
				
				return;
			} else {
				// The URI is HTML-escaped before it is echoed back to the client.
				buffer.append("The requested resource (" + escapeHtml(uri) + ") is not available");
			}
			
		} else {
			buffer.append("reject,no permission!");
		}
		
		// Reached only when no forward happened: either a rejected host or an unknown path.
		response.getWriter().println(buffer.toString());
	}

	/**
	 * Replaces the five characters &, <, >, " and ' with their entities and copies every other
	 * character unchanged. Null input gives null.
	 */
	private static String escapeHtml(String text) {
		if ( text == null ) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for ( int i = 0; i < text.length(); i++ ) {
			char c = text.charAt(i);
			switch ( c ) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// Overriding service bypasses HttpServlet's per-method dispatch, so every method,
		// including GET, reaches doPost directly.
		doPost(request, response);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.GenericServlet#destroy()
	 */
	@Override
	public void destroy() {
		// Empties the host set and drops the reference before the container's own teardown.
		servers.clear();
		servers = null;
		
		super.destroy();
	}
	
}
