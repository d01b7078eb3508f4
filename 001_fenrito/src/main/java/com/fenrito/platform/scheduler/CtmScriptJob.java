/*
 * Runs a job's stored script through the platform's script engine inside one JDBC transaction. The
 * script sees the connection, the DAO factory and the run id as variables, and java.util,
 * java.lang, java.sql and two platform packages are imported ahead of its text. A normal finish
 * commits; any failure rolls back and is rethrown with the job name, and the base class records it
 * as a failed run. A job with an empty script only logs a message and returns normally.
 */
package com.fenrito.platform.scheduler;

import com.fenrito.platform.scheduler.bean.JobDetailItem;
import com.fenrito.platform.script.ScriptEngineBuilder;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.DaoFactory;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;

import java.sql.Connection;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class CtmScriptJob extends AbstractBaseJob {

	private Logger log=Logger.getLogger(CtmScriptJob.class);
	@Override
	public String getRunLog() throws PlatformException {
		// Returns null, so run records from this job carry no run log.
		return null;
	}

	@Override
	public void run(JobExecutionContext jobContext,JobDetailItem item) throws JobExecutionException {

		if(StringUtils.isNotEmpty(item.getJobScript())){
			Connection connection = null;
			try {
				JdbcDAO dao = new JdbcDAO();
				connection = dao.getConnection();
				// Auto-commit is off, so all work done through this connection commits or rolls
				// back as one unit.
				connection.setAutoCommit(false);
				ScriptEngine engine = ScriptEngineBuilder.getInstance().getScriptEngine();
				String script = item.getJobScript();
				StringBuffer importPackages=new StringBuffer();
				try {
					// Work the script does through the bound connection falls inside this
					// transaction, and runDetailId lets it tie its own data to the current run
					// record.
					engine.put("connection", connection);
					engine.put("daoFactory", DaoFactory.getInstance());
					engine.put("runDetailId", super.getRunDetailId());
					// importPackage comes from the engine's Rhino compatibility script.
					importPackages.append("load('nashorn:mozilla_compat.js'); \n");
					importPackages.append("importPackage(java.util); \n");
					importPackages.append("importPackage(java.lang); \n");
					importPackages.append("importPackage(java.sql); \n");
					importPackages.append("importPackage(com.fenrito.platform.util.helper);\n");
					importPackages.append("importPackage(com.fenrito.platform.util);\n");
					script=importPackages.toString()+script;
					// The encoded quote forms %22 and &#39; are turned back into plain quotes
					// before evaluation. The error message shows the script with the imports
					// prepended but before this replacement.
					engine.eval(script.replace("%22", "\"").replace("&#39;", "'"));
				} catch (ScriptException e) {
					throw new PlatformException("执行脚本出错!脚本内容->["+script +"]", e);
				}
				// The bindings are cleared only after a successful evaluation, before the commit.
				engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("connection");
				engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("daoFactory");
				engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("runDetailId");
				connection.commit();
			}catch (Exception e) {
				// Script errors, connection failures and commit failures all end up here; the
				// finally block then closes the connection whatever the outcome.
				JdbcDAO.rollback(connection);
				throw new PlatformException(item.getJobName()+"运行报错。"+e.getMessage(),e);
			} finally {
				CloseUtils.close(connection);
			}
		}else{
			log.info("无脚本内容");
		}
	
	}

}
