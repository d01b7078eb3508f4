/*
 * Static helpers that fill Word data regions in a WordResponse from query results or single
 * values, and build the URL of a template. A result source may be an object or the name of a
 * request or session attribute. SoaOfficeDataHandler turns each source into a list of maps whose
 * keys name the bookmarks and whose values become region text.
 */
package com.fenrito.platform.util.soaoffice;

import SOAOfficeX.WordResDataRegion;
import SOAOfficeX.WordResponse;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.Configuration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import javax.servlet.http.HttpServletRequest;

/**
 * 处理Word文档的帮助类
 * 
 */
public class SoaWordHelper {
	//获取value
	public static String getVal(SortedMap map, String property) {
		// Returns an empty string for a null map, an empty property or a missing or null value,
		// otherwise the value's toString.
		String res = "";
		if (map != null && StringUtils.isNotEmpty(property)) {
			res = map.get(property) == null ? "" : map.get(property).toString();
		}

		return res;
	}
	
	/**
	 * 给文档书签设值
	 * @param SOAWord 
	 * @param name 书签名称
	 * @param value 书签值
	 */
	public static void setDataRegionVal(WordResponse SOAWord,String name,String value){
		try{
			if(SOAWord == null){
				SOAWord = new WordResponse();
			}
			// Values go through SoaOfficeDataHandler.parseObjectValue; any failure, such as a
			// missing region, is printed and ignored.
			SOAWord.openDataRegion(name).setValue(SoaOfficeDataHandler.parseObjectValue(value));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 将结果集的数据设置到文档书签中
	 * @param wordResponse
	 * @param template
	 * @param request
	 * @param objects
	 * @throws PlatformException
	 */
	@SuppressWarnings({ "rawtypes" })
	public static void parseDataToWordMark(WordResponse wordResponse,String template,
			 HttpServletRequest request,Object ...objects){
		if(objects != null){
			try{
				WordResDataRegion dataRegion = null;
				boolean isNotData = false;
				// Each argument is converted on its own and empty results are skipped; a key that
				// occurs in several rows or arguments has its region set again each time.
				for(Object o:objects){
					List<Map> resultMap = parseDataResult(o,request);
					isNotData = BeanUtils.emptyCollection(resultMap);
					if(isNotData){
						continue;
					}
					for(Map map:resultMap){
						Iterator it = map.keySet().iterator();
						while(it.hasNext()){
							String bookName = it.next().toString();
							Object value = map.get(bookName);
							dataRegion = wordResponse.openDataRegion(bookName);
							dataRegion.setValue(SoaOfficeDataHandler.parseObjectValue(value));
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				// Errors are wrapped in PlatformException, which this method throws without
				// declaring it.
				throw new PlatformException("将结果集的设置到书签中处理出错：",e);
			}
		}
	}
	
	/**
	 * 请求上下文中获取对象
	 * @param request
	 * @param key
	 * @return
	 */
	public static Object getContentAttribute(String key,HttpServletRequest request) {
		Object obj = null;
		// Request attributes win; a value found only in the session is removed from it, so it can
		// be read that way once. getSession creates a session if none exists.
		if (!StringUtils.isEmpty(key)) {
			obj = request.getAttribute(key);
			if (obj == null) {
				obj = request.getSession().getAttribute(key);
				request.getSession().removeAttribute(key);
			}
		}
		return obj;
	}

	/**
	 * 数据处理方法
	 * @param obj
	 * @param request
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public static List<Map> parseDataResult(Object obj,HttpServletRequest request){
		List<Map>	listMap = new ArrayList<Map>();
		if(obj != null){
			// A string is taken as an attribute name and resolved through getContentAttribute; any
			// other object goes to the query result parser directly.
			if(obj instanceof String){
				return SoaOfficeDataHandler.parseQueryResult(getContentAttribute(obj.toString(), request));
			}else if(obj instanceof Object){
				listMap = SoaOfficeDataHandler.parseQueryResult(obj);
			}
		}
		return listMap;
	}
	
	/**
	 * 获取模板文件的位置
	 * @param template
	 * @return
	 */
	public static String filterUrl(String template){
		String webPath = SoaOfficeResourcesHandler.getInstance().getWebPath();
		String officeRoot = Configuration.getProperty("soa.office.root.file.folder","soaOffice");
		String officeTemplate = Configuration.getProperty("soa.office.temp.file.folder","template");
		// Uses the configured folder names joined with forward slashes, not the on-disk folders;
		// with the defaults and web path /app the result is /app/soaOffice/template/ followed by
		// the template name.
		return webPath+"/"+officeRoot+"/"+officeTemplate+"/"+template;
	}
	
}
