/*
 * A PrintWriter that forwards every write to an inner PrintWriter around the real output and keeps
 * a running byte count of what was written. The superclass is handed a throwaway
 * ByteArrayOutputStream, so the inner writer field, not the superclass, carries the data to the
 * client. Each override writes through and adds to the count. plusString measures text in the
 * platform default charset, plus adds a fixed amount, and getDataLength reports the total.
 */
package com.fenrito.mobile.server.http;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Locale;

public class SizeOfPrintWriter extends PrintWriter {

	private int dataLength = 0;
	private PrintWriter writer = null;

	public SizeOfPrintWriter(OutputStream out, boolean autoFlush) {
		super(new ByteArrayOutputStream(), autoFlush);
		writer = new PrintWriter(out, autoFlush);
	}

	public SizeOfPrintWriter(OutputStream out) {
		super(new ByteArrayOutputStream());
		writer = new PrintWriter(out);
	}

	public SizeOfPrintWriter(Writer out, boolean autoFlush) {
		// autoFlush reaches only the inner writer here; the superclass buffer is built without it.
		super(new ByteArrayOutputStream());
		writer = new PrintWriter(out, autoFlush);
	}

	public SizeOfPrintWriter(Writer out) {
		super(new ByteArrayOutputStream());
		writer = new PrintWriter(out);
	}
	
	
	@Override
	public void flush() {
		writer.flush();
	}

	@Override
	public void close() {
		writer.close();
	}

	@Override
	public boolean checkError() {
		return writer.checkError();
	}

	
	@Override
	public void write(int c) {
		writer.write(c);
		// The char is measured as a string, so with a UTF-8 default 'a' adds 1 and a Chinese
		// character adds 3.
		plusString(String.valueOf((char) c));
	}

	
	@Override
	public void write(char buf[]) {
		writer.write(buf);
		try {
			plusString(new String(buf));
		} catch (Exception e) {
			// do nothing
		}
	}

	@Override
	public void write(String s) {
		writer.write(s);
		plusString(s);
	}

	@Override
	public void print(boolean b) {
		writer.print(b);
		// Adds a fixed 1 for any boolean instead of measuring the printed text, just as
		// print(char) and append(char) add a fixed 2.
		plus(b, 1);
	}

	@Override
	public void print(char c) {
		writer.print(c);
		plus(c, 2);
	}

	@Override
	public void print(int i) {
		writer.print(i);
		// Numbers are counted by their decimal text, so 12345 adds 5.
		plusString(String.valueOf(i));
	}

	@Override
	public void print(long l) {
		writer.print(l);
		plusString(String.valueOf(l));
	}

	@Override
	public void print(float f) {
		writer.print(f);
		plusString(String.valueOf(f));
	}

	@Override
	public void print(double d) {
		writer.print(d);
		plusString(String.valueOf(d));
	}

	@Override
	public void print(char s[]) {
		writer.print(s);
		try {
			plusString(new String(s));
		} catch (Exception e) {
			// do nothing
		}
	}

	@Override
	public void print(String s) {
		writer.print(s);
		plusString(s);
	}

	@Override
	public void print(Object obj) {
		writer.print(obj);
		try {
			// A null obj makes toString throw; the catch skips counting while the inner writer
			// still prints it.
			plusString(obj.toString());
		} catch (Exception e) {
			// do nothing
		}
	}

	@Override
	public void println() {
		writer.println();
		// A bare line break adds a fixed 1.
		plus(true, 1);
	}

	@Override
	public void println(boolean x) {
		writer.println(x);
		plus(x, 1);
	}

	@Override
	public void println(char x) {
		writer.println(x);
		plus(x, 2);
	}

	@Override
	public void println(int x) {
		writer.println(x);
		plusString(String.valueOf(x));
	}

	@Override
	public void println(long x) {
		writer.println(x);
		plusString(String.valueOf(x));
	}

	@Override
	public void println(float x) {
		writer.println(x);
		plusString(String.valueOf(x));
	}

	@Override
	public void println(double x) {
		plusString(String.valueOf(x));
		writer.println(x);
	}

	@Override
	public void println(char x[]) {
		writer.println(x);
		try {
			plusString(new String(x));
		} catch (Exception e) {
			// do nothing
		}
	}

	@Override
	public void println(String x) {
		writer.println(x);
		plusString(x);
	}

	@Override
	public void println(Object x) {
		try {
			plusString(x.toString());
		} catch (Exception e) {
			// do nothing
		}
		writer.println(x);
	}

	
	
	@Override
	public PrintWriter printf(String format, Object ... args) {
		try {
			// The text is formatted once here only to measure it, then again by the inner writer.
			// A bad pattern skips the count, and the inner call then raises the error.
			String result = String.format(format, args);
			plusString(result);
		} catch (Exception e) {
			// do nothing
		}
		return writer.printf(format, args);
	}

	@Override
	public PrintWriter printf(Locale l, String format, Object ... args) {
		try {
			String result = String.format(l, format, args);
			plusString(result);
		} catch (Exception e) {
			// do nothing
		}
		return writer.printf(l, format, args);
	}

	@Override
	public PrintWriter format(String format, Object ... args) {
		try {
			String result = String.format(format, args);
			plusString(result);
		} catch (Exception e) {
			// do nothing
		}
		return writer.format(format, args);
	}

	@Override
	public PrintWriter format(Locale l, String format, Object ... args) {
		try {
			String result = String.format(l, format, args);
			plusString(result);
		} catch (Exception e) {
			// do nothing
		}
		return writer.format(l, format, args);
	}

	@Override
	public PrintWriter append(CharSequence csq) {
		try {
			plusString(csq.toString());
		} catch (Exception e) {
			// do nothing
		}
		return writer.append(csq);
	}

	@Override
	public PrintWriter append(CharSequence csq, int start, int end) {
		try {
			// Counts only the start-to-end slice; start 2 and end 5 on "abcdef" add 3 for "cde".
			plusString(csq.subSequence(start, end).toString());
		} catch (Exception e) {
			// do nothing
		}
		return writer.append(csq, start, end);
	}

	@Override
	public PrintWriter append(char c) {
		plus(c, 2);
		return writer.append(c);
	}
	
	@Override
	public void write(char[] s, int off, int len) {
		try {
			plusString(new String(s, off, len));
		} catch (Exception e) {
			// do nothing
		}
		writer.write(s, off, len);
	}

	@Override
	public void write(String s, int off, int len) {
		try {
			// substring takes an end index, so off + len turns the length into one; off 1 and len
			// 2 on "hello" count "el".
			plusString(s.substring(off, off + len));
		} catch (Exception e) {
			// do nothing
		}
		writer.write(s, off, len);
	}

	public int getDataLength() {
		return this.dataLength;
	}

	private void plusString(String text) {
		if (text == null) {
			// 4 is the length of "null", the text PrintWriter prints for a null String.
			dataLength += 4;
		} else {
			dataLength += text.getBytes().length;
		}
	}

	private void plus(Object value, int length) {
		if (value != null) {
			dataLength += length;
		}
	}

	

}
