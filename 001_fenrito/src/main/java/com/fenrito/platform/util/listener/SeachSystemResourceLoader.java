/*
 * At servlet start, sets up the search index manager. It publishes the web app's folder name as an
 * attribute, points the index at a configured directory and registers the title parser for five
 * page extensions. It then creates the configured data loaders, pairing each with a search type by
 * position, fills the file-type and excluded-directory sets, and builds the index only if none
 * exists yet. All of this goes into static members of IndexManager.
 */
package com.fenrito.platform.util.listener;

import com.fenrito.platform.searcher.IndexManager;
import com.fenrito.platform.searcher.loader.AbstractDataLoader;
import com.fenrito.platform.searcher.parser.HTMLFileTitleParser;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.resources.Configuration;

import java.net.MalformedURLException;
import java.util.List;

import javax.servlet.ServletContextEvent;

public class SeachSystemResourceLoader implements ISystemResourceLoader {
	@Override
	public void onSystemStart(ServletContextEvent event) {
		// Stays empty only if the root resource lookup below throws.
		String context = "";
		try {
			
			// Path of the web app root URL, which ends with a slash.
			context = event.getServletContext().getResource("/").getPath();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// Keeps the text from the last slash before the trailing slash up to, but not including, the
		// trailing slash. For example, "/srv/app/" gives lastIndexOf = 4 and end = 8, so the result is "/app".
		String displayName = context.substring(context
				.lastIndexOf("/", context.length() - 2), context.length() - 1);
		event.getServletContext().setAttribute("projectContextPath", displayName);
		
		IndexManager.setApplication(event.getServletContext());
		try {
			event.getServletContext().getResource("/").getPath();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// The configured index path, defaulting to /WEB-INF/config/index-dir, is relative to the
		// web app and is turned into a file system path here.
		IndexManager.setIndexDirectory(event.getServletContext().getRealPath(Configuration.getProperty("platform.search.index_dir", "/WEB-INF/config/index-dir")));
		IndexManager.loadDefaultInformation();
		IndexManager.registerFileParser("JSP",new HTMLFileTitleParser());
		IndexManager.registerFileParser("HTML",new HTMLFileTitleParser());
		IndexManager.registerFileParser("HTM",new HTMLFileTitleParser());
		IndexManager.registerFileParser("SHTM",new HTMLFileTitleParser());
		IndexManager.registerFileParser("SHTML",new HTMLFileTitleParser());
		
		/*****************************注册数据loader**************************************/
		List<String> dataLoaderList = Configuration.getPropertyList("platform.search.dataLoader", "",",");
		List<String> searchType = Configuration.getPropertyList("platform.search.searchType", "",",");
		// Skips registration when the list is null, empty, or starts with an empty entry.
		if(null != dataLoaderList && dataLoaderList.size() > 0 && !"".equals(dataLoaderList.get(0))){
			for(int i = 0; i < dataLoaderList.size(); i++){
				String loaderClassName = dataLoaderList.get(i);
				// Types pair with loaders by position, so the searchType list must have at least
				// as many entries as the dataLoader list; a missing entry throws here, outside the
				// try.
				String type = searchType.get(i);
				try {
					Class cls = BeanUtils.loadClass(loaderClassName);
					Object o = BeanUtils.loadInstance(cls);
					AbstractDataLoader adl = (AbstractDataLoader)o;
					adl.setDataType(type);
					IndexManager.registerDataLoader(type,adl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		registerFileType();
		registerNoFileDirSet();
		// On failure the error is rethrown wrapped, but SystemListener swallows it because
		// throwException returns false.
		if (!IndexManager.isIndexed()) {
			try {
				IndexManager.index(true);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("初始化搜索引擎时发生异常："+ e.getMessage(), e);
			}
		}
	}
	
	@Override
	public void onSystemStop(ServletContextEvent event) {
	}

	@Override
	public boolean throwException() {
		return false;
	}
	
	
	/**
	 * Only these three types are added, although SHTM and SHTML also get parsers above.
	 */
	public void  registerFileType(){
		IndexManager.fileTypeSet.add("HTML");
		IndexManager.fileTypeSet.add("HTM");
		IndexManager.fileTypeSet.add("JSP");
	}
	
	public void registerNoFileDirSet(){
		// Each comma-separated entry of the configured list is added to the excluded-directory
		// set.
		List<String> fileDirList = Configuration.getPropertyList("platform.search.noSearchFireDir", "",",");
		for(String temp : fileDirList){
			IndexManager.noFileDirSet.add(temp);
		}
	}
}
