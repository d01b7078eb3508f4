/*
 * Handles report template version actions, choosing one by the URI segment that getServiceRoute
 * derives relative to "versionservice": save, delete, paged query, set the current version,
 * download a template file, reload the service cache, or forward to a page. Each data action
 * creates a fresh ReportVersionServiceImpl for the request, then writes a JSON map or pager
 * through outPutJson. Downloads read the storage folder from the InfoHolder singleton. A
 * "queryall" route matches but writes no response.
 */
package com.fenrito.platform.wordreport.templete.servlet;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.dynamicservice.bean.Pager;
import com.fenrito.dynamicservice.servlet.BaseServlet;
import com.fenrito.dynamicservice.servlet.ServiceCache;
import com.fenrito.dynamicservice.servlet.ServletHelper;
import com.fenrito.platform.wordreport.common.service.InfoHolder;
import com.fenrito.platform.wordreport.templete.exception.ReportTempleteException;
import com.fenrito.platform.wordreport.templete.service.IReportVersionService;
import com.fenrito.platform.wordreport.templete.service.impl.ReportVersionServiceImpl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class ReportVersionServlet extends BaseServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		String actionType = getServiceRoute(request.getRequestURI(), "versionservice");
		if("saveversion".equals(actionType)){
			saveVersion(request, response);
		}else if("deleteversion".equals(actionType)){
			deleteVersion(request, response);
		}else if("query4page".equals(actionType)){
			query4Page(request, response);
		}else if("queryall".equals(actionType)){
			
		}else if("setversion".equals(actionType)){
			setVersion(request,response);
		}else if("downloadreporttemplete".equals(actionType)){
			downloadReportTemplete(request , response);
		}else if("reload".equals(actionType)){
			// Rebuilds the shared service cache before replying {"data":"ok"}, so the reply comes
			// only after the reload finishes.
			ServiceCache.initServiceCache();
			Map<String, String> resp = new HashMap<String, String>();
			resp.put("data", "ok");
			this.outPutJson(response, resp);
		}else{
			// Any unmatched route, null included, goes to toPage, which shows the 404 page unless
			// the route is "tomanagerservice".
			toPage(request, response, actionType);
		}
	}
	
	/**
	 * 
	 * 方法描述：根据分页信息、模板序号和版本号查询数据
	 *
	 * @param request
	 * @param response
	 */
	private void query4Page(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		String mbxh = request.getParameter("MBXH");
		String bbh = request.getParameter("BBH");
		IReportVersionService reportVersionService = new ReportVersionServiceImpl();
		Pager pager = ServletHelper.getPage(request);
		// The request supplies only the page number and size. The pager returned by the service
		// replaces the parsed one, so the JSON carries the service's result.
		pager = reportVersionService.queryData4Page(mbxh, bbh, pager.getPageNumber(), pager.getPageSize());
		this.outPutJson(response, pager);
	}
	
	/**
	 * 
	 * 方法描述：添加新版本
	 *
	 * @param request
	 * @param response
	 */
	private void saveVersion(HttpServletRequest request, HttpServletResponse response) throws ReportTempleteException{
		IReportVersionService reportVerionService = new ReportVersionServiceImpl();
		// The service reads its own parameters from the whole request, and its message map is sent
		// unchanged.
		Map<String, String> resMsg = reportVerionService.saveVersion(request);
		this.outPutJson(response, resMsg);
	}
	
	/**
	 * 
	 * 方法描述：删除模板某一版本的模板
	 *
	 * @param request
	 * @param response
	 */
	private void deleteVersion(HttpServletRequest request, HttpServletResponse response) throws ReportTempleteException{
		IReportVersionService reportVersionService = new ReportVersionServiceImpl();
		String xhs = request.getParameter("xhs");
		// A missing or empty "xhs" ends the call without writing any body.
		if(StringUtils.isNotEmpty(xhs)){
			int count = reportVersionService.deleteReportVersion(xhs);
			Map<String, Object> resMsg = new HashMap<String, Object>();
			// A positive count means the service reported at least one affected row; zero maps to
			// "fail".
			if(count > 0){
				resMsg.put("result", "success");	
			}else{
				resMsg.put("result", "fail");
			}
			this.outPutJson(response, resMsg);
		}
	}

	/**
	 * 
	 * 方法描述：将id为"mbxh"的模板的版本设置为序号为"xh"的版本
	 *
	 * @param request
	 * @param response
	 */
	private void setVersion(HttpServletRequest request, HttpServletResponse response) throws ReportTempleteException{
		String xh = request.getParameter("xh");
		String mbxh = request.getParameter("mbxh");
		IReportVersionService reportVersionService = new ReportVersionServiceImpl();
		// Same mapping as deletion: any positive count is "success", zero or less is "fail".
		int count = reportVersionService.setReportVersion(mbxh, xh);
		Map<String, Object> resMsg = new HashMap<String, Object>();
		if(count > 0){
			resMsg.put("result", "success");	
		}else{
			resMsg.put("result", "fail");
		}
		this.outPutJson(response, resMsg);
	}
	
	/**
	 * 
	 * 方法描述：下载报表模板
	 *
	 * @param request
	 * @param response
	 */
	private void downloadReportTemplete(HttpServletRequest request , HttpServletResponse response) throws IOException{
		InputStream is = null;
		OutputStream os = null;
		try {
			request.setCharacterEncoding("utf-8");
			// Without base info there is no storage folder, so the download stops before any
			// header is set.
			if(null == InfoHolder.getInstance().getBaseInfo()){
				throw new ReportTempleteException("无法获取组件中基础信息的设置");
			}
			String uploadPath = InfoHolder.getInstance().getBaseInfo().getFileStoragePath();
			// The requested name "mbwj" is appended to the storage folder as given. The canonical
			// check below decides whether the result may be served.
			String fullfilename = (uploadPath + File.separator + request.getParameter("mbwj"));
			if(StringUtils.isNotEmpty(fullfilename)){
				//判断文件是否存在
				if(new File(fullfilename).exists()){
					File file = new File(fullfilename);
					//只允许下载存储目录内的文件
					if(!file.getCanonicalPath().startsWith(new File(uploadPath).getCanonicalPath() + File.separator)){
						return;
					}
					String filename = file.getName();
					String tempName = filename;
					if(tempName.indexOf("_") > 0){
						// Drops the "MBXH(XH)_" prefix, so "abc_report.docx" is sent as "report.docx"
						// and "a_b_c.docx" as "b_c.docx"; a leading underscore leaves the name unchanged.
						tempName=tempName.substring(tempName.indexOf("_") + 1);
					}
					String contentType = "application/x-msdownload";
					response.setContentType(contentType);
					// The name's UTF-8 bytes are re-read as ISO-8859-1, so the header carries the
					// raw UTF-8 bytes of a non-ASCII file name.
					response.setHeader("Content-disposition", "attachment;filename=\"" +  new String(tempName.getBytes("utf-8"),"ISO-8859-1") + "\"");
					is = new BufferedInputStream(new FileInputStream(fullfilename));
					// The whole file is collected in memory first, then written to the response in
					// a single write.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					os = new BufferedOutputStream(response.getOutputStream());
					byte[] buffer = new byte[4096];
					int read = 0;
					while ((read = is.read(buffer)) != -1) {
						baos.write(buffer, 0, read);
					}
					os.write(baos.toByteArray());
				}
			}

		} catch (IOException e) {
			// Read and write failures are logged, not rethrown, so the client may get a partial or
			// empty body.
			SysLog.error(this.getClass(), "下载报表模版异常！", e);
		} finally{
			// The nested finally makes sure the input stream is closed even when closing the
			// output throws.
			try {
				if(os != null){
					os.close();
				}
			} finally {
				if(is != null){
					is.close();
				}
			}
		}
	}

	/**
	 * 页面跳转到版本管理页面，其他跳转到404页面
	 * @param request
	 * @param response
	 * @param actionType
	 */
	private void toPage(HttpServletRequest request , HttpServletResponse response , String actionType) throws ServletException, IOException{
		if("tomanagerservice".equals(actionType)){
			// Passes the template number on as a request attribute for the version management JSP.
			request.setAttribute("mbxh", request.getParameter("mbxh"));
			request.getRequestDispatcher("/pages/wordreport/templete/versionmanage.jsp").forward(request, response);
		}else{
			request.getRequestDispatcher("/404.jsp").forward(request, response);
		}
	}
	

}
