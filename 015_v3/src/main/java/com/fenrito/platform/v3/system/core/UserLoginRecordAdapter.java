/*
 * Records each login and logout of the current user. onLogin builds a UserLoginRecord from the
 * request's ActionHelper and inserts it through UserLoginRecordService. It then stores the
 * record's generated number in the session under SYSTEM_LOGIN_ID. onLogout reads that attribute
 * back and passes it to loginOff, so a logout can only be registered after a successful onLogin in
 * the same session. Record numbers come from a process-wide, second-resolution clock that never
 * hands out the same second twice.
 */
package com.fenrito.platform.v3.system.core;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.v3.system.ISystemLoginAdapter;
import com.fenrito.platform.v3.system.bean.UserLoginRecord;
import com.fenrito.platform.v3.system.services.UserLoginRecordService;
import com.fenrito.platform.v3.util.DateUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.filter.ActionHelperAuditor;
import com.fenrito.platform.v3.util.helper.ActionHelper;
import com.fenrito.platform.v3.util.resources.Configuration;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/**
 * 用户登录记录
 *
 */
public class UserLoginRecordAdapter implements
		ISystemLoginAdapter {

	@Override
	public String getDescription() {
		return "登记用户登录和注销记录";
	}

	@Override
	public void onLogin(){
		ActionHelper helper = ActionHelperAuditor.getInstance().getActionHelper();
		HttpServletRequest request = ActionHelperAuditor.getInstance().getRequest();
		if(helper == null){
			// This check sits outside the try, so a missing helper is reported with this message
			// and not wrapped as a registration error.
			throw new PlatformException(this.getDescription()+":"+"无法获取当前登录用户信息,无法进行登录!");	
		}
		try{
			UserLoginRecord userLoginRecord = new UserLoginRecord();
			// The number is generated before the insert, and the same value is what gets stored in
			// the session further down.
			userLoginRecord.setDlbh(getGeneratBH());
			userLoginRecord.setDljqip(helper.getIp());
			userLoginRecord.setOrgid(helper.getOrgId());
			userLoginRecord.setShLogid(helper.getId());
			userLoginRecord.setShRemark(helper.getName());
			userLoginRecord.setShLogin(new Date());
			// Falls back to null when system.id is not configured.
			userLoginRecord.setSsxt(Configuration.getProperty("system.id", null));
			UserLoginRecordService userLoginRecordService = new UserLoginRecordService();
			userLoginRecordService.insert(userLoginRecord);
			LoggerUtil.info(this.getClass(), this.getDescription()+":登录登记成功");
			// Set only after the insert has succeeded, so a failed insert leaves no login ID and a
			// later onLogout will throw.
			request.getSession().setAttribute("SYSTEM_LOGIN_ID", userLoginRecord.getDlbh());
		}catch(Exception e){
			throw new PlatformException(this.getDescription()+":登录登记错误",e);
		}
		
	}
	/**
	 * Last second handed out, in milliseconds. It is static and shared by all instances, and only
	 * touched inside the synchronized nextBHTime.
	 */
	private static long lastBHTime = 0L;

	private static synchronized Date nextBHTime(){
		// Truncates to a whole second, e.g. 700 ms past a second becomes that second. A second
		// call in the same second gets lastBHTime + 1000, so two logins within one second receive
		// consecutive seconds, and numbers can run ahead of the clock.
		long now = System.currentTimeMillis() / 1000L * 1000L;
		if(now <= lastBHTime){
			now = lastBHTime + 1000L;
		}
		lastBHTime = now;
		return new Date(now);
	}

	protected String getGeneratBH(){
		// Produces "DL" followed by 14 digits: year, month, day, hour, minute and second.
		return "DL"+DateUtils.stringFormat(nextBHTime(), "%1$tY%1$tm%1$td%1$tH%1$tM%1$tS");
	}

	@Override
	public void onLogout(){
		HttpServletRequest request = ActionHelperAuditor.getInstance().getRequest();
		String loginID = (String)request.getSession().getAttribute("SYSTEM_LOGIN_ID");
		// Null or empty means no onLogin was registered for this session.
		if(StringUtils.isEmpty(loginID)){
			throw new PlatformException(this.getDescription()+":"+"无法获取当前登录用户信息,无法进行登录!");	
		}
		try{
			UserLoginRecordService userLoginRecordService = new UserLoginRecordService();			
			userLoginRecordService.loginOff(loginID);
			LoggerUtil.info(this.getClass(), this.getDescription()+":注销登记成功");
		}catch(Exception e){
			throw new PlatformException(this.getDescription()+":注销登记错误",e);
		}
	}

	@Override
	public boolean throwException() {
		return false;
	}

}
