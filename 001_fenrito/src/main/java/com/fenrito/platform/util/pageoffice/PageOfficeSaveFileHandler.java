/*
 * Receives a document posted by the PageOffice control and writes it to disk, as a FileSaver
 * subclass. save picks the route from the file_save_type and po_model_type form fields. Every
 * route resolves the target path from file_path and file_name, copies any existing file to a
 * timestamped backup, then saves over it. The S model also runs a business service after the save.
 * That service is named by template_service and receives the map stored in
 * PageOfficeResourcesHandler under value_key plus the document text. Any error message it reports
 * is raised as a PlatformException.
 */
package com.fenrito.platform.util.pageoffice;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.io.FileUtils;
import com.zhuozhengsoft.pageoffice.FileSaver;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * pageoffice 保存文档  反馈类
 */
public class PageOfficeSaveFileHandler extends FileSaver{

	private Logger log = Logger.getLogger(PageOfficeSaveFileHandler.class);
	
	/**
	 * Reset from the stored EORROR_MESSAGE entry on each callBusinessService call, and extended
	 * with an errorFattmatter item when the service reports an error.
	 */
	private StringBuffer errorMesasge = new StringBuffer("");
	
	private String errorFattmatter = "<li>%1$s</li>";
	
	public PageOfficeSaveFileHandler(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse){
		super(httpservletrequest, httpservletresponse); 
	}
	
	/**
	 * 获取保存文件路径
	 * @return String
	 */
	public String getSaveFilePath(){
		String filePath = this.getFormField("file_path");
		// A separator is appended only when missing, so getFilePath can concatenate the file name
		// directly.
		filePath = filePath+(filePath.endsWith("\\") || filePath.endsWith("/")?"":File.separator);
		// Throws PlatformException for any directory outside system.phy.path, before any directory
		// is created.
		if(!FileUtils.isInside(PageOfficeResourcesHandler.getInstance().getWebPyhPath(), filePath)){
			throw new PlatformException("文档保存目录不在系统目录下："+filePath); //只保存到系统目录（system.phy.path）下
		}
		if(!FileUtils.isExists(filePath)){  //判断目录是否存在
			File file=new File(filePath);
			file.mkdirs();    
		}
		return filePath;
	}
	
	/**
	 * 获取保存文件完整路径
	 * @return String
	 */
	public String getFilePath(){
		String filePath = this.getSaveFilePath();
		/** pageoffice 接口 控件输出的流名称 */
		String fileName = this.getFileName();  //doc
		String setFileName = this.getFormField("file_name");
		String saveType = this.getFormField("file_save_type");
		if(!StringUtils.isEmpty(setFileName)){
			// getName keeps only the last path element, so "x/y/a.doc" becomes "a.doc". Without
			// file_name, the control's own file name is used.
			setFileName = new File(setFileName).getName();
			if("saveDoc".equals(saveType)){
				fileName = setFileName;
			}else{
				// For any save type other than saveDoc the extension is replaced, e.g. "a.doc"
				// becomes "a.pdf".
				fileName = setFileName.substring(0, setFileName.lastIndexOf("."))+".pdf";//pdf
			}
		}
		filePath = filePath+fileName;
		return filePath;
	}
	
	/**
	 * 保存的方式
	 * @return void
	 */
	public void save(){
		String saveType = this.getFormField("file_save_type");
		String modelType = this.getFormField("po_model_type");
		// Only a Word save in the S model stores data as well. PDF saves and the other models
		// store just the file.
		if("saveDoc".equals(saveType)){ //保存word
			if("S".equals(modelType)) { //黑白名单时需要保存数据
				this.saveDataAndFile();
			}else{ //纯读 或作为查阅文档时不需要保存数据
				this.saveFile();
			}
		}else{ //保存pdf
			this.saveFile();
		}
	}

	/**
	 * 保存数据和文件
	 * @return void
	 */
	public void saveDataAndFile(){ 
		String filePath = this.getFilePath();
		// The backup runs before saveToFile so the previous version is copied before it is
		// overwritten. The service call follows the save.
		this.backUpWordFile(filePath);
		super.saveToFile(filePath);
		this.callBusinessService();
	}
	
