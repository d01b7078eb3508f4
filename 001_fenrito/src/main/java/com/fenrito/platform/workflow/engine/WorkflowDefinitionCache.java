/*
 * Keeps one loaded workflow definition per flow type in a lazily created singleton and hands out
 * cloneDefinition results rather than the cached objects. Every instance method locks the
 * singleton, so loading, reloading and removal never overlap.
 */
package com.fenrito.platform.workflow.engine;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.workflow.definition.IWorkflowDefinition;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * background:模板缓存
 */
public class WorkflowDefinitionCache implements Serializable
{

	private static final long serialVersionUID = 8859535879819686045L;

	/**
	 * Created by the first getInstance call, under the class lock.
	 */
	private static WorkflowDefinitionCache cache = null;

	private WorkflowDefinitionCache()
	{
	}

	public final static synchronized WorkflowDefinitionCache getInstance()
	{
		if (cache == null)
		{
			cache = new WorkflowDefinitionCache();
		}
		return cache;
	}

	// 缓存池
	private final Map<String, IWorkflowDefinition> WORKFLOW_DEFINITIONS = new HashMap<String, IWorkflowDefinition>();

	/**
	 * tip:根据模板ID获取模板
	 * @return 模板的副本
	 */
	public synchronized IWorkflowDefinition getWorkflowDefinition(String flowType)
	{
		// The first request for a flow type instantiates the class configured in WorkflowFactory
		// and loads it; if either step fails, nothing is cached and the next call tries again.
		if (!WORKFLOW_DEFINITIONS.containsKey(flowType))
		{
			IWorkflowDefinition definition = BeanUtils.loadInstance(WorkflowFactory.getWorkflowDefinitionClass());
			// 如果实例化失败
			if (definition == null)
			{
				throw new IllegalArgumentException("无法实例化IWorkflowDefinition的实现类[" + WorkflowFactory.getWorkflowDefinitionClass().getName() + "]");
			}
			// 初始化,放入到MAP
			definition.load(flowType);
			WORKFLOW_DEFINITIONS.put(flowType, definition);
			
		}
        return WORKFLOW_DEFINITIONS.get(flowType).cloneDefinition();// 复制一份
	}

	/**
	 * tip: 重加载各模版
	 */
	public synchronized void reload()
	{
		// Loads every cached entry again in place under the same key; flow types never requested
		// stay unloaded.
		for (String flowType : WORKFLOW_DEFINITIONS.keySet())
		{
			if (flowType != null && WORKFLOW_DEFINITIONS.get(flowType) != null)
			{
				WORKFLOW_DEFINITIONS.get(flowType).load(flowType);
			}
		}
	}

	/**
	 * tip:指定重加载流程模版
	 * @param flowType 流程模版标识 
	 */
	public synchronized IWorkflowDefinition reload(String flowType)
	{
		if (WORKFLOW_DEFINITIONS.keySet().contains(flowType))
		{
			WORKFLOW_DEFINITIONS.get(flowType).load(flowType);
			// This returns a copy of the reloaded cached instance. An unknown flowType is
			// loaded and returned as a copy.
			return WORKFLOW_DEFINITIONS.get(flowType).cloneDefinition();
		}
		// A flow type not yet cached is loaded and cached as on first use.
		return getWorkflowDefinition(flowType);
	}

	/**
	 * tip:清除指定流程模版的缓存（流程定义删除后调用），下次使用时重新加载
	 * @param flowType 流程模版标识
	 */
	public synchronized void cleanCache(String flowType)
	{
		// After removal, the next getWorkflowDefinition loads the flow type afresh; removing an
		// unknown key does nothing.
		WORKFLOW_DEFINITIONS.remove(flowType);
	}

}
