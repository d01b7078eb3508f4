/*
 * Renders a Word editing control into a JSP page and writes the hidden form fields and scripts
 * that go with it. initProperties first turns name, template, source and type into a disk path
 * (filePath) and a web address (fileUrl). doEndTag then reads those fields to fill a WordResponse
 * with bookmark regions or data, opens the control in a mode chosen by getActionMode, and writes
 * the page output. The finally block calls release, which puts every attribute back to its default
 * so the next use of the instance starts clean.
 */
package com.fenrito.platform.util.taglib.soaoffice;

import SOAOfficeX.SOAOfficeCtrl;
import SOAOfficeX.WordResDataRegion;
import SOAOfficeX.WordResponse;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.io.FileUtils;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.soaoffice.DocBookMarkHandler;
import com.fenrito.platform.util.soaoffice.SoaOfficeDataHandler;
import com.fenrito.platform.util.soaoffice.SoaOfficeResourcesHandler;
import com.fenrito.platform.util.soaoffice.bean.DocBookMark;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class PowerSoaWordTag extends PowerBaseSoaOfficeTag {
	private static final long serialVersionUID = -8161430435872738976L;
	/**
	 * E=表示套红模板编辑；
	 * R=表示只读打开；
	 * L=表示加载编辑模板，从指定路径加载；
	 * S=表示加载提交数据，从指定路径加载，并且提交数据；
	 * N=表示新建模板；
	 * W=表示普通编辑
	 */
	private String type;
	/**
	 * template=表示模板文件名称；
	 */
	private String template;
	/**
	 * name=表示文件名称；
	 */
	private String name;
	/**
	 * source=表示源文件名称，新建模板时从该文件拷贝，书签也按该文件查找
	 */
	private String source;
	/**
	 * Written to the template_service hidden field, only when type is S.
	 */
	private String service;
	/**
	 * When true, the control gets SaveDocURL; when false, no save URL for the document is set.
	 */
	private boolean savefile=true;
	/**
	 * 重新加载最新版的文件
	 */
	private boolean reload=false;
	
	/**
	 * Set to false by initProperties when a file is opened by name only, which stops doEndTag from
	 * defining bookmark regions in N or E mode.
	 */
	private boolean initbookMark=true;
	/**
	 * Both are filled by initProperties and read by doEndTag, so initProperties must run first on
	 * each use.
	 */
	private String fileUrl="";
	private String filePath="";
	private String backupPath="backup";
	
	/**
	 * Passed through unchanged to getDocumentOpened.
	 */
	private String actionType="";
	
	private String downName="";
	
	/**
	 * Defaults from the configuration key soa.word.resubmit.flag, and release reads it again. In L
	 * or S mode, when the named file exists and reload is false, it marks the source bookmarks as
	 * needing submit.
	 */
	private boolean reSubmit=Boolean.valueOf(Configuration.getProperty("soa.word.resubmit.flag", "false"));
	
	private boolean fullScreen=false;

	@Override
	public String getType() {
		return type;
	}
	@Override
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * @return the template
	 */
	public String getTemplate() {
		return template;
	}
	/**
	 * @param template the template to set
	 */
	public void setTemplate(String template) {
		this.template = template;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the service
	 */
	public String getService() {
		return service;
	}
	/**
	 * @param service the service to set
	 */
	public void setService(String service) {
		this.service = service;
	}
	/**
	 * @return the source
	 */
	public String getSource() {
		return source;
	}
	/**
	 * @param source the source to set
	 */
	public void setSource(String source) {
		this.source = source;
	}
	/**
	 * @return the savefile
	 */
	public boolean isSavefile() {
		return savefile;
	}
	/**
	 * @param savefile the savefile to set
	 */
	public void setSavefile(boolean savefile) {
		this.savefile = savefile;
	}
	/**
	 * reload:重新加载最新版的文件
	 */
	public boolean isReload() {
		return reload;
	}
	/**
	 * reload:重新加载最新版的文件
	 * @param reload
	 */
	public void setReload(boolean reload) {
		this.reload = reload;
	}
	
	public String getBackupPath() {
		return backupPath;
	}
	public void setBackupPath(String backupPath) {
		this.backupPath = backupPath;
	}
	
	public String getActionType() {
		return actionType;
	}
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
	
	public boolean isReSubmit() {
		return reSubmit;
	}
	public void setReSubmit(boolean reSubmit) {
		this.reSubmit = reSubmit;
	}
	public String getDownName() {
		return downName;
	}
	public void setDownName(String downName) {
		this.downName = downName;
	}
	@Override
	public int doEndTag() throws JspException {
		JspWriter out= pageContext.getOut();
		try {
			this.initProperties();
			WordResponse wordResponse = new WordResponse();
			String saveURL=SoaOfficeResourcesHandler.getInstance().getSavaDocUrl();
			// N and E open a template for editing, so the save URL gets saveTemplate=true.
			if("N".equals(type)||"E".equals(type)){
				//表示用于新建模板，或者套红模板的编辑，有源文件，那么需要将书签整理一下
				if(initbookMark){
					this.initBookMarksFields(wordResponse);
				}
				saveURL=appendParams(saveURL, "saveTemplate=true");
			}else if("L".equals(type)||"S".equals(type)){
				// The file already exists on disk, so it keeps its content. It is refilled from
				// data only on reload; otherwise reSubmit may only mark bookmarks for submit. A
				// missing file, or no name, is filled from data.
				if(!StringUtils.isEmpty(name)&&FileUtils.isExists(filePath)){
					if(reload){
						this.parseDataToWordMark(wordResponse);
					}else if(reSubmit){
						this.initSubmitBookMark(wordResponse);
					}
				}else{
					this.parseDataToWordMark(wordResponse);
				}
			}
			SOAOfficeCtrl SOACtrl = initSOAOfficeCtrl(pageContext);
			SOACtrl.MainStyle = 2; // 设置样式：文字编辑
			SOACtrl.BorderStyle=0;
			SOACtrl.Caption = FileUtils.parseFileName(filePath);
			SOACtrl.assign(wordResponse);
			if(!StringUtils.isEmpty(downName)){
				SOACtrl.FileTitle=downName;
			}
			// Only S posts region data, through SaveDataURL with saveSubmit=true. SaveDocURL below
			// does not get that parameter.
			if ("S".equals(type)) {
				SOACtrl.SaveDataURL = appendParams(saveURL,"saveSubmit=true");
			}
			if(savefile){
				SOACtrl.SaveDocURL = saveURL;
			}
			log.info("请求地址："+fileUrl);
			//计算文件对象
			String progId=this.getProgIDbyPathUrl(fileUrl);
			Integer actionMode=getActionMode(progId);
			SOACtrl.webOpen(filterFileUrl(fileUrl,progId), actionMode, getUserName(), progId);
			
			//单独保存提交数据的参数设置
			if ("S".equals(type)) {
				//设定数据缓存的标识
				out.write("<input type=\"hidden\" name=\""
						+ "value_key"
						+ "\" value=\""
						+ DateUtils.stringFormat(new Date(),
								"%1$tY%1$tm%1$td%1$tH%1$tM%1$tS%1$tL")
						+ "\">\n");
				out.write("<input type=\"hidden\" name=\"" +"template_service"+ "\" value=\""+ escapeAttribute(service) + "\">\n");
				out.write("<input type=\"hidden\" name=\"" +"source_name"+ "\" value=\""+ escapeAttribute(source) + "\">\n");
			}
			// This local filePath hides the field and holds only the directory part. The call to
			// isExists further down uses this.filePath, which is the full path.
			String filePath=parseFilePath(this.filePath);
			out.write("<input type=\"hidden\" name=\"" + "file_path" + "\" value=\""+ escapeAttribute(filePath) + "\">\n");
			out.write("<input type=\"hidden\" name=\"" + "file_name" + "\" value=\""+ escapeAttribute(SOACtrl.Caption) + "\">\n");
			out.write("<input type=\"hidden\" name=\"" + "word_hidden" + "\">\n");
			if(("S".equals(type)||"L".equals(type))&&!StringUtils.isEmpty(backupPath)){
				out.write("<input type=\"hidden\" name=\"" + "file_backup_path" + "\" value=\""+ escapeAttribute(backupPath) + "\">\n");
			}
			out.write("<script language=\"javascript\"  type=\"text/javascript\" src=\"" + webPath+ "/scripts/plugin/control.js\"></script>\n");
			out.write("<script language=\"javascript\"  type=\"text/javascript\" src=\"" + webPath+ "/scripts/plugin/soahelper.js\"></script>\n");
			out.write(getInit());
			out.write(getDocumentOpened(type, FileUtils.isExists(this.filePath),savefile,actionType,fullScreen));
			out.write(getDocumentClosed());
			out.write(getUserMenuClick());
			out.write(getCustomToolBarClick(fullScreen));
			out.write(getOfficePluginsObject());
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error("输出文字编辑控件出错："+ex.getMessage());
		} finally {
			// release runs before super.doEndTag, so all attributes are already reset when the
			// base method runs.
			this.release();
		}
		return super.doEndTag();
	}
	/**
	 * initProperties:初始化属性值
	 */
	protected void initProperties(){
		// Case one is a name with no template and no source: the file is opened straight from the
		// web root. The second branch needs both template and source. If only one of them is set,
		// filePath and fileUrl keep their empty defaults.
		if(StringUtils.isEmpty(template)&&StringUtils.isEmpty(source)&&!StringUtils.isEmpty(name)){
			//表示是直接打开文件，进行按照文件处理
			fileUrl=webPath+"/"+FileUtils.controlPath(name);
			initbookMark=false;
			//直接查找文件
			filePath=webPyhPath+File.separator+FileUtils.controlPath(name);
		}else{
			if(!StringUtils.isEmpty(template)&&!StringUtils.isEmpty(source)){
				//设置模板url
				String officeRoot=Configuration.getProperty("soa.office.root.file.folder", "soaOffice");
				String officeTemplate=Configuration.getProperty("soa.office.temp.file.folder", "template");
				String officeFile=Configuration.getProperty("soa.office.create.file.folder", "file");
				String currenFile=(StringUtils.isEmpty(name))?template:name;
				if("N".equals(type)||"E".equals(type)){
					//非常用模式
					filePath=this.soaOfficeTemp+(!soaOfficeTemp.endsWith("/")&&!soaOfficeTemp.endsWith("\\")?"/":"")+FileUtils.controlPath(template);
				}else{
					//常用模式
					filePath=this.soaOfficeCreate+(!soaOfficeCreate.endsWith("/")&&!soaOfficeCreate.endsWith("\\")?"/":"")+FileUtils.controlPath(currenFile);
				}
				//模板模式或文件不存在时使用模板地址
				if(("N".equals(type)||"E".equals(type))||StringUtils.isEmpty(name)||!FileUtils.isExists(filePath)){
					// The template address is used for N and E, for an empty name, or when the
					// created file is missing. Otherwise the saved file under the file folder is
					// opened by name.
					fileUrl=webPath + "/" +FileUtils.controlPath(officeRoot)+"/"
							+ FileUtils.controlPath(officeTemplate)+"/"
							+FileUtils.controlPath(template);
				}else{
					fileUrl=webPath + "/" +FileUtils.controlPath(officeFile)+"/"
							+ FileUtils.controlPath(name);
				}
			}
		}
		//如果是新建模板，则将新建的模板移动
		if("N".equals(type)&&!StringUtils.isEmpty(source)&&!StringUtils.isEmpty(template)){
			//复制到临时目录
			copyTempalteFile(SoaOfficeResourcesHandler.getInstance().getSoaOfficeSetupSourceFoldar(),soaOfficeTemp);
		}
	}
	/**
	 * initBookMarksFields:初始化书签字段
	 * @param SOAWord
	 */
	protected void initBookMarksFields(WordResponse SOAWord){
		try{
			DocBookMarkHandler bookMarkHandler=new DocBookMarkHandler();
			// Bookmarks are read from the source file in the base-class soaOfficeSource folder. A
			// region is defined for each, named after the bookmark and labelled with its
			// description.
			List<DocBookMark> listBookMark=bookMarkHandler.getBookMarksByFileName(this.source,soaOfficeSource);
			if(!BeanUtils.emptyCollection(listBookMark)){
				Iterator<DocBookMark> itBookMark=listBookMark.iterator();
				while(itBookMark.hasNext()){
					DocBookMark mark=itBookMark.next();
					SOAWord.defineDataRegion(mark.getName(),mark.getDesc());
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			log.error("初始化书签的定义字段出错："+e.getMessage());
			// This exception reaches doEndTag's catch block, where it is only logged.
			throw new PlatformException("初始化书签的定义字段出错："+e.getMessage());
		}
	};
	
	//将源文件的书签设为需要提交
	protected void initSubmitBookMark(WordResponse wordResponse)throws PlatformException{
		List<DocBookMark> listBookMark=null;
		try{
			wordResponse.FormMode=true;
			DocBookMarkHandler bookMarkHandler=new DocBookMarkHandler();
			// If the lookup fails, the error is only printed and the list stays null, so no region
			// is marked.
			listBookMark=bookMarkHandler.getBookMarksByFileName(this.source,soaOfficeSource);
		}catch(Exception e){
			e.printStackTrace();
		}
		if(!BeanUtils.emptyCollection(listBookMark)){
		    WordResDataRegion dataRegion= null;
			for (DocBookMark tempDocBookMark : listBookMark) {
				try{
					// A bookmark missing from the document is logged and skipped, and the loop
					// goes on with the rest.
					dataRegion = wordResponse.openDataRegion(tempDocBookMark.getName());
				    dataRegion.setNeedSubmit(true);
				}catch(Exception e){
					e.printStackTrace();
				    log.error("未找到【"+tempDocBookMark.getName()+"】书签!");
				}
		}
		}
	}
	
	/**
	 * parseDataToWordMark:将数据的数据写入到word的书签中
	 * @param wordResponse
	 */
	protected void parseDataToWordMark(WordResponse wordResponse){
		try{
		wordResponse.FormMode=true;
	    // Right-click is disabled when isShowRightMenu returns true.
	    if (SoaOfficeResourcesHandler.getInstance().isShowRightMenu()) {
	      wordResponse.DisableWindowRightClick = true;
	    }
	    List<Map> resultMap=parseDataResult(dataResult);
	    List<DocBookMark> listBookMark=null;
		try{
			DocBookMarkHandler bookMarkHandler=new DocBookMarkHandler();
			listBookMark=bookMarkHandler.getBookMarksByFileName(this.source,soaOfficeSource);
		}catch(Exception e){
			e.printStackTrace();
		}
		List<String> noValueList=new ArrayList<String>();
		Map dataMap=null;
		boolean isNotData=BeanUtils.emptyCollection(resultMap);
		WordResDataRegion dataRegion= null;
		boolean isNeedSubmit="S".equals(type);
	    if(!isNotData){
	    	dataMap = resultMap.get(0);
	      // Every key of every row becomes a region with that value. Regions are marked for submit
	      // only in S mode. Later rows overwrite regions of the same name.
	      for (Map map : resultMap) {
	        Iterator it = map.keySet().iterator();
	        while (it.hasNext()) {
	        String bookName = it.next().toString();
	        Object value = map.get(bookName);
	        dataRegion = wordResponse.openDataRegion(bookName);
	        dataRegion.setValue(SoaOfficeDataHandler.parseObjectValue(value));
	        dataRegion.setNeedSubmit(isNeedSubmit);
	        // A key counts as having no value only when it is the last key its map iterates and
	        // its value is null. A null on an earlier key is not recorded here.
	        if ((value == null) && (!it.hasNext()))
	        //最后一个键的值为空时记为无值书签
	          noValueList.add(bookName); 
	        }
	      }
	    }
	    if(!BeanUtils.emptyCollection(listBookMark)){
	    	boolean isNotValue=BeanUtils.emptyCollection(noValueList);
	    	Iterator<DocBookMark> itBookMark=listBookMark.iterator();
	    	while(itBookMark.hasNext()){
	    		DocBookMark mark=itBookMark.next();
	    		// A bookmark is blanked when there is no data at all, or when the first row has no
	    		// non-null value for it, or when it is in noValueList. For example, with rows
	    		// [{a:1,b:null}] and bookmarks a, b and c, both b and c are set to "".
	    		if(isNotData||
	    				((dataMap!=null)&&(dataMap.get(mark.getName())==null))||(!isNotValue&&noValueList.contains(mark.getName()))){
	    			dataRegion = wordResponse.openDataRegion(mark.getName());
	    			dataRegion.setValue("");
	    		}
	    	}
	    }
		}catch(Exception e){
			e.printStackTrace();
			log.error("将结果集的设置到书签中处理出错："+e.getMessage());
			throw new PlatformException("将结果集的设置到书签中处理出错：",e); 
		}
	}
	
	protected void copyTempalteFile(String fromUrl,String toUrl){
		// When source is empty, empty.doc is used as the source file. The copy is always named
		// after template.
		String fileName=StringUtils.isEmpty(source)?"empty.doc":source;
		String fileCreateName=template;
			try{
				fromUrl=fromUrl+(!fromUrl.endsWith("/")&&!fromUrl.endsWith("\\")?"/":"")
				+FileUtils.controlPath(fileName);
				toUrl=toUrl+(!toUrl.endsWith("/")&&!toUrl.endsWith("\\")?"/":"")
						+FileUtils.controlPath(fileCreateName);
				// Both parent directories are created first. parseFilePath splits only on "/", so
				// a path that uses only backslashes gives an empty directory.
				FileUtils.createNoExists(parseFilePath(fromUrl));
				FileUtils.createNoExists(parseFilePath(toUrl));
				copyFile(fromUrl,toUrl);
			}catch(Exception e){
				e.printStackTrace();
				// Any failure, including in copyFile, is rethrown as PlatformException.
				throw new PlatformException(e);
			}
	}
	
	protected Integer getActionMode(String progid){
		// Only the exact prog id Word.Document counts as Word. For example, R gives 3 for Word and
		// 1 otherwise, while E and N give 0 for Word and 3 otherwise.
		boolean isWord="Word.Document".equals(progid);
		if(StringUtils.isEmpty(type)){
			return isWord?0:2;
		}
		if("R".equals(type.toUpperCase())){
    		return isWord?3:1;
    	}else if("L".equals(type.toUpperCase())){
    		if(isWord){
    			return 3;
    		}
    	}else if("S".equals(type.toUpperCase())){
    		if(isWord){
    			return 3;
    		}
    	}else if("E".equals(type.toUpperCase())){
    		if(isWord){
    			return 0;
    		}
    	}else if("N".equals(type.toUpperCase())){
    		if(isWord){
    			return 0;
    		}
    	}else if(StringUtils.isEmpty(type)){
    		return isWord?0:2;
    	}else if("W".equals(type)){
    		return isWord?1:0;
    	}
    	return 3;
	}
	@Override
	public void release() {
		super.release();
		// These values match the field initializers. reSubmit is read from configuration again, so
		// a change to the key takes effect on the next use.
		this.name="";
		this.template="";
		this.type="";
		this.source="";
		this.savefile=true;
		this.service="";
		this.filePath="";
		this.fileUrl="";
		this.initbookMark=true;
		this.reload=false;
		this.backupPath="backup";
		this.actionType="";
		this.reSubmit=Boolean.valueOf(Configuration.getProperty("soa.word.resubmit.flag", "false"));
		this.downName="";
	}
	/**
	 * parseFilePath:处理文件地址，返回最后一个"/"之前的目录部分
	 * @param filePath
	 * @return
	 */
	protected String parseFilePath(String filePath){
		String filepath="";
		// For example, /a/b/c.doc gives /a/b, and c.doc with no slash gives "".
		int i=filePath.lastIndexOf("/");
		if(i>=0){
			filepath=filePath.substring(0,i);
		}
		return filepath;
	}
	/**
	 * escapeAttribute:将文本编码为HTML属性值
	 * @param value
	 * @return
	 */
	private static String escapeAttribute(String value){
		// A null value is written as the text "null". For example, a"b becomes a&quot;b.
		String text=String.valueOf(value);
		StringBuilder sb=new StringBuilder(text.length());
		for(int i=0;i<text.length();i++){
			char c=text.charAt(i);
			// & is escaped too, so text that is already an entity stays literal. For example,
			// &amp; becomes &amp;amp;.
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	public boolean isFullScreen() {
		return fullScreen;
	}
	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

}
