/*
 * Static entry point for the favorites feature. It reads table names from configuration, hands
 * storing, rendering and deleting of a favorite item to the IFavoritable processor that FavCache
 * returns for the item's type, and runs its own SQL on the folder table to create, rename, delete
 * and reorder folders. Folder rows are keyed by XH and belong to a user through YHXH. The queries
 * that check ownership take YHXH from ActionHelper.getShareId(), so they act for the current share
 * id. Reordering swaps PXH values between two folder rows on one connection.
 */
package com.fenrito.platform.favorites;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Types;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;

/**
 * 收藏管理类，对外的API类，主要提供给页面使用的几个基本方法，如果有收藏的BS扩展内容可以在这里添加
 */
public class FavoritesManager {
	/**
	 * Only static members are used, and the private constructor blocks instances.
	 */
	private FavoritesManager() {
	}

	/**
	 * Shared by reSort, changePxh, updatePxh and deleteFavDir; saveScj, getScjCount, updateScj and
	 * updateContent each create a local JdbcDAO that shadows it.
	 */
	private static JdbcDAO dao = new JdbcDAO();
	private static FavoriteBD bd = new FavoriteBD();

	/**
	 * Configuration keys that the table getters below read, with the DEFAULT_* names passed as
	 * fallbacks.
	 */
	public static String FAVTYPE_TAB = "platform.favorites.type";
	public static String FAVDIR_TAB = "platform.favorites.yhscj";
	public static String FAVS_TAB = "platform.favorites.content";
	/**
	 * Processor type used by stowContent and render when the caller gives an empty type.
	 */
	public static String FAV_DEFAULT = "标准收藏类型";
	public static String FAV_CLASS_DEFAULT = "com.fenrito.platform.favorites.StandardFavorite";
	/**
	 * XH and display name of the root folder that renderFavorites builds; StandardFavorite also
	 * files contents that have no folder under ROOT.
	 */
	public static String FAV_ROOT = "ROOT";
	public static String FAV_NAME = "添加收藏";
	private static String DEFAULT_TYPE_TABLE = "T_FAVORITES_TYPE";
	private static String DEFAULT_FAVDIR_TABLE = "T_FAVORITES_YHSCJ";
	private static String DEFAULT_CONTENT_TABLE = "T_FAVORITES_CONTENT";

	public static String getTypeTable() {
		return Configuration.getProperty(FAVTYPE_TAB, DEFAULT_TYPE_TABLE);
	}

	public static String getFavDirTable() {
		return Configuration.getProperty(FAVDIR_TAB, DEFAULT_FAVDIR_TABLE);
	}

	public static String getContentTable() {
		return Configuration.getProperty(FAVS_TAB, DEFAULT_CONTENT_TABLE);
	}

	/**
	 * Lookup goes to the FavCache singleton, and what happens for an unknown type is decided
	 * there.
	 */
	public static IFavoritable getFavProcesser(String type) {
		return FavCache.getInstance().getFavProcesser(type);
	}

	/**
	 * An empty type falls back to FAV_DEFAULT. The processor's result text is only printed, and
	 * true is returned once stow returns.
	 */
	public static boolean stowContent(String type, FavoriteContent content) {
		boolean flag = false;
		if (StringUtils.isEmpty(type)) {
			type = FAV_DEFAULT;
		}
		IFavoritable fav = getFavProcesser(type);
		String rst = fav.stow(content);
		System.out.println("收藏结果：" + rst);
		flag = true;
		return flag;
	}

	/**
	 * 渲染用户的收藏结果
	 * 
	 * @param id
	 *            用户的id编号
	 * @return 返回收藏对象
	 */
	public static TFavoritesYhscj renderFavorites(String id) {
		// A blank id returns an empty root object. Otherwise the root is tagged ROOT and the user
		// id, then FavoriteBD fills folders and then contents, each call receiving the object
		// returned by the one before.
		TFavoritesYhscj root = new TFavoritesYhscj();
		if (!StringUtils.isBlank(id)) {
			root.setXh(FAV_ROOT);
			root.setScjmc(FAV_NAME);
			root.setYhxh(id);
			root = bd.getFavoriteDirs(getFavDirTable(), root);
			root = bd.getFavorites(getContentTable(), root);
		}

		return root;
	}

	public static String render(FavoriteContent content) {
		// Null content yields an empty string.
		String rst = new String();
		if (content != null) {
			String type = content.getScjlxxh();
			type = StringUtils.isEmpty(type) ? FAV_DEFAULT : type;
			rst = getFavProcesser(type).render(content);
		}
		return rst;
	}

