/*
 * Locates directories under the web application root and hands print jobs to an external tool.
 * exportFile writes the XML to fileName plus ".xml", runs Tool.exe from the config directory on
 * that file and waits for it, then streams the file at fileName to the HTTP response. getWebRoot
 * takes the parent of the classpath root, and the config, export and model directories hang off
 * it.
 */
package com.fenrito.platform.print.service;

import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Date;

import javax.servlet.http.HttpServletResponse;

/**
 * 打印帮助类
 * 
 */
public class PrintUtil {
	//打印工具程序名
	public static final String EXE_NAME = "Tool.exe";
	
	//打印文件的相对路径
	public static final String EXPORT_PATH = "print/PrintWord/";
	
	//配置文件的相对路径
	public static final String CONFIG_PATH = "pages/platform/print/config/";
	
	//模版文件的相对路径
	public static final String MODEL_DIR = "print/WordModel/";
	
	
	/**
	 * 通过指定文件路径，执行应用程序
	 * @param filePath
	 */
	public void exeWithFile(String filePath){
		// Passing an argument array keeps a path with spaces as one argument; waitFor blocks until
		// the tool exits, and its exit code is not read.
		String toolDir = getConfigDir();
		Runtime rn = Runtime.getRuntime();   
        String[] cmd = new String[2];
        cmd[0] = toolDir + EXE_NAME;
        cmd[1] = filePath;
        Process p;
		try {
			p = rn.exec(cmd);
            p.waitFor();
		} catch (InterruptedException e) {
			// Restores the interrupt flag before wrapping, so callers can still see the
			// interruption.
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}   
        
	}
	
    /**
     * 得到web根目录
     */
    public String getWebRoot(){
    	// The classpath root, e.g. ".../WEB-INF/classes", becomes ".../WEB-INF/" through
    	// getPrevDir; getConfigDir then adds "../" to climb one level further.
    	URL rootUrl = getClass().getResource("/");
    	try {
    		return getPrevDir(new File(rootUrl.toURI()).getAbsolutePath());
    	} catch (Exception e) {
    		// When the URL cannot become a URI, its raw path is used; escaped characters such as
    		// %20 then stay undecoded.
    		return getPrevDir(new File(rootUrl.getPath()).getAbsolutePath());
    	}
    }
    
    /**
     * 得到上一层目录
     * @param root web urlRoot
     * @return
     */
    public String getPrevDir(String root) {

        // Example: "C:\\app\\WEB-INF\\classes\\" becomes "C:/app/WEB-INF/classes", then
        // "C:/app/WEB-INF/". Empty or null input, or a path without '/', comes back unchanged.
        if (!StringUtils.isEmpty(root)) {
            root = root.replace("\\", "/");
            // root.lastIndexOf("/")等于root.length()-1则表示路径以/结束
            if ((root.lastIndexOf("/") != -1) && (root.lastIndexOf("/") == root.length() - 1)) {
                root = root.substring(0, root.length() - 1);
            }

            if (root.lastIndexOf("/") != -1) {
                root = root.substring(0, root.lastIndexOf("/")) + "/";
            }

        }
        return root;
    }
	
	
	/**
	 * 获取配置文件目录
	 * @return
	 */
	public String getConfigDir(){
		return getWebRoot()+"../"+CONFIG_PATH;
	}
	
	public String getExportDir(){
		return getWebRoot()+EXPORT_PATH;
	}
	
	public String getModelDir(){
		return getWebRoot()+MODEL_DIR;
	}
	
	
	/**
	 * Builds a relative folder in the form yyyy-MM-dd/HH-mm-ss/ from one Date, so two calls within
	 * the same second return the same folder.
	 */
	public String getOutputPath(){
		Date date = new Date();
		StringBuffer buf = new StringBuffer();
		buf.append(DateUtils.simpleDateFormat(date, "yyyy")+"-");
		buf.append(DateUtils.simpleDateFormat(date, "MM")+"-");
		buf.append(DateUtils.simpleDateFormat(date, "dd")+"/");
		buf.append(DateUtils.simpleDateFormat(date, "HH")+"-");
		buf.append(DateUtils.simpleDateFormat(date, "mm")+"-");
		buf.append(DateUtils.simpleDateFormat(date, "ss")+"/");
		
		return buf.toString();
	}
	
	public void exportFile(HttpServletResponse response,String xml, String fileName,String lx,String isPreview) {
		File fTemp = null;
		try {
			String fileFix="";
			fileFix = ".xml";
			// The XML sits beside the expected output, e.g. "out/a.pdf" writes "out/a.pdf.xml";
			// missing parent directories are created first.
			fTemp = new File(fileName + fileFix);
			if (!fTemp.exists()) {
				String tempPath = fTemp.getAbsolutePath().replace("\\", "/");
				File temp = new File(tempPath.substring(0, tempPath.lastIndexOf("/")));
				if(!temp.exists()){
					temp.mkdirs();
				}
				fTemp.createNewFile();
			}
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fTemp),"UTF-8"));
			bw.write(xml);
			// 先关闭文件，再执行外部程序
			bw.close();
			// The tool gets the absolute XML path and is expected to write its result to fileName
			// itself.
			this.exeWithFile(fTemp.getAbsolutePath());
			File scFile = new File(fileName);
			// When the tool left no output, the method returns without setting any header or body.
			if (!scFile.exists()) {
				return;
			}
			
			String mediatype = "";
			// An lx of "doc" in any case selects application/msword and anything else
			// application/pdf; a null lx throws and ends up wrapped in the outer RuntimeException.
			if("doc".equals(lx.toLowerCase())){
				mediatype = "msword";
			}else {
				mediatype = "pdf";
			}
			response.setContentType("application/" + mediatype);
			// Takes the name after the last '/' and reinterprets its GB2312 bytes as ISO8859-1, so
			// the header carries those raw bytes for clients that decode GB2312.
			String scFileMc = new String(fileName.substring(fileName.lastIndexOf("/")+1).getBytes("GB2312"), "ISO8859-1");
			
			String fileType ="attachment";
			// Only the exact string "true" shows the file inline; any other value makes it a
			// download.
			if("true".equals(isPreview)){
				fileType="inline";
			}
			response.setHeader("Content-disposition", fileType+";filename=" + scFileMc);
			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			try {
				bis = new BufferedInputStream(new FileInputStream(scFile.getAbsolutePath()));
				bos = new BufferedOutputStream(response.getOutputStream());
				byte[] buff = new byte[2048];
				int bytesRead;
				// Copies in 2048-byte chunks until read returns -1.
				while (-1 != (bytesRead = bis.read(buff, 0, buff.length))) {
					bos.write(buff,0,bytesRead);
				}
				bos.flush();
				
			}
			catch (IOException e) {
				// A failure while copying is only logged, not rethrown; the finally block still
				// closes both streams.
				System.out.println("打印失败,出现IOException...");
				e.printStackTrace();
			}
			finally {
				if(bis!=null){
					bis.close();
				}
				if(bos!=null){
					bos.close();
				}
			}
			
		} catch (Exception e) {
			// Any other failure, including closing the streams, is wrapped and rethrown.
			System.out.println("打印失败,出现Exception...");
			throw new RuntimeException(e);
		}
	}
}
