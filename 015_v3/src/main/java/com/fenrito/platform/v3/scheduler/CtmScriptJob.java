/*
 * Runs a job's stored script text in a script engine inside one JDBC transaction. It opens a
 * connection with auto-commit off and exposes that connection, the DAO factory and the run-detail
 * id to the script as bindings. It evaluates the script with several importPackage lines placed in
 * front, then removes the bindings and commits. Any failure rolls back and is rethrown as a
 * PlatformException, which the base class records as a failed run, and the connection is closed in
 * every case. An empty script is only logged, so the base class records it as a success.
 */
package com.fenrito.platform.v3.scheduler;

import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.io.CloseUtils;
import com.fenrito.platform.v3.scheduler.bean.JobDetailItem;
import com.fenrito.platform.v3.script.ScriptEngineBuilder;
import com.fenrito.platform.v3.util.dao.DaoFactory;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;

import java.sql.Connection;

import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class CtmScriptJob extends AbstractBaseJob {
	private Logger log = Logger.getLogger(CtmScriptJob.class);

	@Override
	public String getRunLog() throws PlatformException {
		// Returns null, so successful runs store no run log text.
		return null;
	}

	@Override
	public void run(JobExecutionContext jobContext, JobDetailItem item) throws JobExecutionException {
		// An empty or missing script skips the connection entirely, so no transaction is opened.
		if (StringUtils.isNotEmpty(item.getJobScript())) {
			Connection connection = null;
			try {
				JdbcDAO dao = new JdbcDAO();
				connection = dao.getConnection();
				// 开启事务
				connection.setAutoCommit(false);
				// 获取脚本引擎
				ScriptEngine engine = ScriptEngineBuilder.getInstance().getScriptEngine();
				String script = item.getJobScript();
				StringBuffer importPackages = new StringBuffer();
				try {
					// 即时参数.
					engine.put("connection", connection);
					engine.put("daoFactory", DaoFactory.getInstance());
					// 运行ID，和生成的日志对应起来,由上一层日志生成.
					engine.put("runDetailId", super.getRunDetailId());
					// These lines go in front of the stored script, so the script can name classes
					// from these packages without qualifying them.
					importPackages.append("importPackage(java.util); \n");
					importPackages.append("importPackage(java.lang); \n");
					importPackages.append("importPackage(java.sql); \n");
					importPackages.append("importPackage(com.fenrito.platform.util.helper);\n");
					importPackages.append("importPackage(com.fenrito.platform.util);\n");
					script = importPackages.toString() + script;
					// %22 and &#39; are turned back into quotes. The error message below shows the
					// script before this decoding.
					engine.eval(script.replace("%22", "\"").replace("&#39;", "'"));
				} catch (ScriptException e) {
					throw new PlatformException("执行脚本出错!脚本内容->[" + script + "]", e);
				}
				// 释放上下文参数
				engine.getBindings(100).remove("connection");
				engine.getBindings(100).remove("daoFactory");
				engine.getBindings(100).remove("runDetailId");
				// 提交事务
				connection.commit();
			} catch (Exception e) {
				// Script errors arrive here already wrapped by the inner catch, so a second
				// wrapper with the job name is added around them.
				JdbcDAO.rollback(connection);
				throw new PlatformException(item.getJobName() + "运行报错。" + e.getMessage(), e);
			} finally {
				CloseUtils.close(connection);
			}
		} else {
			log.info("无脚本内容");
		}
	}
}
