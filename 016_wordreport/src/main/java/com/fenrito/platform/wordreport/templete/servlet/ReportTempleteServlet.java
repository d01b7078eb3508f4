/*
 * Servlet that routes POST requests for report templates by the action segment of the URI. Save,
 * delete, query and script actions each create a new ReportTempleteServiceImpl and write its
 * result as JSON. The download and test-export actions stream a file as an attachment after
 * reading it fully into memory. checkReportData and testExport run the POI report manager
 * directly. Any unrecognised action is forwarded to a JSP: the manager page for "tomanagerservice"
 * and the 404 page otherwise.
 */
package com.fenrito.platform.wordreport.templete.servlet;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.dynamicservice.bean.Pager;
import com.fenrito.dynamicservice.servlet.BaseServlet;
import com.fenrito.dynamicservice.servlet.ServiceCache;
import com.fenrito.dynamicservice.servlet.ServletHelper;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.wordreport.common.service.InfoHolder;
import com.fenrito.platform.wordreport.common.utils.CollectionUtils;
import com.fenrito.platform.wordreport.engine.manager.DefaultPoiReportManager;
import com.fenrito.platform.wordreport.engine.manager.IReportManager;
import com.fenrito.platform.wordreport.engine.manager.IScriptResutProcessor;
import com.fenrito.platform.wordreport.exportrecord.model.BaseExportRecord;
import com.fenrito.platform.wordreport.templete.exception.ReportTempleteException;
import com.fenrito.platform.wordreport.templete.service.IReportTempleteService;
import com.fenrito.platform.wordreport.templete.service.impl.ReportTempleteServiceImpl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class ReportTempleteServlet extends BaseServlet {

    private static final long serialVersionUID = 1L;

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The inherited getServiceRoute derives the action from the URI and the
        // "reporttempleteservice" key. Matching uses equals, so it is case-sensitive; "testExport"
        // and "checkReportData" must arrive in camel case while the others are lower case.
        String actionType = this.getServiceRoute(request.getRequestURI(), "reporttempleteservice");
        if ("savebaseinfo".equals(actionType)) {
            this.saveBaseInfo(request, response);
        } else if ("deletereporttemplete".equals(actionType)) {
            this.deleteReportTemplete(request, response);
        } else if ("query4page".equals(actionType)) {
            this.query4Page(request, response);
        } else if ("queryall".equals(actionType)) {
            this.queryAll(request, response);
        } else if ("downloadreporttemplete".equals(actionType)) {
            this.downloadReportTemplete(request, response);
        } else if ("savescript".equals(actionType)) {
            this.saveScript(request, response);
        } else if ("queryscript".equals(actionType)) {
            this.queryScript(request, response);
        } else if ("reload".equals(actionType)) {
            // Re-initialises the shared ServiceCache and answers {"data":"ok"}.
            ServiceCache.initServiceCache();
            Map<String, String> resp= new HashMap<String, String>();
            resp.put("data", "ok");
            this.outPutJson(response,resp);
        } else if("testExport".equals(actionType)){
            this.testExport(request, response);
        } else if("checkReportData".equals(actionType)){
            // An empty or null error list becomes result=success; otherwise the response is
            // result=fail together with the messages.
            List<String> errorMsg = this.checkReportData(request, response);
            Map<String, Object> resp = new HashMap<String, Object>();
            if(CollectionUtils.isEmpty(errorMsg)){
                resp.put("result", "success");
            }else{
                resp.put("result", "fail");
                resp.put("errorMsg", errorMsg);
            }
            this.outPutJson(response,resp);
        }else{
            this.toPage(request, response, actionType);
        }
    }

    private void toPage(HttpServletRequest request, HttpServletResponse response, String actionType) throws ServletException, IOException {
        // Only "tomanagerservice" reaches the manager page; every other unmatched action gets
        // 404.jsp.
        if ("tomanagerservice".equals(actionType)) {
            request.getRequestDispatcher("/pages/wordreport/templete/reporttempletemanager.jsp").forward(request, response);
        } else {
            request.getRequestDispatcher("/404.jsp").forward(request, response);
        }
    }

    /**
     * 添加参数
     * 
     * @param service 服务
     * @param request 请求
     * @param key 参数KEY
     */
    @SuppressWarnings("unused")
    private void addParameter(Map<String, Object> service, HttpServletRequest request, String key) {
        // Stores the raw parameter under the same key, or null if the request lacks it.
        String value = request.getParameter(key);
        service.put(key, value);
    }

    /**
     * 保存报表模版
     */
    private void saveBaseInfo(HttpServletRequest request, HttpServletResponse response) throws ReportTempleteException {
        // The service reads the multipart request itself, and its message map is returned
        // unchanged as JSON.
        IReportTempleteService reportTempleteService = new ReportTempleteServiceImpl();
        Map<String, String> resMsg = reportTempleteService.saveBaseInfo(request);
        this.outPutJson(response, resMsg);

    }
    /**
     * 删除报表模版
     */
    private void deleteReportTemplete(HttpServletRequest request, HttpServletResponse response) throws ReportTempleteException {
        IReportTempleteService reportTempleteService = new ReportTempleteServiceImpl();
        String ids = request.getParameter("ids");
        // When ids is empty, nothing is written to the response.
        if(StringUtils.isNotEmpty(ids)){
            Map<String, String> resMsg = reportTempleteService.deleteReportTemplete(ids);
            this.outPutJson(response, resMsg);
        }            
    }

    private void query4Page(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Page number and size come from the request through ServletHelper; MBMC is passed on as
        // the name filter and may be null.
        Pager pager = ServletHelper.getPage(request);
        String mbmc = request.getParameter("MBMC");
        IReportTempleteService reportTempleteService = new ReportTempleteServiceImpl();
        pager = reportTempleteService.queryData4Page(mbmc, pager.getPageNumber(), pager.getPageSize());
        this.outPutJson(response, pager);
    }

    private void queryAll(HttpServletRequest request, HttpServletResponse response) {
        IReportTempleteService reportTempleteService = new ReportTempleteServiceImpl();
        List<Map<String, Object>> list = reportTempleteService.queryALL();
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("data", list);
        this.outPutJson(response, data);
    }
    
    private void queryScript(HttpServletRequest request, HttpServletResponse response) {
        Map<String, Object> data = new HashMap<String, Object>();
        IReportTempleteService reportTempleteService = new ReportTempleteServiceImpl();
        // A blank MBXH returns result=fail with no data.
        if(StringUtils.isNotBlank(request.getParameter("MBXH"))){
            String mbxh = request.getParameter("MBXH");
            List<Map<String, Object>> list = reportTempleteService.queryScript(mbxh);            
            data.put("result", "success");
            data.put("data", list);
        }else{
            data.put("result", "fail");
        }        
        this.outPutJson(response, data);
    }
    
    private void saveScript(HttpServletRequest request, HttpServletResponse response) {
        IReportTempleteService reportTempleteService = new ReportTempleteServiceImpl();
        Map<String, String> resMsg = reportTempleteService.saveScript(request);
        this.outPutJson(response, resMsg);
    }

    /**
     * 下载
     * 
     * @param request
     * @param response
     * @throws IOException
     */
    private void downloadReportTemplete(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // The requested file is the storage path joined with the mbwj parameter. A file outside
        // the storage directory, or one that does not exist, returns with no body. The attachment
        // name drops the stored name's prefix up to the first underscore.
        InputStream is = null;
        OutputStream os = null;
        try {
            request.setCharacterEncoding("utf-8");
            if(null==InfoHolder.getInstance().getBaseInfo()){
                throw new ReportTempleteException("无法获取组件中基础信息的设置");
            }
            String uploadPath = InfoHolder.getInstance().getBaseInfo().getFileStoragePath();
            String fullfilename = uploadPath + File.separator +request.getParameter("mbwj");
            if(!StringUtils.isNotEmpty(fullfilename)){
                return;
            }
            File file = new File(fullfilename);
            // 只允许下载存储目录下的文件
            if (!file.getCanonicalPath().startsWith(new File(uploadPath).getCanonicalPath() + File.separator)) {
                return;
            }
            if (file.exists()) {
                String fileName = file.getName();
                // A name such as "T1(V9)_a.docx" is sent as "a.docx"; an underscore at index 0 is
                // kept, because the test needs an index above 0.
                if(fileName.indexOf("_")>0){
                    fileName = fileName.substring(fileName.indexOf("_") + 1);
                } 
                String contentType = "application/x-msdownload";
                response.setContentType(contentType);
                // The UTF-8 bytes of the name are re-read as ISO-8859-1, so the header carries the
                // raw UTF-8 bytes.
                response.setHeader("Content-disposition", "attachment;filename=\"" + new String(fileName.getBytes("utf-8"), "ISO-8859-1") + "\"");
                is = new BufferedInputStream(new FileInputStream(fullfilename));
                // The whole file is buffered in memory and then written to the response in one
                // call.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                os = new BufferedOutputStream(response.getOutputStream());
                byte[] buffer = new byte[4096];
                int read = 0;
                while ((read = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, read);
                }
                os.write(baos.toByteArray());
            }
        } catch (IOException e) {
            // I/O failures are only logged, so the client may receive an empty or partial
            // response.
            SysLog.error(this.getClass(), "下载报告模版异常！", e);
        } finally {
            // Output is closed before input; input is closed even if os.close throws.
            try {
                if (os != null) {
                    os.close();
                }
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        }
    }
    
    /**
     * PARAMS defaults to "{}" and MBMC to "导出报表"; ".docx" is appended to form the download name.
     * The report is exported to a temporary file under the classpath root, streamed back and then
     * deleted.
     */
    private void testExport(HttpServletRequest request, HttpServletResponse response) throws IOException{
        String mbbh = request.getParameter("MBBH");
        String paramsStr = request.getParameter("PARAMS");
        paramsStr = StringUtils.isEmpty(paramsStr)?"{}":paramsStr;
        String mbmc = request.getParameter("MBMC");
        mbmc = StringUtils.isEmpty(mbmc)?"导出报表":mbmc;
        mbmc = mbmc.concat(".docx");
        Map<String,Object> params = JsonHelper.jsonString2Map(paramsStr);
        IReportManager reportManager = new DefaultPoiReportManager();
        // Every call writes its own file under the classpath root, so concurrent test exports
        // do not share an output path. A null resource for "." throws at getPath.
        String outputFile = "/output_export_" + UUID.randomUUID().toString() + ".docx";
        String path = this.getClass().getClassLoader().getResource(".").getPath();
        outputFile = path+outputFile;
        // The script result callback only prints each result to standard output.
        BaseExportRecord record = reportManager.exportReport(mbbh, outputFile, params, new IScriptResutProcessor() {
            
            @Override
            public void processResult(Object obj) {
                System.out.println("recall:"+obj);            
            }
        });
        record.getExportTimes();
        
        //开始输出文件
        InputStream is = null;
        OutputStream os =null;
        try {
            request.setCharacterEncoding("utf-8");
            File file = new File(outputFile);
            // If the export produced no file, the method returns without a body; the finally block
            // still runs its delete.
            if(!file.exists()){
                return;
            }
            String fileName = file.getAbsolutePath();
            String contentType = "application/x-msdownload";
            response.setContentType(contentType);
            // The header uses the display name, not the UUID file name, encoded the same way as in
            // downloadReportTemplete.
            response.setHeader("Content-disposition", "attachment;filename=\"" + new String(mbmc.getBytes("utf-8"), "ISO-8859-1") + "\"");
            is = new BufferedInputStream(new FileInputStream(fileName));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            os = new BufferedOutputStream(response.getOutputStream());
            byte[] buffer = new byte[4096];
            int read = 0;
            while ((read = is.read(buffer)) != -1) {
                baos.write(buffer, 0, read);
            }
            os.write(baos.toByteArray());
            os.flush();
        } catch (Exception e) {
            SysLog.error(this.getClass(), "测试导出异常！", e);
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } finally {
                if (is != null) {
                    is.close();
                }
                // Removes the temporary export once both streams are closed, whether copying
                // succeeded or not.
                new File(outputFile).delete();
            }
        }        
    }
    
    private List<String> checkReportData(HttpServletRequest request, HttpServletResponse response){
        // Unlike testExport, PARAMS is passed to the JSON parser without a "{}" default.
        String mbbh = request.getParameter("MBBH");
        String paramsStr = request.getParameter("PARAMS");
        Map<String,Object> params = JsonHelper.jsonString2Map(paramsStr);
        IReportManager reportManager = new DefaultPoiReportManager();
        // Returns the manager's list of error messages for the template and parameters; doPost
        // treats an empty list as success.
        return reportManager.checkReportData(mbbh, params);
    }

    /**
     * No setup is done at servlet start; services are created per request.
     */
    @Override
    public void init() throws ServletException {

    }

    /**
     * 根据key和result输出JSON数据到响应
     * 
     * @param response 请求响应
     * @param key key
     * @param result result
     */
    private void outPutJson(HttpServletResponse response, String key, String result) {
        // Wraps a single key/value pair in a map and delegates to the map overload of outPutJson.
        Map<String, String> resp = new HashMap<String, String>();
        resp.put(key, result);
        this.outPutJson(response, resp);
    }

}
