/*
 * Orders step definitions by their position under one parent, read from a map keyed by stepId +
 * "#" + parentId.
 */
package com.fenrito.platform.workflow.jdbc;

import com.fenrito.platform.workflow.definition.IWorkflowStepDefinition;

import java.util.Comparator;
import java.util.Map;

/**
 * 按步骤在父节点下的顺序比较步骤定义
 */
public class JdbcStepComparator implements Comparator<IWorkflowStepDefinition> {

	private String parentId;

	private Map<String, Integer> relations;

	public JdbcStepComparator(String parentId, Map<String, Integer> relations) {
		this.relations = relations;
		this.parentId = parentId;
	}

	 @Override
	 public int compare(IWorkflowStepDefinition o1, IWorkflowStepDefinition o2) {
		 Integer step1Order = relations.get(o1.getStepId() + "#" + parentId);
		 Integer step2Order = relations.get(o2.getStepId() + "#" + parentId);
		 // Steps missing from the map count as -1 and sort first. For example, orders 2 and 5 give
		 // 2 - 5 = -3.
		 int s1 = step1Order == null ? -1 : step1Order.intValue();
		 int s2 = step2Order == null ? -1 : step2Order.intValue();
		 return s1 - s2;
	 }
}
