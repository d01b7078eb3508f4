/*
 * Describes one tab of a tabbed form and the form it points to. queryAll loads tab rows from the
 * database into new instances. getTargetForm fetches the target through the FormFactory singleton
 * only when first asked and caches it.
 */
package com.fenrito.platform.dynaform.form;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;

/**
 * 选项卡表单的一个标签段（T_XTGL_DTBD_XXKBDZB），指向其目标表单。
 * 目标表单在第一次使用时从表单工厂中取得。
 */
public class TabFormChild {
	/**标签元素ID*/
	private String id;
	/**标签段所属选项卡表单ID*/
	private String tabId;
	/**标签名称*/
	private String title;
	/**显示顺序*/
	private Integer order;
	/**目标表单ID*/
	private String targetFormId;
	/**目标表单*/
	private IForm targetForm;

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

	public String getTargetFormId() {
		return targetFormId;
	}

	public void setTargetFormId(String targetFormId) {
		this.targetFormId = targetFormId;
	}

	/**
	 * 目标表单，第一次调用时从表单工厂中取得
	 */
	public IForm getTargetForm() {
		// The factory is asked again on later calls while it returns null; once a form is cached,
		// changing targetFormId does not reload it.
		if (targetForm == null && !StringUtils.isEmpty(targetFormId)) {
			targetForm = FormFactory.getInstance().getForm(targetFormId);
		}
		return targetForm;
	}

	/**
	 * 获取标签段（按PXH排序）
	 * @param tabId 选项卡表单ID，为空时获取全部
	 * @return
	 */
	public static List<TabFormChild> queryAll(String tabId) {
		JdbcDAO dao = new JdbcDAO();
		String sql = "SELECT * FROM T_XTGL_DTBD_XXKBDZB";
		// This check and the one below must stay in step so the placeholder count matches the
		// parameters; an empty tabId selects every tab.
		if (!StringUtils.isEmpty(tabId)) {
			sql = sql + " WHERE XXKXH = ? ";
		}
		sql = sql + " ORDER BY PXH ";
		QueryHelper query = new QueryHelper(sql);
		if (!StringUtils.isEmpty(tabId)) {
			query.addParameter(Types.VARCHAR, tabId);
		}
		// A null connection is handed to getListValue; a null result yields an empty list rather
		// than null.
		List<DynaBean> list = dao.getListValue(null, query);
		List<TabFormChild> childs = new ArrayList<TabFormChild>();
		if (list == null) {
			return childs;
		}
		for (DynaBean bean : list) {
			TabFormChild child = new TabFormChild();
			child.setId(BeanUtils.getString(bean, "XH"));
			child.setTabId(BeanUtils.getString(bean, "XXKXH"));
			child.setTitle(BeanUtils.getString(bean, "BT"));
			child.setTargetFormId(BeanUtils.getString(bean, "BDXH"));
			child.setOrder(BeanUtils.getInteger(bean, "PXH"));
			childs.add(child);
		}
		return childs;
	}
}
