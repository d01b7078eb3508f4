/*
 * Builds a user's permission tree straight from database queries, with no caching. load reads the
 * user through a configured SQL, then calls loadALLPermissionsPosts. That method runs one
 * configured query whose flat rows carry post, group, role and menu ids, and folds them into
 * post-to-group-to-role-to-menu links, creating each entity once per id. loadPermissionsGroups and
 * loadPermissionsPosts are per-entity alternatives: each runs one query and then has every group
 * or post call its own load on the same connection. Every SQL statement is read from
 * Configuration, and a blank one raises PlatformException.
 */
package com.fenrito.platform.util.permissions;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;

public class DefaultPermissionsLoader implements IPermissionsLoader {
	
	private static final Logger log = Logger.getLogger(DefaultPermissionsLoader.class);
	private final JdbcDAO dao ;
	/**
	 * The SQL stored under this key must bind the user id first and the system id second, and each
	 * row must expose POSTID, GROUPID, ROLEID and MENUID.
	 */
	private static final String LOAD_SQL = "platform.permissions.load.sql";
	
	
	public DefaultPermissionsLoader(){
		String jndi = Configuration.getProperty("platform.permissions.database.jndi", "");
		if(!StringUtils.isBlank(jndi)){
			dao = new JdbcDAO(jndi);
		}else{
			dao = new JdbcDAO();
		}
		log.info("权限体系查询数据使用的jndi["+dao.getDsJndi()+"]");
	}
	
