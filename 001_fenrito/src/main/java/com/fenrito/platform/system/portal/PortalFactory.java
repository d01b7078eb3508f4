/*
 * Routes a portal URL to one parser, picked once from the system.portal.handler setting, to get
 * either item lists or HTML. The static block loads that parser before any call; getPortalItems
 * chooses RSS or web parsing by the URL's ljlx type, and getPortalHtml always asks for HTML. Both
 * wrap any failure, their own checks included, in a PlatformException.
 */
package com.fenrito.platform.system.portal;

import com.fenrito.platform.system.portal.bean.PortalItem;
import com.fenrito.platform.system.portal.bean.PortalUrl;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.Configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * 门户工厂类
 * @ClassName: PortalFactory 
 */
public class PortalFactory {
	
	private static IPortalUrlParser PortalParser=null;
	
	static{
		PortalParser=(IPortalUrlParser) BeanUtils.loadIntstanceByClass(Configuration.getProperty("system.portal.handler", "com.fenrito.platform.system.portal.DefaultPortalUrlParser"));
	}
	
	private PortalFactory(){
		
	}
	/**
	 * 获取 对应的URL 封装数据 如果URL是RSS，则将RSS的所有记录封装
	 * @param url
	 * @return
	 * @throws PlatformException
	 */
	public static List<PortalItem> getPortalItems(PortalUrl url) throws PlatformException{
		try {
			List<PortalItem> items=new ArrayList<PortalItem>();
			if(url==null || StringUtils.isEmpty(url.getLjdz()))
				throw new PlatformException("信息不全无法获取信息");
			// valueOf fails on an unknown or null ljlx, and the catch below wraps that. AJAX and
			// WEB_HTML match neither branch, so they return the empty list.
			PortalUrlType urlType=PortalUrlType.valueOf(url.getLjlx());
			if(PortalUrlType.RSS==urlType){
				items=PortalParser.parseRSS(url.getLjdz());
			}else if(PortalUrlType.WEB_URL==urlType){
				items=PortalParser.parseWebUrl(url);
			}
			return items;
		} catch (Exception e) {
			// This also catches the check above, so callers see its message only as the cause.
			throw new PlatformException("获取URL数据出错!",e);
		}
	}
	
	/**
	 * 获取URL 数据
	 * @param url
	 * @return
	 * @throws PlatformException
	 */
	public static String getPortalHtml(PortalUrl url) throws PlatformException{
		try {
			if(url==null || StringUtils.isEmpty(url.getLjdz()))
				throw new PlatformException("信息不全无法获取信息");
			return PortalParser.getWebHtml(url);
		} catch (Exception e) {
			throw new PlatformException("获取URL数据出错!",e);
		}
	}

}
