/*
 * Spring MVC controller that serves user pages and JSON endpoints and hands nearly all data work
 * to IUserService. Page handlers call setToken before returning a view, and the modifying JSON
 * handlers first check validToken, returning getFailMap without touching data when it fails.
 * Passwords sent by the client are AES-decrypted and then re-encrypted with PasswordHelper before
 * they are queried or stored. After the current user changes their own record, the SESSION_USER
 * attribute is rebuilt or patched so the session matches the stored data.
 */
package com.fenrito.platform.rms.user.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.NumberUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.security.PasswordHelper;
import com.fenrito.platform.common.utils.security.aes.AESHelper;
import com.fenrito.platform.rms.menu.menuCache.MenuCache;
import com.fenrito.platform.rms.user.cache.UserMenuCache;
import com.fenrito.platform.rms.user.exception.UserException;
import com.fenrito.platform.rms.user.mode.UserVO;
import com.fenrito.platform.rms.user.service.IUserService;
import com.fenrito.platform.rms.user.utils.UserUtil;
import com.fenrito.platform.tenant.service.ITenantService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 
 * <p>Title: UserController.java</p>
 * <p>Description: 用户查询</p>
 */
@Controller
@RequestMapping(value = "/platform/rms/usercontroller")
public class UserController extends BaseController {

	@Autowired
	private IUserService userService;
	
	@Autowired
	private UserMenuCache userMenuCache;
	
	@Autowired
	private MenuCache menuCache;

	/**
	 * Declared with required = false, so this can be null when no tenant bean exists;
	 * findCurrentUserMenu checks for null before using it.
	 */
	@Autowired(required = false)
	private ITenantService tenantService;

	/**
	 * 根据用户信息查询用户信息
	 * 
	 * @param userMap
	 * @return
	 * @throws UserException
	 */
	@RequestMapping(value = "/finduser")
	@ResponseBody
	public List<Map<String, Object>> findUser(@RequestBody Map<String, Object> userMap) throws UserException {
		//首先密码解密，然后再进行加密，最后一步再进行查询
		Object password = userMap.get("YHMM");
		// With no YHMM in the body, the map goes to the query without a password value.
		if(password != null)
		{
			try
			{
				// The client's AES ciphertext is turned into the stored encrypted form, so the
				// query compares values of the same kind.
				userMap.put("YHMM", PasswordHelper.encryptString(AESHelper.decrypt(password.toString())));
			}
			catch(Exception e)
			{
				// Any decryption or encryption failure is logged and rethrown as UserException, so
				// the query never runs with the raw client value.
				LoggerUtil.error(getClass(), "用户密码解密异常", e);
				throw new UserException("用户密码解密异常", e);
			}
		}
		return userService.findUser(userMap);
	}
	
	/**
	 * 根据用户id串查询name
	 * 
	 * @param userMap
	 * @return
	 * @throws UserException
	 */
	@RequestMapping(value = "/findusernamebyids")
	@ResponseBody
	public List<Map<String, Object>> findUserNameByIds(@RequestBody Map<String, Object> userMap) throws UserException {
		return userService.findUserNameByIds(userMap);
	}
	

	/**
	 * 根据部门信息查询部门用户信息
	 * 
	 * @param userMap
	 * @return
	 * @throws UserException
	 */
	@RequestMapping(value = "/finddeptanduser")
	@ResponseBody
	public List<Map<String, Object>> findDeptAndUser(@RequestBody Map<String, Object> userMap) throws UserException {
		return userService.findDeptAndUser(userMap);
	}
	
	/**
	 * 查询当前登录用户的菜单
	 * 
	 * @return
	 * @throws UserException
	 */
	@RequestMapping(value = "/findcurrentusermenu")
	@ResponseBody
	public List<Map<String, Object>> findCurrentUserMenu() throws UserException {
		// The current tenant is set from the request only when tenant type is 2; this must happen
		// before the menu lookup.
		if(tenantService != null && tenantService.getTenantType() == 2) {
			tenantService.setCurrentTenant(getRequest());
		}
		return userService.findUserMenu(getCurrUser().getYhid());
	}

	/**
	 * 查询当前登录用户的按钮
	 * 
	 * @param userButtonMap
	 * @return
	 * @throws UserException
	 */
	@RequestMapping(value = "/findcurrentuserbutton")
	@ResponseBody
	public List<Map<String, Object>> findCurrentUserButton(@RequestBody Map<String, Object> userButtonMap) throws UserException {
		// The request body is not read; buttons are looked up only by the logged-in user's id.
		return userService.findUserButton(getCurrUser().getYhid());
	}


