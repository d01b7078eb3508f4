/*
 * Holds one user's permission data and derives lookup collections from it lazily. Posts yield
 * groups keyed by id (getMGroups, listed by getGroups), groups yield roles, and roles yield menus
 * and functions, each keyed by its own id. Each derived map is built on first request and then
 * cached in its field, so later changes to posts or groups are not seen unless the matching setter
 * replaces or clears that map. The has* checks, list views, quoted role string and menu tree all
 * read these cached maps. The user object backs the skin accessors, and a free-form attribute map
 * carries extra per-subsystem values.
 */
package com.fenrito.platform.util.permissions;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.BuildTree;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.beanutils.DynaBean;

/**
 * 用户权限集合
 */
public class UserPermissions implements IUserPermissions{

	private static final long serialVersionUID = 4155199474972398840L;
	/**
	 * 用户所在的权限组
	 */
	private List<PermissionsGroup> groups;
	/**
	 * 用户基本信息
	 */
	private PermissionsUser user;
	/**
	 * 用户所有的角色
	 */
	private Map<String,PermissionsRole> roles;
	/**
	 * 用户使用的所有功能
	 */
	private Map<String,PermissionsFunction> functions;
	/**
	 * 用户使用的菜单，key:菜单编号，value:菜单对象
	 */
	private Map<String,PermissionsMenu> menus;

	/**
	 * Groups keyed by group id, gathered from posts by getMGroups; getGroups copies its values
	 * into a list.
	 */
	private Map<String,PermissionsGroup> mGroups;
	/**
	 * 自定义配置属性，子系统可以根据需要添加
	 */
	private Map<String,Object> attributes=new HashMap<String,Object>();
	
	/**
	 * Posts are the root of the lazy chain: groups, roles, menus and functions are all derived
	 * from them when not set directly.
	 */
	private List<PermissionsPost> posts;
	
	@Override
	public String getSkin() {
		// Delegates to the user object, so setUser must have run first; with no user this throws a
		// NullPointerException.
		return user.getSkin();
	}

	@Override
	public void setSkin(String skin) {
		this.user.setSkin(skin);
	}

	@Override
	public List<PermissionsPost> getPosts() {
		return posts;
	}

	@Override
	public void setPosts(List<PermissionsPost> posts) {
		this.posts = posts;
	}
	
	@Override
	public void setGroups(List<PermissionsGroup> groups) {
		this.groups = groups;
	}

	/* (non-Javadoc)
	 * @see com.fenrito.platform.util.permissions.IUserPermissions#getRoles()
	 */
	@Override
	public Map<String, PermissionsRole> getRoles() {
		// Built once: a null field triggers collection, and the resulting map, even if empty, is
		// cached and returned from then on.
		if(roles== null){
			roles = new HashMap<String,PermissionsRole>();
			// Uses the explicit list if one was set by setGroups or loadGroupList; otherwise it
			// derives the list from posts via getGroups and stores it in groups.
			if(groups==null)
				 groups = getGroups();
			if(groups != null && groups.size() > 0){
				for(PermissionsGroup group : groups){
					List<PermissionsRole> listRoles = group.getRoles();
					if(listRoles != null && listRoles.size() > 0){
						for(PermissionsRole role : listRoles){
							// Keyed by role id, so a role reachable from several groups appears
							// once and the last group visited supplies the stored object. For
							// example, groups g1 and g2 both holding role R give one entry, R.
							roles.put(role.getRoleId(), role);
						}
					}
				}
			}
		}
		return roles;
	}
	/**
	 * 检查用户是否具有某角色
	 * @param roleId
	 */
	@Override
	public boolean hasRole(String roleId){
		// getRoles always returns a map, so the lookup below has something to search; an unknown
		// roleId just yields false.
		if (roles==null)
			roles=this.getRoles();
		if (roles.get(roleId)!=null)
			return true;
		else
			return false;
	}
	/**
	 * 检查用户是否具有某菜单
	 * @param menuId
	 */
	@Override
	public boolean hasMenu(String menuId){
		// Menus are derived through roles, so the first call may also build the roles map and the
		// groups list.
		if(menus== null)
			menus = getMenus();
		if(menus.get(menuId)!=null)
			return true;
		else
			return false;
	}
	/**
	 * 检查用户是否具有某功能
	 * @param functionId
	 */
	@Override
	public boolean hasFunction(String functionId){
		if (functions==null)
			functions= getFunctions();
		if (functions.get(functionId)!=null)
			return true;
		else
			return false;
	}
	
