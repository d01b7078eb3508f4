/*
 * Parses XML text into Commons BeanUtils LazyDynaBean objects through DOM. getRootDocument
 * configures a DocumentBuilderFactory, encodes the string to bytes and returns the root element,
 * which the other parsers walk. parseXmlItem maps the root's child elements to properties of one
 * bean, while parseXmlItems makes one bean per child element of the root, each property taken from
 * that element's own children. When a field's first child is an element, the field is parsed again
 * through the NodeList overload and its value becomes a List of beans; otherwise the first child's
 * text becomes a String value. All methods are static and share no state.
 */
package com.fenrito.platform.util.xml;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.LazyDynaBean;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML相关工具类
 * @category com.fenrito.platform.util.xml
 *
 */
public class XmlHelper {
	
	/***
	 * 解析XML为DynaBean集合 
	 * 例如：<table><xx><td>好的</td></xx><xx><td>呵呵</td></xx></table>
	 * @param srcXml
	 * @param encoding
	 * @return
	 */
	public static List<DynaBean> parseXmlItems(String srcXml, String encoding) 
	{
		// Empty input is rejected before parsing; any later failure, including one from
		// getRootDocument, is wrapped again at the catch below.
		if(StringUtils.isEmpty(srcXml)) {
			throw new PlatformException("无法使用空XML进行数据解析");
		}
		try 
		{
			Element root = getRootDocument(srcXml, encoding);
			NodeList nodelist = root.getChildNodes();
			return parseXmlItems(nodelist);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			throw new PlatformException(e);
		}
	}

	/**
	 * 解析XML为DynaBean集合
	 * @param srcXml
	 * @return
	 */
	public static List<DynaBean> parseXmlItems(String srcXml) 
	{
		return parseXmlItems(srcXml,null);
	}
	
