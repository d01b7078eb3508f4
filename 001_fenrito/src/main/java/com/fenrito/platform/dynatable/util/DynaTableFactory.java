/*
 * Loads dynamic table definitions from the database, builds each DynaTable with its query view and
 * fields, and caches them in one shared instance keyed by XH. reload(String) runs three queries in
 * a fixed order: view fields grouped by DXXH, then table rows joined to their view definitions,
 * then table fields attached to tables already put in the cache. The order matters because views
 * take their field groups from the first pass and table fields can only attach to tables the
 * second pass stored. getDynaTable loads on a cache miss, and both it and reload(String)
 * synchronize on the instance.
 */
package com.fenrito.platform.dynatable.util;

import com.fenrito.platform.dynaquery.entity.AlignType;
import com.fenrito.platform.dynaquery.entity.DataType;
import com.fenrito.platform.dynaquery.entity.DynaQueryField;
import com.fenrito.platform.dynaquery.entity.DynaQueryView;
import com.fenrito.platform.dynaquery.render.DynaQueryRenderFactory;
import com.fenrito.platform.dynatable.entity.DynaTable;
import com.fenrito.platform.dynatable.entity.TableField;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * 动态表格加载工厂类
 * 
 */
public class DynaTableFactory {

	/**
	 * Cache of built tables keyed by XH. Only reload(String) writes it, and the synchronized
	 * methods guard all access.
	 */
	private Map<String, DynaTable> tablesMap = new HashMap<String, DynaTable>();

	/**
	 * Created eagerly when the class initializes, and the constructor does a full load. A load
	 * failure therefore surfaces during class initialization as an ExceptionInInitializerError.
	 */
	private static final DynaTableFactory INSTANCE = new DynaTableFactory();

	public static DynaTableFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Private so the only instance is INSTANCE; a null id makes reload clear and rebuild every
	 * table.
	 */
	private DynaTableFactory() {
		this.reload();
	}

	/**
	 * 根据动态查询定义唯一标识获取动态表格
	 * 
	 * @param id
	 * @return 动态表格
	 */
	public synchronized DynaTable getDynaTable(String id) {
		// When an id has no row in the database, reload leaves no key, so every later call for
		// that id queries again and returns null.
		if (!tablesMap.containsKey(id)) {
			this.reload(id);
		}

		return tablesMap.get(id);
	}

	/**
	 * Passing null selects the full rebuild branch in every query below.
	 */
	public void reload() {
		this.reload(null);
	}

