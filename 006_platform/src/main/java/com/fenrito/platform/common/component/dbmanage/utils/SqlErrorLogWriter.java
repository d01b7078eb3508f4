/*
 * Captures SQL error output. Each print or println overload writes the text to the wrapped stream,
 * copies it to the "dbupdate.error" logger and records that something was printed. After a run,
 * the caller can use isNoError to tell whether any error text arrived.
 */
package com.fenrito.platform.common.component.dbmanage.utils;

import java.io.OutputStream;
import java.io.PrintWriter;

import org.apache.commons.logging.Log;

public class SqlErrorLogWriter extends PrintWriter {

	/**
	 * Looked up once per writer instance.
	 */
	private Log log = DBManageHelper.getErrorLog();

	/**
	 * Starts true. Only the print and println overloads below set it to false; write, printf and
	 * the no-argument println inherited from PrintWriter leave it unchanged.
	 */
	private boolean isNoError = true;

	public SqlErrorLogWriter(OutputStream out) {
		super(out);
	}

	/**
	 * Unlike the other overloads, this one adds no trailing newline to the stream.
	 */
	public void print(boolean b) {
		synchronized (lock) {
			isNoError = false;
			write(b ? "true" : "false");
			log.error(b ? "true" : "false");
		}
	}

	public void print(char c) {
		synchronized (lock) {
			isNoError = false;
			write("" + c + "\n");
			log.error(c);
		}
	}

	public void print(int i) {
		synchronized (lock) {
			isNoError = false;
			write("" + i + "\n");
			log.error(i);
		}
	}

	public void print(long l) {
		synchronized (lock) {
			isNoError = false;
			write("" + l + "\n");
			log.error(l);
		}
	}

	public void print(float f) {
		synchronized (lock) {
			isNoError = false;
			write("" + f + "\n");
			log.error(f);
		}
	}

	public void print(double d) {
		synchronized (lock) {
			isNoError = false;
			write("" + d + "\n");
			log.error(d);
		}
	}

	public void print(char s[]) {
		synchronized (lock) {
			isNoError = false;
			write(s);
			write("\n");
			log.error(new String(s));
		}
	}

	public void print(String s) {
		synchronized (lock) {
			isNoError = false;
			write("" + s + "\n");
			log.error(s);
		}
	}

	public void print(Object obj) {
		synchronized (lock) {
			isNoError = false;
			write("" + obj + "\n");
			log.error("" + obj);
		}
	}

	/**
	 * Each println sends its text through one print call, which already appends the newline, so
	 * each value gets exactly one line. println(boolean) goes through print(String), so it does
	 * get a newline.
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
	 * A null string is written and logged as the text "null", not passed on as null.
	 */
	public void println(String s) {
		if (s == null)
			s = "null";
		print(s);
	}

	public void println(Object obj) {
		print(obj);
	}

	public boolean isNoError() {
		return isNoError;
	}
}
