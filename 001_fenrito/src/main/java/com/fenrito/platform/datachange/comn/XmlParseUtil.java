/*
 * Turns an XML request into LazyDynaBeans, one for each direct child of the root element. Each
 * bean maps the COLUMN attribute of every INFO element to its trimmed text and also holds $KEY$
 * and $ID$ from the ITEM element's KEY and ID attributes. Verify and DynaDao read these beans.
 * buildResultXml builds the reply document, and parse failures come back as PlatformException.
 */
package com.fenrito.platform.datachange.comn;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.LazyDynaBean;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * XML属性解析类
 */
public class XmlParseUtil {
	
	/**ITEM*/
	private static final String ITEM = "ITEM";
	/**KEY*/
	private static final String KEY = "KEY";
	/**ID*/
	private static final String ID = "ID";
	/**INFO*/
	private static final String INFO = "INFO";
	/**列名*/
	private static final String COLUMN = "COLUMN";
	/**KEY*/
	public static final String TAB_KEY = "$KEY$";
	/**ID*/
	public static final String DATA_ID = "$ID$" ;
	
	

	
	/**
	 *  xml文档解析
	 *
	 */
    public static List<DynaBean> stringToXmlBean(String xml)  {
        List<DynaBean> list = new ArrayList<DynaBean>(); 
    	if(StringUtils.isEmpty(xml)){
    		// This check runs before the try block, so its exception is not wrapped again.
    		throw new PlatformException("无法使用空XML进行数据解析");
    	}
		try {
			// 禁止加载外部实体和外部DTD
			SAXReader reader = new SAXReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document root = reader.read(new StringReader(xml));
			Element rootElement = root.getRootElement();
			if(null==rootElement){
				throw new PlatformException("模板格式错误");
			}
			// Each direct child of the root becomes one bean: ITEMS holding ITEM KEY="T1" ID="1"
			// with INFO COLUMN="A" of text x gives {$KEY$:T1, $ID$:1, A:x}.
			List<Element> eles = getNodes(rootElement);
			if(eles.isEmpty()){
				throw new PlatformException("模板模板内容为空");
			}
			for(Element e :eles){
				DynaBean bean = new LazyDynaBean();
				getBusinessInfo(e, getNodes(e), bean);
				list.add(bean);
			}
		} catch (Exception e) {
			// Every failure, including the PlatformExceptions thrown above, is wrapped in a new
			// PlatformException.
			throw new PlatformException(e);
		}
		return list;
    }
	
    /**
     * 获取XML里面的数值
     * @param e
     * @param nodes
     * @param bean
     */
    public static void getBusinessInfo(Element e, List<Element> nodes,DynaBean bean) {
		 for(Element n :nodes){
			       String key = null;
		        	   String id = null;
		        	   String column = null;
		        	   String value = null;
		        	   if(null!=n){
		        	        String itemName = e.getName();
		        	        String infoName = n.getName();
			        	    // $KEY$ and $ID$ are stored once, on the first child of an element
			        	    // named ITEM. The recursive call keeps e as the ITEM, so INFO elements
			        	    // nested one level under that first child are read as well.
			        	    if(ITEM.equals(itemName)&&
			        	    		!((LazyDynaBean)bean).getMap().keySet().contains(TAB_KEY)){//记录KEY和ID
			        	    	key = e.attributeValue(KEY);
			        	    	id  = e.attributeValue(ID) ;
			        	    	bean.set(TAB_KEY, key);
			        	        bean.set(DATA_ID, id);
			        	        getBusinessInfo(e, getNodes(n), bean);
			        	    }
			        	    if(INFO.equals(infoName)){
			        	      column  = n.attributeValue(COLUMN);
			        	      value   = n.getTextTrim();
			        	      // A repeated COLUMN name keeps the later element's text.
			        	      bean.set(column, value);
			        	    } 
		        	   }
        	    }
    }
    
    
	/**
	 * 返回标签下面所有节点的信息
	 * @param element
	 * @return
	 */
	public static List<Element> getNodes(Element element) {
	    List<Element> elements = new ArrayList<Element>();
		Iterator iterator = element.elementIterator();
		if(null==iterator){
			iterator = element.elementIterator();
		}
		while(null!=iterator&&iterator.hasNext()){
			elements.add((Element)iterator.next());
		}
		return elements;
	}
    
	/**
	 * 构建返回XML
	 * @param result
	 * @param erroid
	 * @param msg
	 * @return
	 */
	public static String buildResultXml(String result,String erroid,String msg) {
		// The three arguments go verbatim into CDATA sections of a fixed ITEMS/INFO reply, and
		// String.format writes a null argument as "null".
		String res = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ITEMS><INFO><RESULT><![CDATA[%1$s]]></RESULT><ERROID><![CDATA[%2$s]]></ERROID><DESCRIBE><![CDATA[%3$s]]></DESCRIBE></INFO></ITEMS>";
		return String.format(res, result,erroid,msg);
	}
	
	
	
	
}
