/*
 * Pairs a form with an entity through plain getters and setters.
 */
package com.fenrito.platform.dynaform.form;

import com.fenrito.platform.dts.Entity;

public class FormDataItem {

	private IForm form;
	/**
	 * Starts as a new Entity, so getEntity is non-null until setEntity stores null.
	 */
	private Entity entity = new Entity();

	public IForm getForm() { 
		return this.form;
	}

	public void setForm(IForm form) {
		this.form = form;
	}

	public Entity getEntity() {
		return this.entity;
	}

	public void setEntity(Entity entity) {
		this.entity = entity;
	}
}
