/*
 * Downloads files from and uploads files to remote systems over HTTP POST, and keeps a local copy
 * of each downloaded file. A static map of system ids to base addresses is filled from a database
 * query when the class loads. It is reloaded whenever an unknown id is requested, so the id-based
 * methods can build the request address from it. Downloads are skipped when the local copy already
 * exists, unless a refresh is asked for. Every failure reaches callers as a PlatformException.
 */
package com.fenrito.platform.system.file;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.io.FileUtils;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.resources.SystemParamConfigCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.log4j.Logger;

public class SystemFileFactory {


	
	/**
	 * Shared by all static methods, including the class initializer.
	 */
	protected static Logger log = Logger.getLogger(SystemFileFactory.class);
	
	protected static final String STATUS = "status";
	
	/**
	 * Multipart field name under which sendRemoteURLFile puts the file bytes; the receiving side
	 * must use the same spelling.
	 */
	protected static final String CONNTENT = "conntent";
	
	protected static final String SUCESS = "202";
	
	/**
	 * Parameter name that carries the URL-encoded remote path, both in download requests and in
	 * upload requests.
	 */
	protected static final String FILE_PATH = "FILE_PATH";
	
	private static final String DEFAULT_ENCODING = "UTF-8";
	
	/**
	 * Maps system id (XTBH column) to base address (XTDZ column); synchronized because requests on
	 * several threads may reload it while others read it.
	 */
	protected static Map<String,String> SYS_CACHES = Collections.synchronizedMap(new HashMap<String,String>());
	
	
	static{
		// Errors are only logged here, so class loading still succeeds with an empty map and the
		// first lookup of an id retries the load.
		try {
			loaderSystems();
		} catch (Exception e) {
			log.error("加载各个系统信息出错！", e);
		}
	}
	
	
	/***
	 * 根据配置的URL获取本地的文件
	 * @param requestUrl   访问的路径
	 * @param fileName     访问文件地址
	 * @return
	 * @throws PlatformException
	 */
	public static File getRemoteURLFile(String requestUrl,String fileName) throws PlatformException{
		return getRemoteURLFile(requestUrl,fileName,"",false);
	}
	
	public static File getRemoteURLFile(String requestUrl,String fileName,boolean refresh) throws PlatformException{
		return getRemoteURLFile(requestUrl,fileName,"",refresh);
	}
	
	public static File getRemoteURLFile(String requestUrl,String fileName,String key) throws PlatformException{
		return getRemoteURLFile(requestUrl,fileName,key,false);
	}

	/**
	 * The key is put in front of the local file name, so the same remote name fetched under
	 * different keys is kept as separate local copies.
	 */
	public static File getRemoteURLFile(String requestUrl,String fileName,String key,boolean refresh) throws PlatformException{
		try {
			
			if(StringUtils.isEmpty(requestUrl)){
				throw new PlatformException("无法获使用空的路径定义");
			}
			
			// 本地缓存目录
			String filePath = Configuration.getProperty("systme.moblie.file.path","/WEB-INF/WEB_SERVICE/DOWNFILE");
			
			// The cache directory is relative to the application's physical path, so that system
			// parameter must be set before the first download.
			String applicationPath = SystemParamConfigCache.getSystemParamer("system.phy.path");
			filePath = applicationPath + filePath;
			
			FileUtils.createNoExists(filePath);
			// 获取文件名称
			String fileNewName = (StringUtils.isEmpty(key) ? "" : key) + FileUtils.parseFileName(fileName);
			
			filePath = filePath + File.separator + fileNewName;
		
			// An existing local copy is returned without any network call; refresh forces it to be
			// downloaded again and overwritten.
			if(!FileUtils.isExists(filePath) || refresh ){
			
				HttpClient client = new HttpClient();
				
				PostMethod postMethod = new PostMethod(requestUrl);
				
				// The remote path is URL-encoded as UTF-8 before being sent as a form parameter,
				// so the server has to decode it.
				postMethod.setRequestBody(new NameValuePair[]{new NameValuePair(FILE_PATH, URLEncoder.encode(fileName, DEFAULT_ENCODING))}); 
				
				int respStatus = client.executeMethod(postMethod);
				
				// Only status 200 counts as found; a redirect or any other code is treated as a
				// missing file.
				if(respStatus != 200){
					postMethod.releaseConnection();
					throw new PlatformException("没有找到服务器上的文件");
				}
				
				InputStream  ins = postMethod.getResponseBodyAsStream();
				
				if(ins == null){
					throw new PlatformException("没有找到服务器上的文件");
				}
				
				 // The whole response body is buffered in memory before anything is written, so a
				 // failed read leaves no partial local file.
				 byte[] data =  getInputStreamData(ins);
					
				if(data == null || data.length == 0){
					throw new RuntimeException("没有找到服务器上的文件");
				}
				
				 
				 
				FileUtils.createFile(data ,filePath);
			
			}
			
			return new File(filePath);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("获取运程文件出错!") ;
		} 
		
	}

	/**
	 * 根据系统ID获取远程文件
	 * @param systemId    系统编号
	 * @param fileName    文件路径
	 * @return
	 * @throws PlatformException
	 */
	public static File getRemoteFile(String systemId,String fileName) throws PlatformException{
		return getRemoteFile(systemId,fileName,false);
	}
	

