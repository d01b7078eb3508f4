/*
 * Reads a text file with the platform's default charset and rejoins its lines with '\n', so
 * Windows line endings come back as single line feeds.
 */
package com.fenrito.platform.searcher.parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class TXTFileParser implements IFileParser {

	@Override
	public String parse(File f) throws Exception {
		if(f==null){
			throw new IllegalArgumentException("不能对一个空文件对象进行解析！");
		}
		if(!f.exists()||!f.isFile()||!f.canRead()){
			throw new IllegalArgumentException("不能对文件："+f.getAbsolutePath()+"，进行解析");
		}
		StringBuilder buffer = new StringBuilder(8192);
		buffer.append("");
		BufferedReader reader = new BufferedReader(new FileReader(f));
		String str = null;
		while ((str = reader.readLine()) != null) {
			buffer.append(str).append('\n');
		}
		reader.close();
		return buffer.toString();
	}
}
