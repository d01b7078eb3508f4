/*
 * Receives a Word document saved from the SOA Office client, validates its bookmark values and
 * hands the saved document to a configured business service. saveDoc builds the bookmark map:
 * bookmark definitions for the source_name template are read from the source folder, and each
 * bookmark's value is read from the client's data region and validated. That map, with the
 * collected errors, is cached in SoaOfficeResourcesHandler under value_key. saveToFile backs up
 * any existing file, lets SaveDocObj write the new one and, on success, reads the cached map back
 * by the same value_key to call the service named by template_service.
 */
package com.fenrito.platform.util.soaoffice;

import SOAOfficeX.SaveDocObj;
import SOAOfficeX.WordRequest;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.io.FileUtils;
import com.fenrito.platform.util.soaoffice.bean.DocBookMark;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

import org.apache.log4j.Logger;

/**
 * soa文档处理实现类
 * @className SoaOfficeSaveFileHandler.java
 * @packageName com.fenrito.platform.util.soaoffice
 */
public class SoaOfficeSaveFileHandler extends SaveDocObj {
	private Logger log = Logger.getLogger(SoaOfficeSaveFileHandler.class);
	
	/**
	 * Client request set from outside; bookmark reads and getRequestFormField go through it.
	 */
	private WordRequest wordRequest = null;
	/**
	 * Collects validation and service errors; each entry is wrapped by errorFattmatter, so a
	 * message X becomes <li>X</li>.
	 */
	private StringBuffer errorMesasge = new StringBuffer("");
	private String errorFattmatter = "<li>%1$s</li>";
	
	public SoaOfficeSaveFileHandler() {
		super();
	}
	
	/**
	 * @param httpservletrequest
	 * @param httpservletresponse
	 */
	public SoaOfficeSaveFileHandler(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse) {
		super(httpservletrequest, httpservletresponse);
	}
	
	/**
	 * @param pageContext
	 */
	public SoaOfficeSaveFileHandler(PageContext pageContext) {
		super(pageContext);
	}

	public WordRequest getWordRequest() {
		return wordRequest;
	}

	/**
	 * A null argument is ignored, keeping any earlier request.
	 */
	public void setWordRequest(WordRequest wordRequest) {
		if(wordRequest != null){
			this.wordRequest = wordRequest;
		}
	}
	
	/**
	 * 获取请求参数用于多种方式获取参数
	 * @param String name
	 * @return String
	 */
	public String getFormField(String name){
		String value = null;
		try {
			value = this.RequestFormField(name);
		} catch (Exception e) {
			log.debug(String.format("没有找到[%1$s]请求参数", name));
		}
		// Falls back to the plain servlet parameter when the SOA Office form read failed or gave
		// null or empty. m_request comes from SaveDocObj; when it is null, the null or empty value
		// is returned as is.
		if(StringUtils.isEmpty(value) && m_request != null){
			value = m_request.getParameter(name);
		}
		return value;
	}
	
	/**
	 * 获取请求参数用于多种方式获取参数
	 * @param String name
	 * @return String
	 */
	public String getRequestFormField(String name){
		String value = null;
		try {
			// While wordRequest is still null this call throws; the exception is caught, so the
			// value then comes from the servlet parameter.
			value = wordRequest.RequestFormField(name);
		} catch (Exception e) {
			log.debug(String.format("没有找到[%1$s]请求参数", name));
		}
		if(StringUtils.isEmpty(value) && m_request != null){
			value = m_request.getParameter(name);
		}
		return value;
	}

	/**
	 * 获取Word书签内容
	 * @param String wordMarkName
	 * @return String
	 * @throws PlatformException
	 */
	public String getWordMarkParamter(String wordMarkName) throws PlatformException{
		String value = null;
		try {
			// Any failure, including a missing data region, is logged at debug level and yields
			// null rather than an exception.
			value = wordRequest.openDataRegion(wordMarkName).getValue();
		} catch (Exception e) {
			log.debug(String.format("没有找到[%1$s]请求书签内容", wordMarkName));
		}
		return value;
	}
	
	public StringBuffer getErrorMesasge() {
		return errorMesasge;
	}