	/**
	 * The request address is the system's base address plus a path read from
	 * "system.<id>.reqeustfile.url", which defaults to "/requestFile.jsp". For example, id 07 with
	 * base B gives B + "/requestFile.jsp".
	 */
	public static File getRemoteFile(String systemId,String fileName,boolean refresh) throws PlatformException{
			
			// 根据配置的请求地址，将请求指向对应的系统（运行中新加的系统，重新加载）
			if (!SYS_CACHES.containsKey(systemId)) loaderSystems();
			String requestUrl = SYS_CACHES.get(systemId) + Configuration.getProperty("system." + systemId + ".reqeustfile.url","/requestFile.jsp");
			
			if (SYS_CACHES.get(systemId) == null) throw new PlatformException("找不到系统["+systemId+"]的配置");
			return getRemoteURLFile(requestUrl,fileName,refresh); 

	}
	
	
	
	
	
	/**
	 * 
	 * 向远程服务器发送文件(文件服务)
	 * 
	 * @param requestUrl  文件服务投递访问地址
	 * @param filePath    本地文件地址
	 * @param serverPath  服务器路径文档
	 * @throws PlatformException
	 */
	public static void sendRemoteURLFile(String requestUrl,String filePath,String serverPath) throws PlatformException{
			
			try {
				
				 if(!FileUtils.isExists(filePath) ){
					 throw new PlatformException("找不到["+filePath+"]文件");
				 }
				
				 if(StringUtils.isEmpty(requestUrl)){
					 throw new PlatformException("无法使用空的路径定义");
				 }
				 
				 log.info("远程发送文件到【"+requestUrl+"】");
				 
				 File file  = new File(filePath);
			 
				 /***** 创建 httpClient实例对象 *****/
				 HttpClient client = new HttpClient();
				
				 /****** 设置连接超时5秒钟 ******/
				 client.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
				
				 /**** post请求接口  ****/
				 PostMethod filePost = new PostMethod(requestUrl);
			 
				 // FilePart reads the file when the request is sent, so the file must still exist
				 // at executeMethod time.
				 Part[] parts = { new FilePart(CONNTENT, file), new StringPart(FILE_PATH, URLEncoder.encode(serverPath,DEFAULT_ENCODING))}; 
				 
				 /**** 设置请求正文实体  ****/
				 filePost.setRequestEntity(new MultipartRequestEntity(parts,filePost.getParams()));
				 
				 /***** 执行方法 ****/
				 int status = client.executeMethod(filePost);
				 
				 // The connection is released before the status is checked, so it is freed whether
				 // the upload succeeded or not.
				 filePost.releaseConnection();
				 
				 log.info("远程发送文件"+((status == 200)?"成功":"失败"));
				 
				 if(status != 200){
					 throw new PlatformException("远程发送文件失败");
				 }
				 
				 
			} catch (Exception e) {
				e.printStackTrace();
				throw new PlatformException(e) ;  
			}
			 
	}
	/**
	 * 根据系统ID向远程服务器发送文件
	 * @param systemId    系统ID
	 * @param filePath    本地文件地址
	 * @param serverPath 服务器路径(全名)
	 * @throws PlatformException
	 */
	public static void sendRemoteFile(String systemId,String filePath,String serverPath) throws PlatformException{
		
			// 根据配置的请求地址，将请求指向对应的系统（运行中新加的系统，重新加载）
			if (!SYS_CACHES.containsKey(systemId)) loaderSystems();
			String requestUrl = SYS_CACHES.get(systemId) + Configuration.getProperty("system." + systemId + ".reqeustfile.url","/requestFile.jsp");
			
			if (SYS_CACHES.get(systemId) == null) throw new PlatformException("找不到系统["+systemId+"]的配置");
			sendRemoteURLFile(requestUrl,filePath,serverPath);
			
	}
	
	
	/*
	 * 初始化系统CACHE表
	 */
	protected static void loaderSystems(){
		
		// The query can be replaced by configuration, but it must still return XTBH and XTDZ
		// columns.
		String sql = Configuration.getProperty("system.info.loader.sql"," SELECT XTBH,XTDZ FROM T_ADMIN_RMS_XT ");
		
        JdbcDAO jdbc = new JdbcDAO() ;
		
		
		try {
			QueryHelper query = new QueryHelper(sql);
			
			// Passing null lets JdbcDAO pick its connection.
			List<DynaBean> beans =  jdbc.getListValue(null, query);
			
			if (BeanUtils.emptyCollection(beans))  return;
			
			for (DynaBean tmpBean : beans) {
				SYS_CACHES.put(BeanUtils.getString(tmpBean, "XTBH"), BeanUtils.getString(tmpBean, "XTDZ"));
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("加载各个系统信息出错！",e);
		}
	}
	

	/**
	 * Reads the stream one byte at a time until end of stream and always closes it. An empty
	 * stream yields a zero-length array, which the caller treats as a missing file.
	 */
	protected static  byte[] getInputStreamData(InputStream ins){
		
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		 try {
			  int byts = 0;
			  while(( byts = ins.read() ) != -1){
				  baos.write(byts);
			  }
		 } catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("读取远程文件数据出错！",e);
		 }finally{
		    CloseUtils.closeInputStream(ins);
		 }
		 
		 return baos.toByteArray();
		 
	}
	
}
