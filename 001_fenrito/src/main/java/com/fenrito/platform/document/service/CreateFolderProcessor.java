/*
 * Fills in a document folder's storage data around the generic form save, show and update steps.
 * After a folder row is inserted, it computes a dated storage path and an ancestor path from the
 * parent folder, writes them with the uploader and time back onto the row, and creates the
 * directory on disk. It then stores a permission row built from request parameters, registers the
 * folder with the authority factory and logs a history entry. After an update it inserts or
 * updates that permission row and reloads the folder's authority data. Before display it exposes
 * the permission row to the view.
 */
package com.fenrito.platform.document.service;

import com.fenrito.platform.document.DocumentAuthorityFactory;
import com.fenrito.platform.document.DocumentFactory;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.helper.UniqueIDGenerator;
import com.fenrito.platform.util.io.FileUtils;
import com.fenrito.platform.util.struts.DefaultProcesser;

import java.io.File;
import java.sql.Connection;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class CreateFolderProcessor extends DefaultProcesser {

	public CreateFolderProcessor() {
	}

	@Override
	public void afterInsert(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response, Connection connection) {
		DynaBean db = (DynaBean) form;
		String xh = BeanUtils.getString(db, "XH");
		String wjjmc = BeanUtils.getString(db, "WJJMC");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1; no part is zero-padded, so the third month
		// and ninth day give "3" and "9".
		int month = calendar.get(Calendar.MONTH)+1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Relative storage path: year, month, day and XH joined with the platform separator. It is
		// used both for the WJJLJ column and for the directory created below.
		String xdlj = year + java.io.File.separator + month + java.io.File.separator + day + java.io.File.separator + xh;
		String sjwjjxh = BeanUtils.getString(db, "SJWJJXH");
		FormBeanDAO baseDAO = new FormBeanDAO();
		Map<String,Object> objMap = new HashMap<String,Object>();
		// The ancestor path defaults to the folder's own XH, which is what a top-level folder (no
		// SJWJJXH) or one whose parent row is not found keeps.
		String xwjjlj = xh;
		if(!StringUtils.isEmpty(sjwjjxh)){
			objMap.put("XH", sjwjjxh);
			DynaBean dbWdzxWjj = baseDAO.select(connection, "T_XTGL_WDZX_WJJ",objMap);
			if(dbWdzxWjj!=null){
				// Appends this folder to the parent's stored ancestor path, so a parent with
				// GXXWJJLJ "p1/p2" and a folder XH "c" give "p1/p2/c", joined with the platform
				// separator.
				String gxxljxh = BeanUtils.getString(dbWdzxWjj, "GXXWJJLJ");
				xwjjlj = gxxljxh + java.io.File.separator + xh;
			}
		}
		// A fresh map is needed because the lookup map holds the parent's XH under the same key.
		objMap = new HashMap<String,Object>();
		objMap.put("XH",xh);
		objMap.put("WJJLJ", xdlj);
		objMap.put("SCR", ActionHelper.getShareId());
		objMap.put("SCSJ", new Date());
		objMap.put("GXXWJJLJ", xwjjlj);
		// The insert has already run, so this second write completes the row identified by XH with
		// the derived paths, uploader id and time, all on the caller's connection.
		baseDAO.update(connection, "T_XTGL_WDZX_WJJ",objMap);
		// Creates the directory for the relative path below the configured default document root.
		FileUtils.createNoExists(DocumentFactory.getInstance().getDefaultDocumentPath() + "/" + xdlj);
		//创建文件夹权限
		this.insertTXtglWdzxWjjqx(xh, request, connection);
		// Registers the new folder with the authority factory after its permission row has been
		// written on this connection.
		DocumentAuthorityFactory.getInstance().onCreate(connection, "folder", xh);
		
		//文件夹排序
		IDGenerator idg = IDGenerator.getInstance();
		// Generates the next value of the organisation-scoped folder sort sequence.
		idg.generate(ActionHelper.getShareOrgId(), "文件夹排序号", true);
		// Records the creation in the folder history, with the folder name given as both subject
		// and new value.
		DocumentFactory.getInstance().getDocumentManager().saveHistoryOperation(null, "1", xh, wjjmc, "创建目录", "", wjjmc);
	}

	@Override
	public void afterUpdate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response, Connection connection) {
		DynaBean db = (DynaBean) form;
		String xh = BeanUtils.getString(db, "XH");
		// The lookup is by folder XH. An existing permission row is updated through its own XH;
		// otherwise a new one is created, so a folder without a permission row gains one on its
		// next save.
		DynaBean wjjqxDb = this.selectTXtglWdzxWjjqx(xh);
		if(wjjqxDb !=null){
			String wjjqxXh = BeanUtils.getProperty(wjjqxDb, "XH");
			this.updateTXtglWdzxWjjqx(wjjqxXh,request,connection);
		}else{
			this.insertTXtglWdzxWjjqx(xh,request, connection);
		}
		// Reloads the folder's authority data after the permission write, then lets the base class
		// finish its own update handling.
		DocumentAuthorityFactory.getInstance().reloadFolder(connection, xh);
		super.afterUpdate(mapping, form, request, response, connection);
	}

	@Override
	public boolean beforeShow(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String xh = request.getParameter("XH");
		// The row is null when the folder has no permissions yet; the view reads it under the
		// attribute name wjjqxBean.
		DynaBean wjjqxDb = this.selectTXtglWdzxWjjqx(xh);
		request.setAttribute("wjjqxBean", wjjqxDb);
		return super.beforeShow(mapping, form, request, response);
	}
	/**
	 * 插入文件夹权限数据
	 * @param wjjxh 文件夹序号
	 * @param request http servlet request
	 * @param connection java sql Connection
	 */
	public void insertTXtglWdzxWjjqx(String wjjxh, HttpServletRequest request, Connection connection){
		// Each permission column takes the request parameter of the same lower-case name, and an
		// absent parameter becomes null. The row gets a new unique XH, and creator and modifier
		// are both the current share name.
		FormBeanDAO baseDAO = new FormBeanDAO();
		Map<String,Object> objMap = new HashMap<String,Object>();
		objMap.put("XH", UniqueIDGenerator.getInstance().generate());
		objMap.put("WJJXH", wjjxh);
		objMap.put("SYYHCJ", request.getParameter("syyhcj"));
		objMap.put("SYYHSZ", request.getParameter("syyhsz"));
		objMap.put("SYYHCK", request.getParameter("syyhck"));
		objMap.put("SYYHXZ", request.getParameter("syyhxz"));
		objMap.put("SYYHXD", request.getParameter("syyhxd"));
		objMap.put("SYYHSC", request.getParameter("syyhsc"));
		objMap.put("SYYHYD", request.getParameter("syyhyd"));
		objMap.put("SYYHECFQ", request.getParameter("syyhecfq"));
		objMap.put("CJ", request.getParameter("cj"));
		objMap.put("SZ", request.getParameter("sz"));
		objMap.put("CK", request.getParameter("ck"));
		objMap.put("XZ", request.getParameter("xz"));
		objMap.put("XD", request.getParameter("xd"));
		objMap.put("SC", request.getParameter("sc"));
		objMap.put("YD", request.getParameter("yd"));
		objMap.put("ECFQ", request.getParameter("ecfq"));
		objMap.put("SJQX", request.getParameter("sjqx"));
		objMap.put("CJSJ", new Date());
		objMap.put("XGSJ", new Date());
		objMap.put("CJR", ActionHelper.getShareName());
		objMap.put("XGR", ActionHelper.getShareName());
		objMap.put("ORGID", ActionHelper.getShareOrgId());
		baseDAO.insert(connection, "T_XTGL_WDZX_WJJQX", objMap);
	}
	/**
	 * 更新文件夹权限数据
	 * @param wjjqxXh 文件夹权限的序号
	 * @param request http servlet request
	 * @param connection java sql Connection
	 */
	public void updateTXtglWdzxWjjqx(String wjjqxXh, HttpServletRequest request, Connection connection){
		FormBeanDAO baseDAO = new FormBeanDAO();
		// Writes the same permission columns as the insert plus modifier and time; the map leaves
		// out WJJXH, creator, creation time and ORGID.
		Map<String,Object> objMap = new HashMap<String,Object>();
		objMap.put("XH", wjjqxXh);
		objMap.put("SYYHCJ", request.getParameter("syyhcj"));
		objMap.put("SYYHSZ", request.getParameter("syyhsz"));
		objMap.put("SYYHCK", request.getParameter("syyhck"));
		objMap.put("SYYHXZ", request.getParameter("syyhxz"));
		objMap.put("SYYHXD", request.getParameter("syyhxd"));
		objMap.put("SYYHSC", request.getParameter("syyhsc"));
		objMap.put("SYYHYD", request.getParameter("syyhyd"));
		objMap.put("SYYHECFQ", request.getParameter("syyhecfq"));
		objMap.put("CJ", request.getParameter("cj"));
		objMap.put("SZ", request.getParameter("sz"));
		objMap.put("CK", request.getParameter("ck"));
		objMap.put("XZ", request.getParameter("xz"));
		objMap.put("XD", request.getParameter("xd"));
		objMap.put("SC", request.getParameter("sc"));
		objMap.put("YD", request.getParameter("yd"));
		objMap.put("ECFQ", request.getParameter("ecfq"));	
		objMap.put("SJQX", request.getParameter("sjqx"));
		objMap.put("XGSJ", new Date());
		objMap.put("XGR", ActionHelper.getShareName());
		baseDAO.update(connection, "T_XTGL_WDZX_WJJQX", objMap);	
	}
	/**
	 * 通过文件夹序号获取文件夹权限
	 * @param wjjxh 文件夹序号
	 * @return DynaBean
	 */
	public DynaBean selectTXtglWdzxWjjqx(String wjjxh){
		JdbcDAO jdbcDAO = new JdbcDAO();
		// Passes null rather than a connection, so when called from afterUpdate this lookup does
		// not go through the caller's connection.
		QueryHelper helper = new QueryHelper("SELECT * FROM T_XTGL_WDZX_WJJQX WHERE WJJXH = ?");
		helper.addParameter(Integer.valueOf(Types.VARCHAR), wjjxh);
		return jdbcDAO.getSingleRow(null,helper);
	}
}
