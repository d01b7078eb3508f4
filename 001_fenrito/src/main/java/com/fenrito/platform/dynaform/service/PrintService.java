/*
 * Reads a Word template file whose location comes from the T_XTGL_DTBD_DYMBB master row, matches
 * each bookmark in it against the columns of a form, and stores one T_XTGL_DTBD_DYMBZB row per
 * bookmark. The template path is built from the web root, a fixed folder, the template key and the
 * HZM column, so path lookup, bookmark loading and file deletion all depend on the master row.
 * Deletion removes the file, the master row (clearing DYMBXH references to it) and the bookmark
 * rows. Each one-argument method passes the instance dao and a null connection to its
 * three-argument overload, which uses the caller's dao and connection.
 */
package com.fenrito.platform.dynaform.service;

import com.fenrito.platform.dts.Entity;
import com.fenrito.platform.dynaform.form.FormColumn;
import com.fenrito.platform.dynaform.form.FormFactory;
import com.fenrito.platform.print.entity.BookmarkType;
import com.fenrito.platform.print.service.PrintUtil;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.QueryHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Types;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.Bookmark;
import org.apache.poi.hwpf.usermodel.Bookmarks;

public class PrintService {
	/**
	 * Used only by the one-argument overloads, always with a null connection.
	 */
	JdbcDAO dao = new JdbcDAO();
	/**
	 * 向动态模板子表中插入数据
	 * @param mbxh 模板序号
	 * @param formId 表单id
	 */
	public void setBookmark(String mbxh,String formId){
		// An empty or null template key makes the call do nothing, with no rows written.
		if (StringUtils.isNotEmpty(mbxh)) {
			try {
				Bookmarks bookmarks = getBookmarks(mbxh);
				List<FormColumn> columns = getFormColumn(formId);
				// Each bookmark produces exactly one saved row: the first matching column wins,
				// and an unmatched bookmark is still saved with a null standard field.
				for (int i = 0; i < bookmarks.getBookmarksCount(); i++) {
					boolean flag = false;
					Bookmark bookmark = bookmarks.getBookmark(i);
					for (FormColumn formColumn : columns) {
						String bookmarkName = bookmark.getName();
						// On an exact name match, BZD holds the column name and title joined by a
						// space. For example, column XM with title Name gives "XM Name".
						if (bookmarkName.equals(formColumn.getName())) {
							saveDymbzb(mbxh,bookmarkName,formColumn.getName()+" "+formColumn.getTitle());
							flag = true;
							break;
						}else {
							// 模板中的字段名称可能带 _下标 保存时只保存其字段名(如：XM_3表示XM)
							if(bookmarkName.contains("_")){
								// Only the text before the last underscore is compared, so
								// bookmark XM_3 matches column XM and A_B_2 matches A_B. The full
								// bookmark name, such as XM_3, is still stored as SQMC.
								if(bookmarkName.substring(0,bookmarkName.lastIndexOf("_")).equals(formColumn.getName())){
									saveDymbzb(mbxh,bookmarkName,formColumn.getName()+" "+formColumn.getTitle());
									flag = true;
									break;
								}
							}
						}
					}
					// The flag stays false only when no column matched by exact name or by
					// underscore prefix.
					if (!flag) {
						saveDymbzb(mbxh,bookmark.getName(), null);
					}
				}
				
			} catch (Exception e) {
				// Any failure, including one from a save, is rethrown unchecked, and rows already
				// saved for earlier bookmarks are not removed here.
				throw new RuntimeException(e);
			}
		}
	}
	/**
	 * 动态模板子表保存方法
	 * @param mbxh 模板序号
	 * @param sqmc 书签名称
	 * @param bzd 标准字段
	 */
	public void saveDymbzb(String mbxh,String sqmc, String bzd) {
		// Each call inserts one new row with a freshly generated XH. SQGS is always TEXT, and the
		// null connection leaves connection handling to the DAO.
		FormBeanDAO formBeanDAO = new FormBeanDAO();
		Entity entity = new Entity();
		entity.put("XH", IDGenerator.getInstance().generate());
		entity.put("MBXH", mbxh);
		entity.put("SQMC", sqmc);
		entity.put("BZD", bzd);
		entity.put("SQGS", BookmarkType.TEXT);
		formBeanDAO.save((Connection)null, "T_XTGL_DTBD_DYMBZB", (Map)entity);
	}

