/*
 * Turns web sources into lists of PortalItem: RSS feeds through the ROME feed parser, and HTML
 * pages through NekoHTML plus XPath expressions taken from a PortalUrl. It can also return a
 * page's raw HTML. All three public methods fetch through getUrlStream, which opens an HTTP
 * connection with a fixed user agent and a configurable connect timeout. Failures are wrapped in
 * PlatformException, and every opened reader is closed in a finally block.
 */
package com.fenrito.platform.system.portal;

import com.sun.syndication.feed.synd.SyndCategoryImpl;
import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.io.SyndFeedInput;
import com.sun.syndication.io.XmlReader;
import com.fenrito.platform.system.portal.bean.PortalItem;
import com.fenrito.platform.system.portal.bean.PortalUrl;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.Configuration;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.cyberneko.html.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 默认链接地址解析
 * 
 */
public class DefaultPortalUrlParser implements IPortalUrlParser {
	
	protected Logger log = Logger.getLogger(this.getClass());
	

	
	/**
	 * Each feed entry becomes one item: the title goes into content, the publish date is formatted
	 * as year-month-day, and only the first category's name is kept.
	 */
	@Override 
	@SuppressWarnings("all")
	public List<PortalItem> parseRSS(String rssUrl)throws PlatformException {
		XmlReader reader = null;
		try {
			
			List<PortalItem> portalItems = new ArrayList<PortalItem>();

			log.info("解析[" + rssUrl + "]RSS 订阅");

			reader = new XmlReader(getUrlStream(rssUrl));

			SyndFeedInput input = new SyndFeedInput();

			SyndFeed feed = input.build(reader);
			
			List entries = feed.getEntries();
			

			for (int i = 0; i < entries.size(); i++) {

				SyndEntry entry = (SyndEntry) entries.get(i);

				PortalItem item = new PortalItem();

				item.setAuthor(entry.getAuthor());

				item.setContent(entry.getTitle());

				// The three-part format string uses %1$ so that year, month and day all come from
				// the single date argument.
				item.setDate(DateUtils.stringFormat(entry.getPublishedDate(),"%1$tY-%1$tm-%1$td"));

				item.setLink(entry.getLink());

				if (entry.getDescription() != null) {
					item.setDescription(entry.getDescription().getValue());
				}

				if(!BeanUtils.emptyCollection(entry.getCategories())){
					SyndCategoryImpl obj = (SyndCategoryImpl)entry.getCategories().get(0);
					item.setCategory(obj!=null? obj.getName() : null);
				}

				portalItems.add(item);

			}
			
			return portalItems ;

		} catch (Exception e) {
			e.printStackTrace();
			
			throw new PlatformException("解析[" + rssUrl + "]RSS出错",e);
		} finally {
			CloseUtils.closeReader(reader);
		}

		
	}
	
	
	@Override
	public List<PortalItem> parseWebUrl(PortalUrl url) throws PlatformException {
		
		DOMParser parser = new DOMParser();
		
		BufferedReader in = null;
		

		try {
			
			List<PortalItem> portalItems = new ArrayList<PortalItem>();
			
			// A blank charset is replaced by utf-8 and written back into the passed PortalUrl, so
			// the caller's object is changed by this call.
			url.setZfj(StringUtils.isEmpty(url.getZfj())?"utf-8":url.getZfj());
			
			// Parser properties are set before parse so that they apply to this document.
			parser.setProperty("http://cyberneko.org/html/properties/default-encoding", url.getZfj());//设置字符集
			parser.setFeature("http://xml.org/sax/features/namespaces", false);//设置命名空间
			
			String webURL = url.getLjdz();

			try {
				
				in = new BufferedReader(new InputStreamReader(getUrlStream(url.getLjdz()),url.getZfj()));
				parser.parse(new InputSource(in));  

			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}finally{
				CloseUtils.closeReader(in);
			}
			
			Document doc = parser.getDocument();  

			String dateXpath = url.getRqlj();
			
			// Nrlj selects the link nodes and the optional Rqlj selects date nodes. The two lists
			// are matched by position, so the n-th date belongs to the n-th link.
			NodeList   contentList = XPathAPI.selectNodeList(doc,  url.getNrlj());

			NodeList   dataList = StringUtils.isEmpty(dateXpath)?null:XPathAPI.selectNodeList(doc,  dateXpath);


			log.info("数据采集[" + webURL +"]：找到["+contentList.getLength()+"]条记录");

			// Zdurl, when set, replaces the page address as the prefix for relative links.
			webURL = StringUtils.isEmpty(url.getZdurl())?  webURL : url.getZdurl() ;


			for(int i=0; i<contentList.getLength(); i++){

				Node tempAnode = contentList.item(i);

				Node tempInode = null;

				try {
					if(dataList != null  && dataList.getLength () > 0){
						// NodeList.item returns null past the end, so links beyond the number of
						// dates simply get no date.
						tempInode = dataList.item(i); 
					}
				} catch (Exception e) {
					log.error("没有找到对应的日期信息");
				} 

				PortalItem item = new PortalItem(); 

				// Each matched node must carry an href attribute, otherwise the resulting
				// exception aborts the whole call. A leading "./" becomes "/", so href
				// "./a/1.html" with prefix P gives P + "/a/1.html".
				item.setLink(webURL +  tempAnode.getAttributes().getNamedItem("href").getNodeValue().replaceFirst("^\\./",
						 "/"));

				item.setContent(tempAnode.getTextContent());

				if (tempInode != null) {
					item.setDate(tempInode.getTextContent());
				} 

				portalItems.add(item);
						

			} 

			return portalItems;

		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("采集[" + url.getLjdz() + "]页面出错",e);
		} 
	}
	
	 @Override
	 public  String getWebHtml(PortalUrl url) throws PlatformException{    
		    StringBuilder sb = new StringBuilder();  
		    InputStreamReader isr = null;
		    try {    
		        // Reads in 8192-char chunks using the URL's charset, or UTF-8 when none is set.
		        isr = new InputStreamReader(getUrlStream(url.getLjdz()),StringUtils.isEmpty(url.getZfj())?"UTF-8":url.getZfj());    
		        int length = -1;     
		        char[] chars = new char[1024 * 8];    
		        while (-1 != (length = isr.read(chars))) {    
		            sb.append(new String(chars,0,length));    
		        }    
		    } catch (Exception e) {    
		       e.printStackTrace();   
		       throw new PlatformException("获取[" + url.getLjdz() + "]页面出错", e);
		    } finally {
		       CloseUtils.closeReader(isr);
		    }    
		    return sb.toString();    
		}  

	
	/**
	 * The caller owns the returned stream and must close it.
	 */
	protected InputStream getUrlStream(String webUrl) throws PlatformException{
		
		try {
			
			log.info("请求["+ webUrl+"]");

			URL url = new URL(webUrl);

			// The cast means only http or https addresses get through. Other schemes fail and are
			// wrapped below.
			URLConnection uc =  (HttpURLConnection)url.openConnection();

			uc.setRequestProperty("User-agent", "IE/6.0");  

			// The connect timeout is in milliseconds and defaults to 15000. A non-numeric setting
			// makes Integer.valueOf throw, and the call fails.
			final String timeout = Configuration.getProperty("system.portal.url.connectTimeout", "15000") ;

			uc.setConnectTimeout(Integer.valueOf(timeout));

			return uc.getInputStream();
		} catch (Exception e) {

			throw new PlatformException(e);
		}


	}
	
	

	
	
	
}
