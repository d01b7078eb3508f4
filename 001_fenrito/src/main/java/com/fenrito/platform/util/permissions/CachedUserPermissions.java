/*
 * Implements IUserPermissions without keeping any state. Each getter, including the list, map and
 * string accessors, returns null. Each setter and loadGroupList discard their arguments, and every
 * check (hasFunction, hasMenu, hasRole, inGroup) returns false. With no field beyond
 * serialVersionUID, calls need no set order and nothing set is ever read back.
 */
package com.fenrito.platform.util.permissions;

import java.util.List;
import java.util.Map;

public class CachedUserPermissions implements IUserPermissions {
    private static final long serialVersionUID = 6997143251263057802L;

    public CachedUserPermissions() {
    }

    @Override
    public PermissionsUser getUser() {
        // A caller that dereferences this result without a null check gets a NullPointerException.
        return null;
    }

    @Override
    public void setUser(PermissionsUser user) {
    }

    @Override
    public List<PermissionsPost> getPosts() {
        return null;
    }

    @Override
    public void setPosts(List<PermissionsPost> posts) {
    }

    @Override
    public List<PermissionsRole> getRoleList() {
        return null;
    }

    @Override
    public Map<String, PermissionsRole> getRoles() {
        return null;
    }

    @Override
    public void setRoles(Map<String, PermissionsRole> roles) {
    }

    @Override
    public List<PermissionsFunction> getFunctionList() {
        return null;
    }

    @Override
    public Map<String, PermissionsFunction> getFunctions() {
        return null;
    }

    @Override
    public void setFunctions(Map<String, PermissionsFunction> functions) {
    }

    @Override
    public List<PermissionsGroup> getGroups() {
        return null;
    }

    @Override
    public void setGroups(List<PermissionsGroup> groups) {
    }

    @Override
    public List<PermissionsMenu> getMenuList() {
        return null;
    }

    @Override
    public Map<String, PermissionsMenu> getMenus() {
        return null;
    }

    @Override
    public void setMenus(Map<String, PermissionsMenu> menus) {
    }

    @Override
    public Map<String, PermissionsGroup> getMGroups() {
        return null;
    }

    @Override
    public void setMGroups(Map<String, PermissionsGroup> groups) {
    }

    @Override
    public Map<String, Object> getAttributes() {
        return null;
    }

    @Override
    public void setAttributes(Map<String, Object> attributes) {
    }

    @Override
    public String getSkin() {
        return null;
    }

    @Override
    public void setSkin(String skin) {
    }

    @Override
    public String getRolesString() {
        return null;
    }

    /**
     * userId is ignored and nothing is stored, so getGroups and getMGroups still return null after
     * this call.
     */
    @Override
    public void loadGroupList(String userId) {
    }

    /**
     * The answer is false for any id, null included, since the argument is never read, so a check
     * gated on it grants nothing.
     */
    @Override
    public boolean hasFunction(String functionId) {
        return false;
    }

    @Override
    public Object getAttribute(String key) {
        return null;
    }

    /**
     * The pair is dropped, so getAttribute(key) still yields null afterwards.
     */
    @Override
    public void setAttribute(String key, Object value) {
    }

    @Override
    public boolean hasMenu(String menuId) {
        return false;
    }

    @Override
    public PermissionsMenu getMenuTree(String rootId) {
        return null;
    }

    @Override
    public boolean hasRole(String roleId) {
        return false;
    }

    /**
     * The result does not depend on whether loadGroupList ran first.
     */
    @Override
    public boolean inGroup(String groupId) {
        return false;
    }

}
