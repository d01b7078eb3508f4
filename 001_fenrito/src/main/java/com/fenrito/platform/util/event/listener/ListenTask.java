/*
 * Runs one listener method on a pool thread with the arguments and ActionHelper captured when it
 * was queued. It installs that helper through ActionHelperAuditor on the running thread before the
 * reflective call, so the listener sees the operator of the publishing thread.
 */
package com.fenrito.platform.util.event.listener;

import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;

import java.lang.reflect.Method;

/**
 * <p>
 * Title: ListenTask.java
 * </p>
 * 
 * <p>
 * Description: 异步事件监听任务
 * </p>
 * 
 */
public class ListenTask implements Runnable {

    private IListener listener;
    private Method method;
    private Object[] obj = null;
    private ActionHelper actionHelper = null;

    /**
     * 构造函数
     * 
     * @param listener
     *            事件监听对象
     * @param method
     *            事件监听方法
     * @param actionHelper
     *            操作人员信息
     * @param object
     *            其它参数
     */
    public ListenTask(IListener listener, Method method,
            ActionHelper actionHelper, Object... object) {
        this.listener = listener;
        this.method = method;
        this.actionHelper = actionHelper;
        // The varargs array is stored as given, so the array built by ListenHelper is the one
        // later passed to invoke.
        this.obj = object;
    }

    @Override
    public void run() {
        // Set before the invoke so the listener, and anything it calls on this thread, reads the
        // captured helper; it is not cleared afterwards.
        ActionHelperAuditor.getInstance().setAuditorInfo(actionHelper);
        try {
            method.invoke(listener, obj);
        } catch (Exception e) {
            // The failure is wrapped and thrown out of run, so only the thread pool's handling of
            // uncaught exceptions sees it; the publishing caller has already returned.
            throw new PlatformException("异步调用出错!" + e.getMessage(), e);
        }
    }

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public ActionHelper getActionHelper() {
        return actionHelper;
    }

    public void setActionHelper(ActionHelper actionHelper) {
        this.actionHelper = actionHelper;
    }

    public IListener getListener() {
        return listener;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public Object[] getObject() {
        return obj;
    }

    public void setObject(Object[] object) {
        this.obj = object;
    }
}
