package com.fenrito.platform.system.portal;

import com.fenrito.platform.system.portal.bean.PortalItem;
import com.fenrito.platform.system.portal.bean.PortalUrl;
import com.fenrito.platform.util.exception.PlatformException;

import java.util.List;

/**
 * 门户URL 解析器
 * @ClassName: IPortalUrlParser 
 */
public interface IPortalUrlParser{
	
	/**
	 * 获取RSS 订阅
	 * @param rssUrl
	 * @return
	 * @throws PlatformException
	 */
	List<PortalItem> parseRSS(String rssUrl) throws PlatformException;
	
	/**
	 * 获取请求URL 对应的文章数据
	 * @param url
	 * @return
	 * @throws PlatformException
	 */
	List<PortalItem> parseWebUrl(PortalUrl url) throws PlatformException;
	
	/**
	 * 获取对应URL的 Html 模板
	 * @param url
	 * @return
	 * @throws PlatformException
	 */
	String getWebHtml(PortalUrl url) throws PlatformException ;
	
}
