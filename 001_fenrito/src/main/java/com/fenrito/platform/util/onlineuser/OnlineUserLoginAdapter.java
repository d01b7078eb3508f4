/*
 * Records a user in the shared online-user map of SystemOnlineUserLoader when they log in, keyed
 * by the login number already stored in the session. On logout it hands that login number to the
 * same loader so the user is marked offline. Both hooks read the request, and onLogin also reads
 * the helper, from the ActionHelperAuditor singleton. onLogin therefore needs a request bound to
 * the auditor, while onLogout quietly does nothing without one.
 */
package com.fenrito.platform.util.onlineuser;

import com.fenrito.platform.system.ISystemLoginAdapter;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 在线用户登记适配器：登录时把用户放入在线用户缓存 SystemOnlineUserLoader.onlineUserMap（键为登录编号
 * SYSTEM_LOGIN_ID，值含 LOGINID、YHID、ZXZT=1、ZHFWSJ、FWQID、HELPER），由 SystemOnlineUserLoader 的定时器按
 * offline.time.interval 判定下线并关闭登录记录；注销时置为下线。
 * 须排在 system.user.otherinfo.loader 中 UserLoginRecordAdapter（生成登录编号）之后。
 */
public class OnlineUserLoginAdapter implements ISystemLoginAdapter {

	@Override
	public String getDescription() {
		return "登记在线用户";
	}

	@Override
	public void onLogin() {
		ActionHelper helper = ActionHelperAuditor.getInstance().getActionHelper();
		HttpServletRequest request = ActionHelperAuditor.getInstance().getRequest();
		// A missing request, helper or login number aborts the login with an exception, because an
		// entry without its key cannot be tracked.
		String loginID = request == null ? null : (String) request.getSession().getAttribute("SYSTEM_LOGIN_ID");
		if (helper == null || StringUtils.isEmpty(loginID)) {
			throw new PlatformException(getDescription() + ":无法获取当前登录用户或登录编号!");
		}
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("LOGINID", loginID);
		user.put("YHID", helper.getId());
		// The entry starts with ZXZT set to 1 and ZHFWSJ set to the login time, and it keeps the
		// helper object itself.
		user.put("ZXZT", 1);
		user.put("ZHFWSJ", new Date());
		user.put("FWQID", helper.getIp());
		user.put("HELPER", helper);
		// A second login with the same login number replaces the earlier entry instead of adding
		// another one.
		SystemOnlineUserLoader.onlineUserMap.put(loginID, user);
	}

	@Override
	public void onLogout() {
		HttpServletRequest request = ActionHelperAuditor.getInstance().getRequest();
		// Without a request there is no session to read the login number from, so logout leaves
		// the map untouched.
		if (request != null) {
			SystemOnlineUserLoader.updateUserLoginStateByLoginID((String) request.getSession().getAttribute("SYSTEM_LOGIN_ID"));
		}
	}

	@Override
	public boolean throwException() {
		return false;
	}
}