	/**
	 * 加载并返回模板下所有书签
	 * @param mbxh 模板序号
	 * @return 模板下所有书签
	 */
	public Bookmarks getBookmarks(String mbxh){
		InputStream in = null;
		try {
			in = new FileInputStream(this.getModelPath(mbxh));  
			HWPFDocument srcDoc = new HWPFDocument(in); 
			return srcDoc.getBookmarks();
		} catch (Exception e) {
			// Any failure to open or parse the file is only printed, and the method then returns
			// null.
			e.printStackTrace();
		} finally{
			// The stream is closed on both success and failure.
			if(in!=null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	/**
	 * 获取所有标准字段
	 * @param formId 表单id
	 * @return 标准字段
	 */
	public List<FormColumn> getFormColumn(String formId){
		// Returns the column list of the form's table, which setBookmark matches against bookmark
		// names.
		return FormFactory.getInstance().getForm(formId, true).getTable().getColumns();
	}
	/**
	 * 获取模板路径 外层未使用事务
	 * @param mbxh 模板序号
	 * @return 模板路径
	 */
	public String getModelPath(String mbxh){
		return getModelPath(dao,null,mbxh);
	}
	/**
	 * 获取模板路径
	 * @param mbxh 模板序号
	 * @return 模板路径
	 */
	public String getModelPath(JdbcDAO dao,Connection conn,String mbxh){
		// HZM is appended straight after the key with no separator. For example, key abc and HZM
		// ".doc" give webRoot + "/print/dynaform/WordModel/abc.doc".
		PrintUtil printUtil = new PrintUtil();
		String sql = "SELECT HZM FROM T_XTGL_DTBD_DYMBB WHERE XH=?";
		QueryHelper queryHelper = new QueryHelper(sql);
		queryHelper.addParameter(Types.VARCHAR, mbxh);
		DynaBean db = dao.getSingleRow(conn,queryHelper);
		if(db!=null)
			return printUtil.getWebRoot() + "/print/dynaform/WordModel/" + mbxh + db.get("HZM");
		// No master row gives an empty string rather than null.
		return "";
	}
	/**
	 * 获取模板名称
	 * @param mbxh 模板序号
	 * @return 模板名称
	 */
	public String getModelName(String mbxh){
		return getModelName(dao,null,mbxh);
	}
	/**
	 * 获取模板名称
	 * @param mbxh 模板序号
	 * @return 模板名称
	 */
	public String getModelName(JdbcDAO dao,Connection conn,String mbxh){
		String sql = "SELECT MC FROM T_XTGL_DTBD_DYMBB WHERE XH=?";
		QueryHelper queryHelper = new QueryHelper(sql);
		queryHelper.addParameter(Types.VARCHAR, mbxh);
		DynaBean db = dao.getSingleRow(conn, queryHelper);
		if(db!=null)
			return db.get("MC").toString();
		return "";
	}
	
	/********************************************
	 * 删除 模板文件 模板主表数据 模板书签表数据 外层未使用事务
	 *******************************************/
	/**
	 * 删除模板
	 * @param mbxh 模板序号
	 */
	public void delDymb(String mbxh){
		// 删除磁盘 的模板文件
		delDymbFile(mbxh);
		// 删除 模板主表数据
		delDymbbInfo(mbxh);
		// 删除 模板书签表数据
		delDymbzbInfo(mbxh);
	}
	/**
	 * 删除模板
	 * @param mbxh 模板序号
	 */
	public void delDymb(JdbcDAO dao,Connection conn,String mbxh){
		// 删除磁盘 的模板文件
		delDymbFile(dao,conn,mbxh);
		// 删除 模板主表数据
		delDymbbInfo(dao,conn,mbxh);
		// 删除 模板书签表数据
		delDymbzbInfo(dao,conn,mbxh);
	}
	/**
	 * 删除模板文件 外层未使用事务
	 * @param mbxh 模板序号
	 */
	public void delDymbFile(String mbxh){
		// Must run before delDymbbInfo, because the path is read from the master row. Once that
		// row is gone, the path is empty and the file would stay on disk.
		File fe = new File(this.getModelPath(mbxh));  
		if(fe.exists()){  
			fe.delete();  
		}  
	}
	/**
	 * 删除模板文件
	 * @param mbxh 模板序号
	 */
	public void delDymbFile(JdbcDAO dao,Connection conn,String mbxh){
		// The path is looked up through the caller's dao and connection, so it can see a master
		// row that is still uncommitted on that connection.
		File fe = new File(this.getModelPath(dao,conn,mbxh));  
		if(fe.exists()){  
			fe.delete();  
		}  
	}
	
	/**
	 * 删除 模板主表数据 外层未使用事务
	 */
	public void delDymbbInfo(String mbxh){
		delDymbbInfo(dao,null,mbxh);
	}
	/**
	 * 删除 模板主表数据
	 */
	public void delDymbbInfo(JdbcDAO dao,Connection conn,String mbxh){
		String sql = "DELETE FROM T_XTGL_DTBD_DYMBB WHERE XH=?";
		QueryHelper queryHelper = new QueryHelper(sql);
		queryHelper.addParameter(Types.VARCHAR, mbxh);
		// After the master row is deleted, every form configuration pointing at this template has
		// its DYMBXH set to null.
		dao.executeSQL(conn, queryHelper);
		// 删除动态模板后 如果有业务-表单配置的动态模板时 需要将动态模板置空
		sql = "UPDATE T_XTGL_DTBD_BDCZDY SET DYMBXH=NULL WHERE DYMBXH=?";
		// The same helper is reused, so the old parameter must be cleared; otherwise the update
		// would carry two bound values.
		queryHelper.clearParameters();
		queryHelper.setHql(sql);
		queryHelper.addParameter(Types.VARCHAR, mbxh);
		dao.executeSQL(conn, queryHelper);
	}
	
	/**
	 * 删除 模板书签表数据 外层未使用事务
	 */
	public void delDymbzbInfo(String mbxh){
		delDymbzbInfo(dao,null,mbxh);
	}
	/**
	 * 删除 模板书签表数据
	 */
	public void delDymbzbInfo(JdbcDAO dao,Connection conn,String mbxh){
		// Removes every bookmark row for the template, matched on MBXH rather than on the row's
		// own XH.
		String sql = "DELETE FROM T_XTGL_DTBD_DYMBZB WHERE MBXH=?";
		QueryHelper queryHelper = new QueryHelper(sql);
		queryHelper.addParameter(Types.VARCHAR, mbxh);
		dao.executeSQL(conn, queryHelper);
	}
}
