/*
 * Registers with the login notice service once the root Spring context has refreshed. On a
 * login-success notice it authenticates the user on a separate thread and stores the resulting
 * ActionHelper in the HTTP session and in the query auditor. The credential class and the
 * authentication handler class are read from configuration, with defaults, and are loaded by name.
 * handle must run on a request thread because it takes the session before starting the worker, and
 * batchHandle ignores its messages.
 */
package com.fenrito.platform.v3.listen;

import com.fenrito.platform.common.notice.service.INoticeListener;
import com.fenrito.platform.common.notice.service.INoticeService;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.authentication.IAuthenticationHandler;
import com.fenrito.platform.util.authentication.ICredentials;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.resources.Configuration;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
public class LoginListenerImpl implements ApplicationListener<ContextRefreshedEvent>, INoticeListener<Map<String, Object>> {

    /**
     * Injected by bean name. This listener is added to it only when init runs.
     */
    @Resource(name = "LoginNoticeServiceImpl")
    private INoticeService<Map<String, Object>> noticeService;


    /**
     * Called from onApplicationEvent and always returns true.
     */
    public boolean init() {
        noticeService.addListener(this);
        return true;
    }

    public String getKey() {
        return "com.fenrito.platform.v3.listen.LoginListenerImpl";
    }

    @Override
    public void handle(final String type, Map<String, Object> message) {
        // The request is bound to the calling thread, so its session is captured here for the worker
        // thread. This must be called on a thread that is serving an HTTP request.
        final HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        // Only the "LoginSuccess" and "success" types get a session, and getSession() creates one
        // if none exists yet. Other types get null, and the worker does nothing for them.
        final HttpSession session = ("LoginSuccess".equals(type) || "success".equals(type)) ? request.getSession() : null;
        // Starts a new thread for each notice, so handle returns before authentication finishes.
        // Exceptions thrown in the worker end that thread and do not reach the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if ("LoginSuccess".equals(type) || "success".equals(type)) {

                    //加载平台登录凭证实现类
                    String className = Configuration.getProperty("authentication.credential", "com.fenrito.platform.util.authentication.UserPasswordCredentails");
                    // If the class or its instance cannot be loaded, a NullPointerException naming
                    // the class ends the worker before any session attribute is set.
                    Class credentialClass = BeanUtils.loadClass(className);
                    if (null == credentialClass) {
                        throw new NullPointerException(String.format("不能加载类[%1$s]", className));
                    }
                    Object o = BeanUtils.loadInstance(credentialClass);
                    if (null == o) {
                        throw new NullPointerException(String.format("不能加载实例，从[%1$s]", credentialClass.getName()));
                    }
                    ICredentials credentials = (ICredentials) o;

                    // Credentials come from the message keys "userId" and "YHMM", and the IP
                    // address comes from "user-ip".
                    String user = MapUtils.getString(message, "userId");
                    String password = MapUtils.getString(message, "YHMM");
                    credentials.set(user, password);

                    className = Configuration.getProperty("authentication.handler", "com.fenrito.platform.util.authentication.DefaultAuthenticationHandler");
                    Class handlerClass = BeanUtils.loadClass(className);
                    if (null == handlerClass) {
                        throw new NullPointerException(String.format("不能加载类[%1$s]", className));
                    }
                    o = BeanUtils.loadInstance(handlerClass);
                    if (null == o) {
                        throw new NullPointerException(String.format("不能加载实例，从[%1$s]", handlerClass.getName()));
                    }
                    IAuthenticationHandler handler = (IAuthenticationHandler) o;
                    ActionHelper helper = handler.authenticate(credentials);
                    helper.setIp(MapUtils.getString(message, "user-ip"));
                    // Uses the session captured on the request thread, because no request is bound
                    // to this worker thread.
                    session.setAttribute("helper", helper);

                    //设置查询审计辅助
                    ActionHelperAuditor.getInstance().setAuditorInfo(helper);
                }
            }
        }, "v3用户权限加载线程").start();
    }

    /**
     * 批量通知：空实现
     */
    public void batchHandle(String type, List<Map<String, Object>> messages) {
    }

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // Only the root context, which has no parent, triggers init, so refresh events from child
        // contexts do not register the listener a second time.
        if (event.getApplicationContext().getParent() == null) {
            this.init();
        }
    }
}
