/*
 * Loads, caches and saves a user's system configuration. onLogin fetches the config for the
 * helper's id, saves it if it has no number yet, fills an empty home page from the system default
 * and puts it in the session as USER_SYSTEM_CONFIG. getUserSystemConfig reads that session copy
 * and falls back to a query, and updateUserSystemConfig inserts or updates depending on whether
 * the config has a number, which getGeneratBH supplies.
 */
package com.fenrito.platform.system.core;

import com.fenrito.platform.system.ISystemLoginAdapter;
import com.fenrito.platform.system.SystemResouceHandler;
import com.fenrito.platform.system.bean.UserSystemConfig;
import com.fenrito.platform.system.services.UserSysConfigService;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.PlatformMode;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;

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
			yhbh = acitonHelper.getId();
			UserSysConfigService userSysService = new UserSysConfigService();
			UserSystemConfig userConfig = userSysService.selectedByYhbh(yhbh);
			if(StringUtils.isEmpty(userConfig.getBh())){
				// The save runs before the default home page is filled in, so that default lives
				// only in the session copy and is not written back.
				this.updateUserSystemConfig(userConfig);
			}
			//系统首页为空时，取用系统配置中的默认首页
			if(StringUtils.isEmpty(userConfig.getYhzy())){
				userConfig.setYhzy(SystemResouceHandler.getInstance().getUserDefaultIndex());
			}
			ActionHelperAuditor.getInstance().getRequest().getSession().setAttribute("USER_SYSTEM_CONFIG", userConfig);
			log.info(this.getDescription()+"：系统成功载入用户["+acitonHelper.getName()+"]系统配置");
		} catch (Exception e) {
			// Errors are logged and swallowed, so login continues without a config in the session;
			// getUserSystemConfig then queries on demand.
			e.printStackTrace();
			log.error("无法载入用户["+yhbh+"]系统配置信息!,请确定是否需要载入系统配置信息[system.load.user.cofnig(true是，false不需要)]" +
					",如果是查看是否存在[T_USER_SYS_CONFIG]表");
		}
	}
	
	public UserSystemConfig getUserSystemConfig(){
		UserSystemConfig userConfig = null;
		boolean hasRequestFlag = false;
		try {
			if(ActionHelperAuditor.getInstance().getRequest()!=null 
					&& ActionHelperAuditor.getInstance().getRequest().getSession()!=null){
				userConfig = (UserSystemConfig)ActionHelperAuditor.getInstance().getRequest().getSession().getAttribute("USER_SYSTEM_CONFIG");
				hasRequestFlag = true;	
			}
			// The session copy wins; the query runs only when it is absent, and its result is
			// cached back only if a request with a session was present, so outside a request every
			// call queries again.
			if(userConfig==null){
				ActionHelper helper = ActionHelperAuditor.getInstance().getActionHelper();
				if(PlatformMode.isDevelopementMode()){
					log.info("系统未加载用户["+helper.getName()+"]系统配置,系统自动查询");
				}
				UserSysConfigService userSysService = new UserSysConfigService();
				userConfig = userSysService.selectedByYhbh(helper.getId());
				if(userConfig!=null && hasRequestFlag){
					ActionHelperAuditor.getInstance().getRequest().getSession().setAttribute("USER_SYSTEM_CONFIG", userConfig);
				}
			}
		} catch (Exception e) {
			log.error("无法获取用户信息",e);
		}
		return userConfig;
	}
	
	public void updateUserSystemConfig(UserSystemConfig userSystemConfig) throws PlatformException{
		try {
			UserSysConfigService userSysService = new UserSysConfigService();
			// An empty number takes the insert path: a new number is set on the object before
			// insert, so the caller's config carries it afterwards.
			if(StringUtils.isEmpty(userSystemConfig.getBh())){
				userSystemConfig.setBh(this.getGeneratBH());
				userSysService.insert(userSystemConfig);
			}else{
				userSysService.update(userSystemConfig);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("更新用户系统配置出错:"+e.getMessage());
			throw new PlatformException("更新用户系统配置出错!", e);
		}
	}
	
	protected String getGeneratBH(){
		// "US" followed by 14 digits, kept increasing within this process so that two numbers taken in one second differ.
		return "US"+nextBhNumber(DateUtils.stringFormat(new Date(), "%1$tY%1$tm%1$td%1$tH%1$tM%1$tS"));
	}
	private static long lastBhNumber = 0L;
	private static synchronized String nextBhNumber(String stamp){
		long value = Long.parseLong(stamp);
		// If the stamp is not above the last value, e.g. two calls in the same second both parsing
		// to S, the second returns S+1; the synchronized static method keeps this ordering across
		// all instances.
		if(value <= lastBhNumber){
			value = lastBhNumber + 1;
		}
		lastBhNumber = value;
		return String.valueOf(value);
	}
}
