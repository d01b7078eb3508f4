/*
 * Holds the single IClientLogin implementation used by the mobile server, created on first use
 * from a class name in configuration. It also keeps a process-wide map from user id to
 * ActionHelper. Login code stores a helper with cache after authentication. Later request handling
 * calls buildActionHelperEve with the same user id to put that helper on the request and into the
 * auditor. Both cache methods replace any earlier helper stored for the same id.
 */
package com.fenrito.mobile.server.login;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.resources.Configuration;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * 用该类来构造客户端登录和同步菜单信息
 */
public class MobileClientFactory {

	private static Logger log = Logger.getLogger(MobileClientFactory.class);
	/**系统客户端的登录实现类名称配置名*/
	public static String SYSTEM_CLIENT_LOGIN_INTERFACE = "system.client.login.interface";

	/**系统客户端的默认登录实现类名称*/
	public static String DEFAULT_CLIENT_LOGIN_INTERFACE = "com.fenrito.mobile.server.login.DefaultClientLogin";

	/**
	 * 客户端登录接口
	 */
	private static IClientLogin CLIENT_LOGIN = null;

	/**
	 * The map is wrapped with synchronizedMap so that puts from logins and gets from request
	 * handling can run on different threads; this class never removes entries.
	 */
	private static Map<String,ActionHelper> ACTION_HELPER_CACHE = Collections.synchronizedMap(new HashMap<String, ActionHelper>());

	/**
	 * 取得客户端登录对象
	 * @return 客户端登录接口
	 */
	public static IClientLogin getClientLoginObject(){
		// The instance is created lazily and then reused; if loading throws, the field stays null
		// and the next call tries again.
		if(CLIENT_LOGIN == null){
			String className = Configuration.getProperty(SYSTEM_CLIENT_LOGIN_INTERFACE,DEFAULT_CLIENT_LOGIN_INTERFACE);
			try{
				CLIENT_LOGIN = (IClientLogin) BeanUtils.loadIntstanceByClass(className);
			}catch (Exception e) {
				e.printStackTrace();
				throw new PlatformException("加载客户端登录实现类【" + className + "】出错!");
			}
		}
		return CLIENT_LOGIN;
	}

	/**
	 * 缓存actionHelper对象
	 * @param actionHelper
	 */
	public static void cache(ActionHelper actionHelper){
		try{
			// The key is the id of the user inside the helper's permissions. A null permissions
			// object or user makes this throw, which is logged and swallowed, and an empty id is
			// skipped without a log.
			if(!StringUtils.isEmpty(actionHelper.getUserPermissions().getUser().getId())){
				ACTION_HELPER_CACHE.put(actionHelper.getUserPermissions().getUser().getId(), actionHelper);
			}
		}catch(Exception e){
			log.error("缓存ActionHelper对象出错!"+e.getMessage());
		}
	}

	/**
	 * 缓存ActionHelper
	 * @param userId 用户编号
	 * @param actionHelper ActionHelper
	 */
	public static void cache(String userId,ActionHelper actionHelper){
		try{
			// Unlike the other overload, the key comes from the caller, so it need not match the
			// user held inside the helper.
			if(!StringUtils.isEmpty(userId)){
				ACTION_HELPER_CACHE.put(userId, actionHelper);
			}
		}catch(Exception e){
			log.error("缓存ActionHelper对象出错!"+e.getMessage());
		}
	}

	/**
	 * 构建actionHelper环境
	 * @param userId
	 * @param request
	 */
	public static void buildActionHelperEve(String userId,HttpServletRequest request){
		// A missing entry, such as a user who has not logged in since the map was filled, only
		// logs an error; the request gets no helper attribute and the caller is not told.
		ActionHelper helper = ACTION_HELPER_CACHE.get(userId);
        if(helper != null)
        {
            try
            {
                ActionHelperAuditor.getInstance().setAuditorInfo(helper);
                request.setAttribute("helper", helper);
                ActionHelperAuditor.getInstance().setRequestInfo(request);
            }
            catch(Exception e)
            {
                // Only a fixed message is logged here, not the cause.
                log.error("创建ActionHelper环境出错!");
            }
        }
        else
        {
            log.error("尚未创建ActionHelper环境");
        }
	}
}
