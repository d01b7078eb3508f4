/*
 * Describes one form linked to a workflow and the mapping between that form's columns and workflow
 * fields. loadColumnInfo replaces columnsList with the rows of T_WORKFLOW_LCBDGXZB whose GXXH
 * equals this object's id, so id must be set first. getColumnsMap indexes those entries by form
 * column. getStrColumn and getBusinessColumn turn a workflow field name into the matching column
 * name in the newest version of the form given by formId.
 */
package com.fenrito.platform.workflow.definition;

import com.fenrito.platform.dynaform.element.TextType;
import com.fenrito.platform.dynaform.form.FormColumn;
import com.fenrito.platform.dynaform.form.FormFactory;
import com.fenrito.platform.dynaform.form.IForm;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * 每个工作流可以有两种表单（内部表单可以设置多个），一种对应外部表单，一种对应内部表单
*
 */
public class WorkflowFormInfo {
	/**
	 * 编号
	 */
	private String id;
	/**
	 * 表单类型
	 */
	private WorkflowFormType type;
	/**
	 * 表单与工作流之间的关联编号
	 */
	private String relateId;
	/**
	 * 表单定义编号
	 */
	private String formId;
	/**
	 * 字段信息列表
	 */
	private List <ColumnInfo> columnsList = new ArrayList <ColumnInfo> ();
	/**
	 * 获取Id
	 * @return
	 */
	public String getId() {
		return id;
	}
	/**
	 * 设置Id
	 * @param id
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * 获取表单类型
	 * @return
	 */
	public WorkflowFormType getType() {
		return type;
	}
	/**
	 * 设置表单类型
	 * @param type
	 */
	public void setType(WorkflowFormType type) {
		this.type = type;
	}
	/**
	 * 获取关联编号
	 * @return
	 */
	public String getRelateId() {
		return relateId;
	}
	/**
	 * 设置关联编号
	 * @param relateId
	 */
	public void setRelateId(String relateId) {
		this.relateId = relateId;
	}
	/**
	 * 获取表单定义编号
	 * @return
	 */
	public String getFormId() {
		return formId;
	}
	/**
	 * 设置表单定义编号
	 * @param formId
	 */
	public void setFormId(String formId) {
		this.formId = formId;
	}
	/**
	 * 表单字段信息定义（用于开发人员定制表单时配置表单字段与流程字段间的对应关系）
	 */
	public class ColumnInfo{
		/**
		 * 编号
		 */
		private String id;
		/**
		 * 表单字段
		 */
		private String columnId;
		/**
		 * 类型
		 */
		private TextType textType;
		/**
		 * 流程中字段
		 */
		private String workflowField;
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
	 * 获取字段Map信息
	 * @return
	 */
	public Map<String,ColumnInfo> getColumnsMap(){
		// Returns null, not an empty map, when there are no columns, so callers must check for it.
		if(columnsList != null && columnsList.size() > 0){
			Map <String,ColumnInfo> columnsMap = new HashMap <String,ColumnInfo> ();
			for(ColumnInfo info : columnsList){
				// Keyed by form column id; if two entries share one, the later one in the list
				// wins.
				columnsMap.put(info.getColumnId(), info);
			}
			return columnsMap;
		}
		return null;
	}
	/**
	 * 获取字段列表
	 * @return
	 */
	public List<ColumnInfo> getColumnsList() {
		// The live list is returned, so changes made by the caller affect this object, and a later
		// loadColumnInfo clears them.
		return columnsList;
	}
	/**
	 * 设置字段列表
	 * @param columnsList
	 */
	public void setColumnsList(List<ColumnInfo> columnsList) {
		this.columnsList = columnsList;
	}
	/**
	 * 加载字段信息
	 */
	public void loadColumnInfo(){
		// Clearing first makes a reload replace the list rather than append to it, so calling this
		// twice does not duplicate entries.
		columnsList.clear();
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("SELECT XH,ZDXH,WBLX,DYLCZD FROM T_WORKFLOW_LCBDGXZB WHERE GXXH = ?");
		query.addParameter(Types.VARCHAR,id);
		List <?> list = dao.getListValue(null,query);
		if(list != null && list.size() > 0){
			for(Object obj : list){
				DynaBean bean = (DynaBean)obj;
				ColumnInfo info = new ColumnInfo();
				info.setId(BeanUtils.getString(bean, "XH"));
				info.setColumnId(BeanUtils.getString(bean,"ZDXH"));
				try{
				   // An unknown or null WBLX value makes valueOf throw; the catch then falls back
				   // to TextType.DEFAULT, so one bad row does not stop the load.
				   info.setTextType(TextType.valueOf(BeanUtils.getString(bean,"WBLX")));
				}catch(Exception ex){
					info.setTextType(TextType.DEFAULT);
				}
				info.setWorkflowField(BeanUtils.getString(bean, "DYLCZD"));
				columnsList.add(info);
			}
		}
	}
	/**
	 * 获取工作流字段businessId与外部表单对应的关联字段名
	 * @return
	 */
	public String getBusinessColumn(){
		// Same as getStrColumn("businessId").
		return getStrColumn("businessId");
	}

	/**
	 * 获取工作流字段与外部表单对应的关联字段名
	 * @return
	 */
	public String getStrColumn(String field){
		// An empty field name returns null before the form definition is looked up.
		if(com.fenrito.platform.util.StringUtils.isEmpty(field)){
			return null;
		}
		// The form is fetched before the loop, so it is looked up even when no column maps the
		// field.
		IForm form = FormFactory.getInstance().getFormDefinition(getFormId()).getNewestForm();
		for(WorkflowFormInfo.ColumnInfo info : getColumnsList()){
			if(field.equals(info.getWorkflowField())){
				// The first column mapped to the field wins; if its column id is missing from the
				// form table's column map, null is returned.
				FormColumn column = form.getTable().getColumnsMap().get(info.getColumnId());
				return column == null ? null : column.getName();
			}
		}
		return null;
	}
}
