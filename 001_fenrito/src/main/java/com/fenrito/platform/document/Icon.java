/*
 * Holds one suffix-to-icon mapping as four Strings. Only the suffix can be read back, because id
 * and both icon paths have setters but no getters.
 */
package com.fenrito.platform.document;

/**
 * <p>文档图标（T_XTGL_WDZX_WDTB）：后缀名对应的大图标和小图标路径</p>
 */
public class Icon {

	/** 序号 */
	private String id;
	/** 后缀名 */
	private String suffix;
	/** 大图标路径 */
	private String bigIconPath;
	/** 小图标路径 */
	private String smallIconPath;

	public void setId(String id) {
		this.id = id;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public void setBigIconPath(String bigIconPath) {
		this.bigIconPath = bigIconPath;
	}

	public void setSmallIconPath(String smallIconPath) {
		this.smallIconPath = smallIconPath;
	}
}