	/**
	 * 处理文档书签
	 * 获取Word书签内容的信息
	 * @throws PlatformException
	 */
	public void buildResultMap() throws PlatformException{
		Map<String,String> mapValue = new HashMap<String,String>();
		// Without source_name no bookmarks are checked, but an entry holding only the error text
		// is still cached under value_key.
		String template = this.getRequestFormField("source_name");
		String key = this.getRequestFormField("value_key");
		if(!StringUtils.isEmpty(template)){
			String soaOfficeSource = SoaOfficeResourcesHandler.getInstance().getSoaOfficeSetupSourceFoldar();
			DocBookMarkHandler bookMarkHandler = new DocBookMarkHandler();
			List<DocBookMark> listBookMark = bookMarkHandler.getBookMarksByFileName(template,soaOfficeSource);
			if(!BeanUtils.emptyCollection(listBookMark)){
				String fieldName = null;
				try{
					// Each bookmark is read and validated on its own; a failure on one is logged
					// and the loop goes on with the next, and only values that pass validate enter
					// the map.
					for(DocBookMark docBookMark : listBookMark){
						fieldName = docBookMark.getName();
						try{
							String value = this.getWordMarkParamter(fieldName);
							boolean isVilad = this.validate(docBookMark, value);
							if(isVilad){
								mapValue.put(fieldName, value);
							}
						}catch(Exception e){
							log.error("未找到[" + fieldName + "]字段信息:"+e.getMessage());
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		// The accumulated errors travel with the values under this key, so callBusinessService can
		// tell that validation failed.
		mapValue.put("EORROR_MESSAGE", errorMesasge.toString());
		SoaOfficeResourcesHandler.getInstance().put(key, mapValue);
	}
	
	/**
	 * 回调业务的接口方法
	 * 获取用户配置的业务处理对象，回调处理数据
	 * @throws PlatformException
	 */
	public void callBusinessService() throws PlatformException{
		// Reads value_key through SaveDocObj's own form reader, not wordRequest, and has to match
		// the key used by buildResultMap to find the cached values; with no cached entry the
		// service gets an empty map.
		String key =	this.getFormField("value_key");
		Map<String,String> valueMap = SoaOfficeResourcesHandler.getInstance().getValues(key);
		errorMesasge = new StringBuffer(valueMap != null?valueMap.get("EORROR_MESSAGE"):"");
		if(valueMap == null){
			valueMap = new HashMap<String,String>();
		}
		// Any stored validation error stops here, so the business service is not called and the
		// cache entry stays.
		if(!StringUtils.isEmpty(errorMesasge.toString())){
			return;
		}
		Object obj = null;
		String service = null;
		try {
			service = this.getFormField("template_service");
			if(!StringUtils.isEmpty(service)){
				// The class is loaded without being initialised and has to implement
				// ISaveOfficeBusinessService before an instance is made.
				Class<?> serviceClass = Class.forName(service, false, Thread.currentThread().getContextClassLoader());
				if(!ISaveOfficeBusinessService.class.isAssignableFrom(serviceClass)){
					throw new PlatformException("未实现 ISaveOfficeBusinessService 接口");
				}
				obj = BeanUtils.loadInstance(serviceClass);
				if(obj == null){
					throw new PlatformException("初始化["+service+"]出错");
				}
				ISaveOfficeBusinessService businesService = (ISaveOfficeBusinessService)obj;
				try {
					SoaOfficeHttpRequest request = new SoaOfficeHttpRequest(this);
					// The parsed document text is added under WORD_CONTENT, so the service sees it
					// alongside the bookmark values.
					valueMap.put("WORD_CONTENT", request.parseWordContent());
					businesService.process(valueMap, request);
					String errorMessage = businesService.getErrorMessage();
					if(!StringUtils.isEmpty(errorMessage)){
						errorMesasge.append(String.format(this.errorFattmatter,errorMessage));
					}
					// The cached entry is removed only after process returns; if process throws,
					// the entry remains.
					SoaOfficeResourcesHandler.getInstance().clear(key);
				} catch (Exception e) {
					// The service decides: when throwExcepiton returns false its exception is
					// dropped, otherwise it reaches the outer catch and is wrapped in a
					// PlatformException.
					if(businesService.throwExcepiton()){
						throw e;
					}
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("加载["+service+"]调用出错：", e);
		}
	}
	
	/**
	 * 验证书签内容数据，如果验证不通过，会往errorMesasge中新增错误信息
	 * @param bookMark
	 * @param value
	 * @return
	 */
	public boolean validate(DocBookMark bookMark,String value){
		// A required bookmark has to be non-empty. A non-empty value of type INTEGER, in any
		// letter case, has to parse as a 32-bit int, so 12a or 2147483648 fail, while an empty
		// optional value passes. Each failure adds a message built from the bookmark's description
		// and returns false.
		if(bookMark.isMust() && StringUtils.isEmpty(value)){
			errorMesasge.append(String.format(this.errorFattmatter, bookMark.getDesc()+" 不能为空！"));
			return false;
		}else{
			if(!StringUtils.isEmpty(value)){
				if("INTEGER".equalsIgnoreCase(bookMark.getType())){
					try{
						Integer.valueOf(value);
					}catch(Exception e){
						errorMesasge.append(String.format(this.errorFattmatter, bookMark.getDesc()+" 必须为整形数字！"));
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * 和 validate 配合使用，判断是否验证通过
	 * @return true表示不通过
	 */
	public boolean isValidate(){
		return !StringUtils.isEmpty(errorMesasge.toString());
	}

	/**
	 * 获取文档保存路径
	 * @return String
	 */
	public String getSaveFilePath() {
		String fileName = this.getFormField("file_name");
		if(!StringUtils.isEmpty(fileName)){
			// Only the last path element of file_name is kept in SaveDocObj's FileName, so a value
			// like dir/a.doc becomes a.doc.
			FileName = new File(fileName).getName();
		}
		String filePath = this.getFormField("file_path");
		// A trailing separator is added when missing, so a file name can be appended directly.
		filePath = filePath + ((filePath.endsWith("\\") || filePath.endsWith("/"))?"":File.separator);
		// The directory has to lie under the physical path from system.phy.path. PlatformException
		// is thrown here although the method declares no throws clause, so it is an unchecked
		// exception.
		if(!FileUtils.isInside(SoaOfficeResourcesHandler.getInstance().getWebPyhPath(), filePath)){
			throw new PlatformException("文档保存目录不在系统目录下："+filePath); //只保存到系统目录（system.phy.path）下
		}
		if(!FileUtils.isExists(filePath)){
			File file = new File(filePath);
			file.mkdirs();
		}
		return filePath;
	}
	
	/**
	 * 保存文档
	 * @throws PlatformException
	 */
	public void saveDoc()throws PlatformException{
		// Only builds and caches the bookmark map; the file itself is written in saveToFile.
		this.buildResultMap();
	}
	
	/**
	 * 取得客户端文档数据流，保存文件之前备份文档
	 * @param filePath
	 * @throws PlatformException
	 */
	public void backUpWordFile(String filePath) throws PlatformException{
		try {
			File file = new File(filePath);
			// A backup is made only when a file already exists at filePath and file_backup_path is
			// given; the backup folder is that value placed under the root folder.
			if(file.exists()){
				String backupPath =	this.getFormField("file_backup_path");
				if(!StringUtils.isEmpty(backupPath)){
					backupPath = SoaOfficeResourcesHandler.getInstance().getSoaOfficeSetupRootFoldar() + File.separator + FileUtils.controlPath(backupPath);
					backupPath = backupPath + (backupPath.endsWith("/") || backupPath.endsWith("\\")?"":File.separator);
					FileUtils.createNoExists(backupPath);
					StringBuffer fileName = new StringBuffer(file.getName());
					// 时间戳插在扩展名之前，没有扩展名时追加到末尾
					int dotIndex = fileName.indexOf(".");
					// The stamp is year, month, day, hour, minute, second and milliseconds with no
					// separators, inserted before the first dot, so report.v2.doc becomes report,
					// then the stamp, then .v2.doc.
					fileName.insert(dotIndex < 0 ? fileName.length() : dotIndex,String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS%1$tL", Calendar.getInstance()));
					backupPath = backupPath + fileName;
					log.info("备份文件路径："+backupPath);
					FileUtils.createFile(new FileInputStream(file), backupPath);
				}
			}
		} catch (Exception e) {
			// Backup failures are logged here and not rethrown, so the save goes on.
			e.printStackTrace();
			log.error("创建备份文件出错："+e.getMessage());
		} 
	}
	
	/**
	 * 保存文档
	 */
	@Override
	public boolean saveToFile(String filePath) throws ServletException,IOException, Exception {
		//备份文件
		this.backUpWordFile(filePath);
		//父类保存方法
		boolean flag = super.saveToFile(filePath);
		//根据配置，如果有业务处理，则调用业务接口
		if(flag){
			// The business service runs only after the parent save reports success; the backup
			// before it had to run while the old file was still in place.
			this.callBusinessService();
		}
		return flag;
	}
	
}
