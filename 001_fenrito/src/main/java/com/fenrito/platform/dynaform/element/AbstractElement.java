/*
 * Holds the properties and behaviour shared by dynamic form elements, and leaves type-specific
 * rendering and row mapping to subclasses. queryAll loads rows from the element type's table and
 * turns each one into an element through the subclass's fetchElement. On a request,
 * processInitValue works out a starting value, and fetchFormDataItem copies the posted value into
 * the form entity under the bound column's name. The render helpers build HTML attribute fragments
 * that subclasses put into their markup: a field binding from the form alias and column, and event
 * attributes from the JSON script.
 */
package com.fenrito.platform.dynaform.element;

import com.fenrito.platform.dynaform.form.FormColumn;
import com.fenrito.platform.dynaform.form.FormDataItem;
import com.fenrito.platform.dynaquery.util.DynaQueryUtils;
import com.fenrito.platform.script.IScript;
import com.fenrito.platform.script.ScriptEngineBuilder;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.workflow.definition.WorkflowFormInfo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;

public abstract class AbstractElement implements IElement {

	/** 元素标识 */
	private String id;

	/** 元素名称 */
	private String name;

	/** 描述信息 */
	private String description;

	/** 元素类型 */
	private ElementType elementType;

	/** 样式 */
	private String style;

	/** 列ID */
	private String columnId;
	/**
	 * The bound column. Submitted and printed values are keyed by its name, and getTextTypeByForm
	 * looks it up by its id.
	 */
	private FormColumn column;

	/** 版本号 */
	private Integer versionNumber;

	/** 是否发布(默认未发布,为0) */
	private boolean isRelease;

	/** 默认值 */
	private String defaultValue;

	/** 是否必填 */
	private boolean must;

	/** 事件脚本 */
	private String script;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public ElementType getElementType() {
		return elementType;
	}

	@Override
	public void setElementType(ElementType elementType) {
		this.elementType = elementType;
	}

	@Override
	public String getStyle() {
		return style;
	}

	@Override
	public void setStyle(String style) {
		this.style = style;
	}

	@Override
	public String getColumnId() {
		return columnId;
	}

