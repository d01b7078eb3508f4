/*
 * Backs the signature settings pages: two view handlers, a uniqueness check against T_SIGNATURE, a
 * check of whether a business ID has attachments, and handlers that copy and delete attachment
 * files. copySignature finds the first file record for a YWSJID and rebuilds its MLSY path under
 * the web root's UPLOAD_FILE folder. It then streams the stored content from IFileService into
 * that location. deleteCopiedFile builds paths under UPLOAD_FILE/platform from a "delData" map and
 * removes files through deleteFile. That method checks every path with isInsideBase and skips any
 * path that resolves outside that folder.
 */
package com.fenrito.platform.mobile.settings.signature.controller;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.io.FileUtils;
import com.fenrito.platform.file.dao.FileInfoDAO;
import com.fenrito.platform.file.service.IFileService;
import com.fenrito.platform.mobile.exception.MobileServiceException;
import com.fenrito.platform.mobile.util.RequestUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Description: 签名配置管理控制器<br>
 */
@Controller
@RequestMapping("/platform/mobile/settings/signaturecontroller")
public class SignatureController extends BaseController {

    /**
     * Provides the stored content by WJID in copySignature and the file records by YWSJID in
     * queryFileInfoByYwsjid.
     */
    @Autowired
    private IFileService fileService;

    /**
     * Supplies the file records whose first entry copySignature copies.
     */
    @Autowired
    private FileInfoDAO fileInfoDAO;

    /**
     * 签名配置列表页面渲染<br>
     *
     * @param model
     * @return
     * @throws MobileServiceException
     */
    @RequestMapping("/signaturemanage")
    public String signatureManage(ModelMap model) throws MobileServiceException {
        RequestUtils.fillParams(getRequest(), model);
        return "/platform/mobile/settings/signature/signaturemanage";
    }

    /**
     * 签名配置编辑界面渲染<br>
     *
     * @param model
     * @return
     * @throws MobileServiceException
     */
    @RequestMapping("/signatureedit")
    public String signatureEdit(ModelMap model) throws MobileServiceException {
        RequestUtils.fillParams(getRequest(), model);
        return "/platform/mobile/settings/signature/signatureedit";
    }

    /**
     * 判断当前用户是否已经配置过签名<br>
     *
     * @param params
     * @return
     * @throws MobileServiceException
     */
    @RequestMapping("/checksignatureunique")
    @ResponseBody
    public Map<String, Object> checkSignatureUnique(@RequestBody Map<String, String> params)
            throws MobileServiceException {
        Map<String, Object> result = new HashMap<String, Object>();

        try {
            FormBeanDAO dao = new FormBeanDAO();

            // Every entry of the request body is passed to isExists for the T_SIGNATURE check, so
            // the client decides which columns are matched.
            boolean b = dao.isExists(null, "T_SIGNATURE", params);
            // Both branches report "success"; only isExist ("1" or "0") tells the caller whether a
            // signature was found.
            if (b) {
                result.put("result", "success");
                result.put("isExist", "1");
            } else {
                result.put("result", "success");
                result.put("isExist", "0");
            }

        } catch (Exception e) {
            // Errors are logged and turned into a "fail" result with a message, so this endpoint
            // answers with a map instead of letting the exception propagate.
            SysLog.error(this.getClass(), e.getMessage());
            result.put("result", "fail");
            result.put("msg", "检查失败,请确认传入的参数是否正确!");
        }

        return result;
    }

