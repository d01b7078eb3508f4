/*
 * Serves the role-management HTTP endpoints under /platform/rms/rolecontroller. Two page handlers
 * call setToken and return view names. Read endpoints pass the JSON body map to IRoleService
 * unchanged. Write endpoints first run validToken on the body: on failure they return getFailMap()
 * without calling the service, otherwise they may add CURRENTYHID from getCurrUser and fresh XH
 * values from Toolkit.getID to that same map, then wrap the service's int result with
 * getResultMap.
 */
package com.fenrito.platform.rms.role.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.rms.role.exception.RoleException;
import com.fenrito.platform.rms.role.service.IRoleService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/platform/rms/rolecontroller")
public class RoleController extends BaseController {
	/**
	 * The only field declared here; every endpoint below delegates to it.
	 */
	@Autowired
    private IRoleService roleService;
	
	@RequestMapping("/rolemanagement")
	public String roleManagement() throws RoleException{
		// The save endpoints check validToken on their request body, and this page handler and
		// deptroleGrant are the only methods here that call setToken.
		setToken();
		return "platform/rms/role/rolemanagement";
	}
	
	@RequestMapping( value = "/addrole")
	@ResponseBody
	public Map<String,Object> addRole(@RequestBody Map<String, Object> roleMap) throws RoleException{
		// A failed token check returns before any key is added or the service is reached.
		if(!validToken(roleMap)){return getFailMap();}
		// XH is generated on the server, so any XH sent in the body is overwritten by this put.
		roleMap.put("XH",Toolkit.getID());
	    roleMap.put("CURRENTYHID", this.getCurrUser().getYhid());
		// roleMap, now holding the generated XH and CURRENTYHID, is passed to getResultMap with
		// the result; the other writes pass only the result.
		return getResultMap(roleService.addRole(roleMap),roleMap);
	}
	
	@RequestMapping( value = "/updaterole")
	@ResponseBody
	public Map<String,Object> updateRole(@RequestBody Map<String, Object> roleMap) throws RoleException{
		if(!validToken(roleMap)){return getFailMap();}
	    // No XH is generated here, so whatever XH the body carries goes to the service as sent.
	    roleMap.put("CURRENTYHID", this.getCurrUser().getYhid());
		return getResultMap(roleService.updateRole(roleMap));
	}
	
	@RequestMapping( value = "/deleterole")
	@ResponseBody
	public Map<String,Object> deleteRole(@RequestBody Map<String, Object> roleMap) throws RoleException{
		if(!validToken(roleMap)){return getFailMap();}
		// The token is checked, but unlike add and update no CURRENTYHID is put into the map.
		return getResultMap(roleService.deleteRole(roleMap));
	}
	
	@RequestMapping( value = "/findrole")
	@ResponseBody
	public PageInfo<Map<String,Object>> findRole(@RequestBody Map<String, Object> roleMap) throws RoleException{
		// pageNum and pageSize must be present as Integer values: a missing key unboxes null and
		// throws NullPointerException, another number type throws ClassCastException. No token is
		// checked, and the map still holds both keys when passed on.
		return roleService.findRole(roleMap, (Integer)roleMap.get("pageNum"), 
				(Integer)roleMap.get("pageSize"));
	}
	
	@RequestMapping( value = "/findroles")
	@ResponseBody
	public List<Map<String,Object>> findRoles(@RequestBody Map<String, Object> roleMap) throws RoleException{		
		// Unpaged: returns a plain List and reads no pageNum or pageSize.
		return roleService.findRoles(roleMap);
	}
	
	@RequestMapping( value = "/findroleuser")
	@ResponseBody
	public List<Map<String,Object>> findRoleUser(@RequestBody Map<String, Object> userRoleMap) throws RoleException{		
		return roleService.findRoleUser(userRoleMap);
	}
	
	@RequestMapping( value = "/saveuserrolerel")
	@ResponseBody
	public Map<String,Object> saveUserRoleRel(@RequestBody Map<String, Object> userRoleRelMap) throws RoleException{		
		if(!validToken(userRoleRelMap)){return getFailMap();}
		// After the token check the body goes to the service unchanged, with no XH or CURRENTYHID
		// added.
		return getResultMap(roleService.saveUserRoleRel(userRoleRelMap));
	}
	
	@RequestMapping( value = "/findroledeptroledeptrel")
	@ResponseBody
	public List<Map<String,Object>> findRoleDeptRoledeptRel(@RequestBody Map<String, Object> map) throws RoleException{		
		return roleService.findRoleDeptRoledeptRel(map);
	}
	
