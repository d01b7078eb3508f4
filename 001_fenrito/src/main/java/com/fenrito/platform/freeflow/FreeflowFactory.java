/*
 * Builds free-flow objects. getManager returns a new manager on each call, either from the class
 * named under the manager configuration key or the default FreeflowManager. getCache returns the
 * cache singleton. createFreeflow looks up a definition in that cache and loads it on a miss. It
 * then instantiates the definition's class, or the default Freeflow, and sets the id and
 * definition on the result.
 */
package com.fenrito.platform.freeflow;

import com.fenrito.platform.freeflow.cache.FreeflowCache;
import com.fenrito.platform.freeflow.domain.FreeflowDefinition;
import com.fenrito.platform.freeflow.engine.Freeflow;
import com.fenrito.platform.freeflow.engine.IFreeflow;
import com.fenrito.platform.freeflow.manager.FreeflowManager;
import com.fenrito.platform.freeflow.manager.IFreeflowManager;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.Configuration;

/**
 * 自由流工厂类，用于获取自由流、自由流管理、自由流缓存等相关对象
 */
public class FreeflowFactory {

	/**
	 * 获取自由流管理类
	 * @return IFreeflowManager
	 */
	public static IFreeflowManager getManager(){
		IFreeflowManager manager = null;
		// A blank or absent setting selects the default manager; a configured class that does not
		// implement IFreeflowManager fails at this cast with ClassCastException.
		String className = Configuration.getProperty(FreeflowConstants.FREEFLOW_MANAGER,null);
		if(!StringUtils.isEmpty(className)){
			manager = (IFreeflowManager) BeanUtils.loadIntstanceByClass(className);
		}else{
			manager = new FreeflowManager();
		}
		return manager;
	}
	
	/**
	 * 获取自由流缓存类
	 * @return FreeflowCache
	 */
	public static FreeflowCache getCache(){
		return FreeflowCache.getInstance();
	}
	
	/**
	 * 创建自由流对象
	 * @param freeflowDefId = 自由流定义编号
	 * @return IFreeflow
	 */
	public static IFreeflow createFreeflow(String freeflowDefId){
		IFreeflow freeflow = null;
		FreeflowDefinition freeflowDef = FreeflowCache.getInstance().getFreeflowDef(freeflowDefId);
		if(freeflowDef == null){
			// On a cache miss the cache is asked to load this id and is then queried again;
			// creation fails only when both lookups come back empty.
			FreeflowCache.getInstance().load(null, freeflowDefId);
			freeflowDef = FreeflowCache.getInstance().getFreeflowDef(freeflowDefId);
		}
		if (freeflowDef == null) {
			throw new PlatformException(StringUtils.joint("创建自由流失败，根据自由流定义Id[", freeflowDefId, "]，没有获取到定义信息！"));
		}
		Class<IFreeflow> clazz = freeflowDef.getClazz();
		if(clazz!=null){
			try{
				// Needs an accessible no-argument constructor; any reflection failure is rethrown
				// as PlatformException naming the class string.
				freeflow = clazz.newInstance();
			}catch(Exception e){
				throw new PlatformException(StringUtils.joint("创建自由流失败，根据流程实现类[", freeflowDef.getClazzStr(), "]实例化对象出错！"));
			}
		}else{
			freeflow = new Freeflow();//默认用标准自由流实现类
		}
		if(freeflow==null){
			throw new PlatformException(StringUtils.joint("创建自由流失败，无法实例化流程对象！"));
		}
		freeflow.setFreeflowDefId(freeflowDefId);
		freeflow.setFreeflowDef(freeflowDef);
		return freeflow;
	}
}
