/*
 * Records logins and logouts as a login adapter: onLogin saves a record built from the current
 * helper and stores its number in the session under SYSTEM_LOGIN_ID, and onLogout reads that
 * number back to mark the same record as logged off. onLogout therefore depends on onLogin having
 * succeeded earlier in the same session.
 */
package com.fenrito.platform.system.core;

import com.fenrito.platform.system.ISystemLoginAdapter;
import com.fenrito.platform.system.bean.UserLoginRecord;
import com.fenrito.platform.system.services.UserLoginRecordService;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.log.SystemLogger;
import com.fenrito.platform.util.resources.Configuration;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/**
 * 用户登录注销记录适配器服务
 */
public class UserLoginRecordAdapter implements ISystemLoginAdapter {
	private SystemLogger log = SystemLogger.getInstance();

	/* (non-Javadoc)
	 * @see com.fenrito.platform.system.ISystemLoginAdapter#getDescription()
	 */
	@Override
	public String getDescription() {
		return "登记用户登录和注销记录";
	}
	
	/* (non-Javadoc)
	 * @see com.fenrito.platform.system.ISystemLoginAdapter#onLogin()
	 */
	@Override
	public void onLogin(){
		ActionHelper helper = ActionHelperAuditor.getInstance().getActionHelper();
		HttpServletRequest request = ActionHelperAuditor.getInstance().getRequest();
		// Checked before the try, so a missing helper raises this message rather than the wrapped
		// registration error.
		if(helper==null){
			throw new PlatformException(this.getDescription()+":无法获取当前登陆用户信息,无法进行登陆!");
		}
		try {
			//保存记录
			UserLoginRecord userLoginRecord = new UserLoginRecord();
			// The number is "DL" plus a yyyyMMddHHmmssSSS timestamp, so its resolution is one millisecond.
			userLoginRecord.setDlbh(this.getGeneratBH());
			// IP, organisation, id and name come from the helper; the system id comes from the
			// system.id setting and is null when that is unset.
			userLoginRecord.setDljqip(helper.getIp());
			userLoginRecord.setOrgid(helper.getOrgId());
			userLoginRecord.setShLogid(helper.getId());
			userLoginRecord.setShRemark(helper.getName());
			userLoginRecord.setShLogin(new Date());
			userLoginRecord.setSsxt(Configuration.getProperty("system.id", null));
			UserLoginRecordService userLoginRecordService = new UserLoginRecordService();
			userLoginRecordService.insert(userLoginRecord);
			log.info(getDescription()+":登陆登记成功");
			// The number is stored only after insert succeeds, so a failed insert puts no new id
			// in the session.
			request.getSession().setAttribute("SYSTEM_LOGIN_ID", userLoginRecord.getDlbh());
		} catch (Exception e) {
			throw new PlatformException(getDescription()+":登陆登记错误",e);
		}
	}

	/* (non-Javadoc)
	 * @see com.fenrito.platform.system.ISystemLoginAdapter#onLogout()
	 */
	@Override
	public void onLogout() {
		HttpServletRequest request = ActionHelperAuditor.getInstance().getRequest();
		String loginID = (String)request.getSession().getAttribute("SYSTEM_LOGIN_ID");
		// Without a stored number there is no record to close, so the service is never called.
		if(StringUtils.isEmpty(loginID)){
			throw new PlatformException(this.getDescription()+":无法获取当前登陆用户信息,无法进行登陆!");
		}
		try {
			//保存记录
			UserLoginRecordService userLoginRecordService = new UserLoginRecordService();
			userLoginRecordService.loginOff(loginID);
			log.info(getDescription()+":注销登记成功");
		} catch (Exception e) {
			throw new PlatformException(getDescription()+":注销登记错误",e);
		}
	}
	
	@Override
	public boolean throwException() {
		return false;
	}
	
	/**
	 * The format yields "DL" followed by 17 digits: year, month, day, hour, minute, second and millisecond.
	 */
	protected String getGeneratBH(){
		return "DL"+DateUtils.stringFormat(new Date(), "%1$tY%1$tm%1$td%1$tH%1$tM%1$tS%1$tL");
	}
}
