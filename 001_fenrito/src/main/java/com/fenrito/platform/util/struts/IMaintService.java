package com.fenrito.platform.util.struts;

import com.fenrito.platform.util.exception.PlatformException;

/**
 * 
 * 维护类关联的接口
 */
public interface IMaintService {

	/**
	 * 处理方法
	 * @param values
	 * 			值列表
	 * @throws PlatformException
	 */
	public void operate(Object... values) throws PlatformException;
	
	/**
	 * 插入待实现数据
	 * @param values 插入值
	 * @throws PlatformException
	 */
	public void operateInsert(Object... values) throws PlatformException;

	/**
	 * 更新待实现数据
	 * @param values 更新值
	 * @throws PlatformException
	 */
	public void operateUpdate(Object... values) throws PlatformException;

	/**
	 * 获取待实现数据
	 * @param values 主键值
	 * @throws PlatformException
	 */
	public Object operateSelected(Object... values) throws PlatformException;

	/**
	 * 删除待实现数据
	 * @param values 主键值
	 * @throws PlatformException
	 */
	public void operateDeleted(Object... values) throws PlatformException;

	/**
	 * 插入数据
	 * 
	 * @param values 要操作的值
	 * @throws PlatformException
	 */
	public void insert(Object... values) throws PlatformException;

	/**
	 * 更新数据
	 * 
	 * @param values 要操作的值
	 * @throws PlatformException
	 */
	public void update(Object... values) throws PlatformException;

	/**
	 * 获取数据
	 * 
	 * @param values 要操作的值
	 * @throws PlatformException
	 */
	public Object selected(Object... values) throws PlatformException;

	/**
	 * 删除数据
	 * 
	 * @param values 要操作的值
	 * @throws PlatformException
	 */
	public void delete(Object... values) throws PlatformException;

}
