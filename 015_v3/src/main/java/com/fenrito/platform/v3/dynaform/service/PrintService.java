/*
 * Manages print templates: it reads a template's file path and name from T_XTGL_DTBD_DYMBB and
 * inserts bookmark rows into T_XTGL_DTBD_DYMBZB. It also removes a template together with its
 * file, its rows and the references to it in T_XTGL_DTBD_BDCZDY. Most operations come in pairs:
 * the short form uses the shared dao field with a null Connection, and the long form takes the
 * caller's JdbcDAO and Connection so several steps can run on one connection. Deletion must remove
 * the file before the DYMBB row, because the file path is built from that row.
 */
package com.fenrito.platform.v3.dynaform.service;

import com.fenrito.platform.v3.dts.Entity;
import com.fenrito.platform.v3.dynaform.form.DynaFormFactory;
import com.fenrito.platform.v3.dynaform.form.FormColumn;
import com.fenrito.platform.v3.dynaform.util.Constants;
import com.fenrito.platform.v3.print.entity.BookmarkType;
import com.fenrito.platform.v3.print.service.PrintUtil;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.FormBeanDAO;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.helper.IDGenerator;
import com.fenrito.platform.v3.util.helper.QueryHelper;

import java.io.File;
import java.sql.Connection;
import java.sql.Types;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

public class PrintService {

	/**
	 * Shared by every overload that takes no JdbcDAO argument.
	 */
	JdbcDAO dao = new JdbcDAO();
	/**
	 * @param xh
	 * @param formId
	 */
	public void setBookmark(String xh, String formId) {
		if (StringUtils.isNotEmpty(xh)) {
		}
	}
	
	public void saveDymbzb(String mbxh, String sqmc, String bzd){
		FormBeanDAO formDao = new FormBeanDAO();
		Entity entity = new Entity();
		// Each bookmark row gets a freshly generated XH; MBXH ties it to its template and is the
		// column delDymbzbInfo deletes by.
		entity.put("XH", IDGenerator.getInstance().generate());
		entity.put("MBXH", mbxh);
		entity.put("SQMC", sqmc);
		entity.put("BZD", bzd);
		// SQGS is always BookmarkType.TEXT here; no argument changes it.
		entity.put("SQGS", BookmarkType.TEXT);
		formDao.save((Connection) null, "T_XTGL_DTBD_DYMBZB", (Map) entity);
	}
	
	public List<FormColumn> getFormColumn(String formId) {
		return DynaFormFactory.getInstance().getForm(formId).getTable().getColumns();
	}

	/**
	 * 获取模板路径
	 * @param xh
	 * @return
	 */
	public String getModelPath(String xh) {
		return getModelPath(dao, null, xh);
	}

	/**
	 * 获取模板路径
	 * @param jdbcDao
	 * @param conn
	 * @param xh
	 * @return
	 */
	public String getModelPath(JdbcDAO jdbcDao, Connection conn, String xh) {
		PrintUtil util = new PrintUtil();
		String sql = "SELECT HZM FROM T_XTGL_DTBD_DYMBB WHERE XH=?";
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, xh);
		DynaBean bean = jdbcDao.getSingleRow(conn, helper);
		if(bean != null) {
			// The path is web root + template directory + template XH + HZM; for XH "A1" and HZM
			// ".doc" it ends in /print/dynaform/WordModel/A1.doc.
			return util.getWebRoot()+Constants.PRINT_TEMPLATE_DIR + xh + bean.get("HZM");
		}
		// No matching row gives an empty string, not null.
		return "";
	}
	

	/**
	 * 获取模板名称
	 * @return
	 */
	public String getModelName(String xh) {
		return getModelName(dao, null, xh);
	}

	/**
	 * 获取模板名称
	 * @param jdbcDao
	 * @param conn
	 * @param xh
	 * @return
	 */
	public String getModelName(JdbcDAO jdbcDao, Connection conn, String xh) {
		String sql = "SELECT MC FROM T_XTGL_DTBD_DYMBB WHERE XH=?";
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, xh);
		DynaBean bean = jdbcDao.getSingleRow(conn, helper);
		if(bean != null) {
			return bean.get("MC").toString();
		}
		return "";
	}

	/**
	 * 删除打印模板相关
	 * @param xh
	 */
	public void delDymb(String xh) {
		// The file goes first: getModelPath reads the DYMBB row, so deleting that row earlier
		// would leave the path empty and the file on disk.
		delDymbFile(xh);
		delDymbbInfo(xh);
		delDymbzbInfo(xh);
	}

	/**
	 * 删除打印模板相关（事务相关）
	 * @param jdbcDao
	 * @param conn
	 * @param xh
	 */
	public void delDymb(JdbcDAO jdbcDao, Connection conn, String xh) {
		delDymbFile(jdbcDao, conn, xh);
		delDymbbInfo(jdbcDao, conn, xh);
		delDymbzbInfo(jdbcDao, conn, xh);
	}

	/**
	 * 删除模板路径中的模板文件
	 * @param xh
	 */
	public void delDymbFile(String xh) {
		File file = new File(getModelPath(xh));
		if(file.exists()) {
			// The boolean result of delete is ignored, so a file that cannot be removed does not
			// stop the row deletions that follow.
			file.delete();
		}
	}

	/**
	 * 删除模板路径中的模板文件（事务相关）
	 * @param conn
	 * @param xh
	 */
	public void delDymbFile(JdbcDAO jdbcDao, Connection conn, String xh) {
		File file = new File(getModelPath(jdbcDao, conn, xh));
		if(file.exists()) {
			file.delete();
		}
	}

	/**
	 * 从T_XTGL_DTBD_DYMBB表中删除数据
	 * @param xh
	 */
	public void delDymbbInfo(String xh) {
		delDymbbInfo(dao, null, xh);
	}

	/**
	 * 从T_XTGL_DTBD_DYMBB表中删除数据（事务相关）
	 * @param conn
	 * @param xh
	 */
	public void delDymbbInfo(JdbcDAO jdbcDao, Connection conn, String xh) {
		String sql = "DELETE FROM T_XTGL_DTBD_DYMBB WHERE XH=?";
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, xh);
		jdbcDao.executeSQL(conn, helper);
		
		// Once the template row is gone, rows in T_XTGL_DTBD_BDCZDY whose DYMBXH points to it are
		// kept but have that column set to NULL.
		sql = "UPDATE T_XTGL_DTBD_BDCZDY SET DYMBXH=NULL WHERE DYMBXH=?";
		// The helper is reused, so the old parameter must be cleared first; otherwise the UPDATE
		// would carry two bound values for one placeholder.
		helper.clearParameters();
		helper.setHql(sql);
		helper.addParameter(Types.VARCHAR, xh);
		jdbcDao.executeSQL(conn, helper);
	}

	/**
	 * 从 T_XTGL_DTBD_DYMBZB表中删除数据
	 * @param xh
	 */
	public void delDymbzbInfo(String xh) {
		delDymbzbInfo(dao, null, xh);
	}

	/**
	 * 从 T_XTGL_DTBD_DYMBZB表中删除数据（事务相关）
	 * @param conn
	 * @param xh
	 */
	public void delDymbzbInfo(JdbcDAO jdbcDao, Connection conn, String xh) {
		String sql = "DELETE FROM T_XTGL_DTBD_DYMBZB WHERE MBXH=?";
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, xh);
		jdbcDao.executeSQL(conn, helper);
	}

}
