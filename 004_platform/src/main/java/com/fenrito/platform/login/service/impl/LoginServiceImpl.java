/*
 * Authenticates a login request held in a parameter map and returns a result map whose msg entry
 * carries the outcome text, plus userMap on success. getLoginInfo first decodes the account and
 * password unless simple login is configured, then optionally checks the captcha. It resolves the
 * user record through the account-to-id cache, applies a lockout built from the record's error
 * count and last error time, and checks the password through a configurable IValidateService.
 * Outcomes are tagged in DLZT and published through the notice service as success or fail
 * messages; the new error count and time travel in that message, and handle writes queued maps to
 * the user service. Password strength, a configured password rule, password age and whether the
 * stored password is the initial one are rated separately.
 */
package com.fenrito.platform.login.service.impl;

import com.fenrito.component.log.actionlog.ActionLog;
import com.fenrito.component.log.actionlog.model.LoginLogVO;
import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.notice.service.INoticeService;
import com.fenrito.platform.common.queue.service.IQueueProcess;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.common.utils.security.PasswordHelper;
import com.fenrito.platform.common.utils.security.aes.AESHelper;
import com.fenrito.platform.login.exception.LoginException;
import com.fenrito.platform.login.service.ILoginService;
import com.fenrito.platform.login.service.IValidateService;
import com.fenrito.platform.rms.user.mode.UserVO;
import com.fenrito.platform.rms.user.service.IUserService;
import com.fenrito.platform.soa.rpc.ICache;

import eu.bitwalker.useragentutils.UserAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.stereotype.Service;

import java.util.Base64;

@Service
public class LoginServiceImpl extends BaseService implements ILoginService, IQueueProcess<Map<String, Object>>{
	
	@Autowired
	private IUserService userService;
	
	/**
	 * Named notice service that receives the messages built by publishLoginMessage.
	 */
	@Resource(name="LoginNoticeServiceImpl")
	private INoticeService<Map<String, Object>> noticeService;

