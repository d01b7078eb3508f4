/*
 * Supplies the extension-field manager and the shared definition cache. The manager class is read
 * from configuration, so each call builds a new manager instance.
 */
package com.fenrito.platform.extend;

import com.fenrito.platform.extend.cache.ExtendCache;
import com.fenrito.platform.extend.manager.DefaultExtendManager;
import com.fenrito.platform.extend.manager.IExtendManager;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.resources.Configuration;

public class ExtendFactory {

	public static IExtendManager getExtendManager() {
		IExtendManager em = null;
		// If the system.extend.manager property is empty or missing, the code falls back to
		// DefaultExtendManager. A class named there must implement IExtendManager, or the cast
		// fails.
		String className = Configuration.getProperty("system.extend.manager","");
		if(!StringUtils.isEmpty(className)){
			em = (IExtendManager)BeanUtils.loadIntstanceByClass(className);
		}else{
			em = new DefaultExtendManager();
		}
		return em;
	}
	
	public static ExtendCache getCache() {
		return ExtendCache.getInstance();
	}
}
