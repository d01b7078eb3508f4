/*
 * Registers Word .doc print templates in the database and keeps their bookmark and column rows in
 * step with the files. saveDymb reads a file with Apache POI, inserts one T_XTGL_PRINT_MBB row
 * named after the file, then one T_XTGL_PRINT_SQB row per bookmark. updateDymb reconciles the
 * bookmark rows of a template with a new file, and updateBzd does the same for the
 * T_XTGL_PRINT_BZD rows under one bookmark row. Rows link as MBB.XH = SQB.MBXH and SQB.XH =
 * BZD.SQXH. Each method creates its own DAO and no state is shared; only delSqb runs its
 * statements on one connection with a manual commit, deleting BZD rows before SQB rows.
 */
package com.fenrito.platform.print.service;

import com.fenrito.platform.print.entity.BookmarkType;
import com.fenrito.platform.print.entity.PrintType;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.QueryHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.Bookmark;
import org.apache.poi.hwpf.usermodel.Bookmarks;

/**
 * 系统默认的打印保存模板服务类
 * 
 */
public class PrintService {
	
	
	/**
	 * 判断数据库中存取的模板名称
	 * @param key
	 * @param mbmc
	 * @return
	 */
	public boolean isExist(String key, String mbmc) {
		// The key is concatenated into the SQL as a column name, so it must pass isSqlName; an
		// empty key, or one with any other character, returns false without querying.
		if (!isSqlName(key)) {
			return false;
		}
		JdbcDAO jdbcDAO = new JdbcDAO();
		// Any matching row is enough: getSingleRow gives a non-null bean as soon as one template
		// carries this name.
		QueryHelper queryHelper = new QueryHelper("SELECT DISTINCT MBMC FROM T_XTGL_PRINT_MBB WHERE "+key+"=?");
		queryHelper.addParameter(Types.VARCHAR, mbmc);
		DynaBean db = jdbcDAO.getSingleRow(null, queryHelper);
		if (db != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the SQLYJ column of the row whose idKey column equals xhValue, or "" when a name
	 * fails isSqlName or no row matches.
	 */
	public String getSqlyj(String tableName,String idKey, String xhValue) {
		if (!isSqlName(tableName) || !isSqlName(idKey)) {
			return "";
		}
		JdbcDAO jdbcDAO = new JdbcDAO();
		QueryHelper queryHelper = new QueryHelper("SELECT SQLYJ FROM "+tableName+" WHERE "+idKey+"=?");
		queryHelper.addParameter(Types.VARCHAR, xhValue);
		DynaBean db = jdbcDAO.getSingleRow(null, queryHelper);
		if (db != null) {
			return BeanUtils.getString(db, "SQLYJ");
		}
		return "";
	}
	
	/**
	 * Same lookup as getSqlyj but returns the whole row, or null when a name fails isSqlName or no
	 * row matches.
	 */
	public DynaBean getInfo(String tableName,String idKey, String xhValue) {
		if (!isSqlName(tableName) || !isSqlName(idKey)) {
			return null;
		}
		JdbcDAO jdbcDAO = new JdbcDAO();
		QueryHelper queryHelper = new QueryHelper("SELECT * FROM "+tableName+" WHERE "+idKey+"=?");
		queryHelper.addParameter(Types.VARCHAR, xhValue);
		DynaBean db = jdbcDAO.getSingleRow(null, queryHelper);
		if (db != null) {
			return db;
		}
		return null;
	}
	
	/**
	 * Distinct (SQMC, SQGS) pairs of every non-TABLE bookmark of template MBBH; because the WHERE
	 * tests an SQB column, MBB rows with no bookmark fall out of the LEFT JOIN. An empty result
	 * comes back as null, not an empty list.
	 */
	public List<DynaBean> getSqzd(String mbbh) {
		JdbcDAO jdbcDAO = new JdbcDAO();
		String hql="SELECT DISTINCT SQB.SQMC,SQB.SQGS FROM T_XTGL_PRINT_MBB MBB  LEFT JOIN T_XTGL_PRINT_SQB SQB ON MBB.XH=SQB.MBXH  "
				+ "WHERE MBB.MBBH=? AND SQB.SQGS <> 'TABLE'";
		QueryHelper queryHelper = new QueryHelper(hql);
		queryHelper.addParameter(Types.VARCHAR,mbbh);
		List<DynaBean> listValue = jdbcDAO.getListValue(null, queryHelper);
		if(listValue!=null&&listValue.size()>0){
			return listValue;
		}
		return null;
	}
	
	/**
	 * Complement of getSqzd: only TABLE bookmarks, with their XH so the caller can load their
	 * columns through getBzd. Null when none match.
	 */
	public List<DynaBean> getBgzd(String mbbh) {
		JdbcDAO jdbcDAO = new JdbcDAO();
		String sqgs ="TABLE";
		String hql="SELECT SQB.SQMC,SQB.XH,SQB.SQLYJ FROM T_XTGL_PRINT_MBB MBB  LEFT JOIN T_XTGL_PRINT_SQB SQB ON MBB.XH=SQB.MBXH  "
				+ "WHERE MBB.MBBH=? AND SQB.SQGS='"+sqgs+"'";
		QueryHelper queryHelper = new QueryHelper(hql);
		queryHelper.addParameter(Types.VARCHAR,mbbh);
		List<DynaBean> listValue = jdbcDAO.getListValue(null, queryHelper);
		if(listValue!=null&&listValue.size()>0){
			return listValue;
		}
		return null;
	}
	
	/**
	 * Column rows of one bookmark row in PXH order; null when there are none.
	 */
	public List<DynaBean> getBzd(String sqxh) {
		JdbcDAO jdbcDAO = new JdbcDAO();
		String hql="SELECT BTMC,BTZDMC FROM T_XTGL_PRINT_BZD WHERE SQXH=? ORDER BY PXH ASC";
		QueryHelper queryHelper = new QueryHelper(hql);
		queryHelper.addParameter(Types.VARCHAR,sqxh);
		List<DynaBean> listValue = jdbcDAO.getListValue(null, queryHelper);
		if(listValue!=null&&listValue.size()>0){
			return listValue;
		}
		return null;
	}
	
	/**
	 * 保存系统默认的打印模板
	 * @param path
	 * @return
	 */
	public String saveDymb(String path) {
		// Stays null when path is empty or the name is already taken, so a null return means
		// nothing was saved.
		String mbxh = null;
		if (StringUtils.isNotEmpty(path)) {
			// The stored name is the text after the last '/', e.g. "/tpl/report.doc" gives
			// "report.doc"; a path with no '/' is used whole.
			if (!this.isExist("MBMC",path.substring(path.lastIndexOf("/")+1))) {//如果名称不存在 则保存
				mbxh = this.saveMbb(path.substring(path.lastIndexOf("/")+1));
				if(StringUtils.isNotEmpty(mbxh)){
					InputStream input = null;
					try {
						input = new FileInputStream(new File(path));
						HWPFDocument doc = new HWPFDocument(input);
						Bookmarks bookmarks = doc.getBookmarks();
						// Every bookmark becomes a TEXT row; names are not checked for duplicates
						// here.
						for (int i = 0; i < bookmarks.getBookmarksCount() ; i++) {
							Bookmark bak = bookmarks.getBookmark(i);
							this.saveSqb(mbxh, bak.getName());
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Cleanup runs child first: delSqb removes the bookmark rows and their
						// column rows, then delMbb removes the template row, and the error is
						// rethrown wrapped.
						this.delSqb(mbxh);
						this.delMbb(mbxh);
						throw new RuntimeException(e);
					} finally {
						try {
							if (input != null) {
								input.close();
								input = null;
							}
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				}
			}
		}
		return mbxh;
	}
	
	/**
	 * 覆盖保存系统默认的打印模板
	 * @param mbxh
	 * @param file
	 */
	public void updateDymb(String mbxh ,File file) {
				// Leaves the MBB row as it is and only reconciles bookmark rows with the bookmarks
				// in the file.
				InputStream input = null;
				try {
					input = new FileInputStream(file);
					HWPFDocument doc = new HWPFDocument(input);
					Bookmarks bookmarks = doc.getBookmarks();
					// Stale rows are removed before new names are inserted; rows whose names
					// survive are kept, so their SQGS and column rows stay intact.
					this.delOtherSq(mbxh, bookmarks);
					for (int i = 0; i < bookmarks.getBookmarksCount() ; i++) {
						Bookmark bak = bookmarks.getBookmark(i);
						if(!this.isExistSq(mbxh,bak.getName())){
							this.saveSqb(mbxh, bak.getName());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw new RuntimeException(e);
				} finally {
					try {
						if (input != null) {
							input.close();
							input = null;
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
	}
	
	/**
	 * 更新标题栏信息
	 * @param sqxh
	 * @param pros
	 */
	public void updateBzd(String sqxh, DynaProperty[] pros) {
		// Column rows whose BTZDMC is not among the property names are deleted first; then each
		// missing name is inserted with BTMC and BTZDMC both set to the property name.
		this.delOtherBzd(sqxh,pros);
		for (int n= 0; n < pros.length; n++) {
			DynaProperty pro = pros[n];
			if (!this.isExistBzd(sqxh,pro.getName())) {
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("XH", IDGenerator.getInstance().generate());
				map.put("SQXH", sqxh);
				map.put("BTZDMC", pro.getName());
				map.put("BTMC", pro.getName());
				// The maximum is queried again for every insert, so new rows append in order: with
				// an existing maximum of 3, two new names get 4 and 5.
				map.put("PXH", this.getMaxPxh(sqxh)+1);
				this.saveBzd(map);
			}
		}
	}
	
	/**
	 * Compares every stored SQMC against every bookmark name and calls delSqb for each stored name
	 * the file no longer has; each such delete commits on its own.
	 */
	public void delOtherSq(String mbxh, Bookmarks bookmarks) {
		JdbcDAO jdbcDAO = new JdbcDAO();
		QueryHelper queryHelper = new QueryHelper("SELECT SQMC FROM T_XTGL_PRINT_SQB WHERE MBXH=?");
		queryHelper.addParameter(Types.VARCHAR, mbxh);
		List<DynaBean> list = jdbcDAO.getListValue(null, queryHelper);
		if (list!=null&&list.size()>0) {
			for (DynaBean db : list) {
				boolean isExist = false;
				for (int i = 0; i < bookmarks.getBookmarksCount() ; i++) {
					Bookmark bak = bookmarks.getBookmark(i);
					if (bak.getName().equals(BeanUtils.getString(db, "SQMC"))) {
						isExist = true;
						break;
					}
				}
				if(!isExist){
					this.delSqb(mbxh,BeanUtils.getString(db, "SQMC"));
				}
			}
		}
	}
	
	/**
	 * Same reconciliation as delOtherSq for column rows, deleting each missing BTZDMC through
	 * delBzd with a null connection.
	 */
	public void delOtherBzd(String sqxh, DynaProperty[] pros) {
		JdbcDAO jdbcDAO = new JdbcDAO();
		QueryHelper queryHelper = new QueryHelper("SELECT BTZDMC FROM T_XTGL_PRINT_BZD WHERE SQXH=?");
		queryHelper.addParameter(Types.VARCHAR, sqxh);
		List<DynaBean> list = jdbcDAO.getListValue(null, queryHelper);
		if (list!=null&&list.size()>0) {
			for (DynaBean db : list) {
				boolean isExist = false;
				for (int i = 0; i < pros.length ; i++) {
					DynaProperty pro = pros[i];
					if (pro.getName().equals(BeanUtils.getString(db, "BTZDMC"))) {
						isExist = true;
						break;
					}
				}
				if(!isExist){
					this.delBzd(null,sqxh,BeanUtils.getString(db, "BTZDMC"));
				}
			}
		}
	}
	
	/**
	 * 保存模板表数据
	 * @param path
	 * @return
	 */
	public String saveMbb(String path) {
		// The argument is the file name, not a full path; SCMC and SCML both get the name before
		// the last '.', e.g. "report.doc" gives "report". A name without '.' makes substring throw
		// StringIndexOutOfBoundsException.
		FormBeanDAO formBeanDAO = new FormBeanDAO();
		String xh = IDGenerator.getInstance().generate();
		Map<String,String> map = new HashMap<String,String>();
		map.put("XH", xh);
		map.put("MBMC", path);
		map.put("SCMC", path.substring(0,path.lastIndexOf(".")));
		map.put("SCML", path.substring(0,path.lastIndexOf(".")));
		map.put("SCGS", PrintType.DOC.toString().toLowerCase());
		formBeanDAO.save(null, "T_XTGL_PRINT_MBB", map);
		return xh;
	}
	
	/**
	 * 保存书签表数据
	 * @param mbxh
	 * @param sqmc
	 */
	public void saveSqb(String mbxh, String sqmc) {
		FormBeanDAO formBeanDAO = new FormBeanDAO();
		Map<String,String> map = new HashMap<String,String>();
		map.put("XH", IDGenerator.getInstance().generate());
		map.put("MBXH", mbxh);
		map.put("SQMC", sqmc);
		// New bookmarks always start as TEXT, so getBgzd finds only rows later changed to TABLE.
		map.put("SQGS", BookmarkType.TEXT.toString());
		formBeanDAO.save(null, "T_XTGL_PRINT_SQB", map);
	}
	
	/**
	 * 保存标题栏表数据
	 * @param map
	 */
	public void saveBzd(Map<String,Object> map) {
		FormBeanDAO formBeanDAO = new FormBeanDAO();
		formBeanDAO.save(null, "T_XTGL_PRINT_BZD", map);
	}
	
	/**
	 * 删除默认模板
	 * @param xh
	 */
	public void delMbb(String xh) {
		JdbcDAO jdbcDAO = new JdbcDAO();
		QueryHelper queryHelper = new QueryHelper("DELETE FROM T_XTGL_PRINT_MBB WHERE XH=?");
		queryHelper.addParameter(Types.VARCHAR, xh);
		jdbcDAO.executeSQL(queryHelper);
	}
	
	/**
	 * A null name widens both the select and the delete to every bookmark of the template.
	 */
	public void delSqb(String mbxh) {
		this.delSqb(mbxh,null);
	}
	
	/**
	 * 删除默认模板的书签
	 * @param mbxh
	 * @param sqmc
	 */
	public void delSqb(String mbxh, String sqmc) {
		JdbcDAO jdbcDAO = new JdbcDAO();
		Connection conn = jdbcDAO.getConnection();
		// With auto-commit off, the column deletes and the bookmark delete commit together or roll
		// back together.
		try {
			conn.setAutoCommit(false);
			QueryHelper queryHelper = new QueryHelper();
			String getSql = "SELECT XH FROM T_XTGL_PRINT_SQB WHERE MBXH=?";
			if(sqmc!=null){
				getSql += " AND SQMC=?";
			}
			queryHelper.clearParameters();
			queryHelper.setHql(getSql);
			queryHelper.addParameter(Types.VARCHAR, mbxh);
			if(sqmc!=null){
				queryHelper.addParameter(Types.VARCHAR, sqmc);
			}
			List<DynaBean> list = jdbcDAO.getListValue(conn, queryHelper);
			if(list!=null&&list.size()>0){
				for (DynaBean db : list) {
					// Column rows of each matched bookmark are deleted on the same connection
					// before the bookmark rows themselves.
					if(this.isExistBzd(BeanUtils.getString(db, "XH"))){
						this.delBzd(conn, BeanUtils.getString(db, "XH"), null);
					}
				}
			}
			String delSql = "DELETE FROM T_XTGL_PRINT_SQB WHERE MBXH=?";
			if(sqmc!=null){
				delSql += " AND SQMC=?";
			}
			queryHelper.clearParameters();
			queryHelper.setHql(delSql);
			queryHelper.addParameter(Types.VARCHAR, mbxh);
			if(sqmc!=null){
				queryHelper.addParameter(Types.VARCHAR, sqmc);
			}
			jdbcDAO.executeSQL(conn, queryHelper);
			conn.commit();
		} catch (Exception e) {
			// Undo both delete steps, then rethrow wrapped; the finally block closes the
			// connection either way.
			JdbcDAO.rollback(conn);
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			CloseUtils.close(conn);
		} 
	}
	
	/**
	 * 删除标题栏
	 * @param conn
	 * @param sqxh
	 * @param btzdmc
	 */
	public void delBzd(Connection conn,String sqxh, String btzdmc) {
		// A null btzdmc removes every column row of the bookmark row sqxh.
		JdbcDAO jdbcDAO = new JdbcDAO();
		String delSql = "DELETE FROM T_XTGL_PRINT_BZD WHERE SQXH=?";
		if(btzdmc!=null){
			delSql += " AND BTZDMC=?";
		}
		QueryHelper queryHelper = new QueryHelper(delSql);
		queryHelper.addParameter(Types.VARCHAR, sqxh);
		if(btzdmc!=null){
			queryHelper.addParameter(Types.VARCHAR, btzdmc);
		}
		jdbcDAO.executeSQL(conn, queryHelper);
	}
	
	/**
	 * True when template mbxh already has a bookmark row named sqmc; updateDymb uses it to skip
	 * names already stored.
	 */
	public boolean isExistSq(String mbxh, String sqmc) {
		JdbcDAO jdbcDAO = new JdbcDAO();
		QueryHelper queryHelper = new QueryHelper("SELECT XH FROM T_XTGL_PRINT_SQB WHERE SQMC=? AND MBXH=?");
		queryHelper.addParameter(Types.VARCHAR, sqmc);
		queryHelper.addParameter(Types.VARCHAR, mbxh);
		DynaBean db = jdbcDAO.getSingleRow(null, queryHelper);
		if (db != null) {
			return true;
		}
		return false;
	}
	
	public boolean isExistBzd(String sqxh) {
		return this.isExistBzd(sqxh,null);
	}
	
	public boolean isExistBzd(String sqxh, String btzdmc) {
		JdbcDAO jdbcDAO = new JdbcDAO();
		String hql="SELECT XH FROM T_XTGL_PRINT_BZD WHERE SQXH=?";
		if(btzdmc!=null){
			hql += " AND BTZDMC=?";
		}
		QueryHelper queryHelper = new QueryHelper(hql);
		queryHelper.addParameter(Types.VARCHAR, sqxh);
		if(btzdmc!=null){
			queryHelper.addParameter(Types.VARCHAR, btzdmc);
		}
		DynaBean db = jdbcDAO.getSingleRow(null, queryHelper);
		if (db != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns 0 only when no row comes back; MAX yields a single row even when nothing matches, so
	 * that case depends on what getIntValue does with a null MXH.
	 */
	public int getMaxPxh(String sqxh) {
		JdbcDAO jdbcDAO = new JdbcDAO();
		QueryHelper queryHelper = new QueryHelper("SELECT MAX(PXH) MXH FROM T_XTGL_PRINT_BZD WHERE SQXH=?");
		queryHelper.addParameter(Types.VARCHAR, sqxh);
		DynaBean db = jdbcDAO.getSingleRow(null, queryHelper);
		if (db != null) {
			return BeanUtils.getIntValue(db, "MXH");
		}
		return 0;
	}
	
	/**
	 * True when MBBH is already used by any template.
	 */
	public boolean valMbbh(String mbbh) {
		return this.valMbbh(mbbh,null);
	}
	
	/**
	 * Accepts only letters, digits, '_', '$', '#' and '.', the dot allowing qualified names such
	 * as "S.T"; Character.isLetterOrDigit also admits non-ASCII letters.
	 */
	private static boolean isSqlName(String name) {
		if (StringUtils.isEmpty(name)) {
			return false;
		}
		for (char c : name.toCharArray()) {
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#' && c != '.') {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * With xh given, that row is excluded, so a template being edited does not collide with its
	 * own MBBH.
	 */
	public boolean valMbbh(String mbbh, String xh) {
		JdbcDAO jdbcDAO = new JdbcDAO();
		String hql = "SELECT MBBH MBH FROM T_XTGL_PRINT_MBB WHERE MBBH=?";
		if(StringUtils.isNotEmpty(xh)){
			hql += " AND XH <> ?";
		}
		QueryHelper queryHelper = new QueryHelper(hql);
		queryHelper.addParameter(Types.VARCHAR, mbbh);
		if(StringUtils.isNotEmpty(xh)){
			queryHelper.addParameter(Types.VARCHAR, xh);
		}
		DynaBean db = jdbcDAO.getSingleRow(null, queryHelper);
		if (db != null) {
			return true;
		}
		return false;
	}
	
}
