/*
 * Serves the word-report dataset endpoints. doPost takes an action name from the request URI and
 * hands the request to one private handler per action. Anything unmatched goes to page forwarding.
 * Most handlers create a new service object for each call, pass it the request or a few
 * parameters, and write the returned map or Pager as JSON through the inherited outPutJson.
 * getTestData does more of its own work: it resolves a cached service definition, parses that
 * service's parameters from the request, and reports success or failure in one JSON object. Apart
 * from the parser class name, no state is kept between requests.
 */
package com.fenrito.platform.wordreport.dataset.servlet;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.dynamicservice.bean.Pager;
import com.fenrito.dynamicservice.bean.ServiceBean;
import com.fenrito.dynamicservice.parse.IRequestParamsParse;
import com.fenrito.dynamicservice.service.IDataService;
import com.fenrito.dynamicservice.service.impl.DataServiceImpl;
import com.fenrito.dynamicservice.servlet.BaseServlet;
import com.fenrito.dynamicservice.servlet.ServiceCache;
import com.fenrito.dynamicservice.servlet.ServletHelper;
import com.fenrito.platform.wordreport.dataset.service.IDataSetService;
import com.fenrito.platform.wordreport.dataset.service.impl.DataSetServiceImpl;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 数据集的Servlet
 */
