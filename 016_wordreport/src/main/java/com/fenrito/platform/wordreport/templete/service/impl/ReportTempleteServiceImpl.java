/*
 * Implements template management on one shared ConnectionDB. Template rows and scripts go through
 * ReportTempleteDAO, while version rows go through ReportVersionDAO instances created inside each
 * method that needs one. Database writes are followed by the matching cache update, so reads such
 * as fillVersion look versions up in ReportVersionCache rather than querying again. saveBaseInfo
 * parses a multipart form, stores an optional .docx under the configured path with a name built
 * from the template id and version id, then inserts or updates the template and its version row.
 * Deletion removes templates, their scripts, cached entries and the versions the cache lists for
 * each template.
 */
package com.fenrito.platform.wordreport.templete.service.impl;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.dynamicservice.bean.Pager;
import com.fenrito.dynamicservice.datasource.ConnectionDB;
import com.fenrito.platform.wordreport.common.bean.BaseService;
import com.fenrito.platform.wordreport.common.bean.WordReportConstants;
import com.fenrito.platform.wordreport.common.service.InfoHolder;
import com.fenrito.platform.wordreport.common.utils.CollectionUtils;
import com.fenrito.platform.wordreport.common.utils.ConfigUtils;
import com.fenrito.platform.wordreport.common.utils.IDGenerator;
import com.fenrito.platform.wordreport.common.utils.MapUtils;
import com.fenrito.platform.wordreport.templete.cache.ReportTempleteCache;
import com.fenrito.platform.wordreport.templete.cache.ReportVersionCache;
import com.fenrito.platform.wordreport.templete.cache.TemplateScriptCache;
import com.fenrito.platform.wordreport.templete.dao.ReportTempleteDAO;
import com.fenrito.platform.wordreport.templete.dao.ReportVersionDAO;
import com.fenrito.platform.wordreport.templete.exception.ReportTempleteException;
import com.fenrito.platform.wordreport.templete.model.ReportTempleteVO;
import com.fenrito.platform.wordreport.templete.model.ReportVersionVO;
import com.fenrito.platform.wordreport.templete.model.TemplateScriptVO;
import com.fenrito.platform.wordreport.templete.service.IReportTempleteService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.StringUtils;

public class ReportTempleteServiceImpl extends BaseService implements IReportTempleteService {

    /**
     * Shared by the template DAO below and by each version DAO built in this class.
     */
    private final ConnectionDB db = new ConnectionDB(null);

    private ReportTempleteDAO reportTempleteDAO=new ReportTempleteDAO(db);

    /**
     * The template and script caches live for the whole service instance; ReportVersionCache, by
     * contrast, is created fresh wherever it is used.
     */
    private ReportTempleteCache reportTempleteCache=new ReportTempleteCache();

    private TemplateScriptCache templateScriptCache=new TemplateScriptCache();

    /**
     * 分页查询
     * @param page
     * @param rows
     * @return
     */
    public Pager queryData4Page(String mbmc,int page, int rows){

        // Rows come back as maps; fillVersion then adds version details to them. The total is
        // counted with the same mbmc filter, so the page and the total describe the same set.
        List<Map<String,Object>> list= reportTempleteDAO.queryData4Page(mbmc,page,rows);
        this.fillVersion(list);
        Long count=reportTempleteDAO.queryCount(mbmc);
        Pager pager = new Pager(page, rows);
        pager.setRows(list);
        pager.setTotal(count.intValue());
        return pager;
    }

    public List<Map<String, Object>> queryALL(){
        return reportTempleteDAO.queryData();
    }

    public List<ReportTempleteVO> queryALL4Cache() {
        // Runs the same query as queryALL, with each row converted to a ReportTempleteVO by
        // mapper2VO.
        return this.mapper2VO(reportTempleteDAO.queryData());
    }

    public int updateReportTempleteInfo(ReportTempleteVO reportTempleteVO){
        int countInt=reportTempleteDAO.updateReportTempleteInfo(reportTempleteVO);
        // The cached entry is dropped and re-added after the database update, so the cache holds
        // the VO just written; if the DAO throws, the cache is left as it was.
        reportTempleteCache.deleteCache(reportTempleteVO);
        reportTempleteCache.saveCache(reportTempleteVO);
        return countInt;
    }

    public int addReportTempleteInfo(ReportTempleteVO reportTempleteVO){
        int countInt=reportTempleteDAO.addReportTempleteInfo(reportTempleteVO);
        reportTempleteCache.saveCache(reportTempleteVO);
        return countInt;
    }

