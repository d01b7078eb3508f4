/*
 * Registers cache objects by name in one static map and runs each object's reload once, on its
 * first registration.
 */
package com.fenrito.platform.util.cache;

import java.util.HashMap;
import java.util.Map;

public abstract class ACacheTemplate
{
	
	private static Map<String, ACacheTemplate> INSTANCE_MAP = new HashMap<String, ACacheTemplate>();
	
	private boolean isNotLoad = true;
	
	protected ACacheTemplate addInstance(String instanceName)
	{
		ACacheTemplate cache = INSTANCE_MAP.get(instanceName);
		if (null == cache)
		{
			INSTANCE_MAP.put(instanceName, this);
		}
		
		if (isNotLoad)
		{
			reload();
			isNotLoad = false;
		}
		// Returns the cache already registered under the name, or null when this call stored
		// itself.
		return cache;
	}
	
	protected abstract void reload();
	
}
