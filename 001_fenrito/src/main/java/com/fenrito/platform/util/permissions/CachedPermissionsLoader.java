/*
 * Loads a user's permissions from the database and keeps a static per-system cache of posts,
 * groups, roles, menus and functions, which all instances share. The first load for a system id
 * builds that cache through initSystemCache. initSystemCache resolves the system's long id, runs
 * one query per kind and keys each result by its id. The per-user path then reads the user row
 * through a fixed view query and stamps the system id on it. It then reads the user's posts with a
 * configured SQL and has each post call its own load on the same connection. reloadCache rebuilds
 * every system already cached.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;

/**
 * 在DefaultPermissionsLoader基础上按系统缓存岗位、用户组、角色、菜单和功能
 *
 */
public class CachedPermissionsLoader implements IPermissionsLoader{
	/**
	 * Keyed by the short system id; the synchronized wrapper makes each single get, put or remove
	 * call thread-safe.
	 */
	private static final Map<String,SystemPermissionsCache> caches = Collections.synchronizedMap(new HashMap<String,SystemPermissionsCache>());
	private static final Logger log = Logger.getLogger(DefaultPermissionsLoader.class);
	private final JdbcDAO dao ;
	public CachedPermissionsLoader(){
		// A non-blank configured JNDI name selects that data source; a blank or missing value
		// falls back to the no-argument JdbcDAO.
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
		// The cache is built only on the first call for a system id, and is reused until
		// reloadCache or initSystemCache replaces it.
		if(!caches.containsKey(systemId)){
			initSystemCache(systemId);
		}
		// The connection is opened here and closed in finally, so the overloaded load and its
		// helpers must not close it; every exception, a PlatformException included, is wrapped in
		// a new PlatformException.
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
	 * Only systems already present are rebuilt, and each rebuild runs all six queries again.
	 */
	public void reloadCache(){
		//遍历副本,initSystemCache会修改缓存
		for(String systemId : new ArrayList<String>(caches.keySet())){
			initSystemCache(systemId);
		}
	}
	
	public void initSystemCache(String systemId){
		// The old entry is dropped first, so until the final put no cache exists for this system.
		if(caches.containsKey(systemId)){
			caches.remove(systemId);
		}
		// When no system row matches, this is null and the group, role and function loaders
		// receive null.
		String longSystemId = getLongSystemId(systemId);
		SystemPermissionsCache cache = new SystemPermissionsCache(systemId, longSystemId);
		// Posts and menus take the short id (the menu query resolves the long id itself), while
		// groups, roles and functions take the long id.
		cache.setPosts(loadAllPosts(systemId));
		cache.setGroups(loadAllGroup(longSystemId));
		cache.setRoles(loadAllRoles(systemId,longSystemId));
		cache.setMenus(loadAllMenus(systemId));
		cache.setFunctions(loadAllFunction(longSystemId));
		// The entry is published only after all five maps are filled.
		caches.put(systemId, cache);
	}
	
	private Map<String,PermissionsFunction> loadAllFunction(String longSystemId){
		Map<String,PermissionsFunction> functions = new HashMap<String,PermissionsFunction>();
		// Only rows with SFYX = '1' are kept; they are keyed by FUNCTIONID rather than ID, so rows
		// sharing a function id leave only the last one read.
		String sql = " SELECT GN.XH AS ID,GN.GNXH AS FUNCTIONID,GN.GNMC AS FUNCTIONNAME " +
						" FROM T_ADMIN_RMS_GN GN " +
						" WHERE GN.SSXT = ? AND GN.SFYX = '1'";
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, longSystemId);
		List<DynaBean> beans = this.dao.getListValue(null, helper);
		List<PermissionsFunction> list = BeanUtils.convertDybeanToList(beans, PermissionsFunction.class);
		if(list!=null && list.size()>0){
			for(PermissionsFunction function : list){
				functions.put(function.getFunctionId(), function);
			}
		}
		return functions;
	}
	
