/*
 * Authenticates user/password credentials against the database without loading any rights. A
 * configured SQL query gets the user and the password, DES-encrypted unless configuration disables
 * it. A matching row yields an ActionHelper whose permissions hold only the user id and org id.
 * That helper is registered with the auditor and stored in the session under "helper". Otherwise
 * null is returned.
 */
package com.fenrito.platform.util.authentication;

import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.AuthenticationException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.permissions.PermissionsUser;
import com.fenrito.platform.util.permissions.UserPermissions;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.security.DesHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

/**
 * 
 * 模块职责：系统登录认证时不加载用户权限
 *
 */
public class NoNeedRightsAuthenticationHandler implements
		IAuthenticationHandler {

	private Logger logger = Logger.getLogger(getClass());

	private JdbcDAO dao = new JdbcDAO();

	@Override
	public ActionHelper authenticate(ICredentials credentials)
			throws AuthenticationException {
		// Unsupported credential types return null rather than throwing, so callers must
		// null-check.
		if (!supports(credentials)) {
			logger.info("不支持对ICredentials实例的认证");
			return null;
		}

		ActionHelper helper = null;

		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		UserPasswordCredentails userPassword = (UserPasswordCredentails) credentials;

		String user = userPassword.getUser();
		String pwd = userPassword.getPwd();

		try {
			c = dao.getConnection();
			DesHelper desHeplper;
			desHeplper = new DesHelper();
			// 使用加密方式，如果为true(默认)：使用ＤＥＳ加密
			boolean isEncrypt = Boolean.valueOf(Configuration
					.getProperty("system.login.validate.encrypt","true"));
			// The configured statement must bind the user as parameter 1 and the password as
			// parameter 2, and select YHID and ORGID columns.
			ps = c
					.prepareStatement(Configuration.getProperty(
							"authentication.sql", ""));
			ps.setString(1, user);
		    // With encryption on (default "true"), the stored password must be kept in the same
		    // DES-encrypted form for the comparison to match.
		    ps.setString(2, isEncrypt?desHeplper.encryptString(pwd):pwd);
			rs = ps.executeQuery();
			// Only the first matching row is read.
			if (rs.next()) {
				logger.info(String.format("数据库中存在用户ID[%1$s]的记录", user));
				helper = new ActionHelper();
				PermissionsUser puser = new PermissionsUser();
				puser.setId(rs.getString("YHID"));
				puser.setOrgid(rs.getString("ORGID"));
				
				UserPermissions perm = new UserPermissions();
				
				// The attribute copy of ORGID is trimmed, while the user object keeps the raw
				// value.
				perm.getAttributes().put("ORGID", StringUtils.trim(rs.getString("ORGID")));
				perm.setUser(puser);

				helper.setUserPermissions(perm);

				ActionHelperAuditor auditor = ActionHelperAuditor
						.getInstance();
				auditor.setAuditorInfo(helper);

				auditor.getRequest().getSession().setAttribute("helper", helper);

			} else {
				logger.info(String.format("数据库中不存在用户ID[%1$s]的记录", user));
			}
		} catch (Exception e) {
			logger.error(String.format("认证用户ID[%1$s]时发生系统错误", user), e);
			// Every failure, SQL errors included, reaches the caller as an unchecked
			// RuntimeException, not AuthenticationException.
			throw new RuntimeException(e);
		} finally {
			CloseUtils.closeResultSets(rs);
			CloseUtils.closeStatements(ps);
			CloseUtils.closeConnections(c);
		}

		return helper;
	}

	@Override
	public boolean supports(ICredentials credentials) {
		return credentials instanceof UserPasswordCredentails;
	}

}
