/*
 * Contract for tree data providers: builds nodes from the request parameters.
 */
package com.fenrito.platform.common.component.tree.service;

import java.util.List;
import java.util.Map;

public interface ITree<E>
{
	/**
	 * 获取树数据
	 * @return 树节点集合
	 */
	List<E> getTreeData(Map<String, Object> data) throws Exception;
	
}