	private Map<String,PermissionsRole> loadAllRoles(String systemId,String longSystemId){
		Map<String,PermissionsRole> roles = new HashMap<String,PermissionsRole>();
		// The first placeholder echoes the short system id back as the SYSTEMID column so that
		// each role carries it, and the second filters by the long id; the two addParameter calls
		// must stay in this order.
		String sql = "SELECT JS.XH AS ROLEID,JS.JSMC AS ROLENAME,? AS SYSTEMID FROM T_ADMIN_RMS_JS JS WHERE JS.SSXT = ?";
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, systemId);
		helper.addParameter(Types.VARCHAR, longSystemId);
		List<DynaBean> beans = this.dao.getListValue(null, helper);
		List<PermissionsRole> list = BeanUtils.convertDybeanToList(beans, PermissionsRole.class);
		if(list!=null && list.size()>0){
			for(PermissionsRole role : list){
				roles.put(role.getRoleId(), role);
			}
		}
		return roles;
	}
	private Map<String,PermissionsGroup> loadAllGroup(String longSystemId){
		Map<String,PermissionsGroup> groups = new HashMap<String,PermissionsGroup>();
		String sql = " SELECT XH AS GROUPID,YHZMC AS GROUPNAME FROM T_ADMIN_RMS_YHZ WHERE SSXT = ? ";
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, longSystemId);
		List<DynaBean> beans = this.dao.getListValue(null, helper);
		List<PermissionsGroup> list = BeanUtils.convertDybeanToList(beans, PermissionsGroup.class);
		if(list!=null && list.size()>0){
			for(PermissionsGroup group : list){
				groups.put(group.getGroupId(), group);
			}
		}
		return groups;
	}
	private Map<String,PermissionsPost> loadAllPosts(String systemId){
		Map<String,PermissionsPost> posts = new HashMap<String,PermissionsPost>();
		// No system filter is applied: every valid post is loaded, and the placeholder only stamps
		// the short system id into SYSTEMID.
		String sql = " SELECT C.XH AS POSTID,C.GWMC AS POSTNAME , ? AS SYSTEMID FROM T_ADMIN_RMS_GW C WHERE C.SFYX = '1'";
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, systemId);
		List<DynaBean> beans = this.dao.getListValue(null, helper);
		List<PermissionsPost> list = BeanUtils.convertDybeanToList(beans, PermissionsPost.class);
		if(list!=null && list.size()>0){
			for(PermissionsPost post : list){
				posts.put(post.getPostId(), post);
			}
		}
		return posts;
	}
	
	private String getLongSystemId(String systemId){
		String longSystemId = null;
		// Returns XH from the row that getSingleRow yields, or null when no row matches.
		String sql = " SELECT XH FROM T_ADMIN_RMS_XT WHERE XTBH = ? ";
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, systemId);
		DynaBean bean = this.dao.getSingleRow(null, helper);
		if(bean!=null){
			longSystemId = BeanUtils.getString(bean, "XH");
		}
		return longSystemId;
		
	}
	
	
	private Map<String,PermissionsMenu> loadAllMenus(String systemId){
		Map<String,PermissionsMenu> menus = new HashMap<String,PermissionsMenu>();
		// MAX(XH) picks one long id when several system rows share the same number; LEVEL is
		// quoted because it is reserved in some SQL dialects, and every menu gets level 1.
		String sql = " SELECT CD.CDXH,CD.XH AS MENUID,CD.CDMC AS MENUNAME,CD.PXH AS SERIALNO,CD.SFYX AS VALID," +
				" CD.FCDXH AS PARENTID,CD.LJDZ AS URL,CD.SSXT AS SYSTEMID,1 as \"LEVEL\",CD.LJXT, " +
				" CD.BZ as REMARK,CD.TPWZ " +
				" FROM T_ADMIN_RMS_CD CD " +
				" WHERE CD.SSXT = (SELECT MAX(XH) FROM T_ADMIN_RMS_XT WHERE XTBH = ?)";
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, systemId);
		List<DynaBean> beans = this.dao.getListValue(null, helper);
		List<PermissionsMenu> list = BeanUtils.convertDybeanToList(beans, PermissionsMenu.class);
		if(list!=null && list.size()>0){
			for(PermissionsMenu menu : list){
				menus.put(menu.getMenuId(), menu);
			}
		}
		return menus;
		
	}
	
	@Override
	public PermissionsUser loadUserInfo(Connection conn, String userId) {
		String sql ;
		sql = " SELECT YHID AS ID,YHMC AS NAME,BMBH AS DEPARTMENT," +
				"BGDH AS TELEPHONE,YHSJ AS MOBILE, YHZW AS JOB,SKIN,YHJB,YHCW,ORGID " +
				"FROM V_ADMIN_RMS_YHXXST WHERE YHID = ?";
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, userId);
		DynaBean bean = dao.getSingleRow(conn,helper);
		if(bean == null){
			return null;
		}
		return BeanUtils.convertDybeanToModel(bean, PermissionsUser.class, false );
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
		userPermissions.setPosts(loadPermissionsPosts(conn, userId, systemId));
		return userPermissions;
	}

	/**
	 * The configured SQL must take exactly one placeholder, the user id. Each post is stamped with
	 * systemId and then calls its own load with conn, so N posts mean N further load calls on one
	 * connection.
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
		for(DynaBean model : list){
			PermissionsPost post = BeanUtils.convertDybeanToModel(model, PermissionsPost.class);
			posts.add(post);
			post.setSystemId(systemId);
			post.load(conn, post.getPostId());
		}
		return posts;
	}
}
