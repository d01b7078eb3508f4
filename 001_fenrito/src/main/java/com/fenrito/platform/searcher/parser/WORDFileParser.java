/*
 * Extracts the text of a legacy Word .doc file with POI's WordExtractor and returns it as one
 * string.
 */
package com.fenrito.platform.searcher.parser;

import java.io.File;
import java.io.FileInputStream;

import org.apache.poi.hwpf.extractor.WordExtractor;

public class WORDFileParser implements IFileParser{

	@Override
	public String parse(File f) throws Exception{
		if(f==null){
			throw new IllegalArgumentException("不能对一个空文件对象进行解析！");
		}
		if(!f.exists()||!f.isFile()||!f.canRead()){
			throw new IllegalArgumentException("不能对文件："+f.getAbsolutePath()+"，进行解析");
		}
		 StringBuilder sb = new StringBuilder(8192);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
			WordExtractor extractor = new WordExtractor(fis);
			// 将获取的内容追加到这里面
			sb.append(extractor.getText().toString());
			fis.close();
			return sb.toString();
		} catch (Exception e) {
			// Any failure, including a file that is not a .doc, becomes a plain Exception whose
			// message is "不支持此文件" followed by the original exception's text; the original is not
			// attached as its cause.
			throw new Exception("不支持此文件" + e);
		} finally {
			// fis stays null when opening the file failed, so close is called only on a stream
			// that was opened.
			if(fis!=null){
				fis.close();
			}
		}
	}
	
	/**
	 * Parses one .doc file and prints the extracted text.
	 */
	public static void main(String[] args) throws Exception {
		File file = new File("F:\\FTMIS20080708\\建设竣工验收合格证new.doc");// 文件名
		WORDFileParser parser = new WORDFileParser();
		String s = parser.parse(file);
		System.out.println(s);
	}
	
	
}
