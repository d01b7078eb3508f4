/*
 * Data job contract: start it, read local database business data as a raw List, and save a List.
 */
package com.fenrito.platform.taskengine.interfaces;

import java.util.List;

public interface IGenerateData {

	public void start();
	
	/**
	 * 读取本地数据库中的业务数据
	 */
	@SuppressWarnings("unchecked")
	public List accessData();
	
	/**
	 * 数据保存
	 * @param _list
	 */
	@SuppressWarnings("unchecked")
	public void preservationOfData(List _list);
	
	
}
