package com.fenrito.platform.datamonitor.datachange.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.datamonitor.datachange.exception.DataChangeException;

import java.util.List;
import java.util.Map;

/**
 * 数据变动监控配置-接口
 */
public interface IDataChangeService {



	/**
	 * @功能：查询数据监控列表
	 * @param pageNum
	 * @param pageSize
	 * @param searchInfo
	 * @return
	 * @throws DataChangeException
	 */
	public PageInfo<Map<String, Object>> queryDataChanges(int pageNum, int pageSize, Map<String, Object> searchInfo) throws DataChangeException;

	/**
	 * @功能：获取数据监控详细信息
	 * @param searchInfo
	 * @return
	 * @throws DataChangeException
	 */
	public Map<String, Object> getDataChangeById(Map<String, Object> searchInfo) throws DataChangeException;

	/**
	 * @功能：保存或者更新数据监控
	 * @param statMap
	 * @return
	 * @throws DataChangeException
	 */
	public int saveDataChange(Map<String, Object> statMap) throws DataChangeException;

	/**
	 * @功能：批量保存数据监控
	 * @param statMap 存放单个数据监控对象信息
	 * @return
	 * @throws DataChangeException
	 */
	public int addDataChangeBatch(Map<String, Object> statMap) throws DataChangeException;
	
	/**
	 * @功能：批量保存数据监控
	 * @param statMapList 待入库的监控信息列表
	 * @return
	 * @throws DataChangeException
	 */
	public int saveDataChangeBatch(List<Map<String, Object>> statMapList) throws DataChangeException;

	
	/**
	 * @功能：批量删除数据监控
	 * @param statMap
	 * @return
	 * @throws DataChangeException
	 */
	public int deleteDataChange(Map<String, Object> statMap) throws DataChangeException;

	/**
	 * 
	 * @功能：获取监控数据库表
	 * @param param 查询条件
	 * @return
	 * @throws DataChangeException
	 */
	public List<Map<String, Object>> getMonitoredTables(Map<String, Object> param) throws DataChangeException;

	/**
	 * 
	 * @功能：查询图表/表格显示数据
	 * @param type 统计方式
	 * @param param 查询条件
	 * @return
	 * @throws DataChangeException
	 */
	public List<Map<String, Object>> queryStatisticsData(String type, Map<String, Object> param)
			throws DataChangeException;

	/**
	 * Returns a plain list with no page arguments, so every matching row comes back at once.
	 * queryDataChanges, by contrast, wraps its result in a PageInfo.
	 */
	public List<Map<String, Object>> queryJkdxRecords(Map<String, Object> searchInfo) throws DataChangeException;

	/**
	 * 
	 * @功能：根据系统，修改监控对象字段：ZT
	 * @param param
	 * @return
	 */
	public int updateZtBySystem(Map<String, Object> param);

	/**
	 * @功能:获取总数统计
	 */
	public Map<String, Object> getTotal();

	/**
	 * 插入上次监控时间名称
	 * @param param
	 * @return
	 * @throws DataChangeException 
	 */
	public int addTimeName(Map<String, Object> param) throws DataChangeException;

}