public class DataSetServlet extends BaseServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Fully qualified name of the parameter parser that getTestData builds by reflection on every
	 * call; it must name a class implementing IRequestParamsParse, or the cast there throws
	 * ClassCastException.
	 */
	private String defaultParseClass = "com.fenrito.dynamicservice.parse.impl.DefaultRequestParamParseImpl";

    /**
     * 处理注册的数据集
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        //获取到请求的action
        String actionType = getServiceRoute(request.getRequestURI(), "datasetservice");
        // The encoding must be set before any handler calls getParameter, because the container
        // decodes parameters once on first read and ignores a later change; reading the URI above
        // does not trigger that decoding.
        request.setCharacterEncoding("UTF-8");
        // Action names are matched exactly and case-sensitively; a null action fails every equals
        // check and ends in toPage, which forwards it to the 404 page.
        if("savedata4reportTemplete".equals(actionType)) {//保存数据集
            saveData4ReportTemplete(request, response);
        }else if("querybymbbh".equals(actionType)) {//通过模板编号查询数据集
            queryByMbbh(request, response);
        }else if("deletedata4reportTemplete".equals(actionType)) {//删除数据集
        	deleteData4ReportTemplete(request, response);
        }else if("gettestdata".equals(actionType)) {//获取测试数据
            getTestData(request, response);
        }else if("querydata".equals(actionType)) {//通过ID查询数据
            queryData(request, response);
        }else if("querypublic4page".equals(actionType)) {//分页查询公共数据集
            queryPublic4Page(request, response);
        }else if("savedata4public".equals(actionType)) {//保存公共数据集
            saveData4Public(request, response);
        }else if ("delete4public".equals(actionType)) {//删除公共数据集
        	delete4Public(request, response);
        }else if ("openselecterpage".equals(actionType)) {//打开选择器页面
            openSelecterPage(request, response);
        }else if ("addmapping4public".equals(actionType)) {//添加公共数据的参数映射
            addMapping4Public(request, response);
        }else if ("queryusedtimes".equals(actionType)) {//查询公共数据集被使用的模板
            queryUsedTimes(request, response);
        }else {//跳向相应的页面
            toPage(request, response, actionType);
        }
    }
    
    /**
     * 获取测试数据
     * @Title:DataSetServlet.java
     * @param request
     * @param response
     */
    private void getTestData(HttpServletRequest request,HttpServletResponse response){
    	// The response starts as "fail", so every early exit below only adds a msg and still
    	// reports failure; only a completed service call switches result to "success".
    	Map<String,Object> resMap = new HashMap<String, Object>();
    	resMap.put("result", "fail");
        String dtfubs = request.getParameter("DTFUBS");
        // Only a missing DTFUBS parameter is rejected here; an empty string still reaches the
        // service.
        if(null == dtfubs) {
        	resMap.put("msg", "测试失败, 服务动态标识为空！");
        } else {
	        // The service definition comes from the shared ServiceCache under a fixed key, not
	        // from the request, so every test call runs against the same registered query.
	        ServiceBean serviceBean = ServiceCache.getServiceBean("querydata4wordreport");
	        if(null == serviceBean ) {
	        	resMap.put("msg", "不存在此服务");
	        } else {
		        // Only the exact value "N" marks the service as not in effect; any other value,
		        // including null, lets the test run.
		        if("N".equals(serviceBean.getSfyx())) {
		        	resMap.put("msg", "不存在有效的服务");
		        } else {
		            // The bean is prepared before the parser below reads serviceBean.getParams(),
		            // whose keys decide which request parameters are collected.
		            ServletHelper.calculateParams(serviceBean);
		            IRequestParamsParse requestParamsParse = 
		            		(IRequestParamsParse) new ServletHelper.Reflect().getInstanct(this.defaultParseClass);
		                Map<String,Object> params = 
		                		requestParamsParse.getParamsByKeys(request, serviceBean.getParams());
		            IDataSetService dataSetService = new DataSetServiceImpl();
		            // Any exception from the service is logged and returned as msg with result
		            // left at "fail", so the client still receives a JSON reply.
		            try {
		            	Map<String,Object> data = dataSetService.getTestData(params, serviceBean, dtfubs);
		            	resMap.put("result", "success");
		            	resMap.put("data", data);
		            } catch (Exception e) {
		                SysLog.error(this.getClass(), "数据服务测试异常", e);
		            	resMap.put("msg",e.getMessage());
		            }
		        }
	        }
        }
        // Exactly one JSON body is written per call, whichever branch was taken.
        this.outPutJson(response, resMap);
    }
    
    /**
     * 跳向相应的页面
     * @Title:DataSetServlet.java
     * @param request
     * @param response
     * @param actionType
     * @throws ServletException
     * @throws IOException
     */
    private void toPage(HttpServletRequest request, HttpServletResponse response, String actionType) 
    		throws ServletException, IOException {
        // Only "tomanagerservice" maps to a page; every other unmatched action is forwarded to the
        // 404 page, and a forward leaves the URL the client sees unchanged.
        if("tomanagerservice".equals(actionType)) {//跳向公共数据服务管理页面
            request.getRequestDispatcher(
                    "/pages/wordreport/dataset/publicdatasetmanager.jsp").forward(request, response);
        }else {
            request.getRequestDispatcher("/404.jsp").forward(request, response);
        }
    }
    
    /**
     * 打开选择器页面
     * @Title:DataSetServlet.java
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    private void openSelecterPage(HttpServletRequest request, HttpServletResponse response) 
    		throws ServletException, IOException {
        // mbid is copied into a request attribute so the selector JSP can read it after the
        // forward.
        request.setAttribute("mbid", request.getParameter("mbid"));
        request.getRequestDispatcher(
                "/pages/wordreport/dataset/publicdatasetselecter.jsp").forward(request, response);
    }
    
    /**
     * 通过模板编号查询数据集
     * @Title:DataSetServlet.java
     * @param request
     * @param response
     */
    private void queryByMbbh(HttpServletRequest request, HttpServletResponse response) {
        // A missing MBBH parameter is passed to the service as null; the resulting list is wrapped
        // under the "data" key.
        IDataSetService dataSetService = new DataSetServiceImpl();
        List<Map<String, Object>> list = 
                dataSetService.queryByMbbh(request.getParameter("MBBH"));
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("data", list);
        this.outPutJson(response, data);
    }
    
    /**
     * 保存模板的数据集
     * @Title:DataSetServlet.java
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    private void saveData4ReportTemplete(HttpServletRequest request, HttpServletResponse response) 
    		throws ServletException, IOException {
        // The service reads its fields straight from the request, and its returned status map is
        // written unchanged as JSON; the other save, delete and mapping handlers below follow the
        // same pattern.
        IDataSetService dataSetService = new DataSetServiceImpl();
        Map<String, String> resMsg = dataSetService.saveData4ReportTemplete(request);
        this.outPutJson(response, resMsg);
    }
    
    /**
     * 保存公共数据集
     * @Title:DataSetServlet.java
     * @param request
     * @param response
     */
    private void saveData4Public(HttpServletRequest request, HttpServletResponse response) {
        IDataSetService dataSetService = new DataSetServiceImpl();
        Map<String, String> resMsg = dataSetService.saveData4Public(request);
        this.outPutJson(response, resMsg);
    }
    
    /**
     * 删除报告模板的服务
     * @Title:DataSetServlet.java
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    private void deleteData4ReportTemplete(HttpServletRequest request, HttpServletResponse response) 
    		throws ServletException, IOException {
        IDataSetService dataSetService = new DataSetServiceImpl();
        Map<String, Object> resMsg = dataSetService.deleteData4ReportTemplete(request);
        this.outPutJson(response, resMsg);
    }
    
    /**
     * 通过主键查询数据
     * @Title:DataSetServlet.java
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    private void queryData(HttpServletRequest request, HttpServletResponse response) 
    		throws ServletException, IOException {
        IDataService dataService = new DataServiceImpl();
        // Page number and size come from the request; the same Pager object is sent back with the
        // queried rows filled in, so the client's paging values are echoed with the rows.
        Pager page = ServletHelper.getPage(request);
        String xh = request.getParameter("XH");
        List<Map<String, Object>> lst = dataService.queryData(
                xh, page.getPageNumber(), page.getPageSize());
        page.setRows(lst);
        this.outPutJson(response, page);
    }
    
    /**
     * 分页查询公共数据集
     * @Title:DataSetServlet.java
     * @param request
     * @param response
     */
    private void queryPublic4Page(HttpServletRequest request, HttpServletResponse response) {
        Pager pager = ServletHelper.getPage(request);
        String condition = request.getParameter("condition");
        IDataSetService dataSetService = new DataSetServiceImpl();
        // The Pager parsed from the request is used only for its number and size; the JSON sent is
        // the Pager the service returns.
        pager = dataSetService.queryPublic4Page(
                condition, pager.getPageNumber(), pager.getPageSize());        
        this.outPutJson(response, pager);
    }
    
    /**
     * 删除公共数据集
     * @Title:DataSetServlet.java
     * @param request
     * @param response
     */
    private void delete4Public(HttpServletRequest request, HttpServletResponse response) {
        IDataSetService dataSetService = new DataSetServiceImpl();
        Map<String, Object> resMsg = dataSetService.delete4Public(request);
        this.outPutJson(response, resMsg);
    }
    
    /**
     * 添加公共数据的参数映射
     * @Title:DataSetServlet.java
     * @param request
     * @param response
     */
    private void addMapping4Public(HttpServletRequest request, HttpServletResponse response) {
        IDataSetService dataSetService = new DataSetServiceImpl();
        Map<String, String> resMsg = dataSetService.addMapping4Public(request);
        this.outPutJson(response, resMsg);
    }

    /**
     * 查询公共数据集被使用的模板
     * @Title:DataSetServlet.java
     * @param request
     * @param response
     */
    private void queryUsedTimes(HttpServletRequest request, HttpServletResponse response) {
        IDataSetService dataSetService = new DataSetServiceImpl();
        // BS is passed to the service unchecked, so it may be null.
        String bs = request.getParameter("BS");
        Map<String, Object> resMsg = dataSetService.queryUsedTimes(bs);
        this.outPutJson(response, resMsg);
    }

    private void outPutJson(HttpServletResponse response, String key, String result) {
        Map<String, String> resp = new HashMap<String, String>();
        resp.put(key, result);
        this.outPutJson(response, resp);
    }
    
}
