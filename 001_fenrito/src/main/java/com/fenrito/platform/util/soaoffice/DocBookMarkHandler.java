/*
 * Loads the bookmark definitions used to fill a Word template from an XML field file kept beside
 * the template. getBookMarksByFileName derives the XML path from the template name and, when that
 * file does not exist, generates it from configured database tables through DocFieldXMLProcessor.
 * It then hands the path to parseDocFieldXML, which turns each field element into a DocBookMark.
 */
package com.fenrito.platform.util.soaoffice;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.io.FileUtils;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.soaoffice.bean.DocBookMark;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * Word套打书签处理handler
 */
public class DocBookMarkHandler {
	private Logger log = Logger.getLogger(DocBookMarkHandler.class);

	public List<DocBookMark> getBookMarksByFileName(String fileName, String filePath) {
		// The extension is stripped, so "contract.doc" becomes "contract"; a name whose only dot
		// is at position 0 is kept whole.
		int i = fileName.lastIndexOf(".");
		if (i > 0) {
			fileName = fileName.substring(0, i);
		}
		// 规范处理路径
		filePath = filePath + File.separator + FileUtils.controlPath(fileName) + ".xml";
		// 检查是否存在指定表名的XML文件
		if (!FileUtils.isExists(filePath)) {
			// The key ends with the parsed file name, and its value is a comma-separated list of
			// table names.
			List<String> tables = Configuration.getPropertyList("soa.office.doc.template."
							+ FileUtils.parseFileName(fileName), null,",");
			if (tables != null) {
				String[] table = tables.toArray(new String[tables.size()]);
				DocFieldXMLProcessor.createDocFieldXml(table, filePath);
			} else {
				// No file is written here, so the parse below fails and returns an empty list.
				log.error(String.format("尚未配置[%1$s]对应的数据库表",
						fileName));
			}
		}
		return parseDocFieldXML(filePath);
	}

	/**
	 * 根据传入的文件路径获取文件中配置的书签
	 * 
	 * @param filePath
	 * @return
	 */
	public List<DocBookMark> parseDocFieldXML(String filePath) {
		List<DocBookMark> bookMarks = new ArrayList<DocBookMark>();
		try {
			List<Element> fields = DocFieldXMLProcessor.parseDoument(filePath,
					"//field");
			if (!BeanUtils.emptyCollection(fields)) {
				for (Element element : fields) {
					DocBookMark bookMark = new DocBookMark();
					bookMark.setName(element.attributeValue("name"));
					bookMark.setDesc(element.attributeValue("desc"));

					String must = element.attributeValue("must");
					String type = element.attributeValue("type");
					// Only the text "true", in any letter case, gives true; a missing attribute
					// gives false.
					bookMark.setMust(Boolean.valueOf(must));
					bookMark.setType(StringUtils.isEmpty(type) ? "STRING"
							: type);
					bookMarks.add(bookMark);
				}
			}
		} catch (Exception e) {
			// Any failure, including a missing file, is logged and leaves the list built so far,
			// usually empty.
			e.printStackTrace();
			log.error("获取[" + filePath + "]文件的数据出错：", e);
		}
		return bookMarks;
	}

}