	/**
	 * 跳转到用户设置页面
	 * 
	 * @return
	 * @throws UserException
	 */
	@RequestMapping(value = "/userset")
	public String userSet() throws UserException {
		// The token set here is what validToken checks later on the page's posts.
		this.setToken();
		return "/platform/rms/user/userset";
	}	
	
	/**
	 * 跳转到用户密码设置页面
	 * 
	 * @return
	 * @throws UserException
	 */
	@RequestMapping(value = "/userpasswordset")
	public String userpasswordset() throws UserException {
		this.setToken();
		return "/platform/rms/user/userpasswordset";
	}	

	@RequestMapping(value = "/findcurrentuser")
	@ResponseBody
	public UserVO findCurrentUser() throws UserException {

		return getCurrUser();
	}

	/**
	 * 修改当前登录用户密码
	 * 
	 * @param userMap
	 * @return
	 * @throws UserException
	 */
	@RequestMapping(value = "/updatecurrentuser")
	@ResponseBody
	public Map<String, Object> updateCurrentUser(@RequestBody Map<String, Object> userMap) throws UserException {
		// An invalid token ends the call with the fail map before anything is changed.
		if (!this.validToken(userMap)) {
			return this.getFailMap();
		}
		// YHID is overwritten with the session user's id, so any YHID in the body is ignored and
		// only the caller's own record is updated.
		userMap.put("YHID", getCurrUser().getYhid());
		//读取密码参数
		String password = MapUtils.getString(userMap, "YHMM");//新密码
		String oldPassword = MapUtils.getString(userMap, "OLDMM");//老密码
		String sycyhmm = MapUtils.getString(userMap, "SYCYHMM");//上一次修改的密码
		if(StringUtils.hasText(password)) {
			//解密
			try {
				// In this branch the local password variable still holds the value as received
				// from the client; only the map entry becomes the encrypted form.
				userMap.put("YHMM", PasswordHelper.encryptString(AESHelper.decrypt(password.toString())));
				//新密码不能和上一次修改的密码重复
				if(StringUtils.hasText(sycyhmm) && sycyhmm.equals(MapUtils.getString(userMap, "YHMM"))) {
					Map<String, Object> responseMsg = getFailMap();
					responseMsg.put("fail", "新密码不能和上一次密码相同");
					return responseMsg;
				}
				//解密
				if(StringUtils.hasText(oldPassword)) {
					// The old password, decrypted and re-encrypted, replaces SYCYHMM in the map
					// passed to updateUser.
					userMap.put("SYCYHMM", PasswordHelper.encryptString(AESHelper.decrypt(oldPassword.toString())));
				}
			} catch(Exception e) {
				LoggerUtil.error(getClass(), "用户密码解密异常", e);
				throw new UserException("用户密码解密异常", e);
			}
		} else {//没有修改密码时，沿用会话中的记录
			// Without a new password, YHPD is carried over from the session user so the rebuilt
			// session keeps it.
			password = ((UserVO)getSession().getAttribute("SESSION_USER")).getYhpd();
		}
		// MMXGSJ is set to the current time on every call, even when no password was given.
		userMap.put("MMXGSJ", new Date());
		int count = userService.updateUser(userMap);

		// The record is read back after the update so the session reflects stored values; YHPD
		// comes from the local variable, not from this query.
		Map<String, Object> user = userService.findUserById(getCurrUser().getYhid());
		user.put("YHPD", password);
		//修改密码成功后，更新SESSION中的用户信息，使密码保持最新状态
		getSession().setAttribute("SESSION_USER", new UserUtil().map2UserVO(user));
		return getResultMap(count);
	}

	/**
	 * 刷新当前菜单缓存
	 * 
	 * @param userMap
	 * @return
	 * @throws UserException
	 */
	@RequestMapping(value = "/refreshmenucache")
	@ResponseBody
	public Map<String, Object> refreshMenuCache(@RequestBody Map<String, Object> userMap) throws UserException {
		if (!this.validToken(userMap)) {
			return this.getFailMap();
		}
		// Both caches are reloaded. menuCache.reload() is written first in the && so it runs even
		// if the user menu reload failed. Example: user cache false and menu cache true gives
		// false, so count is -1.
		boolean result = userMenuCache.reload();
		result = menuCache.reload() && result;
		int count = result ? 1 : -1;
		return getResultMap(count);
	}

