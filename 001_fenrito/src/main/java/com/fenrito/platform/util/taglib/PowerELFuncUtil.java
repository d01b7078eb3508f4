/*
 * Static helpers that turn large-object column values into text or into deserialized Java objects
 * for use in page expressions.
 */
package com.fenrito.platform.util.taglib;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;

/**
 * 页面EL函数及大字段转换：Clob/Blob转文本，Blob反序列化为对象
 */
public final class PowerELFuncUtil {

	private PowerELFuncUtil() {
	}

	/**
	 * 大字段转为文本：Clob取全部字符，Blob和字节数组按UTF-8解码，其他对象取toString，null为空串
	 */
	public static String mClob(Object obj) throws Exception {
		if (obj == null) {
			return "";
		}
		if (obj instanceof Clob) {
			// The reader is closed in finally even if reading fails; text is copied in 4096-char
			// chunks.
			Reader reader = ((Clob) obj).getCharacterStream();
			try {
				StringBuilder buffer = new StringBuilder();
				char[] chars = new char[4096];
				int len;
				while ((len = reader.read(chars)) != -1) {
					buffer.append(chars, 0, len);
				}
				return buffer.toString();
			} finally {
				reader.close();
			}
		}
		if (obj instanceof Blob) {
			Blob blob = (Blob) obj;
			// Blob positions start at 1; the length is cast to int and the whole blob is read into
			// memory at once.
			return new String(blob.getBytes(1, (int) blob.length()), StandardCharsets.UTF_8);
		}
		if (obj instanceof byte[]) {
			return new String((byte[]) obj, StandardCharsets.UTF_8);
		}
		// Any other type, such as a String, falls back to toString.
		return obj.toString();
	}

	/**
	 * 把保存Java序列化数据的Blob（或字节数组）还原为对象，null或空数据返回null
	 */
	public static Object mBlob(Object obj) throws Exception {
		InputStream is = null;
		// null and every type other than Blob or byte[] return null before any stream is opened.
		if (obj instanceof Blob) {
			Blob blob = (Blob) obj;
			if (blob.length() == 0) {
				return null;
			}
			is = blob.getBinaryStream();
		} else if (obj instanceof byte[]) {
			if (((byte[]) obj).length == 0) {
				return null;
			}
			is = new ByteArrayInputStream((byte[]) obj);
		} else {
			return null;
		}
		// Closing the ObjectInputStream also closes the stream beneath it.
		ObjectInputStream in = new ObjectInputStream(is);
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
