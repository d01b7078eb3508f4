/*
 * Loads dynamic query definitions from database tables into an in-memory map keyed by query id,
 * and serves them from that map. A reload runs four SQL reads in a fixed order: view field rows,
 * grouped by data object id; query rows joined with their data object, each built into a DynaQuery
 * whose view receives its field group; custom display fields; then query conditions. The last two
 * steps look up the owning query in the map, so the query rows must be loaded first. Each render
 * method maps one DynaBean row onto an entity, with defaults for missing or unparseable columns.
 */
package com.fenrito.platform.dynaquery.util;

import com.fenrito.platform.dynaform.component.ComponentFactory;
import com.fenrito.platform.dynaform.component.IDynaformComponent;
import com.fenrito.platform.dynaquery.entity.AlignType;
import com.fenrito.platform.dynaquery.entity.DataType;
import com.fenrito.platform.dynaquery.entity.DynaQuery;
import com.fenrito.platform.dynaquery.entity.DynaQueryField;
import com.fenrito.platform.dynaquery.entity.DynaQueryView;
import com.fenrito.platform.dynaquery.entity.QueryConditionField;
import com.fenrito.platform.dynaquery.entity.QueryField;
import com.fenrito.platform.dynaquery.entity.ShowType;
import com.fenrito.platform.dynaquery.render.DynaQueryRenderFactory;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * 
 * 动态查询工厂
 */
public class DynaQueryFactory { 

	/**
	 * Query id (the XH column) to fully assembled DynaQuery. It is read and written inside the
	 * synchronized getDynaQuery and reload methods.
	 */
	private Map<String,DynaQuery> querysMap = new HashMap<String,DynaQuery>();
	
	/**
	 * Set only after the first full reload made through getInstance succeeds.
	 */
	private static volatile boolean load = false;
	
	/**
	 * The instance is built eagerly but stays empty until getInstance first triggers a full
	 * reload.
	 */
	private static final DynaQueryFactory INSTANCE = new DynaQueryFactory();
	/**
	 * 获得动态查询工厂的唯一实例
	 * @return 动态查询工厂
	 */
	public static DynaQueryFactory getInstance() {
		// If reload throws here, the flag stays false, so the next getInstance call tries the full
		// load again.
		if (!load) {
			INSTANCE.reload();
			load = true;
		}
		return INSTANCE;
	}
	/**
	 * 私有构造方法
	 */
	private DynaQueryFactory() {

	}
	
	/**
	 * 根据动态查询的id获得动态查询对象
	 * @param id 动态查询的id
	 * @return 动态查询
	 */
	public synchronized DynaQuery getDynaQuery(String id) {
		// A miss reloads just this id from the database. If the id has no rows, the map still
		// lacks it and null is returned, and each later call for that id queries the database
		// again.
		if (!querysMap.containsKey(id)) {
			reload(id);
		}
		return querysMap.get(id);
	}


