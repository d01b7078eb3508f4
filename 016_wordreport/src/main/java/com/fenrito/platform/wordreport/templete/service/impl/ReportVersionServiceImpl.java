/*
 * Manages report template versions: paged and full queries, add, update, delete, switching a
 * template's current version, and saving a version from a multipart upload. Writes go to
 * ReportVersionDAO first, and then ReportVersionCache is refreshed by deleting and re-saving the
 * entry. Adding a version and setting a version also rewrite DQBB on the template held in
 * ReportTempleteCache. saveVersion parses the form, stores any uploaded file under the configured
 * storage path and rejects a version number already cached for the same template. It then
 * dispatches to addReportVersion or updateReportVersion depending on whether the client sent XH.
 */
package com.fenrito.platform.wordreport.templete.service.impl;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.dynamicservice.bean.Pager;
import com.fenrito.dynamicservice.datasource.ConnectionDB;
import com.fenrito.platform.wordreport.common.bean.BaseService;
import com.fenrito.platform.wordreport.common.service.InfoHolder;
import com.fenrito.platform.wordreport.common.utils.CollectionUtils;
import com.fenrito.platform.wordreport.common.utils.ConfigUtils;
import com.fenrito.platform.wordreport.common.utils.IDGenerator;
import com.fenrito.platform.wordreport.common.utils.MapUtils;
import com.fenrito.platform.wordreport.engine.domain.exception.EngineException;
import com.fenrito.platform.wordreport.templete.cache.ReportTempleteCache;
import com.fenrito.platform.wordreport.templete.cache.ReportVersionCache;
import com.fenrito.platform.wordreport.templete.dao.ReportTempleteDAO;
import com.fenrito.platform.wordreport.templete.dao.ReportVersionDAO;
import com.fenrito.platform.wordreport.templete.exception.ReportTempleteException;
import com.fenrito.platform.wordreport.templete.model.ReportTempleteVO;
import com.fenrito.platform.wordreport.templete.model.ReportVersionVO;
import com.fenrito.platform.wordreport.templete.service.IReportVersionService;

import java.io.File;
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

/**
 * 模版版本服务实现类
 */
public class ReportVersionServiceImpl extends BaseService implements IReportVersionService {

    /**
     * The version DAO built in the constructor and the template DAO created in setReportVersion
     * both use this one connection object.
     */
    private final ConnectionDB db = new ConnectionDB(null);

    private ReportVersionCache reportVersionCache;

    private ReportVersionDAO reportVersionDAO;

    /**
     * Each service instance builds its own cache and DAO objects; they are not shared between
     * instances.
     */
    public ReportVersionServiceImpl() {
        this.reportVersionCache = new ReportVersionCache();
        this.reportVersionDAO = new ReportVersionDAO(db);
    }

    @Override
    public Pager queryData4Page(String mbxh, String bbh, int pageNumber, int pageSize) {
        List<Map<String, Object>> list = this.reportVersionDAO.queryData4Page(mbxh, bbh, pageNumber, pageSize);
        this.changeDateToString(list);
        Long total = this.reportVersionDAO.queryCount(mbxh, bbh);
        Pager page = new Pager(pageNumber, pageSize);
        page.setRows(list);
        page.setTotal(total.intValue());
        return page;
    }

    @Override
    public List<ReportVersionVO> queryALL4Cache() {
        return this.mapper2VO(reportVersionDAO.queryAllData());
    }

    @Override
    public int updateReportVersion(ReportVersionVO version) {
        int count = 0;
        count = this.reportVersionDAO.updateReportVersion(version);
        reportVersionCache.deleteCache(version);
        reportVersionCache.saveCache(version);
        return count;
    }

    @Override
    public int addReportVersion(ReportVersionVO version) {
        int count = 0;
        count = this.reportVersionDAO.addReportVersion(version);
        reportVersionCache.saveCache(version);
        // Adding a version makes it the template's current version (DQBB) in the template cache.
        // A template that is not cached has nothing to update there; its row already has the new
        // DQBB, which the next cache load reads.
        ReportTempleteCache templateCache = new ReportTempleteCache();
        ReportTempleteVO template = templateCache.getCache(version.getMbxh());
        if (null == template) {
            return count;
        }
        template.setDqbb(version.getXh());
        templateCache.deleteCache(template);
        templateCache.saveCache(template);
        return count;
    }

