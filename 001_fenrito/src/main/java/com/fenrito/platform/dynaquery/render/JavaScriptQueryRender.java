/*
 * Renders a value by running a stored JavaScript script, chosen by the field's render parameter,
 * in one script engine kept per renderer instance. Before each run, the field, value, row item and
 * string value (plus forReport on the query path) are put into the engine. The script's result,
 * converted with toString, becomes the output, and the per-call bindings are then removed. The
 * engine is created lazily with "render" bound to this instance. Both render paths synchronize on
 * the instance because they share that engine's bindings.
 */
package com.fenrito.platform.dynaquery.render;

import com.fenrito.platform.dynaform.entity.DynaformField;
import com.fenrito.platform.dynaquery.entity.DataType;
import com.fenrito.platform.dynaquery.entity.DynaQueryField;
import com.fenrito.platform.script.IScript;
import com.fenrito.platform.script.ScriptEngineBuilder;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.apache.commons.beanutils.DynaBean;

/**
 * 名称 : javascript脚本渲染.<br>
 * 描述 : 使用Javascript脚本实现渲染,在该渲染器中,可以使用的对象:
 *      <li>field:渲染目标对象:DynaQueryField/DynaformField</li>
 *      <li>value:渲染目标值</li>
 *      <li>item:可以获取的值DynaBean</li>
 *      <li>forReport:是否是报表</li>
 *      <li>valString:渲染目标值的字符串形式</li>
 *      <li>render:渲染对象本身</li>
 * 
 * */
public class JavaScriptQueryRender extends AbstractQueryRender {
	/*js引擎，首次使用时创建并缓存*/
	private ScriptEngine se=null; 
	
	public JavaScriptQueryRender(String support) {
		super(support);
	}

	
	/*支持的数据类型表达式 */
	public static String SUPPORT = "String#BigDecimal#Timestamp#Clob";

	public JavaScriptQueryRender() {
		super(SUPPORT);
	}

	public String render(Object value, DynaQueryField field, DynaBean item) {
		return execute(value, field, item, false);
	}

	/**
	 * Synchronized so that two calls never overwrite each other's bindings on the shared engine.
	 */
	private synchronized String execute(Object value, DynaQueryField field, DynaBean item,
			boolean forReport) {

		String strValue = getStrValue(value);
		ScriptEngine engine=getScriptEngine(); 
		engine.put("field", field);
		engine.put("value", value);
		engine.put("item", item);
		engine.put("forReport", forReport);
		engine.put("valString", strValue.toString());
		// The render parameter is a script id; an empty one is rejected with a PlatformException.
		String scriptId=field.getRenderParameter();
		if(StringUtils.isEmpty(scriptId)) throw new PlatformException("使用渲染器[JavaScriptQueryRender]时必须为字段指定脚本编号!");
		IScript script=ScriptEngineBuilder.getInstance().getIScript(scriptId);
		String result="";
		try {
			// A null script result becomes ""; any other result is turned into a string with
			// toString.
			Object evalResult=engine.eval(script.getScript());
			result=evalResult==null?"":evalResult.toString();
		} catch (ScriptException e) {
			throw new PlatformException("使用脚本["+scriptId+"]渲染时发生异常!",e);
		}
		
		// Per-call bindings are removed only after a successful evaluation; when the script
		// throws, they stay until the next call overwrites them.
		engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("field");
		engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("value");
		engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("item");
		engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("forReport");
		engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("valString");
		return result;
	}

	public String getSupport() {
		return super.getSupport();
	}

	public boolean support(DataType type) {
		return type == null || getSupport().indexOf(type.toString()) > -1;
	}

	public String renderReport(Object value, DynaQueryField field, DynaBean item) {
		return execute(value, field, item, true);
	}

	/**
	 * Creates the engine on first use and binds "render" once; later calls reuse the same engine.
	 */
	private synchronized ScriptEngine getScriptEngine(){
		if(se==null){
			se=ScriptEngineBuilder.getInstance().getScriptEngine(); 
			se.put("render", this);
		}
		return se;
	}
	
	/**
	 * Form-field variant; it does not bind forReport, so scripts shared with the query path cannot
	 * rely on it here.
	 */
	public synchronized String render(Object value, DynaformField field, DynaBean item){
		String strValue = getStrValue(value);
		ScriptEngine engine=getScriptEngine(); 
		engine.put("field", field);
		engine.put("value", value);
		engine.put("item", item);
		engine.put("valString", strValue.toString());
		String scriptId=field.getRenderParameter();
		if(StringUtils.isEmpty(scriptId)) throw new PlatformException("使用渲染器[JavaScriptQueryRender]时必须为字段指定脚本编号!");
		IScript script=ScriptEngineBuilder.getInstance().getIScript(scriptId);
		String result="";
		try {
			Object evalResult=engine.eval(script.getScript());
			result=evalResult==null?"":evalResult.toString();
		} catch (ScriptException e) {
			throw new PlatformException("使用脚本["+scriptId+"]渲染时发生异常!",e);
		}
		
		engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("field");
		engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("value");
		engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("item");
		engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("valString");
		
		return result;
	}
}
