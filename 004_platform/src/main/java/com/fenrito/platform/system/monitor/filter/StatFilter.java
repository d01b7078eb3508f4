/*
 * Druid stat filter that keeps Druid's normal slow-SQL handling and also turns each slow statement
 * into a map, which it queues in a concurrent queue. Druid calls handleSlowSql on the executing
 * threads, while getSqlRecords drains the queue from another thread. Records stay in memory until
 * drained.
 */
package com.fenrito.platform.system.monitor.filter;

import com.alibaba.druid.proxy.jdbc.StatementProxy;
import com.alibaba.druid.stat.JdbcSqlStat;
import com.fenrito.platform.common.utils.Toolkit;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 概要：记录慢SQL的 Druid 统计过滤器<br>
 * 执行时间达到 slowSqlMillis 的语句被暂存，由定时任务 SystemSqlRecordTimer 通过 getSqlRecords 取走保存。
 * 作为数据源的 proxyFilters 配置。
 */
public class StatFilter extends com.alibaba.druid.filter.stat.StatFilter {

	/**
	 * 待保存的慢SQL记录
	 */
	private final ConcurrentLinkedQueue<Map<String, Object>> sqlRecords = new ConcurrentLinkedQueue<Map<String, Object>>();

	/**
	 * 记录一条慢SQL：JLXH 记录序号，KEY 语句统计ID，ZXSJ 执行开始时间，ZXSC 执行时长（毫秒，字符串），CS 参数，ZXSQL 语句
	 */
	@Override
	protected void handleSlowSql(StatementProxy statementProxy) {
		super.handleSlowSql(statementProxy);
		// Nanoseconds are truncated to whole milliseconds: 1,234,567,890 ns gives 1234.
		long millis = statementProxy.getLastExecuteTimeNano() / (1000 * 1000);
		Map<String, Object> record = new HashMap<String, Object>();
		record.put("JLXH", Toolkit.getID());
		JdbcSqlStat sqlStat = statementProxy.getSqlStat();
		record.put("KEY", sqlStat == null ? "" : String.valueOf(sqlStat.getId()));
		// The start time is estimated by subtracting the duration from now, so it drifts by
		// however long passed after execution ended.
		record.put("ZXSJ", new Date(System.currentTimeMillis() - millis));
		record.put("ZXSC", String.valueOf(millis));
		String parameters = buildSlowParameters(statementProxy);
		record.put("CS", parameters == null ? "" : parameters);
		record.put("ZXSQL", statementProxy.getLastExecuteSql());
		sqlRecords.add(record);
	}

	/**
	 * 取走目前暂存的慢SQL记录
	 * @return 慢SQL记录
	 */
	public List<Map<String, Object>> getSqlRecords() {
		List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
		Map<String, Object> record;
		// poll removes each record as it reads it, so a record is returned once; one added during
		// the drain lands in this batch or the next.
		while ((record = sqlRecords.poll()) != null) {
			records.add(record);
		}
		return records;
	}
}
