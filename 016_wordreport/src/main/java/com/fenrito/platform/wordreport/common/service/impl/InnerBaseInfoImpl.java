/*
 * Reads the upload directory from the file.uploadPath property of fileupload.properties, which is
 * loaded through ConfigUtils.
 */
package com.fenrito.platform.wordreport.common.service.impl;

import com.fenrito.platform.wordreport.common.service.IBaseInfo;
import com.fenrito.platform.wordreport.common.utils.ConfigUtils;

import java.io.IOException;
import java.util.Properties;

public class InnerBaseInfoImpl implements IBaseInfo {
	
	@Override
	public String getFileStoragePath() {
		String filePath = null;
		// An IOException is printed and null is returned. Null is also returned when the property
		// is absent.
		try {
			Properties fileUploadConfig = ConfigUtils.getProperties("fileupload.properties");
			filePath = fileUploadConfig.getProperty("file.uploadPath");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return filePath;
	}

	

}
