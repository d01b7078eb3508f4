package com.fenrito.platform.wordreport.engine.manager;

/**
 * 脚本结果处理接口 <br />
 * 可以通过实现此接口将脚本产生的结果存储到指定的位置(如数据库存储，文件存储等)
 */
public interface IScriptResutProcessor {
	/**
	 * @description	处理结果数据集
	 * @param result
	 * @return void
	 */
	public void processResult(Object result);
}