    /**
     * 签名配置：拷贝附件到指定文件夹<br>
     *
     * @param params
     * @return
     * @throws IOException
     */
    @RequestMapping(value = "/copysignature", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> copySignature(@RequestBody Map<String, Object> params) throws IOException {
        Map<String, Object> modelInfo = new HashMap<String, Object>();
        // Only YWSJID is taken from the request; any other request keys are not passed to the file
        // query.
        modelInfo.put("YWSJID", MapUtils.getString(params, "YWSJID"));
        // If the caller sends no ORDERS, the query is given "PXH" as its ordering key; if ORDERS
        // is sent, no ORDERS entry is added to modelInfo.
        if (null == MapUtils.getString(params, "ORDERS")) {
            modelInfo.put("ORDERS", "PXH");
        }

        // 1:得到原图片的文件路径.
        List<Map<String, Object>> originalFileInfos = fileInfoDAO.queryFileInfos(modelInfo);
        // With no file records, the handler returns result=false and errMsg before any path is
        // built or file is written.
        if (CollectionUtils.isEmpty(originalFileInfos)) {
            Map<String, Object> errorInfo = new HashMap<String, Object>();
            errorInfo.put("result", false);
            errorInfo.put("errMsg", "没有文件数据，无法进行拷贝...");
            return errorInfo;
        }
        // Only the first record is copied; its MLSY is a relative path appended below UPLOAD_FILE,
        // so "platform/a/b.png" becomes <webroot>/UPLOAD_FILE/platform/a/b.png.
        String originalFilePath = MapUtils.getString(originalFileInfos.get(0), "MLSY");

        // 2:得到目标的文件路径.(WEB_ROOT/UPLOAD_FILE/原文件目录索引)
        HttpServletRequest request = this.getRequest();
        String webRootPath = request.getSession().getServletContext().getRealPath("/");
        File file = new File(webRootPath + File.separator + "UPLOAD_FILE" + File.separator + originalFilePath);
        // Missing parent folders are created only when the target file does not exist yet; an
        // existing file is simply overwritten below.
        if (!file.exists()) {
            String filePathStr = file.getParent();
            File filePath = new File(filePathStr);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
        }

        // 3:从原图片钟拷贝内容到目标图片.
        OutputStream fout = new FileOutputStream(file);
        // The content comes from the same first record whose MLSY gave the target path, so the
        // path and the bytes belong to one file.
        String fileId = MapUtils.getString(originalFileInfos.get(0), "WJID");
        InputStream fin = this.fileService.getFileInputStream(fileId);
        FileUtils.copy(fin, fout);

        // 4:返回成功.
        Map<String, Object> copyInfo = new HashMap<String, Object>();
        copyInfo.put("result", true);
        return copyInfo;
    }

    /**
     * 删除拷贝后的图片文件<br>
     *
     * @param params
     * @return
     * @throws MobileServiceException
     */
    @RequestMapping(value = "/deletecopiedfile", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> deleteCopiedFile(@RequestBody Map<String, Object> params) throws MobileServiceException {
        // delData is expected to be a map; any other type fails at the cast below with a
        // ClassCastException.
        Object delDatasObj = params.get("delData");
        Map<String, Object> delInfo = new HashMap<String, Object>();
        // The success flag is set in advance, so an empty delData returns result=true without
        // touching the disk.
        delInfo.put("result", true);
        // 1:转换成delDatas
        @SuppressWarnings("unchecked")
        Map<String, Object> delDatas = (Map<String, Object>) delDatasObj;
        if (CollectionUtils.isEmpty(delDatas)) {
            return delInfo;
        }

        // 2:删除UPLOAD_FILE/platform目录下的拷贝文件.
        HttpServletRequest request = this.getRequest();
        String webRootPath = request.getSession().getServletContext().getRealPath("/");
        // 服务器路径：路径/UPLOAD_FILE/platform
        String basePath = webRootPath + File.separator + "UPLOAD_FILE" + File.separator + "platform";
        this.deleteFile(delDatas, basePath);

        // 3:返回成功.
        return delInfo;
    }

    /**
     * 根据签名配置的业务ID查询是否存在签名附件数据<br>
     *
     * @param params
     * @return
     * @throws MobileServiceException
     */
    @RequestMapping("/queryfileinfobyywsjid")
    @ResponseBody
    public Map<String, Object> queryFileInfoByYwsjid(@RequestBody Map<String, Object> params)
            throws MobileServiceException {
        String ywsjid = MapUtils.getString(params, "YWSJID");

        List<Map<String, Object>> fileInfos = fileService.queryFileInfoByYwsjid(ywsjid);
        Map<String, Object> result = new HashMap<String, Object>();
        // hasFile is sent as the string "TRUE" or "FALSE", not as a boolean.
        if (CollectionUtils.isEmpty(fileInfos)) {
            result.put("hasFile", "FALSE");
        } else {
            result.put("hasFile", "TRUE");
        }
        return result;
    }

    /**
     * 根据删除的文件字典信息，删除文件<br>
     *
     * @param fileInfo
     * @param basePath
     */
    private void deleteFile(Map<String, Object> fileInfo, String basePath) {
        // Paths are built as basePath/LXDM/ZLXDM/YWSJID/...; if LXDM, ZLXDM or YWSJID is empty,
        // the method returns without deleting anything.
        String lxdm = MapUtils.getString(fileInfo, "LXDM");
        if (StringUtils.isEmpty(lxdm)) {
            return;
        }

        StringBuilder filePath = new StringBuilder(basePath);
        filePath.append(File.separator).append(lxdm);

        String zlxdm = MapUtils.getString(fileInfo, "ZLXDM");
        if (StringUtils.isEmpty(zlxdm)) {
            return;
        }

        filePath.append(File.separator).append(zlxdm);

        String ywsjid = MapUtils.getString(fileInfo, "YWSJID");
        if (StringUtils.isEmpty(ywsjid)) {
            return;
        }

        // SCSJ is optional when a whole folder is deleted but required when a single file is
        // deleted.
        String scsj = MapUtils.getString(fileInfo, "SCSJ");

        String wjmc = MapUtils.getString(fileInfo, "WJMC");
        // With no WJMC, whole folders are removed: YWSJID "a,b" with SCSJ "x" deletes base/L/Z/a/x
        // and base/L/Z/b/x.
        if (StringUtils.isEmpty(wjmc)) {
            // 删除整个文件夹
            String[] ywsjidArr = ywsjid.split(",");
            String prefix = filePath.toString();
            for (String id : ywsjidArr) {
                // 每个业务ID都从同一父目录开始拼接
                StringBuilder idPath = new StringBuilder(prefix);
                idPath.append(File.separator).append(id);
                // scsj有值时追加到路径
                if (StringUtils.isNotEmpty(scsj)) {
                    idPath.append(File.separator).append(scsj);
                }
                File root = new File(idPath.toString());
                // A path that resolves outside basePath is skipped silently, and the loop goes on
                // to the remaining IDs.
                if (!isInsideBase(root, basePath)) {
                    continue;
                }
                FileUtils.deleteRecursively(root);
            }
        } else {
            // 删除文件
            if (StringUtils.isNotEmpty(scsj) && StringUtils.isNotEmpty(wjmc)) {
                filePath.append(File.separator).append(ywsjid);
                String wjid = MapUtils.getString(fileInfo, "WJID");
                // The file name is WJID + "--" + WJMC, e.g. WJID "7" and WJMC "s.png" give
                // base/L/Z/YWSJID/SCSJ/7--s.png.
                filePath.append(File.separator).append(scsj).append(File.separator).append(wjid).append("--")
                        .append(wjmc);
                if (isInsideBase(new File(filePath.toString()), basePath)) {
                    FileUtils.deleteFile(filePath.toString());
                }
            }
        }
    }

    /**
     * 判断目标文件是否位于基础目录之下<br>
     *
     * @param target
     * @param basePath
     * @return
     */
    private boolean isInsideBase(File target, String basePath) {
        try {
            // Canonical paths resolve ".." segments and symbolic links, so the comparison below is
            // made on real locations.
            String base = new File(basePath).getCanonicalPath();
            String path = target.getCanonicalPath();
            // The added separator makes basePath itself not count as inside, and stops a sibling
            // such as ".../platform2" from matching ".../platform".
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            // If either path cannot be resolved, the target counts as outside, so the caller
            // deletes nothing.
            return false;
        }
    }
}
