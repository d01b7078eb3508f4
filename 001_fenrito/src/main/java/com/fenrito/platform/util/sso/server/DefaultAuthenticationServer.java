/*
 * Implements the authentication-server operations on top of JdbcDAO: linking an application user
 * to an authentication-server account, changing a password, and returning a user's functions,
 * groups, menus, roles and basic info. All SQL text is read from configuration once, in the
 * constructor, and construction fails if any of the five statements is blank. Every permission
 * lookup goes through loadUserPermissions, which checks UserPermissionsCache first and only on a
 * miss asks the lazily created loader, then caches what it returns. Write operations count as
 * successful only when exactly one row is affected.
 */
package com.fenrito.platform.util.sso.server;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.permissions.IPermissionsLoader;
import com.fenrito.platform.util.permissions.IUserPermissions;
import com.fenrito.platform.util.permissions.PermissionsFunction;
import com.fenrito.platform.util.permissions.PermissionsGroup;
import com.fenrito.platform.util.permissions.PermissionsMenu;
import com.fenrito.platform.util.permissions.PermissionsRole;
import com.fenrito.platform.util.permissions.PermissionsUser;
import com.fenrito.platform.util.permissions.UserPermissionsCache;
import com.fenrito.platform.util.resources.Configuration;

import java.sql.Types;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;

