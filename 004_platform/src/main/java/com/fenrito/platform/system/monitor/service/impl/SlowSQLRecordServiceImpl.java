/*
 * Implements the slow-SQL service on top of SlowSQLRecordDAO. Saving inserts records one at a
 * time. Both queries add a default descending sort when the caller gave none, start paging, run
 * the DAO query and wrap the rows in a PlatformPageInfo. Any exception is logged and rethrown as
 * MonitorException, with the input included in its message.
 */
package com.fenrito.platform.system.monitor.service.impl;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.system.monitor.dao.SlowSQLRecordDAO;
import com.fenrito.platform.system.monitor.exception.MonitorException;
import com.fenrito.platform.system.monitor.service.ISlowSQLRecordService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 概要：执行慢的SQL服务实现类<br>
 */
@Service("SlowSQLRecordServiceImpl")
public class SlowSQLRecordServiceImpl extends BaseService implements ISlowSQLRecordService {

	@Autowired
	private SlowSQLRecordDAO sqlRecordDAO;
	
	/**
	 * If one record fails, the records before it have already been passed to the DAO. A null list
	 * fails at iterator() and is also reported as MonitorException.
	 */
	@Override
	public void addSlowSQLRecord(List<Map<String, Object>> sqlRecords) throws MonitorException {
		try{
			Iterator<Map<String, Object>> recordsIterator=sqlRecords.iterator();
			while(recordsIterator.hasNext())
			{
				Map<String, Object> record=recordsIterator.next();
				sqlRecordDAO.addSlowSQLRecord( record);
			}
		}catch (Exception e) {
			LoggerUtil.error(SlowSQLRecordServiceImpl.class, "添加执行的慢的SQL信息异常 {}", sqlRecords, e);
			throw new MonitorException("添加执行的慢的SQL信息异常:"+sqlRecords, e);
		}
		
	}

	@Override
	public PageInfo<Map<String, Object>> findSlowSQLRecord(Map<String, Object> sqlRecordMap, int pageNum, int pageSize)
			throws MonitorException {
		try{
			DataHelper.startPage(pageNum, pageSize);
			// If the order value is some other List type, this cast throws ClassCastException,
			// which is rethrown as MonitorException.
			ArrayList<Map<String,Object>> orderList=(ArrayList<Map<String,Object>>)sqlRecordMap.get("order");
			// A missing or empty order becomes a single entry sorting by ZXSC descending; for
			// example {pageNum=1} gains order=[{field=ZXSC, direction=DESC}]. It is written back
			// into the caller's map, so the DAO query receives it.
			if(CollectionUtils.isEmpty(orderList))
			{
				orderList=new ArrayList<Map<String,Object>>();
				HashMap<String,Object> item=new HashMap<String,Object>();
				item.put("field","ZXSC");
				item.put("direction","DESC");
				orderList.add(item);
				sqlRecordMap.put("order", orderList);
			}
			List<Map<String, Object>> lstRecords=sqlRecordDAO.findSlowSQLRecord(sqlRecordMap);
			// The rows are wrapped together with the date pattern string.
			return new PlatformPageInfo<>(lstRecords,"yyyy-MM-dd HH:mm:ss");
		}catch (Exception ex) {
			LoggerUtil.error(getClass(), "查询慢SQL记录异常："+sqlRecordMap , ex);
			throw new MonitorException("查询慢SQL记录异常："+sqlRecordMap, ex);
		}
	}

	@Override
	public PageInfo<Map<String, Object>> findSlowSQLGroup(Map<String, Object> sqlRecordMap, int pageNum, int pageSize)
			throws MonitorException {
		try{
			ArrayList<Map<String,Object>> orderList=(ArrayList<Map<String,Object>>)sqlRecordMap.get("order");
			//未指定排序时默认按ZDSC降序
			if(CollectionUtils.isEmpty(orderList))
			{
				orderList=new ArrayList<Map<String,Object>>();
				HashMap<String,Object> item=new HashMap<String,Object>();
				item.put("field","ZDSC");
				item.put("direction","DESC");
				orderList.add(item);
				// Writing the default back into the caller's map is what lets the DAO query see
				// it.
				sqlRecordMap.put("order", orderList);
			}
			// Paging starts only after the order is prepared, directly before the DAO call, with
			// nothing else run in between.
			DataHelper.startPage(pageNum, pageSize);
			PageInfo<Map<String, Object>> objPageInfo=null;

			List<Map<String, Object>> lstRecords=sqlRecordDAO.findSlowSQLGroup(sqlRecordMap);
			objPageInfo=new PlatformPageInfo<>(lstRecords,"yyyy-MM-dd HH:mm:ss");
			return objPageInfo;
		}catch (Exception ex) {
			LoggerUtil.error(getClass(), "查询执行慢SQL的信息分组异常："+sqlRecordMap , ex);
			throw new MonitorException("查询执行慢SQL的信息分组异常："+sqlRecordMap, ex);
		}
	}

}
