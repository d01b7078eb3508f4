/*
 * Checks a user id and password against the database using the SQL from authentication.sql,
 * binding the id as the first parameter and the password as the second. The password goes through
 * PasswordHelper.encryptString unless system.login.validate.encrypt is false. On a matching row it
 * builds an ActionHelper, loads permissions for the row's YHID through a loader named in
 * configuration, and stores the row's trimmed ORGID among the permission attributes. It returns
 * null for unsupported credentials or no match, and wraps any error in AuthenticationException
 * after closing the result set, statement and connection.
 */
package com.fenrito.platform.util.authentication;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.AuthenticationException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.permissions.IPermissionsLoader;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.security.PasswordHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

/**
 * 默认的认证处理器
 */
public class DefaultAuthenticationHandler implements IAuthenticationHandler {
	private Logger logger = Logger.getLogger(getClass());
	/**
	 * One DAO per handler instance; AuthenticationAction creates a new handler for each login.
	 */
	private JdbcDAO dao = new JdbcDAO();

	@Override
	public ActionHelper authenticate(ICredentials credentials) throws AuthenticationException {
		// 0.如果不支持这样的实例，则直接返回
		if (!this.supports(credentials)) {
			logger.info("不支持对ICredentials实例的认证");
			return null;
		}
		ActionHelper helper = null;
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		// 1.强制类型转换
		UserPasswordCredentails userPassword = (UserPasswordCredentails) credentials;
		String user = userPassword.getUser();
		String pwd = userPassword.getPwd();

		try {
			// 2.获取数据库连接
			c = dao.getConnection();

			// 获取是否对密码加密
			boolean isEncrypt = Boolean.valueOf(Configuration.getProperty("system.login.validate.encrypt", "true"));

			// 3.查询用户ID和密码与传入参数相同的记录
			ps = c.prepareStatement(Configuration.getProperty("authentication.sql", ""));
			ps.setString(1, user);
			// The query must compare the second parameter with the stored password in the same
			// form, encrypted or plain, as chosen by the flag.
			ps.setString(2, isEncrypt ? PasswordHelper.encryptString(pwd) : pwd);
			rs = ps.executeQuery();

			// 4.取得查询得到的结果
			if (rs.next()) {
				logger.info(String.format("数据库中存在用户ID[%1$s]的记录", user));
				helper = new ActionHelper();

				// 5.装载并实例化权限信息装载器对象
				String className = Configuration.getProperty("permission.loader", "com.fenrito.platform.util.permissions.DefaultPermissionsLoader");
				Class classObject = BeanUtils.loadClass(className);
				if (null == classObject) {
					throw new NullPointerException(String.format("不能加载类[%1$s]", className));
				}
				Object o = BeanUtils.loadInstance(classObject);
				if (null == o) {
					throw new NullPointerException(String.format("不能加载实例，从[%1$s]", className));
				}
				IPermissionsLoader loader = (IPermissionsLoader) o;
				String yhid = rs.getString("YHID");
				// Overwrites the typed id in the credential object with the database YHID, and
				// that value is used for loading permissions.
				userPassword.setUser(yhid);

				// 6.设置权限信息
				long startTime = System.currentTimeMillis();
				helper.setUserPermissions(loader.load(yhid, Configuration.getProperty("system.id", "")));
				long end = System.currentTimeMillis();
				logger.info("加载用户菜单消耗时间为：【" + (end - startTime) + "】毫秒");

				String orgid = rs.getString("ORGID");
				helper.getUserPermissions().getAttributes().put("ORGID", StringUtils.trim(orgid));
			} else {
				logger.info(String.format("数据库中不存在用户ID[%1$s]的记录", user));
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(String.format("认证用户ID[%1$s]时出现异常", user), e);
			throw new AuthenticationException(e);
		} finally {
			// Resources are closed in reverse order of opening, on both success and failure.
			CloseUtils.closeResultSets(rs);
			CloseUtils.closeStatements(ps);
			CloseUtils.closeConnections(c);
		}

		return helper;
	}

	@Override
	public boolean supports(ICredentials credentials) {
		// 判断是否支持满足ICredentialS接口的实例
		return credentials instanceof UserPasswordCredentails;
	}

}