    @Override
    public Map<String, String> saveVersion(HttpServletRequest request) {
        Map<String, String> resMsg = new HashMap<String, String>();
        resMsg.put("result", "success");
        String filePath = null;
        if (ServletFileUpload.isMultipartContent(request)) {
            try {

                // Each limit keeps its default unless fileupload.properties has the key. A value
                // that is not an integer makes Integer.parseInt throw, which ends in the catch
                // below. Defaults in bytes: 3 * 1024 * 1024 = 3,145,728 for memory, 41,943,040 per
                // file and 52,428,800 per request.
                Properties fileUploadConfig = ConfigUtils.getProperties("fileupload.properties");
                // 单次内存中存储文件的大小，超过该值时写入临时文件
                int memoryThreshold = 3 * 1024 * 1024;
                // 文件最大大小，超过该值，会拒绝上传
                int maxFileSize = 40 * 1024 * 1024;
                // 总请求最大大小
                int maxRequestSize = 50 * 1024 * 1024;
                if (fileUploadConfig.containsKey("file.memoryThreshold")) {
                    memoryThreshold = Integer.parseInt(fileUploadConfig.getProperty("file.memoryThreshold"));
                }
                if (fileUploadConfig.containsKey("file.maxFileSize")) {
                    maxFileSize = Integer.parseInt(fileUploadConfig.getProperty("file.maxFileSize"));
                }
                if (fileUploadConfig.containsKey("file.maxRequestSize")) {
                    maxRequestSize = Integer.parseInt(fileUploadConfig.getProperty("file.maxRequestSize"));
                }

                // 创建Factory
                DiskFileItemFactory factory = new DiskFileItemFactory();

                // 设置内存存储最大值
                factory.setSizeThreshold(memoryThreshold);
                // 设置临时目录
                factory.setRepository(new File(System.getProperty("java.io.tmpdir")));
                // 创建一个新的文件上传处理程序
                ServletFileUpload upload = new ServletFileUpload(factory);
                // 设置最大文件上传值
                upload.setFileSizeMax(maxFileSize);
                // 设置最大请求值 (包含文件和表单数据)
                upload.setSizeMax(maxRequestSize);
                // 中文处理
                upload.setHeaderEncoding("UTF-8");

                // 解析请求
                List<FileItem> formItems = upload.parseRequest(request);

                // An empty part list saves nothing and still returns result=success.
                if (formItems != null && formItems.size() > 0) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    // 处理请求
                    FileItem uploadFile = null;
                    // Form fields go into the map as UTF-8 strings. If several file parts arrive,
                    // the last one is the file that is kept.
                    for (FileItem item : formItems) {
                        if (item.isFormField()) {
                            map.put(item.getFieldName(), item.getString("utf-8"));
                        } else {
                            uploadFile = item;
                        }
                    }
                    // 构造ReportVersionVO
                    ReportVersionVO version = new ReportVersionVO();
                    // A missing XH gets a fresh ID for the VO. The add-or-update choice below
                    // still checks XH in the form map, not this variable.
                    String xh = MapUtils.getString(map, "XH");
                    if (StringUtils.isEmpty(xh)) {
                        xh = IDGenerator.getID();
                    }
                    version.setXh(xh);
                    if (null != uploadFile) {
                        // 保存上传文件
                        if(null==InfoHolder.getInstance().getBaseInfo()){
                            throw new EngineException("无法获取组件中基础信息的设置");
                        }
                        String uploadPath = InfoHolder.getInstance().getBaseInfo().getFileStoragePath();
                        File uploadDir = new File(uploadPath);
                        // mkdir creates only the last directory level, so the parent of the
                        // storage path must already exist.
                        if (!uploadDir.exists()) {
                            uploadDir.mkdir();
                        }
                        // Wrapping the client-supplied name in File and calling getName keeps only
                        // its last path segment.
                        String fileName = new File(uploadFile.getName()).getName();
                        if (StringUtils.isNotEmpty(fileName)) {
                            StringBuilder sb = new StringBuilder(32);
                            // The stored name is MBXH(XH)_name; for example, MBXH "T1", XH "V9"
                            // and file "a.docx" give "T1(V9)_a.docx". The download servlet later
                            // drops everything up to the first underscore to restore the
                            // user-visible name.
                            sb.append(MapUtils.getString(map, "MBXH")).append('(').append(xh).append(')').append('_').append(fileName);
                            filePath = sb.toString();
                            File storeFile = new File(uploadPath + File.separator + filePath);
                            // 只允许写入存储目录下的文件
                            String basePath = new File(uploadPath + File.separator).getCanonicalPath();
                            if (!basePath.endsWith(File.separator)) {
                                basePath = basePath + File.separator;
                            }
                            if (!storeFile.getCanonicalPath().startsWith(basePath)) {
                                throw new EngineException("上传文件路径无效");
                            }
                            uploadFile.write(storeFile);
                            resMsg.put("uploadresult", "success");
                        }
                    }
                    // MBWJ takes the newly stored file name first, then the form's MBWJ, and
                    // otherwise an empty string.
                    version.setBbh(MapUtils.getString(map, "BBH"));
                    version.setMbxh(MapUtils.getString(map, "MBXH"));
                    if (StringUtils.isNotEmpty(filePath)) {
                        version.setMbwj(filePath);
                    } else {
                        if (StringUtils.isNotEmpty(MapUtils.getString(map, "MBWJ"))) {
                            version.setMbwj(MapUtils.getString(map, "MBWJ"));
                        } else {
                            version.setMbwj("");
                        }
                    }
                    // A missing or empty SFYX defaults to 1.
                    if (null == map.get("SFYX") || "".equals(map.get("SFYX"))) {
                        version.setSfyx(1);
                    } else {
                        version.setSfyx(MapUtils.getInt(map, "SFYX"));
                    }

                    // A null or empty result means no conflicting version was found.
                    String checkInfo = this.checkVersionIdInfo(version);

                    if (!StringUtils.isNotEmpty(checkInfo)) {
                        // If the client sent XH, the row is updated and only the modify time is
                        // set. Otherwise a new row is added under the generated ID with both
                        // create and modify times set.
                        if (StringUtils.isNotEmpty(MapUtils.getString(map, "XH"))) {
                            // 修改
                            version.setXgsj(new Date());
                            this.updateReportVersion(version);
                        } else {
                            // 新增
                            version.setCjsj(new Date());
                            version.setXgsj(new Date());
                            this.addReportVersion(version);
                        }

                        resMsg.put("XH", xh);
                        resMsg.put("result", "success");
                    } else {
                        resMsg.put("result", "fail");
                        resMsg.put("msg", checkInfo);
                    }
                }
            } catch (Exception e) {
                resMsg.put("result", "fail");
                resMsg.put("msg", "模版版本信息保存失败！");
                SysLog.error(this.getClass(), "模版版本信息保存失败！", e);
                throw new ReportTempleteException("模版版本信息保存失败！", e);
            }
        }
        return resMsg;
    }


    @Override
    public int deleteReportVersion(String xhs) {        
        // Splitting "a,b" on commas gives ["a","b"], and an empty string gives one empty ID. The
        // cache is cleared for every listed ID whenever at least one row was deleted.
        String [] xhList = xhs.split(",");
        int count = this.reportVersionDAO.deleteReportVersion(xhList);
        if(count>0){
            for(String xh:xhList){
                this.reportVersionCache.deleteCache(xh);
            }
        }
        return count;
    }

    @Override
    public int setReportVersion(String mbxh, String xh) {
        // 设置版本
        ReportTempleteCache templateCache = new ReportTempleteCache();
        ReportTempleteVO template = templateCache.getCache(mbxh);
        if (null == template) {
            return 0;
        }
        //修改配置缓存中的数据
        template.setDqbb(xh);
        
        templateCache.deleteCache(mbxh);
        templateCache.saveCache(template);
        ReportTempleteDAO templateDAO = new ReportTempleteDAO(db);
        return templateDAO.updateReportTempleteInfo(template);
    }

    /**
     * Returns an error message when another cached version of the same template (MBXH) has the
     * same version number (BBH) but a different XH. For example, cached {XH V1, T1, 1.0} blocks a
     * new {XH V2, T1, 1.0}, while re-saving V1 itself passes. A missing MBXH or BBH, or an empty
     * cache, skips the check. Only the cache is consulted, not the database.
     */
    private String checkVersionIdInfo(ReportVersionVO version) {
        if (null == version) {
            return null;
        }
        if (StringUtils.isEmpty(version.getMbxh()) || StringUtils.isEmpty(version.getBbh())) {
            return null;
        }
        List<ReportVersionVO>versions = this.reportVersionCache.getAll();
        if(CollectionUtils.isEmpty(versions)){
            return null;
        }
        for (ReportVersionVO vo : versions) {
            if (version.getMbxh().equals(vo.getMbxh()) && version.getBbh().equals(vo.getBbh())) {
                // saveVersion always sets XH before calling this check, so getXh is non-null on
                // that path.
                if (!version.getXh().equals(vo.getXh())) {
                    return "版本号已重复，无法保存";
                }
            }
        }
        return null;
    }
    

    /**
     * 结果Map对象转换为实体对象列表
     * 
     * @param result
     * @return List
     */
    private List<ReportVersionVO> mapper2VO(List<Map<String, Object>> result) {
        // Copies each row's upper-case column keys into the matching VO fields; CJSJ and XGSJ are
        // read as java.util.Date through MapUtils.getUtilDate.
        List<ReportVersionVO> vlist = new ArrayList<ReportVersionVO>();
        for (Map<String, Object> m : result) {
            ReportVersionVO version = new ReportVersionVO();
            version.setXh(MapUtils.getString(m, "XH"));
            version.setMbxh(MapUtils.getString(m, "MBXH"));
            version.setBbh(MapUtils.getString(m, "BBH"));
            version.setDccs(MapUtils.getInt(m, "DCCS"));
            version.setMbwj(MapUtils.getString(m, "MBWJ"));
            version.setSfyx(MapUtils.getInt(m, "SFYX"));
            version.setCjr(MapUtils.getString(m, "CJR"));
            version.setCjsj(MapUtils.getUtilDate(m, "CJSJ"));
            version.setXgr(MapUtils.getString(m, "XGR"));
            version.setXgsj(MapUtils.getUtilDate(m, "XGSJ"));
            vlist.add(version);
        }
        return vlist;
    }
}