	/**
	 * 重新加载与动态查询有关的数据表
	 */
	public void reload() {
		// A null id selects the full-reload branch: the map is cleared and every table is read
		// without a filter.
		reload(null);
	}
	/**
	 * 重新加载与动态查询有关的数据表（指定加载某一笔动态查询信息）
	 * @param id 动态查询的id
	 */
	@SuppressWarnings("unchecked")
	public synchronized void reload(String id) {

		// The old entry, or the whole map, is dropped before querying, so the steps below rebuild
		// it from scratch.
		try {
			if (id != null) {
				querysMap.remove(id);
			} else {
				querysMap.clear();
			}
			JdbcDAO dao = new JdbcDAO();
			QueryHelper query = new QueryHelper();
			String condition = "";
			// 转义单引号，避免拼接进SQL的id破坏语句
			String sqlId = id == null ? null : id.replace("'", "''");
			if (id != null) {
				// Limits the field rows to the data object used by the requested query. For id Q1,
				// only fields whose DXXH equals the DXXH of the definition row with XH='Q1' are
				// read. With a null id the condition stays empty.
				condition = "WHERE EXISTS(SELECT 1 FROM T_ADMIN_XTGL_DTCXDY DY WHERE T_ADMIN_XTGL_CXDXZD.DXXH = DY.DXXH AND DY.XH = '"
					+ sqlId + "')";
			}
			
			//******加载动态查询对象字段********/
			query.setHql("SELECT ZDXH,DXXH,ZDMC,ZDBT,ZDMS,SJLX,PXH,SJCD,JQD,XSCD,XRQ,XRQCS,KZCD,DQFS,CJR,CJSJ,XGR,XGSJ,CSSYS FROM T_ADMIN_XTGL_CXDXZD "+condition+" ORDER BY PXH");
			List<DynaBean> list2 = dao.getListValue(null, query);
			// Clears the helper so it can be reused for the next statement.
			query.clearParameters();
			// *********加载动态查询对象字段end[1]********/
			
			if (list2 == null || list2.size() < 1)
				return; // 如果没有动态查询对象，直接返回
			String DXXH = null; // 动态查询对象编号
			String ZDXH = null; // 动态查询字段编号
			DynaBean dynaBean = null;
			DynaQueryField dynaQueryField = null;
			// Two indexes per data object id hold the same DynaQueryField objects: a list kept in
			// PXH order from the SQL, and a map by field id ZDXH.
			Map<String, List<DynaQueryField>> fieldsListMap = new HashMap<String, List<DynaQueryField>>();
			Map<String, Map<String, DynaQueryField>> fieldsMapMap = new HashMap<String, Map<String, DynaQueryField>>();
			for (Iterator it2 = list2.iterator(); it2.hasNext();) {
				dynaBean = (DynaBean) it2.next();
				
				DXXH = (String) dynaBean.get("DXXH");
				ZDXH = (String) dynaBean.get("ZDXH");
				dynaQueryField = this.renderDynaQueryField(dynaBean);
				// The first row seen for a data object creates both its list and its map. Later
				// rows append to the list, and a repeated ZDXH overwrites the earlier map entry.
				if (!fieldsListMap.containsKey(DXXH)) {
					List<DynaQueryField> fieldsList = new ArrayList<DynaQueryField>();
					fieldsList.add(dynaQueryField);
					fieldsListMap.put(DXXH, fieldsList);
					Map<String, DynaQueryField> fieldsMap = new HashMap<String, DynaQueryField>();
					fieldsMap.put(ZDXH, dynaQueryField);
					fieldsMapMap.put(DXXH, fieldsMap);
				} else {
					List<DynaQueryField> fieldsList = fieldsListMap.get(DXXH);
					fieldsList.add(dynaQueryField);
					Map<String, DynaQueryField> fieldsMap = fieldsMapMap.get(DXXH);
					fieldsMap.put(ZDXH, dynaQueryField);
				}
			}

			DynaQuery dynaQuery = null;
			DynaQueryView view = null;
			
			//*******加载动态查询对象和数据对象******/
			if (id != null) {
				// Replaces the earlier EXISTS filter. This statement filters on the definition
				// table's own key.
				condition = " WHERE DY.XH = '" + sqlId + "' ";
			}

			// Data object columns are aliased with a DX prefix because DY.* already carries
			// columns such as PXH, CJR and CJSJ. renderDynaQueryView reads only these aliases.
			StringBuffer sql = new StringBuffer("SELECT DY.*,DX.BSTMC AS DXMC,DX.JNDI,DX.BT AS DXBT,DX.MS AS DXMS,DX.LX AS DXLX,DX.SFYX AS DXSFYX,DX.PXH AS DXPXH,DX.CXYJ AS DXCXYJ,")
				.append("DX.CJR AS DXCJR,DX.CJSJ AS DXCJSJ,DX.XGR AS DXXGR,DX.XGSJ AS DXXGSJ FROM T_ADMIN_XTGL_DTCXDY DY JOIN T_ADMIN_XTGL_DTCXDX DX ON DY.DXXH = DX.XH ")
				.append(condition);

			query.setHql(sql.toString());
			List<DynaBean> list = dao.getListValue(null, query);
			query.clearParameters();
			// *********加载动态查询对象和数据对象end[2]********/

			if (list == null || list.size() < 1)
				return; // 如果没有动态查询，直接返回
			String xh = null;
			for (Iterator it = list.iterator(); it.hasNext();) {
				dynaBean = (DynaBean) it.next();
				xh = (String) dynaBean.get("XH");
				dynaQuery = this.renderDynaQuery(dynaBean);
				view = this.renderDynaQueryView(dynaBean);
				
				// The data object id links the view to the field groups built above. A data object
				// with no field rows gets a null list and a null map.
				String viewId = view.getId();
				view.setFieldsList(fieldsListMap.get(viewId));
				view.setFieldsMap(fieldsMapMap.get(viewId));

				dynaQuery.setView(view); // 设置动态查询数据对象
				
				// If two rows carry the same XH, the later one replaces the earlier.
				querysMap.put(xh, dynaQuery);
			}

			// *********加载动态查询自定义字段[3]********/
			
			if (id != null) {
				// Custom fields are filtered by DYXH, the id of the query that owns them.
				condition = " WHERE CXZD.DYXH = '" + sqlId + "' ";
			}
			// The join adds the underlying field's attributes. Its title comes back as DXZDBT and
			// serves as a fallback when the custom title is empty.
			sql = new StringBuffer("SELECT CXZD.*,DXZD.DXXH,DXZD.ZDMC,DXZD.ZDBT AS DXZDBT,DXZD.ZDMS,DXZD.SJLX,DXZD.SJCD,DXZD.JQD,DXZD.XSCD,DXZD.KZCD,DXZD.CSSYS AS DXCSSYS ")
				.append(" FROM T_ADMIN_XTGL_CXZD CXZD JOIN T_ADMIN_XTGL_CXDXZD DXZD ON CXZD.ZDXH = DXZD.ZDXH ")
				.append(condition).append(" ORDER BY CXZD.PXH ");
			query.setHql(sql.toString());
			
			List<DynaBean> cxzdList = dao.getListValue(null, query);
			query.clearParameters();
			// *****加载动态查询自定义字段end[3]******

			QueryField field = null; // 动态查询自定义字段
			String dynaQueryId = null;
			if (cxzdList != null && cxzdList.size() > 0) {
				for (Iterator i = cxzdList.iterator(); i.hasNext();) {
					dynaBean = (DynaBean) i.next();

					field = this.renderQueryField(dynaBean);

					dynaQueryId = field.getDynaQueryId();
					// If DYXH names a query that is not in the map, this returns null. The next
					// call then throws, and the catch below turns that into a PlatformException.
					dynaQuery = querysMap.get(dynaQueryId);

					field.setDynaQuery(dynaQuery);
					dynaQuery.addField(field);
				}
			}
			
			// ***********加载动态查询查询条件[4]************/
			QueryConditionField conditionField = null; // 动态查询查询条件
			if (id != null) {
				condition = " WHERE CXTJ.DYXH = '" + sqlId + "' ";
			}
			// Conditions are joined to their underlying field for its name, title and data type,
			// and ordered by their own PXH. They are added to each query in that order.
			query.setHql("SELECT CXTJ.*,DXZD.ZDMC,DXZD.ZDBT AS DXZDBT,DXZD.SJLX FROM T_ADMIN_XTGL_CXTJ CXTJ JOIN T_ADMIN_XTGL_CXDXZD DXZD ON CXTJ.ZDXH = DXZD.ZDXH  "+condition+" ORDER BY CXTJ.PXH");
			List<DynaBean> ctxjList = dao.getListValue(null, query);
			query.clearParameters();
			if (ctxjList != null && ctxjList.size() > 0) {
				for (Iterator i = ctxjList.iterator(); i.hasNext();) {
					dynaBean = (DynaBean) i.next();

					conditionField = this.renderQueryConditionField(dynaBean);

					dynaQueryId = conditionField.getDynaQueryId();
					dynaQuery = querysMap.get(dynaQueryId);

					conditionField.setDynaQuery(dynaQuery);
					// Same lookup rule as for custom fields: an unknown DYXH ends the reload
					// through the catch.
					dynaQuery.addConditionField(conditionField);
				}
			}
			// ***********加载动态查询查询条件end[4]************/

		} catch (Exception f) {

			f.printStackTrace();
			// Any failure is wrapped with its message prepended. Entries added before the failure
			// stay in the map.
			throw new PlatformException("加载动态查询信息时发生异常："+f.getMessage(), f);
		}

	}