	/**
	 * 解析XML为DynaBean
	 * <table><xx>张三</xx><dz>杭州市</dz></table>
	 * @param srcXml
	 * @param encoding
	 * @return
	 */
	public static DynaBean parseXmlItem(String srcXml,String encoding)
	{
		// The bean exists before the try, so when parsing fails the catch below only prints the
		// trace and the bean built so far is returned, often with no properties.
		DynaBean bean = new LazyDynaBean();
		if(StringUtils.isEmpty(srcXml)) {
			throw new PlatformException("无法使用空XML进行数据解析");
		}
		try
		{
			Element root = getRootDocument(srcXml, encoding);
			NodeList nodelist = root.getChildNodes();
			for(int i=0;i<nodelist.getLength();i++) 
			{
				Node fieldNode = nodelist.item(i);
				// Text and whitespace nodes directly under the root are skipped, as are empty
				// elements such as <a/>, which therefore produce no property.
				if(fieldNode instanceof Element && fieldNode.hasChildNodes())
				{
					NodeList values =  fieldNode.getChildNodes();
					// Only the first child decides the value: <dz>杭州市</dz> sets dz to "杭州市", while
					// <xx><td>a</td></xx> sets xx to a one-item list of beans built from the
					// children of xx.
					Node valueNode = values.item(0);
					if(valueNode instanceof Element){
						bean.set(fieldNode.getNodeName(), parseXmlItems(values));
					}
					else {
						bean.set(fieldNode.getNodeName(), valueNode.getNodeValue());
					}
				}
			}
			
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return bean;
	}
	
	/**
	 * 解析XML为DynaBean
	 * @param srcXml
	 * @return
	 */
	public static DynaBean parseXmlItem(String srcXml) 
	{
		return parseXmlItem(srcXml,null);
	}
	
	/**
	 * Each element node with children becomes one bean, so repeated item names are kept: the
	 * Javadoc sample <table><xx><td>好的</td></xx><xx><td>呵呵</td></xx></table> gives two beans with
	 * td "好的" and td "呵呵".
	 */
	public static List<DynaBean> parseXmlItems(NodeList nodeList)
	{
		List<DynaBean> beans = new ArrayList<DynaBean>();
		try
		{
			for(int i=0;i<nodeList.getLength();i++) {
				
				Node itemNode = nodeList.item(i);
				if( itemNode.getNodeType() == Node.ELEMENT_NODE && itemNode.hasChildNodes())
				{
					NodeList fieldList = itemNode.getChildNodes();
					DynaBean itemBean = new LazyDynaBean();
					// If two fields in one item share a name, LazyDynaBean.set replaces the
					// earlier value, so the last one wins.
					for(int k=0;k<fieldList.getLength();k++) 
					{
						Node fieldNode = fieldList.item(k);
						if(fieldNode instanceof Element && fieldNode.hasChildNodes()) 
						{
							Node valueNode  = fieldNode.getChildNodes().item(0);
							if(valueNode instanceof Element){
								itemBean.set(fieldNode.getNodeName(), parseXmlItems(fieldNode.getChildNodes()));
							}
							else {
								itemBean.set(fieldNode.getNodeName(), valueNode.getNodeValue());
							}
						}
						
					}
					// The bean is added even when none of its children qualified, e.g.
					// <xx>text</xx> yields a bean with no properties.
					beans.add(itemBean);
				}
			}
		}catch(Exception e) {
			// Failures are printed and the beans collected so far are returned instead of being
			// thrown.
			e.printStackTrace();
		}
		return beans;
	}
	
	public static Element getRootDocument(String srcXml, String encoding) 
	{
		DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
		try{
			// 禁止DOCTYPE与外部实体，防止XXE
			documentFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			documentFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentFactory.setXIncludeAware(false);
			documentFactory.setExpandEntityReferences(false);
			ByteArrayInputStream bis = null;
			// With a null or blank encoding, the string is encoded as UTF-8. The parser detects
			// the charset from the bytes and the XML declaration, so the two must agree.
			if(encoding!=null && !"".equals(encoding.trim())) {
				// An unknown charset name makes getBytes throw UnsupportedEncodingException, which
				// reaches the caller wrapped in PlatformException.
				bis = new ByteArrayInputStream(srcXml.getBytes(encoding));
			}
			else {
				bis = new ByteArrayInputStream(srcXml.getBytes("UTF-8"));
			}
			DocumentBuilder  builder = documentFactory.newDocumentBuilder();
			Document doc = builder.parse(bis);
			// Only the root element is returned; callers reach the rest of the tree through its
			// child nodes.
			return doc.getDocumentElement();
		}catch(Exception e) {
			e.printStackTrace();
			throw new PlatformException(e);
		}
	}
	
	/**
	 * Returns "" instead of failing when the node has no attribute map (getAttributes gives null
	 * for non-element nodes) or lacks the named attribute, because the resulting exception is
	 * caught.
	 */
	public static String nodeNameGetAttributeValue(Node n, String name) 
	{
		String temp = "";
		try {
			temp = n.getAttributes().getNamedItem(name).getNodeValue();
		} catch (Exception ex) {
		}
		return temp;
	}
	
	

	public static void main(String[] args)
	{
		String srcXml = "<table><xx><td>好的</td></xx><xx><td>呵呵</td></xx></table>";
		List<DynaBean> beans = parseXmlItems(srcXml, "utf-8");
		System.out.println("beans size:" +beans.size());
		if(!BeanUtils.emptyCollection(beans))
		{
			for(DynaBean tmoBean : beans) {
				System.out.println("beans td:" +tmoBean.get("td"));
			}
		}
		
		// The stray > after </td> becomes a text node under the root, which parseXmlItem skips, so
		// td and xx are still read as text values.
		String srcXml2 = "<table><td>好的</td>><xx>呵呵</xx></table>";
		DynaBean bean = parseXmlItem(srcXml2, "utf-8");
		if(bean!=null) 
		{
			System.out.println("beans td:" +bean.get("td"));
			System.out.println("beans xx:" +bean.get("xx"));
		}
	}
}