	/**
	 * 保存文件
	 * @return void
	 */
	public void saveFile(){
		String filePath = this.getFilePath();
		this.backUpWordFile(filePath);
		super.saveToFile(filePath);
	}
	
	/**
	 * 备份word文档
	 * @param filePath
	 * @return void
	 */
	public void backUpWordFile(String filePath)throws PlatformException{
		try {
			File file = new File(filePath);
			// A backup is made only when a file already exists at the target and file_backup_path
			// is given. The backup folder lives under the PageOffice root.
			if(file.exists()){
				String backupPath = this.getFormField("file_backup_path");
				if(!StringUtils.isEmpty(backupPath)){
					backupPath = PageOfficeResourcesHandler.getInstance().getPageOfficeSetupRootFoldar()+
							File.separator+FileUtils.controlPath(backupPath);
					backupPath = backupPath+(backupPath.endsWith("/") || backupPath.endsWith("\\")?"":File.separator);
					FileUtils.createNoExists(backupPath);
					StringBuffer  fileName = new StringBuffer(file.getName());
					// Inserts year, month, day, hour, minute, second and millisecond digits (17 in
					// all) before the first dot, so "a.doc" becomes "a", the stamp, then ".doc".
					fileName.insert(fileName.indexOf("."), String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS%1$tL",Calendar.getInstance()));
					backupPath = backupPath+fileName;
					log.info("备份文件路径："+backupPath);
					FileUtils.createFile(new FileInputStream(file), backupPath);
				}
			}
		} catch (Exception e) {
			// Backup failures are only logged, so the save itself still proceeds.
			e.printStackTrace();
			log.error("创建备份文件出错："+e.getMessage());
		}
	}
	
	/**
	 * 调用业务接口
	 * @return void
	 */
	public void callBusinessService()throws PlatformException{
		String key = this.getFormField("value_key");
		Map<String,String> valueMap = PageOfficeResourcesHandler.getInstance().getValues(key);
		// A non-empty EORROR_MESSAGE left by an earlier step makes the whole service call skip.
		errorMesasge = new StringBuffer(valueMap!=null?valueMap.get("EORROR_MESSAGE"):""); //用来判断前面步骤是否发生错误
		if(valueMap == null){
			valueMap = new HashMap<String,String>();
		}
		if(StringUtils.isEmpty(errorMesasge.toString())){
			 /** pageoffice 业务接口实现类 */
			String service = null;
			try {
				service = this.getFormField("template_service");
				if(!StringUtils.isEmpty(service)){
					Class<?> serviceClass = BeanUtils.loadClass(service);
					// The class must implement ISavePoBusinessService. These PlatformExceptions,
					// like any other failure in the try, are wrapped again by the catch with the
					// service name.
					if(serviceClass == null || !ISavePoBusinessService.class.isAssignableFrom(serviceClass)){
						throw new PlatformException("未实现 ISavePoBusinessService 接口");
					}
					Object obj = BeanUtils.loadInstance(serviceClass);
					if(obj == null){
						throw new PlatformException("初始化["+service+"]出错"); 
					}
					ISavePoBusinessService businesService = (ISavePoBusinessService)obj;
					valueMap.put("WORD_CONTENT", this.getDocumentText()); //获取文档内容
					PageOfficeHttpRequest request =  new PageOfficeHttpRequest(this);
					businesService.process(valueMap,request);
					String errorMessage = businesService.getErrorMessage();
					// The stored map is cleared once process returns, whether or not it reported
					// an error. If process throws, the map stays.
					PageOfficeResourcesHandler.getInstance().clear(key);//保存之后就清除
					if(!StringUtils.isEmpty(errorMessage)){ //存在错误拼装错误信息
						// The message becomes an li item appended to any earlier text. The thrown
						// exception is then wrapped again by the catch below.
						errorMesasge.append(String.format(errorFattmatter, errorMessage));
						throw new PlatformException(errorMesasge.toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new PlatformException("加载["+service+"]调用出错：",e);
			}
		}
	}
}
