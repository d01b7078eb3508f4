/*
 * A query field extended with a parent table reference and layout flags, plus a static helper that
 * writes one field's sort order straight to the database.
 */
package com.fenrito.platform.dynatable.entity;

import java.sql.Types;

import com.fenrito.platform.dynaquery.entity.DynaQueryField;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;

public class TableField extends DynaQueryField {
	
	/**
	 * Stored separately from dynaTable, and neither setter updates the other, so the two can
	 * disagree.
	 */
	private String dynaTableId;

	private DynaTable dynaTable;
	
	private boolean hide ;
	
	/** 是否占满整行*/
	private boolean fullLine;

	public boolean isFullLine() {
		return fullLine;
	}

	public void setFullLine(boolean fullLine) {
		this.fullLine = fullLine;
	}

	public String getDynaTableId() {
		return dynaTableId;
	}

	public void setDynaTableId(String dynaTableId) {
		this.dynaTableId = dynaTableId;
	}

	public DynaTable getDynaTable() {
		return dynaTable;
	}

	public void setDynaTable(DynaTable dynaTable) {
		this.dynaTable = dynaTable;
	}

	public boolean isHide() {
		return hide;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}
	
	/**
	 * Sets PXH to order on rows where DYXH equals templateId and ZDXH equals vfieldId; if no row
	 * matches, nothing changes.
	 */
	public static void updateOrder(String templateId,String vfieldId,int order) {
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("UPDATE T_ADMIN_XTGL_BGZD SET PXH = ? WHERE DYXH = ? AND ZDXH = ? ");
		// Parameters are added in placeholder order: order, then templateId, then vfieldId.
		query.addParameter(Types.INTEGER,order);
		query.addParameter(Types.VARCHAR,templateId);
		query.addParameter(Types.VARCHAR,vfieldId);
		dao.executeSQL(query);
	}
	
}
