/*
 * Serializable contract for one user's permission data: the user, roles, menus, functions, groups
 * and posts, plus a skin and free-form attributes. Roles, menus, functions and groups each come
 * both as a String-keyed map and as a list, and each has a membership check taking a string id.
 * Setters fill this state and the remaining methods query it.
 */
package com.fenrito.platform.util.permissions;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public abstract interface IUserPermissions extends Serializable
{
  public abstract String getSkin();

  public abstract void setSkin(String skin);

  public abstract List<PermissionsPost> getPosts();

  public abstract void setPosts(List<PermissionsPost> posts);

  /**
   * Groups can be supplied here as a list, or as a map through setMGroups.
   */
  public abstract void setGroups(List<PermissionsGroup> groups);

  public abstract Map<String, PermissionsRole> getRoles();

  public abstract boolean hasRole(String roleId);

  public abstract boolean hasMenu(String menuId);

  public abstract boolean hasFunction(String functionId);

  public abstract List<PermissionsRole> getRoleList();

  public abstract String getRolesString();

  public abstract PermissionsMenu getMenuTree(
      String menuId);

  public abstract Map<String, PermissionsMenu> getMenus();

  public abstract List<PermissionsMenu> getMenuList();

  public abstract Map<String, PermissionsGroup> getMGroups();

  public abstract List<PermissionsGroup> getGroups();

  public abstract Map<String, PermissionsFunction> getFunctions();

  public abstract List<PermissionsFunction> getFunctionList();

  public abstract void setRoles(
      Map<String, PermissionsRole> roles);

  public abstract PermissionsUser getUser();

  public abstract void setUser(PermissionsUser user);

  /**
   * Attributes are reachable both as the whole map and one at a time by name.
   */
  public abstract Map<String, Object> getAttributes();

  public abstract void setAttributes(Map<String, Object> attributes);

  public abstract void setFunctions(
      Map<String, PermissionsFunction> functions);

  public abstract void setMenus(
      Map<String, PermissionsMenu> menus);

  /**
   * Takes a system id, the same value the loader's load methods take along with the user id.
   */
  public abstract void loadGroupList(String systemId);

  public abstract boolean inGroup(String groupId);

  public abstract void setMGroups(
      Map<String, PermissionsGroup> groups);

  public abstract Object getAttribute(String name);

  public abstract void setAttribute(String name,
      Object value);
}