	/**
	 * 跳转到用户管理页面
	 * 
	 * @return
	 * @throws UserException
	 */
	@RequestMapping(value = "/usermanage")
	public String userManage() throws UserException {
		this.setToken();
		return "/platform/rms/user/usermanage";
	}

	/**
	 * The path values go unchanged into the model for the tree view.
	 */
	@RequestMapping(value = "/usertree/{isMulti}/{flowInfo}", method = RequestMethod.GET)
	public String userTree(@PathVariable("isMulti") String isMulti, @PathVariable("flowInfo") String flowInfo, ModelMap model) throws UserException {
		model.addAttribute("isMulti", isMulti);
		model.addAttribute("flowInfo", flowInfo);
		return "/platform/common/component/usertree/usertree";
	}
	
	/**
	 * rolekeys is exposed to the view under the model name "roles".
	 */
	@RequestMapping(value = "/usertreev/{isMulti}/{flowInfo}/{rolekeys}/{yhzws}", method = RequestMethod.GET)
	public String userTreev(@PathVariable("isMulti") String isMulti, @PathVariable("flowInfo") String flowInfo,
							@PathVariable("rolekeys") String rolekeys, @PathVariable("yhzws") String yhzws, ModelMap model) throws UserException {
		model.addAttribute("isMulti", isMulti);
		model.addAttribute("flowInfo", flowInfo);
		model.addAttribute("roles", rolekeys);
		model.addAttribute("yhzws", yhzws);
		return "/platform/common/component/usertree/usertreev4";
	}

