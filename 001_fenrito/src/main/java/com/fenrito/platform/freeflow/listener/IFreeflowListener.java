package com.fenrito.platform.freeflow.listener;

import com.fenrito.platform.util.event.listener.IListener;

import java.sql.Connection;

/**
 * 自由流监听器接口
 * @ClassName: IFreeflowListener
 * 
 */
public interface IFreeflowListener extends IListener{
	
	/**
	 * 自由流启动时触发
	 * @param connection 事件所在数据库会话连接
	 * @param event 自由流事件对象
	 */
	public void onStart(Connection connection, FreeflowEvent event);
	
	/**
	 * 自由流办结时触发
	 * @param connection 事件所在数据库会话连接
	 * @param event 自由流事件对象
	 */
	public void onFinish(Connection connection, FreeflowEvent event);
	
	/**
	 * 自由流流转时触发
	 * @param connection 事件所在数据库会话连接
	 * @param event 自由流事件对象
	 */
	public void onTransition(Connection connection, FreeflowEvent event);
}
