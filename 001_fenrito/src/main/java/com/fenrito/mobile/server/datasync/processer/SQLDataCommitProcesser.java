/*
 * Runs the SQL text carried in a commit item through the shared DAO, then stores the statement and
 * its affected-row count as the item's log.
 */
package com.fenrito.mobile.server.datasync.processer;

import com.fenrito.mobile.server.datasync.AbstractDataCommitProcesser;
import com.fenrito.mobile.server.datasync.CommitItem;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;

/**
 * @title：SQLDataCommitProcesser
 * @description：执行客户端提交的SQL语句，并记录影响行数
 */
public class SQLDataCommitProcesser extends AbstractDataCommitProcesser {

	@Override
	public String getProcesserType() {
		return "SQL";
	}

	@Override
	public void process(CommitItem item) throws PlatformException {
		log.info("客户端提交执行语句：" + item.getContent());
		QueryHelper query = new QueryHelper(item.getContent());
		// executeSQL returns the affected-row count, so an update that touches three rows gives 3.
		int rowCount = dao.executeSQL(query);
		item.setLog("客户端提交执行语句："+item.getContent()+" 影响行数："+rowCount);
	}

}
