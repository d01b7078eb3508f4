/*
 * Describes one form bound to a workflow and maps its fields to workflow properties.
 * loadColumnInfo reads the mapping rows keyed by id into columnsList, getColumnsMap indexes them
 * by columnId, and getStrColumn combines them with the newest version of the form named by formId
 * to turn a workflow property into a real column name. So id must be set before loading, and
 * formId plus a loaded list are needed before any column lookup.
 */
package com.fenrito.platform.v3.workflow.definition;

import com.fenrito.platform.v3.dynaform.element.TextType;
import com.fenrito.platform.v3.dynaform.form.DynaFormFactory;
import com.fenrito.platform.v3.dynaform.form.FormColumn;
import com.fenrito.platform.v3.dynaform.form.IForm;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.helper.QueryHelper;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

public class WorkflowFormInfo {
	private String id; /* 主键 */
	private WorkflowFormType type; /* 工作流表单类型 */
	private String relateId; /* 关联ID */
	private String formId;

	private List<ColumnInfo> columnsList = new ArrayList<ColumnInfo>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public WorkflowFormType getType() {
		return type;
	}

	public void setType(WorkflowFormType type) {
		this.type = type;
	}

	public String getRelateId() {
		return relateId;
	}

	public void setRelateId(String relateId) {
		this.relateId = relateId;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	/**
	 * ColumnInfo is an inner class, so each instance is tied to the WorkflowFormInfo that created
	 * it, as in loadColumnInfo.
	 */
	public class ColumnInfo {
		private String id; /* 主键 */
		private String columnId; /* 字段ID */
		private TextType textType; /* 文本类型 */
		private String workflowField; /* 关联工作流字段值 */

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getColumnId() {
			return columnId;
		}

		public void setColumnId(String columnId) {
			this.columnId = columnId;
		}

		public TextType getTextType() {
			return textType;
		}

		public void setTextType(TextType textType) {
			this.textType = textType;
		}

		public String getWorkflowField() {
			return workflowField;
		}

		public void setWorkflowField(String workflowField) {
			this.workflowField = workflowField;
		}
	}

	/**
	 * Builds a new map on each call; it returns null, not an empty map, when the list is null or
	 * empty, and for duplicate columnIds the later entry wins.
	 */
	public Map<String, ColumnInfo> getColumnsMap() {
		if ((this.columnsList != null) && (this.columnsList.size() > 0)) {
			Map<String, ColumnInfo> columnsMap = new HashMap<String, ColumnInfo>();
			for (ColumnInfo info : this.columnsList) {
				columnsMap.put(info.getColumnId(), info);
			}
			return columnsMap;
		}
		return null;
	}

	public List<ColumnInfo> getColumnsList() {
		return columnsList;
	}

	public void setColumnsList(List<ColumnInfo> columnsList) {
		this.columnsList = columnsList;
	}

	public void loadColumnInfo() {
		// Clearing first makes repeated loads replace rather than append; the list must not be
		// null here, so a null passed to setColumnsList has to be replaced before loading.
		columnsList.clear();
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("SELECT XH,ZDXH,WBLX,DYLCZD FROM T_WORKFLOW_LCBDGXZB WHERE GXXH = ?");
		// id is bound as a VARCHAR parameter rather than spliced into the SQL text.
		query.addParameter(Types.VARCHAR, this.id);

		List<DynaBean> list = dao.getListValue(null, query);
		if ((list != null) && (list.size() > 0)) {
			for (DynaBean bean : list) {
				ColumnInfo info = new ColumnInfo();
				info.setId(BeanUtils.getString(bean, "XH"));
				info.setColumnId(BeanUtils.getString(bean, "ZDXH"));
				// Any exception while reading or parsing WBLX, such as an unknown name, falls back
				// to TextType.DEFAULT, so one bad row does not stop the load.
				try {
					info.setTextType(TextType.valueOf(BeanUtils.getString(bean, "WBLX")));
				} catch (Exception e) {
					info.setTextType(TextType.DEFAULT);
				}
				info.setWorkflowField(BeanUtils.getString(bean, "DYLCZD"));

				columnsList.add(info);
			}
		}
	}

	/**
	 * 获取业务字段
	 * 
	 * @return
	 */
	public String getBusinessColumn() {
		// Returns the column mapped to the workflow field businessId, with the same null cases as
		// getStrColumn.
		return this.getStrColumn("businessId");
	}

	/**
	 * 根据流程字段获取实际表字段
	 * 
	 * @param workflowField
	 * @return
	 */
	public String getStrColumn(final String workflowField) {
		if (StringUtils.isEmpty(workflowField)) {
			return null;
		}

		// The newest form is fetched before the search even if nothing matches; the first
		// ColumnInfo in list order whose workflowField matches decides the result.
		IForm form = DynaFormFactory.getInstance().getFormDefinition(this.getFormId()).getNewestForm();
		for (ColumnInfo info : this.getColumnsList()) {
			if (workflowField.equals(info.getWorkflowField())) {
				// A mapped columnId missing from the newest form table's columns gives null.
				FormColumn column = (FormColumn) form.getTable().getColumnsMap().get(info.getColumnId());
				return column == null ? null : column.getName();
			}
		}
		return null;
	}
}
