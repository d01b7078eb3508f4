package com.fenrito.platform.mvc;

/**
 * Ajax服务数据检查器
 */
public interface IAjaxChecker {
	
	/**
	 * 返回数据检查结果<br/>
	 * @param userName 检查项名称
	 * @param tips 提示信息
	 * @return true,表示检查通过
	 */
	public boolean check(String userName,String tips);
	
	/**
	 * 检查结果返回的消息
	 * @param userName 检查项名称
	 * @param tips 提示信息
	 * @return 消息
	 */
	public String getMsg(String userName,String tips);
}
