/*
 * Represents one tab entry loaded from table T_XTGL_DTBD_XXKBDZB. It holds the entry's ids, title,
 * order and onclick text, plus the two forms it links: the target form shown in the tab and the
 * TabForm that owns it. queryAll is the entry point: it selects rows, optionally filtered by XXKXH
 * and always sorted by PXH, and passes each row to fetchChild. fetchChild copies the columns into
 * a new instance, resolves both forms through the DynaFormFactory singleton and registers the
 * child with its owning TabForm, so loading tabs also fills that TabForm's child list.
 */
package com.fenrito.platform.v3.dynaform.form;

import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.helper.QueryHelper;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.DynaBean;

public class TabFormChild {
	/**标签元素ID*/
	private String id;
	/**标签段ID*/
	private String tabId;
	/**标签名称*/
	private String title;
	/**显示顺序*/
	private Integer order;
	/**目标表单ID*/
	private String targetFormId;
	/**目标表单*/
	private IForm targetForm;
	
	/**标签段所属标签表单*/
	private IForm tabForm;
	
	/**
	 * Raw ONCLICK column text, copied as-is by fetchChild.
	 */
	private String onclick;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTabId() {
		return tabId;
	}

	public void setTabId(String tabId) {
		this.tabId = tabId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public IForm getTargetForm() {
		return targetForm;
	}

	public void setTargetForm(IForm targetForm) {
		this.targetForm = targetForm;
	}

	public String getTargetFormId() {
		return targetFormId;
	}

	public void setTargetFormId(String targetFormId) {
		this.targetFormId = targetFormId;
	}

	public IForm getTabForm() {
		return tabForm;
	}

	public void setTabForm(IForm tabForm) {
		this.tabForm = tabForm;
	}
	
	public String getOnclick() {
		return onclick;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public String render(HttpServletRequest request, FormData data,
			boolean view) {
		return null;
	}

	public void saveData(HttpServletRequest request) {
		
	}

	public void loadData(FormData data, HttpServletRequest request) {
		if(this.targetForm != null) {
		}
		
	}
	
	/**
	 * 获取所有的标签段
	 * @param tabId 标签表单ID
	 * @return
	 */
	public static List<TabFormChild> queryAll(String tabId) {
		JdbcDAO dao = new JdbcDAO();
		String sql = "SELECT * FROM T_XTGL_DTBD_XXKBDZB";
		// The WHERE clause is added only for a non-empty tabId; with null or empty input every row
		// in the table is returned.
		if(!StringUtils.isEmpty(tabId)) {
			sql = sql + " WHERE XXKXH = ? ";
		}
		sql = sql + " ORDER BY PXH ";
		QueryHelper query = new QueryHelper(sql);
		// Uses the same condition as the WHERE clause, so the single placeholder and its parameter
		// are either added together or not at all.
		if(!StringUtils.isEmpty(tabId)) {
			query.addParameter(Types.VARCHAR, tabId);
		}
		
		List<DynaBean> list = dao.getListValue(null, query);
		List<TabFormChild> childs = new ArrayList<TabFormChild>();
		// A null or empty result yields an empty list, so callers never receive null.
		if (list == null || list.size() <= 0) {
			return childs;
		}
		
		for (DynaBean bean : list) {
			TabFormChild child = fetchChild(bean);
			childs.add(child);
		}
		
		return childs;
	}
	
	private static TabFormChild fetchChild(DynaBean bean) {
		TabFormChild child = new TabFormChild();
		child.setId(BeanUtils.getString(bean, "XH"));
		child.setTabId(BeanUtils.getString(bean, "XXKXH"));
		child.setTitle(BeanUtils.getString(bean, "BT"));
		child.setTargetFormId(BeanUtils.getString(bean, "BDXH"));
		child.setOrder(BeanUtils.getInteger(bean, "PXH"));
		child.setOnclick(BeanUtils.getString(bean, "ONCLICK"));
		
		// The target form is looked up by the BDXH value, and whatever the factory returns is
		// stored without a check.
		IForm targetForm = DynaFormFactory.getInstance().getForm(child.getTargetFormId());
		child.setTargetForm(targetForm);
		
		// The owner is looked up by the XXKXH value and cast to TabForm, so a form of another type
		// under that id raises ClassCastException.
		TabForm tabForm = (TabForm) DynaFormFactory.getInstance().getForm(child.getTabId());
		// Only a found owner gets the back link and the addChild registration; otherwise tabForm
		// stays null on the child.
		if(tabForm != null) {
			child.setTabForm(tabForm);
			tabForm.addChild(child);
		}
		
		return child;
	}
}
