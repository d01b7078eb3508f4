/*
 * Handles HTTP requests for the processor pages and picks a handler from the action type that
 * getServiceRoute returns for the request URI. Three fixed actions lead to a JSON query, the list
 * page and the ECharts page. Any other action is treated as the name of a processor's explanation
 * page and is matched against the processors in the shared ProcessorManagerService registry.
 * Requests that match nothing are forwarded to the 404 page.
 */
package com.fenrito.platform.wordreport.processor.servlet;

import com.fenrito.dynamicservice.servlet.BaseServlet;
import com.fenrito.platform.wordreport.common.utils.StringUtils;
import com.fenrito.platform.wordreport.engine.processor.IContentProcessor;
import com.fenrito.platform.wordreport.processor.service.ProcessorManagerService;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessorServlet extends BaseServlet {

	/**serialVersionUID*/
	private static final long serialVersionUID = 1L;
	
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String actionType = getServiceRoute(request.getRequestURI(), "processorservice");
		// The encoding is set before query4Page reads the condition parameter, because the servlet
		// container applies it only to parameters read after this call.
		request.setCharacterEncoding("UTF-8");
		if ("query4page".equals(actionType)) {
			query4Page(request, response);
		} else if ("toprocessorlist".equals(actionType)) {// 跳转到处理器列表页面
			toPage(request, response, actionType);
		} else if ("echartsImg".equals(actionType)) {
			toEchartsPage(request, response);
		} else {// 其他路径返回对应的处理器说明页面
			// This catch-all branch means any unrecognised action triggers a search of the
			// registry instead of an immediate 404.
			jumpProcrssorExplain(request, response, actionType);
		}
	}

	/**
	 * [简要描述]: 跳转页面
	 */
	private void toPage(HttpServletRequest request, HttpServletResponse response, String actionType)
			throws ServletException, IOException {
		// The check is repeated here, so if toPage is ever called with another action, the request
		// goes to the 404 page.
		if ("toprocessorlist".equals(actionType)) {
			request.getRequestDispatcher("/pages/wordreport/processor/processorlist.jsp").forward(request, response);
		} else {
			request.getRequestDispatcher("/404.jsp").forward(request, response);
		}
	}
	
	/**
	 * [简要描述]: 跳转Echarts页面
	 */
	private void toEchartsPage(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		request.setAttribute("ds","echartDemo");	
		request.getRequestDispatcher("/pages/wordreport/processor/echartsImg.jsp").forward(request, response);
	}
	
	/**
	 * [简要描述]: 跳转处理器说明页面
	 */
	private void jumpProcrssorExplain(HttpServletRequest request, HttpServletResponse response, String actionType)
			throws ServletException, IOException {
		// An empty action type cannot match any explanation page, so the request goes to the 404
		// page at once.
		if (StringUtils.isEmpty(actionType)) {
			request.getRequestDispatcher("/404.jsp").forward(request, response);
			return;
		} else {
			Set<IContentProcessor> processors = ProcessorManagerService.getInstances().getAllProcessors();
			String urlPrefix = "/pages/wordreport/processor/explain/";
			String urlSuffix = ".jsp";
			for (IContentProcessor processor : processors) {
				String explainUrl = processor.getExplainUrl();
				// Slashes are stripped from both sides before they are compared, while the forward
				// path keeps explainUrl unchanged. For example, action "abc/" and explainUrl "abc"
				// both become "abc", so the request is forwarded to
				// /pages/wordreport/processor/explain/abc.jsp. Processors with a null explainUrl
				// never match.
				String explainType = explainUrl == null ? null : explainUrl.replaceAll("/", "");
				if (actionType.replaceAll("/", "").equals(explainType)) {
					request.getRequestDispatcher(urlPrefix + explainUrl + urlSuffix).forward(request, response);
					return;
				}
			}
			// Reached only after no registered processor's explanation URL matched the action.
			request.getRequestDispatcher("/404.jsp").forward(request, response);
			return;
		}
	}

	private void query4Page(HttpServletRequest request, HttpServletResponse response) {
		String condition = request.getParameter("condition");
		ProcessorManagerService processorManagerService = ProcessorManagerService.getInstances();
		List<Map<String, Object>> processorList = processorManagerService.getProcessorsMap(condition);
	
		Map<String,Object> resMap = new HashMap<String, Object>();
		resMap.put("data", processorList);
		// The response is a map with a single "data" key that holds the list of processor maps,
		// which is empty when nothing matches.
		outPutJson(response, resMap);
	}
	
	/**
	 * Wraps a single key and value in a map and hands it to the map-based outPutJson.
	 */
	private void outPutJson(HttpServletResponse response, String key, String result) {
		Map<String, String> resp = new HashMap<>();
		resp.put(key, result);
		outPutJson(response, resp);
	}

}