	/**
	 * 重新加载动态查询数据信息并缓存
	 * 
	 * @param id
	 */
	public synchronized void reload(String id) {
		try {
			// A single id evicts only its own entry, so other cached tables stay valid while that
			// one is rebuilt.
			if (id != null) {
				tablesMap.remove(id);
			} else {
				tablesMap.clear();
			}

			// 转义单引号，防止拼接进SQL字面量时被注入
			String quotedId = id == null ? null : id.replace("'", "''");

			JdbcDAO dao = new JdbcDAO();
			QueryHelper query = new QueryHelper();

			// 加载定义的动态查询域
			String condition = "";

			if (id != null) {
				// The correlated EXISTS keeps only field rows of the view that the requested
				// table's DY row points to.
				condition = "WHERE EXISTS(SELECT 1 FROM T_ADMIN_XTGL_DTBGDY DY WHERE T_ADMIN_XTGL_CXDXZD.DXXH = DY.DXXH AND DY.XH = '"
						+ quotedId + "')";
			}

			query.setHql("SELECT ZDXH,DXXH,ZDMC,ZDBT,ZDMS,SJLX,PXH,SJCD,JQD,XSCD,XRQ,XRQCS,KZCD,DQFS,CJR,CJSJ,XGR,XGSJ,CSSYS FROM T_ADMIN_XTGL_CXDXZD "
					+ condition + " ORDER BY PXH");
			// Rows arrive ordered by PXH, so each per-view list below is filled in PXH order.
			List<DynaBean> list2 = dao.getListValue(null, query);
			query.clearParameters();

			// With no view field rows, table definitions are still loaded, with views that have
			// no fields.
			if (list2 == null)
				list2 = new ArrayList<DynaBean>();

			// Two parallel indexes per DXXH: an ordered list and a lookup by ZDXH. A repeated ZDXH
			// appears twice in the list but only its last row stays in the map.
			Map<String, List<DynaQueryField>> fieldsListMap = new HashMap<String, List<DynaQueryField>>();
			Map<String, Map<String, DynaQueryField>> fieldsMapMap = new HashMap<String, Map<String, DynaQueryField>>();

			for (DynaBean bean : list2) {
				String dxxh = (String) bean.get("DXXH");
				String zdxh = (String) bean.get("ZDXH");
				DynaQueryField dynaQueryField = renderDynaQueryField(bean);

				// The first row seen for a view creates both containers; later rows for that view
				// append to them.
				if (!fieldsListMap.containsKey(dxxh)) {
					List<DynaQueryField> fieldsList = new ArrayList<DynaQueryField>();
					fieldsList.add(dynaQueryField);
					fieldsListMap.put(dxxh, fieldsList);

					Map<String, DynaQueryField> fieldsMap = new HashMap<String, DynaQueryField>();
					fieldsMap.put(zdxh, dynaQueryField);
					fieldsMapMap.put(dxxh, fieldsMap);
				} else {
					List<DynaQueryField> fieldsList = fieldsListMap.get(dxxh);
					fieldsList.add(dynaQueryField);

					Map<String, DynaQueryField> fieldsMap = fieldsMapMap.get(dxxh);
					fieldsMap.put(zdxh, dynaQueryField);
				}
			}

			// With a null id, condition is still the empty string from the first query, so every
			// table row is loaded.
			if (id != null) {
				condition = " WHERE DY.XH = '" + quotedId + "' ";
			}

			// View columns get a DX prefix so they don't clash with the DY.* names that
			// renderDynaTable reads, such as BT, MS, PXH and SFYX.
			StringBuffer sql = new StringBuffer(
					"SELECT DY.*,DX.BSTMC AS DXMC,DX.JNDI,DX.BT AS DXBT,DX.MS AS DXMS,DX.LX AS DXLX,DX.SFYX AS DXSFYX,DX.PXH AS DXPXH,DX.CXYJ AS DXCXYJ,")
					.append("DX.CJR AS DXCJR,DX.CJSJ AS DXCJSJ,DX.XGR AS DXXGR,DX.XGSJ AS DXXGSJ FROM T_ADMIN_XTGL_DTBGDY DY JOIN T_ADMIN_XTGL_DTCXDX DX ON DY.DXXH = DX.XH ")
					.append(condition);

			// 加载定义的动态表格
			query.setHql(sql.toString());
			List<DynaBean> list = dao.getListValue(null, query);
			query.clearParameters();

			// With no table rows, the method returns before the field query, leaving the cache
			// cleared or with the id removed.
			if (list == null || list.size() < 1)
				return;

			for (DynaBean bean : list) {
				String xh = (String) bean.get("XH");
				DynaTable dynaTable = this.renderDynaTable(bean);
				DynaQueryView view = this.renderDynaQueryView(bean);
				String viewId = view.getId();
				// A view with no field rows gets null for both its list and its map, because get
				// on the grouping maps returns null.
				view.setFieldsList(fieldsListMap.get(viewId));
				view.setFieldsMap(fieldsMapMap.get(viewId));
				dynaTable.setView(view);
				// Keyed by XH, so a later row with the same XH replaces an earlier one.
				tablesMap.put(xh, dynaTable);
			}

			if (id != null) {
				// In this query the filter is on the table-field row's DYXH rather than on DY.XH.
				condition = " WHERE CXZD.DYXH = '" + quotedId + "' ";
			}

			// Ordering by CXZD.PXH means addField receives each table's fields in that order.
			sql = new StringBuffer("SELECT CXZD.*,DXZD.DXXH,DXZD.ZDMC,DXZD.ZDBT AS DXZDBT,DXZD.ZDMS,DXZD.SJLX,DXZD.SJCD,DXZD.JQD,DXZD.XSCD,DXZD.XSCD,DXZD.KZCD,DXZD.CSSYS AS DXCSSYS ").append(
					" FROM T_ADMIN_XTGL_BGZD CXZD JOIN T_ADMIN_XTGL_CXDXZD DXZD ON CXZD.ZDXH = DXZD.ZDXH ")
					.append(condition).append(" ORDER BY CXZD.PXH ");
			// 加载对应查询域的表格字段
			query.setHql(sql.toString());
			List<DynaBean> cxzdList = dao.getListValue(null, query);
			query.clearParameters();

			if (cxzdList != null && cxzdList.size() > 0) {
				for (DynaBean bean : cxzdList) {
					TableField field = this.renderTableField(bean);
					String dynaTableId = field.getDynaTableId();
					// A DYXH with no loaded table leaves dynaTable null, and that row is skipped.
					DynaTable dynaTable = tablesMap.get(dynaTableId);
					if (dynaTable == null)
						continue;
					field.setDynaTable(dynaTable);
					dynaTable.addField(field);
				}
			}
		} catch (Exception f) {
			// By this point the cache may already be cleared or only partly rebuilt, so a failed
			// reload can leave tables missing until the next load.
			f.printStackTrace();
			throw new PlatformException("加载动态查询信息时发生异常：" + f.getMessage(), f);
		}
	}

