/*
 * Holds two process-wide registries for mobile logins: an IClientLogin implementation chosen by
 * configuration and created lazily, and a map from user id to the ActionHelper built at login.
 * Login code calls cache after authenticating. Later requests call buildActionHelperEve with the
 * same user id to attach the stored helper and audit context to the current request. A request for
 * a user with no cached helper gets only an error log entry.
 */
package com.fenrito.platform.mobile.server.login;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.mobile.util.MobileUtils;
import com.fenrito.platform.rms.user.mode.UserVO;
import com.fenrito.platform.rms.user.utils.UserUtil;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.filter.ActionHelperAuditor;
import com.fenrito.platform.v3.util.helper.ActionHelper;
import com.fenrito.platform.v3.util.resources.Configuration;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class MobileClientFactory {
  
  public static final String SYSTEM_CLIENT_LOGIN_INTERFACE = "system.client.login.interface";
  public static final String DEFAULT_CLIENT_LOGIN_INTERFACE = "com.fenrito.platform.mobile.server.login.DefaultClientLogin";
  /**
   * Created on the first getClientLoginObject call and reused afterwards.
   */
  private static IClientLogin clientLogin = null;
  /**
   * 获取对象
   * @return clientLogin 移动平台登录接口实现
   */
  public static IClientLogin getClientLoginObject()
  {
    if(clientLogin == null){
      // The class name comes from system.client.login.interface and falls back to
      // DefaultClientLogin; a loading or cast failure is logged and rethrown as PlatformException,
      // which leaves clientLogin null so the next call tries again.
      String className = Configuration.getProperty(SYSTEM_CLIENT_LOGIN_INTERFACE,DEFAULT_CLIENT_LOGIN_INTERFACE);
      try
      {
        clientLogin = (IClientLogin)BeanUtils.loadIntstanceByClass(className);
      }
      catch (Exception e)
      {
        SysLog.error(MobileClientFactory.class, "加载客户端登录实现类【{} 】出错!", className);
        throw new PlatformException("加载客户端登录实现类【"+className+"】出错!");
      }
    }
    return clientLogin;
  }
  /**
   * 缓存对象
   */
  private static final Map<String, ActionHelper> ACTION_HELPER_CACHE = Collections.synchronizedMap(new HashMap<String, ActionHelper>());
  /**
   * 缓存ActionHelper
   */
  public static void cache(ActionHelper actionHelper){
      try {
        // The key is the id of the user inside the helper's permissions; an empty id is skipped, a
        // broken chain such as null permissions throws and is only logged, and a later login by
        // the same user replaces the earlier helper.
        if(!StringUtils.isEmpty(actionHelper.getUserPermissions().getUser().getId())){
          ACTION_HELPER_CACHE.put(actionHelper.getUserPermissions().getUser().getId(), actionHelper);
        }
      } catch (Exception e) {
          SysLog.error(MobileClientFactory.class, "缓存ActionHelper对象出错!{}",e.getMessage());
      }
  }
  /**
   * 缓存ActionHelper
   * @param userId 用户编号
   * @param actionHelper {@link com.fenrito.platform.v3.util.helper.ActionHelper}
   */
  public static void cache(String userId,ActionHelper actionHelper){
      try {
        // Same as the single-argument version but with an explicit key; the helper is stored as
        // given, without reading its permissions.
        if(!StringUtils.isEmpty(userId)){
          ACTION_HELPER_CACHE.put(userId, actionHelper);
        }
      } catch (Exception e) {
          SysLog.error(MobileClientFactory.class, "缓存ActionHelper对象出错!{}",e.getMessage());
      }
  }
  
  /**
   * 设置ActionHelper
   * @param userId 
   * @param request 
   */
  public static void buildActionHelperEve(String userId,HttpServletRequest request){
        // For a cached helper, the steps run in this order: set the platform user info, set the
        // auditor info from the helper, store the helper as request attribute helper, then record
        // the request info; any failure is logged as a single error.
        ActionHelper helper = ACTION_HELPER_CACHE.get(userId);
        if(helper != null){
            try {
                setNewPlatformInfo(userId);
                ActionHelperAuditor.getInstance().setAuditorInfo(helper);
                request.setAttribute("helper", helper);
                ActionHelperAuditor.getInstance().setRequestInfo(request);
            } catch (Exception e) {
                SysLog.error(MobileClientFactory.class, "创建ActionHelper环境出错!");
            }
        } else {
            SysLog.error(MobileClientFactory.class, "尚未创建ActionHelper环境");
        }
  }

    /**
     * Looks the user up by id, converts the row to a UserVO and hands it to the auditor under the
     * key LOGIN_USER.
     */
    private static void setNewPlatformInfo(String userId) {
        Map<String, Object> user = MobileUtils.findUserById(userId);
        UserVO userVO  = new UserUtil().map2UserVO(user);
        Map<String,Object> infos = new HashMap<String,Object>();
        infos.put("LOGIN_USER", userVO);
        ActionHelperAuditor.getInstance().setNewPaltformInfo(infos);
    }
}
