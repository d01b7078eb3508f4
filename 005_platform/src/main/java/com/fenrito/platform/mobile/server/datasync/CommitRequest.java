/*
 * Turns the XML a mobile client submits into a list of CommitItem objects. parse reads the string
 * into a DOM, takes each item element directly under the root, and copies its uuid, cjsj, user,
 * table and type attributes plus its body text into a new item. Items accumulate in one list, so a
 * second parse on the same object appends rather than replaces.
 */
package com.fenrito.platform.mobile.server.datasync;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.v3.util.DateUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * 提交的客户端数据对象
 */
public class CommitRequest {
	private  List<CommitItem> items = new ArrayList<CommitItem>();

	/**
	 * 根据客户端提交的xml数据 解析出 CommitItem
	 * <root>
		<item uuid="{23CC7409-B098-4d58-B55E-DB74EA36DB12}" cjsj="20130119140121" user="张三" table="bzdw" type="insert" ><![CDATA[商品房]]></item>
		<item uuid="{0710C7ED-6D3A-4134-A8C0-7EBED256FCD8}" cjsj="20130119140121" user="张三" table="bzdw" type="insert" ><![CDATA[赛特]]></item>
	</root>
	 * @param xml
	 */
	public CommitRequest(String xml,String encoding) throws Exception{
		parse(xml, encoding);
	}
	public CommitRequest(String xml) throws Exception{
		parse(xml, null);
	}
	public CommitRequest(){}

	public void parse(String xml,String encoding) throws Exception{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		DocumentBuilder db = null;
		ByteArrayInputStream bis = null;
		// Bytes are taken before the try, so a null xml or an unsupported encoding name propagates
		// out of parse instead of being logged; with no encoding the platform default charset is
		// used.
		if(encoding == null){
			bis = new ByteArrayInputStream(xml.getBytes());
		}else{
			bis = new ByteArrayInputStream(xml.getBytes(encoding));
		}
		try {
			// 禁止DOCTYPE声明，防止外部实体注入
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dbf.setExpandEntityReferences(false);
			db = dbf.newDocumentBuilder();
			Document doc = db.parse(bis);		
			Element root = doc.getDocumentElement();
			if(root.hasChildNodes()){
				NodeList list = root.getChildNodes();
				// Only element children named item are taken; whitespace text and other elements
				// between them are skipped, and nested items are not searched.
				for(int i=0; i < list.getLength();i++){
					Node node = list.item(i);
					//item
					if(node instanceof Element && "item".equals(node.getNodeName())){
						Element element = (Element)node;				
						items.add(parseCommitItem(element));
					}
				}			
			}					
		} catch (Exception e) {
			// Parse failures are only logged, so the caller gets back whatever items were added
			// before the error, possibly none, and must check hasCommitItem.
			SysLog.error(this.getClass(), e.getMessage());
		}
	}

	private String parseNodeAttribute(Element element,String attr){
		String value="";
		try {
			value = element.getAttribute(attr);
		} catch (Exception e) {
			SysLog.error(this.getClass(), e.getMessage());
		}		
		return value;
	}

	private CommitItem parseCommitItem(Element node){
		CommitItem item = new CommitItem();
		String uuid = parseNodeAttribute(node, "uuid");
		String cjsj = parseNodeAttribute(node, "cjsj");
		String user = parseNodeAttribute(node, "user");
		String table = parseNodeAttribute(node, "table");
		String type = parseNodeAttribute(node, "type");

		String content = parseCdataNode(node);
		item.setUuid(uuid);
		// cjsj is expected as 14 digits, year through second with no separators.
		item.setCjsj(DateUtils.parseDate(cjsj, "yyyyMMddHHmmss"));
		item.setContent(content);
		item.setUser(user);
		item.setTable(table);
		item.setType(type);
		return item;
	}

	private String parseCdataNode(Element node){
		if(node.hasChildNodes()){
			NodeList childrens = node.getChildNodes();
			int length = childrens.getLength();
			// The first CDATA or text child wins, e.g. for <item> <![CDATA[x]]></item> the leading
			// space text node is returned; with neither kind of child the result is an empty
			// string.
			for(int j=0;j<length;j++){
				Node child = childrens.item(j);
				//CDATA 
				if(Node.CDATA_SECTION_NODE == child.getNodeType()){
					CDATASection cdata = (CDATASection)child;					
					return  cdata.getData();
				}else if(Node.TEXT_NODE == child.getNodeType()){
					Text text = (Text)child;	
					return text.getData();
				}
			}
		}
		return ""; 
	}	
	public List<CommitItem> getItems(){
		return items;
	}

	public boolean hasCommitItem(){
		return items !=null && items.size()>0;
	}
}
