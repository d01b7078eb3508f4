/*
 * Holds one lazily created, process-wide cache of task descriptors keyed by type and orgId. A
 * descriptor is created, configured and loaded from the database only on the first request for its
 * key. Both methods are synchronized, so creating the cache and loading entries happen under a
 * lock.
 */
package com.fenrito.platform.util.timer;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

public class TaskDescriptorCache {
	private final Map<String, ITaskDescriptor> TASK_DESCRIPTORS = new HashMap<String, ITaskDescriptor>();
	private static TaskDescriptorCache CACHE = null;
	
	public static final synchronized TaskDescriptorCache getInstance() {
		if(CACHE == null) {
			CACHE = new TaskDescriptorCache();
		}
		return CACHE;
	}
	
	public final synchronized ITaskDescriptor getDescriptor(Connection conn, String type, String orgId) {
		// The length prefix keeps keys apart where plain joining would collide. For example, type
		// "ab" with orgId "c" gives "2:abc", while type "a" with orgId "bc" gives "1:abc". A null
		// type gives "-1:null" followed by orgId.
		String key = (type == null ? -1 : type.length()) + ":" + type + orgId;
		if(!TASK_DESCRIPTORS.containsKey(key)) {
			ITaskDescriptor descriptor = TaskTimerManager.getTaskDescriptor();
			descriptor.setTaskType(type);
			descriptor.setOrgId(orgId);
			// Only the first caller's connection is used to load a key; later calls with any
			// connection reuse the cached descriptor.
			descriptor.load(conn);
			TASK_DESCRIPTORS.put(key, descriptor);
		}
		
		return TASK_DESCRIPTORS.get(key);
	}
}
