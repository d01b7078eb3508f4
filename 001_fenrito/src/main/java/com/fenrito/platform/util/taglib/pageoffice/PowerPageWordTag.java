/*
 * Renders a PageOffice Word control when the JSP tag closes. doEndTag first resolves the file path
 * and URL from the name, template and source attributes. It then fills bookmark data into a
 * WordDocument writer, using data regions for MS Office and data tags for other vendors. Next it
 * configures the control's caption, save page, toolbar and open mode and opens the document.
 * Finally it writes hidden form inputs and a script include that the page posts back when saving.
 * The `out` writer is assigned only in doEndTag, and the toolbar and script helpers write through
 * it, so they depend on that call order.
 */
package com.fenrito.platform.util.taglib.pageoffice;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.io.FileUtils;
import com.fenrito.platform.util.pageoffice.DocBookMarkHandler;
import com.fenrito.platform.util.pageoffice.PageOfficeDataHandler;
import com.fenrito.platform.util.pageoffice.PageOfficeResourcesHandler;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.soaoffice.bean.DocBookMark;
import com.zhuozhengsoft.pageoffice.OfficeVendorType;
import com.zhuozhengsoft.pageoffice.OpenModeType;
import com.zhuozhengsoft.pageoffice.PageOfficeCtrl;
import com.zhuozhengsoft.pageoffice.wordwriter.DataRegion;
import com.zhuozhengsoft.pageoffice.wordwriter.DataTag;
import com.zhuozhengsoft.pageoffice.wordwriter.WordDocument;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class PowerPageWordTag extends PowerBasePageOfficeTag{
	
	
	private static final long serialVersionUID = -6618804843538448679L;

	/**报表打印、数据显示*/
	public static final String PO_TYPE_S = "S";

	/**只读显示，加载书签数据*/
	public static final String PO_TYPE_L = "L";

	/**只读打印*/
	public static final String PO_TYPE_R = "R";
	
	/** 在线编辑*/
	public static final String PO_TYPE_E = "E";
	
	/**在线编辑，加载书签数据*/
	public static final String PO_TYPE_W = "W";
	
	/**标签类型*/
	private String type;
	
	/** 模板信息*/
	private String template;
	
	/**文件名称*/
	private String name;
	
	/**数据源*/
	private String source;
	
	/**保存标识*/
	private boolean savefile = true;

	/**在书签中显示数据*/
	private boolean reload = false;

	/**
	 * Cleared by initProperties when the document is opened directly by name; release sets it back
	 * to true.
	 */
	private boolean initbookMark = true;
	
	/**报表打印数据获取服务*/
	private String service;
	
	/** 文件路径*/
	private String fileUrl = "";
	/** 文件存储地址*/
	private String filePath = "";
	
	/**
	 * Written to the page as file_backup_path for S and L types, and for W only when non-empty;
	 * release restores "backup".
	 */
	private String backupPath = "backup";
	
	/**动作类型**/
	private String actionType = "";
	
	/**文件另存为名称*/
	private String downName = "";
	
	/**在线文档tagID*/
	private String tagId = "";
	
	/**显示高度*/
	private String height = "";
	
	/**显示宽度*/
	private String width = "";

	/**标准语句*/
	private String standardStatement = "";
	
	/**是否重新提交*/
	private boolean reSubmit = Boolean.valueOf(Configuration.getProperty("po.word.resubmit.flag", "false"));
	
	/**
	 * Assigned at the start of doEndTag; setCustomToolBar and appendScript write through it, so
	 * they only work after doEndTag has set it.
	 */
	JspWriter out = null;
	

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public boolean isReload() {
		return reload;
	}

	public void setReload(boolean reload) {
		this.reload = reload;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public boolean isSavefile() {
		return savefile;
	}

	public void setSavefile(boolean savefile) {
		this.savefile = savefile;
	}

	public boolean isInitbookMark() {
		return initbookMark;
	}

	public void setInitbookMark(boolean initbookMark) {
		this.initbookMark = initbookMark;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
	
	

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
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

	public String getDownName() {
		return downName;
	}

	public void setDownName(String downName) {
		this.downName = downName;
	}

	public boolean isReSubmit() {
		return reSubmit;
	}

	/**
	 * Overrides the default read from po.word.resubmit.flag; when true and reload is false, an
	 * existing named file has its bookmarks opened as editable regions instead of being refilled.
	 */
	public void setReSubmit(boolean reSubmit) {
		this.reSubmit = reSubmit;
	}

	public String getStandardStatement() {
		return standardStatement;
	}

	public void setStandardStatement(String standardStatement) {
		this.standardStatement = standardStatement;
	}

	/**
	 * Runs the whole render; any failure is logged and rethrown as JspException, so the page stops
	 * instead of showing a half-built control.
	 */
	@Override
	public int doEndTag() throws JspException {
		out = this.pageContext.getOut();
		try{	
			OfficeVendorType vendorType = getOfficeVendorType();
			//属性设置
			initProperties();
			// Property resolution must come first because the data-filling branch below tests name
			// and the filePath that initProperties computes.
			PageOfficeCtrl poCtrl = initPageOfficeCtrl(pageContext);
			//创建文档编辑对象
			WordDocument doc = new WordDocument();
			// Only S, L and W load bookmark data; E, R and N open with an empty writer, leaving
			// the file's content untouched.
			if("S".equals(type) || "L".equals(type) || "W".equals(type)){
				// An existing named file already holds its data, so it is refilled only when
				// reload is set. Example: type W, name "a.doc" present on disk, reload false,
				// reSubmit true leads to initSubmitBookMark.
				if(!StringUtils.isEmpty(name) && FileUtils.isExists(filePath)){
					if(reload){
						//重新加载书签
						if(vendorType.equals(OfficeVendorType.MSOffice)){
							parseDataToDataRegion(doc);
						}else{
							parseDataToDataTag(doc);
						}
					}else{
						if(reSubmit){
							initSubmitBookMark(doc);
						}
					}
				}else{
					// A missing or unnamed file always gets data, so a fresh copy of the template
					// is populated from the query result.
					if(vendorType.equals(OfficeVendorType.MSOffice)){
						parseDataToDataRegion(doc);
					}else{
						parseDataToDataTag(doc);
					}
				}
			}
			poCtrl.setWriter(doc);
			//设置文档标题
			String caption = FileUtils.parseFileName(filePath);
			poCtrl.setCaption(caption);
			//对打开或另存为的文档文件命名
			if(!StringUtils.isEmpty(downName)){
				poCtrl.setFileTitle(downName);
			}
			//设置保存文档页面
			String saveURL = PageOfficeResourcesHandler.getInstance().getSaveDocUrl();
			// Without a save page the control cannot post the document back, which also suppresses
			// every custom toolbar button below.
			if(savefile){
				poCtrl.setSaveFilePage(saveURL);
			}
			//Word文档控件类型
			poCtrl.setOfficeVendor(vendorType);
			log.info("请求地址："+fileUrl);
			//设置自定义工具栏
			setCustomToolBar(poCtrl);
			// Only S on MS Office posts form data, matching getOpenMode, which gives S the
			// submit-form mode except under WPS.
			if(PO_TYPE_S.equals(type) && vendorType.equals(OfficeVendorType.MSOffice)){
				poCtrl.setSaveDataPage(appendParams(saveURL, "saveSubmit=true"));
			}
			
			//打开Word文档
			poCtrl.webOpen(filterFileUrl(fileUrl),getOpenMode(),ActionHelperAuditor.getInstance().getActionHelper().getName());
			// When no tagId attribute is given, the configured default is stored in the field, so
			// getTagId returns it afterwards.
			tagId =  StringUtils.isEmpty(tagId)?PageOfficeResourcesHandler.getInstance().getPageOfficeTagId():tagId;
			poCtrl.setTagId(tagId);
			
			if("S".equals(type)){
				service = service == null?"":service;
				// The pattern uses Formatter date conversions for year, month, day, hour, minute,
				// second and millisecond with no separators, giving a 17-digit key.
				out.write("<input type=\"hidden\" name=\"value_key\" value=\""+DateUtils.stringFormat(new Date(), "%1$tY%1$tm%1$td%1$tH%1$tM%1$tS%1$tL")+"\">\n");
				out.write("<input type=\"hidden\" name=\"template_service\" value=\""+escapeAttribute(service)+"\">\n");
				out.write("<input type=\"hidden\" name=\"source_name\" value=\""+escapeAttribute(source)+"\">\n");
			}
			// The local shadows the field and holds only the directory part, for example
			// "/data/file/a.doc" becomes "/data/file".
			String filePath = this.parseFilePath(this.filePath);
			String saveType = "saveDoc";
			//将文档路径等信息传回后台，用于实现文档保存
			out.write("<input type=\"hidden\" name=\"po_model_type\" id=\"po_model_type\" value=\""+escapeAttribute(type)+"\">\n");
			out.write("<input type=\"hidden\" name=\"file_save_type\" id=\"file_save_type\" value=\""+saveType+"\">\n");
			out.write("<input type=\"hidden\" name=\"file_path\" id=\"file_path\" value=\""+escapeAttribute(filePath)+"\">\n");
			out.write("<input type=\"hidden\" name=\"file_name\" id=\"file_name\" value=\""+escapeAttribute(caption)+"\">\n");
			out.write("<input type=\"hidden\" name=\"defPoTagId\" id=\"defPoTagId\"  value=\""+escapeAttribute(tagId)+"\">\n");
			
			// Backup path is sent for S and L unconditionally, but for W only when non-empty.
			if( "S".equals(type) || "L".equals(type) || ( "W".equals(type) && !StringUtils.isEmpty(backupPath) )){
				out.write("<input type=\"hidden\" name=\"file_backup_path\" value=\""+escapeAttribute(backupPath)+"\">\n");
			}
			out.write("<script language=\"javascript\"  type=\"text/javascript\" src=\""+webPath+"/scripts/plugin/poControl.js\"></script>\n");
		}catch(Exception e){
			// Catches both IOException from the writer and PlatformException from the helpers.
			e.printStackTrace();
			log.error("showPageWord标签解析出错："+e.getMessage());
			throw new JspException("showPageWord标签解析出错："+e.getMessage(), e);
		}
		return super.doEndTag();
	}
	
	/**
	 * Replaces the five HTML-special characters with entities, for example a"b becomes a&quot;b;
	 * String.valueOf turns null into the text "null".
	 */
	private static String escapeAttribute(Object value){
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for(int i = 0; i < text.length(); i++){
			char c = text.charAt(i);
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
	
	private static String escapeScript(String value){
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for(int i = 0; i < text.length(); i++){
			char c = text.charAt(i);
			if(c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == '\u2028' || c == '\u2029'){
				sb.append(String.format("\\u%04x", (int) c));
			}else{
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**添加脚本*/
	protected void appendScript(String bookName,int flag){
		// Emits a JavaScript function addContentN that opens opinions.jsp in a centered 520x505
		// popup; it must be written inside the script block opened by setCustomToolBar. For a
		// 1080-pixel-high screen, iTop is (1080-30-505)/2 = 272.5.
		try{
			out.write("function addContent"+flag+"(){\n");
			out.write("\t\tvar url = \"" + webPath + "/pages/platform/pageoffice/opinions.jsp?subject=PO_BZYJ&bookName="+escapeScript(bookName)+"\";\n");
			out.write(" \tvar iHeight = 505;\n");
			out.write(" \tvar iWidth = 520;\n");
			out.write(" \tvar iTop = (window.screen.height-30-iHeight)/2;\n");
			out.write(" \tvar iLeft = (window.screen.width-10-iWidth)/2;\n");
			out.write("\t\twindow.open(url,\"_blank\",\"height=\"+iHeight+\", width=\"+iWidth+\",top=\"+iTop+\",left=\"+iLeft);\n");
			out.write("}\n");
		}catch ( IOException e ){
				// The IOException is wrapped in PlatformException, which this method throws
				// without a throws clause.
				e.printStackTrace();
				throw new PlatformException(e);
		}
	}
	
	
	/**
	 * 设置自定义Word工具栏按钮
	 * @param poCtrl
	 */
	protected void setCustomToolBar(PageOfficeCtrl poCtrl){
		// Buttons appear only when savefile is set; each letter in actionType enables one feature,
		// so "DLF" adds print, leader markup and full-screen buttons, plus Save for S, E or W and
		// Save As.
		try{
			if(savefile){
				//添加自定义按钮
				//参数说明: 1:在自定义按钮中显示的文字 ;2:指定自定义的JS方法, 当作按钮响应操作;3:指定自定义ICON图标
				//添加批文
				if(actionType.indexOf("W") >= 0){
					poCtrl.addCustomToolButton("添加历史批文", "addHistoryDoc()", 5);
				}
				//添加打印按钮
				if(actionType.indexOf("D") >= 0){
					poCtrl.addCustomToolButton("打印", "printDoc()", 6);
				}
				if(actionType.indexOf("L") >= 0){
					poCtrl.addCustomToolButton("领导圈阅签字", "StartHandDraw()", 3);
				}
				if(actionType.indexOf("Y") >= 0){
					poCtrl.addCustomToolButton("插入印章", "InsertSeal()", 2);
				}
				if(actionType.indexOf("V") >= 0){
					poCtrl.addCustomToolButton("验证章", "VerifySeal()", 2);
				}
				if(actionType.indexOf("H") >= 0){
					poCtrl.addCustomToolButton("显示/隐藏修订痕迹", "ShowRevisions()", 0);
					poCtrl.addCustomToolButton("分层显示手写批注", "ShowHandDrawDispBar()", 0);
				}
				if(actionType.indexOf("A") >= 0){
					poCtrl.addCustomToolButton("接受所有修订", "AcceptAllRevisions()", 5);
				}
				if(actionType.indexOf("Q") >= 0){
					poCtrl.addCustomToolButton("插入签名", "AddHandSign()", 2);
				}
				if(actionType.indexOf("P") >= 0){
					poCtrl.addCustomToolButton("生成PDF电子文档", "SaveAsPDF()", 0);
				}
				if(actionType.indexOf("F") >= 0){
					poCtrl.addCustomToolButton("全屏切换", "IsFullScreen()", 4);
				}
				if(PO_TYPE_S.equals(type) || PO_TYPE_E.equals(type) || PO_TYPE_W.equals(type)){
					poCtrl.addCustomToolButton("保存", "saveDoc()", 1);
				}
				//添加另存为按钮
				poCtrl.addCustomToolButton("另存为", "saveAsDoc()", 1);
				// standardStatement is a comma-separated list of "bookName@label" entries;
				// "opinion@Approve" yields an "Approve" button calling addContent1(), whose popup
				// receives bookName=opinion.
				if(actionType.indexOf("S") >= 0 && StringUtils.isNotEmpty(standardStatement)){
					String[] arrs = standardStatement.split(",");
					// A string made only of commas splits into an empty array, so the method
					// returns before any script tag is opened.
					if(arrs!=null && arrs.length <=0) return;
					out.write("<script language=\"javascript\"  type=\"text/javascript\">\n");
					for(int i=0; i<arrs.length; i++){
						// An entry with no "@" or with more than one gets the numbered default
						// label, while btns[0] is still used as the bookmark name.
						String[] btns = arrs[i].split("@");
						if(btns.length ==2 ){
							//添加标准语句
							poCtrl.addCustomToolButton(btns[1], "addContent"+(i+1)+"()", 5);
						}else{
							//添加标准语句
							poCtrl.addCustomToolButton("添加标准语句"+(i+1), "addContent"+(i+1)+"()", 5);
						}
						// The function index i+1 must match the one given to the button just
						// added, or the button calls an undefined function.
						appendScript(btns[0],(i+1));
					}
					out.write("</script>\n");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			throw new PlatformException(e);
		}
	}
	

	/**
	 * Handles two modes. With only name set, the file is opened directly under the web paths. With
	 * both template and source set, it uses template and created-file folders. In any other
	 * combination, fileUrl and filePath keep their attribute values.
	 */
	protected void initProperties() {
		if(StringUtils.isEmpty(template) && StringUtils.isEmpty(source) && !StringUtils.isEmpty(name)){//直接通过文档的方式打开
			fileUrl = webPath+"/" + FileUtils.controlPath(name);
			initbookMark=false;
			filePath = webPyhPath+File.separator+ FileUtils.controlPath(name);	
		}
		else if(!StringUtils.isEmpty(template) && !StringUtils.isEmpty(source)){//模板类型的文档打开
			// Folder names come from configuration, defaulting to pageoffice, template and file.
			String officeRoot = Configuration.getProperty("po.root.file.folder", "pageoffice");
			String officeTemplate = Configuration.getProperty("po.temp.file.folder", "template");//模板文件夹
			String officeFile = Configuration.getProperty("po.create.file.folder", "file");//非模板文件夹
			
			// The created file is named after name, falling back to the template name when name is
			// empty.
			String currenFile = StringUtils.isEmpty(name)?template:name;
			if("N".equals(type) || PO_TYPE_E.equals(type)){//N、E类型使用模板文件夹中的模板
				// A "/" is inserted only when the base folder does not already end with a slash or
				// backslash.
				filePath = pageOfficeTemp+(!(pageOfficeTemp.endsWith("/") || pageOfficeTemp.endsWith("\\"))?"/":"")+FileUtils.controlPath(template);
			}else{
				filePath = pageOfficeCreate+(!(pageOfficeCreate.endsWith("/") || pageOfficeCreate.endsWith("\\"))?"/":"")+ FileUtils.controlPath(currenFile);
			}
			//文件已经存在，则直接加载当前文件
			if("N".equals(type) || PO_TYPE_E.equals(type) || StringUtils.isEmpty(name) || !FileUtils.isExists(filePath)){
				// The template URL is used for N and E types, when there is no name, or when the
				// created file is missing. Example: type W, name "x.doc" existing on disk gives
				// webPath/file/x.doc with default configuration.
				fileUrl = webPath + "/" + FileUtils.controlPath(officeRoot)+"/"+ FileUtils.controlPath(officeTemplate) + "/" + FileUtils.controlPath(template);
			}else{
				fileUrl = webPath+"/" + FileUtils.controlPath(officeFile) + "/" + FileUtils.controlPath(name);
			}
		}
		// Only type N copies the source file into the template folder under the template's name.
		if("N".equals(type) && !StringUtils.isEmpty(source) && !StringUtils.isEmpty(template)){//复制模板到临时文件夹
			copyTempalteFile(PageOfficeResourcesHandler.getInstance().getPageOfficeSetupSourceFoldar(), this.pageOfficeTemp);
		}
	}
	
	protected void copyTempalteFile(String fromUrl,String toUrl){
		// An empty source falls back to "empty.doc" as the file copied.
		String fileName = StringUtils.isEmpty(source)?"empty.doc":source;
		String fileCreateName = template;
		try{
			fromUrl = fromUrl+(!(fromUrl.endsWith("/") || fromUrl.endsWith("\\"))?"/":"")+FileUtils.controlPath(fileName);
			toUrl = toUrl+(!(toUrl.endsWith("/") || toUrl.endsWith("\\"))?"/":"")+FileUtils.controlPath(fileCreateName);
			// Called on each path's parent directory, taken as the text before its last "/".
			FileUtils.createNoExists(parseFilePath(fromUrl));
			FileUtils.createNoExists(parseFilePath(toUrl));
			copyFile(fromUrl,toUrl);
		}catch(Exception e){
			e.printStackTrace();
			throw new PlatformException(e);
		}
	}

	
	/**
	 * Returns the text before the last "/", for example "a/b/c.doc" becomes "a/b" and "c.doc"
	 * becomes ""; backslash-only paths also give "", and a null argument throws
	 * NullPointerException.
	 */
	protected String parseFilePath(String filePath){
		String filepath = "";
		int i = filePath.lastIndexOf("/");
		if(i >= 0){
			filepath = filePath.substring(0, i);
		}
		return filepath;
	}
	
	protected OpenModeType getOpenMode(){
		OpenModeType modeType = OpenModeType.docNormalEdit;
		// Comparison is case-insensitive, so "r" also opens read-only; a null type throws
		// NullPointerException.
		if( PO_TYPE_R.equals(type.toUpperCase()) ||PO_TYPE_L.equals(type.toUpperCase())){
			modeType = OpenModeType.docReadOnly;
		}else if(PO_TYPE_S.equals(type.toUpperCase()) && !getOfficeVendorType().equals(OfficeVendorType.WPSOffice)){//如果是S并且不是WPS控件则设置为 OpenModeType.docSubmitForm
			// Every other type, including N, W and S under WPS, falls through to normal editing.
			modeType = OpenModeType.docSubmitForm;
		}else if(PO_TYPE_E.equals(type.toUpperCase())){
			modeType = OpenModeType.docNormalEdit;
		}
		return modeType;
	}
	
	/**
	 * 将结果集写入数据区域（MS Office）
	 * @param docWriter
	 */
	protected void parseDataToDataRegion(WordDocument docWriter){
		// Each key of each result row names a data region that receives the row's value; a later
		// row overwrites an earlier one with the same key.
		try{
			List<Map> resultMap = parseDataResult(dataResult);
			List<DocBookMark> listBookMark = null;
			DocBookMarkHandler bookMarkHandler = new DocBookMarkHandler();
			listBookMark = bookMarkHandler.getBookMarksByFileName(source, pageOfficeSource);
			List<String> noValueList = new ArrayList<String>();
			Map dataMap = null;
			// With no rows, every known bookmark for source is blanked below.
			boolean isNotData = BeanUtils.emptyCollection(resultMap);
			DataRegion dataRegion = null;
			if(!isNotData){
				// Only the first row decides which bookmarks are missing a value.
				dataMap = resultMap.get(0);
				for(Map map:resultMap){
					Iterator it = map.keySet().iterator();
					while(it.hasNext()){
						String bookName = it.next().toString();
						Object value = map.get(bookName);
						dataRegion = docWriter.openDataRegion(bookName);
						dataRegion.setEditing(true);
						dataRegion.setValue(PageOfficeDataHandler.parseObjectValue(value));
						// A null is recorded only when it sits under the key iterated last in its
						// row; other null values are written through parseObjectValue and not
						// recorded.
						if(value == null && !it.hasNext()){
							noValueList.add(bookName);
						}
					}
				}
			}
			if(!BeanUtils.emptyCollection(listBookMark)){
				boolean isNotValue = BeanUtils.emptyCollection(noValueList);
				Iterator<DocBookMark> itBookMark = listBookMark.iterator();
				while (itBookMark.hasNext()) {
					DocBookMark mark= itBookMark.next();
					// A bookmark is blanked when there is no data, when the first row has no value
					// for it, or when it was recorded as null above.
					if((isNotData || (dataMap !=null && dataMap.get(mark.getName()) == null))
						 || (!isNotValue && noValueList.contains(mark.getName()))){ //没有查询数据结果集则清空书签
						dataRegion = docWriter.openDataRegion(mark.getName());
						dataRegion.setEditing(true);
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
	
	/**
	 * 将结果集写入数据标签（非MS Office）
	 * @param docWriter
	 */
	protected void parseDataToDataTag(WordDocument docWriter){
		// Mirrors parseDataToDataRegion, but each name maps to a data tag "@PO_name_E", for
		// example "title" becomes "@PO_title_E", and the tags are not marked editable.
		try{
			List<Map> resultMap = parseDataResult(dataResult);
			List<DocBookMark> listBookMark = null;
			DocBookMarkHandler bookMarkHandler = new DocBookMarkHandler();
			listBookMark = bookMarkHandler.getBookMarksByFileName(source, pageOfficeSource);
			List<String> noValueList = new ArrayList<String>();
			Map dataMap = null;
			boolean isNotData = BeanUtils.emptyCollection(resultMap);
			DataTag dataTag = null;
			if(!isNotData){
				// Only the first row decides which bookmarks are blanked when their value is
				// missing.
				dataMap = resultMap.get(0);
				for(Map map:resultMap){
					Iterator it = map.keySet().iterator();
					while(it.hasNext()){
						String bookName = it.next().toString();
						Object value = map.get(bookName);
						dataTag = docWriter.openDataTag("@PO_"+bookName+"_E");
						dataTag.setValue(PageOfficeDataHandler.parseObjectValue(value));
						// Records a null only when it falls under the key iterated last in its
						// row.
						if(value == null && !it.hasNext()){
							noValueList.add(bookName);
						}
					}
				}
			}
			if(!BeanUtils.emptyCollection(listBookMark)){
				boolean isNotValue = BeanUtils.emptyCollection(noValueList);
				Iterator<DocBookMark> itBookMark = listBookMark.iterator();
				while (itBookMark.hasNext()) {
					DocBookMark mark= itBookMark.next();
					// A bookmark is blanked when there are no rows, when the first row lacks it,
					// or when it was recorded as null.
					if((isNotData || (dataMap !=null && dataMap.get(mark.getName()) == null))
						 || (!isNotValue && noValueList.contains(mark.getName()))){ //没有查询数据结果集则清空书签
						dataTag = docWriter.openDataTag("@PO_"+mark.getName()+"_E");
						dataTag.setValue("");
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			log.error("将结果集的设置到书签中处理出错："+e.getMessage());
			throw new PlatformException("将结果集的设置到书签中处理出错：",e);
		}
	}
	
	/**
	 * Opens every bookmark known for source as an editable data region without writing values, so
	 * a saved document can be submitted again; the first name that cannot be opened aborts with an
	 * error naming it.
	 */
	protected void initSubmitBookMark(WordDocument docWriter) throws PlatformException{
		List<DocBookMark> listBookMark = null;
		DocBookMarkHandler bookMarkHandler = new DocBookMarkHandler();
		listBookMark = bookMarkHandler.getBookMarksByFileName(source, pageOfficeSource);
		if(!BeanUtils.emptyCollection(listBookMark)){
			DataRegion dataRegion = null;
			for(DocBookMark tempDocBookMark:listBookMark){
				try{
					dataRegion = docWriter.openDataRegion(tempDocBookMark.getName());
					dataRegion.setEditing(true);
				}catch(Exception e){
					e.printStackTrace();
					log.error("未找到【"+tempDocBookMark.getName()+"】书签!");
					throw new PlatformException("未找到【"+tempDocBookMark.getName()+"】书签!",e);
				}
			}
		}
	}
	
	
	/**
	 * Restores attribute defaults so a reused tag instance starts clean; reSubmit is re-read from
	 * configuration. tagId, height, width and standardStatement are not reset and keep their last
	 * values.
	 */
	@Override
	public void release() {
		super.release();
		name = "";
		template = "";
		type = "";
		source = "";
		savefile = true;
		service = "";
		filePath = "";
		fileUrl = "";
		initbookMark = true;
		reload = false;
		backupPath = "backup";
		actionType = "";
		reSubmit= Boolean.valueOf(Configuration.getProperty("po.word.resubmit.flag", "false"));
		downName = "";
	}
	
	

	/**
	 * After doEndTag this holds the configured default id whenever none was supplied.
	 */
	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	/**
	 * 显示高度
	 * @return the height
	 */
	public String getHeight() {
		return height;
	}

	/**
	 * 显示高度
	 * @param height the height to set
	 */
	public void setHeight(String height) {
		this.height = height;
	}

	/**
	 * 显示宽度
	 * @return the width
	 */
	public String getWidth() {
		return width;
	}

	/**
	 * 显示宽度
	 * @param width the width to set
	 */
	public void setWidth(String width) {
		this.width = width;
	}
}
