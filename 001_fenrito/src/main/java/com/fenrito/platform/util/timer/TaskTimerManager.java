/*
 * Creates a new ITaskDescriptor on each call from the class name held in configuration, falling
 * back to DefaultTaskDescriptor when none is configured.
 */
package com.fenrito.platform.util.timer;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.Constants;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.Configuration;

/**
 * 任务计时管理：按配置（plaform.taskTime.taskDescriptor，缺省DefaultTaskDescriptor）生成任务描述符
 */
public final class TaskTimerManager {

	private TaskTimerManager() {
	}

	/**
	 * 生成一个新的任务描述符
	 */
	public static ITaskDescriptor getTaskDescriptor() {
		String className = Configuration.getProperty(Constants.TASK_DESCRIPTOR, DefaultTaskDescriptor.class.getName());
		// The name is trimmed before loading; a null class ends in a PlatformException naming it,
		// and an object not implementing ITaskDescriptor fails with ClassCastException at the
		// cast.
		Class<?> clazz = BeanUtils.loadClass(className.trim());
		if (clazz == null) {
			throw new PlatformException("无法加载任务描述符类[" + className + "]");
		}
		return (ITaskDescriptor) BeanUtils.loadInstance(clazz);
	}
}