	@RequestMapping( value = "/saveroledeptrolerel")
	@ResponseBody
	public Map<String,Object> saveRoleDeptroleRel(@RequestBody Map<String, Object> roleDeptroleMap) throws RoleException{		
		if(!validToken(roleDeptroleMap)){return getFailMap();}
	    roleDeptroleMap.put("CURRENTYHID", this.getCurrUser().getYhid());
	    // addDeptroles must be a list in the body; a missing key makes the loop throw
	    // NullPointerException. The cast is unchecked, so an entry that is not a map fails only
	    // when the loop reaches it.
	    List<Map<String, Object>> addDeptroles = (List<Map<String, Object>>) roleDeptroleMap.get("addDeptroles");
	    for(Map<String, Object> deptrole : addDeptroles){
	    	// Each new row gets its own id, e.g. three entries receive three separate
	    	// Toolkit.getID() values.
	    	deptrole.put("XH",Toolkit.getID());
	    }
	    // The same list, now holding the XH values, is stored back under addDeptroles for the
	    // service.
	    roleDeptroleMap.put("addDeptroles", addDeptroles);
		return getResultMap(roleService.saveRoleDeptroleRel(roleDeptroleMap));
	}
	
	@RequestMapping( value = "/findrolebuttonrel")
	@ResponseBody
	public List<Map<String,Object>> findRoleButtonRel(@RequestBody Map<String, Object> map) throws RoleException{		
		return roleService.findRoleButtonRel(map);
	}
	
	
	@RequestMapping( value = "/saverolemenurel")
	@ResponseBody
	public Map<String,Object> saveRoleMenuRel(@RequestBody Map<String, Object> map) throws RoleException{		
		if(!validToken(map)){return getFailMap();}
	    map.put("CURRENTYHID", this.getCurrUser().getYhid());
	    // addMenus and addButtons must both be lists; if addButtons is missing, the
	    // NullPointerException comes after the menu rows already received their XH values.
	    List<Map<String, Object>> addMenus = (List<Map<String, Object>>) map.get("addMenus");
	    for(Map<String, Object> addMenu : addMenus){
	    	addMenu.put("XH",Toolkit.getID());
	    }
	    map.put("addMenus", addMenus);
	    List<Map<String, Object>> addButtons = (List<Map<String, Object>>) map.get("addButtons");
	    for(Map<String, Object> addButton : addButtons){
	    	addButton.put("XH",Toolkit.getID());
	    }
	    map.put("addButtons", addButtons);
		// The service gets menus and buttons in one map, each new row already keyed by XH and the
		// map carrying CURRENTYHID.
		return getResultMap(roleService.saveRoleMenuRel(map));
	}
	
	@RequestMapping( value = "/findrolemenurel")
	@ResponseBody
	public List<Map<String,Object>> findRoleMenuRel(@RequestBody Map<String, Object> roleMenuMap) throws RoleException{		
		return roleService.findRoleMenuRel(roleMenuMap);
	}
	
	@RequestMapping(value ="/deptrolegrant")
	public String deptroleGrant() throws RoleException{
		// Sets the token for the dept-role grant view, as roleManagement does for its page.
		setToken();
		return "platform/rms/grant/deptrolegrant";	
	}
	
	@RequestMapping( value = "/finddeptrolemenurel")
	@ResponseBody
	public List<Map<String,Object>> findDeptroleMenuRel(@RequestBody Map<String, Object> deptroleMenuMap) throws RoleException{		
		// Read-only, so no token check and no keys added.
		return roleService.findDeptroleMenuRel(deptroleMenuMap);
	}
	
	@RequestMapping( value = "/finddeptrolebuttonrel")
	@ResponseBody
	public List<Map<String,Object>> findDeptroleButtonRel(@RequestBody Map<String, Object> deptroleButtonMap) throws RoleException{		
		return roleService.findDeptroleButtonRel(deptroleButtonMap);
	}
	
	@RequestMapping( value = "/savedeptrolemenurel")
	@ResponseBody
	public Map<String,Object> saveDeptroleMenuRel(@RequestBody Map<String, Object> map) throws RoleException{		
		if(!validToken(map)){return getFailMap();}
	    // Same steps and keys as saveRoleMenuRel (CURRENTYHID, addMenus, addButtons, per-row XH);
	    // only the service call differs.
	    map.put("CURRENTYHID", this.getCurrUser().getYhid());
	    List<Map<String, Object>> addMenus = (List<Map<String, Object>>) map.get("addMenus");
	    for(Map<String, Object> addMenu : addMenus){
	    	addMenu.put("XH",Toolkit.getID());
	    }
	    map.put("addMenus", addMenus);
	    List<Map<String, Object>> addButtons = (List<Map<String, Object>>) map.get("addButtons");
	    for(Map<String, Object> addButton : addButtons){
	    	addButton.put("XH",Toolkit.getID());
	    }
	    map.put("addButtons", addButtons);
		return getResultMap(roleService.saveDeptroleMenuRel(map));
	}
}
