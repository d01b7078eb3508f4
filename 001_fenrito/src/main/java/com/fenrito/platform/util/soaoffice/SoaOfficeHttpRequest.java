/*
 * Wraps a SoaOfficeSaveFileHandler to give access to what a document save request sent back: form
 * fields, the saved Word file, its stream, its bytes and its extracted text. Each accessor first
 * calls isValid, which throws PlatformException when no handler was supplied. The file path is
 * joined from the handler's save directory and file name, and the stream and text methods build on
 * getWordFile.
 */
package com.fenrito.platform.util.soaoffice;

import com.fenrito.platform.searcher.parser.WORDFileParser;
import com.fenrito.platform.util.exception.PlatformException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class SoaOfficeHttpRequest {
	// 日志
	private Logger log = Logger.getLogger(SoaOfficeHttpRequest.class);

	// 文档Request处理Handler
	private SoaOfficeSaveFileHandler saveFileHandler;

	// 文件属性
	private HashMap<String, String> attribute = new HashMap<String, String>();

	public SoaOfficeHttpRequest(SoaOfficeSaveFileHandler saveFileHandler) {
		this.saveFileHandler = saveFileHandler;
	}

	/**
	 * 获取接收的参数
	 * 
	 * @param fieldskey
	 * @return
	 */
	public String getFieldParamter(String fieldskey) throws PlatformException {
			// PlatformException propagates; any other failure means the field is absent, is logged
			// at debug level and returns null.
			String value = null;
			try {
				if (isValid()) {
					value = saveFileHandler.RequestFormField(fieldskey);
				}
			} catch (PlatformException e){
				throw e;
			}catch (Exception e) {
				log.debug(String.format("没有找到[%1$s]请求参数", fieldskey));
			}
			
			return value;
	}

	/**
	 * 获取回传的doc文件
	 * 
	 * @return
	 */
	public File getWordFile()throws PlatformException {
		String path = null;
		try {
			if (isValid()) {
				String filePath = saveFileHandler.getSaveFilePath();
				boolean isEndse = false;
				// A separator is added only when the directory lacks a trailing slash or
				// backslash, so "/data/docs" and "a.doc" join to "/data/docs/a.doc" on Unix.
				if (filePath.endsWith("/") || filePath.endsWith("\\")) {
					isEndse = true;
				}
				path = filePath
				+ (isEndse ? "" : File.separator)+ saveFileHandler.FileName ;
			}
			// isValid either returns true or throws, so path is always set when this line runs.
			return new File(path);
		} catch (Exception e){
			throw new PlatformException(e);
		} 
	}

	/**
	 * 获取回传的doc文件流
	 * 
	 * @return
	 */
	public InputStream getWordStream() throws PlatformException {
		try {
			// The caller owns the returned stream and must close it.
			InputStream stream = new FileInputStream(this.getWordFile());
			stream.mark(0);
			return stream;
		} catch (Exception e){
			throw new PlatformException(e);
		} 
	}

	/**
	 * 解析回传的doc文件
	 * 
	 * @return
	 */
	public String parseWordContent() throws PlatformException{
		String content = null;
		try {
			WORDFileParser wordFileParse = new WORDFileParser();
			// Text extraction is delegated to WORDFileParser; any failure is wrapped with a parse
			// message.
			content = wordFileParse.parse(this.getWordFile());
			return content;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("解析文件内容出错：", e);
		}
	}

	/**
	 * 获取二进制流
	 * 
	 * @return
	 */
	public byte[] getFileBities() throws PlatformException{
		byte[] bis = null;
		try{
		if (isValid()) {
			// The bytes come straight from the handler.
			bis = saveFileHandler.getFileBytes();
		}
		return bis;
		} catch (Exception e){
			throw new PlatformException(e);
		} 
	}

	/**
	 * 验证saveFileHandler是否可用
	 * 
	 * @return
	 */
	private boolean isValid() {
		// A missing handler throws instead of returning false, so no accessor continues with a
		// null handler.
		if (saveFileHandler == null) {
			throw new PlatformException("系统未初始化WordRequest对象或者WordRequest对象为空！");
		}
		return true;
	}
}