    /**
     * 模板基本信息保存后返回前台一个map，包含保存状态等信息
     * @param request
     * @return
     */
    public Map<String,String> saveBaseInfo(HttpServletRequest request){

        // result starts as success, so a request that is not multipart, or a form with no items,
        // returns success without saving anything.
        Map<String,String> resMsg=new HashMap<String,String>();
        resMsg.put("result", "success");
        if(!ServletFileUpload.isMultipartContent(request)){
            return resMsg;
        }
        try {

            // Defaults are 3 MB buffered in memory (3145728 = 3 × 1048576), 40 MB per file and 50
            // MB per request. Each can be overridden by the matching key in fileupload.properties;
            // a non-numeric value makes parseInt throw, and the catch below rethrows that as
            // ReportTempleteException.
            Properties fileUploadConfig = ConfigUtils.getProperties("fileupload.properties");
            int memoryThreshold = 3145728;
            int maxFileSize = 41943040;
            int maxRequestSize = 52428800;
            if (fileUploadConfig.containsKey("file.memoryThreshold")) {
                memoryThreshold = Integer.parseInt(fileUploadConfig
                        .getProperty("file.memoryThreshold"));
            }
            if (fileUploadConfig.containsKey("file.maxFileSize")) {
                maxFileSize = Integer.parseInt(fileUploadConfig
                        .getProperty("file.maxFileSize"));
            }
            if (fileUploadConfig.containsKey("file.maxRequestSize")) {
                maxRequestSize = Integer.parseInt(fileUploadConfig
                        .getProperty("file.maxRequestSize"));
            }

            // Items larger than memoryThreshold bytes are spooled to the JVM temp directory. An
            // item over maxFileSize, or a request over maxRequestSize, makes parseRequest throw.
            DiskFileItemFactory factory = new DiskFileItemFactory();
            factory.setSizeThreshold(memoryThreshold);
            factory.setRepository(new File(System.getProperty("java.io.tmpdir")));
            ServletFileUpload upload = new ServletFileUpload(factory);
            upload.setFileSizeMax(maxFileSize);
            upload.setSizeMax(maxRequestSize);
            upload.setHeaderEncoding("UTF-8");

            List<FileItem> formItems = upload.parseRequest(request);
            if (CollectionUtils.isEmpty(formItems)) {
                return resMsg;
            }
            Map<String, Object> param = new HashMap<String, Object>();
            FileItem uploadFile = null;
            // Only a .docx file item is kept as the upload, and if several qualify the last one
            // wins. Every other item, including file items that fail the check, is stored in param
            // under its field name, decoded as UTF-8.
            for (FileItem item : formItems) {
                if (this.chechFileItemInfo(item)) {
                    uploadFile = item;
                    continue;
                }
                param.put(item.getFieldName(), item.getString("utf-8"));
            }
            ReportTempleteVO reportTempleteVO = new ReportTempleteVO();
            // A non-empty ID means an existing template is being updated; otherwise a new id is
            // generated. Later branches re-read ID from param rather than this local, because id
            // is always set by this point.
            String id =MapUtils.getString(param, "ID");
            if (StringUtils.isNotEmpty(id)) {
                reportTempleteVO.setId(id);
            } else {
                id = IDGenerator.getID();
                reportTempleteVO.setId(id);
            }
            String storageFileName=null;
            // The upload needs base info and a non-blank storage path. A blank path returns fail
            // before anything is written to the database.
            if (null != uploadFile) {
                // 创建文件
                if (null == InfoHolder.getInstance().getBaseInfo()) {
                    throw new ReportTempleteException("无法获取组件中基础信息的设置");
                }
                String uploadPath = InfoHolder.getInstance().getBaseInfo().getFileStoragePath();// 获取文件上传路径

                if (StringUtils.isBlank(uploadPath)) {
                    resMsg.put("result", "fail");
                    resMsg.put("msg", "文件上传路径未配置！");
                    return resMsg;
                }
                File uploadDir = new File(uploadPath);
                if (!uploadDir.exists()) {
                    // mkdir creates only the last path segment; missing parent directories are not
                    // created.
                    uploadDir.mkdir();
                }

                // Wrapping the client name in File and calling getName keeps only the base name,
                // dropping any directory part the browser sent.
                String fileName = new File(uploadFile.getName()).getName();// 获得文件名

                if (StringUtils.isNotEmpty(fileName)) {
                    // When no current version id was sent, a new one is generated here, so the
                    // stored file name and the version row written later share the same key.
                    if(StringUtils.isEmpty(MapUtils.getString(param, "DQBB"))){
                        String bbxh= IDGenerator.getID();
                        param.put("DQBB",bbxh);
                    }
                    StringBuilder sb = new StringBuilder(32);
                    StringBuilder filenameBuffer=new StringBuilder(32);
                    // Example: template id A1, version id B2 and upload report.docx give the
                    // stored name A1(B2)_report.docx inside uploadPath.
                    storageFileName=filenameBuffer.append(id).append('(').append(MapUtils.getString(param, "DQBB")).append(')').append('_').append(fileName).toString();
                    sb.append(uploadPath).append(File.separator).append(storageFileName);
                    String filePath = sb.toString();
                    File storeFile = new File(filePath);
                    // Both paths are resolved canonically, and the write is refused unless the
                    // file's parent is exactly uploadDir.
                    if (!this.isDirectChild(uploadDir, storeFile)) {
                        throw new ReportTempleteException("文件存储路径不合法");
                    }
                    uploadFile.write(storeFile);// 将上传的文件写入目标位置

                    resMsg.put("uploadresult", "success");
                }

            }

            reportTempleteVO.setMbmc(MapUtils.getString(param, "MBMC"));
            reportTempleteVO.setMbfl(MapUtils.getString(param, "MBFL"));
            reportTempleteVO.setMbsm(MapUtils.getString(param, "MBSM"));
            reportTempleteVO.setDqbb(MapUtils.getString(param, "DQBB"));

            // PXH defaults to 0 only when the field is missing; an empty string still goes to
            // MapUtils.getInt. SFYX below defaults to 1 when missing or empty.
            if (null == param.get("PXH")) {
                reportTempleteVO.setPxh(0);
            } else {
                reportTempleteVO.setPxh(MapUtils.getInt(param, "PXH"));
            }
            if (null == param.get("SFYX") || "".equals(param.get("SFYX"))) {
                reportTempleteVO.setSfyx(1);
            } else {
                reportTempleteVO.setSfyx(MapUtils.getInt(param, "SFYX"));
            }


            // An update sets only the modification time; an add sets both the creation and
            // modification times to now.
            if (StringUtils.isNotEmpty(MapUtils.getString(param, "ID"))) {
                reportTempleteVO.setXgsj(new Date());
                this.updateReportTempleteInfo(reportTempleteVO);
            } else {
                reportTempleteVO.setCjsj(new Date());
                reportTempleteVO.setXgsj(new Date());
                this.addReportTempleteInfo(reportTempleteVO);
            }
            // A version row is written only when a file was stored. For an existing template, the
            // version cached under DQBB gets the new file name. If the cache has no such version,
            // or the template is new, a fresh V1.0 version keyed by DQBB is added.
            if(StringUtils.isNotEmpty(storageFileName)){
                ReportVersionDAO versionDAO=new ReportVersionDAO(db);
                ReportVersionCache versionCache=new ReportVersionCache();
                ReportVersionVO version=null;
                if(StringUtils.isNotEmpty(MapUtils.getString(param, "ID"))){
                    version=versionCache.getCache(reportTempleteVO.getDqbb());
                    if(null!=version){
                        version.setMbwj(storageFileName);
                        versionDAO.updateReportVersion(version);
                        versionCache.deleteCache(version.getXh());
                        versionCache.saveCache(version);
                    }else{
                        version=this.initVersion(MapUtils.getString(param,"DQBB"),id,storageFileName);
                        versionDAO.addReportVersion(version);
                        versionCache.saveCache(version);
                    }

                }else{
                    version=this.initVersion(MapUtils.getString(param,"DQBB"),id,storageFileName);
                    versionDAO.addReportVersion(version);
                    versionCache.saveCache(version);
                }
            }

            resMsg.put("ID", id);
            resMsg.put("result", "success");
            return resMsg;
        } catch (Exception e) {
            e.printStackTrace();
            resMsg.put("result", "fail");
            resMsg.put("msg", "模版基本信息保存失败！");
            SysLog.error(this.getClass(), "模版基本信息保存失败！", e);
            throw new ReportTempleteException("模版基本信息保存失败！", e);
        }


    }

