/*
 * Exchanges files with remote systems over HTTP POST. A static block fills SYS_CACHES with system
 * id to base address pairs from a configurable query; getRemoteFile and sendRemoteFile append a
 * per-system or default request path to that address. Downloads are cached under the application's
 * physical path plus a configured directory and are fetched again only when the file is missing or
 * refresh is requested. Uploads post a multipart body holding the file and its encoded target
 * path. Because loading runs during class initialisation, a failing query makes the class unusable
 * via ExceptionInInitializerError.
 */
package com.fenrito.platform.v3.system.file;

import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.QueryHelper;
import com.fenrito.platform.v3.util.io.FileUtils;
import com.fenrito.platform.v3.util.resources.Configuration;
import com.fenrito.platform.v3.util.resources.SystemParamConfigCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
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

	protected static Logger log = Logger.getLogger(SystemFileFactory.class);
	
	protected static final String STATUS = "status";
	protected static final String CONNTENT = "conntent";
	protected static final String SUCESS = "202";
	protected static final String FILE_PATH = "FILE_PATH";
	private static final String DEFAULT_ENCODING = "UTF-8";
	
	/**
	 * Keys are XTBH values and values are XTDZ base addresses. The map is filled once at class
	 * load, and duplicate keys keep the last row.
	 */
	protected static Map<String,String> SYS_CACHES = new HashMap<String,String>();
	
	static{
		loaderSystems();
	}
	
	
	/**
	 * 获得远程系统文件
	 * 
	 * @param requestUrl 请求URL
	 * @param fileName 访问文件名
	 * @return
	 * @throws PlatformException
	 */
	public static File getRemoteURLFile(String requestUrl,String fileName) throws PlatformException{
		return getRemoteURLFile(requestUrl, fileName, "", false);
	}
	public static File getRemoteURLFile(String requestUrl,String fileName,boolean refresh) throws PlatformException{
		return getRemoteURLFile(requestUrl, fileName, "", refresh);
	}
	/**
	 * 获得远程系统文件,可以相同一个文件生成不同key区分覆盖文件
	 * 
	 * @param requestUrl 请求URL
	 * @param fileName 访问文件名
	 * @param key 唯一标识
	 * @return
	 * @throws PlatformException
	 */
	public static File getRemoteURLFile(String requestUrl,String fileName,String key) throws PlatformException{		
		return getRemoteURLFile(requestUrl, fileName, key, false);
	}
	/**
	 * 获得远程系统文件,可以相同一个文件生成不同key区分覆盖文件
	 * @param requestUrl 请求URL
	 * @param fileName 访问文件名
	 * @param key 唯一标识
	 * @param refresh 是否重新刷新
	 * @return
	 * @throws PlatformException
	 */
	public static File getRemoteURLFile(String requestUrl,String fileName,String key,boolean refresh) throws PlatformException{		
		  try {
			  // Thrown inside the try, so the caller only sees the generic error below, without
			  // this message.
			  if(StringUtils.isEmpty(requestUrl)){
				  throw new PlatformException("无法获使用空的路径定义");
			  }
			  String filePath = Configuration.getProperty("systme.moblie.file.path", "/WEB-INF/WEB_SERVICE/DOWNFILE");
			  String applicationPath = SystemParamConfigCache.getSystemParamer("system.phy.path");
			  // Relative directory appended to the application's physical path, e.g. the default
			  // becomes that path followed by /WEB-INF/WEB_SERVICE/DOWNFILE.
			  filePath = applicationPath + filePath;
			  FileUtils.createNoExists(filePath);
			  // The key is prepended with no separator, so one remote file fetched under different
			  // keys is stored as separate local copies.
			  String fileNewName = (StringUtils.isEmpty(key)?"":key)+FileUtils.parseFileName(fileName);
			  filePath = filePath + File.separator + fileNewName;
			  // An existing local copy is returned without any network call unless refresh is
			  // true.
			  if(!FileUtils.isExists(filePath) || refresh ){
				  HttpClient client = new HttpClient();
				  PostMethod postMethod = new PostMethod(requestUrl);
				  postMethod.setRequestBody(new NameValuePair[]{
						 new NameValuePair(FILE_PATH, URLEncoder.encode(fileName, DEFAULT_ENCODING))
				  });				 
				  client.executeMethod(postMethod);			 
				  // Only 4xx and 5xx are rejected; any lower status goes on to read the body.
				  if(postMethod.getStatusCode() >= 400){
					  throw new PlatformException("没有找到服务器上的文件");
				  }
				  InputStream ins = postMethod.getResponseBodyAsStream();
				  if(ins == null){
					  throw new PlatformException("没有找到服务器上的文件");
				  }
				  byte[] data = getInputStreamData(ins);
				  // An empty body counts as a missing file. The RuntimeException is still caught
				  // below and converted like the others.
				  if(data==null || data.length==0){
					  throw new RuntimeException("没有找到服务器上的文件");
				  }
				  FileUtils.createFile(data, filePath);	                    
			  }
			 return new File(filePath);
		} catch (Exception e) {	 
			e.printStackTrace();
			// Every failure, including those thrown above, ends up as this one PlatformException
			// without a cause attached.
			throw new PlatformException("获取运程文件出错!");
		}	
	}

	/**
	 * 根据系统获得远程服务器系统文件
	 * @param systemId
	 * @param fileName
	 * @return
	 * @throws PlatformException
	 */
	public static File getRemoteFile(String systemId,String fileName) throws PlatformException{
		return getRemoteFile(systemId, fileName, false);
	}

	public static File getRemoteFile(String systemId,String fileName,boolean refresh) throws PlatformException{
		// The per-system path is read from system.<id>.reqeustfile.url, defaulting to
		// /requestFile.jsp.
		String requestUrl = SYS_CACHES.get(systemId) + Configuration.getProperty("system."+systemId+".reqeustfile.url", "/requestFile.jsp");
		// No key is passed, so the local copy is named from fileName alone.
		return getRemoteURLFile(requestUrl, fileName, refresh);
	}
	/**
	 * 远程发送文件
	 * @param requestUrl 请求URL
	 * @param filePath 文件本地路径
	 * @param serverPath 文件在 接口系统的服务器路径
	 * @throws PlatformException
	 */
	public static void sendRemoteURLFile(String requestUrl,String filePath,String serverPath) throws PlatformException{
	    
		try {
			PostMethod filePost = null;
			try{
			     // The local file is checked before the URL, so a missing file is reported even
			     // when the URL is also empty.
			     if(!FileUtils.isExists(filePath)){
			    	 throw new PlatformException("找不到["+filePath+"]文件");
			     }
    		     if(StringUtils.isEmpty(requestUrl)){
    		    	 throw new PlatformException("无法使用空的路径定义");
    		     }
    		     log.info("远程发送文件到【"+requestUrl+"】");
			     File file = new File(filePath);
			     HttpClient client = new HttpClient();
			     // Only the connect timeout is set, at 5 seconds.
			     client.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
			     //创建POST请求方法		    
			     filePost = new PostMethod(requestUrl);
			     //设置请求参数	            
			     Part[] parts = {
			    		  new FilePart(CONNTENT, file),
					      new StringPart(FILE_PATH, URLEncoder.encode(serverPath, DEFAULT_ENCODING))
			      };
			      // The file goes in part CONNTENT and the URL-encoded target path in part
			      // FILE_PATH. The resulting status is only logged: a non-200 reply does not
			      // throw.
			      filePost.setRequestEntity(new MultipartRequestEntity(parts, 		               
			               filePost.getParams()));
			      //执行并获取服务器端的响应状态		      
			      int status = client.executeMethod(filePost);
			      //根据响应状态输出发送结果
			      log.info("远程发送文件"+(status==200?"成功":"失败"));
			}catch(Exception e){
				 e.printStackTrace();
				 throw new PlatformException(e);
			}finally{
				if(filePost != null){
					// Runs on success and on failure, so the pooled connection is always given
					// back.
					filePost.releaseConnection();
				}
				
			}
		}finally{
			
		}
	}

	/**
	 * 发送发现文件到远程服务器
	 * @param systemId 系统ID
	 * @param filePath 本地文件路径+文件名称
	 * @param serverPath 远程服务器目标路径+文件名称
	 * @throws PlatformException
	 */
	public static void sendRemoteFile(String systemId,String filePath,String serverPath) throws PlatformException{
		String requestUrl = SYS_CACHES.get(systemId) + Configuration.getProperty("system."+systemId+".reqeustfile.url", "/requestFile.jsp");
		sendRemoteURLFile(requestUrl, filePath, serverPath);
	}
	protected static void loaderSystems(){
		// The query can be replaced by configuration but must return XTBH and XTDZ columns.
		String sql = Configuration.getProperty("system.info.loader.sql",
				" SELECT XTBH,XTDZ FROM T_ADMIN_RMS_XT ");
		JdbcDAO jdbc = new JdbcDAO();
		try {
			QueryHelper query = new QueryHelper(sql);
			List<DynaBean> beans = jdbc.getListValue(null, query);
			if(!BeanUtils.emptyCollection(beans)){
				for (DynaBean tmpBean : beans) {					
					SYS_CACHES.put(BeanUtils.getString(tmpBean, "XTBH"), BeanUtils.getString(tmpBean, "XTDZ"));					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Escapes the static initialiser, so this class then fails to load.
			throw new PlatformException("加载各个系统信息出错！", e);
		}		
		
	}
	/**
	 * Reads one byte at a time until end of stream. On a read error, an exception is thrown.
	 * The stream is always closed.
	 */
	protected static byte[] getInputStreamData(InputStream ins){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			int byts = 0;
			while( (byts=ins.read()) != -1){
				baos.write(byts);
			}
		} catch (Exception e) {
		     e.printStackTrace();
		     throw new PlatformException("读取文件数据出错！", e);
		}finally{
			CloseUtils.closeInputStream(ins);
		}
		// An empty stream yields an empty array, which getRemoteURLFile treats as a missing file.
		return baos.toByteArray();
	}
	
}
