/*
 * Wraps a servlet output stream, forwarding each overridden print, println and write call to it
 * while keeping a running estimate of the bytes sent in dataLength. Numbers count by the byte
 * length of their String.valueOf text, strings by their default-charset encoding, and byte arrays
 * by the length given. flush, close, isReady and setWriteListener only delegate. getDataLength
 * reads the count, which is never reset.
 */
package com.fenrito.mobile.server.http;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * 获取servlet的大小
 * 
 */

public class SizeOfServletOutputStream extends ServletOutputStream {

	/**
	 * Output written straight to the stream returned by getStream is not counted.
	 */
	private ServletOutputStream stream;

	private int dataLength = 0;

	public SizeOfServletOutputStream(ServletOutputStream output) {
		this.stream = output;
	}

	public ServletOutputStream getStream() {
		return stream;
	}

	public int getDataLength() {
		return dataLength;
	}

	@Override
	public void print(boolean b) throws IOException {
		plus(b, 1);
		stream.print(b);
	}

	@Override
	public void print(char c) throws IOException {
		// A char always adds a fixed 2, whatever its encoded size.
		plus(c, 2);
		stream.print(c);
	}

	@Override
	public void print(double d) throws IOException {
		// Counts the decimal text: 3.5 becomes "3.5", adding 3.
		plusString(String.valueOf(d));
		stream.print(d);
	}

	@Override
	public void print(float f) throws IOException {
		plusString(String.valueOf(f));
		stream.print(f);
	}

	@Override
	public void print(int i) throws IOException {
		plusString(String.valueOf(i));
		stream.print(i);
	}

	@Override
	public void print(long l) throws IOException {
		plusString(String.valueOf(l));
		stream.print(l);
	}

	@Override
	public void print(String s) throws IOException {
		stream.print(s);
		plusString(s);

	}

	// println

	@Override
	public void println() throws IOException {
		// The line ending counts as a fixed 1.
		plus(true, 1);
		stream.println();
	}

	@Override
	public void println(boolean b) throws IOException {
		// Adds 1 whatever the value of b.
		plus(true, 1);
		stream.println(b);
	}

	@Override
	public void println(char c) throws IOException {
		plus(c, 2);
		stream.println(c);
	}

	@Override
	public void println(double d) throws IOException {
		plusString(String.valueOf(d));
		stream.println(d);
	}

	@Override
	public void println(float f) throws IOException {
		plusString(String.valueOf(f));
		stream.println(f);
	}

	@Override
	public void println(int i) throws IOException {
		plusString(String.valueOf(i));
		stream.println(i);
	}

	@Override
	public void println(long l) throws IOException {
		plusString(String.valueOf(l));
		stream.println(l);
	}

	// write

	@Override
	public void write(byte[] b) throws IOException {

		stream.write(b);
		plus(b, b.length);

	}

	@Override
	public void flush() throws IOException {
		stream.flush();

	}

	@Override
	public void close() throws IOException {
		stream.close();

	}

	@Override
	public void println(String s) throws IOException {
		stream.println(s);
		plusString(s);

	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		stream.write(b, off, len);
		// Counts len, not b.length, so writing 3 bytes from a 10-byte array adds 3.
		plus(b, len);

	}

	private void plusString(String o) {
		// A null string adds 4, the length of "null"; non-ASCII text may count several bytes per
		// char.
		if (o == null)
			dataLength += 4;
		else
			dataLength += o.getBytes().length;
	}

	private void plus(Object o, int length) {
		// Primitives arrive boxed and so are never null, so they always count.
		if (o != null)
			dataLength += length;
	}

	@Override
	public void write(int b) throws IOException {
		stream.write(b);
		plus(b, 1);

	}

	@Override
	public boolean isReady() {
		return stream.isReady();
	}

	@Override
	public void setWriteListener(WriteListener writeListener) {
		stream.setWriteListener(writeListener);
	}

}
