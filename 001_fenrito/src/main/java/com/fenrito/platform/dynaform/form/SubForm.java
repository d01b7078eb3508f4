/*
 * Represents a sub-form bound to a single database table. queryAll and fetchForm build instances
 * from rows of T_XTGL_DTBD_ZBDDY, mapping columns onto a FormInfo plus the parent link, related
 * column, init column, type and submit flag. Layouts are held twice: as an ordered list and as a
 * map keyed by layout id, both filled by addLayout and emptied by clear. At runtime, fetchFormData
 * turns posted row suffixes into items, loadFromDatabase reads the bound table by key or by query
 * parameters, and updateTable rebinds the form to another table inside one transaction. The before
 * hooks return false and the after hooks do nothing.
 */
package com.fenrito.platform.dynaform.form;

import com.fenrito.platform.dts.Entity;
import com.fenrito.platform.dynaform.element.IElement;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.workflow.definition.WorkflowFormInfo;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.DynaBean;

public class SubForm extends AbstractForm {
	
    /**
     * Render and fetchFormData walk this list in insertion order, so the order of addLayout calls
     * decides column and field order.
     */
    protected final List<FormLayout> layouts = new ArrayList<FormLayout>();

    /**
     * Holds the same layouts keyed by id. A second layout with an existing id replaces the map
     * entry while the list keeps both, so the two views then differ in size.
     */
    protected final Map<String, FormLayout> layoutsMap = new HashMap<String, FormLayout>();
        
	/**
	 * Stays null until setTable is called or updateTable finds a table, and while null
	 * loadFromDatabase returns null.
	 */
	protected FormTable table;
	
	private String tableId;
	
    private BasicForm parent;//主表(可以是主表 和 选项卡表单)
    
    private String parentId;//主表表单ID
    
    private String relatedColumn;
        
    private String initColumn;

    private String type;
    
    private boolean canSubmit;//是否可以在数据填报时提交
    
    public BasicForm getParent() {
        return parent;
    }
    
    public void setParent(BasicForm parent) {
        this.parent = parent;
    }
    
    public String getParentId() {
        return parentId;
    }
    
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
    
    public String getRelatedColumn() {
        return relatedColumn;
    }

    public void setRelatedColumn(String relatedColumn) {
        this.relatedColumn = relatedColumn;
    }

    public String getInitColumn() {
        return initColumn;
    }

    public void setInitColumn(String initColumn) {
        this.initColumn = initColumn;
    }
    
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isCanSubmit() {
		return canSubmit;
	}

	public void setCanSubmit(boolean canSubmit) {
		this.canSubmit = canSubmit;
	}

	@Override
	public List<FormLayout> getLayouts() {
		return layouts;
	}

	@Override
	public Map<String, FormLayout> getLayoutsMap() {
		return layoutsMap;
	}

   /**
    * Writes to both collections so the list and the map stay in step. Adding layouts only through
    * here and clear keeps that pairing.
    */
   public void addLayout(FormLayout layout) {
        layouts.add(layout);
        layoutsMap.put(layout.getId(), layout);
   }

    /**
     * updateTable calls this after the stored layouts are deleted, so the in-memory layouts match
     * the emptied database state.
     */
    public void clear() {
        layouts.clear();
        layoutsMap.clear();
    }

    public FormTable getTable() {
        return table;
    }

    public void setTable(FormTable table) {
        this.table = table;
    }
    
