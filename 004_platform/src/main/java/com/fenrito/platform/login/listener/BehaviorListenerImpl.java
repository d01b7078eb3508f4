/*
 * Receives login notices and forwards each one to a queue. Root-context refresh calls init, which
 * registers this bean with the login notice service. Handle tags every notice for
 * "loginServiceImpl", fills in log fields on success and marks failures. When multiple logins are
 * disabled by config, it first strips the user attributes from the session of the user's latest
 * successful login.
 */
package com.fenrito.platform.login.listener;

import com.fenrito.component.log.actionlog.model.LoginLogVO;
import com.fenrito.platform.common.notice.service.INoticeService;
import com.fenrito.platform.common.notice.service.impl.AbstractNoticeListener;
import com.fenrito.platform.common.queue.service.IQueue;
import com.fenrito.platform.common.queue.vo.QueueDataVO;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.session.PlatformHttpSessionListener;
import com.fenrito.platform.rms.user.service.IUserService;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

@Component
public class BehaviorListenerImpl<T> extends AbstractNoticeListener<Map<String, Object>> {

  @Resource(name = "LoginNoticeServiceImpl")
  private INoticeService<Map<String, Object>> noticeService;

  @Autowired
  private IUserService userService;

  @Autowired
  private IQueue<Map<String, Object>> queue;

  /**
   * Adds this listener to the injected login notice service; always returns true.
   */
  public boolean init() {
    noticeService.addListener(this);
    return true;
  }

  /**
   * Returns the fixed string "BehaviorListenerImpl" whatever T is.
   */
  public String getKey() {
    return BehaviorListenerImpl.class.getSimpleName();
  }

  @Override
  public void handle(String type, Map<String, Object> message) {
    Date currentDate = new Date();
    // The map is changed in place and the same map is queued, so the caller sees the added keys.
    // "type" is always overwritten with "login", apart from the type argument.
    message.put("type", "login");
    QueueDataVO<Map<String, Object>> vo = new QueueDataVO<>();
    vo.setHandleBean("loginServiceImpl");
    if ("success".equals(type)) {
      // The default is "true" when the key is unset, and only the exact text "false" disables
      // multiple logins; "FALSE" leaves them allowed.
      String multipleLoginCheck = Toolkit.getConfigValue(
          "bd.sys.platform.config.systemConfig.savecheck.login.multipleLogin", "true");
      if ("false".equals(multipleLoginCheck)) {
        // 如果不允许多次登录，就清除现有的
        Map<String, Object> param = new HashMap<>();
        param.put("YHID", MapUtils.getString(message, "userId"));
        param.put("DLZT", "1");// 登录状态是登录成功
        // Looks up the user's latest record with login status "1"; its SESSIONID names the session
        // to strip.
        Map<String, Object> loginInfo = userService.getLatestLoginInfo(param);
        if (CollectionUtils.isNotEmpty(loginInfo)) {
          String sessionId = MapUtils.getString(loginInfo, "SESSIONID");
          if (StringUtils.hasText(sessionId)) {
            HttpSession session = PlatformHttpSessionListener.getSession(sessionId);
            // Sessions not found by id are skipped; a found one keeps living but loses its user
            // attributes and carries the multiple-login flag.
            if (session != null) {
              session.setAttribute("SESSION_MULTIPLE_LOGIN", true);// 如果存在用户登录
              session.removeAttribute("SESSION_USER");
              session.removeAttribute("SESSION_USER_ID");
              session.removeAttribute("SESSION_USER_NAME");
              session.removeAttribute("SESSION_USER_DEPT_ID");
              session.removeAttribute("SESSION_USER_DEPT_NAME");
            }
          }
        }
      }
      message.put("result", "success");
      message.put("message", "登录成功");
      // Each successful login gets a new id from Toolkit.getID and the time taken at the start of
      // handle.
      message.put("XH", Toolkit.getID());
      message.put("time", currentDate);
      message.put("status", "success");
      // The log object is built from the userId, userName, deptId and deptName keys of the
      // incoming message.
      LoginLogVO loginLogVO = new LoginLogVO();
      loginLogVO.setYhid(MapUtils.getString(message, "userId"));
      loginLogVO.setYhmc(MapUtils.getString(message, "userName"));
      loginLogVO.setBmbh(MapUtils.getString(message, "deptId"));
      loginLogVO.setBmmc(MapUtils.getString(message, "deptName"));
      message.put("loginLogVO", loginLogVO);
    } else {
      // Failures only add the status; the other keys the caller put in the message are passed on
      // unchanged.
      message.put("status", "fail");
    }
    vo.setData(message);
    queue.put(vo);
  }

  @Override
  public void onApplicationEvent(ContextRefreshedEvent event) {
    // Only the root context's event has no parent, so a child context's refresh does not register
    // the listener a second time.
    if (event.getApplicationContext().getParent() == null) {
      init();
    }
  }

}
