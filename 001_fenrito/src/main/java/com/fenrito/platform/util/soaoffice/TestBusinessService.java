/*
 * Business service that prints the cached bookmark values and request data to standard output. It
 * then copies the uploaded Word stream to two fixed files, resetting the stream after each copy so
 * it can be read again.
 */
package com.fenrito.platform.util.soaoffice;

import com.fenrito.platform.util.io.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

public class TestBusinessService implements ISaveOfficeBusinessService {
	@Override
	public void process(Map<String, String> resultMap,SoaOfficeHttpRequest request) {
		System.out.println("######################开始调用services");
		if(resultMap.size()>0){
			for (Map.Entry<String, String> entry : resultMap.entrySet()) {
				System.out.println("KEY:"+entry.getKey()+" Value:"+entry.getValue());
			}
		}
		System.out.println("请求的参数："+request.getFieldParamter("word_hidden"));
		System.out.println("请求的参数："+request.getFieldParamter("test"));
		System.out.println("请求的文件："+request.getFileBities());
		System.out.println("请求的文件1："+request.getWordFile());
		System.out.println("请求的文件2："+request.getWordStream());
		System.out.println("请求的文件内容："+request.parseWordContent());
		InputStream tream = request.getWordStream();
		BufferedInputStream bips;
		BufferedOutputStream bops ;
		try {
			bips  = new BufferedInputStream(tream);
			bops = new BufferedOutputStream(new FileOutputStream("C:\\sdf.doc"));
			int byts = 0;
			while((byts=bips.read())!= -1){
				bops.write(byts);
			}
			bops.flush();
			bops.close();
			// reset rewinds the stream for the next copy, which works only with a stream that
			// supports mark and reset.
			tream.reset();
			bips  = new BufferedInputStream(tream);
			bops = new BufferedOutputStream(new FileOutputStream("C:\\1sdf.doc"));
			byts = 0;
			while((byts=bips.read())!= -1){
				bops.write(byts);
			}
			bops.flush();
			bops.close();
			tream.reset();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The stream, reset after the second copy, is passed to FileUtils.createFile with the
		// second target path.
		FileUtils.createFile(tream, "C:\\1sdf.doc");
	}

	@Override
	public boolean throwExcepiton() {
		// Returning false makes the save handler drop any exception thrown by process.
		return false;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}
}
