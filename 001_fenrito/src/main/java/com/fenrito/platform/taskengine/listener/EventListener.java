/*
 * Builds a static list of IGenerateData instances from the comma-separated class names in the
 * task.events setting, then calls start on each; main only runs startListener.
 */
package com.fenrito.platform.taskengine.listener;

import com.fenrito.platform.taskengine.interfaces.IGenerateData;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.resources.Configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件监听器
 */
public class EventListener {
	/**
	 * 事件集合
	 */
	private static final List<IGenerateData> EVENTS = new ArrayList<IGenerateData>();

	/**
	 * 要装载的容器事件标识
	 */
	private static final String TASK_EVENTS = "task.events";

	/**
	 * 启动监听器
	 */
	public static void startListener() {
		loadResourse();
		for (IGenerateData task : EVENTS) {
			try {
				// A failing start is printed and the loop goes on, so later tasks still start.
				task.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 装载资源
	 */
	private static void loadResourse() {
		String events = Configuration.getProperty(TASK_EVENTS, "");
		String[] arr = events.split(",");
		for (String s : arr) {
			Object o = BeanUtils
					.loadInstance(BeanUtils.loadClass(s.trim()));
			// Classes that do not implement IGenerateData are instantiated but dropped.
			if (o instanceof IGenerateData) {
				IGenerateData task_entity = (IGenerateData) o;
				EVENTS.add(task_entity);
			}
		}
	}

	public static void main(String[] args) {
		startListener();
	}
}