	@Override
	public UserPermissions load(String userId,String systemId) {
		// The connection is owned here and closed in finally; any exception is rewrapped as
		// PlatformException.
		Connection conn = dao.getConnection();
		try{
			return load(conn,userId,systemId);
		}catch(Exception e){
			throw new PlatformException(e);
		}finally{
			CloseUtils.closeConnections(conn);
		}
	}
	
	
	/**
	 * The configured groups SQL binds the user id and then the system id; each group then calls
	 * its own load on conn.
	 */
	public List<PermissionsGroup> loadPermissionsGroups(Connection conn, String userId, String systemId) {
		List<PermissionsGroup> groups = new ArrayList<PermissionsGroup>();
		QueryHelper helper = null;
		String sql = Configuration.getProperty("platform.permissions.groups.sql", "");
		if(StringUtils.isBlank(sql)){
			throw new PlatformException("请配置查询用户所在用户组信息的SQL语句[platform.permissions.groups.sql]");
		}
		helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, userId);
		helper.addParameter(Types.VARCHAR, systemId);
		List<DynaBean> list = this.dao.getListValue(conn, helper);
		for(DynaBean model : list){
			PermissionsGroup group = BeanUtils.convertDybeanToModel(model, PermissionsGroup.class);
			groups.add(group);
			group.load(conn,group.getGroupId());
		}
		return groups;
	}

	/**
	 * The posts SQL binds only the user id; the system id is stamped on each post after mapping.
	 */
	public List<PermissionsPost> loadPermissionsPosts(Connection conn, String userId, String systemId) {
		List<PermissionsPost> posts = new ArrayList<PermissionsPost>();
		QueryHelper helper = null;
		String sql = Configuration.getProperty("platform.permissions.posts.sql", "");
		if(StringUtils.isBlank(sql)){
			throw new PlatformException("请配置查询用户所在岗位信息的SQL语句[platform.permissions.posts.sql]");
		}
		helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, userId);
		List<DynaBean> list = this.dao.getListValue(conn, helper);
		System.currentTimeMillis();
		for(DynaBean model : list){
			PermissionsPost post = BeanUtils.convertDybeanToModel(model, PermissionsPost.class);
			posts.add(post);
			post.setSystemId(systemId);
			post.load(conn,post.getPostId());
		}
		System.currentTimeMillis();
		return posts;
	}
	
	
	/**
	 * 获取权限的方法,只发一次请求
	 */
	public List<PermissionsPost> loadALLPermissionsPosts(Connection conn, String userId, String systemId) {
		List<PermissionsPost> posts = new ArrayList<PermissionsPost>();
		QueryHelper helper = null;
		String sql = Configuration.getProperty(LOAD_SQL, "");
		if(StringUtils.isBlank(sql)){
			throw new PlatformException("请配置加载查询SQL语句["+LOAD_SQL+"]");
		}
		helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, userId);
		helper.addParameter(Types.VARCHAR, systemId);
		List<DynaBean> list = this.dao.getListValue(conn, helper);
		// An empty result returns an empty list.
		if(!BeanUtils.emptyCollection(list)){
			PermissionsPost perPost = null;
			PermissionsGroup perGroup = null;
			PermissionsRole perRole = null;
			PermissionsMenu perMenu =  null;
			// Each id set mirrors its map's keys and decides whether a row introduces a new entity
			// or reuses an existing one.
			Set<String> postsId = new HashSet<String>();
			Set<String> groupsId = new HashSet<String>();
			Set<String> rolesId = new HashSet<String>();
			Set<String> menusId = new HashSet<String>();
			Map<String, PermissionsPost> postMap = new HashMap<String,PermissionsPost>();//岗位ID为key ，岗位为value
			Map<String, PermissionsGroup> groupMap = new HashMap<String,PermissionsGroup>();//用户组ID为key ，用户组为value
			Map<String, PermissionsRole> roleMap = new HashMap<String,PermissionsRole>();//角色ID为key ，角色为value
			Map<String, PermissionsMenu> menuMap = new HashMap<String,PermissionsMenu>();
			// For example, rows (P1,G1,R1,M1) and (P1,G1,R2,M1) yield one post P1 holding group
			// G1, which holds roles R1 and R2, and both roles share the same M1 object.
			for(DynaBean model : list){
				String postId = BeanUtils.getProperty(model, "POSTID");
				String groupId = BeanUtils.getProperty(model, "GROUPID");
				String roleId = BeanUtils.getProperty(model, "ROLEID");
				String menuId = BeanUtils.getProperty(model, "MENUID");
				//如果不存在岗位
				if( !postsId.contains(postId) ){
					postsId.add(postId);
					// A post is built from the first row that introduces its id; later rows with
					// the same POSTID do not change its fields.
					perPost = BeanUtils.convertDybeanToModel(model, PermissionsPost.class);
					posts.add(perPost);
					postMap.put(postId, perPost);
				}
				//如果不存在用户组
				if( !groupsId.contains(groupId) ){
					groupsId.add(groupId);
					perGroup = BeanUtils.convertDybeanToModel(model, PermissionsGroup.class);
					groupMap.put(groupId,perGroup);
				}
				// Both are re-read from the maps because the variables may still hold objects from
				// an earlier row; contains relies on each type's equals to skip repeated links.
				perGroup = groupMap.get(groupId);
				perPost = postMap.get(postId);
				if(!perPost.getGroups().contains(perGroup)){
					perPost.getGroups().add(perGroup);
				}
				//如果不存在角色
				if(!rolesId.contains(roleId)){
					rolesId.add(roleId);
					perRole = BeanUtils.convertDybeanToModel(model, PermissionsRole.class);
					roleMap.put(roleId, perRole);
				}
				perRole = roleMap.get(roleId);
				perGroup = groupMap.get(groupId);
				// The same re-read-then-link step attaches the role to this row's group.
				if(!perGroup.getRoles().contains(perRole)){
					perGroup.getRoles().add(perRole);
				}
				//如果不存在菜单
				if(!menusId.contains(menuId)){
					menusId.add(menuId);
					// Menus are leaves; the map lets several roles share one menu.
					perMenu = BeanUtils.convertDybeanToModel(model, PermissionsMenu.class,false);
					menuMap.put(menuId, perMenu);
				}
				perMenu = menuMap.get(menuId);
				perRole = roleMap.get(roleId);
				// The role is linked to the shared menu instance, so one menu object can sit under
				// several roles.
				if(!perRole.getMenus().contains(perMenu)){
					perRole.getMenus().add(perMenu);
				}
			}
		}
		
		return posts;
	}
	
	@Override
	public PermissionsUser loadUserInfo(Connection conn, String userId) {
		// Returns null when the configured query finds no row; load turns that into an exception.
		String sql = Configuration.getProperty("platform.permissions.user.sql", "");
		if(StringUtils.isBlank(sql)){
			throw new PlatformException("请配置根据USERID查询的用户用户基本信息的SQL语句[platform.permissions.user.sql]");
		}
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter("1",Types.VARCHAR,userId);
		DynaBean bean = dao.getSingleRow(conn,helper);
		if(bean == null){
			return null;
		}
		return BeanUtils.convertDybeanToModel(bean, PermissionsUser.class, false);
	}

	@Override
	public UserPermissions load(Connection conn, String userId, String systemId) {
		UserPermissions userPermissions = new UserPermissions();
		PermissionsUser user = loadUserInfo(conn, userId);
		if(user == null){
			throw new PlatformException("未找到用户信息[" + userId + "]");
		}
		//设置用户所在的系统ID
		user.setSystemId(systemId);
		userPermissions.setUser(user);
		userPermissions.setPosts(loadALLPermissionsPosts(conn, userId, systemId));
		
		return userPermissions;
	}
	
	
}
