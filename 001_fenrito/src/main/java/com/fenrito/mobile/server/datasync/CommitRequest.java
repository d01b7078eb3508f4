/*
 * Parses an XML commit document into CommitItem objects. parse turns the string into bytes and
 * builds a DOM with DOCTYPE declarations refused. For each element child of the root named item,
 * it reads the uuid, cjsj, user, table and type attributes, plus the first non-blank text or CDATA
 * child as content. Items accumulate in a list that callers read through getItems or test with
 * hasCommitItem.
 */
package com.fenrito.mobile.server.datasync;

import com.fenrito.platform.util.DateUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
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
 *
 * @模块名称：提交的请求对象，将XML解析成CommitItem集合
 * @功能描述：
 *
 */
public class CommitRequest {

	/**
	 * Shared by every parse call on this instance, so parsing twice appends the second document's
	 * items after the first's.
	 */
	private List<CommitItem> items = new ArrayList<CommitItem>();


	public CommitRequest(String xml,String encoding) throws Exception {
		parse(xml, encoding);
	}

	public CommitRequest(String xml) throws Exception {
		parse(xml, null);
	}

	/**
	 * Leaves the list empty until parse is called.
	 */
	public CommitRequest() {
		
	}

	/**
	 * A null encoding uses the platform default charset. A null xml or an unsupported encoding
	 * throws before the try block. Errors after that point, including malformed XML, are printed
	 * and rethrown to the caller.
	 */
	public void parse(String xml, String encoding) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;
		ByteArrayInputStream bis=null;
		if(encoding==null){
			bis= new ByteArrayInputStream(xml.getBytes());
		}else{
			bis= new ByteArrayInputStream(xml.getBytes(encoding));
		}
		try {
			//禁止DOCTYPE声明，防止外部实体注入
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			db = dbf.newDocumentBuilder();
			Document doc = db.parse(bis);
			Element root = doc.getDocumentElement();
			if (root.hasChildNodes()) {
				NodeList list = root.getChildNodes();
				for (int i = 0; i < list.getLength(); i++) {
					Node node = list.item(i);
					// Only direct element children named item are read; other elements, nested
					// item elements and text between them are ignored.
					if (node instanceof Element  && "item".equals(node.getNodeName())) {
						Element element = (Element) node;
						items.add(parseCommitItem(element));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	private String parseNodeAttribute(Element element, String attr) {
		// The DOM returns an empty string for an absent attribute, and any exception also leaves
		// the value empty.
		String value = "";
		try {
			value = element.getAttribute(attr);
		} catch (Exception e) {
		}
		return value;
	}

	private CommitItem parseCommitItem(Element node) {
		CommitItem item = new CommitItem();
		String uuid = parseNodeAttribute(node, "uuid");
		String cjsj = parseNodeAttribute(node, "cjsj");
		String user = parseNodeAttribute(node, "user");
		String table = parseNodeAttribute(node, "table");
		String type = parseNodeAttribute(node, "type");
		String content = parseCdataNode(node);
		item.setUuid(uuid);
		// cjsj is read as a 14-digit timestamp in yyyyMMddHHmmss layout.
		item.setCjsj(DateUtils.parseDate(cjsj,"yyyyMMddHHmmss"));
		item.setContent(content);
		item.setUser(user);
		item.setTable(table);
		item.setType(type);
		return item;
	}

	/**
	 * Returns the data of the first CDATA (type 4) or text (type 3) child, whichever comes first.
	 * Whitespace-only text nodes are skipped, and later text or CDATA siblings are not joined.
	 */
	private  String  parseCdataNode(Element node) {
		if (node.hasChildNodes()) {
			NodeList childrens = node.getChildNodes();
			int length = childrens.getLength();
			for (int j = 0; j < length; j++) {
				Node child = childrens.item(j);
				if (4 == child.getNodeType()) {
					CDATASection cdata = (CDATASection) child;
					return  cdata.getData();
				}else if(3==child.getNodeType() && child.getNodeValue().trim().length()>0){
					Text  text = (Text)child; 
					return text.getData();
				}
			}
		}
		return  "";
	}
	
	public List<CommitItem> getItems() {
		return items;
	}
	/**
	 * False for an empty list, including after a document whose root has no item children.
	 */
	public boolean hasCommitItem() {
		return  items != null && items.size()>0;
	}
	
	/**
	 * Manual check that reads a fixed local file line by line and prints the raw text and the
	 * parsed items.
	 */
	public static void main(String[] args) throws Exception {
		File f= new File("d:\\data.xml");
		@SuppressWarnings("unused")
		String temp="";
		StringBuilder buffer= new StringBuilder(8192);
		BufferedReader br= new BufferedReader(new FileReader(f));
		// readLine strips line terminators, so the lines are joined with no separator, which also
		// joins lines inside CDATA content.
		while((temp=br.readLine())!=null){
			buffer.append(temp);
		}
		br.close();
		String str=buffer.toString();
		System.out.println(str);
		CommitRequest request= new CommitRequest(str);
		System.out.println(request.items);
	}
}
