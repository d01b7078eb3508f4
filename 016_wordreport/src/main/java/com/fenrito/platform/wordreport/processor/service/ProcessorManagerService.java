/*
 * Keeps a single shared registry of content processors and answers lookups against it. Callers get
 * the instance through getInstances, fill it with initInnerProcessor or addProcessors, and then
 * read it with getProcessor, getAllProcessors or getProcessorsMap. All of these work on the same
 * processors set. Nothing is registered until one of the add methods runs, so lookups made before
 * that find nothing.
 */
package com.fenrito.platform.wordreport.processor.service;

import com.fenrito.platform.wordreport.engine.processor.IContentProcessor;
import com.fenrito.platform.wordreport.engine.processor.chart.echarts.EchartsProcessor;
import com.fenrito.platform.wordreport.engine.processor.filed.DefaultFieldProcessor;
import com.fenrito.platform.wordreport.engine.processor.table.cellconfig.CellConfigTableProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/** 
 * @ClassName: ProcessorManagerService 
 * @Description: 内容处理器管理服务
 */
@SuppressWarnings("serial")
public class ProcessorManagerService {

	// 模板内容useProcessor标签处理器服务实例
	private Set<IContentProcessor> processors = new HashSet<IContentProcessor>();

	/**
	 * Declared volatile so that under the double-checked locking in getInstances, a thread that
	 * sees a non-null reference also sees a fully constructed instance.
	 */
	private static volatile ProcessorManagerService service;

	private ProcessorManagerService() {

	}

	/**
	 * 使用双重校验锁定，保证线程安全
	 */
	public static ProcessorManagerService getInstances() {
		// The unlocked first check lets calls after creation skip the lock. The second check, made
		// inside the lock, stops two racing threads from each creating an instance.
		if (null == service) {
			synchronized (ProcessorManagerService.class) {
				if (null == service) {
					service = new ProcessorManagerService();
				}
				return service;
			}
		} else {
			return service;
		}

	}

	/**
	 * 初始化内置的处理器
	 */
	public void initInnerProcessor() {

		// Each call builds new instances of the three built-in processors. Whether a repeated call
		// adds duplicates depends on how those classes implement equals and hashCode.
		IContentProcessor cellConfig = new CellConfigTableProcessor();
		addProcessors(cellConfig);

		IContentProcessor echarts = new EchartsProcessor();
		addProcessors(echarts);

		IContentProcessor defaultFiled = new DefaultFieldProcessor();
		addProcessors(defaultFiled);

	}

	/**
	 * 获取系统中所有的处理器
	 */
	public Set<IContentProcessor> getAllProcessors() {
		// Returns the live set, not a copy, so anything a caller adds or removes changes the
		// registry itself.
		return processors;
	}

	/**
	 * 根据处理器别名获取处理器
	 * @param alias 别名
	 */
	public IContentProcessor getProcessor(String alias) {
		if (StringUtils.isEmpty(alias)) {
			return null;
		}
		IContentProcessor processor = null;
		// Linear scan that returns the first processor whose alias equals the argument, and null
		// when none does. HashSet order is unspecified, so if two processors share an alias, which
		// one comes back is not fixed.
		for (IContentProcessor contentProcessor : processors) {
			if (null != contentProcessor && alias.equals(contentProcessor.getAlias())) {
				processor = contentProcessor;
				break;
			} else {
				continue;
			}
		}
		return processor;
	}

	/**
	 * 获取所有的处理器(Map 集合) 
	 */
	public List<Map<String, Object>> getProcessorsMap(String condition) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (IContentProcessor processor : processors) {
			if (StringUtils.isBlank(condition)) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("alias", processor.getAlias());
				map.put("name", processor.getName());
				map.put("className", processor.getClassName());
				map.put("explainUrl", processor.getExplainUrl());
				list.add(map);
			} else {
				// Case-sensitive substring filter on alias or name. For example, condition "ar"
				// keeps a processor with alias "bar" even when its name lacks "ar".
				if (processor.getAlias().indexOf(condition) <0 && processor.getName().indexOf(condition) < 0) {
					continue;
				}
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("alias", processor.getAlias());
				map.put("name", processor.getName());
				map.put("className", processor.getClassName());
				map.put("explainUrl", processor.getExplainUrl());
				list.add(map);
			}
		}
		return list;
	}

	/**
	 * 扩展指令处理器
	 */
	public void addProcessors(IContentProcessor processor) {
		// Adds to the same set that every lookup reads.
		processors.add(processor);
	}
}
