/*
 * Converts an uploaded office document or PDF into an SWF for online preview, by way of PDF. The
 * constructor or setFile derives sibling .pdf and .swf paths from the input path, and
 * setOutputPath can move those outputs into another directory. convertDoc2Swf runs doc2Pdf, which
 * asks an OpenOffice service on the configured port through JODConverter, and then pdf2Swf, which
 * runs the pdf2swf tool and deletes the intermediate PDF. Each step reuses an output that already
 * exists, so repeated calls skip finished work.
 */
package com.fenrito.platform.document.onlinePreview;

import com.artofsolving.jodconverter.DefaultDocumentFormatRegistry;
import com.artofsolving.jodconverter.DocumentConverter;
import com.artofsolving.jodconverter.DocumentFamily;
import com.artofsolving.jodconverter.DocumentFormat;
import com.artofsolving.jodconverter.openoffice.connection.OpenOfficeConnection;
import com.artofsolving.jodconverter.openoffice.connection.OpenOfficeException;
import com.artofsolving.jodconverter.openoffice.connection.SocketOpenOfficeConnection;
import com.artofsolving.jodconverter.openoffice.converter.OpenOfficeDocumentConverter;
import com.fenrito.platform.config.businessconfig.utils.BusinessConfigurationFactory;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;

import org.apache.log4j.Logger;

/**
 * 文档转换swf类
 */
