/*
 * Builds javax.script engines loaded with shared resources and with user-defined functions and
 * scripts read from two database tables, all through one lazily created instance. The constructor
 * first puts global resources into the static ScriptEngineManager's global bindings, then reload()
 * fills the script and function indexes. reload and the other synchronized methods lock the
 * instance, so a lookup cannot run while an index is being rebuilt. getScriptEngine asks the
 * manager for an engine by the configured name, adds a domain's private resources (cached in
 * bindings after their first load), and evaluates that domain's function texts into it. Scripts
 * are only stored for lookup, by ID or by reference type and ID; no method here evaluates them.
 */
package com.fenrito.platform.script;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;

/**
 * <p>
 * Description: 脚本引擎构建者
 * </p>
 */
public class ScriptEngineBuilder {

	private static final Logger log = Logger.getLogger(ScriptEngineBuilder.class);

	/** 数据域:流程 **/
	public static final String DOMAIN_WORKFLOW = "workflow";

	/** 数据域:消息 **/
	public static final String DOMAIN_ACTIVEMQ = "activemq";

	/** 数据域:业务 **/
	public static final String DOMAIN_BUSINESS = "business";
	
	/** 数据域:全局 **/
	public static final String DOMAIN_GLOBAL = "global";

	/** 关联类型和引用ID连接符 **/
	public static final String SPLIT_CHAR = "#";

	/** 脚本引擎构建者，为减少资源开销，使用单例模型 **/
	private static ScriptEngineBuilder SCRIPT_BUILDER = null;

	/** 脚本引擎管理者，用户生成脚本引擎，并且维护Key-Value绑定 **/
	private static final ScriptEngineManager SCRIPT_ENGINE_MANAGER = new ScriptEngineManager();

	/** 数据域私有资源池 **/
	private Map<String, HashMap<String, Object>> bindings = new HashMap<String, HashMap<String, Object>>();

	/** 脚本集合 **/
	private Map<String, IScript> scripts = new HashMap<String, IScript>();
	
	/** 脚本集合,关联类型#引用ID --> IScript **/
	private Map<String, IScript> scriptsByRef = new HashMap<String, IScript>();
	
	/** 函数集合 **/
	private Map<String, IFunction> functions = new HashMap<String, IFunction>();
	
	/** 函数集合,函数名 --> IFunction **/
	private Map<String, IFunction> functionsByName = new HashMap<String, IFunction>();
	
	/** 函数集合,数据域 --> List函数 **/
	private Map<String, List<IFunction>> functionsByDomain = new HashMap<String, List<IFunction>>();

	/**
	 * Global resources must be in the manager before any engine is handed out, so they load before
	 * the indexes. The constructor runs from getInstance under the class lock.
	 */
	private ScriptEngineBuilder() {
		// 加载ScriptEngine资源
		this.loadGlobalResources();
		// 重新加载脚本内容
		this.reload();
	}
	
	/**
	 * 重新加载脚本引擎资源
	 */
	public synchronized void reload() {
		// Scripts and functions are rebuilt one after the other. The per-domain cache in bindings
		// and the manager's global bindings are not reloaded here.
		this.reloadScripts();
		this.reloadFunctions();
	}
	
	/**
	 * 重新加载脚本引擎自定义函数
	 */
	public synchronized void reloadFunctions() {
		// All three function indexes are cleared before the query, so a function deleted from the
		// table disappears. The instance lock keeps getScriptEngine from reading the maps while
		// they are empty.
		this.functions.clear();
		this.functionsByName.clear();
		this.functionsByDomain.clear();
		List<IFunction> functionList = this.loadFunctions();
		if(functionList != null && functionList.size() > 0) {
			for(IFunction function:functionList) {
				// On a duplicate ID or name, the later row replaces the earlier one in that index,
				// while functionsByDomain keeps both. For example, two rows named f in domain
				// global are both evaluated.
				this.functions.put(function.getFunctionId(), function); // 函数ID索引
				this.functionsByName.put(function.getFunctionName(), function); // 函数名索引
				
				// Rows arrive ordered by HSZYY, then PXH, so each domain list stays in PXH order.
				String domain = function.getDomain();
				if(this.functionsByDomain.containsKey(domain)) {
					this.functionsByDomain.get(domain).add(function);
				} else {
					List<IFunction> funs = new ArrayList<IFunction>();
					funs.add(function);
					this.functionsByDomain.put(domain, funs);
				}
			}
		}
	}
	
