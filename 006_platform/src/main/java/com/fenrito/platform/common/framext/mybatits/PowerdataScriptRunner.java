/*
 * Extends MyBatis ScriptRunner so that each run writes a line naming the script to the log writer
 * first, and a failed run writes a line naming the script to the error writer before rethrowing.
 * setSqlPath should be called before each runScript; with no path set, both extra lines are
 * skipped. The path is not cleared after a run, so the next run reuses the old name unless a new
 * one is set.
 */
package com.fenrito.platform.common.framext.mybatits;

import java.io.PrintWriter;
import java.io.Reader;
import java.sql.Connection;

import org.apache.ibatis.jdbc.ScriptRunner;

/**
 * <p>
 * 类说明：数据库升级脚本执行器。在 MyBatis ScriptRunner 之上记下脚本路径，
 * 执行前向执行日志与错误日志各写一行所执行的脚本，便于按脚本定位出错语句。
 * </p>
 */
public class PowerdataScriptRunner extends ScriptRunner {

	/** 当前执行的脚本路径 */
	private String sqlPath;

	private PrintWriter logWriter;

	private PrintWriter errorLogWriter;

	public PowerdataScriptRunner(Connection connection) {
		super(connection);
	}

	public void setSqlPath(String sqlPath) {
		this.sqlPath = sqlPath;
	}

	@Override
	public void setLogWriter(PrintWriter logWriter) {
		super.setLogWriter(logWriter);
		// The writers are also kept here because ScriptRunner offers no getters for them.
		this.logWriter = logWriter;
	}

	@Override
	public void setErrorLogWriter(PrintWriter errorLogWriter) {
		super.setErrorLogWriter(errorLogWriter);
		this.errorLogWriter = errorLogWriter;
	}

	@Override
	public void runScript(Reader reader) {
		if (sqlPath != null && logWriter != null) {
			logWriter.println("-- 执行脚本：" + sqlPath);
			logWriter.flush();
		}
		try {
			super.runScript(reader);
		} catch (RuntimeException ex) {
			if (sqlPath != null && errorLogWriter != null) {
				errorLogWriter.println("执行脚本出错：" + sqlPath);
				errorLogWriter.flush();
			}
			// The original exception is rethrown unchanged after the note is written.
			throw ex;
		}
	}
}
