/*
 * Counts rows in monitored database tables and caches row totals per system and per subject. The
 * nightly doTask loads every running monitored object, decrypts its password, and counts its table
 * through a new JDBC accessor built from that object's own connection keys. From these counts it
 * derives the added, updated and deleted numbers, then writes all records in one batch and records
 * the monitoring run. The other public task methods fill the DMConstants caches or call the
 * service total, and none of them is scheduled in this class. queryTableDataCount writes into the
 * map it is given, so one object's map carries state from one count call to the next.
 */
package com.fenrito.platform.datamonitor.datachange.timertask;

import cn.hutool.core.date.DateUtil;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.DateUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.NumberUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.security.PasswordHelper;
import com.fenrito.platform.datamonitor.common.DMConstants;
import com.fenrito.platform.datamonitor.datachange.dao.DataChangeDAO;
import com.fenrito.platform.datamonitor.datachange.dao.DataDAO4JDBC;
import com.fenrito.platform.datamonitor.datachange.exception.DataChangeException;
import com.fenrito.platform.datamonitor.datachange.service.IDataChangeService;
import com.fenrito.platform.datamonitor.subject.service.ISubjectService;
import com.fenrito.platform.datamonitor.systemmanage.service.ISystemService;
import com.fenrito.platform.rms.user.mode.UserVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class DataChangeTimer implements ApplicationListener<ContextRefreshedEvent>{
	@Autowired
	private ISystemService systemService;
	@Autowired
	private DataChangeDAO dataChangeDAO;
	@Autowired
	private IDataChangeService dataChangeService;
	@Autowired
	private ISubjectService subjectService;
	
    /**
     * 该注解的方法不能含有参数
     **/
    @Scheduled(cron = "0 00 00 * * ?")
    public void  doTask(){
    	SysLog.info(getClass(), "启动数据监控采集程序...");
    	//一、0点执行
        //1.1 查询所有数据库表数据量
    	final Map<String, Object> searchInfo = new HashMap<>();
		//ZT：取状态为运行中即1的数据
    	searchInfo.put("ZT", "1");
    	// Only objects with ZT 1 are collected, and timeNames is read once and shared by every
    	// count call below.
    	final List<Map<String, Object>> jkdxs = dataChangeDAO.queryDataChanges(searchInfo);
    	//获取上次监控时间名称
		final List<Map<String, Object>> timeNames = dataChangeDAO.findTimeName();
    	final Date now = new Date(System.currentTimeMillis());
    	final List<Map<String, Object>> records = new ArrayList<>();
    	for (final Map<String, Object> jkdx : jkdxs) {
    		try {
    			// If decryption throws, the error is logged and the loop goes on with SJKMM
    			// unchanged, so the count below is tried with the stored value.
    			jkdx.put("SJKMM", PasswordHelper.dencryptString(MapUtils.getString(jkdx, "SJKMM"),"DES"));
    		} catch (Exception e) {
    			final String msg = "数据库解密异常：";
    			LoggerUtil.error(this.getClass(), msg, e);
    		}
			//1.1.1 查询表数据量
    		final Long totalCount;
    		try {
    		// The total is counted before this loop puts any queryType on the map, and the add and
    		// update counts below reuse the same map with queryType set.
    		totalCount = queryTableDataCount(jkdx,timeNames);
    		//1.1.2 所有表数据量存入监控记录
    		if (!jkdx.containsKey("DQSL")) {// 首次监控,没有当前数据量
    			jkdx.put("BCBH", 0);// 本次变化（本次增加数量—本次删除数量）
    			jkdx.put("BCXZSL", 0);// 本次增加数量
    			jkdx.put("BCGXSL", 0);// 本次更新数量
    			jkdx.put("BCSCSL", 0);// 本次删除数量
			}else {// 已经不是首次监控,有之前的数据量
				jkdx.put("queryType", "add");
				final Long addCount = queryTableDataCount(jkdx,timeNames);
				jkdx.put("BCXZSL", addCount);// 本次增加数量
    			jkdx.put("queryType", "update");
    			final Long updateCount = queryTableDataCount(jkdx,timeNames);
    			jkdx.put("BCGXSL", updateCount);// 本次更新数量
    			// 本次变化 = 当前数量(现在总数，比如覆盖数据，总数不变) - 这次监控前的总数
				final Long changingCount = totalCount - getLongFromMap(jkdx,"DQSL");
				// Example: previous DQSL 100, current total 110, added 15. That gives BCBH 10 and
				// BCSCSL 15 - 10 = 5. The previous DQSL is read as a long.
				jkdx.put("BCBH", changingCount);// 本次变化（本次增加数量—本次删除数量）
				//这次删除数量 == 这次插入数量 - 这次变化量
				// 本次变化 = 本次增加数量 - 本次删除数量
				final Long delCount = Math.max(0L, addCount - changingCount);
				// Math.max keeps the delete count at zero or more: with 3 added and a change of 5,
				// the difference is -2, so 0 is stored.
				jkdx.put("BCSCSL", delCount);// 本次删除数量
			}
    		} catch (final Exception e) {
    			LoggerUtil.error(getClass(), "查询系统：{} 的 {} 表(或视图)的数据量异常，错误信息：{}",
    					MapUtils.getString(jkdx, "XTMC"), MapUtils.getString(jkdx, "DXMC"), e);
    			// A failed count skips the object completely, so no DQSL, date or record is
    			// written for it.
    			continue;
    		}
    		// DQSL is overwritten only after BCBH was computed from its previous value; if this
    		// line came first, BCBH would always be zero.
    		jkdx.put("DQSL", totalCount);
    		//日期，取昨天时间的天 00:00:00
    		jkdx.put("JLRQ", DateUtils.truncate(DateUtil.yesterday(), Calendar.DATE));
    		// Each record gets a new JLBH from Toolkit.getID, and createBaseInfo then stamps the
    		// creator, modifier, both times and ORGID.
    		jkdx.put("JLBH", Toolkit.getID());
    		createBaseInfo(jkdx, now);
    		records.add(jkdx);
		}
        // All records are inserted in one batched call after the loop. A table whose count failed
        // contributes no record.
        Toolkit.batchInsert(records, dataChangeDAO::addJkdxRecordBatch);
        //1.2 记录本次监测次数
		dataChangeDAO.modifyMonitorTimes();
    }
    
    //对中心监控的所有系统全表的数据行数量进行统计，存入 SYSTEM_DATA_TOTAL_CACHE
    public void task4SystemDataTotal() {
    	systemDataTotal();
    }
    
    private void systemDataTotal() {
    	final Map<String, Object> param = new HashMap<>();
    	param.put("SFYX", "1");// 有效
    	// Only valid systems of these five types are counted.
    	param.put("XTLXS", Arrays.asList("STHJZL", "HJJC", "HJJG", "ODSC", "SJCKC"));
    	final List<Map<String, Object>> systemList = systemService.query(param);
    	for (final Map<String, Object> system : systemList) {
    		// If the system row has no XTXH, getJDBCDao falls back to XH for the data source, and
    		// XH is also the cache key.
    		final DataDAO4JDBC dataDao4Jdbc = getJDBCDao(system);
    		DMConstants.SYSTEM_DATA_TOTAL_CACHE
    			.put(MapUtils.getString(system, "XH"), dataDao4Jdbc.getdataBaseDataTotal(system));
		}
    }
    
    //查询总数统计
    public void task4FileAndAppTotal() {
    	// The returned map is not used here.
    	dataChangeService.getTotal();
    }
    
    //对中心监控的所有主题全表的数据行数量进行统计，存入 SUBJECT_DATA_TOTAL_CACHE
    public void task4SubjectDataTotal() {
    	subjectDataTotal();
    }
    
    private void subjectDataTotal() {
    	// 固定监控的系统
    	final Map<String, Object> param = new HashMap<>();
    	// One system is selected by a fixed XH, and only the first row found is used; if the query
    	// finds none, no subject totals are computed.
    	param.put("XH", "2c9fa06b65fa61150165fa6837f60004");
    	final List<Map<String, Object>> lst = systemService.query(param);
    	if (CollectionUtils.isEmpty(lst)) {
			return;
		}
    	final Map<String, Object> system = lst.get(0);
    	final DataDAO4JDBC dataDao4Jdbc = getJDBCDao(system);
    	// 按照所属主题把监控对象分组
    	final Map<String, List<Map<String, Object>>> monitoredObjsMap = subjectService.findMonitoredObjGroupBySubject(null);
    	final Map<String, Object> queryParam = new HashMap<>();
    	// queryParam is reused for every subject, but both of its keys are overwritten on each
    	// pass, so no value from an earlier subject is left over.
    	for (final String subjectXh : monitoredObjsMap.keySet()) {
    		queryParam.put("ZTXH", subjectXh);
    		final List<Map<String, Object>> monitoredObjs = monitoredObjsMap.get(subjectXh);
    		queryParam.put("monitoredObjs", monitoredObjs);
    		DMConstants.SUBJECT_DATA_TOTAL_CACHE.put(subjectXh, dataDao4Jdbc.getSubjectDataTotal(queryParam));
		}
    }
    
    /**
     * Returns 0 for an empty map, an empty key or a missing value. Any other value is parsed from
     * its toString text as a long.
     */
    private long getLongFromMap(final Map<String, Object> map, final String key) {
    	if (CollectionUtils.isEmpty(map) || StringUtils.isEmpty(key)) {
			return 0L;
		}
    	final Object numObj = map.get(key);
    	return NumberUtils.toLong(numObj == null ? "0" : numObj.toString());
    }

    private void createBaseInfo(final Map<String, Object> map, final Date now) {
        if (null == map) {
            return;
        }
        UserVO user = null;
        // Any exception while reading the session user is swallowed; when there is no user, CJR
        // and XGR get the text 无登录用户.
        try {
	        user = (UserVO) Toolkit.getRequest()
	                .getSession().getAttribute("SESSION_USER");
        } catch (final Exception e) {
        	
		}
        final String userId = user == null? "无登录用户" : user.getYhid();
        map.put("CJR", userId);
        map.put("XGR", userId);
        map.put("CJSJ", now);
        map.put("XGSJ", now);
        // ORGID comes from this config key, with the given text as the default.
        map.put("ORGID", Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.orgid", "需要修改配置项"));
    }

    /**
     * A query error is passed on to the caller, which skips that table. It also writes
     * tableName, taken from DXMC, into param.
     */
    public Long queryTableDataCount(final Map<String, Object> param,final List<Map<String, Object>> timeNames) throws DataChangeException {
    	param.put("tableName", MapUtils.getString(param, "DXMC"));
    	return getJDBCDao(param).queryTableDataCount(param,timeNames);
    }

	/**
	 * 根据数据库连接信息创建JDBC访问对象
	 */
	public DataDAO4JDBC getJDBCDao(final Map<String, Object> param) {
		// A new DataDAO4JDBC is built on every call from the connection keys in the map, with XTXH
		// (or, for rows of the system table, XH) passed as the data source.
		final String dbtype = MapUtils.getString(param, "SJKLX");
		final String uri = MapUtils.getString(param, "URI");
		final String userName = MapUtils.getString(param, "SJKYHM");
		final String password = MapUtils.getString(param, "SJKMM");
		String dataSource = MapUtils.getString(param, "XTXH");
		// XTXH is used when it is not empty and XH otherwise, so both monitored-object rows and
		// system rows can be passed in.
		if (StringUtils.isEmpty(dataSource)) {
			dataSource = MapUtils.getString(param, "XH");
		}
		// Nothing is cached, so doTask builds one accessor per object on a first run and three on
		// later runs.
		return new DataDAO4JDBC(dbtype, uri, userName, password, dataSource);
	}

	@Override
	public void onApplicationEvent(final ContextRefreshedEvent event) {
		if (event.getApplicationContext().getParent() == null){
		}
		
	}
}