    public Map<String, String> deleteReportTemplete(String ids) {

        Map<String,String> resMsg=new HashMap<String,String>();
        resMsg.put("result", "success");
        try{

            // The split does not trim, so "a, b" yields the keys "a" and " b"; a null ids throws
            // inside the try and is rethrown wrapped.
            String[] idList=ids.split(",");

            int count= reportTempleteDAO.deleteReportTemplete(idList);
            // Scripts are deleted in the database whatever count is, but cache cleanup for
            // templates, scripts and versions runs only when at least one template row was
            // deleted.
            reportTempleteDAO.deleteScript(idList);
            if(count>0){
                for(String id:idList){
                    reportTempleteCache.deleteCache(id);
                    templateScriptCache.deleteCache(id);
                    ReportVersionCache versionCache=new ReportVersionCache();
                    // Versions are found through the cache, not the database. Only cached versions
                    // are removed, and they are removed from the database in one DAO call per
                    // template.
                    List<ReportVersionVO> versions=versionCache.getCacheByReportId(id);
                    if(!CollectionUtils.isEmpty(versions)){
                        ReportVersionDAO versionDAO=new ReportVersionDAO(db);
                        String[] xhs=new String[versions.size()];
                        int index=0;
                        for(ReportVersionVO version:versions){
                            versionCache.deleteCache(version);
                            xhs[index++]=version.getXh();
                        }
                        versionDAO.deleteReportVersion(xhs);
                    }

                }

            }
            // count is the number of template rows the DAO reports deleted, returned as a string.
            resMsg.put("count",count + "");

            return resMsg;
        }catch(Exception e){
            e.printStackTrace();
            resMsg.put("result", "fail");
            throw new ReportTempleteException("模版基本信息删除失败！", e);
        }

    }

