/*
 * Loads a user's permission data from the database into a UserPermissions object. The constructor
 * picks the data source once: the configured JNDI name if present, otherwise the DAO default.
 * load(userId, systemId) opens a connection, delegates to the connection-taking load and closes
 * the connection in every case. The inner load reads the user row and the user's posts, each post
 * loaded further on the same connection, and leaves groups, roles, menus and functions to be
 * derived later from those posts. Queries come from configuration properties, and a blank property
 * raises PlatformException.
 */
package com.fenrito.platform.util.permissions.impl;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.permissions.IPermissionsLoader;
import com.fenrito.platform.util.permissions.PermissionsGroup;
import com.fenrito.platform.util.permissions.PermissionsPost;
import com.fenrito.platform.util.permissions.PermissionsUser;
import com.fenrito.platform.util.permissions.UserPermissions;
import com.fenrito.platform.util.resources.Configuration;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;

/**
 * 权限体系数据加载接口实现类
 * 使用方式：
 * IPermissionsLoader loader = new CachedPermissionsLoader(); 
 * UserPermissions user = loader.load(userId, systemId);
 * @ClassName : CachedPermissionsLoader
 */
public class CachedPermissionsLoader implements IPermissionsLoader {
	
	private static final Logger log = Logger.getLogger(CachedPermissionsLoader.class);

	private final JdbcDAO dao;
	
	public CachedPermissionsLoader(){
		// A blank or missing platform.permissions.database.jndi falls back to the no-argument
		// JdbcDAO; the chosen name is logged.
		String jndi = Configuration.getProperty("platform.permissions.database.jndi","");
		if(!StringUtils.isBlank(jndi)){
			dao = new JdbcDAO(jndi);
		}else{
			dao = new JdbcDAO();
		}
		log.info("权限体系查询数据使用的jndi["+dao.getDsJndi()+"]");
	}

	 /**
	 * 根据用户ID和所属子系统获取用户权限体系（用户基本信息及所在岗位）
	 * @param userId
	 * @param systemId
	 * @return UserPermissions
	 */
	@Override
	public UserPermissions load(String userId,String systemId){
		Connection conn = dao.getConnection();
		try{
			// Any exception, including a PlatformException for an unknown user, is wrapped in a
			// new PlatformException, and the finally block closes the connection on success and
			// failure alike.
			return load(conn,userId,systemId);
		}catch(Exception e){
			throw new PlatformException(e);
		}finally{
			CloseUtils.closeConnections(conn);
		}
	}
	
	public List<PermissionsGroup> loadPermissionsGroups(Connection conn,String userId,String systemId){
		List<PermissionsGroup> groups = new ArrayList<PermissionsGroup>();
		QueryHelper helper = null;
		String sql = Configuration.getProperty("platform.permissions.groups.sql","");
		if(StringUtils.isBlank(sql)){
			throw new PlatformException("请配置查询用户所在用户组信息的SQL语句[platform.permissions.groups.sql]");
		}else{
			helper = new QueryHelper(sql);
		}
		// Parameters bind by position, userId first and then systemId, so the configured SQL must
		// use them in that order.
		helper.addParameter(Types.VARCHAR, userId);
		helper.addParameter(Types.VARCHAR, systemId);
		List<DynaBean> list = dao.getListValue(conn, helper);
		for(DynaBean model : list){
			PermissionsGroup group = BeanUtils.convertDybeanToModel(model, PermissionsGroup.class);
			groups.add(group);
			// The group is added to the list before its own load runs on the same connection; an
			// exception there propagates and the partial list is lost.
			group.load(conn, group.getGroupId());
		}
		return groups;
	}
	
	public List<PermissionsPost> loadPermissionsPosts(Connection conn,String userId,String systemId){
		List<PermissionsPost> posts = new ArrayList<PermissionsPost>();
		QueryHelper helper = null;
		String sql = Configuration.getProperty("platform.permissions.posts.sql","");
		if(StringUtils.isBlank(sql)){
			throw new PlatformException("请配置查询用户所在岗位信息的SQL语句[platform.permissions.posts.sql]");
		}else{
			helper = new QueryHelper(sql);
		}
		// Only userId is bound; systemId is set on each post before its load call instead of being
		// a query parameter.
		helper.addParameter(Types.VARCHAR, userId);
		List<DynaBean> list = dao.getListValue(conn, helper);
		for(DynaBean model : list){
			PermissionsPost post = BeanUtils.convertDybeanToModel(model, PermissionsPost.class);
			posts.add(post);
			post.setSystemId(systemId);
			post.load(conn, post.getPostId());
		}
		return posts;
	}
	
	@Override
	public PermissionsUser loadUserInfo(Connection conn,String userId){
		String sql = Configuration.getProperty("platform.permissions.user.sql","");
		if(StringUtils.isBlank(sql)){
			throw new PlatformException("请配置根据USERID查询的用户用户基本信息的SQL语句[platform.permissions.user.sql]");
		}
		QueryHelper helper = new QueryHelper(sql);
		// Binds userId to parameter "1" and reads a single row; no row returns null rather than
		// throwing.
		helper.addParameter("1",Types.VARCHAR, userId);
		DynaBean bean = dao.getSingleRow(conn, helper);
		if(bean ==null){
			return null;
		}else{
			return BeanUtils.convertDybeanToModel(bean, PermissionsUser.class,false);
		}
	}
	
	
	@Override
	public UserPermissions load(Connection conn, String userId, String systemId) {
		UserPermissions userPermissions = new UserPermissions();
		//加载当前用户信息
		PermissionsUser user = loadUserInfo(conn, userId);
		// The user id must match a row, otherwise a PlatformException is thrown.
		if(user == null){
			throw new PlatformException("未找到用户信息[" + userId + "]");
		}
		user.setSystemId(systemId);
		userPermissions.setUser(user);
		// Only user and posts are filled here; UserPermissions derives groups, roles, menus and
		// functions from these posts on demand.
		userPermissions.setPosts(loadPermissionsPosts(conn,userId,systemId));
		return userPermissions;
	}


}
