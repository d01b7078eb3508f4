/*
 * Serves the mobile version-management pages and three JSON endpoints under
 * /platform/mobile/settings/versioncontroller. The two page handlers copy request parameters into
 * the model and add the mobile-type list read from configuration. copyAppInstaller looks up the
 * stored file records for a YWSJID and writes the first record's content to a path under the web
 * root's UPLOAD_FILE folder. deleteCopiedFile removes copies below UPLOAD_FILE/platform:
 * deleteFile builds the path, and isUnderBase checks it before anything is deleted. The only
 * shared state is the two injected file collaborators.
 */
package com.fenrito.platform.mobile.settings.version.controller;

import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.common.utils.io.FileUtils;
import com.fenrito.platform.file.dao.FileInfoDAO;
import com.fenrito.platform.file.service.IFileService;
import com.fenrito.platform.mobile.exception.MobileServiceException;
import com.fenrito.platform.mobile.util.RequestUtils;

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

@Controller
@RequestMapping(value = "/platform/mobile/settings/versioncontroller")
public class VersionController extends BaseController {
	/**
	 * Configuration key for the mobile-type list; versionEdit parses its value as a JSON array
	 * string, so both page handlers depend on that format.
	 */
	private static final String MOBILE_TYPE_KEY = "bd.sys.config.mobile.base.mobiletype";
	@Autowired
	private IFileService fileService;

	@Autowired
	private FileInfoDAO fileInfoDAO;

	@RequestMapping(value = "/versionmanage")
	public String versionManage(ModelMap model) throws MobileServiceException {
		// Copies the incoming request parameters into the model so the view can read them back.
		RequestUtils.fillParams(this.getRequest(), model);
		// Passes the raw configured text rather than a parsed list, with every CR and LF removed
		// so the view receives it as a single line.
		model.addAttribute("mobileTypes", Toolkit.getConfigValue(MOBILE_TYPE_KEY).replaceAll("\r|\n", ""));
		return "/platform/mobile/settings/version/versionmanage";
	}
	
	@RequestMapping(value = "/versionedit")
	public String versionEdit(ModelMap model) throws MobileServiceException {
		RequestUtils.fillParams(this.getRequest(), model);
		String mobileTypesStr = Toolkit.getConfigValue(MOBILE_TYPE_KEY);
		// When the configured value is empty, no mobileTypes attribute is added to the model at
		// all.
		if(StringUtils.isNotEmpty(mobileTypesStr)) {
			List<Map<String, Object>> mobileTypes = JsonHelper.jsonArrayString2List(mobileTypesStr);
			model.addAttribute("mobileTypes", mobileTypes);
		}
		return "/platform/mobile/settings/version/versionedit";
	}
	
	@RequestMapping(value = "/copyappinstaller", method = { RequestMethod.POST})
	@ResponseBody
	public Map<String, Object> copyAppInstaller(@RequestBody Map<String, Object> params) throws IOException {
		Map<String, Object> modelInfo = new HashMap<>();
		modelInfo.put("YWSJID", MapUtils.getString(params, "YWSJID"));
		// A missing ORDERS parameter becomes ORDERS=PXH in the query map; a supplied one is not
		// copied, so the query map then holds only YWSJID.
		if(null == MapUtils.getString(params, "ORDERS")) {
			modelInfo.put("ORDERS", "PXH");
		}
		List<Map<String, Object>> originalFileInfos = this.fileInfoDAO.queryFileInfos(modelInfo);
		// With no matching records the endpoint answers result=false plus an error message instead
		// of throwing, so the caller must check result.
		if (CollectionUtils.isEmpty(originalFileInfos)) {
			Map<String, Object> errorInfo = new HashMap<>();
			errorInfo.put("result", false);
			errorInfo.put("errMsg", "没有文件数据，无法进行拷贝...");
			return errorInfo;
		}
		// Only the first returned record is used: its MLSY value is the relative path appended
		// under UPLOAD_FILE, and its WJID below selects the content to copy.
		String originalFilePath = MapUtils.getString(originalFileInfos.get(0), "MLSY");
		
		HttpServletRequest request = this.getRequest();
		String webRootPath = request.getSession().getServletContext().getRealPath("/");
		File file = new File(webRootPath + File.separator + "UPLOAD_FILE" + File.separator + originalFilePath);
		// Creates any missing parent directories so the stream can open; an existing file at that
		// path is truncated and overwritten by FileOutputStream.
		if (!file.exists()) {
			String filePathStr = file.getParent();
			File filePath = new File(filePathStr);
			if (!filePath.exists()) {
				filePath.mkdirs();
			}
		}
		OutputStream fout = new FileOutputStream(file);

		String fileId = MapUtils.getString(originalFileInfos.get(0), "WJID");
		InputStream fin = this.fileService.getFileInputStream(fileId);
		FileUtils.copy(fin, fout);

		Map<String, Object> copyInfo = new HashMap<>();
		copyInfo.put("result", true);
		
		return copyInfo;
	}
	