	/**
	 * 将一个DynaBean包装成动态查询
	 * @param dynaBean 数据对象
	 * @return 动态查询
	 */
	@SuppressWarnings("unchecked")
	private DynaQuery renderDynaQuery(DynaBean dynaBean) {

		String id = (String) dynaBean.get("XH");
		String title = (String) dynaBean.get("BT");
		String designer = (String) dynaBean.get("SJR");
		Date designtime = BeanUtils.getDateValue(dynaBean, "SJSJ");
		// These flags are true only for an exact "1". Null or any other value gives false.
		boolean exportExcel = "1".equals((String) dynaBean.get("DCEXCEL"));
		boolean exportWord = "1".equals((String) dynaBean.get("DCDOC"));
		boolean exportPdf = "1".equals((String) dynaBean.get("DCPDF"));
		String description = (String) dynaBean.get("MS");
		int order = BeanUtils.getIntValue(dynaBean, "PXH");
		boolean valid = "1".equals((String) dynaBean.get("SFYX"));
		String cjr = (String) dynaBean.get("CJR");
		Date cjsj = (Date) dynaBean.get("CJSJ");
		String xgr = (String) dynaBean.get("XGR");
		Date xgsj = (Date) dynaBean.get("XGSJ");
		String orderBy = (String) dynaBean.get("PXL");
		String defaultOrderBy = (String) dynaBean.get("MRPXL");
		String defaultOrderWay = (String) dynaBean.get("MRPXFS");

		String headerScript = BeanUtils.getString(dynaBean,"KSJB");
		String footerScript = BeanUtils.getString(dynaBean,"JSJB");
		String hiddenSql = BeanUtils.getString(dynaBean,"YCCXYJ");
		// The negated checks here and for fixHeader and paged make these flags default to true.
		// Anything except an exact "0", including null, turns them on.
		boolean seqField = !"0".equals( BeanUtils.getString(dynaBean,"SFXYXHL") );
		boolean checkBox = "1".equals( BeanUtils.getString(dynaBean,"SFXYFXK") );
		String customButton = BeanUtils.getString(dynaBean,"ZDYAN");
		String jsRefField = BeanUtils.getString(dynaBean,"JSYYZD");
		String scriptId = BeanUtils.getString(dynaBean,"JBBH");
		boolean fixHeader = !"0".equals( BeanUtils.getString(dynaBean,"SFGDYT") );
		String fixedField = BeanUtils.getString(dynaBean,"GDL");
		boolean paged = !"0".equals( BeanUtils.getString(dynaBean,"SFFY") );
		// A page size of 15 is used when FYHS reads as 0 or the read throws.
		int rowSize = 15;
		try {
			rowSize = BeanUtils.getIntValue(dynaBean, "FYHS");
			if( rowSize==0 ){
				rowSize = 15;
			}
		}catch (Exception ex) {
			
		}
		// Reverses entity and URL escaping in the referenced-file text. For example, "&lt;b&gt;"
		// becomes "<b>" and "%22" becomes a double quote.
		String refFile = BeanUtils.getString(dynaBean, "YYWJ").replaceAll("&#39;", "'")
			.replaceAll("&lt;", "<")
			.replaceAll("&gt;", ">")
			.replaceAll("%22", "\"");
		boolean hideTitle = "1".equals(BeanUtils.getString(dynaBean, "SFYCBT"));
		// Defaults to 2 when MHCXTJS reads as 0 or the read fails.
		int conditionNumber = 2;
		try {
			conditionNumber = BeanUtils.getIntValue(dynaBean, "MHCXTJS");
			if( conditionNumber==0 ){
				conditionNumber = 2;
			}
		}catch (Exception ex) {
			
		}
		// Unlike the two counts above, a value of 0 is kept. Only a failed read leaves the default
		// of 0.
		int showConditionRow = 0;
		try {
			showConditionRow = BeanUtils.getIntValue(dynaBean, "MRXSCXTJHS");
		}catch (Exception ex) {
			
		}

		DynaQuery query = new DynaQuery();

		query.setId(id);
		query.setTitle(title);
		query.setDesigner(designer);
		query.setDesigntime(designtime);
		query.setExportExcel(exportExcel);
		query.setExportWord(exportWord);
		query.setExportPdf(exportPdf);
		query.setDescription(description);
		query.setOrder(order);
		query.setValid(valid);
		query.setCjr(cjr);
		query.setCjsj(cjsj);
		query.setXgr(xgr);
		query.setXgsj(xgsj);
		query.setOrderBy(orderBy);
		query.setDefaultOrderBy(defaultOrderBy);
		query.setDefaultOrderWay(defaultOrderWay);

		query.setHeaderScript(headerScript);
		query.setFooterScript(footerScript);
		query.setHiddenSql(hiddenSql);
		query.setSeqField(seqField);
		query.setCheckBox(checkBox);
		query.setCustomButton(customButton);
		query.setJsRefField(jsRefField);
		query.setScriptId(scriptId);
		query.setFixHeader(fixHeader);
		query.setFixedField(fixedField);
		query.setPaged(paged);
		query.setRowSize(rowSize);
		query.setRefFile(refFile);
		query.setHideTitle(hideTitle);
		query.setConditionNumber(conditionNumber);
		query.setShowConditionRow(showConditionRow);
		
		return query;
	}