	/**
	 * Maps a DY row to a DynaTable. Flags count as true only for the string "1", so null or any
	 * other value gives false.
	 */
	private DynaTable renderDynaTable(DynaBean bean) {
		String id = (String) bean.get("XH");
		String title = (String) bean.get("BT");
		String designer = (String) bean.get("SJR");
		java.util.Date designtime = BeanUtils.getDateValue(bean, "SJSJ");
		String description = (String) bean.get("MS");
		int order = BeanUtils.getIntValue(bean, "PXH");
		boolean valid = "1".equals((String) bean.get("SFYX"));
		String cjr = (String) bean.get("CJR");
		java.util.Date cjsj = (java.util.Date) bean.get("CJSJ");
		String xgr = (String) bean.get("XGR");
		java.util.Date xgsj = (java.util.Date) bean.get("XGSJ");

		String headerScript = BeanUtils.getString(bean, "KSJB");
		String footerScript = BeanUtils.getString(bean, "JSJB");
		String whereSql = BeanUtils.getString(bean, "CXTJ");
		String customButton = BeanUtils.getString(bean, "ZDYAN");
		String defaultValue = BeanUtils.getString(bean, "MRZ");
		String titleStyle = BeanUtils.getString(bean, "BTYS");
		// An empty or missing BTYS defaults the title style to "1".
		if (titleStyle == null || "".equals(titleStyle)) {
			titleStyle = "1";
		}
		String addLine = BeanUtils.getString(bean, "FJH");
		String titleLayout = BeanUtils.getString(bean, "BTBJ");
		boolean buttonToLink = "1".equals(BeanUtils.getString(bean, "ANZHCLJ"));
		String scriptId = BeanUtils.getString(bean, "JBBH");

		DynaTable table = new DynaTable();
		table.setId(id);
		table.setTitle(title);
		table.setDesigner(designer);
		table.setDesigntime(designtime);
		table.setDescription(description);
		table.setOrder(order);
		table.setValid(valid);
		table.setCjr(cjr);
		table.setCjsj(cjsj);
		table.setXgr(xgr);
		table.setXgsj(xgsj);
		table.setHeaderScript(headerScript);
		table.setFooterScript(footerScript);
		table.setWhereSql(whereSql);
		table.setCustomButton(customButton);
		table.setDefaultValue(defaultValue);
		table.setTitleStyle(titleStyle);
		table.setAddLine(addLine);
		table.setTitleLayout(titleLayout);
		table.setButtonToLink(buttonToLink);
		table.setScriptId(scriptId);
		return table;
	}

	/**
	 * 将数据集转为SQL视图，即动态查询
	 * 
	 * @param bean
	 * @return
	 */
	private DynaQueryView renderDynaQueryView(DynaBean bean) {
		// The view id comes from the table row's DXXH and is the key used to look up that view's
		// field groups.
		String id = (String) bean.get("DXXH");
		String viewmc = (String) bean.get("DXMC");
		String sql = (String) bean.get("DXCXYJ");
		String jndi = (String) bean.get("JNDI");
		String title = (String) bean.get("DXBT");
		String description = (String) bean.get("DXMS");
		String type = (String) bean.get("DXLX");
		boolean valid = "1".equals((String) bean.get("DXSFYX"));
		int order = BeanUtils.getIntValue(bean, "DXPXH");
		String cjr = (String) bean.get("DXCJR");
		java.util.Date cjsj = (java.util.Date) bean.get("DXCJSJ");
		String xgr = (String) bean.get("DXXGR");
		java.util.Date xgsj = (java.util.Date) bean.get("DXXGSJ");

		DynaQueryView view = new DynaQueryView();
		view.setId(id);
		view.setView(viewmc);
		view.setSql(sql);
		view.setJndi(jndi);
		view.setTitle(title);
		view.setDescription(description);
		view.setType(type);
		view.setValid(valid);
		view.setOrder(order);
		view.setCjr(cjr);
		view.setCjsj(cjsj);
		view.setXgr(xgr);
		view.setXgsj(xgsj);

		return view;
	}

