/*
 * Keeps a process-wide map from session ID to live HttpSession, so other code can fetch a session
 * by ID through getSession. The servlet container drives it. Creating a session adds the entry and
 * applies the configured inactivity timeout, a changed ID re-keys the entry, and destroying a
 * session removes it and logs an exit record when a user is stored in it.
 */
package com.fenrito.platform.common.utils.session;

import com.fenrito.platform.common.utils.DateFormatUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.rms.user.mode.UserVO;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionIdListener;
import javax.servlet.http.HttpSessionListener;

/**
 * 重写HttpSessionListener方法
 * 用于缓存session并能实现session主动失效功能
 */
public class PlatformHttpSessionListener implements HttpSessionListener, HttpSessionIdListener {


    /**
     * 缓存   sessionId , session 
     */
   private static Map<String,HttpSession> sessionMap = new ConcurrentHashMap<String,HttpSession>() ;

   /**
    * session失效时间
    */
   private int timeout = 3600 ;
   
   /**
    * The configured value is read on every creation. If it fails to parse, the timeout field keeps
    * its previous value, which starts at 3600 seconds, so a bad setting falls back instead of
    * failing session creation.
    */
   @Override
   public void sessionCreated(HttpSessionEvent se) {
       HttpSession session = se.getSession();

       sessionMap.put(session.getId(), session) ;
       //设置session的失效时间
       String strTimeout = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.sessionTimeout", "3600");
       try{
           timeout = Integer.parseInt(strTimeout);
       }catch (NumberFormatException ex){
           LoggerUtil.info(getClass(), "系统配置bd.sys.platform.config.systemConfig.base.sessionTimeout=" + strTimeout + " 转数字异常");
       }
       session.setMaxInactiveInterval(timeout);
   }

   /**
    * session销毁
    */
   @Override
   public void sessionDestroyed(HttpSessionEvent se) {
       HttpSession session = se.getSession();

       sessionMap.remove(session.getId());
       // 业务退出日志
	   UserVO user = (UserVO) session.getAttribute("SESSION_USER");
	   Map<String, Object> message = new LinkedHashMap<>();
	   // The exit record is logged only when the SESSION_USER attribute holds a UserVO, and
	   // sessions without one are just removed from the map. LinkedHashMap keeps the fields in
	   // insertion order in the logged text.
	   if (null != user) {

		   message.put("module", "platform.exit");
		   message.put("requestId", Toolkit.getID());
		   message.put("sessionId", session.getId());
		   message.put("userId", user.getYhid());
		   message.put("type", "exit");
		   message.put("loginTime", DateFormatUtils.format(user.getZhdlsj(), "yyyy-MM-dd HH:mm:ss"));
		   message.put("message", user.getYhmc()+"退出系统");

		   LoggerUtil.info(getClass(), message.toString());
	   }


	}

   /**
    * 登录时更换了session ID，缓存改用新ID
    */
   @Override
   public void sessionIdChanged(HttpSessionEvent se, String oldSessionId) {
       sessionMap.remove(oldSessionId);
       sessionMap.put(se.getSession().getId(), se.getSession());
   }
   
   /**
    * 根据sessionid 获取session 对象
    * @param sessionId session标识
    * @return session对象，不存在时返回null
    */
   public static HttpSession getSession(String sessionId){
       
     // ConcurrentHashMap rejects null keys, so a null sessionId throws NullPointerException
     // instead of returning null.
     return  sessionMap.get(sessionId) ;
       
   }

}
