/*
 * Turns a template's field-description XML into a list of DocBookMark beans.
 * getBookMarksByFileName strips the extension and builds the XML path inside the given folder. If
 * that XML is missing, it asks DocFieldXMLProcessor to generate it from the comma-separated tables
 * configured under page.office.doc.template plus the parsed name. It then passes the path to
 * parseDocFieldXML, which reads every field element. Generation happens only when the file is
 * absent, so an existing XML is reused as it is.
 */
package com.fenrito.platform.util.pageoffice;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.io.FileUtils;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.soaoffice.DocFieldXMLProcessor;
import com.fenrito.platform.util.soaoffice.bean.DocBookMark;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * 
 * 书签句柄
 */
public class DocBookMarkHandler {

	private Logger log = Logger.getLogger(DocBookMarkHandler.class);
	/**
	 * 根据文件名获取对应字段描述文件中的书签，描述文件不存在时按配置的数据库表生成
	 * @param fileName
	 * @param filePath
	 * @return
	 */
	public List<DocBookMark> getBookMarksByFileName(String fileName,String filePath){
		// Only a dot after the first character counts as an extension, e.g. "report.doc" becomes
		// "report" while ".doc" stays whole.
		int i = fileName.lastIndexOf(".");
		if(i>0){
			fileName = fileName.substring(0,i);
		}
		filePath = filePath+File.separator+FileUtils.controlPath(fileName)+".xml";
		if(!FileUtils.isExists(filePath)){ //判断文件是否存在
			List<String> tables = Configuration.getPropertyList(
					"page.office.doc.template."+FileUtils.parseFileName(fileName), null, ",");
			// When no tables are configured, only an error is logged and parsing still runs on the
			// same path.
			if(tables!=null){
				String[] table = tables.toArray(new String[tables.size()]);
				DocFieldXMLProcessor.createDocFieldXml(table,filePath);
			}else{
				log.error(String.format("尚未配置[%1$s]对应的数据库表", fileName));
			}
		}
		return this.parseDocFieldXML(filePath);
	}
	
	/**
	 * Builds one bookmark per field element. Boolean.valueOf makes any must value other than
	 * "true" (ignoring case) false, and a missing or empty type defaults to STRING. Any exception
	 * is logged and the entries collected so far are returned, never null.
	 */
	public List<DocBookMark> parseDocFieldXML(String filePath){
		List<DocBookMark> bookMarks = new ArrayList<>();
		try {
			List<Element> fields = DocFieldXMLProcessor.parseDoument(filePath, "//field");
			if(!BeanUtils.emptyCollection(fields)){
				for (Element element : fields) {
					DocBookMark bookMark = new DocBookMark();
					bookMark.setName(element.attributeValue("name"));
					bookMark.setDesc(element.attributeValue("desc"));
					String must = element.attributeValue("must");
					String type = element.attributeValue("type");
					bookMark.setMust(Boolean.valueOf(must));
					bookMark.setType(StringUtils.isEmpty(type) ? "STRING":type);
					bookMarks.add(bookMark);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("获取["+filePath+"]文件的数据出错：", e);
		}
		return bookMarks;
	}
}