	/**
	 * 将数据集转为查询域字段
	 * 
	 * @param bean
	 * @return
	 */
	private DynaQueryField renderDynaQueryField(DynaBean bean) {
		// Builds a view field from a CXDXZD row, keeping the raw SJLX and DQFS strings alongside
		// the parsed enums.
		DynaQueryField f = new DynaQueryField(BeanUtils.getString(bean, "ZDXH"));
		f.setViewId(BeanUtils.getString(bean, "DXXH"));
		f.setField(BeanUtils.getString(bean, "ZDMC"));
		f.setTitle(BeanUtils.getString(bean, "ZDBT"));
		f.setDescription(BeanUtils.getString(bean, "ZDMS"));
		f.setStrType(BeanUtils.getString(bean, "SJLX"));

		// A null or unknown SJLX makes valueOf throw, and the exception is swallowed, so the type
		// stays unset while strType still holds the raw text.
		try {
			f.setType(DataType.valueOf(f.getStrType()));
		} catch (Exception n) {
		}

		f.setOrder(BeanUtils.getIntValue(bean, "PXH"));
		f.setLength(BeanUtils.getIntValue(bean, "SJCD"));
		f.setRenderId(BeanUtils.getString(bean, "XRQ"));
		// The renderer object is resolved here from the renderer id, once per load rather than per
		// use.
		f.setRender(DynaQueryRenderFactory.getInstance().find(f.getRenderId()));
		f.setRenderParameter(BeanUtils.getString(bean, "XRQCS"));
		f.setSnapshotLimit(BeanUtils.getIntValue(bean, "KZCD"));

		f.setStrAlign(BeanUtils.getString(bean, "DQFS"));

		try {
			// Same handling as the type: an unrecognized DQFS leaves align unset without failing
			// the whole load.
			f.setAlign(AlignType.valueOf(f.getStrAlign()));
		} catch (Exception m) {
		}

		f.setPrecision(BeanUtils.getIntValue(bean, "JQD"));
		f.setScale(BeanUtils.getIntValue(bean, "XSCD"));
		f.setStyle(BeanUtils.getString(bean, "CSSYS"));
		f.setCjr(BeanUtils.getString(bean, "CJR"));
		f.setCjsj(BeanUtils.getDateValue(bean, "CJSJ"));
		f.setXgr(BeanUtils.getString(bean, "XGR"));
		f.setXgsj(BeanUtils.getDateValue(bean, "XGSJ"));
		return f;
	}

	/**
	 * 将数据集转为表格字段
	 * 
	 * @param bean
	 * @return
	 */
	private TableField renderTableField(DynaBean bean) {
		// Builds a table field from a BGZD row joined to its view field, so ZDMC, SJLX and similar
		// columns come from the view-field side of the join.
		TableField f = new TableField();
		f.setId(BeanUtils.getString(bean, "XH"));
		f.setDynaTableId(BeanUtils.getString(bean, "DYXH"));
		f.setViewId(BeanUtils.getString(bean, "DXXH"));
		f.setField(BeanUtils.getString(bean, "ZDMC"));
		String title = BeanUtils.getString(bean, "ZDBT");
		// The table field's own title wins. For example, if ZDBT is empty and DXZDBT is "Name",
		// the title becomes "Name".
		if (title == null || "".equals(title)) {
			title = BeanUtils.getString(bean, "DXZDBT");
		}
		f.setTitle(title);
		f.setDescription(BeanUtils.getString(bean, "ZDMS"));
		f.setStrType(BeanUtils.getString(bean, "SJLX"));
		f.setSnapshotLimit(BeanUtils.getIntValue(bean, "KZCD"));

		// An invalid SJLX is ignored here in the same way as in renderDynaQueryField.
		try {
			f.setType(DataType.valueOf(f.getStrType()));
		} catch (Exception n) {
		}

		f.setOrder(BeanUtils.getIntValue(bean, "PXH"));
		f.setLength(BeanUtils.getIntValue(bean, "SJCD"));
		f.setRenderId(BeanUtils.getString(bean, "XRQ"));
		f.setRender(DynaQueryRenderFactory.getInstance().find(f.getRenderId()));
		f.setRenderParameter(BeanUtils.getString(bean, "XRQCS"));
		f.setStrAlign(BeanUtils.getString(bean, "DQFS"));

		try {
			f.setAlign(AlignType.valueOf(f.getStrAlign()));
		} catch (Exception m) {
		}

		f.setPrecision(BeanUtils.getIntValue(bean, "JQD"));
		f.setScale(BeanUtils.getIntValue(bean, "XSCD"));
		String style = BeanUtils.getString(bean, "CSSYS");
		// A null style becomes an empty string, unlike renderDynaQueryField, which passes null
		// through.
		if (style == null) {
			style = "";
		}
		f.setStyle(style);
		f.setCjr(BeanUtils.getString(bean, "CJR"));
		f.setCjsj(BeanUtils.getDateValue(bean, "CJSJ"));
		f.setXgr(BeanUtils.getString(bean, "XGR"));
		f.setXgsj(BeanUtils.getDateValue(bean, "XGSJ"));
		// Hidden and full-line are true only when SFYC or SFZJZH is "1"; null means false.
		boolean hide = "1".equals(BeanUtils.getString(bean, "SFYC"));
		f.setHide(hide);
		boolean fullLine = "1".equals(BeanUtils.getString(bean, "SFZJZH"));
		f.setFullLine(fullLine);
		return f;
	}
}