	/**
	 * 重新加载脚本引擎脚本内容
	 */
	public synchronized void reloadScripts() {
		// The script indexes are cleared before the new rows are read, so a script removed from
		// the table is no longer found.
		this.scripts.clear();
		this.scriptsByRef.clear();
		List<IScript> scriptList = this.loadScripts();
		if(scriptList != null && scriptList.size() > 0) {
			for(IScript script : scriptList) {
				this.scripts.put(script.getScriptId(), script);
				// The reference key is refType + "#" + refId. String concatenation turns a null
				// part into the text null, so a row without YYBH is stored under a key such as
				// form#null. A later row with the same pair replaces an earlier one.
				this.scriptsByRef.put(script.getRefType() + SPLIT_CHAR + script.getRefId(), script);
			}
		}
	}
	
	/**
	 * 单例模型
	 * 
	 * @return
	 */
	public static synchronized ScriptEngineBuilder getInstance() {
		// If the constructor throws, SCRIPT_BUILDER stays null, so the next call tries again.
		if (SCRIPT_BUILDER == null) {
			SCRIPT_BUILDER = new ScriptEngineBuilder();
		}
		return SCRIPT_BUILDER;
	}

	/**
	 * 加载全局资源
	 */
	private void loadGlobalResources() {
		// 加载脚本引擎的通用资源
		// 或者自定义的资源
		List<IResourceLoader> loaders = new ArrayList<IResourceLoader>();
		// 加载程序内置全局资源加载程序
		loaders.add(new GlobalResourceLoader());
		
		// 加载用户自定义的脚本引擎公共资源加载程序
		String sLoaders = Configuration.getProperty("platform.script.global.loader", null);
		// Configured loaders come after the built-in GlobalResourceLoader, so they can replace its
		// keys only when their override() returns true.
		loaders.addAll(parseLoader(sLoaders));
		
		if(loaders.size() > 0) {
			for (IResourceLoader loader : loaders) {
				try {
					Map<String, Object> ress = loader.load(null);
					boolean override = loader.override();
					if (ress != null && ress.size() > 0) {
						for (String key : ress.keySet()) {
							// A key is set by the first loader that supplies it, unless a later
							// loader returns override() true. For example, if two loaders both
							// give the key db and the second has no override, the first value
							// stays.
							if (!SCRIPT_ENGINE_MANAGER.getBindings().containsKey(key)) {
								SCRIPT_ENGINE_MANAGER.put(key, ress.get(key));
							} else {
								// 是否覆写公共资源
								if (override) {
									SCRIPT_ENGINE_MANAGER.put(key, ress.get(key));
								}
							}
						}
					}
					log.info("使用脚本引擎公共资源加载程序[" + loader.getClass().getName() + "]加载完成...");
				} catch(Exception e) {
					// A loader that throws is logged, and the remaining loaders still run.
					log.error("使用脚本引擎公共资源加载程序[" + loader.getClass().getName() + "]加载时发生异常：" + e.getMessage(), e);
				}
			}
		}

	}

	/**
	 * 解析配置的脚本引擎资源加载程序
	 * 
	 * @param sLoaders
	 * @return
	 */
	private static List<IResourceLoader> parseLoader(String sLoaders) {
		// Returns an empty list, never null, for an empty setting. Each comma-separated entry is
		// trimmed and loaded as a class name, so "a.B, c.D" yields two loaders.
		List<IResourceLoader> loaders = new ArrayList<IResourceLoader>();
		if(!StringUtils.isEmpty(sLoaders)) {
			String[] sls = sLoaders.split("[,]");
			if(sls != null && sls.length > 0) {
				for(String s:sls) {
					if(!StringUtils.isEmpty(s)) {
						try {
							// Each failure below (no class, no instance, wrong type) is thrown
							// only to reach the catch. The catch logs it and moves on to the next
							// entry, so one bad name does not drop the others.
							Class c = BeanUtils.loadClass(s.trim());
							if(c == null) {
								throw new PlatformException("无法加载指定的公共脚本资源加载程序[" + s + "]");
							} else {
								Object o = BeanUtils.loadInstance(c);
								if(o == null) {
									throw new PlatformException("无法实例化指定的公共脚本资源加载程序[" + s + "]");
								} else {
									if(! (o instanceof IResourceLoader)) {
										throw new PlatformException("指定的公共脚本资源加载程序[" + s + "]并没有实现IResourceLoader接口");
									} else {
										loaders.add((IResourceLoader)o);
									}
								}
							}
						} catch(Exception e) {
							log.error("实例化公共脚本资源加载程序时发生异常：" + e.getMessage(), e);
						}
					}
				}
			}
		}
		return loaders;
	}

