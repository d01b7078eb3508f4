/*
 * Query output field that adds to DynaQueryField the owning dynamic query, by id and by object,
 * and a hide flag; the static updateOrder saves a field's new sort number.
 */
package com.fenrito.platform.dynaquery.entity;

import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;

import java.sql.Types;

public class QueryField extends DynaQueryField {
	
	private String dynaQueryId;// 动态查询ID
	private DynaQuery dynaQuery;// 动态查询
	private boolean hide;//是否隐藏
	
	/**
     * @return the hide
     */
    public boolean isHide() {
        return hide;
    }

    /**
     * @param hide the hide to set
     */
    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public DynaQuery getDynaQuery() {
		return dynaQuery;
	}

	public void setDynaQuery(DynaQuery dynaQuery) {
		this.dynaQuery = dynaQuery;
	}

	public String getDynaQueryId() {
		return dynaQueryId;
	}

	public void setDynaQueryId(String dynaQueryId) {
		this.dynaQueryId = dynaQueryId;
	}

	/**
	 * 更新查询字段的排序号
	 * 
	 * @param id
	 * @param newOrder
	 */
	public static void updateOrder(String id, int newOrder) {
		JdbcDAO dao = new JdbcDAO();
		// newOrder binds to the first placeholder and id to the second, so updateOrder("A", 5)
		// sets PXH to 5 on rows whose XH is A.
		QueryHelper query = new QueryHelper("UPDATE T_ADMIN_XTGL_CXZD SET PXH = ? WHERE XH = ?");
		query.addParameter(Types.INTEGER, newOrder);
		query.addParameter(Types.VARCHAR, id);
		dao.executeSQL(query);
	}

}
