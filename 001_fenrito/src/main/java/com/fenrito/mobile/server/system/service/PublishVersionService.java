/*
 * Stores published-version records in table T_EMOP_FBBBXX, keyed by XH, and manages the matching
 * APK files on disk. Each method takes the PublishVersion as obj[0], builds a parameterised
 * statement and runs it on a new JdbcDAO. getSaveBasePath names the folder that both the upload
 * action and delete use, with each file named XH plus ".apk". Creator, modifier and organisation
 * come from the current action helper, not from the bean.
 */
package com.fenrito.mobile.server.system.service;

import com.fenrito.mobile.server.system.bean.PublishVersion;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.io.FileUtils;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.resources.SystemParamConfigCache;
import com.fenrito.platform.util.struts.BaseMaintService;

import java.io.File;
import java.io.IOException;
import java.sql.Types;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

/**
 * 版本维护Service
 */
public class PublishVersionService extends BaseMaintService {

	@Override
	public void insert(Object... obj) throws PlatformException {

		PublishVersion tmpPublishVersion = (PublishVersion) obj[0];
		JdbcDAO dao = new JdbcDAO();

		StringBuffer sql = new StringBuffer();

		// Assigns a UUID only if XH is still empty. The upload action sets a timestamp first, so
		// this covers other callers.
		if (StringUtils.isEmpty(tmpPublishVersion.getXh())) {
			tmpPublishVersion.setXh(UUID.randomUUID().toString());
		}

		sql.append("INSERT INTO T_EMOP_FBBBXX(XH,BBMC,BBH,BBDX,BZ,XZCS,XZDZ,CJSJ,CJR,XGSJ,XGR,ORGID) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?) ");

		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpPublishVersion.getXh());
		query.addParameter(Types.VARCHAR, tmpPublishVersion.getBbmc());
		query.addParameter(Types.VARCHAR, tmpPublishVersion.getBbh());
		query.addParameter(Types.NUMERIC, tmpPublishVersion.getBbdx());
		query.addParameter(Types.VARCHAR, tmpPublishVersion.getBz());
		query.addParameter(Types.INTEGER, tmpPublishVersion.getXzcs());
		query.addParameter(Types.VARCHAR, tmpPublishVersion.getXzdz());
		// CJSJ and XGSJ both get the current time, and CJR and XGR both get the current user's
		// name, so a new row starts out as created and modified at the same moment.
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, getActionHelper().getName());
		query.addParameter(Types.VARCHAR, getActionHelper().getOrgId());

		dao.executeSQL(query);
	}

	@Override
	public void update(Object... obj) throws PlatformException {

		PublishVersion tmpPublishVersion = (PublishVersion) obj[0];
		JdbcDAO dao = new JdbcDAO();

		StringBuffer sql = new StringBuffer();
		// Leaves CJSJ, CJR and ORGID untouched so creation data survives edits. BBDX is written as
		// the bean holds it, which is the form's value when no new file was uploaded.
		sql.append("UPDATE T_EMOP_FBBBXX SET BBMC=?,BBH=?,BBDX=?,BZ=?,XZCS=?,XZDZ=?,XGSJ=?,XGR=? ");
		sql.append("WHERE XH=?  ");

		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpPublishVersion.getBbmc());
		query.addParameter(Types.VARCHAR, tmpPublishVersion.getBbh());
		query.addParameter(Types.NUMERIC, tmpPublishVersion.getBbdx());
		query.addParameter(Types.VARCHAR, tmpPublishVersion.getBz());
		query.addParameter(Types.INTEGER, tmpPublishVersion.getXzcs());
		query.addParameter(Types.VARCHAR, tmpPublishVersion.getXzdz());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, getActionHelper().getName());
		query.addParameter(Types.VARCHAR, tmpPublishVersion.getXh());

		dao.executeSQL(query);

	}

	@Override
	public Object selected(Object... obj) throws PlatformException {

		PublishVersion tmpPublishVersion = (PublishVersion) obj[0];
		JdbcDAO dao = new JdbcDAO();

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  XH,BBMC,BBH,BBDX,BZ,XZCS,XZDZ,CJSJ,CJR,XGSJ,XGR,ORGID ");
		sql.append("FROM T_EMOP_FBBBXX ");
		sql.append("WHERE XH=? ");

		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpPublishVersion.getXh());

		// When no row matches, the bean passed in is returned unchanged instead of null.
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		if (bean != null) {
			tmpPublishVersion = BeanUtils.convertDybeanToModel(bean, PublishVersion.class);
		}

		return tmpPublishVersion;

	}

	@Override
	public void delete(Object... obj) throws PlatformException {

		PublishVersion tmpPublishVersion = (PublishVersion) obj[0];
		JdbcDAO dao = new JdbcDAO();

		// The row is deleted first, and the file removal that follows runs even if no row matched.
		QueryHelper query = new QueryHelper("DELETE FROM T_EMOP_FBBBXX WHERE XH=? ");
		query.addParameter(Types.VARCHAR, tmpPublishVersion.getXh());
		dao.executeSQL(query);

		String basePath = getSaveBasePath();
		String filePath = basePath + File.separator + tmpPublishVersion.getXh() + ".apk";
		// A path that escapes the folder or cannot be resolved is not deleted, and no error is
		// raised.
		if (isInsideFolder(basePath, filePath)) {
			FileUtils.deleteFile(filePath);
		}

	}

	private boolean isInsideFolder(String basePath, String filePath) {
		try {
			String base = new File(basePath).getCanonicalPath();
			String path = new File(filePath).getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			// Returning false makes an unresolvable path count as outside the folder.
			return false;
		}
	}

	/**
	 * 返回文件保存路径
	 * 
	 * @return
	 * @throws PlatformException
	 */
	public String getSaveBasePath() throws PlatformException {

		// The relative folder used when the property is absent.
		String apkPath = Configuration.getProperty("system.android.apkpath", "/WEB-INF/UPLOAD_FLIE/androidClientApks");

		// The path is prefixed with the system.phy.path parameter. The folder is created if
		// missing, so every call may touch the file system.
		String savePath = SystemParamConfigCache.getSystemParamer("system.phy.path") + File.separator + FileUtils.controlPath(apkPath);
		FileUtils.createNoExists(savePath);
		return savePath;

	}
}