	/**
	 * 功能描述 ：添加收藏夹
	 * 
	 * @input ：String scjmc:收藏夹名称 String scjms:收藏夹描述
	 * @output ：boolean
	 */
	public static boolean saveScj(String scjmc, String scjms) {
		boolean flag = false;
		// The owner id comes from the current share id, not from a parameter.
		String yhxh = ActionHelper.getShareId();
		if (!StringUtils.isEmpty(scjmc)) {
			JdbcDAO dao = new JdbcDAO();
			// The new folder's PXH is the user's folder count before the insert, so with 3
			// existing folders it gets PXH 3.
			int count = getScjCount(null);
			String sql = "INSERT INTO " + getFavDirTable() + "(XH,YHXH,SCJMC,SCJMS,PXH) VALUES(?,?,?,?,?)";
			QueryHelper helper = new QueryHelper(sql);
			helper.addParameter("1", Types.VARCHAR, IDGenerator.getInstance()
					.generate());
			helper.addParameter("2", Types.VARCHAR, yhxh);
			helper.addParameter("3", Types.VARCHAR, scjmc);
			helper.addParameter("4", Types.VARCHAR, scjms);
			helper.addParameter("5", Types.INTEGER, count);
			dao.executeSQL(null, helper);
			flag = true;
		}
		return flag;
	}

