package com.fenrito.platform.mvc;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.commons.beanutils.DynaBean;

/**
 * 
 * subList控件监听器
 *
 */
public abstract class ISublistListener {

	/**
	 * 保存数据之前事件
	 * @param conn 连接
	 * @param list js传入的数据(新增，删除，更新)的数组
	 */
	public void onBeforeSave(Connection conn,JSONArray list){}
	
	/**
	 * 保存数据之后事件
	 * @param conn 连接
	 * @param data 返回的数据
	 */
	public void onAfterSave(Connection conn,List<Map<String,Object>> data){}
	
	/**
	 * 插入数据之前事件
	 * @param conn 连接
	 * @param list js传入的新增数据
	 */
	public void onBeforeInsert(Connection conn,JSONArray list){}
	
	/**
	 * 插入数据之后事件
	 * @param conn 连接
	 * @param list  新增数据
	 */
	public void onAfterInsert(Connection conn,List<Map<String,Object>> list){}
	
	/**
	 * 修改数据之前事件
	 * @param conn 连接
	 * @param list js传入的要修改的数据
	 */
	public void onBeforeUpdate(Connection conn,JSONArray list){}
	
	/**
	 * 修改数据之后事件
	 * @param conn 连接
	 * @param list  修改后的数据
	 */
	public void onAfterUpdate(Connection conn,List<Map<String,Object>> list){}
	
	/**
	 * 删除数据之前事件
	 * @param conn 连接
	 * @param list js传入的要删除的数据
	 */
	public void onBeforeDelete(Connection conn,JSONArray list){}
	
	/**
	 * 删除数据之后事件
	 * @param conn 连接
	 * @param list  删除前的数据
	 */
	public void onAfterDelete(Connection conn,List<DynaBean> list){}
	
	

}
