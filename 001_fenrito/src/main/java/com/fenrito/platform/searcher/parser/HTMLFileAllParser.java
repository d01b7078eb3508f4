/*
 * Builds searchable text for an HTML file in two passes, both decoding it as GBK and both
 * appending to one builder. First it reads everything the Lucene demo HTMLParser's reader yields.
 * Then htmlparser loads the page again, takes its body, reparses that markup and appends each text
 * node. The result is the first pass's text followed directly by the body text.
 */
package com.fenrito.platform.searcher.parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.lucene.demo.html.HTMLParser;
import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.nodes.TextNode;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;
import org.htmlparser.visitors.HtmlPage;

public class HTMLFileAllParser implements IFileParser {

	@Override
	@SuppressWarnings("deprecation")
	public String parse(File f) throws Exception {
		if(f==null){
			throw new IllegalArgumentException("不能对一个空文件对象进行解析！");
		}
		if(!f.exists()||!f.isFile()||!f.canRead()){
			throw new IllegalArgumentException("不能对文件："+f.getAbsolutePath()+"，进行解析");
		}
		StringBuilder sb = new StringBuilder(8192);
		// HTMLParser把内容放在Reader reader属性里
		InputStreamReader isr = new InputStreamReader(new FileInputStream(f), "GBK");
		HTMLParser htmlParser = new HTMLParser(isr);
		if (null != htmlParser) {
			try {
				Reader reader = htmlParser.getReader();
				BufferedReader br = new BufferedReader(reader);
				// Line breaks are dropped, so the last word of one line runs into the first word
				// of the next.
				String sa = br.readLine();
				while (sa != null) {
					sb.append(sa);
					sa = br.readLine();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The reader is closed here, before the second pass opens the file again by its
				// path.
				isr.close();
			}
		}

		
		@SuppressWarnings("deprecation")
		Parser ps = new org.htmlparser.Parser(f.getAbsolutePath());
		ps.setEncoding("GBK");
		HtmlPage htmlpage = new HtmlPage(ps);
		ps.visitAllNodesWith(htmlpage);

		String body = "";
		 body = htmlpage.getBody().toHtml();
		NodeList nodeList = null;
		// Filtering on TextNode keeps only the text between tags, leaving out tags, attributes and
		// comments.
		Parser nodesParser = Parser.createParser(body, "GBK");
		NodeFilter textFilter = new NodeClassFilter(TextNode.class);
		try {
			nodeList = nodesParser.parse(textFilter);
		} catch (ParserException e) {
			e.printStackTrace();
		}
		// When the body cannot be parsed, only the first pass's text is returned.
		if (null == nodeList)
			return sb.toString();

		Node[] nodes = nodeList.toNodeArray();
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < nodes.length; i++) {
			Node nextNode = nodes[i];
			String content = "";

			if (nextNode instanceof TextNode) {
				TextNode textnode = (TextNode) nextNode;
				content = textnode.getText();

			}
			result.append(" ");
			// Text nodes are appended with no separator between them.
			sb.append(content);

		}
		return sb.toString();
		}

	public static void main(String[] args) throws Exception {
		File f = new File("F:/projects/GZFWPT/gzfwpt/xxgk/test/index.jsp");
		HTMLFileAllParser hfp = new HTMLFileAllParser();
		String result = hfp.parse(f);
		System.out.println(result);

	}

}