	@RequestMapping(value = "/deptusertree/{isMulti}/{flowInfo}/{rolekeys}", method = RequestMethod.GET)
	public String deptUserTree(@PathVariable("isMulti") String isMulti, @PathVariable("flowInfo") String flowInfo,
							   @PathVariable("rolekeys") String rolekeys, ModelMap model) throws UserException {
		model.addAttribute("isMulti", isMulti);
		model.addAttribute("flowInfo", flowInfo);
		model.addAttribute("roles", rolekeys);
		return "/platform/common/component/usertree/deptusertree";
	}
	/**
	 * 保存用户信息
	 * @param param
	 * @return
	 * @throws UserException
	 */
	@RequestMapping(value = "/adduser", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> addUser(@RequestBody Map<String, Object> param) throws UserException {
		if(!this.validToken(param)) {
			return this.getFailMap();
		}
		//密码加密
		/*用户默认密码取自系统配置，缺省为1*/
		String password = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.savecheck.password.xtcsmm","1");
		password = PasswordHelper.encryptString(password);
		param.put("YHMM", password);
		int count = userService.addUser(param);
		// The param map is returned along with the result and now carries the encrypted YHMM.
		return this.getResultMap(count, param);
	}

	/**
	 * 分页查询所有用户信息
	 * @param param
	 * @return
	 * @throws UserException
	 */
	@RequestMapping(value = "/getalluser", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String, Object>> getAllUser(@RequestBody Map<String, Object> param) throws UserException {
		// A missing paging value is passed as an empty string, so the default comes from
		// NumberUtils.toInt.
		int pageSize = NumberUtils.toInt(param.get("pageSize") == null ? "" : param.get("pageSize").toString());//每页查询数量
		int pageNum = NumberUtils.toInt(param.get("pageNum") == null ? "" : param.get("pageNum").toString());//当前页
		
		String deptXh = param.get("DEPTXH") == null ? "" : param.get("DEPTXH").toString();
		String search = param.get("SEARCH") == null ? "" : param.get("SEARCH").toString();
		// SFYX is kept only if it is numeric; for example "1" is kept and "yes" becomes "".
		String sfyx = param.get("SFYX") == null ? "" : StringUtils.isNumeric(param.get("SFYX").toString())?param.get("SFYX").toString():"";
		// CASCADE is cast straight to boolean, so it must arrive as a JSON boolean; a string such
		// as "true" throws ClassCastException. SFBS instead goes through MapUtils.getBoolean.
		boolean cascade = param.get("CASCADE") == null ? false : (boolean) param.get("CASCADE");
		boolean sfbs = param.get("SFBS") == null ? false : MapUtils.getBoolean(param, "SFBS");

		Map<String, Object> condition = new HashMap<String, Object>();
		condition.put("DEPTXH", deptXh);
		condition.put("SEARCH", search);
		condition.put("SFYX",sfyx);
		condition.put("CASCADE", cascade);
		condition.put("SFBS", sfbs);
		condition.put("order", param.get("order"));
		condition.put("DEPTXHCASCADE", MapUtils.getBoolean(param, "DEPTXHCASCADE"));
		// The service takes the page number first and the page size second.
		return userService.getAllUser(pageNum, pageSize, condition);
	}

	/**
	 * 修改用户信息
	 * @param param
	 * @return
	 * @throws UserException
	 */
	@RequestMapping(value = "/updateuser", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> updateUser(@RequestBody Map<String, Object> param) throws UserException {
		if(!this.validToken(param)) {
			return this.getFailMap();
		}
		// A missing YHID stops the update with UserException.
		if(param.get("YHID") == null) {
			throw new UserException("更新用时用户ID为空");
		}
		if(param.get("YHMM") != null){
			// Unlike the current-user endpoints, YHMM here is encrypted as received, without AES
			// decryption.
			param.put("YHMM", PasswordHelper.encryptString(param.get("YHMM").toString()));
		}
		int count = userService.updateUser(param);
		//判断修改的用户是否是你自己
		String upYHID = (String)param.get("YHID");
		String dqYHID = this.getCurrUser().getYhid();
		// The session is refreshed only when the edited user is the logged-in user; YHPD is copied
		// over from the old session object.
		if(upYHID.equals(dqYHID)) {
			//修改成功后，更新SESSION中的用户信息，使其保持最新状态
			Map<String, Object> user = userService.findUserById(dqYHID);
			String password = ((UserVO)getSession().getAttribute("SESSION_USER")).getYhpd();
			user.put("YHPD", password);
			getSession().setAttribute("SESSION_USER", new UserUtil().map2UserVO(user));
		}
		return this.getResultMap(count);
	}

	/**
	 * 重置用户密码
	 * @param param
	 * @return
	 * @throws UserException
	 */
	@RequestMapping(value = "/resetpassword", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> resetPassword(@RequestBody Map<String, Object> param) throws UserException {
		if(!this.validToken(param)) {
			return this.getFailMap();
		}
		if(param.get("YHID") == null) {
			throw new UserException("更新用时用户ID为空");
		}
		// A reset uses the same configured default password, with the same "1" fallback, as
		// addUser.
		String password = PasswordHelper.encryptString(Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.savecheck.password.xtcsmm","1"));
		param.put("YHMM", password);
		int count = userService.updateUser(param);
		// The session is patched only when a row was updated and the reset account is the current
		// user. equals is called on the raw object, so a non-string YHID never matches.
		if(count > 0) {
			UserVO user = ((UserVO)getSession().getAttribute("SESSION_USER"));
			if(param.get("YHID").equals(user.getYhid())) {
				user.setYhmm(password);
				getSession().setAttribute("SESSION_USER", user);
			}
		}
		return this.getResultMap(count);
	}

	/**
	 * 根据用户名和部门查询用户信息
	 * @param param
	 * @return
	 * @throws UserException
	 */
	@RequestMapping(value = "/searchuser", method = RequestMethod.POST)
	@ResponseBody
	public List<Map<String, Object>> searchUser(@RequestBody Map<String, Object> param) throws UserException {
		// A missing name or deptId becomes "" before the condition map is built.
		String name = param.get("name") == null ? "" : param.get("name").toString();
		String deptId = param.get("deptId") == null ? "" : param.get("deptId").toString();
		
		Map<String, Object> condition = new HashMap<String, Object>();
		condition.put("DEPTID", deptId);	
		condition.put("NAME", name);
		return userService.searchUserByName(condition);
	}
	
	/**
	 * 根据机构角色判断其唯一性
	 * @param params
	 * @return
	 * @throws UserException
	 */
	@RequestMapping(value = "/checkdeptrole", method = RequestMethod.POST)
	@ResponseBody
	public Map<String , Object> isUniqueDeptRole(@RequestBody Map<String , Object> params) throws UserException {
		return userService.orgDeptIsUnique(params);
	}
	
	/**
	 * 获取系统根目录
	 * @return
	 * @throws UserException
	 */
	@RequestMapping(value = "/getsystemroot")
	@ResponseBody
	public Map<String, Object> getSystemRoot() throws UserException {
		Map<String, Object> map = new HashMap<String, Object>();
		// The result is always the same constant map, whatever the request.
		map.put("SYSTEM_ROOT", "ROOT");
		return map;
	}
	
	/**
	 * 跳转到个人中心
	 * @return
	 * @throws UserException
	 */
	@RequestMapping(value = "/personcenter")
	public String personCenter() throws UserException {
		this.setToken();
		return "platform/rms/user/personcenter";
	}
	
	/**
	 * 查询当前用户登录信息
	 * @return
	 * @throws UserException
	 */
	@RequestMapping(value = "/findlogininfo")
	@ResponseBody
	public List<Map<String, Object>> findLoginInfo() throws UserException {
		Map<String, Object> param = new HashMap<String, Object>(16);
		// Only the current user's id is passed, so callers can see only their own login records.
		param.put("YHID", this.getCurrUser().getYhid());
		return userService.findLoginInfo(param);
	}

	/**
	 * 根据序号查询委托信息
	 * @param param
	 * @return
	 * @throws UserException
	 */
	@RequestMapping(value = "/getuserentrustmentbyxh")
	@ResponseBody
	public Map<String , Object> getUserEntrustmentByXH(@RequestBody Map<String , Object> param) throws UserException {
		// Only the XH key of the body is read.
		return userService.getUserEntrustmentByXH(MapUtils.getString(param, "XH"));
	}

	/**
	 * 查询所有委托信息
	 * @param param
	 * @return
	 * @throws UserException
	 */
	@RequestMapping(value = "/finduserentrustment")
	@ResponseBody
	public List<Map<String , Object>> findUserEntrustment(@RequestBody Map<String , Object> param) throws UserException {
		return userService.findUserEntrustment(param);
	}

	/**
	 * 分页查询管理的用户委托
	 * @param param
	 * @return
	 * @throws UserException
	 */
	@RequestMapping(value = "/finduserentrustmentpaging")
	@ResponseBody
	public PageInfo<Map<String , Object>> findUserEntrustmentPaging(@RequestBody Map<String , Object> param) throws UserException {
		// The page number and page size are read from the body by the base-class helpers.
		return userService.findUserEntrustmentPaging(param, this.getPageNum(param), this.getPageSize(param));
	}

	/**
	 * 新增用户委托
	 * @param param
	 * @return
	 * @throws UserException
	 */
	@RequestMapping(value = "/adduserentrustment")
	@ResponseBody
	public Map<String , Object> addUserEntrustment(@RequestBody Map<String , Object> param) throws UserException {
		return this.getResultMap(userService.addUserEntrustment(param), param);
	}

	/**
	 * 修改用户委托
	 * @param param
	 * @return
	 * @throws UserException
	 */
	@RequestMapping(value = "/updateuserentrustment")
	@ResponseBody
	public Map<String , Object> updateUserEntrustment(@RequestBody Map<String , Object> param) throws UserException {
		return this.getResultMap(userService.updateUserEntrustment(param), param);
	}

	@RequestMapping(value = "/userentrustmentadd")
	public String userEntrustmentAdd(Model model) throws UserException {
		this.setToken();
		// The add page always opens in edit mode; the edit route takes isRead from the path
		// instead.
		model.addAttribute("isRead", false);
		return "platform/rms/user/userentrustment";
	}

	@RequestMapping(value = "/userentrustmentedit/{entrustmentId}/{isRead}")
	public String userEntrustmentEdit(@PathVariable String entrustmentId, @PathVariable boolean isRead, Model model) throws UserException {
		this.setToken();
		model.addAttribute("XH", entrustmentId);
		model.addAttribute("isRead", isRead);
		return "platform/rms/user/userentrustment";
	}

	/**
	 * 删除用户委托信息
	 * @param param
	 * @return
	 * @throws UserException
	 */
	@RequestMapping(value = "/deleteuserentrustment")
	@ResponseBody
	public Map<String , Object> deleteUserEntrustment(@RequestBody Map<String , Object> param) throws UserException {
		// Deletion uses only XH, and the original param is echoed in the result map.
		return this.getResultMap(userService.deleteUserEntrustment(MapUtils.getString(param, "XH")), param);
	}

}
