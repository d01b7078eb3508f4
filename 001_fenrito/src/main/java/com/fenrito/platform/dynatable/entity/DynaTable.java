/*
 * Holds one dynamic form definition built on a DynaQueryView, and keeps its field rows in table
 * T_ADMIN_XTGL_BGZD. For rendering, renderJspFields gets extra-row markup from renderAddLines,
 * then calls getDynaBean. That method builds a SELECT over the view from the field list, whereSql
 * and the text returned by executeScript, binds the #name# parameters, and keeps the first row;
 * each field's render turns that row's value into a table cell. renderHiddenInput first calls
 * pageOnLoad, which refills the shared params list that the hidden inputs are built from. The do*
 * methods insert, update or delete field rows; doDeleteTemplate and doAddAllFields do this inside
 * a TransactionManager transaction.
 */
package com.fenrito.platform.dynatable.entity;

import com.fenrito.platform.dynaquery.entity.AlignType;
import com.fenrito.platform.dynaquery.entity.DataType;
import com.fenrito.platform.dynaquery.entity.DynaQueryField;
import com.fenrito.platform.dynaquery.entity.DynaQueryView;
import com.fenrito.platform.script.IScript;
import com.fenrito.platform.script.ScriptEngineBuilder;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.DaoFactory;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.dao.TransactionManager;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.helper.QueryHelper;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;

/**
 * 动态表单实体
 */
public class DynaTable {

	// 视图
	private DynaQueryView view;
	// 字段
	private List<TableField> fields;
	// 用HashMap 用于判断存不存在
	private Map<String, TableField> fieldsMap;
	// 当动态表单嵌入Jsp页面时,有些需要再次查询的数据保存到隐藏的input中,用于查询条件
	private List<String> params = new ArrayList<String>();
	// 动态表单ID
	private String id;
	// 动态表单标题
	private String title;
	// 设计者
	private String designer;
	// 设计时间
	private Date designtime;
	// 描述说明
	private String description;
	// 显示顺序
	private int order;
	// 是否是有效数据
	private boolean valid;
	// 视图头脚本ID
	private String headerScript;
	// 视图尾脚本ID
	private String footerScript;
	// 视图where语句sql
	private String whereSql;
	// 定制按钮
	private String customButton;
	// 按钮转换为超链接
	private boolean buttonToLink;
	// 缺省值
	private String defaultValue;
	// 标题样式
	private String titleStyle;
	// 添加一行显示
	private String addLine;
	// 标题布局
	private String titleLayout;
	// 嵌入页面后需执行的脚本Id
	private String scriptId;

	// 增加的人员
	private String cjr;
	// 增加时间
	private Date cjsj;
	// 修改的人员
	private String xgr;
	// 修改时间
	private Date xgsj;

	public String getTitleLayout() {
		return titleLayout;
	}

	public void setTitleLayout(String titleLayout) {
		this.titleLayout = titleLayout;
	}

	public DynaQueryView getView() {
		return view;
	}

	public void setView(DynaQueryView view) {
		this.view = view;
	}

	public List<TableField> getFields() {
		return fields;
	}

	public void setFields(List<TableField> fields) {
		this.fields = fields;
	}

	public Map<String, TableField> getFieldsMap() {
		return fieldsMap;
	}

	public void setFieldsMap(Map<String, TableField> fieldsMap) {
		this.fieldsMap = fieldsMap;
	}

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

	public String getDesigner() {
		return designer;
	}

	public void setDesigner(String designer) {
		this.designer = designer;
	}

	public Date getDesigntime() {
		return designtime;
	}