	@RequestMapping(value = "/deletecopiedfile", method = { RequestMethod.POST})
	@ResponseBody
	public Map<String, Object> deleteCopiedFile(@RequestBody Map<String, Object> params) throws MobileServiceException {
		// delData is expected to be a JSON object holding LXDM, ZLXDM and YWSJID, and optionally
		// SCSJ, WJMC and WJID. The cast below fails with ClassCastException for any other JSON
		// type.
		Object delDatasObj = params.get("delData");
		Map<String, Object> delInfo = new HashMap<>();
		delInfo.put("result", true);
		
		Map<String, Object> delDatas = (Map<String, Object>) delDatasObj;
		// A missing or empty delData still answers result=true, as does a request whose fields
		// deleteFile turns away.
		if(CollectionUtils.isEmpty(delDatas)) {
			return delInfo;
		}
	
		HttpServletRequest request =getRequest();
		String webRootPath = request.getSession().getServletContext().getRealPath("/");
		// Deletion root: deleteFile builds every path below it, and isUnderBase refuses any path
		// that resolves outside it.
		String basePath = 
				webRootPath + File.separator + "UPLOAD_FILE" + File.separator + "platform";
		deleteFile(delDatas, basePath);

		return delInfo;
	}
	
	@RequestMapping(value = "/queryfileinfobyywsjid")
	@ResponseBody
	public Map<String, Object> queryFileInfoByYwsjid(@RequestBody Map<String, Object> params) throws MobileServiceException {
		String ywsjid = MapUtils.getString(params, "YWSJID");
		List<Map<String, Object>> fileInfos = this.fileService.queryFileInfoByYwsjid(ywsjid);
		Map<String, Object> result = new HashMap<>();
		// hasFile is sent as the strings TRUE or FALSE, not as JSON booleans.
		if(CollectionUtils.isEmpty(fileInfos)) {
			result.put("hasFile", "FALSE");
		}else {
			result.put("hasFile", "TRUE");
		}
		return result;
	}

	/**
	 * Builds basePath/LXDM/ZLXDM and returns silently if LXDM, ZLXDM or YWSJID is empty. Without
	 * WJMC, YWSJID is split on commas and each id's directory, or its SCSJ subfolder, is deleted
	 * recursively; for example LXDM=a, ZLXDM=b, YWSJID=1,2 and SCSJ=s remove base/a/b/1/s and
	 * base/a/b/2/s. With WJMC, the single file base/a/b/YWSJID/SCSJ/WJID--WJMC is deleted, and
	 * only when SCSJ is present.
	 */
	private void deleteFile(Map<String, Object> fileInfo, String basePath) {
		String lxdm = MapUtils.getString(fileInfo, "LXDM");
		if(StringUtils.isEmpty(lxdm)) {
			return;
		}
		StringBuilder filePath = new StringBuilder(basePath);
		filePath.append(File.separator).append(lxdm);
		String zlxdm = MapUtils.getString(fileInfo, "ZLXDM");
		if(StringUtils.isEmpty(zlxdm)) {
			return;
		}
		filePath.append(File.separator).append(zlxdm);
		String ywsjid = MapUtils.getString(fileInfo, "YWSJID");
		if(StringUtils.isEmpty(ywsjid)) {
			return;
		}
		String scsj = MapUtils.getString(fileInfo,"SCSJ");
		String wjmc = MapUtils.getString(fileInfo, "WJMC");
		if(StringUtils.isEmpty(wjmc)) {
			String[] ywsjidArr = ywsjid.split(",");
			int prefixLength = filePath.length();
			for(String id : ywsjidArr) {
				// Cuts the builder back to the shared LXDM/ZLXDM prefix, so each id starts from
				// that prefix instead of being appended to the previous id's path.
				filePath.setLength(prefixLength);
				filePath.append(File.separator).append(id);
				if(StringUtils.isNotEmpty(scsj)) {
					filePath.append(File.separator).append(scsj);
				}
				File root = new File(filePath.toString());
				if(isUnderBase(basePath, root)) {
					FileUtils.deleteRecursively(root);
				}
			}
		}else {
			if(StringUtils.isNotEmpty(scsj) && StringUtils.isNotEmpty(wjmc)) {
				filePath.append(File.separator).append(ywsjid);
				String wjid = MapUtils.getString(fileInfo, "WJID");
				filePath.append(File.separator).append(scsj).append(File.separator)
					.append(wjid).append("--").append(wjmc);
				if(isUnderBase(basePath, new File(filePath.toString()))) {
					FileUtils.deleteFile(filePath.toString());
				}
			}
		}
	}

	/**
	 * Compares canonical paths, which resolve .. segments and symbolic links. It requires the base
	 * plus a separator as the prefix, so the base itself and siblings such as platformX are
	 * rejected; for example base/../x resolves outside the base and returns false. An IOException
	 * also yields false, so nothing is deleted.
	 */
	private boolean isUnderBase(String basePath, File target) {
		try {
			String base = new File(basePath).getCanonicalPath();
			String path = target.getCanonicalPath();
			return path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