	/**
	 * 功能描述 ：收藏夹排序
	 * 
	 * @input ：String scjbh:收藏夹编号 boolean isup:是否向上调
	 */
	public static void reSort(String scjbh, boolean isup) {
		// Moving up looks for the user's folders with a smaller PXH, nearest first; moving down
		// looks for larger PXH in ascending order. The first row is the neighbour to swap with, so
		// with PXH 0, 1, 2 the folder at 1 moving up picks the row at 0.
		String sql = isup ? "SELECT * FROM " + getFavDirTable() + " WHERE PXH < (SELECT PXH FROM " + getFavDirTable() + " WHERE XH = ?) AND YHXH = ? ORDER BY PXH DESC"
				: "SELECT * FROM " + getFavDirTable() + " WHERE PXH > (SELECT PXH FROM " + getFavDirTable() + " WHERE XH = ?) AND YHXH = ? ORDER BY PXH";
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, scjbh);
		helper.addParameter(Types.VARCHAR, ActionHelper.getShareId());
		List list = dao.getListValue(null, helper);
		// No neighbour means the folder is already first or last, so nothing changes.
		if (list != null && list.size() >= 1) {
			DynaBean beanDest = (DynaBean) list.get(0);
			sql = "SELECT * FROM " + getFavDirTable() + " WHERE XH = ?";
			helper = new QueryHelper(sql);
			helper.addParameter(Types.VARCHAR, scjbh);
			DynaBean beanSource = dao.getSingleRow(null, helper);
			changePxh(beanDest, beanSource);
		} else {
			return;
		}
	}

	/**
	 * The source takes the neighbour's PXH, then the neighbour takes the source's old PXH. Commit
	 * runs only when both updates changed a row; any exception rolls back and is rethrown
	 * unchecked, and the connection is closed in every case.
	 */
	private static void changePxh(DynaBean beanDest, DynaBean beanSource) {
		Connection con = null;
		boolean flag = false;
		try {
			con = dao.getConnection();
			// PXH is read through Number so any numeric type the driver returns converts to int.
			int pxh = ((Number) beanDest.get("PXH")).intValue();
			String xh = (String) beanSource.get("XH");
			flag = updatePxh(con, xh, pxh);
			if (flag) {
				xh = (String) beanDest.get("XH");
				pxh = ((Number) beanSource.get("PXH")).intValue();
				flag = updatePxh(con, xh, pxh);
				if (flag)
					con.commit();
			}
		} catch (Exception e) {
			JdbcDAO.rollback(con);
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			CloseUtils.closeConnections(con);
		}
	}

	private static boolean updatePxh(Connection con, String xh, int pxh) {
		boolean flag;
		String updateSql = "UPDATE " + getFavDirTable() + " SET PXH = ? WHERE XH = ?";
		QueryHelper updateHelper = new QueryHelper(updateSql);
		updateHelper.addParameter(Types.INTEGER, pxh);
		updateHelper.addParameter(Types.VARCHAR, xh);
		// Success means at least one row changed; an XH that matches no row gives false.
		flag = dao.executeSQL(con, updateHelper) > 0 ? true : false;
		return flag;
	}

	/**
	 * Counts the current user's folders; COUNT is read as a string and parsed through BigDecimal
	 * so any numeric column type converts to int.
	 */
	private static int getScjCount(Connection conn) {
		JdbcDAO dao = new JdbcDAO();
		String sql = "SELECT COUNT(*) COUNT FROM " + getFavDirTable() + " WHERE YHXH = ?";
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, ActionHelper.getShareId());
		return new BigDecimal(BeanUtils.getString(dao.getSingleRow(
				conn, helper), "COUNT")).intValue();
	}

	/**
	 * 删除收藏内容
	 * 
	 * @param id
	 *            收藏内容编号
	 * @return 删除结果
	 */
	public static String deleteContent(String id) {
		String rst = null;
		// An id that is empty after trimming returns null.
		if (!StringUtils.isEmpty(StringUtils.trim(id))) {
			FavoriteContent content = new FavoriteContent();
			content.setXh(id);
			// The stored row is loaded first so deletion goes to the processor of its own type
			// (SCJLXXH).
			content = bd.getContent(FavoritesManager.getContentTable(), content);
			IFavoritable fav = getFavProcesser(content.getScjlxxh());
			rst = fav.delete(content);
		}
		return rst;
	}

	/**
	 * 删除收藏夹
	 * 
	 * @param id
	 *            收藏夹编号
	 * @return 删除结果
	 */
	public static String deleteFavDir(String id) {
		String rst = "";
		if (!StringUtils.isEmpty(StringUtils.trim(id))) {
			// Deletion proceeds only if folder XH belongs to the current share id; otherwise an
			// empty string is returned and nothing is deleted.
			QueryHelper owner = new QueryHelper("SELECT XH FROM " + getFavDirTable() + " WHERE XH = ? AND YHXH = ?");
			owner.addParameter(Types.VARCHAR, id);
			owner.addParameter(Types.VARCHAR, ActionHelper.getShareId());
			List own = dao.getListValue(null, owner);
			if (own == null || own.isEmpty())
				return rst;
			TFavoritesYhscj scj = new TFavoritesYhscj();
			scj.setXh(id);
			scj.setYhxh(ActionHelper.getShareId());
			scj = bd.getFavorites(getContentTable(), scj);
			List<FavoriteContent> list = scj.getFavorites();
			// Each content item is deleted through its own type's processor, and each result is
			// appended with a newline.
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					rst += deleteContent(list.get(i).getXh())
							+ "\n";
				}
			}
			String sql = "DELETE FROM " + getFavDirTable() + " WHERE XH = ?";
			QueryHelper helper = new QueryHelper(sql);
			helper.addParameter(Types.VARCHAR, id);
			// A successful folder delete replaces the collected per-item messages with one success
			// text; if no row is deleted, the item messages are returned.
			if (dao.executeSQL(null, helper) > 0)
				rst = "删除成功";
		}
		return rst;
	}

	/**
	 * 更新收藏夹
	 * 
	 * @param xh
	 * @param scjmc
	 * @param scjms
	 * @return
	 */
	public static boolean updateScj(String xh, String scjmc, String scjms) {
		boolean flag = false;
		if (!StringUtils.isEmpty(xh)) {
			JdbcDAO dao = new JdbcDAO();
			// YHXH in the WHERE clause limits the update to the current user's folder; the result
			// depends only on xh being non-empty, not on rows updated.
			String sql = "UPDATE " + getFavDirTable() + " SET SCJMC = ?, SCJMS = ? WHERE XH = ? AND YHXH = ? ";
			QueryHelper helper = new QueryHelper(sql);
			helper.addParameter(Types.VARCHAR, scjmc);
			helper.addParameter(Types.VARCHAR, scjms);
			helper.addParameter(Types.VARCHAR, xh);
			helper.addParameter(Types.VARCHAR, ActionHelper.getShareId());
			dao.executeSQL(null, helper);
			flag = true;
		}
		return flag;
	}

	/**
	 * 更新收藏内容
	 * 
	 * @param content
	 * @return
	 */
	public static boolean updateContent(FavoriteContent content) {
		boolean flag = false;
		// Content must carry XH; folder, title, link and LX are overwritten from it, and true is
		// returned once executeSQL returns.
		if (!StringUtils.isEmpty(content.getXh())) {
			JdbcDAO dao = new JdbcDAO();
			String sql = "UPDATE T_FAVORITES_CONTENT SET SCJXH = ?, BT = ?, NRLJ = ? ,LX = ? WHERE XH = ? ";
			QueryHelper helper = new QueryHelper(sql);
			helper.addParameter(Types.VARCHAR, content.getScjxh());
			helper.addParameter(Types.VARCHAR, content.getBt());
			helper.addParameter(Types.VARCHAR, content.getNrlj());
			helper.addParameter(Types.VARCHAR, content.getLx());
			helper.addParameter(Types.VARCHAR, content.getXh());
			dao.executeSQL(null, helper);
			flag = true;
		}
		return flag;
	}
}
