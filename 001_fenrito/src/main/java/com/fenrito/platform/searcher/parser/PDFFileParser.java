/*
 * Extracts the text of a PDF with PDFBox: the stream is parsed into a document, its text is
 * stripped, then the document and the stream are closed. Any Throwable is printed and turned into
 * an empty string, so the caller sees a failed file and a file without text the same way.
 */
package com.fenrito.platform.searcher.parser;

import com.fenrito.platform.util.CloseUtils;

import java.io.File;
import java.io.FileInputStream;

import org.pdfbox.pdfparser.PDFParser;
import org.pdfbox.util.PDFTextStripper;

public class PDFFileParser implements IFileParser {

	@Override
	public String parse(File f) throws Exception {
		if(f==null){
			throw new IllegalArgumentException("不能对一个空文件对象进行解析！");
		}
		if(!f.exists()||!f.isFile()||!f.canRead()){
			throw new IllegalArgumentException("不能对文件："+f.getAbsolutePath()+"，进行解析");
		}
		StringBuilder sb = new StringBuilder(8192);
		FileInputStream fis = null;
		try {
			PDFTextStripper stripper = new PDFTextStripper();
			fis = new FileInputStream(f);
			PDFParser parser = new PDFParser(fis);
			parser.parse();
			try {
				sb.append( stripper.getText(parser.getDocument()));
			} finally {
				// The document is closed even when getText throws, before the outer catch runs.
				parser.getDocument().close();
			}
			return sb.toString();
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			CloseUtils.closeInputStream(fis);
		}
		return "";
	}
	
	public static void main(String[] args) throws Exception{
        File f = new File("F:\\开发文档\\Spring开发指南.pdf");
        PDFFileParser pdf = new PDFFileParser();
        String outStr = pdf.parse(f);
        System.out.println(outStr);
    }
}
