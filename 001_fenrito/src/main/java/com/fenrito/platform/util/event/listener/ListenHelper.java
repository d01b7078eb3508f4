/*
 * Calls a named method on event listener objects by reflection. The call runs on the calling
 * thread, or, when the listener marks that method as asynchronous, a ListenTask carrying it goes
 * to the thread pool. One family of overloads puts a Connection in front of the arguments and
 * picks the public method whose parameters accept the arguments' runtime classes. The other family
 * takes explicit parameter classes and uses Class.getMethod. The list overloads call the
 * single-listener form for each listener in turn and keep the results by position, and the Boolean
 * variants turn those results into one yes or no.
 */
package com.fenrito.platform.util.event.listener;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.thread.ThreadFactory;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p>
 * Title: ListenHelper.java
 * </p>
 * 
 * <p>
 * Description: 反射事件监听方法
 * </p>
 * 
 */
public class ListenHelper {

    /**
     * <p>
     * Description: 反射调用事件监听方法，并调用
     * </p>
     * 
     * @param listener
     *            监听对象
     * @param methodName
     *            监听方法名称
     * @param connection
     *            数据库连接对象
     * @param object
     *            其它参数
     * @return 执行结果，如果是异步调用则始终返回null
     */
    public static Object invokeListener(IListener listener, String methodName,
            Connection connection, Object... object) {
        // The flag is read before the try block so the catch below can choose between rethrowing
        // and logging; an exception from this call itself is not caught here.
        boolean throwException = listener.throwException(methodName);
        try {
            Class[] clazz = new Class[object.length + 1];
            clazz[0] = Connection.class;
            // Values are shifted by one so the connection is always the first argument; two extra
            // arguments a and b give the array [connection, a, b].
            Object[] obj = new Object[object.length + 1];
            obj[0] = connection;
            if (object != null) {
                for (int i = 0; i < object.length; i++) {
                    // A null argument is rejected because its runtime class is needed for
                    // matching; the PlatformException is caught below and, like any other failure,
                    // either rethrown wrapped or only logged.
                    if (object[i] == null) {
                        throw new PlatformException(
                            "调用invokeListener方法时，参数不能传空对象!");
                    }
                    clazz[i + 1] = object[i].getClass();
                    obj[i + 1] = object[i];
                }
            }
            // Matching uses the values themselves, so a listener parameter declared as a supertype
            // still fits, and a null connection in slot 0 fits any non-primitive first parameter.
            Method method = getMethod(listener.getClass(), methodName, obj);
            boolean async = listener.isAsyncInvoke(methodName);
            if (!async) {
                // The listener receives the caller's connection and its return value is passed
                // straight back.
                return method.invoke(listener, obj);
            } else {
                // The connection slot is cleared only after the method was found, so the
                // asynchronous listener gets null as its first argument. The ActionHelper of the
                // current thread is captured so ListenTask can install it on the pool thread.
                obj[0] = null;
                // 异步执行不能传入事务对象,且不需要返回值
                ListenTask task = new ListenTask(listener, method,
                    ActionHelperAuditor.getInstance().getActionHelper(), obj);
                // 将任务加入到线程池中
                ThreadFactory.getInstance().execute(task);
            }
        } catch (Exception e) {
            // With throwException set, every failure, including a listener exception wrapped by
            // reflection, becomes a PlatformException; otherwise it is printed and logged and the
            // method returns null.
            if (throwException) {
                throw new PlatformException("调用事件监听方法出错!" + e.getMessage(), e);
            } else {
                /*
                 * 当非事务事件发布，某个业务数据运行过程中，并不影响其它事件监听的处理
                 */
                e.printStackTrace();
                Logger
                    .getLogger(ListenHelper.class)
                    .error(StringUtils.joint("调用事件监听方法[",
                        listener.getClass().getName(), " -> ", methodName,
                        "]出错! ", e.getMessage()));
            }
        }
        // Reached after an asynchronous hand-off or a logged failure, so the return value cannot
        // tell these two cases apart.
        return null;
    }

    /*
     * 根据方法名称及参数查找方法对象
     */
    private static Method getMethod(Class<?> clazz, String methodName,
            Object[] parameters) throws NoSuchMethodException {
        // Public methods, inherited ones included, are scanned in the order reflection returns
        // them, and the first one whose name and parameters fit wins; if two overloads both fit,
        // that order decides.
        for (Method method : clazz.getMethods()) {
            // 首先找到所有同名称的方法
            if (method.getName().equals(methodName)) {
                // 判断参数列表
                Class<?>[] parameterTypes = method.getParameterTypes();
                // When both arrays are present, the counts must be equal; the else branch is taken
                // only when both are null.
                if (parameters != null || parameterTypes != null) {
                    if (parameters != null && parameterTypes != null
                        && parameters.length == parameterTypes.length) {
                        // 判断参数类型是否对应
                        boolean matches = true;
                        // A null value fits any reference parameter but no primitive one; a
                        // non-null value fits its own class or any supertype, so an Integer fits
                        // Number but not a primitive int parameter.
                        for (int i = 0; i < parameterTypes.length; i++) {
                            // 只需要判断参数父类对象是否与参实参的子类对象相同
                            if (parameters[i] == null ? parameterTypes[i].isPrimitive()
                                : !parameterTypes[i]
                                    .isAssignableFrom(parameters[i].getClass())) {
                                matches = false;// 参数不能相匹配
                                break;
                            }
                        }
                        if (matches) {
                            return method;
                        }
                    }
                } else {
                    // 都不存在说明方法对象即为所需
                    return method;
                }
            }
        }
        // The message lists the runtime classes of the values, for example Listener.onSave(null,
        // java.lang.String) when the connection was null.
        StringBuilder msg = new StringBuilder();
        msg.append(clazz.getName()).append(".").append(methodName).append("(");
        if (parameters != null && parameters.length > 0) {
            for (int i = 0; i < parameters.length; i++) {
                if (i > 0) {
                    msg.append(", ");
                }
                if (parameters[i] == null) {
                    msg.append("null");
                } else {
                    msg.append(parameters[i].getClass().getName());
                }
            }
        }
        msg.append(")");
        throw new NoSuchMethodException(msg.toString());
    }