    public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}
    
	@Override
	public FormType getFormType() {
		// updateTable checks hasTable() on this value before it looks up and binds the new table.
		return FormType.SUB_FORM;
	}

	/**
     * 获取所有的子表单
     */
    public static List<SubForm> queryAll(final String id) {
    	// With an empty id, both the WHERE clause and the parameter are skipped and every row is
    	// returned; otherwise only the row whose XH equals id. The two isEmpty checks must stay
    	// identical so the placeholder count matches the bound parameters.
    	String sql = "SELECT * FROM T_XTGL_DTBD_ZBDDY";
    	JdbcDAO dao = new JdbcDAO();
    	if (!StringUtils.isEmpty(id)) {
    		sql += " WHERE XH = ? ";	
    	}
    	QueryHelper query = new QueryHelper(sql);
    	if (!StringUtils.isEmpty(id)) {    		
    		query.addParameter(java.sql.Types.VARCHAR, id);    		
    	}
		List<DynaBean> list = dao.getListValue(null, query);
		List<SubForm> forms = new ArrayList<SubForm>();
		// A null or empty query result yields an empty list, never null.
		if (list != null && list.size() > 0) {
			for (DynaBean bean : list) {
				SubForm form = fetchForm(bean);
				forms.add(form);
			}
		}
		return forms;
    }	
    
    /**
     * Maps one row onto a new FormInfo and SubForm without touching the database. The flags SFYX
     * and SFKYDDTJ are true unless the column is exactly "0", so a null value counts as true.
     */
    public static SubForm fetchForm(final DynaBean bean) {
    	FormInfo info = new FormInfo();
		info.setFormVersionId(BeanUtils.getString(bean, "XH"));
		info.setTableId(BeanUtils.getString(bean, "BDYXH"));
		info.setFormId(BeanUtils.getString(bean, "BBXH"));
		info.setVersionNumber(BeanUtils.getInteger(bean, "BBH"));
		info.setVersionDesc(BeanUtils.getString(bean, "BBSM"));
		info.setTitle(BeanUtils.getString(bean, "BT"));
		info.setDescription(BeanUtils.getString(bean, "MS"));
		info.setOrder(BeanUtils.getInteger(bean, "PXH"));
		info.setValid(!"0".equals(BeanUtils.getString(bean, "SFYX")));
		info.setDesigner(BeanUtils.getString(bean, "SJR"));
		info.setDesignTime(BeanUtils.getDateValue(bean, "SJSJ"));
		info.setHeaderScript(BeanUtils.getString(bean, "KSJB"));
		info.setFooterScript(BeanUtils.getString(bean, "JSJB"));
		info.setPkGeneratePolicy(BeanUtils.getString(bean, "ZJSCCL"));
		info.setPkGenerateParameter(BeanUtils.getString(bean, "ZJSCCS"));
		info.setCjr(BeanUtils.getString(bean, "CJR"));
		info.setCjsj(BeanUtils.getDateValue(bean, "CJSJ"));
		info.setXgr(BeanUtils.getString(bean, "XGR"));
		info.setXgsj(BeanUtils.getDateValue(bean, "XGSJ"));
        info.setAlias(BeanUtils.getString(bean, "BDBM"));
		SubForm form = new SubForm();
		form.setFormInfo(info);
		// Only the parent's id is stored; getParent() stays null until setParent is called
		// separately.
		form.setParentId(BeanUtils.getString(bean, "GLBD"));
		form.setInitColumn(BeanUtils.getString(bean, "CSHZD"));
		form.setRelatedColumn(BeanUtils.getString(bean, "GLZD"));
		form.setType(BeanUtils.getString(bean, "LX"));
		form.setCanSubmit(!"0".equals(BeanUtils.getString(bean, "SFKYDDTJ")));
        return form;
    }
    
	@Override
	public int submitVersion() {
		return 0;
	}

	@Override
	public String render(FormData data, boolean view,
			WorkflowFormInfo formInfo) {
		StringBuffer buffer = new StringBuffer();
		if (!StringUtils.isEmpty(getFormInfo().getRefFile())) {
			
		}
		if (!StringUtils.isEmpty(getFormInfo().getHeaderScript())) {
			buffer.append("<script type=\"text/javascript\">");
			
			buffer.append("</script>");
		}
		// Emits one table row with one cell per layout, holding the first element's name, not any
		// data value. With layouts a, b (no element) and c, the output is
		// <table><tr><td>a</td><td></td><td>c</td></tr></table>.
		if (getLayouts() != null && getLayouts().size() > 0) {
			 buffer.append("<table>");
			    buffer.append("<tr>");
			    for (FormLayout layout : getLayouts()) {
			    	buffer.append("<td>");
			        if (layout.getFirstElement() != null) {
			            buffer.append(layout.getFirstElement().getName());
			        }
			        buffer.append("</td>");
			    }
			    buffer.append("</tr>");
			buffer.append("</table>");
		}
		if (!StringUtils.isEmpty(getFormInfo().getFooterScript())) {
			buffer.append("<script type=\"text/javascript\">");
			
			buffer.append("</script>");
		}
		return buffer.toString();
	}

	@Override
	public List<FormDataItem> loadFromDatabase(FormData formData) {
        FormTable table = getTable();
    	// Returns null rather than an empty list when no table is bound, so callers must handle
    	// both.
    	if (table == null) {
    		return null;
    	}
    	List<FormDataItem> items = new ArrayList<FormDataItem>(); 
    	// When isAllKeyHasValue is false, no query runs and the empty list is returned.
    	if (isAllKeyHasValue(formData)) {
    		FormBeanDAO dao = new FormBeanDAO(getTable().getJndi());
    		final String tableName = table.getName();
    		// The key lookup yields at most one item. The fallback below can yield many, one per
    		// matching row.
    		DynaBean bean = dao.getRowByKey(null, tableName, formData.getParamsMap());
    		if (bean == null) {
                //主键等查询无结果的话，根据表单关联字段进行查询
                if(formData.getQParamsMap()!=null && formData.getQParamsMap().size()>0){
                    // Each matching row becomes its own item that points back at this form.
                    List<DynaBean> list=dao.getListValue(null, tableName, formData.getQParamsMap());
                    if (list != null && list.size() > 0) {
                        for (DynaBean db : list) {
                            FormDataItem item = new FormDataItem();
                            item.setForm(this);
                            item.setEntity(new Entity(db));
                            items.add(item);
                        }
                    }
                }
    		} else {
    			FormDataItem item = new FormDataItem();
    			item.setForm(this);
    			item.setEntity(new Entity(bean));
    			items.add(item);
    		}
    	}
		return items;
	}

	@Override
	public List<FormDataItem> fetchFormData(HttpServletRequest request) {
		// Returns null, not an empty list, when the form has no layouts.
		if (layouts == null || layouts.size() == 0) {
			return null;
		}
		List<FormDataItem> list = new ArrayList<FormDataItem>();
		// Values posted under the form id are row suffixes, and each field is read from the
		// parameter named element id plus suffix. For form id F posting "1" and "2" and an element
		// NAME, this reads NAME1 and NAME2 into two items. An absent parameter stores null.
		String[] rows = request.getParameterValues(getFormInfo().getFormId());
		if (rows != null && rows.length > 0) {
			for (String row : rows) {
				FormDataItem item = new FormDataItem();
				item.setForm(this);
				list.add(item);
				
		        // Every entity carries the form version id so later steps can tell which version
		        // produced it.
		        item.getEntity().put("FORM_VERSION_ID", getFormInfo().getFormVersionId());
				for (FormLayout layout : layouts) {
					if (layout.getFirstElement() != null) {
		                String name = layout.getFirstElementId();
		                String value = request.getParameter(name + row);
		                item.getEntity().put(name, value);
		            }
				}
			}
		}
		return list;
	}
	
	@Override
	public FormData processDisplayData(HttpServletRequest request,
			Entity entity) {
		return null;
	}

	@Override
	public boolean delete() {
		return false;
	}

	@Override
	public void saveData(FormData data) {

	}

	@Override
	public void updateTable(String tableId) {
		// Runs the table update and the layout deletion on one connection with auto-commit off, so
		// both commit or roll back together. setTable and clear change in-memory state before
		// commit, and a failed commit does not undo them.
		Connection connection = null;
		try {
			FormBeanDAO dao = new FormBeanDAO();
			connection = dao.getConnection();
			connection.setAutoCommit(false);
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("XH", getFormInfo().getFormVersionId());
			map.put("BDYXH", tableId);
			// The map pairs XH, this form's version id, with the new BDYXH table id.
			dao.update(connection, "T_XTGL_DTBD_ZBDDY", map);
			if (getFormType().hasTable()) {
				// The table comes from the factory's cached map. An unknown tableId binds null,
				// and loadFromDatabase then returns null.
				FormTable table = FormFactory.getInstance().getTablesMap().get(tableId);
				setTable(table);
			}						
			deleteLayout(connection, false);
			clear();
			connection.commit();
		} catch (Exception e) {
			JdbcDAO.rollback(connection);
			// The failure is rethrown with the cause's message appended, after the rollback and
			// before the finally block closes the connection.
			throw new PlatformException("更新表单对应的数据库表失败!" + e.getMessage(), e);
		} finally {
			CloseUtils.close(connection);
		}		
	}

	@Override
	public void deleteData(FormData data) {
		
	}

	@Override
	public boolean beforeInsert(Connection connection, FormDataItem item) {
		return false;
	}

	@Override
	public boolean beforeUpdate(Connection connection, FormDataItem item) {
		return false;
	}

	@Override
	public boolean beforeSave(Connection connection, FormDataItem item) {
		return false;
	}

	@Override
	public boolean beforeDelete(Connection connection, FormDataItem item) {
		return false;
	}

	@Override
	public void afterInsert(Connection connection, FormDataItem item) {
		
	}

	@Override
	public void afterUpdate(Connection connection, FormDataItem item) {
		
	}

	@Override
	public void afterSave(Connection connection, FormDataItem item) {
		
	}

	@Override
	public void afterDelete(Connection connection, FormDataItem item) {
		
	}

	@Override
	public boolean upgradeVersion() {
		return false;
	}

	@Override
	public List<IElement> getContainsElementList() {
		return null;
	}

	@Override
	public String renderDesign() {
		return null;
	}

	@Override
	public void init(FormDataItem item) {
		
	}

	@Override
	public List<String> check() {
		return null;
	}

	@Override
	public String renderOperate(FormData formData) {
		return null;
	}

	@Override
	public String renderPrint(String layoutId, String pkValue) {
		return null;
	}

}
