/*
 * Holds the response body in memory. getWriter and getOutputStream both write into one
 * ByteArrayOutputStream; each is created on its first call and reused after that. getData flushes
 * the writer and returns a copy of the bytes. Headers and status still pass to the wrapped
 * response, so the caller must write the result of getData() out itself.
 */
package com.fenrito.mobile.server.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * <p>缓存全部响应内容的响应包装器</p>
 * 服务输出的内容（getWriter或getOutputStream写入的）先保存在内存中，
 * 由调用者通过getData()取得后再写到真正的响应中。
 */
public class AndroidResponseWrapper extends HttpServletResponseWrapper {

	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private ServletOutputStream output = null;
	private PrintWriter writer = null;

	public AndroidResponseWrapper(HttpServletResponse response) {
		super(response);
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		if (writer == null) {
			// The charset is fixed when the writer is first created, so changing the encoding
			// later does not affect the writer already in use.
			writer = new PrintWriter(new OutputStreamWriter(buffer, getCharacterEncoding()));
		}
		return writer;
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		if (output == null) {
			output = new ServletOutputStream() {
				@Override
				public void write(int b) throws IOException {
					buffer.write(b);
				}

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					buffer.write(b, off, len);
				}

				@Override
				public boolean isReady() {
					return true;
				}

				@Override
				public void setWriteListener(WriteListener writeListener) {
				}
			};
		}
		return output;
	}

	@Override
	public void flushBuffer() throws IOException {
		if (writer != null) {
			writer.flush();
		}
	}

	@Override
	public void resetBuffer() {
		// Flushing first moves characters still pending in the writer into the buffer, so the
		// reset below clears them too instead of letting them arrive after the reset.
		if (writer != null) {
			writer.flush();
		}
		buffer.reset();
	}

	@Override
	public void reset() {
		resetBuffer();
	}

	/**
	 * 取得缓存的全部响应内容
	 * @return 响应内容的字节
	 */
	public byte[] getData() {
		if (writer != null) {
			writer.flush();
		}
		return buffer.toByteArray();
	}
}