	/**
	 * 从配置中读取脚本引擎类型，然后加载对应的脚本引擎，并往脚本引擎里置入公共的对象类型
	 * 
	 * @return
	 */
	public ScriptEngine getScriptEngine() {
		return this.getScriptEngine(null);
	}

	/**
	 * 从配置中读取脚本引擎类型，然后加载对应的脚本引擎，并往脚本引擎里置入公共的对象类型
	 * 
	 * @param domain
	 *            数据域
	 * @return
	 */
	public synchronized ScriptEngine getScriptEngine(String domain) {
		// The engine name is read again on every call, with javascript as the default. A name the
		// manager cannot resolve ends with PlatformException.
		String engineName = Configuration.getProperty("platform.script.engine.name", "javascript");
		ScriptEngine engine = SCRIPT_ENGINE_MANAGER.getEngineByName(engineName);
		if (engine == null)
			throw new PlatformException("无法加载制定的脚本引擎[" + engineName + "]");

		// Without a domain, the engine gets only the manager's global bindings and the functions
		// of domain global. Functions of domain global are evaluated only on this path, not for a
		// named domain.
		if (StringUtils.isEmpty(domain)) {
			// 加载全局函数
			if(this.functionsByDomain.containsKey(DOMAIN_GLOBAL)) {
				List<IFunction> funs = this.functionsByDomain.get(DOMAIN_GLOBAL);
				this.initEngine(engine, funs);
			}
			
			return engine;
		}

		// A domain's resources are loaded once, on the first request for that domain, from setting
		// platform.script.domain.<domain>. The map is cached even when empty, so later calls skip
		// the loaders and copy the cached map into each new engine.
		if (!bindings.containsKey(domain)) {
			HashMap<String, Object> binding = new HashMap<String, Object>();

			// 首次使用该数据域时加载其私有资源，这些资源不是公用的，只供该数据域使用
			String sLoaders = Configuration.getProperty("platform.script.domain."+domain, null);
			List<IResourceLoader> loaders = parseLoader(sLoaders);
			if(loaders != null && loaders.size() > 0) {
				for (IResourceLoader loader : loaders) {
					try {
						Map<String, Object> ress = loader.load(null);
						boolean override = loader.override();
						if (ress != null && ress.size() > 0) {
							for (String key : ress.keySet()) {
								// Same precedence as the global load, but kept per domain. The
								// keys go into the engine's own scope, so a domain key with the
								// same name as a global resource hides that resource in this
								// engine.
								if (!binding.containsKey(key)) {
									binding.put(key, ress.get(key));
								} else {
									// 是否覆写公共资源
									if (override) {
										binding.put(key, ress.get(key));
									}
								}
							}
						}
						log.info("使用加载程序[" + loader.getClass().getName() + "]为domain["+domain+"]加载完成...");
					} catch(Exception e) {
						log.error("使用加载程序[" + loader.getClass().getName() + "]为domain["+domain+"]加载时发生异常：" + e.getMessage(), e);
					}
				}
			}
			bindings.put(domain, binding);
			for (String key : binding.keySet()) {
				engine.put(key, binding.get(key));
			}
		} else {
			Map<String, Object> binding = bindings.get(domain);
			if(binding != null && binding.size() > 0) {
				for (String key : binding.keySet()) {
					engine.put(key, binding.get(key));
				}
			}
		}
		
		// Functions are evaluated after the resources are put, so function bodies run with those
		// names already bound.
		if(this.functionsByDomain.containsKey(domain)) {
			List<IFunction> funs = this.functionsByDomain.get(domain);
			this.initEngine(engine, funs);
		}
		
		return engine;
	}
	