    public Map<String,String> saveScript(HttpServletRequest request){
        Map<String,String> resMsg=new HashMap<String,String>();

        try{
            Map<String,Object> param=new HashMap<String, Object>();
            String xh="";
            // A blank JBXH means a new script: a key is generated and SFYX is set to the yes
            // constant. Otherwise the given key is used to update the content and template key,
            // and SFYX is left out of the map.
            if(StringUtils.isBlank(request.getParameter("JBXH"))){
                xh= IDGenerator.getID();
                param.put("XH",xh);
                param.put("MBXH",request.getParameter("MBXH"));
                param.put("JBNR", request.getParameter("JBNR"));
                param.put("SFYX", WordReportConstants.SFYX_YES);

                reportTempleteDAO.addScript(param);
                resMsg.put("result", "success");
                resMsg.put("XH",xh);
            }else{
                xh=request.getParameter("JBXH");
                param.put("XH", xh);
                param.put("MBXH",request.getParameter("MBXH"));
                param.put("JBNR", request.getParameter("JBNR"));
                reportTempleteDAO.updateScript(param);
                resMsg.put("result", "success");
                resMsg.put("XH",xh);
            }
            // The cache entry is built from the same param map that was written, so it has only
            // XH, MBXH, JBNR and, for a new script, SFYX.
            templateScriptCache.saveCache(this.map2TemplateScriptVO(param));
            return resMsg;
        }catch(Exception e){
            resMsg.put("result", "fail");
            throw new ReportTempleteException("模版脚本保存失败！", e);
        }

    }

    public List<Map<String, Object>> queryScript(String mbxh){


        return reportTempleteDAO.queryScript(mbxh);
    }
    
    public List<TemplateScriptVO> loadAllScript(){
    	
    	// list2Template returns null rather than an empty list when there are no scripts. Its list
    	// can hold null entries for scripts whose SFYX is set and not 1.
    	return this.list2Template(reportTempleteDAO.queryAllScript());
    }


    /**
     * Adds a BBINFO entry to each row in place. The entry is a map with BBH and MBWJ from the
     * version cached under the row's DQBB, or null when the cache has no such version.
     */
    private void fillVersion(List<Map<String,Object>> templates){
        if(CollectionUtils.isEmpty(templates)){
            return;
        }
        ReportVersionCache versionCache=new ReportVersionCache();
        for(Map<String,Object> template:templates){
            String dqbb=MapUtils.getString(template,"DQBB");
            ReportVersionVO version=versionCache.getCache(dqbb);
            if(version!=null){
                Map<String,Object> bbInfo=new HashMap<String, Object>();
                bbInfo.put("BBH",version.getBbh());
                bbInfo.put("MBWJ",version.getMbwj());
                template.put("BBINFO",bbInfo);
            }else{
                template.put("BBINFO", null);
            }

        }
    }