/**
 * 采用JdbcDAO方式实现的统一认证服务的实现类<br>
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class DefaultAuthenticationServer implements IAuthenticationServer {

	/**
	 * 日志记录器
	 */
	protected static final Logger log = Logger.getLogger(DefaultAuthenticationServer.class);
	
	/**
	 * 判断关系是否存在的SQL
	 */
	private final String relationExists;

	/**
	 * 关系绑定表的SQL
	 */
	private final String relationBuild;
	
	/**
	 * 更新关系绑定表的SQL
	 */
	private final String relationRebuild;	
	
	
	/**
	 * 查找本地用户ID的SQL
	 */
	private final String localUserSql;
	
	
	/**
	 * 更新密码的SQL
	 */
	private final String passwordUpdateSql;
	
	
	/**
	 * 数据库操作对象
	 */
	private final JdbcDAO dao;
	
	/**
	 * 用户权限加载器
	 */
	private IPermissionsLoader loader = null;
	
	/**
	 * 获取权限加载器
	 * @return
	 */
	public IPermissionsLoader getPermissionsLoader() {
		
		// The loader is created on first use and reused afterwards. Its class name comes from the
		// "permission.loader" property, with DefaultPermissionsLoader as the default.
		if (loader == null) {
			
			String className = Configuration.getProperty("permission.loader", "com.fenrito.platform.util.permissions.DefaultPermissionsLoader");

			Class classObject = BeanUtils.loadClass(className);
			
			// A class that cannot be loaded, or cannot be instantiated at the next check, ends in
			// a NullPointerException that names the class. No null loader is ever returned.
			if (null == classObject) {
				throw new NullPointerException(String.format("不能加载类[%1$s]", className));
			}

			Object instance = BeanUtils.loadInstance(classObject);
			
			if (null == instance) {
				throw new NullPointerException(String.format("不能加载实例，从[%1$s]", className));
			}
			
			// The cast throws ClassCastException if the configured class does not implement
			// IPermissionsLoader.
			loader = (IPermissionsLoader) instance;
		}
		
		return loader;
	}
	
	public DefaultAuthenticationServer() {
		
		// The positional parameters that later methods add must match the placeholders in these
		// configured statements, in both count and order.
		relationExists = Configuration.getProperty("platform.sso.server.relation.exists", "");
		relationBuild = Configuration.getProperty("platform.sso.server.relation.build", "");
		relationRebuild = Configuration.getProperty("platform.sso.server.relation.rebuild", "");
		
		localUserSql = Configuration.getProperty("platform.sso.server.localuser.id", "");
		passwordUpdateSql = Configuration.getProperty("platform.sso.server.password.update", "");
		
		// Missing properties default to "", so a missing key and a blank value both fail here. The
		// exception lists all five required keys.
		boolean valid = !StringUtils.isBlank(relationExists)
						 &&!StringUtils.isBlank(relationBuild)
						 &&!StringUtils.isBlank(relationRebuild)
						 &&!StringUtils.isBlank(localUserSql)
						 &&!StringUtils.isBlank(passwordUpdateSql);
		
		if (!valid) {
			throw new IllegalArgumentException("无法加载默认的认证服务实现[DefaultAuthenticationServer],参数[platform.sso.server.relation.exists,platform.sso.server.relation.build,platform.sso.server.relation.rebuild,platform.sso.server.localuser.id,platform.sso.server.password.update]必须配置!");
		}
		
		// With no JNDI name the no-argument JdbcDAO is used; otherwise the named data source is
		// used.
		String jndi = Configuration.getProperty("platform.sso.server.database.jndi", "");
		
		if (StringUtils.isBlank(jndi)) {
			dao = new JdbcDAO();
		} else {
			dao = new JdbcDAO(jndi);
		}
		
		log.info("认证服务使用的jndi[" + dao.getDsJndi() + "]");
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fenrito.platform.util.sso.server.IAuthenticationServer#buildRelation(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public AsOperateResult buildRelation(String applicationId, String asUserId, String localUserId) {
		
		// Existence is keyed only by application and local user. An existing link for that local
		// user is therefore repointed to the new asUserId rather than duplicated.
		boolean exists = isExists(applicationId, localUserId);
		
		int cnt = 0;
		
		if (exists) {
			
			cnt = updateRelation(applicationId, asUserId, localUserId);
			
		} else {
			
			cnt = buildRelationBatch(applicationId, asUserId, localUserId);
		}
		
		AsOperateResult result = new AsOperateResult();
		
		// Zero or several affected rows both count as failure. The description below depends only
		// on exists, not on cnt.
		result.setSuccess(cnt == 1);
		
		if (exists) {
			result.setDescription("应用系统[" + applicationId + "]用户[" + localUserId + "]已经和认证服务器建立了关联，重新与认证服务器账户[" + asUserId + "]建立了关联!");
		} else {
			result.setDescription("成功的将应用系统[" + applicationId + "]的用户[" + localUserId + "]和认证服务器账户[" + asUserId + "]建立了关联!");
		}
		
		return result;
	}
	
	/**
	 * 建立关系
	 * @param applicationId
	 * @param asUserId
	 * @param localUserId
	 * @return
	 */
	private int buildRelationBatch(String applicationId, String asUserId, String localUserId) {
		
		final QueryHelper helper = new QueryHelper(relationBuild);
		
		// Bind order for relationBuild is a newly generated ID, the account, the application, then
		// localUserId and the current date alternating.
		helper.addParameter(Types.VARCHAR, IDGenerator.getInstance().generate());
		helper.addParameter(Types.VARCHAR, asUserId);
		helper.addParameter(Types.VARCHAR, applicationId);
		helper.addParameter(Types.VARCHAR, localUserId);
		helper.addParameter(Types.VARCHAR, localUserId);
		helper.addParameter(Types.DATE, new Date());
		helper.addParameter(Types.VARCHAR, localUserId);
		helper.addParameter(Types.DATE, new Date());
		
		return dao.executeSQL(null, helper);
	}
	
	
	/**
	 * 重建关系，更新
	 * @param applicationId
	 * @param asUserId
	 * @param localUserId
	 * @return
	 */
	private int updateRelation(String applicationId, String asUserId, String localUserId) {
		
		final QueryHelper helper = new QueryHelper(relationRebuild);

		// Bind order for relationRebuild is the new account, localUserId, the current date, and
		// then the same application/local-user pair that isExists checks.
		helper.addParameter(Types.VARCHAR, asUserId);
		helper.addParameter(Types.VARCHAR, localUserId);
		helper.addParameter(Types.DATE, new Date());
		helper.addParameter(Types.VARCHAR, applicationId);
		helper.addParameter(Types.VARCHAR, localUserId);
		
		return dao.executeSQL(null, helper);
	}
	
	/**
	 * 判断关系是否存在
	 * @param applicationId
	 * @param localUserId
	 * @return
	 */
	private boolean isExists(String applicationId, String localUserId) {
		
		final QueryHelper helper = new QueryHelper(relationExists);
		
		helper.addParameter(Types.VARCHAR, applicationId);
		helper.addParameter(Types.VARCHAR, localUserId);
		
		DynaBean bean = dao.getSingleRow(null, helper);
		
		// The configured query must return a USERCOUNT column. Any value above zero means the
		// relation exists.
		return BeanUtils.getIntValue(bean, "USERCOUNT") > 0;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fenrito.platform.util.sso.server.IAuthenticationServer#findUserFunctions(java.lang.String, java.lang.String)
	 */
	@Override
	public List<PermissionsFunction> findUserFunctions(String asUserId, String applicationId) {
		
		// Null, not an empty list, is returned when no permissions were found. The other three
		// finders behave the same way.
		IUserPermissions userPermissions = this.loadUserPermissions(asUserId, applicationId);
		
		if (userPermissions != null) {
			return userPermissions.getFunctionList();
		}
		
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenrito.platform.util.sso.server.IAuthenticationServer#findUserGroups(java.lang.String, java.lang.String)
	 */	
	@Override
	public List<PermissionsGroup> findUserGroups(String asUserId, String applicationId) {
		IUserPermissions userPermissions = this.loadUserPermissions(asUserId, applicationId);
		
		if (userPermissions != null) {
			return userPermissions.getGroups();
		}
		
		return null;
	}	

	/*
	 * (non-Javadoc)
	 * @see com.fenrito.platform.util.sso.server.IAuthenticationServer#findUserMenus(java.lang.String, java.lang.String)
	 */
	@Override
	public List<PermissionsMenu> findUserMenus(String asUserId, String applicationId) {

		IUserPermissions userPermissions = this.loadUserPermissions(asUserId, applicationId);
		
		if (userPermissions != null) {
			return userPermissions.getMenuList();
		}
		
		return null;
	}	
	
	/*
	 * (non-Javadoc)
	 * @see com.fenrito.platform.util.sso.server.IAuthenticationServer#findUserRoles(java.lang.String, java.lang.String)
	 */	
	@Override
	public List<PermissionsRole> findUserRoles(String asUserId, String applicationId) {
		IUserPermissions userPermissions = this.loadUserPermissions(asUserId, applicationId);
		
		if (userPermissions != null) {
			return userPermissions.getRoleList();
		}
		
		return null;
	}	

	/* (non-Javadoc)
	 * @see com.fenrito.platform.util.sso.server.IAuthenticationServer#getUserInfo(java.lang.String, java.lang.String)
	 */
	@Override
	public AuthenticationServerUser getUserInfo(String applicationId, String asUserId) {

		// This method takes applicationId first, but loadUserPermissions takes asUserId first, so
		// the arguments are swapped here.
		IUserPermissions userPermissions = this.loadUserPermissions(asUserId, applicationId);
		
		AuthenticationServerUser asUser = null;
		
		if (userPermissions != null) {
			
			PermissionsUser user = userPermissions.getUser();
			
			asUser = new AuthenticationServerUser();
			asUser.setApplicationId(applicationId);
			asUser.setAsUserId(asUserId);
			asUser.setUserName(user.getName());
			// The local user ID comes from a separate query and is null when that query returns no
			// row.
			asUser.setLocalUserId(findLocalUserId(applicationId, asUserId));
		}	
		
		return asUser;
	}
	
	/**
	 * 根据applicationId和asUserId获得localUserId
	 * @param applicationId
	 * @param asUserId
	 * @return
	 */
	private String findLocalUserId(String applicationId, String asUserId) {
		
		final QueryHelper helper = new QueryHelper(localUserSql);
		
		helper.addParameter(Types.VARCHAR, applicationId);
		helper.addParameter(Types.VARCHAR, asUserId);
		
		DynaBean bean = dao.getSingleRow(null, helper);
		
		// The ID is read from the BDYHID column of the single row.
		return bean == null ? null : BeanUtils.getString(bean, "BDYHID");
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fenrito.platform.util.sso.server.IAuthenticationServer#updatePassword(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public AsOperateResult updatePassword(String asUserId, String applicationId, String localUserId, String password) {

		final QueryHelper helper = new QueryHelper(passwordUpdateSql);
		
		// Bind order for passwordUpdateSql is the new password, localUserId, the current date and
		// asUserId.
		helper.addParameter(Types.VARCHAR, password);
		helper.addParameter(Types.VARCHAR, localUserId);
		helper.addParameter(Types.DATE, new Date());
		helper.addParameter(Types.VARCHAR, asUserId);
		
		int cnt = dao.executeSQL(null, helper);
		
		AsOperateResult result = new AsOperateResult();
		result.setSuccess(cnt == 1);
		
		if (result.isSuccess()) {
			result.setDescription("修改密码操作成功，密码已经修改，请记住新密码");
		} else {
			result.setDescription("修改密码失败，请确定参数是否设置正确");
		}
		
		return result;
	}
	
	/**
	 * 加载用户权限
	 * @param asUserId
	 * @param applicationId
	 * @return
	 */
	private IUserPermissions loadUserPermissions(String asUserId, String applicationId) {
		
		// The cache is keyed by the pair (asUserId, applicationId). On a miss, whatever the loader
		// returns is stored, so later calls for the same pair skip the loader.
		IUserPermissions userPermissions = UserPermissionsCache.getInstance().find(asUserId, applicationId);
		
		if (userPermissions == null) {
			
			userPermissions = getPermissionsLoader().load(asUserId, applicationId);
			
			UserPermissionsCache.getInstance().put(asUserId, applicationId, userPermissions);
		}
		
		return userPermissions;
	}
}