	/**
	 * 将一个DynaBean包装成动态查询数据对象
	 * @param dynaBean 数据对象
	 * @return 动态查询数据对象
	 */
	private DynaQueryView renderDynaQueryView(DynaBean dynaBean) {

		// The view id comes from the definition row's own DXXH, which equals DX.XH through the
		// join. All other view attributes are read from the DX-prefixed aliases.
		String id = (String) dynaBean.get("DXXH");
		String viewmc = (String) dynaBean.get("DXMC");
		String sql = (String) dynaBean.get("DXCXYJ");
		String jndi = (String) dynaBean.get("JNDI");
		String title = (String) dynaBean.get("DXBT");
		String description = (String) dynaBean.get("DXMS");
		String type = (String) dynaBean.get("DXLX");
		boolean valid = "1".equals((String) dynaBean.get("DXSFYX"));
		int order = BeanUtils.getIntValue(dynaBean, "DXPXH");

		String cjr = (String) dynaBean.get("DXCJR");
		Date cjsj = (Date) dynaBean.get("DXCJSJ");
		String xgr = (String) dynaBean.get("DXXGR");
		Date xgsj = (Date) dynaBean.get("DXXGSJ");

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
	 * 将一个DynaBean包装成动态查询数据对象字段
	 * @param dynaBean 数据对象
	 * @return 动态查询数据对象字段
	 */
	private DynaQueryField renderDynaQueryField(DynaBean dynaBean) {
		
		DynaQueryField dynaQueryField = new DynaQueryField(BeanUtils.getString(dynaBean, "ZDXH"));

		dynaQueryField.setViewId(BeanUtils.getString(dynaBean, "DXXH"));
		dynaQueryField.setField(BeanUtils.getString(dynaBean, "ZDMC"));
		dynaQueryField.setTitle(BeanUtils.getString(dynaBean, "ZDBT"));
		dynaQueryField.setDescription(BeanUtils.getString(dynaBean, "ZDMS"));
		dynaQueryField.setStrType(BeanUtils.getString(dynaBean, "SJLX"));
		try {
			// valueOf throws for a null or unknown name. The typed value is then left unset, while
			// the raw text remains in strType.
			dynaQueryField.setType(DataType.valueOf(dynaQueryField.getStrType()));
		} catch (Exception n) { }
		dynaQueryField.setOrder(BeanUtils.getIntValue(dynaBean, "PXH"));
		dynaQueryField.setLength(BeanUtils.getIntValue(dynaBean, "SJCD"));
		dynaQueryField.setRenderId(BeanUtils.getString(dynaBean, "XRQ"));
		// Resolves the renderer object from its id through the render factory, so a field carries
		// both the id and the instance.
		dynaQueryField.setRender(DynaQueryRenderFactory.getInstance().find(dynaQueryField.getRenderId()));
		dynaQueryField.setRenderParameter(BeanUtils.getString(dynaBean, "XRQCS"));
		dynaQueryField.setSnapshotLimit(BeanUtils.getIntValue(dynaBean, "KZCD"));
		dynaQueryField.setStrAlign(BeanUtils.getString(dynaBean, "DQFS"));
		try {
			// Same tolerance as for the data type: an unknown alignment name leaves align unset
			// and keeps strAlign.
			dynaQueryField.setAlign(AlignType.valueOf(dynaQueryField.getStrAlign()));
		} catch (Exception m) { }
		dynaQueryField.setPrecision(BeanUtils.getIntValue(dynaBean, "JQD"));
		dynaQueryField.setScale(BeanUtils.getIntValue(dynaBean, "XSCD"));
		dynaQueryField.setStyle(BeanUtils.getString(dynaBean, "CSSYS"));
		dynaQueryField.setCjr(BeanUtils.getString(dynaBean, "CJR"));
		dynaQueryField.setCjsj(BeanUtils.getDateValue(dynaBean, "CJSJ"));
		dynaQueryField.setXgr(BeanUtils.getString(dynaBean, "XGR"));
		dynaQueryField.setXgsj(BeanUtils.getDateValue(dynaBean, "XGSJ"));

		return dynaQueryField;
	}

	/**
	 * 将一个DynaBean包装成动态查询自定字段
	 * @param dynaBean 数据对象
	 * @return 动态查询自定字段
	 */
	private QueryField renderQueryField(DynaBean dynaBean) {

		QueryField queryField = new QueryField();

		queryField.setId(BeanUtils.getString(dynaBean, "XH"));
		queryField.setDynaQueryId(BeanUtils.getString(dynaBean, "DYXH"));
		queryField.setViewId(BeanUtils.getString(dynaBean, "DXXH"));
		queryField.setField(BeanUtils.getString(dynaBean, "ZDMC"));
		String title = BeanUtils.getString(dynaBean, "ZDBT");
		// An empty title on the custom field falls back to the title of the underlying data object
		// field, DXZDBT from the join.
		if( title==null||"".equals(title) ){
			title = BeanUtils.getString(dynaBean, "DXZDBT");
		}
		queryField.setTitle(title);
		queryField.setDescription(BeanUtils.getString(dynaBean, "ZDMS"));
		queryField.setStrType(BeanUtils.getString(dynaBean, "SJLX"));
		try {
			queryField.setType(DataType.valueOf(queryField.getStrType()));
		} catch (Exception n) { }
		queryField.setOrder(BeanUtils.getIntValue(dynaBean, "PXH"));
		queryField.setLength(BeanUtils.getIntValue(dynaBean, "SJCD"));
		queryField.setRenderId(BeanUtils.getString(dynaBean, "XRQ"));
		queryField.setRender(DynaQueryRenderFactory.getInstance().find(queryField.getRenderId()));
		queryField.setRenderParameter(BeanUtils.getString(dynaBean, "XRQCS"));
		queryField.setSnapshotLimit(BeanUtils.getIntValue(dynaBean, "KZCD"));
		queryField.setStrAlign(BeanUtils.getString(dynaBean, "DQFS"));
		try {
			queryField.setAlign(AlignType.valueOf(queryField.getStrAlign()));
		} catch (Exception m) {
		}
		queryField.setPrecision(BeanUtils.getIntValue(dynaBean, "JQD"));
		queryField.setScale(BeanUtils.getIntValue(dynaBean, "XSCD"));
		String style = BeanUtils.getString(dynaBean, "CSSYS");
		// A null style is normalised to an empty string, unlike renderDynaQueryField, which passes
		// it through unchanged.
		if ( style == null ){
			style = "";
		}
		queryField.setStyle( style );
		queryField.setCjr(BeanUtils.getString(dynaBean, "CJR"));
		queryField.setCjsj(BeanUtils.getDateValue(dynaBean, "CJSJ"));
		queryField.setXgr(BeanUtils.getString(dynaBean, "XGR"));
		queryField.setXgsj(BeanUtils.getDateValue(dynaBean, "XGSJ"));
		// Maps SFYC to a show type. Empty or "0" gives SHOWAndEXPORT and "1" gives HIDDEN; any
		// other text must be a ShowType constant name. Unlike the data type and alignment, an
		// unknown name is not caught here, so it aborts the reload.
		if( StringUtils.isEmpty(BeanUtils.getString(dynaBean, "SFYC")) || "0".equals(BeanUtils.getString(dynaBean, "SFYC")) ){
			queryField.setShowType(ShowType.SHOWAndEXPORT);
		}else if( "1".equals(BeanUtils.getString(dynaBean, "SFYC")) ){
			queryField.setShowType(ShowType.HIDDEN);
		}else{
			queryField.setShowType(ShowType.valueOf( BeanUtils.getString(dynaBean, "SFYC") ));
		}
		return queryField;
	}

	/**
	 * 将一个DynaBean包装成动态查询查询条件
	 * @param dynaBean 数据对象
	 * @return 动态查询查询条件
	 */
	private QueryConditionField renderQueryConditionField(DynaBean dynaBean) {
		String id = BeanUtils.getString(dynaBean, "XH");

		String fieldName = BeanUtils.getString(dynaBean, "ZDMC");
		String title = BeanUtils.getString(dynaBean, "ZDBT");
		// Same title fallback as in renderQueryField, using the underlying field's title.
		if( title==null||"".equals(title) ){
			title = BeanUtils.getString(dynaBean, "DXZDBT");
		}
		String dynaQueryId = BeanUtils.getProperty(dynaBean,"DYXH");
		String align = BeanUtils.getString(dynaBean, "DQFS");
		String logic = BeanUtils.getString(dynaBean, "LJGX");

		int order = BeanUtils.getIntValue(dynaBean, "PXH");

		String defaultValue = BeanUtils.getString(dynaBean, "MRZ");

		String cjr = BeanUtils.getString(dynaBean, "CJR");
		Date cjsj = BeanUtils.getDateValue(dynaBean, "CJSJ");
		String xgr = BeanUtils.getString(dynaBean, "XGR");
		Date xgsj = BeanUtils.getDateValue(dynaBean, "XGSJ");

		String leftBracket = BeanUtils.getString(dynaBean, "ZKH");
		String rightBracket = BeanUtils.getString(dynaBean, "YKH");
		String operate = BeanUtils.getString(dynaBean, "CZFH");

		String dateType = BeanUtils.getString(dynaBean, "SJLX");

		String componentId = BeanUtils.getString(dynaBean, "KJID");
		IDynaformComponent component = null;
		// Without a component id, the component registered under the parameter TEXT is used, and
		// its id replaces the empty one.
		if( componentId==null||"".equals(componentId) ){
			component = ComponentFactory.getInstance().getComponentByParameter("TEXT");
			componentId = component.getId();
		}else{
			component = ComponentFactory.getInstance().getComponent(componentId);
		}
		
		String parameter = BeanUtils.getString(dynaBean, "KJCS");
		
		QueryConditionField queryConditionField = new QueryConditionField();

		queryConditionField.setId(id);
		queryConditionField.setAlign(align);
		queryConditionField.setLogic(logic);
		queryConditionField.setOrder(order);
		queryConditionField.setDefaultValue(defaultValue);

		queryConditionField.setCjr(cjr);
		queryConditionField.setCjsj(cjsj);
		queryConditionField.setXgr(xgr);
		queryConditionField.setXgsj(xgsj);

		queryConditionField.setLeftBracket(leftBracket);
		queryConditionField.setRightBracket(rightBracket);
		queryConditionField.setOperate(operate);

		queryConditionField.setField(fieldName);
		queryConditionField.setTitle(title);
		// Not wrapped in a try, unlike the field render methods. A null or unknown SJLX value
		// makes valueOf throw and fails the whole reload.
		queryConditionField.setDataType(DataType.valueOf(dateType));
		queryConditionField.setDynaQueryId(dynaQueryId);
		
		
		queryConditionField.setParameter(parameter);
		// For operators containing "NULL", such as "IS NULL", the operator text becomes the
		// default value. Unless the component's parameter is HIDDEN, the component is then swapped
		// for the RADIO one with a fixed parameter.
		if( operate!=null&&operate.indexOf("NULL")!=-1 ){
			queryConditionField.setDefaultValue(operate);
			if( !"HIDDEN".equals(component.getParameter()) ){
				queryConditionField.setParameter("{dmjbh:'DTCX_SFWK'}");
				component = ComponentFactory.getInstance().getComponentByParameter("RADIO");
				componentId = component.getId();
			}
		}else{
			// For other operators, every component except RADIO and CHECKBOX is stretched to full
			// width.
			if(!"RADIO".equals(component.getParameter())&&!"CHECKBOX".equals(component.getParameter())){
				queryConditionField.setStyle("width:100%;");
			}
		}
		// This overrides the DQFS alignment set earlier, so every condition ends up left-aligned.
		queryConditionField.setAlign("left");
		// Written last so that both values reflect a possible swap to the RADIO component above.
		queryConditionField.setComponentId(componentId);
		queryConditionField.setComponent(component);

		return queryConditionField;
	}

	
}
