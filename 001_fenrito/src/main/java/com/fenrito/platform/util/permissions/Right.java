/*
 * Holds seven independent yes/no flags for the operations on a menu. All flags start false, so a
 * new Right grants nothing, and each flag changes only through its own setter.
 */
package com.fenrito.platform.util.permissions;

/**
 * 菜单的七种操作权限：保存、修改、删除、打印、导出、上传、其他
 */
public class Right {

	/**
	 * No flag depends on another; granting update, for example, does not also grant save.
	 */
	private boolean save;
	private boolean update;
	private boolean delete;
	private boolean print;
	private boolean export;
	private boolean upload;
	private boolean other;

	public boolean isSave() {
		return save;
	}

	public void setSave(boolean save) {
		this.save = save;
	}

	public boolean isUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public boolean isPrint() {
		return print;
	}

	public void setPrint(boolean print) {
		this.print = print;
	}

	public boolean isExport() {
		return export;
	}

	public void setExport(boolean export) {
		this.export = export;
	}

	public boolean isUpload() {
		return upload;
	}

	public void setUpload(boolean upload) {
		this.upload = upload;
	}

	public boolean isOther() {
		return other;
	}

	public void setOther(boolean other) {
		this.other = other;
	}
}
