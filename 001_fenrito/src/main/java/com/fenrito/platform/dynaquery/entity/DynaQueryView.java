/*
 * Describes one dynamic query data object together with its field definitions, read from
 * T_ADMIN_XTGL_DTCXDX and T_ADMIN_XTGL_CXDXZD by the static load method. load first reads the
 * object row by XH and, only when asked, then reads the field rows by DXXH and adds each field to
 * both fieldsList and fieldsMap. getRealView decides what a query selects from: the configured SQL
 * wrapped as a subquery, or else the table or view name. findByFieldName searches fieldsList by
 * column name, while fieldsMap is keyed by field id.
 */
package com.fenrito.platform.dynaquery.entity;

import com.fenrito.platform.dynaquery.render.DynaQueryRenderFactory;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.beanutils.DynaBean;

/**
 * 动态查询数据对象（T_ADMIN_XTGL_DTCXDX）：表或视图名、查询语句、数据源及其字段。
 */
public class DynaQueryView {

	private String id;// 编号
	private String title;// 标题
	private String type;// 类型
	private String view;// 表或视图名
	private String sql;// 查询语句
	private String jndi;// 数据源
	private String description;// 描述
	private int order;// 排序号
	/**
	 * load sets it true only when SFYX is exactly "1"; any other value, null included, gives
	 * false.
	 */
	private boolean valid;// 是否有效
	/**
	 * Kept in step with fieldsMap by load; setFieldsList replaces only this list and leaves the
	 * map unchanged.
	 */
	private List<DynaQueryField> fieldsList = new ArrayList<DynaQueryField>();// 字段列表
	/**
	 * When two fields share an id, the later put replaces the earlier one in the map, while
	 * fieldsList still holds both.
	 */
	private Map<String, DynaQueryField> fieldsMap = new HashMap<String, DynaQueryField>();// 字段（键为字段编号）
	private String cjr;// 创建人
	private Date cjsj;// 创建时间
	private String xgr;// 修改人
	private Date xgsj;// 修改时间

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getJndi() {
		return jndi;
	}