	@Override
	public List<PermissionsRole> getRoleList(){
		Iterator<Entry<String, PermissionsRole>> roleCollection=null;
		List<PermissionsRole> roleList=null;
		if(roles==null)
			roles = getRoles();
		if (roles!=null){
			// Order follows HashMap iteration, not the order in which roles were added.
			roleCollection=roles.entrySet().iterator();
			roleList=new ArrayList<PermissionsRole>();
			while(roleCollection.hasNext()){
				roleList.add(roleCollection.next().getValue());
			}
		}
		return roleList;
	}
	
	@Override
	public String getRolesString(){
		List<PermissionsRole> roleList=getRoleList();
		StringBuffer roleString=new StringBuffer(1000);
		if (roleList!=null){
			for (int i=0;i<roleList.size();i++){
				PermissionsRole role=roleList.get(i);
				// Each id is wrapped in single quotes and followed by a comma, and the trailing
				// comma is then removed. Roles A and B give 'A','B' in map order, and no roles
				// give an empty string.
				roleString.append("'"+role.getRoleId()+"',");
			}
			int lastIndex=roleString.lastIndexOf(",");
			if (lastIndex>=0)
				roleString.delete(lastIndex, lastIndex+1);
		}
		return roleString.toString();		
	}
	
	@Override
	public PermissionsMenu getMenuTree(String rootId){
		
		BuildTree buildTree= new BuildTree();
		// The flat menu list, in map order, goes to BuildTree with rootId. Any failure there is
		// printed and rethrown as PlatformException, and null is returned only when there is no
		// list.
		List<PermissionsMenu> list=getMenuList();
		if (list!=null){
			try {
				return buildTree.buildTree(list, rootId);
			} catch (Exception e) {
				e.printStackTrace();
				throw new PlatformException("构建菜单出现错误!!",e);
			}
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.fenrito.platform.util.permissions.IUserPermissions#getMenus()
	 */
	@Override
	public Map<String, PermissionsMenu> getMenus() {
		if(menus== null){
			menus = new HashMap<String,PermissionsMenu>();
			// getRoles is called several times here but returns the same cached map after the
			// first call.
			if(getRoles() != null && getRoles().size() > 0){
				Iterator<Entry<String, PermissionsRole>> roleCollection=null;	
				roleCollection=getRoles().entrySet().iterator();	
				while(roleCollection.hasNext()){
					PermissionsRole role = roleCollection.next().getValue();
					List<PermissionsMenu> listMenus = role.getMenus();
					if(listMenus != null && listMenus.size() > 0){
						for(PermissionsMenu menu : listMenus){
							// Menus are de-duplicated by menu id across all roles; the last role
							// visited supplies the stored object.
							menus.put(menu.getMenuId(), menu);
						}
					}
				}
			}

		}
		return menus;
	}
	/**
	 * 利用Iterator遍历menus，拷贝到MenuList
	 * @return
	 */
	@Override
	public List<PermissionsMenu> getMenuList(){
		Iterator<Entry<String, PermissionsMenu>> menuCollection=null;
		List<PermissionsMenu> menuList=null;
		if (getMenus()!=null){
			// Reads the field directly, relying on getMenus having just assigned it.
			menuCollection=menus.entrySet().iterator();
			menuList=new ArrayList<PermissionsMenu>();
			while(menuCollection.hasNext()){
				menuList.add(menuCollection.next().getValue());
			}
		}
		return menuList;
	}
	
	
	@Override
	public Map<String, PermissionsGroup> getMGroups() {
		if(mGroups== null){
			mGroups = new HashMap<String,PermissionsGroup>();
			// With no posts, the map stays empty and is still cached, so a later setPosts does not
			// refill it unless setMGroups(null) clears it.
			if(posts != null && posts.size() > 0){
				for(PermissionsPost post : posts){
					List<PermissionsGroup> listGroups = post.getGroups();
					if(listGroups != null && listGroups.size() > 0){
						for(PermissionsGroup group : listGroups){
							mGroups.put(group.getGroupId(), group);
						}
					}
				}
			}

		}
		return mGroups;
	}
	
	/* (non-Javadoc)
	 * @see com.fenrito.platform.util.permissions.IUserPermissions#getGroups()
	 */
	@Override
	public List<PermissionsGroup> getGroups(){
		// Builds a new list from the mGroups values on every call; callers get the group
		// references, not the map.
		Iterator<Entry<String, PermissionsGroup>> menuCollection=null;
		List<PermissionsGroup> groupList=null;
		if (getMGroups()!=null){
			menuCollection=mGroups.entrySet().iterator();
			groupList=new ArrayList<PermissionsGroup>();
			while(menuCollection.hasNext()){
				groupList.add(menuCollection.next().getValue());
			}
		}
		return groupList;
	}
	/**
	 * 获取用户所有功能
	 * @return
	 */
	@Override
	public Map<String, PermissionsFunction> getFunctions() {
		if(functions== null){
			functions = new HashMap<String,PermissionsFunction>();
			if(getRoles() != null && getRoles().size() > 0){
				Iterator<Entry<String, PermissionsRole>> roleCollection=null;	
				roleCollection=getRoles().entrySet().iterator();	
				while(roleCollection.hasNext()){
					// Each role's function list is merged into one map keyed by function id;
					// duplicates keep the object from the last role visited.
					PermissionsRole menu = roleCollection.next().getValue();
					List<PermissionsFunction> listFunctions = menu.getFunctions();
					if(listFunctions != null && listFunctions.size() > 0){
						for(PermissionsFunction function : listFunctions){
							functions.put(function.getFunctionId(), function);
						}
					}
				}
			}
		}
		return functions;
	}

	/**
	 * 利用Iterator遍历Functions，拷贝到functionList
	 * @return
	 */
	@Override
	public List<PermissionsFunction> getFunctionList(){
		Iterator<Entry<String, PermissionsFunction>> functionCollection=null;
		List<PermissionsFunction> functionList=null;
		// Like getMenuList, a new list is built from the cached map on each call.
		if (getFunctions()!=null){
			functionCollection=functions.entrySet().iterator();
			functionList=new ArrayList<PermissionsFunction>();
			while(functionCollection.hasNext()){
				functionList.add(functionCollection.next().getValue());
			}
		}
		return functionList;
	}
	/* (non-Javadoc)
	 * @see com.fenrito.platform.util.permissions.IUserPermissions#setRoles(Map)
	 */
	@Override
	public  void setRoles(Map<String,PermissionsRole> roles){
		this.roles=roles;
	}

	/**
	 * @return the user
	 */
	@Override
	public PermissionsUser getUser() {
		return user;
	}

	/**
	 * @param user the user to set
	 */
	@Override
	public void setUser(PermissionsUser user) {
		this.user = user;
	}

	@Override
	public Map<String, Object> getAttributes() {
		return attributes;
	}

	@Override
	public void setAttributes(Map<String, Object> attributes) {
		this.attributes = attributes;
	}

	@Override
	public void setFunctions(Map<String, PermissionsFunction> functions) {
		this.functions = functions;
	}

	@Override
	public void setMenus(Map<String, PermissionsMenu> menus) {
		this.menus = menus;
	}
	
	@Override
	public void loadGroupList(String userId) {
		// SQL comes from platform.permissions.function.sql, with userId bound to parameter "1" and
		// null passed as the connection.
		String sql = Configuration
		.getProperty("platform.permissions.function.sql", "");
		JdbcDAO dao = new JdbcDAO();
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter("1", Types.VARCHAR, userId);
		List<DynaBean> list = dao.getListValue(null,helper);
		// Rows become groups only when groups is still null; an existing list is kept unchanged
		// even though the query has already run.
		if(groups==null){
			groups = new ArrayList<PermissionsGroup>();
			for(DynaBean bean : list){
				PermissionsGroup group = new PermissionsGroup();
				group = BeanUtils.convertDybeanToModel(bean,PermissionsGroup.class);
				groups.add(group);
			}
		}
	}
	
	@Override
	public boolean inGroup(String groupId){
		// Blank ids and an empty or unset groups list both give false. Only the groups field is
		// searched, and it is filled by setGroups, loadGroupList or the first getRoles call.
		if(StringUtils.isBlank(groupId))
			return false;
		else{
			if(groups==null||groups.size()<1)
				return false;
		}
		for(PermissionsGroup group : groups){
			if(groupId.equals(group.getGroupId()))
				return true;
		}
		return false;
	}

	@Override
	public void setMGroups(Map<String, PermissionsGroup> groups) {
		this.mGroups=groups;
	}
	@Override
	public Object getAttribute(String key){
		// Absent keys give null, and so does a key mapped to null, so the two cases look alike to
		// callers.
		if(attributes.containsKey(key))
			return attributes.get(key);
		else
			return null;
	}
	
	@Override
	public void setAttribute(String key,Object value){
		// Writes into the current attributes map, which may be one supplied by setAttributes.
		attributes.put(key, value);
	}
	
	
}
