/*
 * Subclasses the Freeflow engine base for this example. The three lifecycle hooks only defer to
 * the parent, and deleteBusiness removes the T_HJJC_WTJCGZDJ rows whose RWBH equals this flow's
 * business id, using the caller's connection.
 */
package com.fenrito.example.freeflow.base;

import com.fenrito.platform.freeflow.engine.Freeflow;
import com.fenrito.platform.freeflow.listener.FreeflowEvent;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.log.SystemLogger;

import java.sql.Connection;
import java.sql.Types;

public class TestFreeflow extends Freeflow {
	@Override
	public void onStart(Connection conn, FreeflowEvent event) {
		super.onStart(conn, event);
	}

	@Override
	public void onTransition(Connection conn, FreeflowEvent event) {
		super.onTransition(conn, event);
	}

	@Override
	public void onFinish(Connection conn, FreeflowEvent event) {
		super.onFinish(conn, event);
	}

	/**
	 * 删除业务数据
	 */
	public boolean deleteBusiness(Connection conn) {
		// Stays false unless the delete runs without throwing. Any exception is logged at info
		// level and swallowed, so callers only ever see false.
		boolean result = false;
		try {
			// 获取任务编号
			String rwbh = this.getBusinessId();
			// 删除委托监测工作登记表中相关记录
			JdbcDAO dao = new JdbcDAO();
			// The business id is bound as a VARCHAR parameter and is not concatenated into the
			// SQL.
			QueryHelper qHelper = new QueryHelper("DELETE FROM T_HJJC_WTJCGZDJ WHERE RWBH=? ");
			qHelper.addParameter(Types.VARCHAR, rwbh);
			dao.executeSQL(conn, qHelper);

			result = true;
		} catch (Exception e) {
			SystemLogger.getInstance().info("删除业务数据失败!" + e.getMessage());
		}
		return result;
	}
}
