/*
 * Copies SQL execution output both to the wrapped stream and to the "dbupdate.info" logger. It has
 * the same print and println overloads as SqlErrorLogWriter but no error flag, so every call only
 * writes and logs.
 */
package com.fenrito.platform.common.component.dbmanage.utils;

import java.io.OutputStream;
import java.io.PrintWriter;

import org.apache.commons.logging.Log;

public class SqlExecuteLogWriter extends PrintWriter {
	/**
	 * The info logger is looked up once when the writer is created.
	 */
	private Log log = DBManageHelper.getInfoLog();

	public SqlExecuteLogWriter(OutputStream out) {
		super(out);
	}

	/**
	 * Writes "true" or "false" without a newline, while every other print overload appends one.
	 */
	public void print(boolean b) {
		synchronized (lock) {
			write(b ? "true" : "false");
			log.info(b ? "true" : "false");
		}
	}

	/**
	 * Each print holds PrintWriter's lock across both the stream write and the log call, so
	 * concurrent callers cannot interleave within one value.
	 */
	public void print(char c) {
		synchronized (lock) {
			write("" + c + "\n");
			log.info(c);
		}
	}

	public void print(int i) {
		synchronized (lock) {
			write("" + i + "\n");
			log.info(i);
		}
	}

	public void print(long l) {
		synchronized (lock) {
			write("" + l + "\n");
			log.info(l);
		}
	}

	public void print(float f) {
		synchronized (lock) {
			write("" + f + "\n");
			log.info(f);
		}
	}

	public void print(double d) {
		synchronized (lock) {
			write("" + d + "\n");
			log.info(d);
		}
	}

	public void print(char s[]) {
		synchronized (lock) {
			write(s);
			write("\n");
			log.info(new String(s));
		}
	}

	public void print(String s) {
		synchronized (lock) {
			write("" + s + "\n");
			log.info(s);
		}
	}

	public void print(Object obj) {
		synchronized (lock) {
			write("" + obj + "\n");
			log.info("" + obj);
		}
	}

	/**
	 * Each println delegates to a single print call, which adds the only newline. Here the boolean
	 * goes through print(String), so it is newline-terminated.
	 */
	public void println(boolean b) {
		print(b ? "true" : "false");
	}

	public void println(char c) {
		print(c);
	}

	public void println(int i) {
		print(String.valueOf(i));
	}

	public void println(long l) {
		print(String.valueOf(l));
	}

	public void println(float f) {
		print(String.valueOf(f));
	}

	public void println(double d) {
		print(String.valueOf(d));
	}

	public void println(char s[]) {
		print(s);
	}

	/**
	 * Null is replaced by the literal "null" before printing.
	 */
	public void println(String s) {
		if (s == null)
			s = "null";
		print(s);
	}

	public void println(Object obj) {
		print(obj);
	}
}
