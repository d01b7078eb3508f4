/*
 * Handles create, edit and view requests for published Android client versions and stores the
 * uploaded APK before the record is saved. insert and update each call saveFile first, which fills
 * defaults on the form bean and writes the uploaded file, then pass the same bean to the base
 * class so the service can persist it. The file is named after the record's xh value plus ".apk"
 * and placed in the folder the service supplies, so the service's delete can find it under the
 * same name.
 */
package com.fenrito.mobile.server.system.action;

import com.fenrito.mobile.server.system.bean.PublishVersion;
import com.fenrito.mobile.server.system.service.PublishVersionService;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.io.FileUtils;
import com.fenrito.platform.util.struts.BaseEidtAction;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class MaintPublishVersionAction extends BaseEidtAction {
	/**
	 * Casts the inherited service field, so the action must be configured with a
	 * PublishVersionService.
	 */
	protected PublishVersionService getService() {
		return (PublishVersionService) service;
	}

	@Override
	public ActionForward init(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {

		return super.init(mapping, form, request, response);
	}

	@Override
	public ActionForward insert(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {

		// Must run before super.insert so that xh, xzcs and bbdx are already set on the bean the
		// service writes.
		saveFile(request, form);

		return super.insert(mapping, form, request, response);
	}

	@Override
	public ActionForward selected(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {

		return super.selected(mapping, form, request, response);
	}

	@Override
	public ActionForward update(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		saveFile(request, form);

		return super.update(mapping, form, request, response);
	}

	/**
	 * 保存上传的安装文件，文件名为序号
	 * 
	 * @param request
	 * @param form
	 * @throws PlatformException
	 */
	protected void saveFile(HttpServletRequest request, ActionForm form) throws PlatformException {

		PublishVersion publishVersion = (PublishVersion) getObjectForm(form);

		FormFile file = publishVersion.getApkfile();

		if (publishVersion.getXzcs() == null) {
			publishVersion.setXzcs(0);
		}

		// Fills xh with a 14-digit year-month-day-hour-minute-second timestamp, so two uploads in
		// the same second get the same file name.
		if (StringUtils.isEmpty(publishVersion.getXh())) {
			publishVersion.setXh(DateUtils.stringFormat(new Date(), "%1$tY%1$tm%1$td%1$tH%1$tM%1$tS"));
		}

		// With no upload the defaults above still apply, and bbdx keeps whatever value the form
		// carried.
		if (file == null || StringUtils.isEmpty(file.getFileName())) {
			return;
		}

		try {
			publishVersion.setBbdx(new Float(file.getFileSize()));
			String basePath = getService().getSaveBasePath();
			String fullFilePath = basePath + File.separator + publishVersion.getXh() + ".apk";
			// Rejects an xh that would resolve outside the base folder, for example one containing
			// "..".
			if (!isInsideFolder(basePath, fullFilePath)) {
				throw new PlatformException("保存上传文件出错！");
			}
			FileUtils.createFile(file.getInputStream(), fullFilePath);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("保存上传文件出错！");
		}

	}

	private boolean isInsideFolder(String basePath, String filePath) throws IOException {
		String base = new File(basePath).getCanonicalPath();
		String path = new File(filePath).getCanonicalPath();
		// Canonical paths resolve ".." and links first. Adding the separator stops a sibling from
		// matching: base "/data/apks" must not accept "/data/apks2/x.apk".
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

}