	public void setDesigntime(Date designtime) {
		this.designtime = designtime;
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

	public String getHeaderScript() {
		return headerScript;
	}

	public void setHeaderScript(String headerScript) {
		this.headerScript = headerScript;
	}

	public String getFooterScript() {
		return footerScript;
	}

	public void setFooterScript(String footerScript) {
		this.footerScript = footerScript;
	}

	public String getWhereSql() {
		return whereSql;
	}

	public void setWhereSql(String whereSql) {
		this.whereSql = whereSql;
	}

	public String getCustomButton() {
		return customButton;
	}

	public void setCustomButton(String customButton) {
		this.customButton = customButton;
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

	public String getDefaultValue() {
		return this.defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getTitleStyle() {
		return titleStyle;
	}

	public void setTitleStyle(String titleStyle) {
		this.titleStyle = titleStyle;
	}

	public String getAddLine() {
		return addLine;
	}

	public void setAddLine(String addLine) {
		this.addLine = addLine;
	}

	public boolean isButtonToLink() {
		return this.buttonToLink;
	}

	public void setButtonToLink(boolean buttonToLink) {
		this.buttonToLink = buttonToLink;
	}

	public List<String> getParams() {
		return this.params;
	}

	public void setParams(List<String> params) {
		this.params = params;
	}

	/**
	 * Creates both collections on first use. A second field with the same id is appended to the
	 * list again, but it replaces the earlier entry in the map.
	 */
	public void addField(TableField field) {
		if (this.getFields() == null) {
			this.setFields(new ArrayList<TableField>());
		}
		if (this.getFieldsMap() == null) {
			this.setFieldsMap(new HashMap<String, TableField>());
		}
		this.getFields().add(field);
		this.getFieldsMap().put(field.getId(), field);
	}

	/**
	 * 生成字段
	 * 
	 * @param fieldId
	 *            DynaQueryField id
	 */
	public int doAddField(String fieldId) {
		// fieldId must be a key in the view's fields map, because the render id, order, title and
		// style of the new row are copied from that entry.
		DynaQueryField field = this.getView().getFieldsMap().get(fieldId);
		QueryHelper query = new QueryHelper();
		// Thirteen placeholders; the addParameter calls below must stay in the same order as the
		// column list.
		query.setHql(
				"INSERT INTO T_ADMIN_XTGL_BGZD(XH,DYXH,ZDXH,XRQ,XRQCS,DQFS,PXH,CJR,CJSJ,XGR,XGSJ,ZDBT,CSSYS) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)");
		// XH is a freshly generated id, so adding the same view field twice creates two rows.
		query.addParameter(Types.VARCHAR, IDGenerator.getInstance().generate());
		query.addParameter(Types.VARCHAR, this.getId());
		query.addParameter(Types.VARCHAR, fieldId);
		query.addParameter(Types.VARCHAR, field.getRenderId());
		query.addParameter(Types.VARCHAR, field.getRenderParameter());
		query.addParameter(Types.VARCHAR, AlignType.LEFT);
		// 缺省顺序就是视图中的顺序
		query.addParameter(Types.VARCHAR, field.getOrder());
		// The creator and the modifier are both the current action helper's name, and both
		// timestamps are the current time.
		query.addParameter(Types.VARCHAR, ActionHelperAuditor.getInstance().getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, ActionHelperAuditor.getInstance().getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, field.getTitle());
		query.addParameter(Types.VARCHAR, field.getStyle());
		return new JdbcDAO().executeSQL(query);
	}

	/**
	 * 删除字段
	 * 
	 * @param fieldId
	 *            动态表单_字段关系表的ID(T_ADMIN_XTGL_BGZD)
	 */
	public static int doDeleteField(String fieldId) {
		// Matches on the row id XH, whereas the two-argument overload matches the (form id, view
		// field id) pair.
		QueryHelper h = new QueryHelper(" DELETE FROM T_ADMIN_XTGL_BGZD WHERE XH = ?");
		h.addParameter(Types.VARCHAR, fieldId);
		return new JdbcDAO().executeSQL(h);
	}

	/**
	 * 删除动态表单下某个字段
	 * 
	 * @param templateId
	 *            动态表单Id
	 * @param fieldId
	 *            动态表单字段Id
	 * @return int
	 */
	public static int doDeleteField(String templateId, String fieldId) {
		QueryHelper h = new QueryHelper(" DELETE FROM T_ADMIN_XTGL_BGZD WHERE DYXH = ? AND ZDXH = ?");
		h.addParameter(Types.VARCHAR, templateId);
		h.addParameter(Types.VARCHAR, fieldId);
		return new JdbcDAO().executeSQL(h);
	}

	/**
	 * 修改字段属性
	 * 
	 * @param fieldId
	 *            字段ID (T_ADMIN_XTGL_BGZD)的id
	 * @param column
	 *            字段名
	 * @param value
	 *            修改的值
	 */
	public static int doUpdateField(String fieldId, String column, String value) {
		// column is placed into the SQL text itself rather than bound, so it must be an existing
		// column name of T_ADMIN_XTGL_BGZD.
		QueryHelper h = new QueryHelper(" UPDATE T_ADMIN_XTGL_BGZD SET " + column + " = ? WHERE XH = ? ");
		// An empty value is written as SQL NULL instead of an empty string.
		if (StringUtils.isEmpty(value)) {
			value = null;
		}
		h.addParameter(Types.VARCHAR, value);
		h.addParameter(Types.VARCHAR, fieldId);
		return new JdbcDAO().executeSQL(h);
	}

	/**
	 * 修改表单的字段属性
	 * 
	 * @param templateId
	 *            表单ID
	 * @param fieldId
	 *            字段ID
	 * @param column
	 *            字段名
	 * @param value
	 *            字段值
	 * @return int
	 */
	public static int doUpdateField(String templateId, String fieldId, String column, String value) {
		// Same as the XH-based update, but it targets every row of this form that references the
		// given view field.
		QueryHelper h = new QueryHelper(" UPDATE T_ADMIN_XTGL_BGZD SET " + column + " = ? WHERE DYXH = ?  AND ZDXH = ?");
		if (StringUtils.isEmpty(value)) {
			value = null;
		}
		h.addParameter(Types.VARCHAR, value);
		h.addParameter(Types.VARCHAR, templateId);
		h.addParameter(Types.VARCHAR, fieldId);
		return new JdbcDAO().executeSQL(h);
	}

	/***
	 * 渲染生成html的字段
	 */
	public String renderJspFields(HttpServletRequest request) {
		// Defaults to two title/value pairs per table row.
		return this.renderJspFields(request, 2);
	}

	/**
	 * 渲染生成html的字段
	 * 
	 * @param request
	 * @param size
	 *            生成jsp的字段列数
	 * @return
	 */
	public String renderJspFields(HttpServletRequest request, int size) {
		// Each field takes two cells, a title and a value, so one row holds 2*size cells. i counts
		// the filled pair slots. Example with size 2 and fields A, B (full line), C: A opens a row
		// at i=1. B pads one colspan-2 cell and moves i to 2, then opens a row and takes colspan
		// 3, which brings i to 4 and closes that row. C opens a row at i=5, and the final padding
		// closes it.
		StringBuilder fields = new StringBuilder(300);
		// 设置添加一行
		Map<String, String> addLinesMap = this.renderAddLines();
		try {
			// 根据where语句去查询数据
			DynaBean bean = this.getDynaBean(request);
			if (bean == null) {
				// When the query returns no row, only this message row is produced and no field is
				// rendered.
				fields.append("<tr height='35px;'><td><center style='color:red;font-size:14px;'>\u6ca1\u6709\u67e5\u8be2\u5230\u6570\u636e!</center></td></tr>");
			} else {
				if (this.getFields() == null || this.getFields().size() <= 0) {
					return "";
				}
				int i = 0;
				for (TableField field : this.getFields()) {
					// Upper-cased so it matches the keys of renderAddLines, which are upper-cased
					// too.
					String f = field.getField().toUpperCase();
					// The add-line row is emitted before the field's hidden check, so it still
					// appears when the field itself is hidden.
					if (addLinesMap.containsKey(f)) {
						// 另起一行
						if (i % size != 0) {
							fields.append("<td align='left' colspan='" + (size - i % size) * 2 + "'>&nbsp;</td></tr>"); // 结束上一行
							i += size - i % size;
						}
						fields.append("<tr><td colspan='" + 2 * size + "'>" + addLinesMap.get(f) + "</td></tr>\r\n"); // 新的一行
					}
					if (field.isHide()) {
						continue; // 是否渲染
					}
					if (field.isFullLine()) {
						// 另起一行
						if (i % size != 0) {
							fields.append("<td align='left' colspan='" + (size - i % size) * 2 + "'>&nbsp;</td></tr>"); // 结束上一行
							i += size - i % size;
						}
					}
					i++;
					// A new <tr> opens whenever the slot just taken is the first one of a row.
					if ((i - 1) % size == 0) { // 起始标签
						fields.append("<tr>\r\n");
					}
					String title = field.getTitle();
					if (title != null) {
						// Turns the stored encoded forms back into markup so titles can carry
						// HTML.
						title = title.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("%22", "\"").replaceAll("&#39;", "\'");
					}
					Object value = bean.get(field.getField());
					// 处理合并列
					String str = " width='30%' ";
					if (field.isFullLine()) {
						// A full-line field's value cell spans all remaining cells (2*size-1), and
						// i skips the rest of the row's slots.
						str = " colspan='" + (2 * size - 1) + "' ";
						i += size - 1;
					}
					fields.append("<td class='t_right' align='right' width='20%'>" + title + "</td>\r\n");
					fields.append("<td align='left' " + str + ">" + field.getRender().render(value, field, bean) + "</td>\r\n");
					if (i % size == 0 && i != 1) { // 结束标签
						fields.append("</tr>\r\n");
					}
				}

				// 处理整列
				if (i % size != 0) {
					fields.append("<td align='left' colspan='" + (size - i % size) * 2 + "'>&nbsp;</td></tr>"); // 结束上一行
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure during rendering, including one from a field renderer, is rethrown as a
			// PlatformException that carries the cause.
			throw new PlatformException("\u751f\u6210\u67e5\u8be2\u5b57\u6bb5\u65f6\u53d1\u751f\u5f02\u5e38\uff1a" + e.getMessage(), e);
		}
		return fields.toString();
	}

	/**
	 * 通过where子句去查询数据
	 * 
	 * @param request
	 * @return DynaBean
	 */
	private DynaBean getDynaBean(HttpServletRequest request) {
		String view = this.getView().getRealView();
		// Builds a comma list of the form's field names; the trailing comma is removed below.
		String fields = "";
		if (this.getFields() != null && this.getFields().size() > 0) {
			for (TableField field : this.getFields()) {
				fields += field.getField() + ",";
			}
		}
		if (!"".equals(fields)) {
			fields = fields.substring(0, fields.lastIndexOf(","));
		}
		String sql = "SELECT " + fields + " FROM " + view;

		boolean hasWhere = false;
		// A blank whereSql adds no WHERE, and the script condition then opens the clause itself.
		if (this.getWhereSql() != null && !"".equals(this.getWhereSql().trim())) {
			hasWhere = true;
			sql += " WHERE " + this.getWhereSql();
		}
		// 执行脚本
		String scriptSql = this.executeScript(request);
		if (!StringUtils.isEmpty(scriptSql)) {
			if (!hasWhere) {
				sql += " WHERE ";
				hasWhere = true;
			} else {
				sql += " AND ";
			}
			sql += scriptSql;
		}
		// Turns the stored encoded quote back into ' before execution.
		sql = sql.replaceAll("&#39;", "'");
		// Runs against the view's own JNDI source, not the default connection that the do* methods
		// use.
		JdbcDAO dao = new JdbcDAO(this.getView().getJndi());
		NamedQueryHelper query = new NamedQueryHelper(sql);
		if (hasWhere) {
			JSONObject jObject = null;
			// Names are taken only from whereSql, so parameters written in the script's text are
			// not bound here.
			Set<String> namedParameters = this.getNamedParameters(this.getWhereSql());
			Iterator<String> iter = namedParameters.iterator();
			// 缺省值
			try {
				// A null or unparsable defaultValue leaves jObject null, and lookups on it then
				// fall into the catch below.
				String defaultValue = this.getDefaultValue().replaceAll("&#39;", "'");
				jObject = JSONObject.fromObject(defaultValue);
			} catch (Exception e) {
			}
			while (iter.hasNext()) {
				String field = iter.next();
				// A request parameter takes priority over the default JSON value of the same name.
				String value = request.getParameter(field);
				if (value == null) {
					try {
						value = jObject.getString(field);
					} catch (Exception e) {
					}
				}
				if (value == null) {
					// A named parameter found in neither the request nor the defaults stops the
					// query with a PlatformException.
					throw new PlatformException("\u547d\u540d\u53c2\u6570" + field + "\u6ca1\u6709\u8bbe\u7f6e\u503c");
				}
				// The parameter's DataType in the view decides the binding: String and Clob bind
				// as VARCHAR, Timestamp as a DATE parsed by DateUtils, and BigDecimal as NUMERIC.
				if (this.getView().findByFieldName(field) != null) {
					DataType datatype = this.getView().findByFieldName(field).getType();
					if (datatype == DataType.String || datatype == DataType.Clob) {
						query.bindParameter(field, Types.VARCHAR, value);
					} else if (datatype == DataType.Timestamp) {
						query.bindParameter(field, Types.DATE, DateUtils.parseDate(value));
					} else if (datatype == DataType.BigDecimal) {
						query.bindParameter(field, Types.NUMERIC, new BigDecimal(value));
					}
				} else {
					// Names that are not view fields are bound as plain strings.
					query.bindParameter(field, Types.VARCHAR, value);
				}
			} // while
		}
		// Only the first returned row is used; null means no row matched.
		List<DynaBean> dataInfo = dao.getListValue(null, query);
		DynaBean bean = null;
		if (dataInfo != null && dataInfo.size() > 0) {
			bean = dataInfo.get(0);
		}
		return bean;
	}

	/**
	 * 执行脚本
	 * 
	 * @param request
	 * @return
	 */
	public String executeScript(HttpServletRequest request) {
		String result = "";
		// With no script configured the result is "", which adds no condition.
		if (this.getScriptId() == null || "".equals(this.getScriptId().trim())) {
			return result;
		}
		IScript script = ScriptEngineBuilder.getInstance().getIScript(this.getScriptId());
		ScriptEngine engine = ScriptEngineBuilder.getInstance().getScriptEngine();
		// The engine comes from ScriptEngineBuilder, and the script sees these five objects by
		// name while it runs.
		engine.put("request", request);
		engine.put("session", request.getSession());
		engine.put("application", request.getSession().getServletContext());
		engine.put("actionHelper", ActionHelperAuditor.getInstance().getActionHelper());
		engine.put("daoFactory", DaoFactory.getInstance());
		try {
			Object o = engine.eval(script.getScript());
			// A null script result is treated as "", which means no extra condition.
			result = (o == null ? "" : o.toString());
		} catch (Exception e) {
			throw new PlatformException("\u6267\u884c\u811a\u672c\u5f15\u64ce\u65f6\u53d1\u751f\u5f02\u5e38!" + e.getMessage(), e);
		}
		// These names are removed after evaluation so the engine scope does not keep holding this
		// request's objects.
		engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("request");
		engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("session");
		engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("application");
		engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("actionHelper");
		engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("daoFactory");
		return result;
	}

	/**
	 * 从 where 语句中得到命名参数
	 * 
	 * @param sql
	 * @return
	 */
	private Set<String> getNamedParameters(String sql) {
		Set<String> set = new HashSet<String>();
		// 只有脚本条件而没有where语句时没有命名参数
		if (sql == null) {
			return set;
		}
		// Group 2 is the name between '#' marks: letters, an optional single underscore, then more
		// letters, so at least two letters. Example: "#USER_ID#" yields USER_ID, while "#A#" and
		// "#ID2#" do not match. The set removes repeated names.
		String exp = "([#]([a-zA-Z]+[_]?[a-zA-Z]+)[#])";
		Pattern pattern = Pattern.compile(exp);
		Matcher matcher = pattern.matcher(sql);
		while (matcher.find()) {
			String field = matcher.group(2); // 得到命名参数
			set.add(field);
		}
		return set;
	}

	/**
	 * 渲染定制按钮
	 */
	public String renderCustomButton() {
		String customButton = this.getCustomButton();
		String result = "";
		if (StringUtils.isEmpty(customButton)) {
			return result;
		}
		// Restores the encoded markup and quotes before the text is parsed as JSON.
		customButton = customButton.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("%22", "\"").replaceAll("&#39;", "\'");
		try {
			// 生成一个按钮
			JSONObject jObject = JSONObject.fromObject(customButton);
			result = this.getButtonFromJson(jObject);
		} catch (Exception e) {
			// 生成多个按钮
			try {
				JSONArray jArray = JSONArray.fromObject(customButton);
				String inputs = "";
				for (int i = 0; i < jArray.size(); i++) {
					JSONObject jObject = jArray.getJSONObject(i);
					inputs += this.getButtonFromJson(jObject) + "\r\n";
				}
				result = inputs;
			} catch (Exception ex) {
			}
		}
		return result;
	}

	/**
	 * 根据json生成按钮
	 * 
	 * @param jObject
	 * @return String
	 */
	private String getButtonFromJson(JSONObject jObject) {
		// Each JSON key is optional; a missing key throws inside its own try and is skipped.
		String input = "<input type='button' class='btn' ";
		String id;
		String name;
		String value = "";
		String onclick;
		// In link mode an anchor is built instead of a button, and value becomes the link text.
		if (this.isButtonToLink()) {
			input = "<a href='javascript:void(0)' style='font-size:14px;' ";
		}
		try {
			id = jObject.getString("id").trim();
			if (!"".equals(id)) {
				input += " id='" + id + "' ";
			}
		} catch (Exception e) {

		}
		try {
			name = jObject.getString("name").trim();
			if (!"".equals(name)) {
				input += " name='" + name + "' ";
			}
		} catch (Exception e) {

		}
		try {
			value = jObject.getString("value");
		} catch (Exception e) {

		}
		try {
			onclick = jObject.getString("onclick");
			if (!"".equals(onclick)) {
				// onclick holds a function name, and "()" is appended: "save" becomes
				// onclick='save()'.
				input += " onclick='" + onclick + "()' ";
			}
		} catch (Exception e) {

		}
		if (this.isButtonToLink()) {
			input += ">" + value + "</a>";
		} else {
			// For a button, an empty value adds no value attribute.
			if (!"".equals(value)) {
				input += " value='" + value + "' ";
			}
			input += " />";
		}
		return input;
	}

	/**
	 * 页面加载
	 * 
	 * @param request
	 */
	public void pageOnLoad(HttpServletRequest request) {
		String fromSelf = request.getParameter("FROM_SELF");
		// 如果是from_self自己，则不用重新刷新对应的参数
		if ("true".equals(fromSelf)) {
			return;
		}
		// Otherwise the list is cleared and refilled with every parameter name of the current
		// request.
		if (this.getParams().size() > 0) {
			this.getParams().clear();
		}
		Enumeration<String> e = request.getParameterNames();
		while (e.hasMoreElements()) {
			String param = e.nextElement();
			// 没值就不要
			if (param != null) {

				this.getParams().add(param);
			}
		}
	}

	/**
	 * 渲染隐藏的input
	 * 
	 * @param request
	 * @return
	 */
	public String renderHiddenInput(HttpServletRequest request) {
		// pageOnLoad runs first, so the inputs reflect this request's parameter names unless
		// FROM_SELF is "true".
		this.pageOnLoad(request);
		String inputs = "";
		try {
			for (int i = 0; i < this.getParams().size(); i++) {
				String param = this.getParams().get(i);
				// A recorded name that is missing from this request gives null, which
				// String.valueOf writes as the text "null".
				String value = request.getParameter(param);
				String escapedParam = escapeAttribute(param);
				inputs += "<input type='hidden' id='" + escapedParam + "' name='" + escapedParam + "' value='" + escapeAttribute(String.valueOf(value)) + "' />\r\n";
			}
			return inputs;
		} catch (Exception e) {
			throw new PlatformException("\u6e32\u67d3\u9690\u85cf\u7684input\u51fa\u9519\u4e86" + e.getMessage(), e);
		}
	}

	/**
	 * 转义HTML属性值中的特殊字符
	 * 
	 * @param text
	 * @return String
	 */
	private static String escapeAttribute(String text) {
		// Replaces & < > " and ' with entities one character at a time, so no replacement is
		// escaped twice. Example: a<b'c becomes a&lt;b&#39;c. text must not be null.
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 渲染标题
	 * 
	 * @return
	 */
	public String renderTitle() {
		String result = "";
		String title = "";
		String titleLayout = this.getTitleLayout();
		String titleStyle = this.getTitleStyle() == null ? "" : this.getTitleStyle();
		if (this.getTitle() != null) {
			title = this.getTitle().replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("%22", "\"").replaceAll("&#39;", "\'");
		}
		// The title is wrapped in a styled span before the layout check, so layouts "1" and "2"
		// both use the span.
		title = "<span style='" + titleStyle + "'>" + title + "</span>";
		if (titleLayout == null) {
			return result;
		}

		if ("1".equals(titleLayout)) {
			result = "<div class='pagetitle' id='pagetitle'>" + title + "</div>";
		} else if ("2".equals(titleLayout)) {
			result = "<div style='margin-top: 30px;'><h4>" + title + "</h4></div>";
		} else if ("3".equals(titleLayout)) {
			// Layout "3" produces only a spacer, without the title.
			result = "<div style='margin-top: 30px;'></div>";
		}
		return result;
	}

	/**
	 * 删除动态表单
	 * 
	 * @return int
	 */
	public int doDeleteTemplate() {
		String templateId = this.getId();
		TransactionManager manager = TransactionManager.getInstance();
		int row = 0;
		try {
			JdbcDAO dao = new JdbcDAO();
			QueryHelper query = new QueryHelper();
			// Both deletes share one transaction: the field rows are deleted first, then the form
			// row, and any failure rolls both back.
			manager.open();
			query.setHql("DELETE FROM T_ADMIN_XTGL_BGZD WHERE DYXH = ?");
			query.addParameter(Types.VARCHAR, templateId);
			dao.executeSQL(query);

			// The same QueryHelper is reused, so its old parameter is cleared before the second
			// statement binds the id again.
			query.clearParameters();
			query.setHql("DELETE FROM T_ADMIN_XTGL_DTBGDY WHERE XH = ?");
			query.addParameter(Types.VARCHAR, templateId);
			// The count returned is the number of form rows deleted, not field rows.
			row = dao.executeSQL(query);
			manager.commit();
		} catch (Exception e) {
			manager.rollBack();
			throw new PlatformException("\u5220\u9664\u52a8\u6001\u8868\u5355\u51fa\u9519:" + e.getMessage(), e);
		}
		return row;
	}

	/**
	 * 添加一行
	 */
	public Map<String, String> renderAddLines() {
		Map<String, String> map = new HashMap<String, String>();
		try {
			String addLine = this.getAddLine();
			// A blank addLine gives an empty map, so no extra rows are rendered.
			if (addLine == null || "".equals(addLine.trim())) {
				return map;
			}
			addLine = addLine.trim().replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("%22", "\"").replaceAll("&#39;", "\'");
			try {
				// Any other leading character is ignored. A parse error inside the array keeps the
				// entries already added, and for duplicate field names the last entry wins.
				if (addLine.startsWith("{")) { // 只有一行
					JSONObject jObject = JSONObject.fromObject(addLine);
					String field = jObject.getString("field").toUpperCase();
					map.put(field, getAddLindFromJson(jObject));
				} else if (addLine.startsWith("[")) { // 有多行
					JSONArray jArray = JSONArray.fromObject(addLine);
					for (int i = 0; i < jArray.size(); i++) {
						JSONObject jObject = jArray.getJSONObject(i);
						String field = jObject.getString("field").toUpperCase();
						map.put(field, getAddLindFromJson(jObject));
					}
				}
			} catch (Exception e) {
			}
		} catch (Exception e) {

		}
		return map;
	}

	/**
	 * 添加一行
	 * 
	 * @param jObject
	 * @return String
	 */
	private String getAddLindFromJson(JSONObject jObject) {
		// Builds a font element from optional style and text. Example:
		// {"style":"color:red","text":"Info"} gives <font style="color:red">Info</font>, and a
		// missing key leaves that part empty.
		String result;
		String style;
		String text;
		result = "<font style=\"";
		try {
			style = jObject.getString("style");
			result += style;
		} catch (Exception e) {
		}
		result += "\">";
		try {
			text = jObject.getString("text");
			result += text;
		} catch (Exception e) {
		}
		result += "</font>";
		return result;
	}

	/**
	 * Keyed by the field name from getField, unlike fieldsMap, which is keyed by id. The map is
	 * rebuilt on every call.
	 */
	public Map<String, TableField> getTableFieldsMap() {
		Map<String, TableField> map = new HashMap<String, TableField>();
		List<TableField> fieldsList = this.getFields();
		if (fieldsList != null && fieldsList.size() > 0) {
			for (TableField field : fieldsList) {
				String fieldName = field.getField();
				map.put(fieldName, field);
			}
		}
		return map;

	}

	/**
	 * 根据视图中的所有字段批量添加到动态表单的字段中
	 * 
	 * @return int
	 */
	public int doAddAllFields() {
		TransactionManager manager = null;
		Connection conn = null;
		int i = 0;
		try {
			manager = TransactionManager.getInstance();
			// Every insert runs on this one connection so that commit or rollBack covers them all.
			conn = manager.getConnection();
			manager.open();
			JdbcDAO dao = new JdbcDAO();
			QueryHelper query = new QueryHelper();
			// 先取得当前动态表单的所有字段
			Map<String, TableField> map = this.getTableFieldsMap();
			for (DynaQueryField field : this.getView().getFieldsList()) {
				// View fields whose field name the form already has are skipped, so repeated calls
				// add only the missing ones.
				if (map.containsKey(field.getField())) {
					continue;
				}
				query.setHql(
						"INSERT INTO T_ADMIN_XTGL_BGZD(XH,DYXH,ZDXH,XRQ,XRQCS,DQFS,PXH,CJR,CJSJ,XGR,XGSJ,ZDBT,CSSYS) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)");
				query.addParameter(Types.VARCHAR, IDGenerator.getInstance().generate());
				query.addParameter(Types.VARCHAR, this.getId());
				query.addParameter(Types.VARCHAR, field.getId());
				query.addParameter(Types.VARCHAR, field.getRenderId());
				query.addParameter(Types.VARCHAR, field.getRenderParameter());
				query.addParameter(Types.VARCHAR, AlignType.LEFT);
				// 缺省顺序就是视图中的顺序
				query.addParameter(Types.VARCHAR, field.getOrder());
				query.addParameter(Types.VARCHAR, ActionHelperAuditor.getInstance().getActionHelper().getName());
				query.addParameter(Types.DATE, new Date());
				query.addParameter(Types.VARCHAR, ActionHelperAuditor.getInstance().getActionHelper().getName());
				query.addParameter(Types.DATE, new Date());
				query.addParameter(Types.VARCHAR, field.getTitle());
				query.addParameter(Types.VARCHAR, field.getStyle());
				// The return value totals the rows inserted; the parameters are cleared so the
				// next insert binds a fresh set of thirteen.
				i += dao.executeSQL(conn, query);
				query.clearParameters();
			}
			manager.commit();
			return i;
		} catch (Exception e) {
			manager.rollBack();
			throw new PlatformException("\u628a\u89c6\u56fe\u4e2d\u7684\u5b57\u6bb5\u6279\u91cf\u589e\u52a0\u5230\u67e5\u8be2\u5b57\u6bb5\u51fa\u9519:" + e.getMessage(), e);
		}
	}

	/**
	 * 删除表单的所有字段
	 * 
	 * @param templateId
	 * @return
	 */
	public static int doDeleteAllFields(String templateId) {
		// Removes every field row of the form in a single statement, without opening a
		// transaction.
		QueryHelper h = new QueryHelper("DELETE FROM T_ADMIN_XTGL_BGZD WHERE DYXH = ?");
		h.addParameter(Types.VARCHAR, templateId);
		return new JdbcDAO().executeSQL(h);
	}

	/**
	 * 获得排序后的查询条件列表
	 * 
	 * @return
	 */
	public List<DynaQueryField> getOrderedFields() {
		// The list is a new one, but its elements are the view's own field objects, so the
		// setOrder calls below change the view's orders too.
		List<DynaQueryField> fields = new ArrayList<DynaQueryField>(this.getView().getFieldsList());
		try {
			for (DynaQueryField field : fields) {
				String f = field.getField();
				if (this.getTableFieldsMap() != null && this.getTableFieldsMap().size() > 0) {
					if (this.getTableFieldsMap().containsKey(f)) {
						// Fields the form does not contain keep the order they have in the view.
						field.setOrder(this.getTableFieldsMap().get(f).getOrder());
					}
				}
			}
			// 实现排序
			Collections.sort(fields, new Comparator<DynaQueryField>() {
				@Override
				public int compare(DynaQueryField field1, DynaQueryField field2) {
					return field1.getOrder() - field2.getOrder();
				}
			});
			return fields;
		} catch (Exception e) {
			throw new PlatformException("\u5f97\u5230\u6392\u5e8f\u540e\u7684\u67e5\u8be2\u6761\u4ef6\u5217\u8868\u5931\u8d25!" + e.getMessage(), e);
		}
	}

	public String getScriptId() {
		return scriptId;
	}

	public void setScriptId(String scriptId) {
		this.scriptId = scriptId;
	}

}
