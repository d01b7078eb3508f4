package com.fenrito.platform.v3.util.event.listener;

import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.filter.ActionHelperAuditor;
import com.fenrito.platform.v3.util.thread.ThreadFactory;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 
 * 功能描述：监听实现帮助类。
 *  
 */
public class ListenHelper {
	
	/**
	 * 
	 * 功能描述: <p> 调用监听器对象<br/>
	 *   </p> 
	 * @param listener 监听器对象
	 * @param methodName 调用方法名称
	 * @param conn 数据连接对象
	 * @param object 参数序列
	 * @return Object 调用方法的结果
	 */
	public static Object invokeListener(IListener listener,String methodName,Connection conn,Object... object){
		// The listener's own error policy is read before the try block, so an exception thrown by
		// this call escapes unwrapped.
		boolean throwException = listener.throwException(methodName); //是否抛出异常
		try {
			// Slot 0 always holds the connection, so the target method must declare Connection
			// first, followed by the caller's arguments in order.
			Class[] clazz = new Class[object.length + 1];
			clazz[0] = Connection.class;
			Object[] obj = new Object[object.length + 1];
			obj[0] = conn;
			if(object != null){
				for(int i = 0 ; i < object.length ; i++){
					// Nulls are rejected because each parameter type comes from the argument's
					// runtime class.
					if(object[i] == null){
						throw new PlatformException("调用invokeListener方法时，参数不能传空对象!");
					}
					// getMethod needs an exact public signature built from runtime classes, so a
					// parameter declared as a supertype or primitive (int for an Integer argument)
					// is not found.
					clazz[i+1] = object[i].getClass();
					obj[i+1] = object[i];
				}
			}
			Method method =  listener.getClass().getMethod(methodName, clazz);
			boolean async = listener.isAsyncInvoke(methodName);
			if(!async){
				return method.invoke(listener, obj);
			}else{
				// The asynchronous listener always receives null in place of the connection.
				obj[0] = null ; //异步调用不支持传入数据库连接
				// The caller's ActionHelper is captured here so the worker thread can restore the
				// audit context.
				ListenTask task = new ListenTask(listener,method,ActionHelperAuditor.getInstance().getActionHelper(),obj);
				ThreadFactory.getInstance().execute(task);
			}
		} catch (Exception e) {
			// Without throwException the error is only logged and the method returns null, just as
			// an asynchronous call does.
			if(throwException){
				throw new PlatformException("调用事件监听方法出错!" + e.getMessage(),e);
			}else{
				e.printStackTrace();
				Logger.getLogger(ListenHelper.class).error(StringUtils.joint("调用事件监听方法[",listener.getClass().getName()," -> ",methodName,"]出错! ",e.getMessage()));
			}
		}
		return null;
	}
	
	/**
	 * 
	 * 功能描述: <p> 调用监听器对象
	 *   </p> 
	 * @param list 监听器对象列表
	 * @param methodName 调用方法名称
	 * @param conn 数据库连接对象
	 * @param object 参数序列
	 * @return Object[] 调用方法的结果列表
	 */
	public static Object[] invokeListener(List<? extends IListener> list,String methodName,Connection conn,Object... object){
		// A null or empty list yields null, not an empty array; listeners run in list order, and
		// one that throws with throwException set stops the rest.
		if(!BeanUtils.emptyCollection(list)){
			int len = list.size();
			Object[] results = new Object[len];
			for(int i = 0 ; i < len; i++){
				results[i] = invokeListener(list.get(i), methodName, conn, object);
			}
			return results;
		}
		return null ;
	}
	
	/**
	 * 
	 * 功能描述: <p> 调用监听器对象<br/>
	 *   </p> 
	 * @param list 监听器对象列表
	 * @param methodName 调用方法名称
	 * @param conn 数据库连接
	 * @param object 参数序列
	 * @return boolean 是否处理成功
	 */
	public static boolean invokeListenerReturnBoolean(List<? extends IListener> list,String methodName,Connection conn,Object... object){
		// Only a Boolean.FALSE result gives false; null, non-Boolean, asynchronous results and an
		// empty list all count as success.
		Object[] results = invokeListener(list, methodName, conn, object);
		if(results != null && results.length > 0){
			for(Object result : results){
				if(result != null && result instanceof Boolean){
					boolean r = ((Boolean)result).booleanValue();
					if(!r){
						return false;
					}
				}
			}
		}
		return true;
	}
	

	/**
	 * 
	 * 功能描述: <p> 调用监听器对象<br/>
	 *   </p> 
	 * @param list 监听器对象列表
	 * @param methodName 调用方法名称
	 * @param clazz 参数类型序列
	 * @param object 参数序列
	 * @return Object[] 调用方法的结果列表
	 */
	public static Object[] invokeListener(List<? extends IListener> list,String methodName,Class[] clazz,Object... object){
		if(!BeanUtils.emptyCollection(list)){
			int len = list.size();
			Object[] results = new Object[len];
			for(int i = 0 ; i< len ;i++){
				results[i] = invokeListener(list.get(i), methodName, clazz, object);
			}
			return results;
		}
		return null ;
	}
	/**
	 * 
	 * 功能描述: <p> 调用监听器对象<br/>
	 *   </p> 
	 * @param list 监听器对象列表
	 * @param methodName 调用方法名称
	 * @param clazz 参数类型序列
	 * @param object 参数序列
	 * @return boolean 是否处理成功
	 */
	public static boolean invokeListenerReturnBoolean(List<? extends IListener> list,String methodName,Class[] clazz,Object... object){
		Object[] results = invokeListener(list, methodName, clazz, object);
		if(results != null && results.length > 0){
			for(Object result : results){
				if(result != null && result instanceof Boolean){
					boolean r = ((Boolean)result).booleanValue();
					if(!r){
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * 
	 * 功能描述: <p> 调用监听器对象<br/>
	 * @param listener 监听器对象
	 * @param methodName 调用方法名称
	 * @param clazz 参数类型序列
	 * @param object 参数序列
	 * @return Object 调用方法的结果
	 */
	public static Object invokeListener(IListener listener,String methodName,Class[] clazz,Object... object){
		// Unlike the Connection overload, the parameter types come from the caller, so null
		// arguments and supertype parameters work, and no connection is prepended.
		boolean throwException = listener.throwException(methodName); //是否抛出异常
		try {
			Method method =  listener.getClass().getMethod(methodName, clazz);
			boolean async = listener.isAsyncInvoke(methodName);
			if(!async){
				return method.invoke(listener, object);
			}else{
				Object[] obj = new Object[object.length];
				if(object != null){
					for(int i = 0 ; i < object.length ; i++){
						// Any Connection argument is nulled for asynchronous calls, since the task
						// runs on another thread.
						if(object[i] instanceof Connection){ //异步调用不支持传入数据库连接
							obj[i] = null;
						}else{
							obj[i] = object[i];
						}
					}
				}
				ListenTask task = new ListenTask(listener,method,ActionHelperAuditor.getInstance().getActionHelper(),obj);
				ThreadFactory.getInstance().execute(task);
			}
		} catch (Exception e) {
			if(throwException){
				throw new PlatformException("调用事件监听方法出错!" + e.getMessage(),e);
			}else{
				e.printStackTrace();
				Logger.getLogger(ListenHelper.class).error(StringUtils.joint("调用事件监听方法[",listener.getClass().getName()," -> ",methodName,"]出错! ",e.getMessage()));
			}
		}
		return null;
	}
}
