/*
 * Hands out Java script engines by name through one shared ScriptEngineManager, behind a lazily
 * created singleton; the no-argument overload asks for the javascript engine.
 */
package com.fenrito.platform.wordreport.engine.generator.script;

import com.fenrito.platform.wordreport.engine.domain.exception.EngineException;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

/**
 * 脚本引擎构建者(单例工厂)
 */
public class ScriptEngineBuilder {

	private final static ScriptEngineManager SCRIPT_ENGINE_MANAGER = new ScriptEngineManager();
	
	private static ScriptEngineBuilder SCRIPT_BUILDER = null;

	private ScriptEngineBuilder() {
	}

	/**
	 * @description 单例构建方法
	 * @return ScriptEngineBuilder
	 */
	public static ScriptEngineBuilder getInstance() {
		// The instance is made on the first call and reused by later calls.
		if (SCRIPT_BUILDER == null) {
			SCRIPT_BUILDER = new ScriptEngineBuilder();
		}
		return SCRIPT_BUILDER;
	}

	/**
	 * @description 获取默认的脚本引擎(JavaScript引擎)
	 * @return ScriptEngine
	 */
	public ScriptEngine getScriptEngine() {
		return getScriptEngine(ScriptType.JAVASCRIPT);
	}

	/**
	 * @description 根据脚本类型加载制定的脚本引擎
	 * @param type
	 * @return ScriptEngine
	 */
	public ScriptEngine getScriptEngine(ScriptType type) {
		ScriptEngine engine = SCRIPT_ENGINE_MANAGER.getEngineByName(type.getKey());
		// A null engine means no engine is registered under that name in the running JVM, so the
		// call fails with EngineException instead of returning null.
		if (engine == null) {
			throw new EngineException("无法加载制定的脚本引擎[" + type.getKey() + "]");
		}
		return engine;
	}

	/**
	 * 支持的脚本类型
	 * 
	 */
	public enum ScriptType {
		JAVASCRIPT("javascript");

		private String key;

		private ScriptType(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}
	}
}
