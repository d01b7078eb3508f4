/*
 * Loads the current user's system configuration into the session at login and serves it
 * afterwards. onLogin looks the configuration up by user id and saves it if it has no number yet.
 * It then fills in a default home page and caches it under USER_SYSTEM_CONFIG; any failure is only
 * logged, so login continues. getUserSystemConfig reads that session cache and falls back to a
 * database lookup, re-caching the result when a session exists. updateUserSystemConfig inserts or
 * updates depending on whether bh is set, drawing new numbers from a process-wide increasing
 * counter.
 */
package com.fenrito.platform.v3.system.core;

import com.fenrito.platform.v3.system.ISystemLoginAdapter;
import com.fenrito.platform.v3.system.SystemResouceHandler;
import com.fenrito.platform.v3.system.bean.UserSystemConfig;
import com.fenrito.platform.v3.system.services.UserSysConfigService;
import com.fenrito.platform.v3.util.DateUtils;
import com.fenrito.platform.v3.util.PlatformMode;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.filter.ActionHelperAuditor;
import com.fenrito.platform.v3.util.helper.ActionHelper;

import java.util.Date;

import org.apache.log4j.Logger;

public class UserSystemConfigHandler implements ISystemLoginAdapter {

	private Logger log = Logger.getLogger(UserSystemConfigHandler.class);
	@Override
	public String getDescription() {
		return "加载用户系统配置";
	}

	@Override
	public void onLogout() {
		
	}

	@Override
	public boolean throwException() {
		return false;
	}
	@Override
	public void onLogin() throws PlatformException {
		String yhbh = "";
		try {
			ActionHelper acitonHelper = ActionHelperAuditor.getInstance().getActionHelper();
			// A null helper throws here; the catch below only logs it, with yhbh still empty.
			yhbh = acitonHelper.getId();
			UserSysConfigService userSysService = new UserSysConfigService();
			UserSystemConfig userConfig = userSysService.selectedByYhbh(yhbh);
			// A configuration without a number has not been stored yet, so it is inserted now with
			// a generated number. A null result throws and is only logged.
			if(StringUtils.isEmpty(userConfig.getBh())){
				updateUserSystemConfig(userConfig);
			}
			// The default home page is applied after saving, so it lives only in the session copy,
			// not in the stored row.
			if(StringUtils.isEmpty(userConfig.getYhzy())){
				userConfig.setYhzy(SystemResouceHandler.getInstance().getUserDefaultIndex());
			}
			ActionHelperAuditor.getInstance().getRequest().getSession().setAttribute("USER_SYSTEM_CONFIG", userConfig);
			log.info( getDescription()+"："+"系统成功载入用户["+acitonHelper.getName()+"]系统配置");
		} catch (Exception e) {
			// The exception is swallowed on purpose of the handler's contract here: login proceeds
			// without a cached configuration.
			e.printStackTrace();
			log.error("无法载入用户["+yhbh+ "]系统配置信息!,请确定是否需要载入系统配置信息[system.load.user.cofnig(true是，false不需要)],如果是查看是否存在[T_USER_SYS_CONFIG]表");
		}
	}

	public UserSystemConfig getUserSystemConfig(){
		UserSystemConfig userConfig = null;
		// Remembers whether a session was reachable, so a configuration loaded from the database
		// can be put back into it.
		boolean hasRequestFlag = false;
		try {
			if(ActionHelperAuditor.getInstance().getRequest() != null &&
					ActionHelperAuditor.getInstance().getRequest().getSession() != null){
				userConfig = (UserSystemConfig)ActionHelperAuditor.getInstance().getRequest().getSession().getAttribute("USER_SYSTEM_CONFIG");
				hasRequestFlag = true;
			}
			// Null when there is no request, no session or no cached attribute; in every such case
			// the database is queried.
			if(userConfig == null){
				ActionHelper helper = ActionHelperAuditor.getInstance().getActionHelper();
				if(PlatformMode.isDevelopementMode()){
				  log.info("系统未加载用户["+helper.getName()+"]系统配置,系统自动查询");
				}				
				UserSysConfigService userSysService = new UserSysConfigService();
				// A missing helper throws here; the catch makes the method return null.
				userConfig = userSysService.selectedByYhbh(helper.getId());
				if(userConfig != null && hasRequestFlag){
					ActionHelperAuditor.getInstance().getRequest().getSession().setAttribute("USER_SYSTEM_CONFIG", userConfig);
				}
			}
		} catch (Exception e) {
			// Errors are logged only, so the caller receives null or whatever was loaded before
			// the failure.
			log.error("无法获取用户信息",e );
		}
		return userConfig;
	}
	public void updateUserSystemConfig(UserSystemConfig userSystemConfig) throws PlatformException{
		try {
			UserSysConfigService userSysService = new UserSysConfigService();
			// bh is set on the caller's object before the insert, so after this call the same
			// object carries its new number.
			if(StringUtils.isEmpty(userSystemConfig.getBh())){
				userSystemConfig.setBh(this.getGeneratBH());
				userSysService.insert(userSystemConfig);
			}else{
				userSysService.update(userSystemConfig);
			}
		}catch(Exception e){
			e.printStackTrace();
			log.error("更新用户系统配置出错:"+e.getMessage());
			// Unlike onLogin, this rethrows, although onLogin's own catch then swallows it.
			throw new PlatformException("更新用户系统配置出错!",e);
		}
	}
	protected String getGeneratBH(){
		// "US" followed by 14 digits, taken from the login record timestamp format and kept increasing within this process.
		return "US"+nextBhNumber(DateUtils.stringFormat(new Date(), "%1$tY%1$tm%1$td%1$tH%1$tM%1$tS"));
	}
	/**
	 * Last number handed out. It is static and only accessed inside the synchronized nextBhNumber.
	 */
	private static long lastBhNumber = 0L;
	private static synchronized String nextBhNumber(String stamp){
		// The 14-digit stamp fits in a long. If the same stamp arrives twice in one second, e.g.
		// one ending in 1059, the second call returns one ending in 1060, which keeps numbers
		// unique and increasing, though no longer a valid time.
		long value = Long.parseLong(stamp);
		if(value <= lastBhNumber){
			value = lastBhNumber + 1;
		}
		lastBhNumber = value;
		return String.valueOf(value);
	}
}