public class DocConverter  {
	Logger log = Logger.getLogger(DocConverter.class);
	private static final String SYSTEM_ENVIRONMENT = System.getProperty("os.name").toLowerCase(); // 系统环境
	private static final String OPENOFFICE_PORT = BusinessConfigurationFactory.getInstance().getConfig("WDZX","ZXYL").getY1(); // openoffice转换服务端口
	private static final String SWFTOOLS_PDF2SWF_PATH = BusinessConfigurationFactory.getInstance().getConfig("WDZX","ZXYL").getY5(); // swf转换发布工具的路径
	// JODConverter 2.2.1 的格式表没有 Office 2007 的 docx、xlsx、pptx（上传接受的 Office 文档），按其文档族补上
	private static final DefaultDocumentFormatRegistry OFFICE_FORMATS = new DefaultDocumentFormatRegistry();
	static {
		// Each registration maps an extension to a document family so the converter can choose an
		// export filter for these inputs; the registry is handed to every converter built in
		// doc2Pdf.
		OFFICE_FORMATS.addDocumentFormat(new DocumentFormat("Microsoft Word 2007", DocumentFamily.TEXT, "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx"));
		OFFICE_FORMATS.addDocumentFormat(new DocumentFormat("Microsoft Excel 2007", DocumentFamily.SPREADSHEET, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx"));
		OFFICE_FORMATS.addDocumentFormat(new DocumentFormat("Microsoft PowerPoint 2007", DocumentFamily.PRESENTATION, "application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx"));
	}
	private String fileString;
	private String outputPath = "";
	/**
	 * Input path without its extension, e.g. "C:/up/a" for "C:/up/a.docx".
	 */
	private String fileName;
	private File pdfFile;
	private File swfFile;
	/**
	 * Set only for non-PDF inputs; it stays null when the first path given is already a PDF.
	 */
	private File docFile;


	public DocConverter(String fileString) {
		ini(fileString);
	}

	public void setFile(String fileString) {
		ini(fileString);
	}

	private void ini(String fileString) {
		if(StringUtils.isEmpty(fileString)){
			return;
		}
		fileString = fileString.replaceAll("\\\\", "/");
		this.fileString = fileString;
		String flag = fileString.substring(fileString.lastIndexOf(".") + 1);
		fileName = fileString.substring(0, fileString.lastIndexOf("."));
		// The comparison is case-sensitive, so "a.PDF" takes the document branch.
		if ("pdf".equals(flag)) {
			pdfFile = new File(fileString);
			swfFile = new File(fileName + ".swf");
		} else {
			docFile = new File(fileString);
			pdfFile = new File(fileName + ".pdf");
			swfFile = new File(fileName + ".swf");
		}
	}

	public String convertDoc2Swf() {
		// An existing SWF skips both steps, even if the source file changed after it was made.
		if (swfFile.exists()) {
			log.info("swf转换器开始工作，该文件已经转换为swf");
			return getSwfPath();
		} 
		try {
			doc2Pdf();
			pdf2Swf();
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new PlatformException(e);
		}
		// An empty string means pdf2swf exited without producing the file, and callers must treat
		// it as failure.
		if (swfFile.exists()) {
			return getSwfPath();
		} else {
			return "";
		}
	}

	/**
	 * Same tool call as pdf2Swf, except that the PDF is kept and the method is not synchronized.
	 * On a system that is neither Windows nor Linux, p stays null and the resulting exception is
	 * wrapped in PlatformException.
	 */
	public String convertPdf2Swf() {
		Runtime runtime = Runtime.getRuntime();
		// 启动外部程序，执行命令  
		Process p = null;
		if (pdfFile.exists()) {
			if (!swfFile.exists()) {
				try {
					if (SYSTEM_ENVIRONMENT.indexOf("windows") >= 0) {
						// -o names the output file and -T 9 asks pdf2swf for Flash version 9; the
						// array form passes paths containing spaces as single arguments.
						p = runtime.exec(new String[] { SWFTOOLS_PDF2SWF_PATH,
								pdfFile.getPath(), "-o", swfFile.getPath(), "-T", "9" });
					} else if (SYSTEM_ENVIRONMENT.indexOf("linux") >= 0) {
						p = runtime.exec(new String[] { "pdf2swf", pdfFile.getPath(), "-o",
								swfFile.getPath(), "-T", "9" });
					}
					// Both streams are drained on their own threads so the child cannot stall on a
					// full pipe while waitFor blocks.
					new DoOutput(p.getInputStream()).start();
                    new DoOutput(p.getErrorStream()).start();
                    p.waitFor();
					log.info("swf转换成功，文件输出：" + swfFile.getPath());
				} catch (Exception e) {
					log.error(e.getMessage());
					throw new PlatformException(e);
				} 
			}else{
				log.info("已经转换为swf，不需要再进行转化");
			}
		} else {
			log.info("swf转换器异常，需要转换的文档不存在，无法转换");
		}
		return getSwfPath();
	}
	
	public String doc2Pdf() {    
		// A missing source only logs and yields an empty path, not an exception.
		if (docFile.exists()) {
			if (!pdfFile.exists()) { 
				// A new socket connection is made per call; the port string must parse as an
				// integer, or Integer.valueOf throws before the try is entered.
				OpenOfficeConnection connection = new SocketOpenOfficeConnection(
						Integer.valueOf(OPENOFFICE_PORT));
				try {
					connection.connect();
					DocumentConverter converter = new OpenOfficeDocumentConverter(
							connection, OFFICE_FORMATS);
					converter.convert(docFile, pdfFile);
					log.info("pdf转换成功，PDF输出：" + pdfFile.getPath());
				} catch (ConnectException e) { 
					log.error("swf转换异常，openoffice服务未启动！");
					throw new PlatformException(e);
				} catch (OpenOfficeException e) { 
					log.error("swf转换器异常，读取转换文件失败");
					throw new PlatformException(e);
				} catch (Exception e) { 
					throw new PlatformException(e);
				} finally {
					// close the connection
					if (connection.isConnected()) {
						connection.disconnect();
					}
				}
			}else{
				log.info("已经转换为pdf，不需要再进行转化");
			}
		} else {
			log.info("swf转换器异常，需要转换的文档不存在，无法转换");
		}
		return getPdfPath();
	}

	
     /**
      * synchronized locks only this instance, so it serializes calls on one converter but not
      * across converters writing the same file.
      */
     private synchronized void pdf2Swf() { 
        Runtime runtime = Runtime.getRuntime();
        // 启动外部程序，执行命令  
        Process p = null;
		if (!swfFile.exists()) {
			 if (pdfFile.exists()) {
				try {
					if (SYSTEM_ENVIRONMENT.indexOf("windows") >= 0) {
						p = runtime.exec(new String[] { SWFTOOLS_PDF2SWF_PATH,
								pdfFile.getPath(), "-o", swfFile.getPath(), "-T", "9" });
					} else if (SYSTEM_ENVIRONMENT.indexOf("linux") >= 0) {
						p = runtime.exec(new String[] { "pdf2swf", pdfFile.getPath(), "-o",
								swfFile.getPath(), "-T", "9" });
					} 
					new DoOutput(p.getInputStream()).start();
                    new DoOutput(p.getErrorStream()).start();
                    p.waitFor();	
					// The PDF is treated as an intermediate and removed once the tool has
					// finished.
					if(pdfFile.exists()){
		        		pdfFile.delete();
		        	}
					log.info("swf转换成功，文件输出：" + swfFile.getPath());
				} catch (Exception e) { 
					throw new PlatformException(e);
				} 
			} else {
				log.info("pdf不存在，无法转换");
			}
		} else {
			log.info("swf已存在不需要转换");
		}
	}

	
     /**
      * Reads and discards every line of a child-process stream until it ends; an exception thrown
      * in run stays on this thread and never reaches the converter.
      */
     private static class DoOutput extends Thread {
         public InputStream is;
         public DoOutput(InputStream is) {
             this.is = is;
         }
         public void run() {
             BufferedReader br = new BufferedReader(new InputStreamReader(is));
             String line = null;
             try {
                 while ((line = br.readLine()) != null)
                     ;
             } catch (IOException e) {
                 throw new PlatformException(e);
             } finally {
                 if (br != null) {
                     try {
                         br.close();
                     } catch (IOException e) {
                         throw new PlatformException(e);
                     }
                 }
             }
         }
     }
     
	public String getPdfPath() { 
		if (pdfFile.exists()) {
			String pdftring = pdfFile.getPath();
			// File.getPath uses the platform separator, so backslashes on Windows are turned back
			// into forward slashes for callers.
			pdftring = pdftring.replaceAll("\\\\", "/");
			return pdftring;
		}
		return "";
	}

	public String getSwfPath() {
		if (swfFile.exists()) {
			String swfString = swfFile.getPath();
			swfString = swfString.replaceAll("\\\\", "/");
			return swfString;
		}
		return "";
	}
	
	/**
	 * Must follow ini, since it reads fileString and fileName. Only the last directory level is
	 * created. For a PDF input, pdfFile stays the source and only the SWF moves.
	 */
	public void setOutputPath(String outputPath) {
		if(StringUtils.isNotEmpty(outputPath)){
			File dirFile = new File(outputPath);
			if (!dirFile.exists()) {
				dirFile.mkdir();
			}
			this.outputPath = outputPath;
			String flag = fileString.substring(fileString.lastIndexOf(".") + 1);
			// realName keeps its leading slash: fileName "C:/up/a" gives "/a", so outputPath
			// "out/" yields "out//a.swf".
			String realName = fileName.substring(fileName.lastIndexOf("/"));
			if (outputPath.charAt(outputPath.length() - 1) == '/') {
				if (!"pdf".equals(flag)) {
					pdfFile = new File(outputPath + realName + ".pdf");
				}
				swfFile = new File(outputPath + realName + ".swf");
			} else {
				if (!"pdf".equals(flag)) {
					pdfFile = new File(outputPath  + "/" + realName + ".pdf");
				}
				swfFile = new File(outputPath  + "/" + realName + ".swf");
			}
		}
	}
}
