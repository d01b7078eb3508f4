/*
 * Bean holding a page-view count and the time it was last saved. The save time is set to the
 * creation time until it is replaced.
 */
package com.fenrito.platform.util.helper;

import java.util.Date;

/**
 * 页面访问量信息，以XMLEncoder保存到文件
 */
public class PVModel {

	/** 访问量 */
	private long count;

	/** 最后保存时间，新建时为当前时间 */
	private Date lastSave = new Date();

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public Date getLastSave() {
		return lastSave;
	}

	public void setLastSave(Date lastSave) {
		this.lastSave = lastSave;
	}

	@Override
	public String toString() {
		// Joins the count and the Date's default string form for display.
		return "访问量:" + count + ",保存时间:" + lastSave;
	}
}