    /**
     * <p>
     * Description: 调用事件监听方法
     * </p>
     * 
     * @param listeners
     * @param methodName
     * @param connection
     * @param object
     * @return
     */
    public static Object[] invokeListener(List<? extends IListener> listeners,
            String methodName, Connection connection, Object... object) {
        // Returns null, not an empty array, when BeanUtils.emptyCollection reports the list empty;
        // otherwise results[i] belongs to listeners.get(i).
        if (!BeanUtils.emptyCollection(listeners)) {
            int len = listeners.size();
            Object[] results = new Object[len];
            for (int i = 0; i < len; i++) {
                // Listeners run one after another on this thread, so a rethrown failure stops the
                // loop and the remaining listeners are not called.
                results[i] = invokeListener(listeners.get(i), methodName,
                    connection, object);
            }
            return results;
        }
        return null;
    }

    /**
     * <p>
     * Description: 调用事件监听方法
     * </p>
     * 
     * @param listeners
     * @param methodName
     * @param connection
     * @param object
     * @return
     */
    public static boolean invokeListenerReturnBoolean(
            List<? extends IListener> listeners, String methodName,
            Connection connection, Object... object) {
        Object[] results = invokeListener(listeners, methodName, connection,
            object);
        // Only a Boolean false vetoes. Nulls and non-Boolean results count as approval, so [TRUE,
        // null, "x"] gives true, [TRUE, FALSE] gives false, and an empty list or listeners that
        // all run asynchronously give true.
        if (results != null && results.length > 0) {
            for (Object result : results) {
                if (result != null && result instanceof Boolean) {
                    boolean r = (Boolean) result;
                    if (!r) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * <p>
     * Description: 调用事件监听方法
     * </p>
     * 
     * @param listeners
     * @param methodName
     * @param clazz
     * @param object
     * @return
     */
    public static Object[] invokeListener(List<? extends IListener> listeners,
            String methodName, Class[] clazz, Object... object) {
        // Same per-index collection as the Connection overload, but each listener is resolved with
        // the explicit parameter classes.
        if (!BeanUtils.emptyCollection(listeners)) {
            int len = listeners.size();
            Object[] results = new Object[len];
            for (int i = 0; i < len; i++) {
                results[i] = invokeListener(listeners.get(i), methodName, clazz,
                    object);
            }
            return results;
        }
        return null;
    }

    /**
     * <p>
     * Description: 调用事件监听方法只返回Boolean类型
     * </p>
     * 
     * @param listeners
     * @param methodName
     * @param clazz
     * @param object
     * @return
     */
    public static boolean invokeListenerReturnBoolean(
            List<? extends IListener> listeners, String methodName,
            Class[] clazz, Object... object) {
        // Same reduction as above: any Boolean false gives false, anything else gives true.
        Object[] results = invokeListener(listeners, methodName, clazz, object);
        if (results != null && results.length > 0) {
            for (Object result : results) {
                if (result != null && result instanceof Boolean) {
                    boolean r = (Boolean) result;
                    if (!r) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * <p>
     * Description: 反射查找监听方法异步或同步调用
     * </p>
     * 
     * @param listener
     *            事件监听对象
     * @param methodName
     *            事件监听方法名
     * @param object
     *            参数值
     * @return
     */
    public static Object invokeListener(IListener listener, String methodName,
            Class[] clazz, Object... object) {
        // Here getMethod needs the declared parameter types exactly, so passing a subclass in
        // clazz does not find a method declared with its supertype.
        boolean throwException = listener.throwException(methodName);
        try {
            Method method = listener.getClass().getMethod(methodName, clazz);
            boolean async = listener.isAsyncInvoke(methodName);

            // 同步执行且兼容事务
            if (!async) {
                // Arguments pass through unchanged, so a connection among them stays the caller's.
                return method.invoke(listener, object);
            }
            // 异步执行不能传入事务对象,且不需要返回值
            else {
                // A new array is built so the caller's array keeps its values; any argument that
                // is a Connection, at whatever position, becomes null for the task, so [conn, id]
                // becomes [null, id].
                Object[] obj = new Object[object.length];
                // 参数中的事务对象置空
                if (object != null) {
                    for (int i = 0; i < object.length; i++) {
                        if (object[i] instanceof Connection) {
                            obj[i] = null;
                        } else {
                            obj[i] = object[i];
                        }
                    }
                }
                ListenTask task = new ListenTask(listener, method,
                    ActionHelperAuditor.getInstance().getActionHelper(), obj);
                // 将任务加入到线程池中
                ThreadFactory.getInstance().execute(task);
            }

        } catch (Exception e) {
            // Same failure policy as the Connection overload: rethrow wrapped, or print, log and
            // return null.
            if (throwException) {
                throw new PlatformException("调用事件监听方法出错!" + e.getMessage(), e);
            } else {
                /*
                 * 当非事务事件发布，某个业务数据运行过程中，并不影响其它事件监听的处理
                 */
                e.printStackTrace();
                Logger.getLogger(ListenHelper.class).error(
                    StringUtils.joint("调用事件监听方法[",
                        listener.getClass().getName(), " -> ", methodName,
                        "]出错! ", e.getMessage()));
            }
        }
        return null;
    }
}
