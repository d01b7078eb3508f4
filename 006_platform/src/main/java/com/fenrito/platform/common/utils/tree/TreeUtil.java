/*
 * Orders tree nodes held as maps breadth-first from a given root. It first groups every non-root
 * node by the string form of its pId. It then walks a queue from the root, taking each visited
 * node's group of children out of the index and queuing it.
 */
package com.fenrito.platform.common.utils.tree;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 类说明：树节点列表工具。节点为 Map，键 id 为节点编号，pId 为父节点编号。
 * </p>
 */
public final class TreeUtil {

	private TreeUtil() {
	}

	/**
	 * 从根节点 rootId 开始按广度优先顺序排列节点（同层保持原顺序），不在该根之下的节点不列出
	 *
	 * @param rootId
	 *            根节点编号
	 * @param nodes
	 *            全部节点
	 * @return 排好序的节点
	 */
	public static List<Map<String, Object>> createBreadthFirstTraversalList(String rootId,
			List<Map<String, Object>> nodes) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		if (nodes == null || rootId == null) {
			return result;
		}
		Map<String, List<Map<String, Object>>> children = new LinkedHashMap<String, List<Map<String, Object>>>();
		Map<String, Object> root = null;
		for (Map<String, Object> node : nodes) {
			// Ids are compared as strings through String.valueOf, so Integer 5 and "5" match, and
			// a missing id becomes "null".
			String id = String.valueOf(node.get("id"));
			// Only the first node whose id matches becomes the root. A later node with the same id
			// is filed under its pId like any other node.
			if (root == null && rootId.equals(id)) {
				root = node;
				continue;
			}
			String pId = String.valueOf(node.get("pId"));
			List<Map<String, Object>> list = children.get(pId);
			if (list == null) {
				list = new ArrayList<Map<String, Object>>();
				children.put(pId, list);
			}
			list.add(node);
		}
		if (root == null) {
			return result;
		}
		LinkedList<Map<String, Object>> queue = new LinkedList<Map<String, Object>>();
		queue.add(root);
		while (!queue.isEmpty()) {
			Map<String, Object> node = queue.removeFirst();
			result.add(node);
			// Using remove rather than get means each id's children are queued at most once, so a
			// cycle cannot loop forever. Example: root A with children B and C, where B has child
			// D, gives A, B, C, D.
			List<Map<String, Object>> list = children.remove(String.valueOf(node.get("id")));
			if (list != null) {
				queue.addAll(list);
			}
		}
		return result;
	}
}