	@Override
	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}

	@Override
	public FormColumn getColumn() {
		return column;
	}

	@Override
	public void setColumn(FormColumn column) {
		this.column = column;
	}
	
	/**
	 * Defaults for element types that have no code list. Each getter returns null and each setter
	 * ignores its argument; CheckboxElement overrides them with real fields.
	 */
	@Override
	public List<ElementChild> getChildsList() {
		return null;
	}

	@Override
	public void setChildsList(List<ElementChild> childsList) {
		
	}

	public Integer getVersionNumber() {
		return versionNumber;
	}

	public void setVersionNumber(Integer versionNumber) {
		this.versionNumber = versionNumber;
	}

	public boolean isRelease() {
		return isRelease;
	}

	public void setRelease(boolean isRelease) {
		this.isRelease = isRelease;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	@Override
	public boolean isMust() {
		return must;
	}

	@Override
	public void setMust(boolean must) {
		this.must = must;
	}

	@Override
	public String getSubject() {
		return null;
	}

	@Override
	public void setSubject(String subject) {

	}

	@Override
	public String getDataSource() {
		return null;
	}

	@Override
	public void setDataSource(String dataSource) {
	}

	@Override
	public String getJndi() {
		return null;
	}

	@Override
	public void setJndi(String jndi) {
	}

	@Override
	public String getSql() {
		return null;
	}

	@Override
	public void setSql(String sql) {
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	@Override
	public void fetchFormDataItem(HttpServletRequest request, FormDataItem item) {
		String value = request.getParameter(this.getId());
		if (this.getColumn() != null) {
			String name = this.getColumn().getName();
			item.getEntity().put(name, value);
		}
	}

	@Override
	public String processInitValue(HttpServletRequest request) {
		String defaultValue = getDefaultValue();
		if (StringUtils.isEmpty(defaultValue)) {
			return "";
		}

		defaultValue = defaultValue.trim();
		Pattern pattern = Pattern.compile("#param\\.(.+)#");
		Matcher m = pattern.matcher(defaultValue);
		if (m.matches()) {
			String name = m.group(1);
			defaultValue = request.getParameter(name);
		}// end if.
		if (!StringUtils.isEmpty(defaultValue)) {
			defaultValue = DynaQueryUtils.convertString(defaultValue.trim());
		}
		return (defaultValue == null) ? "" : defaultValue;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		IElement other = (IElement) obj;
		if (getId() != null && getId().equals(other.getId())) {
			return true;
		}
		return false;
	}

	@Override
	public List<IElement> queryAll(String formVersionId) {
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT YSB.* FROM ").append(getElementType().getTableName()).append(" YSB ");
		if (!StringUtils.isEmpty(formVersionId)) {
			sql.append(" JOIN T_XTGL_DTBD_BDBJ BJ ON YSB.YSBH = BJ.YSBH1 OR YSB.YSBH = BJ.YSBH2");
			sql.append(" WHERE BJ.BDXH = ? ");
		}
		QueryHelper query = new QueryHelper(sql.toString());
		if (!StringUtils.isEmpty(formVersionId)) {
			query.addParameter(Types.VARCHAR, formVersionId);
		}
		List<DynaBean> list = dao.getListValue(null, query);
		List<IElement> elements = new ArrayList<IElement>();
		if (list != null && list.size() > 0) {
			for (DynaBean bean : list) {
				IElement element = fetchElement(bean);
				elements.add(element);
			}// end for.
		}
		return elements;
	}

	/**
	 * Returns null when there is no script text. Otherwise it parses the text as a JSON array.
	 */
	public JSONArray getJsonScript() {
		JSONArray arr = null;
		if (!StringUtils.isEmpty(script)) {
			arr = JSONArray.fromObject(script);
		}// end if.
		return arr;
	}

	/**
	 * 输出脚本
	 * 
	 * @return
	 */
	public String renderScript() {
		StringBuffer buffer = new StringBuffer();
		JSONArray arr = getJsonScript();
		if (arr != null && arr.size() > 0) {
			for (Object obj : arr) {
				JSONObject json = (JSONObject) obj;
				String value = json.getString("value");
				if (!StringUtils.isEmpty(value)) {
					IScript script = ScriptEngineBuilder.getInstance().getIScript(value);
					if (script != null && !StringUtils.isEmpty(script.getScript())) {
						buffer.append(" ");
						buffer.append(json.getString("name"));
						buffer.append("=\"");
						buffer.append(script.getScript().replaceAll("&lt;", "<").replaceAll("&gt;", ">")
								.replaceAll("%22", "\"").replaceAll("&#39;", "'"));
						buffer.append("\" ");
					}// end if.
				}// end if.
			}// end for .
		}// end if.
		return buffer.toString();
	}

	/**
	 * Builds the field attribute from the form alias and the column name: alias "main" and column
	 * "NAME" give field="main.NAME". Without an alias it is just field="NAME". It returns "" when
	 * there is no data item or no bound column.
	 */
	public String renderFieldAttribute(FormDataItem dataItem) {
		if (dataItem != null && getColumn() != null) {
			String alias = "";
			if (dataItem.getForm() != null && dataItem.getForm().getFormInfo() != null) {
				alias = dataItem.getForm().getFormInfo().getAlias();
			}// end if.
			StringBuffer buffer = new StringBuffer();
			buffer.append(" field=\"");
			if (!StringUtils.isEmpty(alias)) {
				buffer.append(alias);
				buffer.append(".");
			}// end if.
			buffer.append(getColumn().getName());
			buffer.append("\"");
			return buffer.toString();
		}// end if.
		return "";
	}

	/**
	 * 按流程表单中的列定义修正类型，无对应列时使用元素自身的类型
	 * 
	 * @return
	 */
	public TextType getTextTypeByForm(WorkflowFormInfo formInfo) {
		// The columns map is keyed by column id and not by name. A name is still required before
		// the lookup happens.
		if (column != null && !StringUtils.isEmpty(column.getName()) && formInfo != null) {
			Map<String, WorkflowFormInfo.ColumnInfo> map = formInfo.getColumnsMap();
			if (map != null && map.containsKey(column.getId())) {
				return map.get(column.getId()).getTextType();
			}
		}
		return getTextType();
	}

	/**
	 * 获取字段名称
	 * 
	 * @return
	 */
	public String getColumnName() {
		if (getColumn() != null) {
			return getColumn().getName();
		}
		return null;
	}

	/**
	 * 获取打印数据
	 * @param dataItem
	 * @return
	 */
	@Override
	public Map<String, String> renderPrint(FormDataItem dataItem) {
		// Produces at most one entry, "TEXT_" plus the column name, holding the entity's string
		// value. It is left out when that value is null.
		Map<String, String> map = new HashMap<>();
		if (!StringUtils.isEmpty(getColumnName()) && (dataItem != null) && dataItem.getEntity().getString(getColumnName()) != null) {
			map.put("TEXT_" + getColumnName(), dataItem.getEntity().getString(getColumnName()));
		}
		return map;
	}

}
