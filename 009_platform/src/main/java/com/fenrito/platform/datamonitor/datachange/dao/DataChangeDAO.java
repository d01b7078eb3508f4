package com.fenrito.platform.datamonitor.datachange.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;
import com.fenrito.platform.datamonitor.datachange.exception.DataChangeException;

import java.util.List;
import java.util.Map;

/**
 * 数据变动监控
 */
@AutoLoadDAO
public interface DataChangeDAO extends BaseDAO {

	/**
	 * @功能：查询数据监控列表
	 * @param param
	 * @return
	 * @throws DataChangeException
	 */
	List<Map<String, Object>> queryDataChanges(Map<String, Object> param)
			throws DataChangeException;

	/**
	 * @功能：获取数据监控详细信息
	 * @param param
	 * @return
	 * @throws DataChangeException
	 */
	Map<String, Object> getDataChangeById(Map<String, Object> param) throws DataChangeException;

	/**
	 * @功能：新增数据监控
	 * @param statMap
	 * @return
	 * @throws DataChangeException
	 */
	int addDataChange(Map<String, Object> statMap) throws DataChangeException;

	/**
	 * @功能：批量新增数据监控
	 * @param dataChanges 要入库的数据
	 * @return
	 * @throws DataChangeException
	 */
	int addDataChangeBatch(List<Map<String, Object>> dataChanges) throws DataChangeException;
	
	/**
	 * @功能：修改数据监控
	 * @param statMap
	 * @return
	 * @throws DataChangeException
	 */
	int updateDataChange(Map<String, Object> statMap) throws DataChangeException;
	
	/**
	 * @功能：删除数据监控
	 * @param statMap
	 * @return
	 * @throws DataChangeException
	 */
	int deleteDataChange(Map<String, Object> statMap) throws DataChangeException;

	/**
	 * 
	 * @功能：获取监控数据库表
	 * @param param 查询条件
	 * @return
	 * @throws DataChangeException
	 */
	List<Map<String, Object>> getMonitoredTables(Map<String, Object> param) throws DataChangeException;

	/**
	 * Takes no parameters, so every row the mapping selects comes back in one list.
	 */
	List<Map<String, Object>> queryJkdxRows() throws DataChangeException;

	/**
	 * DataChangeTimer calls this once per nightly run through Toolkit.batchInsert. Each map
	 * carries JLBH, JLRQ, DQSL, the BC* change counts and the CJR/XGR/CJSJ/XGSJ/ORGID fields.
	 */
	int addJkdxRecordBatch(List<Map<String, Object>> addJkdxRecordBatch) throws DataChangeException;

	List<Map<String, Object>> queryJkdxRecords(Map<String, Object> param) throws DataChangeException;

	/**
	 * DataChangeTimer calls this once per nightly run, after the record batch has been inserted.
	 * It has no arguments, so the mapping alone decides which rows change.
	 */
	int modifyMonitorTimes() throws DataChangeException;

	/**
	 * @功能：系统数据变动排序
	 * @param statMap
	 * @return
	 */
	List<Map<String, Object>> querySysChange(Map<String, Object> statMap) throws DataChangeException;

	/**
	 * @功能：监控对象数据变动排名
	 * @param statMap
	 * @return
	 */
	List<Map<String, Object>> queryTopChange(Map<String, Object> statMap) throws DataChangeException;

	/**
	 * @功能：某系统的所有监控对象数据变动
	 * @param statMap
	 * @return
	 */
	List<Map<String, Object>> queryDataChanging(Map<String, Object> statMap) throws DataChangeException;

	/**
	 * 
	 * @功能：根据系统，修改监控对象字段：ZT
	 * @param param
	 * @return
	 */
	int updateZtBySystem(Map<String, Object> param);

	/**
	 * Unlike updateZtBySystem, this one declares DataChangeException.
	 */
	int deleteMonitorData(Map<String, Object> param) throws DataChangeException;

	/**
	 * 获取数据变化量
	 * @param param 查询参数
	 */
	List<Map<String, Object>> findDataChangeCount(Map<String, Object> param);

	/**
	 * 查询监控对象
	 * @param subjectParam
	 * @return
	 */
	List<Map<String, Object>> findMonitoredObj(Map<String, Object> subjectParam);

	
	/**
	 * 获取上次监控时的时间名称
	 */
	List<Map<String, Object>> findTimeName();
	
	/**
	 * 插入上次监控时间名称
	 */
	int addTimeName(Map<String, Object> param);

}
