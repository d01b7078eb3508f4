/*
 * Condition field that adds a bh value and refuses all four column and form accessors by throwing
 * PlatformException, so only bh and inherited non-column state can be used.
 */
package com.fenrito.platform.dynaquery.entity;

import com.fenrito.platform.dynaform.entity.Dynaform;
import com.fenrito.platform.dynaform.entity.DynaformColumn;
import com.fenrito.platform.dynaform.entity.DynaformField;
import com.fenrito.platform.util.exception.PlatformException;

/**
 * 地图查询条件
 * 
 */
public class LocQueryField extends DynaformField {
	private String bh;

	public String getBh() {
		return bh;
	}
	
	public void setBh(String bh) {
		this.bh = bh;
	}
	
	@Override
	public DynaformColumn getColumn() {
		// Callers that read a field's column or form get this exception instead of a value.
		throw new PlatformException("作为查询条件字段，不支持访问数据库列信息!");
	}

	@Override
	public void setColumn(DynaformColumn column) {
		throw new PlatformException("作为查询条件字段，不支持访问数据库列信息!");
	}

	@Override
	public void setForm(Dynaform form) {
		throw new PlatformException("作为查询条件字段，不支持访问数据库列信息!");
	}

	@Override
	public Dynaform getForm() {
		throw new PlatformException("作为查询条件字段，不支持访问数据库列信息!");
	}
}
