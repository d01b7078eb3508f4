/*
 * Servlet that sets up the report module at startup and then routes each request to a sub-servlet
 * by service name. init stores the app base path and context path in the InfoHolder singleton,
 * registers an optional data-source class, creates the IBaseInfo implementation named by the
 * baseinfo parameter, fills the caches and registers content processors. doGet and doPost both
 * route by searching the request URI for the service names in WordReportConstants. A URI that
 * matches none gets a JSON error body.
 */
package com.fenrito.platform.wordreport.common.servlet;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.dynamicservice.datasource.provider.AbstractConnectionProvider;
import com.fenrito.platform.wordreport.common.bean.WordReportConstants;
import com.fenrito.platform.wordreport.common.service.IBaseInfo;
import com.fenrito.platform.wordreport.common.service.InfoHolder;
import com.fenrito.platform.wordreport.common.utils.StringConvertUtils;
import com.fenrito.platform.wordreport.dataset.cache.DataSetCache;
import com.fenrito.platform.wordreport.dataset.servlet.DataSetServlet;
import com.fenrito.platform.wordreport.engine.processor.IContentProcessor;
import com.fenrito.platform.wordreport.mapping.cache.MappingCache;
import com.fenrito.platform.wordreport.processor.service.ProcessorManagerService;
import com.fenrito.platform.wordreport.processor.servlet.ProcessorServlet;
import com.fenrito.platform.wordreport.templete.cache.ReportTempleteCache;
import com.fenrito.platform.wordreport.templete.cache.ReportVersionCache;
import com.fenrito.platform.wordreport.templete.cache.TemplateScriptCache;
import com.fenrito.platform.wordreport.templete.servlet.ReportTempleteServlet;
import com.fenrito.platform.wordreport.templete.servlet.ReportVersionServlet;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * @ClassName: WordReportDispatcherServlet
 * @Description: WordReportDispatcherServlet 程序初始化执行的servlet
 */