	@Override
	public Map<String, Object> getLoginInfo(Map<String, Object> userParamMap)
			throws LoginException {
		try {
			String xtzh = MapUtils.getString(userParamMap, "XTZH");//用户账号
			String yhmm = MapUtils.getString(userParamMap, "YHMM");//用户密码
			String yhpd = MapUtils.getString(userParamMap, "YHPD");//字段YHPD 非空表示非法参数登录
			// Any non-empty YHPD rejects the request at once with DLZT 6; the LoginException
			// thrown here is itself caught below and rewrapped.
			if(!StringUtils.isEmpty(yhpd)){
				userParamMap.put("DLZT", "6");
				publishLoginMessage(userParamMap, xtzh, null, "fail");
				throw new LoginException("非法参数登陆！");
			}
			//平台配置是否需要解密xtzh,yhmm
			String isSimpleLogin = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.login.isSimpleLogin", "false");
			
			//账号为base64编码，此处解码。
			if(StringUtils.isNotEmpty(xtzh) && !Boolean.parseBoolean(isSimpleLogin)){
	        		// The MIME decoder skips characters outside the Base64 alphabet, such as line
	        		// breaks; the decoded account replaces the encoded one in the map so later
	        		// messages and updates see plain text.
	        		xtzh = new String(Base64.getMimeDecoder().decode(xtzh), "UTF-8");
	        		userParamMap.put("XTZH", xtzh);
	        }
			
	        //密码先AES解密，再base64解码。
	        if(StringUtils.isNotEmpty(yhmm) && !Boolean.parseBoolean(isSimpleLogin)){
	        	// Decryption comes first and Base64 decoding second; this decoding uses the
	        	// platform default charset, unlike the UTF-8 account decoding above.
	        	yhmm = AESHelper.decrypt(yhmm);
        		yhmm = new String(Base64.getMimeDecoder().decode(yhmm));
        		userParamMap.put("YHMM", yhmm);
	        }
	        
			String validateCode = MapUtils.getString(userParamMap, "validateCode");//用户验证码
			String sessionVCode = MapUtils.getString(userParamMap, "sessionVCode");//session中生成的验证码
			String validateClass = MapUtils.getString(userParamMap, "class");//验证类
			Map<String, Object> resultMap = new HashMap<String, Object>();
			// An account without text skips every check and goes to the final branch with DLZT 4.
			if (StringUtils.hasText(xtzh)) {
				// The captcha is only enforced when this setting is true; it defaults to false.
				String isValicode = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.savecheck.login.validatecode","false");
				if(StringUtils.isEmpty(validateClass)){
					validateClass = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.savecheck.login.validateclass","com.fenrito.platform.login.service.impl.PlatformValidateService");
				}
				// A class name from the request wins over the configured one; an existing Spring
				// bean is used, otherwise a bean definition is registered under
				// validateServiceImpl, and as a last resort PlatformValidateService is built
				// directly. An unknown class name makes Class.forName throw, which ends as a
				// LoginException.
				Class<?> cls = Class.forName(validateClass);
				IValidateService validateService = (IValidateService) Toolkit.getSpringBean(cls);
				if(validateService == null){
					BeanDefinitionBuilder bdb = BeanDefinitionBuilder.rootBeanDefinition(validateClass);
					validateService = (IValidateService)Toolkit.registSpringBean("validateServiceImpl", bdb, true);
				} 
				if(validateService == null){
					 validateService = new PlatformValidateService();
				};
				//验证码验证
				if (Boolean.valueOf(isValicode) && !validateService.validateCode(validateCode, sessionVCode)) {
					LoggerUtil.info(this.getClass(), "用户" + xtzh + "验证码错误！");
					resultMap.put("msg", "验证码错误！");
					userParamMap.put("DLZT", "3");
					publishLoginMessage(userParamMap,xtzh,null, "fail");
					return resultMap;
				}
				//用户账号与yhid映射关系缓存
				ICache cache = Toolkit.getBean("CacheBean", ICache.class);
				// The account is mapped to its user id through CACHE_USER_ACCOUNT_REL before the
				// record is loaded.
				String yhid = (String)cache.getCache("CACHE_USER_ACCOUNT_REL", xtzh);
				Map<String,Object> userEntityMap = userService.findUserById(yhid);
				//SFYX为1表示用户有效
				if (CollectionUtils.isEmpty(userEntityMap) || !MapUtils.getString(userEntityMap, "SFYX").equals("1")) {
					LoggerUtil.info(this.getClass(),"用户名或者密码错误！");
					resultMap.put("msg", "用户名或者密码错误！");
					userParamMap.put("DLZT", "4");	
					publishLoginMessage(userParamMap,xtzh,userEntityMap, "fail");
					return resultMap;
				} else {
					AccountLockInfoVO lockInfo = new AccountLockInfoVO(userEntityMap);
					// userCondition keys the later user update by account and active flag.
					Map<String, Object> userCondition = new LinkedHashMap<String, Object>();
					userCondition.put("XTZH", xtzh);
					userCondition.put("SFYX", 1);
					// The lock is checked before the password, so no password is tried while
					// locked; if the lock has expired, isLock resets and saves the count, and this
					// attempt proceeds from zero.
					if(isLock(lockInfo, userCondition, resultMap)){
						userParamMap.put("DLZT", "5");
						publishLoginMessage(userParamMap,xtzh,userEntityMap, "fail");
						return resultMap;
					}
					if (validateService.validateUser(xtzh, yhmm)) {
						//清空错误次数，设置最后登录时间
						LoggerUtil.info(this.getClass(),"用户" + xtzh + "登录成功！");
						// On success the count resets to 0 and ZHDLSJ becomes now; these go into
						// userParamMap so the published message carries them, with no direct
						// update here.
						userCondition.put("CWCS", 0);
						userCondition.put("ZHDLSJ", new Date());
						resultMap.put("msg", "登录成功！");
						Map<String,Object> condition = new HashMap<String, Object>();
						condition.put("XTZH", MapUtils.getString(userParamMap,"XTZH"));
						resultMap.put("userMap", userEntityMap);
						//将用户更新条件放入userParamMap，随登录消息统一处理
						userParamMap.putAll(userCondition);
						userParamMap.put("DLZT", "1");
						publishLoginMessage(userParamMap,xtzh,userEntityMap, "success");
					} else {
						//更新用户错误次数，设置最后错误登录时间
						lockInfo.setCurErrorCount(lockInfo.getCurErrorCount() + 1);
						userCondition.put("CWCS", lockInfo.getCurErrorCount());
						userCondition.put("ZHDLSJ", new Date());
						LoggerUtil.info(this.getClass(),"用户名或者密码错误！");
						resultMap.put("msg", "用户名或者密码错误！");
						userParamMap.put("DLZT", "2");	
						userParamMap.putAll(userCondition);
						publishLoginMessage(userParamMap,xtzh,userEntityMap,"fail");
						//判断错误次数是否超出阀值
						if (lockInfo.getCurErrorCount() >= lockInfo.getCanErrorCount()) {
							Date curDate = new Date();
							// ZHDLSJ was set just above, so overPlusTime is normally 0 and the
							// message shows the full lock time, e.g. 30 minutes.
							long overPlusTime = (curDate.getTime()- ((Date) userCondition.get("ZHDLSJ")).getTime()) / 1000 / 60;
							LoggerUtil.info(this.getClass(),"用户" + xtzh + "密码错误次数超过系统限制，"+ (lockInfo.getUnfreezeMinutes() -overPlusTime) + "分钟后解锁");
							resultMap.put("msg", "密码错误次数超过系统限制，请"+ (lockInfo.getUnfreezeMinutes() -overPlusTime) + "分钟后再输入！");
							return resultMap;
						}
						return resultMap;
					}
				}
			} else {
				userParamMap.put("DLZT", "4");
				publishLoginMessage(userParamMap,xtzh,null,"fail");
				resultMap.put("msg", "用户帐号不能为空!");
			}
			return resultMap;
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "获取用户登录结果异常", e);
			throw new LoginException("获取用户登录结果异常", e);
		}
	}
	
	/**
	 * 错误次数持久化处理
	 * @param userCondition
	 * @param times
	 */
	private void updateLoginErrorTimes(Map<String, Object> userCondition, int times){
		// userCondition already holds XTZH and SFYX from getLoginInfo, so the update targets that
		// account; getLoginInfo later overwrites these two entries in the same map without another
		// direct write.
		userCondition.put("CWCS", times);
		userCondition.put("ZHDLSJ", new Date());
		userService.updateUserByXTZH(userCondition);
	}
	
	/**
	 * 验证账户是否被锁
	 * @param lockInfo
	 */
	private boolean isLock(AccountLockInfoVO lockInfo, Map<String, Object> userCondition, Map<String, Object> resultMap){
		// Locked only when the stored count has reached the configured limit. Example: limit 5,
		// lock 30 minutes, last error 12 minutes ago gives overPlusTime 12, so the user is told 18
		// minutes remain; at 30 minutes or more the count is reset to 0 and saved, and the account
		// is open again.
		if(lockInfo.getCurErrorCount() >= lockInfo.getCanErrorCount()){
			int unfreezeMinutes = lockInfo.getUnfreezeMinutes();
			Date curDate = new Date();
			long overPlusTime = (curDate.getTime() - lockInfo.getLastLoginTime().getTime()) / 1000 / 60;
			if(overPlusTime >= unfreezeMinutes){
				lockInfo.setCurErrorCount(0);
				updateLoginErrorTimes(userCondition, lockInfo.getCurErrorCount());
				return false;
			} else {
				LoggerUtil.info(this.getClass(),"用户" + lockInfo.getAcount() + "此用户已被锁定，"+ (unfreezeMinutes - overPlusTime) + "分钟后解锁");
				resultMap.put("msg", "此用户已被锁定，请"+ (unfreezeMinutes - overPlusTime) + "分钟后再输入！");
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 发布登录消息，按类型通知成功或失败
	 * @param paramMap
	 * @param xtzh
	 * @param userEntityMap
	 * @param type 消息类型，fail失败的日志,success成功的日志
	 */
	@Override
	public void publishLoginMessage(Map<String, Object> paramMap,String xtzh,Map<String,Object> userEntityMap, String type) {
		// Both types send the same message body and differ only in the notice type; any type other
		// than success is sent as fail, and type must not be null.
		Map<String,Object> message =getLoginMessage(paramMap,xtzh,userEntityMap);
		if(type.equals("success")){
			this.noticeService.notice("success", message);
		}else {
			this.noticeService.notice("fail",message);
		}
	}
	
	/**
	 * 获取登录信息
	 * @param paramMap
	 * @param xtzh
	 * @param userEntityMap
	 * @return
	 */
	private Map<String,Object> getLoginMessage(Map<String, Object> paramMap, String xtzh,Map<String,Object> userEntityMap) {
		Map<String, Object> message = new LinkedHashMap<String, Object>();
		// The message starts from a copy of every request entry, then adds or overwrites session,
		// time, module, client address, browser, device and account fields.
		message.putAll(paramMap);
		String userAgent = MapUtils.getString(paramMap,"user-agent");
		UserAgent userAgentVO = UserAgent.parseUserAgentString(userAgent);
		message.put("sessionId", MapUtils.getString(paramMap,"sessionId"));
		message.put("time", new Date());
		message.put("module", "platform.login");
		message.put("user-ip", MapUtils.getString(paramMap,"user-ip"));
		message.put("user-agent", userAgent);
		// Tenant logins store the marker /tenantlogin in place of browser data; for other logins a
		// failed browser lookup falls back to Unknown.
		if("/tenantlogin".equals(MapUtils.getString(paramMap,"loginType"))){
			message.put("user-browser-version", "/tenantlogin");
			message.put("user-browser", "/tenantlogin");
		}else{
			try{
				message.put("user-browser", userAgentVO.getBrowser().getGroup().getName());
				message.put("user-browser-version", userAgentVO.getBrowserVersion().getMajorVersion());
			}catch(Exception e){
				message.put("user-browser", "Unknown");
				message.put("user-browser-version", "Unknown");
				LoggerUtil.info(this.getClass(),"用户登录获取用户浏览器信息异常！");
			}
		}
		message.put("user-platform", userAgentVO.getOperatingSystem().getDeviceType().getName());
		message.put("operating-system", userAgentVO.getOperatingSystem().getName());
		message.put("account", xtzh);
		message.put("DLZT", MapUtils.getString(paramMap,"DLZT"));
		// With a user record the ids and names come from it; without one, userId falls back to the
		// account text.
		if (CollectionUtils.isNotEmpty(userEntityMap)) {
			message.put("userId", MapUtils.getString(userEntityMap,"YHID"));
			message.put("userName", MapUtils.getString(userEntityMap,"YHMC"));
			message.put("deptId", MapUtils.getString(userEntityMap,"BMBH"));
			message.put("deptName", MapUtils.getString(userEntityMap,"BMMC"));
			message.put("CJR", MapUtils.getString(userEntityMap,"YHID"));
			message.put("XGR", MapUtils.getString(userEntityMap,"YHID"));
		} else {
			message.put("userId", xtzh);
		}
		return message;
	}

	@Override
	public int validatePasswordStrength(String yhmm) throws LoginException {
		// Scores are 3 strong, 2 medium, 1 weak.
		int result = 1; //代表强度很弱
		// Strong needs at least one lowercase letter, uppercase letter, digit and non-word
		// character, no whitespace, and 6 to 30 characters; e.g. Abc12! scores 3.
		String strong = "^(?=(.*[a-z]){1,})(?=(.*[A-Z]){1,})(?=(.*[\\d]){1,})(?=(.*[\\W]){1,})(?!.*\\s).{6,30}";
		Pattern pattern = Pattern.compile(strong);
		Matcher matcher=pattern.matcher(yhmm);
		boolean rs = matcher.matches();
		if(rs){
			result = 3;
		}else{  //中等强度包括两种组合和三种组合
			// Otherwise each character class present adds 1; two or more classes and at least 6
			// characters give 2, e.g. abc123 (lowercase plus digit), while abcdef stays at 1.
			// Underscore is a word character, so it counts toward no class.
			int weigth = alpha(yhmm) + upper(yhmm) + number(yhmm) + special(yhmm);
			if (weigth >= 2 && yhmm.length() > 5)
			{
				result = 2;
			}
		}
		return result;
	}
	
	@Override
	public int validatePasswordRule(String yhmm) throws LoginException {
		int result = 0;//不符合规则
		// The setting is a JSON string whose rule entry is a regex that must match the whole
		// password; with no rule the result stays 0.
		String password = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.savecheck.password.password", "");
		Map<String, Object> passwordMap = JsonHelper.jsonString2Map(password);
		String rule = MapUtils.getString(passwordMap, "rule");
		if(StringUtils.isNotEmpty(rule)){
			Pattern pattern = Pattern.compile(rule);
			Matcher matcher=pattern.matcher(yhmm);
			boolean rs = matcher.matches();
			if(rs){
				result = 1;
			}
		}
		return result;
	}
	
	/**
	 * 匹配小写字母
	 * @param yhmm
	 * @return
	 */
	private int alpha(String yhmm){
		int result = 0;
		String regEx ="[a-z]";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher=pattern.matcher(yhmm);
		boolean rs = matcher.find();
		if(rs){
			result = 1;
		}
		return result;
	}
	
	/**
	 * 匹配大写字母
	 * @param yhmm
	 * @return
	 */
	private int upper(String yhmm){
		int result = 0;
		String regEx ="[A-Z]";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher=pattern.matcher(yhmm);
		boolean rs = matcher.find();
		if(rs){
			result = 1;
		}
		return result;
	}
	
	/**
	 * 匹配数字
	 * @param yhmm
	 * @return
	 */
	private int number(String yhmm){
		int result = 0;
		String regEx ="[0-9]";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher=pattern.matcher(yhmm);
		boolean rs = matcher.find();
		if(rs){
			result = 1;
		}
		return result;
	}
	
	/**
	 * 匹配特殊字符
	 * @param yhmm
	 * @return
	 */
	private int special(String yhmm){
		int result = 0;
		// \W matches any non-word character, whitespace included.
		String regEx ="[\\W]";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher=pattern.matcher(yhmm);
		boolean rs = matcher.find();
		if(rs){
			result = 1;
		}
		return result;
	}

	@Override
	public int validatePasswordExpiration(UserVO user) {
		int result = 0; //有效
		Date currDate = new Date();
		// Age is measured from the last password change, or from creation when no change is
		// recorded; with neither date the password counts as expired.
		Date mmxgsj = null != user.getMmxgsj()?user.getMmxgsj():user.getCjsj();
		if(null != mmxgsj){
			String mmyxsc = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.savecheck.password.mmyxsc", "90"); //默认密码有效时长90天
			// Whole days, rounded down: with the default 90 days, a change 91 days ago gives 1 and
			// one exactly 90 days ago gives 0.
			int days = (int)((currDate.getTime() - mmxgsj.getTime())/(24*3600*1000));
			if(days > Integer.parseInt(mmyxsc)){
				result = 1; //失效
			}
		}else {
			result = 1; //失效
		}
		return result;
	}
	
	@Override
	public int validateInitialPassword(UserVO user) {
		String password = user.getYhmm();//用户密码
		String initialPassword = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.savecheck.password.xtcsmm", "1"); //默认初始密码1
		// The configured initial password, default 1, is encrypted with PasswordHelper before
		// comparing; the stored password must not be null.
		initialPassword = PasswordHelper.encryptString(initialPassword);
		if(password.equals(initialPassword)){
			return 1; //表示当前为初始密码
		}
		return 0;   //表示密码修改过。
	}

	/**
	 * Lock state for one user record, read from CWCS and ZHDLSJ and combined with the configured
	 * error limit and lock length.
	 */
	class AccountLockInfoVO{
		
		/**
		 * 系统错误次数
		 */
		private int canErrorCount;
				
		/**
		 * 当前错误次数
		 */
		private int curErrorCount = 0;
		
		/**
		 * 解锁时间，单位分钟
		 */
		private int unfreezeMinutes;
		
		/**
		 * 账号
		 */
		private String acount;
		
		/**
		 * 上次错误登录时间
		 */
		private Date lastLoginTime;
		
		public AccountLockInfoVO(Map<String,Object> userEntityMap){
			this.acount = MapUtils.getString(userEntityMap, "XTZH");
			this.curErrorCount = MapUtils.getInt(userEntityMap,"CWCS");
			String strLastLoginTime = MapUtils.getString(userEntityMap,"ZHDLSJ");
			// ZHDLSJ may be epoch milliseconds or yyyy-MM-dd HH:mm:ss text: a non-zero number is
			// taken as milliseconds, otherwise the text is parsed. A missing or unparsable time
			// becomes now, so a count at the limit then stays locked for the full lock time.
			if(StringUtils.isNotEmpty(strLastLoginTime)){
				long lastLoginTime = NumberUtils.toLong(strLastLoginTime);
				if(lastLoginTime != 0L){
					this.lastLoginTime = new Date(lastLoginTime);
				}else{
					SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						this.lastLoginTime = fmt.parse(strLastLoginTime);
					} catch (ParseException e) {
						this.lastLoginTime = new Date();
					}
				}
			}else{
				this.lastLoginTime = new Date();
			}
			// By default 5 errors are allowed and the lock lasts 30 minutes; both values are read
			// as text and must parse as integers.
			String jsonStr = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.savecheck.login.errorcount", "{\"count\": \"5\",\"locktime\" : \"30\"}");
	        JSONObject jsonObject = new JSONObject(jsonStr);
	        //默认账户锁30分钟，错误次数为5次
	        this.canErrorCount = Integer.valueOf(jsonObject.get("count").toString());
	        unfreezeMinutes = Integer.valueOf(jsonObject.get("locktime").toString());
		}
		
		public int getCanErrorCount() {
			return canErrorCount;
		}

		public void setCanErrorCount(int canErrorCount) {
			this.canErrorCount = canErrorCount;
		}

		public int getUnfreezeMinutes() {
			return unfreezeMinutes;
		}

		public void setUnfreezeMinutes(int unfreezeMinutes) {
			this.unfreezeMinutes = unfreezeMinutes;
		}
		
		public int getCurErrorCount() {
			return curErrorCount;
		}

		public void setCurErrorCount(int curErrorCount) {
			this.curErrorCount = curErrorCount;
		}

		public String getAcount() {
			return acount;
		}

		public void setAcount(String acount) {
			this.acount = acount;
		}

		public Date getLastLoginTime() {
			return lastLoginTime;
		}

		public void setLastLoginTime(Date lastLoginTime) {
			this.lastLoginTime = lastLoginTime;
		}

	}

	@Override
	public void handle(Map<String, Object> data) {
		try {
			// A login record is added for every queued map.
			this.userService.addLoginInfo(data);
			//CWCS、ZHDLSJ、XTZH均非空时才更新用户信息
			if(StringUtils.isNotEmpty(MapUtils.getString(data, "CWCS")) && StringUtils.isNotEmpty(MapUtils.getString(data, "ZHDLSJ")) && StringUtils.isNotEmpty(MapUtils.getString(data, "XTZH"))){
				this.userService.updateUserByXTZH(data);
			}
			if(null != data.get("loginLogVO")){
				ActionLog.login((LoginLogVO)data.get("loginLogVO"));
			}
		} catch (Exception e) {
			// The failing data is logged and the exception is rethrown so the caller sees the
			// failure.
			SysLog.error(this.getClass(), "队列处理数据失败，参数是{}", data,e);
			throw e;
		} 
	}
}
