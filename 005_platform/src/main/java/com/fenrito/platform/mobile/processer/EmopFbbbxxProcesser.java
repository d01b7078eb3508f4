/*
 * Regenerates an iOS plist after a record is saved, for TYPE "2" (the ipad folder) and "3" (the
 * iphone folder). afterUpdate builds an absolute download URL for the record's XH through
 * getFileUrl. When that URL is non-empty, it empties and recreates the device folder and has
 * XMLUtil write "<XH>.plist" there from the form bean. IOException from the file work is only
 * logged, and the parent afterUpdate runs last.
 */
package com.fenrito.platform.mobile.processer;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.file.service.IFileService;
import com.fenrito.platform.mobile.exception.MobileServiceException;
import com.fenrito.platform.mobile.util.XMLUtil;
import com.fenrito.platform.util.struts.DefaultProcesser;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class EmopFbbbxxProcesser extends DefaultProcesser {

	public static final String SAVE_IPAD_PLIST_PATH = "/UPLOAD_FILE/plist/ipad/";
	public static final String SAVE_IHONE_PLIST_PATH = "/UPLOAD_FILE/plist/iphone/";
	public static final String DEL_IPAD_PLIST_PATH = "/UPLOAD_FILE/plist/ipad/";
	public static final String DEL_IHONE_PLIST_PATH = "/UPLOAD_FILE/plist/iphone/";

	@Override
	@SuppressWarnings("unused")
	public void afterUpdate(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response, Connection conn) {
		DynaBean bean = (DynaBean) form;
		String type = bean.get("TYPE").toString();
		String path = request.getContextPath();
		String basePath = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + path + "/";
		// getFileUrl runs outside the try, so its MobileServiceException for several attached
		// files leaves afterUpdate before super.afterUpdate is reached.
		String fileUrl = basePath + this.getFileUrl(bean.get("XH").toString());
		String savePath = "";
		String delPath = "";
		try {
			// fileUrl is longer than basePath only when getFileUrl returned a non-empty link, so a
			// record with no file, or one whose download returns null, gets no plist.
			if (("2".equals(type) || "3".equals(type)) && fileUrl.length() > basePath.length()) {
				if ("2".equals(type)) { // ipad
					savePath = request.getRealPath("/") + EmopFbbbxxProcesser.SAVE_IPAD_PLIST_PATH + bean.get("XH").toString() + ".plist";
					delPath = request.getRealPath("/") + EmopFbbbxxProcesser.DEL_IPAD_PLIST_PATH;
				} else {
					savePath = request.getRealPath("/") + EmopFbbbxxProcesser.SAVE_IHONE_PLIST_PATH + bean.get("XH").toString() + ".plist";
					delPath = request.getRealPath("/") + EmopFbbbxxProcesser.DEL_IHONE_PLIST_PATH;
				}
				// The same folder is removed and then rebuilt with mkdirs, so createPlistFromData
				// always writes into a folder that exists.
				XMLUtil.deleteFile(new File(delPath));
				new File(delPath).mkdirs();
				XMLUtil.createPlistFromData(bean, fileUrl, savePath);
			}

		} catch (IOException e) {
			SysLog.error(getClass(), e.getMessage());
		}

		super.afterUpdate(mapping, form, request, response, conn);
	}

	/**
	 * Returns "" when XH has no attached file or the file service cannot supply it, and a link
	 * relative to the base URL when exactly one file is attached; two or more files throw.
	 */
	public String getFileUrl(String xh) {
		IFileService service = (IFileService) Toolkit.getSpringBean("FileServiceBean");
		List<Map<String, Object>> files = service.queryFileInfoByYwsjid(xh);
		if (CollectionUtils.isEmpty(files)) {
			return "";
		} else if (files.size() == 1) {
			String fileId = MapUtils.getString(files.get(0), "WJID");
			// The downloaded File serves only as an existence check; the link uses only the file
			// id.
			File file = service.downloadFile(fileId);
			// The link is the mobile download of the file (DownloadController), relative to the base URL.
			return null == file ? "" : "webapp/downloadFile?wdbh=" + fileId;
		} else {
			throw new MobileServiceException("版本对应的文件存在问题，数量不为1");
		}
	}
}
