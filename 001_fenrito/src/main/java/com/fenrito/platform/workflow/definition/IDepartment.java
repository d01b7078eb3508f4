/*
 * Declares a department node in a tree, with navigation up, down and sideways, lookups of people
 * in several roles, a sort order and an activity flag.
 */
package com.fenrito.platform.workflow.definition;

import java.io.Serializable;
import java.util.List;

/**
 * Extending Serializable means implementations, including departments and users kept in their
 * fields, must themselves be serializable to be written out.
 */
public abstract interface IDepartment extends Serializable {

	public abstract IDepartment getParent();

	public abstract List<IDepartment> getChildrens();

	public abstract String getDeptId();

	public abstract String getDeptName();

	public abstract String getDeptShortName();

	public abstract IUser getLeader();

	public abstract List<IUser> getOtherLeaders();

	public abstract List<IUser> getAllLeaders();

	public abstract List<IUser> getAllRightManagers();

	public abstract IUser getDirector();

	public abstract int getOrder();

	public abstract boolean active();

	public abstract List<IUser> getAllUsers();

	public abstract List<IUser> getWorkers();

	public abstract List<IUser> getSpeakers();

	/**
	 * The parent is offered both as an object and as a plain id.
	 */
	public abstract String getParentId();

	public abstract String getDirectorString();

	public abstract List<IDepartment> getBrothers();

	public abstract boolean hasChildren();

	/**
	 * Data limit and department type are the only writable properties.
	 */
	public abstract String getDataLimit();

	public abstract void setDataLimit(String dataLimit);

	public abstract String getDeptType();

	public abstract void setDeptType(String deptType);
}