	public void setJndi(String jndi) {
		this.jndi = jndi;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public List<DynaQueryField> getFieldsList() {
		return fieldsList;
	}

	public void setFieldsList(List<DynaQueryField> fieldsList) {
		this.fieldsList = fieldsList;
	}

	public Map<String, DynaQueryField> getFieldsMap() {
		return fieldsMap;
	}

	public void setFieldsMap(Map<String, DynaQueryField> fieldsMap) {
		this.fieldsMap = fieldsMap;
	}

	public String getCjr() {
		return cjr;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public Date getCjsj() {
		return cjsj;
	}

	public void setCjsj(Date cjsj) {
		this.cjsj = cjsj;
	}

	public String getXgr() {
		return xgr;
	}

	public void setXgr(String xgr) {
		this.xgr = xgr;
	}

	public Date getXgsj() {
		return xgsj;
	}

	public void setXgsj(Date xgsj) {
		this.xgsj = xgsj;
	}

	/**
	 * 实际查询的数据源：配置了查询语句时为该语句的子查询，否则为表或视图名
	 */
	public String getRealView() {
		// The SQL takes precedence when both are set; for example, sql "SELECT A FROM T" gives
		// "(SELECT A FROM T) DYNA_VIEW", so outer clauses can refer to the alias DYNA_VIEW.
		if (!StringUtils.isEmpty(sql)) {
			return "(" + sql + ") DYNA_VIEW";
		}
		// Reached only when sql is null or empty; the result is then view as it is, which may
		// itself be null.
		return view;
	}

	/**
	 * 按字段名（不区分大小写）查找字段定义，找不到时返回null
	 */
	public DynaQueryField findByFieldName(String name) {
		// A null name or a list replaced by null gives null instead of a NullPointerException.
		if (name == null || fieldsList == null) {
			return null;
		}
		// Scans in list order, so the first matching field wins; a field whose name is null never
		// matches, because equalsIgnoreCase(null) is false.
		for (DynaQueryField field : fieldsList) {
			if (name.equalsIgnoreCase(field.getField())) {
				return field;
			}
		}
		return null;
	}

	/**
	 * 从数据库读取指定编号的数据对象，找不到时返回null
	 * @param id 数据对象编号
	 * @param loadFields 是否同时读取其字段
	 */
	public static DynaQueryView load(String id, boolean loadFields) {
		JdbcDAO dao = new JdbcDAO();
		// One parameterised lookup on XH; if no row matches, the method returns null before any
		// field query runs.
		QueryHelper query = new QueryHelper("SELECT * FROM T_ADMIN_XTGL_DTCXDX WHERE XH = ?");
		query.addParameter(Types.VARCHAR, id);
		DynaBean bean = dao.getSingleRow(null, query);
		if (bean == null) {
			return null;
		}
		DynaQueryView view = new DynaQueryView();
		view.setId(BeanUtils.getString(bean, "XH"));
		view.setView(BeanUtils.getString(bean, "BSTMC"));
		view.setSql(BeanUtils.getString(bean, "CXYJ"));
		view.setJndi(BeanUtils.getString(bean, "JNDI"));
		view.setTitle(BeanUtils.getString(bean, "BT"));
		view.setDescription(BeanUtils.getString(bean, "MS"));
		view.setType(BeanUtils.getString(bean, "LX"));
		// Only the exact text "1" counts as valid.
		view.setValid("1".equals(BeanUtils.getString(bean, "SFYX")));
		view.setOrder(BeanUtils.getIntValue(bean, "PXH"));
		view.setCjr(BeanUtils.getString(bean, "CJR"));
		view.setCjsj(BeanUtils.getDateValue(bean, "CJSJ"));
		view.setXgr(BeanUtils.getString(bean, "XGR"));
		view.setXgsj(BeanUtils.getDateValue(bean, "XGSJ"));
		// With loadFields false both field collections stay empty.
		if (loadFields) {
			query = new QueryHelper("SELECT * FROM T_ADMIN_XTGL_CXDXZD WHERE DXXH = ? ORDER BY PXH");
			query.addParameter(Types.VARCHAR, id);
			// A null result is skipped, leaving both collections empty, the same as when no rows
			// match.
			List<DynaBean> list = dao.getListValue(null, query);
			if (list != null) {
				for (DynaBean item : list) {
					DynaQueryField field = new DynaQueryField(BeanUtils.getString(item, "ZDXH"));
					// Taken from the id argument, not from the row's DXXH, so it matches the id
					// the caller passed.
					field.setViewId(id);
					field.setField(BeanUtils.getString(item, "ZDMC"));
					field.setTitle(BeanUtils.getString(item, "ZDBT"));
					field.setDescription(BeanUtils.getString(item, "ZDMS"));
					field.setStrType(BeanUtils.getString(item, "SJLX"));
					// valueOf throws IllegalArgumentException for unknown text and
					// NullPointerException for null text; both are swallowed, so type stays null
					// and loading continues.
					try {
						field.setType(DataType.valueOf(field.getStrType()));
					} catch (Exception e) {
					}
					field.setOrder(BeanUtils.getIntValue(item, "PXH"));
					field.setLength(BeanUtils.getIntValue(item, "SJCD"));
					field.setPrecision(BeanUtils.getIntValue(item, "JQD"));
					field.setScale(BeanUtils.getIntValue(item, "XSCD"));
					field.setRenderId(BeanUtils.getString(item, "XRQ"));
					// The renderer is looked up once per field while loading.
					field.setRender(DynaQueryRenderFactory.getInstance().find(field.getRenderId()));
					field.setRenderParameter(BeanUtils.getString(item, "XRQCS"));
					field.setSnapshotLimit(BeanUtils.getIntValue(item, "KZCD"));
					field.setStrAlign(BeanUtils.getString(item, "DQFS"));
					// Same tolerant parse as the data type: unknown or null DQFS text leaves align
					// null.
					try {
						field.setAlign(AlignType.valueOf(field.getStrAlign()));
					} catch (Exception e) {
					}
					field.setStyle(BeanUtils.getString(item, "CSSYS"));
					// Added to both collections so that list order (PXH) and lookup by id cover
					// the same fields.
					view.getFieldsList().add(field);
					view.getFieldsMap().put(field.getId(), field);
				}
			}
		}
		return view;
	}
}
