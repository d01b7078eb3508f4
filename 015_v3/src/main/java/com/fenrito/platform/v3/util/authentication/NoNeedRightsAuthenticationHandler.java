/*
 * Authenticates a user and password against a single configured SQL query, without any permission
 * lookup. The password is always DES-encrypted before it is bound. When a row matches, it builds
 * an ActionHelper holding the user's id, name (YHM), ORGID and an enterprise-info row. It
 * registers that helper with the auditor and puts it in the auditor request's session. It returns
 * null for unsupported credentials or no match. Any failure during the query becomes an
 * AuthenticationException.
 */
package com.fenrito.platform.v3.util.authentication;

import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.AuthenticationException;
import com.fenrito.platform.v3.util.filter.ActionHelperAuditor;
import com.fenrito.platform.v3.util.helper.ActionHelper;
import com.fenrito.platform.v3.util.helper.QueryHelper;
import com.fenrito.platform.v3.util.permissions.PermissionsUser;
import com.fenrito.platform.v3.util.permissions.UserPermissions;
import com.fenrito.platform.v3.util.resources.Configuration;
import com.fenrito.platform.v3.util.security.DesHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;

/**
 * 不使用数据库权限控制
 *
 */
public class NoNeedRightsAuthenticationHandler implements IAuthenticationHandler {
	
	private Logger logger = Logger.getLogger(getClass());
	
	/**
	 * A single JdbcDAO per handler, shared by authenticate and getEnterpriseInfo.
	 */
	private JdbcDAO dao = new JdbcDAO();
	
	public NoNeedRightsAuthenticationHandler(){
		super();
	}

	@Override
	public ActionHelper authenticate(ICredentials credentials)
			throws AuthenticationException {
		// Only UserPasswordCredentails pass, which makes the cast below safe from
		// ClassCastException.
		if(!supports(credentials)){
			logger.info("不支持对ICredentials实例的认证");
			return null;
		}
		ActionHelper helper = null;
		Connection c = null;
		PreparedStatement ps = null;
    	ResultSet rs = null;
    	UserPasswordCredentails userPassword = (UserPasswordCredentails)credentials;
    	String user = userPassword.getUser();
    	String pwd = userPassword.getPwd();
    	try {
			c = dao.getConnection();
			DesHelper desHeplper=new DesHelper();
			// Always true, so the stored password column must hold the DES form that encryptString
			// produces.
			boolean isEncrypt = true;
			// authentication.sql must take two parameters in this order: user id, then encrypted
			// password; its result must expose YHM and ORGID.
			ps = c.prepareStatement(Configuration.getProperty("authentication.sql", ""));
			ps.setString(1, user);
			ps.setString(2, (isEncrypt?desHeplper.encryptString(pwd):pwd));
			rs = ps.executeQuery();
			if(rs.next()){
				logger.info(String.format("数据库中存在用户ID[%1$s]的记录", user));
				helper = new ActionHelper();
				PermissionsUser puser = new PermissionsUser();
				puser.setId(user);
				puser.setName(rs.getString("YHM"));
				puser.setOrgid(rs.getString("ORGID"));
				UserPermissions perm = new UserPermissions();
				perm.getAttributes().put("ORGID", StringUtils.trim(rs.getString("ORGID")));
				// Errors inside getEnterpriseInfo are only logged, so a missing query or row
				// leaves EnterpriseInfo null without failing the login.
				DynaBean enterpriseInfoBean = getEnterpriseInfo(null,user,Configuration.getProperty("enterpriseInfo.sql", ""));
				perm.getAttributes().put("EnterpriseInfo",enterpriseInfoBean);
				perm.setUser(puser);	
				helper.setUserPermissions(perm);
				ActionHelperAuditor auditor = ActionHelperAuditor.getInstance();
				auditor.setAuditorInfo(helper);
				// This sets the session attribute on the request the auditor holds, independently
				// of any caller that also sets "helper".
				auditor.getRequest().getSession().setAttribute("helper", helper);
			}else{
				logger.info(String.format("数据库中不存在用户ID[%1$s]的记录", user));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Only the message is carried over; the original exception is printed but not chained.
			throw new AuthenticationException(e.getMessage());
		}finally{
			// Resources close in reverse order of opening, and this runs on both the success path
			// and the exception path.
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

	private DynaBean getEnterpriseInfo(Connection conn,String yhid,String sql){
		DynaBean enterpriseInfoBean = null;
		try {
			QueryHelper query = new QueryHelper(sql);
			query.addParameter(java.sql.Types.VARCHAR,  yhid);
			enterpriseInfoBean = dao.getSingleRow(conn, query);
			if(enterpriseInfoBean==null){
				logger.info("没有找企业信息！");
			}
		} catch (Exception e) {
			logger.info("查找企业信息出错>>"+sql);
		}
		return enterpriseInfoBean;
	}
}
