/*
 * Loads test fixtures from XML resources on the classpath. Element reads return each matching
 * element's attributes as a name-to-value map. createData and deleteData treat each child of the
 * root data element as one row: the tag is the table name, and the attributes are the column
 * values passed to FormBeanDAO on the caller's connection. deleteData walks those rows in reverse
 * order. objToXml and xmlToObject move objects to and from resource files with JAXB. Parse and
 * lookup failures are rethrown as PlatformException.
 */
package com.fenrito.platform.util;

import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.exception.PlatformException;

import java.io.File;
import java.net.URI;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TestUtils {
	
	/**
	 * Only the first matching element is used. When nothing matches, the freshly created empty map
	 * is returned.
	 */
	static Map<String,String> getSingleRow(String configFile, String elementName){
		Map<String,String> map = new HashMap<String,String>();
		List<Map<String,String>> list = getListData(configFile, elementName);
		if(list != null && !list.isEmpty()){
			map = list.get(0);
		}
		return map;
	}
	
	/**
	 * 从配置文件中获取指定元素的数据
	 * @return List<Map<String,String>>。每个匹配的元素对应一个Map，键为属性名，值为属性值
	 */
	static List<Map<String,String>> getListData(String configFile, String elementName){
		NodeList nodeList = null;
		try {
			// getResource resolves a name without a leading slash against this class's package. A
			// missing resource gives null, so toString throws, and the catch below wraps that.
			String path = TestUtils.class.getResource(configFile).toString();
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(path);
			XPath xpath = XPathFactory.newInstance().newXPath();		
			// The leading // matches at any depth, so elementName "user" selects every user
			// element in the document.
			nodeList = (NodeList)xpath.evaluate(
					"//" + elementName, doc, XPathConstants.NODESET);
		} catch (Exception e) {
			throw new PlatformException(StringUtils.joint("从配置文件[", configFile, "]中获取元素[", 
					elementName, "]的数据出错!", e.getMessage()), e);
		}
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		int len = nodeList.getLength();
		for (int i=0; i<len; i++){
			Node element = nodeList.item(i);
			NamedNodeMap namedNodeMap = element.getAttributes();
			int len2 = namedNodeMap.getLength();
			// An element with no attributes still adds an empty map, so the list size always
			// equals the match count.
			Map<String,String> map = new HashMap<String,String>();
			for(int j=0; j<len2; j++){
					Node attr = namedNodeMap.item(j);
					map.put(attr.getNodeName(), attr.getNodeValue());
			}
			list.add(map);
		}
		return list;
	}
	
	/**
	 * 向数据库中插入配置文件中的数据
	 * @param connection 数据库连接
	 * @return 影响数据库中的记录数<br>注:如果保存的记录数与配置的数据条数不一致则抛出异常
	 */
	static int createData(Connection connection, String configFile){
		NodeList nodeList = null;
		try {
			String path = TestUtils.class.getResource(configFile).toString();
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(path);
			XPath xpath = XPathFactory.newInstance().newXPath();		
			nodeList = (NodeList)xpath.evaluate(
				"/data/*", doc, XPathConstants.NODESET);
		} catch (Exception e) {
			throw new PlatformException(StringUtils.joint(
					"从配置文件[", configFile, "]中获取数据出错!", e.getMessage()), e);
		}
				
		int len = nodeList.getLength();
		FormBeanDAO dao = new FormBeanDAO();
		int count = 0;
		for (int i=0; i<len; i++){
			Node element = nodeList.item(i);
			String table = element.getNodeName();
			NamedNodeMap namedNodeMap = element.getAttributes();
			int len2 = namedNodeMap.getLength();
			Map<String,String> map = new HashMap<String,String>();
			for(int j=0; j<len2; j++){
					Node attr = namedNodeMap.item(j);
					map.put(attr.getNodeName(), attr.getNodeValue());
			}
			// The counts returned by save are summed, and one row is expected per element.
			count += dao.save(connection, table, map);
		}
		// For example, three elements whose saves return 1, 1 and 0 give count 2 against len 3, so
		// this throws. Rows saved before that stay as the connection left them.
		if(count != len){
			throw new PlatformException(StringUtils.joint(
					"配置文件中配置了",  String.valueOf(len), "条数据，而保存数据库时只保存了", 
					String.valueOf(count), "条数据!"));
		}
		return count;
	}
	
	static int deleteData(Connection connection, String configFile){
		NodeList nodeList = null;
		try {
			String path = TestUtils.class.getResource(configFile).toString();
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(path);
			XPath xpath = XPathFactory.newInstance().newXPath();		
			nodeList = (NodeList)xpath.evaluate(
				"/data/*", doc, XPathConstants.NODESET);
		} catch (Exception e) {
			throw new PlatformException(StringUtils.joint(
					"从配置文件[", configFile, "]中获取数据出错!", e.getMessage()), e);
		}
		
		int len = nodeList.getLength();
		FormBeanDAO dao = new FormBeanDAO();
		int count = 0;
		// Rows are deleted in reverse document order, so the last row created is the first
		// removed.
		for (int i=len-1; i>=0; i--){
			Node element = nodeList.item(i);
			String table = element.getNodeName();
			NamedNodeMap namedNodeMap = element.getAttributes();
			int len2 = namedNodeMap.getLength();
			Map<String,String> map = new HashMap<String,String>();
			for(int j=0; j<len2; j++){
					Node attr = namedNodeMap.item(j);
					map.put(attr.getNodeName(), attr.getNodeValue());
			}
			count += dao.delete(connection, table, map);
		}
		// This is the total returned by delete, with no comparison against the element count.
		return count;
	}
	
	public static void objToXml(Object object, String file){
		// The file must already exist as a resource, because the path comes from getResource.
		String path = TestUtils.class.getResource(file).toString();
		// A file: URL is converted to a filesystem path. Any other scheme, such as jar:, keeps the
		// URL string as the path.
		if(path.startsWith("file:/")){
			path = new File(URI.create(path)).getPath();
		}
		File f = new File(path);
		try {
			JAXBContext context = JAXBContext.newInstance(object.getClass());
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			marshaller.marshal(object, f);
		} catch (Exception e) {
			throw new PlatformException("把对象转换成xml报错", e);
		}
	}
	
	public static <T> T xmlToObject(String file, Class<T> clazz){
		String path = TestUtils.class.getResource(file).toString();
		if(path.startsWith("file:/")){
			path = new File(URI.create(path)).getPath();
		}
		File f = new File(path);
		try {
			// This sets a JVM-wide system property, which affects every later SAXParserFactory
			// lookup in the process, not only this unmarshal.
			System.setProperty("javax.xml.parsers.SAXParserFactory", 
			"org.apache.xerces.jaxp.SAXParserFactoryImpl");
			JAXBContext context = JAXBContext.newInstance(clazz);
			Unmarshaller unmarshaller = context.createUnmarshaller();
			// The cast is unchecked. If the root element maps to a type other than clazz, a
			// ClassCastException appears at the caller.
			return (T)unmarshaller.unmarshal(f);
		} catch (Exception e) {
			throw new PlatformException("把对象转换成xml报错", e);
		}
	}
}
