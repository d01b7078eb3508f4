/*
 * Builds a UserPermissions for a user within a system from configured SQL run through a JdbcDAO.
 * load(userId, systemId) opens a connection, delegates to load(conn, userId, systemId) and closes
 * it. That method reads the user row, then the user's posts; each is mapped from a DynaBean, and
 * each post then loads its own details over the same connection. Each query text comes from
 * Configuration, and a blank property throws PlatformException before the database is touched.
 */
package com.fenrito.platform.v3.util.permissions.impl;

import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.QueryHelper;
import com.fenrito.platform.v3.util.permissions.IPermissionsLoader;
import com.fenrito.platform.v3.util.permissions.PermissionsGroup;
import com.fenrito.platform.v3.util.permissions.PermissionsPost;
import com.fenrito.platform.v3.util.permissions.PermissionsUser;
import com.fenrito.platform.v3.util.permissions.UserPermissions;
import com.fenrito.platform.v3.util.resources.Configuration;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;

/**
 * 权限加载实现类
 */
public class CachedPermissionsLoader implements IPermissionsLoader{
	
	private final static Logger log = Logger.getLogger(CachedPermissionsLoader.class);
	private final JdbcDAO dao;
	
	public CachedPermissionsLoader(){
		// A blank platform.permissions.database.jndi falls back to JdbcDAO's no-argument
		// constructor; the log line reports the JNDI name actually used.
		String jndi = Configuration.getProperty("platform.permissions.database.jndi", "");
		if(!StringUtils.isBlank(jndi)){
			this.dao = new JdbcDAO(jndi);
		}else{
			this.dao = new JdbcDAO();
		}
		log.info("权限体系查询数据使用的jndi["+this.dao.getDsJndi()+"]");
	}
	
	@Override
	public UserPermissions load(String userId, String systemId) {
		// The connection is obtained outside the try, so a failure here is not wrapped. Anything
		// the delegate throws becomes a new PlatformException, and the finally block closes the
		// connection either way.
		Connection conn = this.dao.getConnection();
		try{
			return this.load(conn, userId, systemId);
		}catch (Exception e) {
			throw new PlatformException(e);
		}finally{
			CloseUtils.closeConnections(conn);
		}
	}
	/**
	 * 根据用户id和系统id加载用户所在用户组信息
	 * @param conn
	 * @param userId
	 * @param systemId
	 * @return
	 */
	public List<PermissionsGroup> loadPermissionsGroups(Connection conn, String userId, String systemId){
		List<PermissionsGroup> groups = new ArrayList<PermissionsGroup>();
		QueryHelper helper = null;
		String sql = Configuration.getProperty("platform.permissions.groups.sql", "");
		if(StringUtils.isBlank(sql)){
			throw new PlatformException("请配置查询用户所在用户组信息的SQL语句[platform.permissions.groups.sql]");
		}
		
		helper = new QueryHelper(sql);
		// Parameters are bound by position, userId then systemId, so the configured SQL needs
		// exactly these two parameters in that order.
		helper.addParameter(Types.VARCHAR, userId);
		helper.addParameter(Types.VARCHAR, systemId);
		
		List<DynaBean> list = this.dao.getListValue(conn, helper);
		for (DynaBean model : list) {
			PermissionsGroup group = BeanUtils.convertDybeanToModel(model, PermissionsGroup.class);
			groups.add(group);
			// Each group loads its own data on the caller's connection, which must stay open for
			// the whole loop.
			group.load(conn, group.getGroupId());
		}
		return groups;
	}
	
	/**
	 * 根据用户id和系统id加载用户所在岗位信息
	 * @param conn
	 * @param userId
	 * @param systemId
	 * @return
	 */
	public List<PermissionsPost> loadPermissionsPosts(Connection conn, String userId, String systemId){
		List<PermissionsPost> posts = new ArrayList<PermissionsPost>();
		QueryHelper helper = null;
		String sql = Configuration.getProperty("platform.permissions.posts.sql", "");
		if(StringUtils.isBlank(sql)){
			throw new PlatformException("请配置查询用户所在岗位信息的SQL语句[platform.permissions.posts.sql]");
		}
		
		helper = new QueryHelper(sql);
		// Only userId is bound; systemId is stamped on each post after mapping, before post.load
		// runs.
		helper.addParameter(Types.VARCHAR, userId);
		
		List<DynaBean> list = this.dao.getListValue(conn, helper);
		for (DynaBean model : list) {
			PermissionsPost post = BeanUtils.convertDybeanToModel(model, PermissionsPost.class);
			posts.add(post);
			post.setSystemId(systemId);
			post.load(conn, post.getPostId());
		}
		return posts;
	}
	
	/**
	 * 根据用户id加载用户基本信息
	 * @param conn
	 * @param userId
	 * @return
	 */
	@Override
	public PermissionsUser loadUserInfo(Connection conn, String userId){
		String sql = Configuration.getProperty("platform.permissions.user.sql", "");
		if(StringUtils.isBlank(sql)){
			throw new PlatformException("请配置根据USERID查询的用户用户基本信息的SQL语句[platform.permissions.user.sql]");
		}
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter("1", Types.VARCHAR, userId);
		// No row gives null, which load(conn, ...) turns into a PlatformException naming the user
		// id.
		DynaBean bean = this.dao.getSingleRow(conn, helper);
		if(bean == null){
			return null;
		}
		PermissionsUser user = BeanUtils.convertDybeanToModel(bean, PermissionsUser.class, false);
		return user;
	}
	
	@Override
	public UserPermissions load(Connection conn, String userId, String systemId) {
		UserPermissions userPermissions = new UserPermissions();
		//加载用户基本信息
		PermissionsUser user = loadUserInfo(conn, userId);
		if(user == null){
			throw new PlatformException("未找到用户信息[" + userId + "]");
		}
		// As with posts, the system id is copied onto the user, so both carry the system this
		// permission set was built for.
		user.setSystemId(systemId);
		userPermissions.setUser(user);
		//加载用户所在岗位基本信息以及岗位授权信息
		userPermissions.setPosts(loadPermissionsPosts(conn, userId, systemId));
		return userPermissions;
	}
	
}