	/**
	 * 初始化
	 * 
	 * @param engine
	 * @param funs
	 */
	private void initEngine(ScriptEngine engine,List<IFunction> funs) {
		// Runs on every getScriptEngine call, so each engine re-evaluates all function texts of
		// its domain. A null or empty list leaves the engine unchanged.
		if(engine == null) return;
		if(funs != null && funs.size() > 0) {
			for(IFunction function:funs) {
				try {
					// Functions are evaluated in PXH order, so a later definition with the same
					// name replaces an earlier one in the engine. A function that fails is logged
					// and skipped. The text is stored as the page filter escaped it (like the scripts).
					engine.eval(StringUtils.processJsonString(function.getFunction()));
				} catch(Exception e) {
					log.error("加载脚本函数时出现异常：" + e.getMessage(), e);
				}
			}
		}
	}
	
	/**
	 * 获取脚本
	 * 
	 * @param scriptId
	 *            脚本ID
	 * @return
	 */
	public synchronized IScript getIScript(String scriptId) {
		// Returns null for an unknown ID. The lock keeps the read from overlapping reloadScripts.
		return this.scripts.get(scriptId);
	}
	
	/**
	 * 获取脚本
	 * 
	 * @param refType
	 *            脚本引用对象类型
	 * @param refId
	 *            脚本引用对象ID
	 * @return
	 */
	public synchronized IScript getIScript(String refType,String refId) {
		// The key is built the same way as in reloadScripts, so getIScript(null, x) finds a row
		// whose YYLX was null.
		return this.scriptsByRef.get(refType + SPLIT_CHAR + refId);
	}
	
	/**
	 * 加载脚本引擎自定义函数
	 * 
	 * @return
	 */
	private List<IFunction> loadFunctions() {
		// Maps each row to an IFunction, setting valid to true only when SFYX equals the string 1.
		// Rows are not filtered on that flag here. An empty result gives an empty list.
		List<IFunction> functions = new ArrayList<IFunction>();
		
		String buffer = " SELECT HSBH,HSZYY,HSMC,ZZ,HSNR,SFYX,PXH,BZ FROM T_COMN_ZDYHSXX ORDER BY HSZYY,PXH ";
		QueryHelper helper = new QueryHelper(buffer);
		List<DynaBean> beans = new JdbcDAO().getListValue(null, helper);
		if(!BeanUtils.emptyCollection(beans)) {
			for(DynaBean bean:beans) {
				IFunction function = new IFunction();
				function.setFunctionId(BeanUtils.getString(bean, "HSBH"));
				function.setDomain(BeanUtils.getString(bean, "HSZYY"));
				function.setFunctionName(BeanUtils.getString(bean, "HSMC"));
				function.setAuthor(BeanUtils.getString(bean, "ZZ"));
				function.setFunction(BeanUtils.getString(bean, "HSNR"));
				function.setValid("1".equals(BeanUtils.getString(bean, "SFYX")));
				function.setOrder(BeanUtils.getIntValue(bean, "PXH"));
				function.setRemark(BeanUtils.getString(bean, "BZ"));
				
				functions.add(function);
			}
		}
		return functions;
	}
	
	/**
	 * 加载脚本引擎自定义脚本
	 *
	 * @return
	 */
	private List<IScript> loadScripts() {
		// Same mapping for scripts, with rows ordered by YYLX only.
		List<IScript> scripts = new ArrayList<IScript>();

		String buffer = " SELECT JBBH,YYLX,YYBH,JBZYY,JBNR,SFYX,BZ FROM T_COMN_ZDYJBXX ORDER BY YYLX ";
		QueryHelper helper = new QueryHelper(buffer);
		List<DynaBean> beans = new JdbcDAO().getListValue(null, helper);
		if(!BeanUtils.emptyCollection(beans)) {
			for(DynaBean bean:beans) {
				IScript script = new IScript();
				script.setScriptId(BeanUtils.getString(bean, "JBBH"));
				script.setRefType(BeanUtils.getString(bean, "YYLX"));
				script.setRefId(BeanUtils.getString(bean, "YYBH"));
				script.setDomain(BeanUtils.getString(bean, "JBZYY"));
				script.setScript(BeanUtils.getString(bean, "JBNR"));
				script.setValid("1".equals(BeanUtils.getString(bean, "SFYX")));
				script.setRemark(BeanUtils.getString(bean, "BZ"));
				
				scripts.add(script);
			}
		}
		return scripts;
	}

}