    /**
     * Every version created here starts with the label V1.0. saveBaseInfo passes the template's
     * DQBB as versionId, so that id becomes the version key.
     */
    private ReportVersionVO initVersion(String versionId,String templateId,String filePath){
        ReportVersionVO version=new ReportVersionVO();
        version.setXh(versionId);
        version.setBbh("V1.0");
        version.setMbxh(templateId);
        version.setMbwj(filePath);
        return version;
    }

    private List<ReportTempleteVO> mapper2VO(List<Map<String, Object>> result){
        // An empty input gives an empty list; a null input throws when the loop starts.
        List<ReportTempleteVO> vlist = new ArrayList<ReportTempleteVO>();
        for (Map<String, Object> m : result) {
            ReportTempleteVO reportTempleteVO = new ReportTempleteVO();
            reportTempleteVO.setId(MapUtils.getString(m, "ID"));
            reportTempleteVO.setMbmc(MapUtils.getString(m, "MBMC"));
            reportTempleteVO.setMbfl(MapUtils.getString(m, "MBFL"));
            reportTempleteVO.setPxh(MapUtils.getInt(m, "PXH"));
            reportTempleteVO.setMbsm(MapUtils.getString(m, "MBSM"));
            reportTempleteVO.setMbwj(MapUtils.getString(m, "MBWJ"));
            reportTempleteVO.setSfyx(MapUtils.getInt(m, "SFYX"));
            reportTempleteVO.setCjr(MapUtils.getString(m, "CJR"));
            reportTempleteVO.setCjsj(MapUtils.getUtilDate(m, "CJSJ"));
            reportTempleteVO.setXgr(MapUtils.getString(m, "XGR"));
            reportTempleteVO.setXgsj(MapUtils.getUtilDate(m, "XGSJ"));
            reportTempleteVO.setDqbb(MapUtils.getString(m, "DQBB"));
            vlist.add(reportTempleteVO);
        }
        return vlist;
    }
    
    private List<TemplateScriptVO> list2Template(List<Map<String, Object>> scripts){
    	
    	if(CollectionUtils.isEmpty(scripts)){
    		
    		return null;
    	}
    	List<TemplateScriptVO> result=new ArrayList<TemplateScriptVO>();
    	
    	for(Map<String, Object> script:scripts){
    		
    		result.add(this.map2TemplateScriptVO(script));
    	}
    	return result;
    }
    
    private TemplateScriptVO map2TemplateScriptVO(Map<String, Object> mapInfo){
    	// Returns null for an empty map and for a script marked invalid (SFYX given and not 1).
    	if(CollectionUtils.isEmpty(mapInfo)){
    		
    		return null;
    	}
    	
    	if(null != mapInfo.get("SFYX") && MapUtils.getInt(mapInfo, "SFYX")!=1){
    		return null;
    	}
    	
    	TemplateScriptVO scriptVO=new TemplateScriptVO();
    	scriptVO.setXh(MapUtils.getString(mapInfo, "XH"));
    	scriptVO.setMbxh(MapUtils.getString(mapInfo, "MBXH"));
    	scriptVO.setJbnr(MapUtils.getString(mapInfo, "JBNR"));
    	scriptVO.setCjr(MapUtils.getString(mapInfo, "CJR"));
    	scriptVO.setCjsj(MapUtils.getUtilDate(mapInfo, "CJSJ"));
    	scriptVO.setXgr(MapUtils.getString(mapInfo, "XGR"));
    	scriptVO.setXgsj(MapUtils.getUtilDate(mapInfo, "XGSJ"));
    	
    	return scriptVO;
    }

    //判断文件是否直接位于指定目录下
    private boolean isDirectChild(File dir, File file) throws IOException {
        // Canonical resolution removes ".." segments and follows links; a name such as
        // "x/../../y.docx" resolves to a parent other than uploadDir, so the check returns false.
        File parent = file.getCanonicalFile().getParentFile();
        return parent != null && parent.equals(dir.getCanonicalFile());
    }

    //判断文件是否满足上传的条件
    private boolean chechFileItemInfo(FileItem fileItem) {
        if (null == fileItem) {
            return false;
        }
        if (fileItem.isFormField()) {
            return false;
        }
        String fileName = fileItem.getName();
        if (StringUtils.isEmpty(fileName)) {
            return false;
        }
        // docx
        String fileType = ".docx";
        // The match is case-sensitive, so "Report.DOCX" is not taken as the upload; its content
        // then lands in param as a text field.
        if (!fileName.endsWith(fileType)) {
            return false;
        }
        return true;
    }
}