public class WordReportDispatcherServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Names of init parameters read from the servlet configuration: the data-source class, a
	 * comma-separated list of processor classes, and the IBaseInfo implementation class.
	 */
	private String dataSourceKey = "dataSourceClass";
	private String processorKey = "processors";
	private String baseInfoKey = "baseinfo";

	/**
	 * Copy of every init parameter, filled by initParam during init.
	 */
	private Map<String, String> initParams = new HashMap<String, String>();

	@Override
	public void init(ServletConfig config) throws ServletException {
		// Paths go into InfoHolder first so later init steps can read them. Callers append
		// "resources/..." to the base path, so it must end with a separator (Jetty gives none).
		String realPath = config.getServletContext().getRealPath("/");
		InfoHolder.getInstance().setAppBasePath(null == realPath || realPath.endsWith(File.separator) ? realPath : realPath + File.separator);
		InfoHolder.getInstance().setSysCtx(config.getServletContext().getContextPath());
		
		initParam(config);
		// The data-source class is registered only when the parameter is non-empty. This runs
		// outside the try block, so an exception here escapes init.
		String dataSourceClassName = config.getInitParameter(dataSourceKey);
		if (StringUtils.isNotEmpty(dataSourceClassName))
			AbstractConnectionProvider.register(dataSourceClassName);
		// The three steps share one try block. If initBaseInfo throws, the caches and processors
		// are skipped, and the error is only logged, so the servlet still starts and serves
		// requests.
		try {
			// 初始化基础信息
			initBaseInfo(config);
			// 初始化缓存信息
			initCache();
			// 初始化处理器
			initProcessor(config);
		} catch (Exception e) {
			SysLog.error(getClass(), "初始化异常", e);
		}
	}

	/**
	 * 初始化参数
	 * 
	 * @Title: initParam
	 * @param config
	 */
	private void initParam(ServletConfig config) {
		Enumeration<String> keys = config.getInitParameterNames();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			initParams.put(key, config.getInitParameter(key));
		}
	}

	/**
	 * 基础性信息加载
	 * 
	 * @Title: initBaseInfo
	 * @param config
	 * @throws ServletException
	 */
	private void initBaseInfo(ServletConfig config) throws ServletException {
		// The baseinfo parameter is required. Without it this method logs and throws, and init
		// then catches the exception.
		String baseInfoConfig = config.getInitParameter(baseInfoKey);
		if (StringUtils.isEmpty(baseInfoConfig)) {
			SysLog.error(getClass(), "系统中需要配置基础配置信息实现类，请检查web.xml等配置文件中是否配置");
			throw new ServletException(
					"系统中需要配置基础配置信息实现类，请检查web.xml等配置文件中是否配置");
		}
		try {
			Class<?> baseInfoClass = Class.forName(baseInfoConfig);
			// The class must implement IBaseInfo. newInstance also needs an accessible no-argument
			// constructor; otherwise InstantiationException or IllegalAccessException is raised
			// and rethrown as ServletException.
			if (!IBaseInfo.class.isAssignableFrom(baseInfoClass)) {
				SysLog
						.error(getClass(), "类[" + baseInfoConfig
								+ "]必须实现com.fenrito.platform.wordreport.common.service.IBaseInfo");
				throw new ServletException("类[" + baseInfoConfig
						+ "]必须实现com.fenrito.platform.wordreport.common.service.IBaseInfo");
			}
			Object baseInfo = baseInfoClass.newInstance();

			InfoHolder.getInstance().setBaseInfo((IBaseInfo) baseInfo);

		} catch (ClassNotFoundException e) {
			SysLog.error(getClass(), "基础信息类加载失败：" + baseInfoConfig, e);
			throw new ServletException("基础信息类加载失败：" + baseInfoConfig, e);
		} catch (InstantiationException e) {
			SysLog.error(getClass(), "基础信息类初始化失败：" + baseInfoConfig, e);
			throw new ServletException("基础信息类初始化失败：" + baseInfoConfig, e);
		} catch (IllegalAccessException e) {
			SysLog.error(getClass(), "基础信息类初始化失败：" + baseInfoConfig, e);
			throw new ServletException("基础信息类初始化失败：" + baseInfoConfig, e);
		}
	}

	/**
	 * 初始化缓存信息
	 * 
	 * @Title: initCache
	 */
	private void initCache() {
		// Each cache is created and initialised in this fixed order. The local instances are not
		// kept after the method returns.
		ReportTempleteCache reportTempleteCache = new ReportTempleteCache();
		reportTempleteCache.init();
		ReportVersionCache versionCache = new ReportVersionCache();
		versionCache.init();
		TemplateScriptCache scriptCache=new TemplateScriptCache();
		scriptCache.init();
		DataSetCache dataSetCache = new DataSetCache();
		dataSetCache.init();

		MappingCache mappingCache = new MappingCache();
		mappingCache.init();
	}

	/**
	 * 初始化处理器，便于使用
	 * 
	 * @Title: initProcessor
	 * @param config
	 * @throws ServletException
	 */
	private void initProcessor(ServletConfig config) throws ServletException {
		// 先加载内置的处理器
		ProcessorManagerService.getInstances().initInnerProcessor();

		// 在加载扩展处理
		String processors = config.getInitParameter(processorKey);
		// Extra processors are added after the built-ins loaded above. For "a.P1, b.P2", the split
		// gives "a.P1" and " b.P2", and replaceBlank is applied to each name before Class.forName.
		if (StringUtils.isNotBlank(processors)) {
			ProcessorManagerService processorManagerService = ProcessorManagerService
					.getInstances();
			String[] prcessors = processors.trim().split(",");
			for (String className : prcessors) {
				try {
					className = StringConvertUtils.replaceBlank(className);
					Class<?> clazz = Class.forName(className);
					// A class that does not implement IContentProcessor throws ClassCastException.
					// It is not caught here but by the catch in init. The first failing name stops
					// the remaining names from loading.
					IContentProcessor processorIns = (IContentProcessor) clazz
							.newInstance();
					processorManagerService.addProcessors(processorIns);
				} catch (ClassNotFoundException e) {
					SysLog.error(getClass(), "处理器类未定义" + className, e);
					throw new ServletException("处理器类未定义" + className, e);
				} catch (InstantiationException e) {
					SysLog.error(getClass(), "处理器类实例化失败" + className, e);
					throw new ServletException("处理器类实例化失败" + className, e);
				} catch (IllegalAccessException e) {
					SysLog.error(getClass(), "处理器类实例化失败" + className, e);
					throw new ServletException("处理器类实例化失败" + className, e);
				}
			}
		}
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse resp)
			throws ServletException, IOException {
		// GET requests are handled exactly like POST.
		doPost(request, resp);
	}

	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		// The local port is recorded from the first request that arrives while it is still 0.
		if (InfoHolder.getInstance().getSysPort() == 0)
			InfoHolder.getInstance().setSysPort(request.getLocalPort());
		
		Map<String, Object> resMap = new HashMap<String, Object>();
		
		String serviceUrl = request.getRequestURI();
		// Routing is by substring, checked in this order. A URI such as /app/datasetservice/list
		// goes to DataSetServlet, and a URI containing two service names goes to the first match.
		// A new sub-servlet object is built for every request.
		if (serviceUrl.indexOf(WordReportConstants.REPORTTEMPLETE_SERVICE) != -1) {
			ReportTempleteServlet reportTempleteServlet = new ReportTempleteServlet();
			reportTempleteServlet.doPost(request, response);
		} else if (serviceUrl.indexOf(WordReportConstants.DATASET_SERVICE) != -1) {
			DataSetServlet dataSetServlet = new DataSetServlet();
			dataSetServlet.doPost(request, response);
		} else if (serviceUrl.indexOf(WordReportConstants.PROCESSOR_SERVICE) != -1) {
			ProcessorServlet processorServlet = new ProcessorServlet();
			processorServlet.doPost(request, response);
		} else if (serviceUrl.indexOf(WordReportConstants.VERSION_SERVICE) != -1) {
			ReportVersionServlet reportVersionServlet = new ReportVersionServlet();
			reportVersionServlet.doPost(request, response);
		}else{
			// resMap is filled only on this path. The response is a JSON body holding errorMsg,
			// and no status code is set.
			resMap.put("errorMsg","不存在此服务");
			outPutJson(response,resMap);
		}
		
	}

	/**
	 * 
	 * @Title: outPutJson
	 * @Description: 向客户端输出json
	 * @param response
	 * @param resMap
	 * @return void
	 */
	private void outPutJson(HttpServletResponse response,
			Map<String, Object> resMap) {
		// The encoding is set before getWriter so the writer uses UTF-8. An IOException while
		// writing is printed and not passed on, and the writer is closed in every case.
		response.setCharacterEncoding(WordReportConstants.CHAR_SET_UTF);
		response.setContentType("application/json; charset=utf-8");
		// 转化为json
		JSONObject json = JSONObject.fromObject(resMap);
		PrintWriter out = null;
		try {
			out = response.getWriter();
			/* 向客户端打印执行的结果 */
			out.write(json.toString());
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
}
